/*
 * Each connectivity-change broadcast first refreshes the shared App.networkType from NetworkUtil,
 * then calls onNetworkChanged on every listener in the static list, in the order they were added.
 * Broadcasts with any other action are ignored.
 */
package com.yw.ocwl.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.yw.utils.App;
import com.yw.utils.NetworkUtil;

import java.util.ArrayList;

public class NetBroadcastReceiver extends BroadcastReceiver {

	/**
	 * This list is static, so all receiver instances share it; this class never removes entries
	 * from it.
	 */
	public static ArrayList<NetworkChangeListener> listeners = new ArrayList<>();  

    @Override  
    public void onReceive(Context context, Intent intent) {  
        if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
        	App.networkType = NetworkUtil.getNetworkType(context);
        	if(listeners.size() > 0){
	        	for(NetworkChangeListener listener : listeners){
	        		listener.onNetworkChanged();
	        	}
        	}
        }
    }  

    public interface NetworkChangeListener {  
        void onNetworkChanged();  
    }
}
