/*
 * A PlainScreen that only supplies the report title string.
 */
package com.yw.ocwl;

public class Report extends PlainScreen {

	@Override
	protected int titleId() {
		return R.string.scr_report;
	}
}
