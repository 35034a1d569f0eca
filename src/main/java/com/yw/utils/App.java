/*
 * Application object that the rest of the app reaches through the static getInstance. onCreate
 * stores the instance, loads the saved title style, reads the network type, and registers a
 * connectivity receiver and lifecycle callbacks. Those callbacks count resumed activities for
 * isForeground and drop destroyed activities from the list that addActivity fills and exitApp
 * finishes. The user and device calls pass straight through to new UserDao and DeviceDao objects.
 */
package com.yw.utils;

import android.app.Activity;
import android.app.Application;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;

import com.yw.data.DeviceDao;
import com.yw.data.UserDao;
import com.yw.model.Device;
import com.yw.model.ListItem;
import com.yw.model.UserProfile;
import com.yw.ocwl.broadcastreceiver.NetBroadcastReceiver;

import java.util.ArrayList;
import java.util.List;

public class App extends Application {

	/**
	 * Null until onCreate runs, so every static use, including Prefs.getInstance and exitApp,
	 * needs onCreate to have run first.
	 */
	private static App instance;

	/** The type of the current network (NetworkUtil.getNetworkType), kept up to date by NetBroadcastReceiver. */
	public static int networkType;

	/** The rows of MainUser's user/device tree. */
	private final List<ListItem> items = new ArrayList<>();

	private final List<Activity> activities = new ArrayList<>();

	/**
	 * Raised on every resume and lowered on every pause, so it counts activities between the two.
	 * It is volatile so reads from other threads see the latest count.
	 */
	private volatile int resumedActivities;

	private StyleEvent skin;

	public static App getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before anything else, because Prefs.getInstance on the next line builds its Prefs
		// from App.getInstance().
		instance = this;
		skin = new StyleEvent(Prefs.getInstance().getInt("StyleType"));
		networkType = NetworkUtil.getNetworkType(this);
		registerReceiver(new NetBroadcastReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			}

			@Override
			public void onActivityStarted(Activity activity) {
			}

			@Override
			public void onActivityResumed(Activity activity) {
				resumedActivities++;
			}

			@Override
			public void onActivityPaused(Activity activity) {
				resumedActivities--;
			}

			@Override
			public void onActivityStopped(Activity activity) {
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
				activities.remove(activity);
			}
		});
	}

	public Device getDevice(int id) {
		return new DeviceDao().getDevice(id);
	}

	public void setDevice(Device device) {
		new DeviceDao().saveDevice(device);
	}

	public List<ListItem> getItems() {
		return items;
	}

	public void addUser(UserProfile user) {
		new UserDao().saveUser(user.getId(), user);
	}

	public void addDevice(Device device) {
		new DeviceDao().saveDevice(device);
	}

	/** Forgets the signed-in account's data: the tree and the stored users and devices. */
	public void clearData() {
		items.clear();
		new UserDao().clear();
		new DeviceDao().clear();
	}

	/** Finishes the activities recorded by addActivity. */
	public static void exitApp() {
		// The loop finishes a copy of the list, so activities removed by onActivityDestroyed
		// during the loop can't disturb it.
		for (Activity activity : new ArrayList<>(instance.activities))
			activity.finish();
		instance.activities.clear();
	}

	/** True while an activity of the app is in the foreground. */
	public boolean isForeground() {
		return resumedActivities > 0;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public StyleEvent getSkin() {
		return skin;
	}

	public void setTitleStyle(StyleEvent style) {
		skin = style;
	}
}
