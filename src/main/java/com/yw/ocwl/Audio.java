/*
 * Supplies only the title resource. PlainScreen builds the rest of the screen.
 */
package com.yw.ocwl;

public class Audio extends PlainScreen {

	@Override
	protected int titleId() {
		return R.string.scr_audio;
	}
}
