/*
 * Gives PlainScreen its title resource and adds nothing else.
 */
package com.yw.ocwl;

public class HistoryTrack extends PlainScreen {

	@Override
	protected int titleId() {
		return R.string.scr_history_track;
	}
}
