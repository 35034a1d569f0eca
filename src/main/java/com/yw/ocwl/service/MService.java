/*
 * Runs as a foreground service that polls the server for new alarm messages and posts each one as
 * a system notification. Two triggers post to pollHandler: a background thread that fires every 10
 * s while the app is in the foreground and every 45 s otherwise, and a repeating 20 s AlarmManager
 * broadcast caught by alarmReceiver. pollHandler calls fetchNewMessages with the last stored
 * message id. The HTTP result comes back to onResponse, which maps each message type to text,
 * shows it through showAlarmNotification and postNotification, and saves the new max id and unread
 * count. onCreate builds the thread, the alarm intent and the receiver that onStartCommand later
 * starts, and onDestroy undoes all three.
 */
package com.yw.ocwl.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.yw.data.DeviceDao;
import com.yw.ocwl.Loading;
import com.yw.ocwl.MainDevice;
import com.yw.ocwl.MainUser;
import com.yw.ocwl.R;
import com.yw.utils.App;
import com.yw.utils.HttpRequest;
import com.yw.utils.HttpRequest.ApiCallback;
import com.yw.utils.Prefs;
import com.yw.views.ToastHelper;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 服务类：周期获取新的报警消息并显示通知*/
public class MService extends Service implements ApiCallback {

	/**
	 * Holds this same instance once onCreate runs; it serves as the Context for intents, resources
	 * and the HTTP request.
	 */
	private MService serviceContext;

	/** 线程声明：线程用来周期请求服务器 */
	private Thread pollingThread = null;

	private boolean running = true;

