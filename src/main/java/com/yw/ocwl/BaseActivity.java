/*
 * Adds one helper that closes a screen with custom animations.
 */
package com.yw.ocwl;

import android.app.Activity;

/** The superclass of the app's plain screens. */
public class BaseActivity extends Activity {

	/** Closes the screen with the given transition. */
	public void finishWithAnimation(int enterAnim, int exitAnim) {
		finish();
		// Must come right after finish() so these animations replace the default closing
		// transition.
		overridePendingTransition(enterAnim, exitAnim);
	}
}
