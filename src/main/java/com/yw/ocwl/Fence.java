/*
 * Supplies only its title resource; everything else comes from PlainScreen.
 */
package com.yw.ocwl;

public class Fence extends PlainScreen {

	@Override
	protected int titleId() {
		return R.string.scr_fence;
	}
}
