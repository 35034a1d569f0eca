package com.yw.ocwl;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.SmsManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.yw.db.CommandSender;
import com.yw.model.Device;
import com.yw.model.DeviceConfig;
import com.yw.utils.HttpRequest;
import com.yw.utils.Prefs;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class CommandN extends Activity implements HttpRequest.ApiCallback {
	private Activity activity;
	private List<String> commandList2;
	private Map<String, Integer> iconByLabel;
	private HashMap<String, String> commandNames;
	private HashMap<String, String> commandLabels;
	private Device device;
	private CommandSender recordStore;
	SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");;
	SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

	private TextView statusView;
	int sendMode;// 指令发送方式 0短信 1gprs
	private String content;
	private int commandState;

	private String[] contents;
	private SMSReceiver sendReceiver;
	private SMSReceiver deliveryReceiver;
	private static String SEND_ACTION = "lab.example.sms.send";
	private static String DELIVERY_ACTION = "lab.example.sms.delivery";
	private ProgressDialog progressDialog;
	private int deviceId;
	int commandType;
	int commandValue;
	private int commandId;
	private Timer pollTimer;
	private String lastResponse;
	private String phoneNumber;
	private int errorCount;
	private String center;
	private int power;
	private int dormancyIndex;
	private int pageIndex;
	private String timerValue;
	private String bsjSleep;
	private String bsjSpeed;
	private String bsjDxh;
	private String bsjSettings = "";
	private int alarmModeIndex;

	String s7146Value;
	String deliveryStatus;
	String responseStatus;
	String pendingStatus;

	private int uploadTime;
	private String centerAddress;
	private String bmdValue;

	private String commandName;

	/** 左侧补'0'到指定长度 */
	public static String padLeft(String value, int length) {
		byte[] padded = new byte[length];
		byte[] bytes = value.getBytes();
		Arrays.fill(padded, (byte) 48);
		// Right-aligns the value's bytes in a buffer pre-filled with ASCII '0' (48), so
		// padLeft("42", 5) gives "00042". The value's byte length must not exceed length, or
		// arraycopy gets a negative start index and throws.
		System.arraycopy(bytes, 0, padded, length - bytes.length, bytes.length);
		return new String(padded);
	}

	private void sendCommand(String type, String params) {
		if (sendMode == 1) {
			HttpRequest request = new HttpRequest(this, "http://app-server.example:8080/openapiv3.asmx", 1, true,
					true, "SendCommandByAPP");
			HashMap<String, Object> property = new HashMap<String, Object>();
			property.put("SN", device);
			property.put("DeviceID", deviceId);
			property.put("CommandType", type);
			property.put("Model", device.getModel());
			property.put("Paramter", params);
			request.setCallback(this);
			request.execute(property);
		} else {
			// 短信方式发送
			String phone = device.getPhone();
			// Kept so the SMS receiver can record the text that was sent.
			content = params;
			// Both sent and delivered results come back as broadcasts to SMSReceiver. Either one
			// closes the progress dialog opened below.
			SmsManager.getDefault().sendTextMessage(phone, null, params,
					PendingIntent.getBroadcast(this, 0, new Intent(SEND_ACTION), 0),
					PendingIntent.getBroadcast(this, 0, new Intent(DELIVERY_ACTION), 0));
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getResources().getString(R.string.command_sending));
			progressDialog.setCancelable(false);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.show();
		}
	}

	private void putCommandName(int resId, String key) {
		commandNames.put(key, getResources().getString(resId));
	}

	private void putCommandLabel(String label, String key) {
		commandLabels.put(key, label);
	}

	@Override
	public void onResponse(String method, int type, String data) {
		// type selects the reply: 0 is the device settings, 1 is the send result or error code,
		// and 2 is the poll for the command's result.
		if (type == 0) {
			try {
				JSONObject json = new JSONObject(data);
				int state = json.getInt("state");
				if (state == 0) {
					// sleep and power are parsed in their own try blocks, so a bad number there
					// still lets the fields after it load. A missing key read with getString
					// throws JSONException and skips everything after it. Only the keys checked
					// with has() are optional.
					try {
						if (json.getString("sleep").length() > 0)
							errorCount = Integer.parseInt(json.getString("sleep"));
					} catch (Exception e) {
						e.printStackTrace();
					}
					center = json.getString("center");
					try {
						if (json.getString("power").length() > 0)
							power = Integer.parseInt(json.getString("power"));
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (json.has("timer"))
						if (json.getString("timer").length() > 0)
							lastResponse = json.getString("timer");
					phoneNumber = json.getString("vib");
					if (device.getModel() == 21) {
						if (json.getString("ywsleep").length() > 0)
							dormancyIndex = Integer.parseInt(json.getString("ywsleep"));
						if (json.has("BSJWORKMODEL"))
							if (json.getString("BSJWORKMODEL").length() > 0)
								pageIndex = Integer.parseInt(json.getString("BSJWORKMODEL"));
						// 定时===================
						timerValue = json.getString("timer");
						// 休眠===================
						bsjSleep = json.getString("BSJSLEEP");
						bsjSettings = json.getString("BSJSF");
						// 速度===================
						bsjSpeed = json.getString("BSJSPEED");
						bsjDxh = json.getString("BSJDXH");
					}
					if (device.getModel() == 1) {
						if (json.getString("WTWDZDBJ").length() > 0)
							alarmModeIndex = Integer.parseInt(json.getString("WTWDZDBJ"));
					}
					if (device.getModel() == 159) {
						if (json.getString("uploadTime").length() > 0)
							uploadTime = json.getInt("uploadTime");
						centerAddress = json.getString("center");
						bmdValue = json.getString("bmd");

					}
					// Model 90 also writes bsjSpeed, the same field that model 21 fills.
					if (device.getModel() == 90) {
						commandName = (json.getString("808SF"));
						bsjSpeed = json.getString("BSJSPEED");
					}
					if (json.has("S7146"))
						s7146Value = json.getString("S7146");
					if (json.has("330S714"))
						deliveryStatus = json.getString("330S714");
					if (json.has("S7109"))
						responseStatus = json.getString("S7109");
					if (json.has("S71173"))
						pendingStatus = json.getString("S71173");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (type == 1) {
			if (data.equals("waring_internet_error")) {
				Toast.makeText(this, R.string.command_save, 3000).show();
			} else if (data.equals("-1")) {
				Toast.makeText(this, R.string.device_notexist, 1).show();
			} else if (data.equals("-2")) {
				Toast.makeText(this, R.string.device_offline, 1).show();
			} else if (data.equals("-3")) {
				Toast.makeText(this, R.string.command_send_failed, 1).show();
			} else if (data.equals("-4")) {
				Toast.makeText(this, R.string.command_invalid, 1).show();
			} else if (data.equals("-5")) {
				Toast.makeText(this, R.string.command_save, 1).show();
			} else if (data.equals("-9")) {
				Toast.makeText(this, R.string.shutdown_state_can_not_send_commands, 1).show();
			} else {

				showWaitHandler.sendEmptyMessage(0);
				// Cancel any earlier watchdog so only one 50-second timeout is pending per send.
				if (pollTimer != null) {
					pollTimer.cancel();
					pollTimer.purge();
				}
				pollTimer = new Timer();
				pollTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						// The timer thread has no Looper, so one is prepared here before a Toast
						// is created on it; the dialog itself is closed through dismissHandler.
						Looper.prepare();
						if (progressDialog != null) {
							Toast.makeText(CommandN.this, R.string.commandsendtimeout,
									1).show();
							dismissHandler.sendEmptyMessage(0);
						}
						pollTimer = null;
						Looper.loop();
					}
				}, 50000L); // 50秒后，如果progressDialog没有撤销，就关闭掉，防止无限等待

				// 开始查询指令执行结果
				sendAttempts = 1;
				// Any reply other than the listed error codes is taken as the numeric command id
				// that later polls look up.
				commandId = Integer.parseInt(data);
				requestHandler.sendEmptyMessage(0);
			}
		} else if (type == 2) {
			try {
				JSONObject json = new JSONObject(data);
				int state = json.getInt("state");

				if (state == 0) {
					int isResponse = json.getInt("isResponse");
					if (isResponse == 0) {
						// 发送3次不成功才关闭掉
						if (sendAttempts < 3) {
							new Timer().schedule(new TimerTask() {
								@Override
								public void run() {
									requestHandler.sendEmptyMessage(0);
								}
							}, 5000L); // 5秒之后再次取
						} else {
							Toast.makeText(this, R.string.commandsendtimeout, 1).show();
							if (pollTimer != null) {
								pollTimer.cancel();
								pollTimer.purge();
							}
							dismissHandler.sendEmptyMessage(0);

						}
					} else {
						// A nonzero isResponse means the device answered, so its settings are
						// fetched again to show the new values.
						requestDeviceSetInfo();
						Toast.makeText(this, R.string.commandsendsuccess, 1).show();
						if (pollTimer != null) {
							pollTimer.cancel();
							pollTimer.purge();
						}
						dismissHandler.sendEmptyMessage(0);
					}
				} else if (state == 2002) {
					if (pollTimer != null) {
						pollTimer.cancel();
						pollTimer.purge();
					}
					dismissHandler.sendEmptyMessage(0);
					Toast.makeText(this, R.string.no_result, 1).show();
				} else {

					if (pollTimer != null) {
						pollTimer.cancel();
						pollTimer.purge();
					}
					dismissHandler.sendEmptyMessage(0);
					Toast.makeText(this, R.string.getdataerror, 1).show();

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private int sendAttempts;

	class ViewHolder {
		ImageView icon;
		TextView label;
	}

	private class CommandAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return commandList2.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		private Context context;

		public CommandAdapter(Context context) {
			this.context = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.command_item,
					parent, false);
			holder.icon = (ImageView) convertView.findViewById(R.id.iv);
			holder.label = (TextView) convertView.findViewById(R.id.tv_name);
			holder.label.setText(commandNames.get(commandList2.get(position)));
			// Icons are keyed by the display name, not the command key. Entries without one keep
			// the layout's default image.
			if (iconByLabel.containsKey(commandNames.get(commandList2.get(position)))) {
				holder.icon.setImageResource(iconByLabel.get(commandNames.get(commandList2
						.get(position))));
			}
			return convertView;
		}
	}

	private Handler dismissHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				// progressDialog is set to null so later checks in the SMS receiver and the
				// watchdog see that no send is pending.
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(sendReceiver);
		unregisterReceiver(deliveryReceiver);
		unregisterUnreadReceiver();
	}

	@Override
	protected void onResume() {
		super.onResume();
		applyThemeBackgrounds();
		refreshUnreadBadge();
	}

	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			refreshUnreadBadge();
		}
	};

	private void refreshUnreadBadge() {
		// The count is read per selected user. Above 99 the badge shows "99+", and at 0 or less it
		// is hidden.
		if (Prefs.getInstance().getInt("UnReadMsg", Prefs.getInstance().getValue("SelectUserID")) > 0) {
			if (Prefs.getInstance().getInt("UnReadMsg", Prefs.getInstance().getValue("SelectUserID")) > 99) {
				statusView.setText("99+");
			} else {
				statusView.setText(Prefs.getInstance().getInt("UnReadMsg", Prefs.getInstance().getValue("SelectUserID"))
						+ "");
			}
			statusView.setVisibility(View.VISIBLE);
		} else {
			statusView.setVisibility(View.GONE);
		}
	}

	private void registerUnreadReceiver() {
		IntentFilter filter = new IntentFilter("OCWL.BrodcastForUnreadMsg");
		filter.setPriority(5);
		registerReceiver(refreshReceiver, filter);
	}

	private void unregisterUnreadReceiver() {
		// Exceptions here are swallowed, so destroying the activity does not fail when the unread
		// receiver was never registered.
		try {
			unregisterReceiver(refreshReceiver);
		} catch (Exception e) {
		}
	}

	public class SMSReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context _context, Intent _intent) {
			String action = _intent.getAction();
			int resultCode = getResultCode();
			// Any SMS result, sent or delivered, ends the wait.
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			if (action.equals(SEND_ACTION)) {
				switch (resultCode) {
				case Activity.RESULT_OK: {
					Toast.makeText(CommandN.this, R.string.Command_send_ok, 1).show();
					DeviceConfig dc = new DeviceConfig();
					dc.deviceId = device.getId();
					dc.sendTime = dateTimeFormat.format(new Date());
					dc.sendMode = sendMode;
					// commandState indexes commandList2 and must still point at the command that
					// was sent when this broadcast arrives.
					dc.command = commandList2.get(commandState);
					dc.content = content;
					Toast.makeText(CommandN.this, R.string.Command_send_ok, 1).show();
					recordStore.save(dc);
					break;
				}

				case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
				case SmsManager.RESULT_ERROR_RADIO_OFF:
				case SmsManager.RESULT_ERROR_NULL_PDU:
				case SmsManager.RESULT_ERROR_NO_SERVICE:
					Toast.makeText(CommandN.this, R.string.command_send_failed, 1).show();
					break;
				default:
					break;
				}
			} else if (action.equals(DELIVERY_ACTION)) {
				// Delivery reports only produce a message when the radio is off. Other failures
				// are ignored.
				if (resultCode != Activity.RESULT_OK) {

					switch (resultCode) {
					case SmsManager.RESULT_ERROR_RADIO_OFF:
						Toast.makeText(CommandN.this, R.string.command_send_failed, 1)
								.show();
						break;
					default:
						break;
					}
				}
			}
		}
	}

}