	private AlarmManager alarmManager;
	/**
	 * Broadcast intent for the package-specific action; this one instance is scheduled on start
	 * and cancelled in onDestroy, so it must not be rebuilt.
	 */
	private PendingIntent alarmPendingIntent;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		this.serviceContext = this;
		// onStartCommand creates channels with this manager; postNotification and onDestroy use it
		// without a null check.
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		// 定义轮询线程：前台时10秒一次，后台时45秒一次
		this.pollingThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Each pass only posts a message, so the network work runs on pollHandler's
					// thread; the interrupt() in onDestroy makes sleep throw, which leaves the
					// loop through the catch.
					while (true) {
						pollHandler.sendEmptyMessage(0);
						// The interval is chosen again after every post, so a change of foreground
						// state applies from the next sleep on: moving to the background during a
						// 10 s wait finishes that wait, and the next one is 45 s.
						if (App.getInstance().isForeground()) {
							Thread.sleep(1000 * 10);
						} else {
							Thread.sleep(1000 * 45);
						}
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}
		});

		// 添加定时器，周期触发请求
		alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// The alarm intent and the receiver filter use this same action string, which is how each
		// alarm reaches alarmReceiver.
		String action = getPackageName() + ".MService";

		Intent intent = new Intent();
		intent.setAction(action);
		alarmPendingIntent = PendingIntent.getBroadcast(this, 0, intent, 0);

		IntentFilter filter = new IntentFilter();
		filter.addAction(action);
		// Registered here and unregistered in onDestroy; the two calls must stay paired, because
		// unregistering a receiver that is not registered throws.
		registerReceiver(alarmReceiver, filter);
	}

	private DeviceDao helper = new DeviceDao();

	/**
	 * Six channel ids built from one base: suffixes mark the custom raw sound (Sound), a channel
	 * with no sound set and therefore the system default (Sound2), and vibration; postNotification
	 * picks one of them.
	 */
	private String defaultChannelId = "Notification";
	private String soundChannelId = defaultChannelId + "_Sound";
	private String sound2ChannelId = defaultChannelId + "_Sound2";
	private String vibrationChannelId = defaultChannelId + "_Vibration";
	private String soundVibrationChannelId = defaultChannelId + "_Sound_Vibration";
	private String sound2VibrationChannelId = defaultChannelId + "_Sound2_Vibration";
	
	private NotificationManager notificationManager;
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i("MServer", "onStartCommand");
		// 创建通知渠道
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// 普通通知渠道
			NotificationChannel defaultChannel = new NotificationChannel(defaultChannelId,
					defaultChannelId, NotificationManager.IMPORTANCE_DEFAULT);
			defaultChannel.enableLights(false);// 设置通知出现时不闪灯（如果android设备支持的话）
			defaultChannel.setShowBadge(false);// 是否显示通知标记小圆点
			defaultChannel.enableVibration(false);// 通知出现时不震动
			defaultChannel.setSound(null, null);// 关闭通知时的声音
			if (notificationManager != null) {
				// createNotificationChannel on an id that already exists only updates its name and
				// description, so later edits to sound or vibration here do not reach channels
				// already installed.
				notificationManager.createNotificationChannel(defaultChannel);
			}
			
			// 自定义通知渠道1 Sound
			NotificationChannel soundChannel = new NotificationChannel(soundChannelId,
					soundChannelId, NotificationManager.IMPORTANCE_DEFAULT);
			soundChannel.enableLights(false);// 设置通知出现时不闪灯（如果android设备支持的话）
			soundChannel.setShowBadge(false);// 是否显示通知标记小圆点
			soundChannel.enableVibration(false);// 通知出现时不震动
			soundChannel.setSound(Uri.parse("android.resource://"+serviceContext.getPackageName()+"/"+R.raw.sound),Notification.AUDIO_ATTRIBUTES_DEFAULT); // 设置通知声音
			if (notificationManager != null) {
				notificationManager.createNotificationChannel(soundChannel);
			}
			
			// 自定义通知渠道2 Sound
			NotificationChannel sound2Channel = new NotificationChannel(sound2ChannelId,
					sound2ChannelId, NotificationManager.IMPORTANCE_DEFAULT);
			sound2Channel.enableLights(false);// 设置通知出现时不闪灯（如果android设备支持的话）
			sound2Channel.setShowBadge(false);// 是否显示通知标记小圆点
			sound2Channel.enableVibration(false);// 通知出现时不震动
			// setSound is never called here, so this channel keeps the system default notification
			// sound.
			if (notificationManager != null) {
				notificationManager.createNotificationChannel(sound2Channel);
			}

			// 自定义通知渠道 Vibration
			NotificationChannel vibrationChannel = new NotificationChannel(vibrationChannelId,
					vibrationChannelId, NotificationManager.IMPORTANCE_DEFAULT);
			vibrationChannel.enableLights(false);// 设置通知出现时不闪灯（如果android设备支持的话）
			vibrationChannel.setShowBadge(false);// 是否显示通知标记小圆点
			vibrationChannel.enableVibration(true);// 通知出现时震动
			vibrationChannel.setSound(null, null); // 关闭通知时的声音
			if (notificationManager != null) {
				notificationManager.createNotificationChannel(vibrationChannel);
			}
			
			
			// 自定义通知渠道1 Sound Vibration
			NotificationChannel soundVibrationChannel = new NotificationChannel(soundVibrationChannelId,
					soundVibrationChannelId, NotificationManager.IMPORTANCE_DEFAULT);
			soundVibrationChannel.enableLights(false);// 设置通知出现时不闪灯（如果android设备支持的话）
			soundVibrationChannel.setShowBadge(false);// 是否显示通知标记小圆点
			soundVibrationChannel.enableVibration(true);// 通知出现时震动
			soundVibrationChannel.setSound(Uri.parse("android.resource://"+serviceContext.getPackageName()+"/"+R.raw.sound),Notification.AUDIO_ATTRIBUTES_DEFAULT); // 设置通知声音
			if (notificationManager != null) {
				notificationManager.createNotificationChannel(soundVibrationChannel);
			}
			
			// 自定义通知渠道2 Sound Vibration
			NotificationChannel sound2VibrationChannel = new NotificationChannel(sound2VibrationChannelId,
					sound2VibrationChannelId, NotificationManager.IMPORTANCE_DEFAULT);
			sound2VibrationChannel.enableLights(false);// 设置通知出现时不闪灯（如果android设备支持的话）
			sound2VibrationChannel.setShowBadge(false);// 是否显示通知标记小圆点
			sound2VibrationChannel.enableVibration(true);// 通知出现时震动
			if (notificationManager != null) {
				notificationManager.createNotificationChannel(sound2VibrationChannel);
			}
		}
		
		// 跳转到相关的处理页面
		Intent notifyIntent = new Intent();
		// LoginMode 2 sends taps to MainUser and any other value to MainDevice;
		// showAlarmNotification applies the same rule.
		if (Prefs.getInstance().getInt("LoginMode") == 2) {
			notifyIntent.setClass(MService.this, MainUser.class);
		} else {
			notifyIntent.setClass(MService.this, MainDevice.class);
		}
		PendingIntent notifyPendingIntent = PendingIntent.getActivity(MService.this, 0, notifyIntent, 0);

		Notification foregroundNotification;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// 新版android8.0必须引用这个创建渠道
			foregroundNotification = new Notification.Builder(MService.this)
							.setChannelId(defaultChannelId)
							.setAutoCancel(true)
							.setContentIntent(notifyPendingIntent)
							.setWhen(System.currentTimeMillis()) // 通知时间
							.build();
		} else {
			foregroundNotification = new Notification.Builder(MService.this)
							.setAutoCancel(true)
							.setContentIntent(notifyPendingIntent)
							.setWhen(System.currentTimeMillis()).build();
		}
		// Set after build, so it overrides the builder's defaults; on Android 8.0 and later the
		// default channel's settings govern instead.
		foregroundNotification.defaults = Notification.DEFAULT_VIBRATE;// 振动
		// 调用startForeground，使服务保持在前台运行
		startForeground(1, foregroundNotification);

		// 启动轮询线程
		if (pollingThread != null) {
			try {
				// A Thread can be started only once; a repeated start throws
				// IllegalThreadStateException, which this catch absorbs, and the loop already
				// running carries on.
				pollingThread.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// setRepeating with the same PendingIntent replaces any earlier schedule instead of adding
		// a second alarm; the first alarm fires at once, then every 20000 ms.
		if (alarmManager != null)
			alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 20000, alarmPendingIntent); // 20s执行一次

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onStart(Intent intent, int startid) {
		// The base onStartCommand calls this method, so each start command runs the thread start
		// and the alarm scheduling twice; the second start lands in the catch and the second
		// setRepeating replaces the first.
		super.onStart(intent, startid);
		Log.i("MServer", "onStart");
		if (pollingThread != null) {
			try {
				pollingThread.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (alarmManager != null)
			alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 20000, alarmPendingIntent); // 20s执行一次
	}

	@Override
	public void onDestroy() {
		// cancelAll removes the foreground notification and every alarm notification; the thread,
		// the alarm and the receiver are then stopped in turn.
		super.onDestroy();
		// 取消通知
		notificationManager.cancelAll();

		// 停止线程
		if (pollingThread != null)
			pollingThread.interrupt();

		// 取消定时器
		if (alarmManager != null)
			alarmManager.cancel(alarmPendingIntent);

		unregisterReceiver(alarmReceiver);
	}
	
	// 每批消息只有第一条按设置振动/响铃，其余静默显示
	private void showAlarmNotification(int exceptionID, String title, int type, String msg, boolean customSound) {
		Intent notifyIntent = new Intent();
		if (Prefs.getInstance().getInt("LoginMode") == 2) {
			notifyIntent.setClass(serviceContext, MainUser.class);
		} else {
			notifyIntent.setClass(serviceContext, MainDevice.class);
		}	
		notifyIntent.putExtra("type", type);
		// Carries the message type as the "type" extra; CLEAR_TOP lets an existing instance of the
		// target activity be reused instead of stacking a new one.
		notifyIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		// Only the first call after onResponse resets notified follows the IsNotiVibrate and
		// IsNotiSound preferences; later calls pass false for both. In a batch of 3, the first may
		// ring or vibrate and the other two appear silently.
		if(!notified){
			postNotification(title, msg, notifyIntent, exceptionID, Prefs.getInstance().getBoolean("IsNotiVibrate"), Prefs.getInstance().getBoolean("IsNotiSound"), customSound);
			notified = true;
		}else{
			postNotification(title, msg, notifyIntent, exceptionID, false, false, customSound);
		}

	}

	/**
	 * notificationId, which is the message's ExceptionID, is both the notify id and the
	 * PendingIntent request code, so a repeated id replaces its notification, and
	 * FLAG_UPDATE_CURRENT keeps each message's extras current.
	 */
	void postNotification(String title, String msg, Intent intent, int notificationId, boolean vibration, boolean sound, boolean customSound) {
		

		PendingIntent pendingIntent = PendingIntent.getActivity(serviceContext, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		Notification notification;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// 新版android8.0必须引用这个创建渠道
			String channelId = defaultChannelId;
			// Worked choice: vibration true, sound true and customSound false give the
			// _Sound2_Vibration channel, while vibration false and sound false fall back to the
			// silent default channel.
			if (vibration){
				if(sound){
					if (customSound)
						channelId = soundVibrationChannelId;
					else
						channelId = sound2VibrationChannelId;
				}
				else{
					channelId = vibrationChannelId;						
				}
			}
			else{
				if(sound){
					if (customSound)
						channelId = soundChannelId;
					else
						channelId = sound2ChannelId;
				}
				else{
					channelId = defaultChannelId;						
				}
			}
			
				Bitmap largeIcon = BitmapFactory.decodeResource(serviceContext.getResources(), R.drawable.ic_launcher);
				NotificationCompat.Builder builder = new NotificationCompat.Builder(serviceContext, channelId)
						.setContentTitle(title).setContentText(msg)
						.setSmallIcon(R.drawable.ic_noti)
						.setContentIntent(pendingIntent)
						.setLargeIcon(largeIcon)
						.setAutoCancel(true);
				
				// On Android 8.0 and later the channel settles the actual sound and vibration, so
				// these builder settings only take effect on older systems.
				if (vibration)
				{
					builder.setDefaults(Notification.DEFAULT_VIBRATE);// 振动
				}

				if (sound)
				{
					if (customSound) {
						builder.setSound(Uri.parse("android.resource://" + serviceContext.getPackageName() + "/" + R.raw.sound));// 声音
					} else {
						// setDefaults replaces the earlier value instead of merging with it, so
						// when vibration is also on both flags are passed together; the sum equals
						// their bitwise OR because the bits do not overlap.
						if (vibration)
							builder.setDefaults(Notification.DEFAULT_VIBRATE + Notification.DEFAULT_SOUND);
						else
							builder.setDefaults(Notification.DEFAULT_SOUND);
					}
				}

				notification = builder.build();
		}else{
				// Same content, icons and flag logic as above, but without a channel id.
				Bitmap largeIcon = BitmapFactory.decodeResource(serviceContext.getResources(), R.drawable.ic_launcher);
				NotificationCompat.Builder builder = new NotificationCompat.Builder(serviceContext)
					.setContentTitle(title)
					.setContentText(msg)
				    .setSmallIcon(R.drawable.ic_noti)
				    .setLargeIcon(largeIcon)
				    .setContentIntent(pendingIntent)
				    .setAutoCancel(true);

				if (vibration)
				{
					builder.setDefaults(Notification.DEFAULT_VIBRATE);// 振动
				}

				if (sound)
				{
					if (customSound)
						builder.setSound(Uri.parse("android.resource://"+serviceContext.getPackageName()+"/"+R.raw.sound));// 声音
					else
					if (vibration)
						builder.setDefaults(Notification.DEFAULT_VIBRATE + Notification.DEFAULT_SOUND);
					else
						builder.setDefaults(Notification.DEFAULT_SOUND);
				}
				
				notification = builder.build();
		}
		
		notificationManager.notify(notificationId, notification);
	}

	/** Handler：请求新的报警消息 */
	private Handler pollHandler = new Handler() {
		// Built with the no-argument Handler while the fields initialise, so it is bound to the
		// main thread's looper; the polling thread and alarmReceiver only post here, and every
		// fetch starts from this method.
		@Override
		public void handleMessage(Message msg) {
			try{
				super.handleMessage(msg);
				// MaxMsgID is read with the selected user id (LoginMode 2) or the device id as the
				// second argument, the same pairing onResponse uses when it stores the value.
				// Exceptions are printed, and the next tick tries again.
				if(Prefs.getInstance().getInt("LoginMode") == 2){
					fetchNewMessages(Prefs.getInstance().getInt("MaxMsgID", Prefs.getInstance().getInt("SelectUserID")));
				}else{
					fetchNewMessages(Prefs.getInstance().getInt("MaxMsgID", Prefs.getInstance().getInt("SelectDeviceID")));
				}
			} catch (Exception ex){
				ex.printStackTrace();
			}
		}
	};


	/** 广播：定时器触发时请求新的报警消息 */
	private BroadcastReceiver alarmReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only posts a message; an alarm tick and a thread tick can both sit in the queue,
			// which gives two fetches with the same MaxMsgID.
			pollHandler.sendEmptyMessage(0);
		}
	};
	
	/**
	 * Reset for each response batch in onResponse, then read and set by showAlarmNotification.
	 */
	private boolean notified = false;
	
	private void fetchNewMessages(int maxMsgId)
	{
		// 发送网络请求
		HttpRequest request = new HttpRequest(serviceContext, 1, true, "GetNewWarn");
		// The body carries the stored login name, password and login mode, the last message id,
		// and a page size of 10.
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("loginName", Prefs.getInstance().getString("LoginName"));
		params.put("password", Prefs.getInstance().getString("LoginPwd"));
		params.put("loginType", Prefs.getInstance().getInt("LoginMode"));
		params.put("maxMessageId", maxMsgId);
		params.put("pageSize", 10);
		// Results come back to onResponse with request code 1, the value it checks.
		request.setCallback(this);
		request.send(params);
	}


	@Override
	public void onResponse(String serviceName, int requestCode, String result) {
		try {
			// Only request code 1 is handled: result code 1 carries messages, 4 forces a logout,
			// and any other code does nothing. JSON or null errors are printed and dropped, which
			// leaves MaxMsgID unchanged, so the next poll asks again.
			JSONObject json = new JSONObject(result);
			if(requestCode == 1){
				int resultCode = json.getInt("Code");
				if(resultCode == 1){
					JSONArray arrMsgs = json.getJSONArray("MessageList");
					int len = arrMsgs.length();
					// Reset before the loop so that only this batch's first message can sound or
					// vibrate.
					notified = false;
					for (int i = 0; i < len; i++) {
						JSONObject jMsg = arrMsgs.getJSONObject(i);
						int notiType = jMsg.getInt("NotificationType");
						int exceptionID = jMsg.getInt("ExceptionID");
						String msg = null;
						// Passed on as customSound: only types 1, 2, 4, 6, 7 and 31 set it and so
						// get the raw sound resource; other types use the default sound when sound
						// is on. Types not listed show the server's Message text.
						boolean isSound = false;
						switch (notiType) {
						case 1:
							msg = getResources().getString(R.string.alarmZoneIn);
							isSound = true;
							break;
						case 2:
							msg = getResources().getString(R.string.alarmZoneOut);
							isSound = true;
							break;
						case 3:
							msg = getResources().getString(R.string.alarmLowPower);
							break;
						case 4:
							msg = getResources().getString(R.string.Speed_Alarm);
							isSound = true;
							break;
						case 5:
							msg = getResources().getString(R.string.alarmSOS);
							break;
						case 6:
							msg = getResources().getString(R.string.alarmDisPower);
							isSound = true;
							break;
						case 7:
							msg = getResources().getString(R.string.alarmVibration);
							isSound = true;
							break;
						case 8:
							msg = getResources().getString(R.string.alarmDisplacement);
							break;
						case 9:
							msg = getResources().getString(R.string.alarmOffline);
							break;
						case 10:
							msg = getResources().getString(R.string.alarmFatigue);
							break;
						case 11:
							msg = getResources().getString(R.string.alarmVSS);
							break;
						case 12:
							msg = getResources().getString(R.string.alarmOilAnomaly);
							break;
						case 13:
							msg = getResources().getString(R.string.alarmRouteDeviation);
							break;
						case 14:
							msg = getResources().getString(R.string.alarmIllegalLaunch);
							break;
						case 15:
							msg = getResources().getString(R.string.alarmDeviceFailure);
							break;
						case 28:
							msg = getResources().getString(R.string.remove_alarm);
							break;
						case 29:
							msg = getResources().getString(R.string.Full_electric_reminder);
							break;
						case 31:
							msg = getResources().getString(R.string.alarmFallOff);
							isSound = true;
							break;
						case 32:
							msg = getResources().getString(R.string.alarmCutLine);
							break;
						case 33:
							msg = getResources().getString(R.string.alarmUncap);
							break;
						case 34:
							msg = getResources().getString(R.string.alarmPhone);
							break;
						case 35:
							msg = getResources().getString(R.string.Tilting_alarm);
							break;
						case 40:
							msg = getResources().getString(R.string.notification_40);
							break;
						case 41:
							msg = getResources().getString(R.string.notification_41);
							break;
						case 61:
							msg = getResources().getString(R.string.sound_alarm_setting);
							break;
						default:
							msg = jMsg.getString("Message");
							break;
						}
						// DeviceName becomes the title, and ExceptionID becomes the notification
						// id.
						showAlarmNotification(exceptionID, jMsg.getString("DeviceName"), notiType, msg, isSound);
					}
					
					// Skipped when the list is empty so the stored id stays as it is; otherwise
					// the first element's ExceptionID is saved as MaxMsgID, paired with the same
					// user or device id used to read it.
					if(len > 0){
						if(Prefs.getInstance().getInt("LoginMode") == 2){
							Prefs.getInstance().putInt("MaxMsgID", Prefs.getInstance().getInt("SelectUserID"), arrMsgs.getJSONObject(0).getInt("ExceptionID"));
						}else{
							Prefs.getInstance().putInt("MaxMsgID", Prefs.getInstance().getInt("SelectDeviceID"), arrMsgs.getJSONObject(0).getInt("ExceptionID"));
						}
					}
					
					// Adds the batch size to UnReadMsg, always keyed by SelectUserID whatever the
					// login mode: 3 unread plus a batch of 2 stores 5. An empty batch adds 0.
					Prefs.getInstance().putInt("UnReadMsg", Prefs.getInstance().getInt("SelectUserID"), Prefs.getInstance().getInt("UnReadMsg", Prefs.getInstance().getInt("SelectUserID")) + len);
					// Tells listeners of this action to refresh their unread count.
					Intent intent = new Intent("OCWL.BrodcastForUnreadMsg");
					sendBroadcast(intent);
				}else if(resultCode == 4){
					// In order: a toast, auto-login turned off, app data cleared, the app exited,
					// this service stopped (which triggers onDestroy), then Loading opened.
					// NEW_TASK is needed because the activity is started from a service context.
					ToastHelper.makeText(R.string.pwd_error_and_login).show();
					Prefs.getInstance().putBoolean("LoginAuto", false);
					App.getInstance().clearData();
					App.exitApp();
					serviceContext.stopService(new Intent(serviceContext, MService.class));
					Intent loadingIntent = new Intent(serviceContext, Loading.class);
					loadingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(loadingIntent);
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}
}
