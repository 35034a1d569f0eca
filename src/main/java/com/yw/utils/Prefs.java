/*
 * One shared Prefs object wraps the SharedPreferences. Getters fall back to 0, "" or false for
 * unset keys, and setters write with apply.
 */
package com.yw.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** The app's settings, kept in the SharedPreferences file "ocwl"; a key with an id is stored as key + id. */
public class Prefs {

	public static final String WX_APP_ID = "wx_app_id";

	private static Prefs instance;

	private final Context context;
	private final SharedPreferences sp;

	private Prefs(Context context) {
		this.context = context;
		sp = context.getSharedPreferences("ocwl", Context.MODE_PRIVATE);
	}

	public static synchronized Prefs getInstance() {
		// Rebuilt whenever App.getInstance() is a different object from the one it was made with,
		// so a new Application never keeps an old context. It must not run before App.onCreate
		// sets the instance.
		if (instance == null || instance.context != App.getInstance())
			instance = new Prefs(App.getInstance());
		return instance;
	}

	public int getInt(String key) {
		return sp.getInt(key, 0);
	}

	public int getInt(String key, int id) {
		// Example: an id of 7 with the key "SelectDevices" reads and writes the key
		// "SelectDevices7".
		return sp.getInt(key + id, 0);
	}

	public void putInt(String key, int value) {
		// apply updates the in-memory values at once and writes the file in the background, so a
		// get right after a put sees the new value.
		sp.edit().putInt(key, value).apply();
	}

	public void putInt(String key, int id, int value) {
		sp.edit().putInt(key + id, value).apply();
	}

	public String getString(String key) {
		return sp.getString(key, "");
	}

	public String getString(String key, int id) {
		return sp.getString(key + id, "");
	}

	public void putString(String key, String value) {
		sp.edit().putString(key, value).apply();
	}

	public void putString(String key, int id, String value) {
		sp.edit().putString(key + id, value).apply();
	}

	public boolean getBoolean(String key) {
		return sp.getBoolean(key, false);
	}

	public void putBoolean(String key, boolean value) {
		sp.edit().putBoolean(key, value).apply();
	}
}
