/*
 * Gathers the login name, the saved "LoginMode", the phone model and the app's version name, and
 * posts them with no progress dialog and no callback, so the reply is ignored.
 */
package com.yw.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.HashMap;

/** Tells the server which app version and phone an account has signed in from (server method "ReportLogin"). */
public class LoginReporter {

	private final Context context;

	public LoginReporter(Context context) {
		this.context = context;
	}

	public void report(String loginName) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("loginName", loginName);
		params.put("loginType", Prefs.getInstance().getInt("LoginMode"));
		params.put("phoneModel", Build.MODEL);
		try {
			params.put("appVersion", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			// A version that can't be read is sent as an empty field instead of being left out.
			params.put("appVersion", "");
		}
		new HttpRequest(context, 0, false, "ReportLogin").send(params);
	}
}
