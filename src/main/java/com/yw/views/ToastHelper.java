/*
 * Builds toasts on App's application context, so App must have been created, and callers still
 * have to call show().
 */
package com.yw.views;

import android.widget.Toast;

import com.yw.utils.App;

/** Short toasts that need no Context. */
public class ToastHelper {

	public static Toast makeText(int resId) {
		return Toast.makeText(App.getInstance(), resId, Toast.LENGTH_SHORT);
	}

	public static Toast makeText(String text) {
		return Toast.makeText(App.getInstance(), text, Toast.LENGTH_SHORT);
	}
}
