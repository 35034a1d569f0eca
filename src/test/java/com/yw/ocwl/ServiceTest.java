/*
 * Robolectric tests of MService, which polls for new alarms. It turns them into notifications,
 * keeps MaxMsgID and UnReadMsg in Prefs and drives MainUser's unread badge. Later polls are
 * triggered by a broadcast on the package name plus ".MService", and a code 4 answer logs the user
 * out to Loading. The ServiceController is kept in a field so that @After destroys the service
 * even when a test fails; a test that destroys it itself sets the field to null.
 */
package com.yw.ocwl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.yw.ocwl.service.MService;
import com.yw.utils.App;
import com.yw.utils.Prefs;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

public class ServiceTest extends TestSupport {

	private ServiceController<MService> service;

	@After
	public void stopService() {
		// The field is null when a test never started the service or has already destroyed it.
		if (service != null)
			service.destroy();
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static Notification shown(int id) {
		NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		// Gives null when no notification was posted under that id, which the later-polls test
		// relies on.
		return shadowOf(manager).getNotification(id);
	}

	static String text(Notification n, String key) {
		// String.valueOf turns a missing extra into the text "null" instead of throwing.
		return String.valueOf(n.extras.getCharSequence(key));
	}

	/** Starts MService with the Intent its caller builds; its polling thread asks GetNewWarn at once. */
	void startService(Intent intent) {
		// create() then startCommand(0, 1) runs onCreate and onStartCommand with flags 0 and start
		// id 1.
		service = Robolectric.buildService(MService.class, intent).create().startCommand(0, 1);
	}

	@Test
	public void newAlarmsBecomeNotificationsAndTheBadgeFollows() {
		Intent next = login("demo", "123456", true);
		Prefs.getInstance().putBoolean("IsNoti", true);
		Prefs.getInstance().putBoolean("IsNotiSound", true);
		Prefs.getInstance().putBoolean("IsNotiVibrate", true);
		MainUser main = start(MainUser.class, next);
		// MainUser starts MService itself; the test takes that Intent so the service runs with
		// exactly what the login flow passed.
		Intent intent = shadowOf(app()).getNextStartedService();
		assertEquals(MService.class.getName(), intent.getComponent().getClassName());
		startService(intent);
		waitFor(() -> main.findViewById(R.id.tv_unread_msg).isShown());
		assertEquals("5", text(main, R.id.tv_unread_msg));
		// MaxMsgID with index 1 now holds the newest message id, 5.
		assertEquals(5, Prefs.getInstance().getInt("MaxMsgID", 1));
		// Notifications are posted under their message id, so messages 5, 4 and 1 each have their
		// own.
		Notification tow = shown(5), speed = shown(1);
		assertEquals("Truck 21", text(tow, Notification.EXTRA_TITLE));
		assertEquals("Tow detected", text(tow, Notification.EXTRA_TEXT));
		assertEquals(main.getString(R.string.alarmSOS), text(shown(4), Notification.EXTRA_TEXT));
		assertEquals("Car 90", text(speed, Notification.EXTRA_TITLE));
		assertEquals(main.getString(R.string.Speed_Alarm), text(speed, Notification.EXTRA_TEXT));
		// only the first of a batch sounds and vibrates as Setting says
		assertEquals("Notification_Sound2_Vibration", tow.getChannelId());
		assertEquals("Notification", speed.getChannelId());
		// The notification's PendingIntent reopens MainUser, which then starts MsgCenter.
		Intent tap = shadowOf(speed.contentIntent).getSavedIntent();
		assertEquals(MainUser.class.getName(), tap.getComponent().getClassName());
		MainUser opened = start(MainUser.class, tap);
		assertNotNull(started(opened, MsgCenter.class));
	}

	@Test
	public void laterPollsOnlyAddNewerMessagesAndTheAlarmDrivesAPoll() {
		login("demo", "123456", true);
		// Starting with 4 as the newest id seen and 1 unread, only message 5 is new, so the count
		// becomes 2.
		Prefs.getInstance().putInt("MaxMsgID", 1, 4);
		Prefs.getInstance().putInt("UnReadMsg", 1, 1);
		startService(new Intent(app(), MService.class));
		waitFor(() -> Prefs.getInstance().getInt("UnReadMsg", 1) == 2);
		assertEquals(5, Prefs.getInstance().getInt("MaxMsgID", 1));
		assertEquals("Tow detected", text(shown(5), Notification.EXTRA_TEXT));
		// nothing newer: nothing shown, nothing counted
		app().sendBroadcast(new Intent(app().getPackageName() + ".MService"));
		settle();
		assertEquals(2, Prefs.getInstance().getInt("UnReadMsg", 1));
		assertNull(shown(3));
		// Lowering MaxMsgID to 2 makes messages 3 to 5 new again, so the unread count rises from 2
		// by 3 to 5.
		Prefs.getInstance().putInt("MaxMsgID", 1, 2);
		app().sendBroadcast(new Intent(app().getPackageName() + ".MService"));
		waitFor(() -> Prefs.getInstance().getInt("UnReadMsg", 1) == 5);
		assertEquals(app().getString(R.string.alarmZoneOut), text(shown(3), Notification.EXTRA_TEXT));
		// stopped, it sets no more alarms
		service.destroy();
		service = null;
		assertTrue(shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().isEmpty());
	}

	@Test
	public void code4LogsOutToLoading() {
		Intent next = login("demo", "123456", true);
		MainUser main = start(MainUser.class, next);
		// Changing the stored password makes the service's poll end in the code 4 answer.
		Prefs.getInstance().putString("LoginPwd", "changed");
		startService(new Intent(app(), MService.class));
		waitForToast(app().getString(R.string.pwd_error_and_login));
		Intent loading = started(main, Loading.class);
		// Checks that the FLAG_ACTIVITY_NEW_TASK bit is set on the Loading Intent.
		assertTrue((loading.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		assertTrue(main.isFinishing());
		// Logout clears App's items and the auto-login flag, and stops MService.
		assertTrue(App.getInstance().getItems().isEmpty());
		assertFalse(Prefs.getInstance().getBoolean("LoginAuto"));
		assertEquals(MService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void networkTypeFollowsTheNetwork() {
		ConnectivityManager manager = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Sets an active Wi-Fi network, then broadcasts CONNECTIVITY_ACTION so the app updates
		// App.networkType.
		shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitFor(() -> App.networkType == ConnectivityManager.TYPE_WIFI);
		// With no active network, networkType falls to -1.
		shadowOf(manager).setActiveNetworkInfo(null);
		app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitFor(() -> App.networkType == -1);
	}
}
