/*
 * Reads the active network from ConnectivityManager. A missing service, no active network, or a
 * network not yet connected all give -1.
 */
package com.yw.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

	/** The ConnectivityManager type of the connected network (TYPE_WIFI, TYPE_MOBILE ...), or -1 when offline. */
	public static int getNetworkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected() ? info.getType() : -1;
	}
}
