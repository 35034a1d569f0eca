/*
 * Maps a style number to the two drawables at the same index of the parallel arrays. The
 * constructor forces the number into range, so the getters always index a valid entry.
 */
package com.yw.utils;

import com.yw.ocwl.R;

/** The title bar style chosen in StyleSwitch (Prefs "StyleType" 0-4): its background drawables. */
public class StyleEvent {

	private static final int[] TITLE_BACKGROUNDS = { R.drawable.style_title_0, R.drawable.style_title_1,
			R.drawable.style_title_2, R.drawable.style_title_3, R.drawable.style_title_4 };

	private static final int[] TOP_LINE_BACKGROUNDS = { R.drawable.style_line_0, R.drawable.style_line_1,
			R.drawable.style_line_2, R.drawable.style_line_3, R.drawable.style_line_4 };

	private final int styleType;

	public StyleEvent(int styleType) {
		// Example: 7 or -1 becomes 0, and 3 stays 3.
		this.styleType = styleType >= 0 && styleType < TITLE_BACKGROUNDS.length ? styleType : 0;
	}

	public int getTitleBackground() {
		return TITLE_BACKGROUNDS[styleType];
	}

	public int getTopLineBackground() {
		return TOP_LINE_BACKGROUNDS[styleType];
	}
}
