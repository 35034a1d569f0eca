/*
 * Lists the commands a tracking device accepts, collects each command's parameters in a dialog,
 * and sends them either through the HTTP API or as an SMS to the device's phone number. onCreate
 * resolves the device, derives a command group from its model, and fills two maps keyed by command
 * key: one holds the display label and one the server command code. It then builds the ordered key
 * list that the adapter shows. A row click opens showCommandDialog, whose confirm handlers call
 * sendCommand; HTTP replies come back through onResponse as settings (type 0), a send result that
 * starts polling (type 1) or a poll result (type 2), while SMS results arrive at SMSReceiver. The
 * progress dialog field is shared by all these paths and is set to null whenever it is dismissed.
 */
package com.yw.ocwl;

import android.app.Activity;
import android.app.AlertDialog.Builder;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.SmsManager;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker.OnTimeChangedListener;
import android.widget.TimePicker;
import android.widget.Toast;

import com.yw.data.CommandSender;
import com.yw.model.Device;
import com.yw.model.DeviceConfig;
import com.yw.utils.App;
import com.yw.utils.HttpRequest;
import com.yw.utils.Prefs;
import com.yw.utils.TextFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class CommandN extends Activity implements HttpRequest.ApiCallback{
	
	/**
	 * Holds this activity so inner listeners, such as the right-button click, can pass it as the
	 * Intent context.
	 */
	private Activity activity;
	/**
	 * Unread-message badge in the title bar; refreshUnreadBadge sets its text and visibility from
	 * stored preferences.
	 */
	private TextView unreadCountView;
	/**
	 * Shows one row per key in commandList2 through CommandAdapter.
	 */
	private ListView commandList;
	private CommandAdapter commandAdapter;
	/**
	 * Ordered command keys shown as rows. A row position indexes this list in the adapter, in
	 * showCommandDialog and in SMSReceiver, so its content must not change while a dialog or send
	 * is pending. Keys are the lookup keys of commandNames and commandCodes and, in SMS mode,
	 * often the literal start of the message text.
	 */
	private List<String> commandList2;
	private Device device;
	/**
	 * Speed and alarm mode in "speed-mode" form, read from the "808SF" settings field for model 90
	 * and used to preselect both spinners of the 808SF dialog.
	 */
	private String sf808Setting;
	/**
	 * Master number read from the "center" settings field. Several dialogs prefill their number
	 * box with it, and the author_YSJ confirm handler overwrites it with the entered number before
	 * sending.
	 */
	private String center;
	/**
	 * Server id of the last command sent over HTTP, parsed from the type 1 reply; requestHandler
	 * sends it with every GetResponse poll.
	 */
	private int commandId;
	/**
	 * Twenty-five UTC offsets from "-12" to "12". The "time" dialog lists them and sends the
	 * picked string unchanged, so index 12 sends "0".
	 */
	private String[] timeZones;
	private String[] languages;
	private String[] gprsOptions;
	/**
	 * Ten labels built in onCreate. Positions 0 to 9 pair with speeds 80, 200, 300, 400, 500, 600,
	 * 700, 900, 1000 and 1300 in the 808SF and BSJSF dialogs, in both directions.
	 */
	private String[] speedLevelNames;
	/**
	 * Four alarm modes; the sos%@ dialog sends the picked index, 0 to 3, as the mode value.
	 */
	private String[] alarmModeNames;
	/**
	 * Upload interval from the "timer" settings field. It prefills the S7122 and upload_YSJ boxes,
	 * and upload_YSJ replaces it after a valid entry.
	 */
	private String timerInterval;
	/**
	 * Icon resource per displayed label text, not per command key, so every key whose label
	 * resolves to the same text gets the same icon. initIconMap builds it before the adapter first
	 * draws.
	 */
	private Map<String, Integer> iconByLabel;
	/**
	 * Display label per command key, filled by putLabel. A later putLabel for the same key
	 * replaces the earlier one: "run" is first labelled as the move upload frequency and, for
	 * groups 1 and 5, relabelled as the upload frequency.
	 */
	private HashMap<String, String> commandNames; 
	/**
	 * Server command code per command key, filled by putCommandCode. In HTTP mode the dialogs send
	 * this code as the command type. Several keys share one code; for example "adm" and "adm%@,"
	 * both map to "S7101". A code may also carry preset values after '|'.
	 */
	private HashMap<String, String> commandCodes;
	/**
	 * Device id from the "DeviceID" extra, or the stored selected device when the extra is
	 * missing; sent with every settings request and command.
	 */
	private int deviceId;
	private Timer timer;
	
	/**
	 * Interval from the "timer" settings field for model 21; prefills the TIMER dialog.
	 */
	private String timerValue;
	/**
	 * Row position of the last clicked command; SMSReceiver reads it to record which key was sent.
	 */
	private int selectedPosition;
	/**
	 * Number of GetResponse polls made for the current command. It is set to 1 when a command id
	 * arrives. On each reply that has no response yet, it is compared and then incremented, which
	 * allows three polls in all.
	 */
	private int sendAttempts;
	
	/**
	 * Work mode from the "BSJWORKMODEL" settings field for model 21; the BSJWORKMODEL dialog maps
	 * 0 to its first item and 2 to its second.
	 */
	private int bsjWorkMode;
	/**
	 * Spinner position for the YWSLEEP dialog, read from the "ywsleep" settings field for model
	 * 21.
	 */
	private int dormancyIndex;
	/**
	 * Spinner position for the WTWDZDBJ dialog, read from the "WTWDZDBJ" settings field for model
	 * 1.
	 */
	private int alarmModeIndex;
	/**
	 * Command set chosen in onCreate from the device model: 2 for model 71, 4 for 123, 5 for 114,
	 * 6 for 162 to 164, 7 for 90 and 1 otherwise. It selects which keys are listed and changes the
	 * SLP dialog's options.
	 */
	private int commandGroup;
	/**
	 * Sleep setting from the "sleep" settings field; the work_YSJ dialog reads and writes it.
	 */
	private int sleepMode;
	private int retryCount;
	
	/**
	 * Alert number from the "BSJDXH" settings field for model 21; prefills the BSJDXH dialog.
	 */
	private String bsjDxh;
	/**
	 * Broadcast action attached to the SMS sent PendingIntent. sendReceiver is registered for it,
	 * and SMSReceiver compares against it to tell a send result from a delivery report.
	 */
	private static String SEND_ACTION = "lab.sodino.sms.send";//发送短信的标签
	/**
	 * Action for the SMS delivery-report PendingIntent, registered with deliveryReceiver.
	 */
	private static String DELIVERY_ACTION = "lab.sodino.sms.delivery";
	/**
	 * Both receivers are SMSReceiver instances. They differ only in the filter they are registered
	 * with, and onDestroy unregisters both.
	 */
	private SMSReceiver sendReceiver;
	private SMSReceiver deliveryReceiver;
	
	/**
	 * Formats the send time saved with each SMS record.
	 */
	SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
	/**
	 * Shared calendar for the 330S7133 time pickers. Each tap parses the tapped field's text into
	 * it, and the picker writes the chosen hour and minute back.
	 */
	private Calendar now = Calendar.getInstance();
	/**
	 * Start time for GPS_upload. It is reset to this moment one day ahead each time that dialog
	 * opens, and its TimePicker updates it.
	 */
	private Calendar beginTime;
	
	/**
	 * Reads and writes the "HH:mm" text of the 330S7133 fields.
	 */
	SimpleDateFormat timeFormat = new SimpleDateFormat ("HH:mm");

	
	/**
	 * Creates and shows the cancelable wait dialog on the main thread; onResponse posts an empty
	 * message here once a command id is returned.
	 */
	private Handler showWaitHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
					super.handleMessage(msg);
					progressDialog = new ProgressDialog(CommandN.this);
					progressDialog.setMessage(getResources().getString(R.string.commandsendwaitresponse));
					progressDialog.setCancelable(true);
					progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					progressDialog.show();
			} catch (Exception e) {
			e.printStackTrace();
			}
			}
	};
	/**
	 * Each message sends one GetResponse request for commandId. onResponse handles type 2 as the
	 * poll result, the same type passed to this request, and posts here again after 5 seconds
	 * while the device has not answered.
	 */
	private Handler requestHandler = new Handler() 
				{
					public void handleMessage(Message msg) 
					{
						try {
								super.handleMessage(msg);
								HttpRequest request = new HttpRequest(CommandN.this,"http://server.example:8080/openapiv3.asmx",2,false,"GetResponse");
								HashMap<String,Object> params = new HashMap<String,Object>();
								params.put("CommandID", commandId);
								// The time zone name is fixed and does not follow the zone picked
								// in any dialog.
								params.put("TimeZones", "China Standard Time");
								request.setCallback(CommandN.this);
								request.send(params);
								
						} 
						catch (Exception e) 
						{
							e.printStackTrace();
						}
					}
				};
	/**
	 * Sleep minutes from "BSJSLEEP" for model 21. It starts empty, so the BSJSLEEP dialog skips
	 * parsing until settings arrive.
	 */
	private String bsjSleep = "";
	/**
	 * Speed limit text from "BSJSPEED" for models 21 and 90; prefills the BSJSPEED and 808SPEED
	 * box.
	 */
	private String bsjSpeed;
	/**
	 * Comma-separated whitelist numbers from "bmd" for model 159; the WHITELIST1 dialog splits it
	 * to prefill up to five boxes.
	 */
	private String bmdValue;
	/**
	 * Shut-down and boot hours in "close-open" form from "S7146". The S7146 dialog prefills from
	 * it and stores the new pair before sending.
	 */
	private String s7146Value;
	
	private String text;
	
	/**
	 * Screen type from the "type" extra, default 0. Values 0 and 1 build general and setting
	 * lists, 2 builds fence and alarm lists, and 3 only sets the title.
	 */
	int commandType;
	/**
	 * Send channel from the "sendtype" extra, -1 if missing. sendCommand posts over HTTP only for
	 * 1 and sends an SMS for every other value. Most dialogs build a full text command only for 0
	 * and otherwise send a code plus parameter values.
	 */
	int sendMode;
	/**
	 * The UPLOAD dialog matches this against 60, 600 and 3600 to choose its first selection; any
	 * other value leaves the first item.
	 */
	int sendState;
	
	
	/**
	 * Vibration setting from the "vib" settings field. S71ZDLMD reads it as three comma-separated
	 * levels, and vib_YSJ as two comma-separated parts.
	 */
	private String vibLevels;
	/**
	 * Text of the last SMS sent; SMSReceiver stores it in the saved record.
	 */
	private String content;
	/**
	 * Hour count from "330S714"; preselects that dialog's interval.
	 */
	String positionInterval;
	/**
	 * Value of "S7109"; its first '-' part preselects the vib level.
	 */
	String shakeAlarmSetting;
	/**
	 * Value of "S71173"; used directly as the spinner position in that dialog.
	 */
	String auditorySetting;
	String resultText;
	/**
	 * Saves a DeviceConfig record each time an SMS is reported sent.
	 */
	private CommandSender recordStore;

	/**
	 * Only one wait dialog is tracked at a time. dismissHandler and SMSReceiver dismiss it and
	 * reset this to null, and the 50-second timer checks for null to decide whether the command is
	 * still waiting.
	 */
	private ProgressDialog progressDialog;//指令发送等待对话框

	/**
	 * Row view references for CommandAdapter; a new holder is made for every row drawn.
	 */
	class ViewHolder {
		ImageView icon;
		TextView label;
	}
	/**
	 * Power schedule of the openORClose dialogs. Values below 100 are hours from 1 to 24, while
	 * spinner positions 1 to 6 are day options, stored as position plus 101, so 102 to 107. For
	 * example, position 2 is stored and sent as 103, and reopening selects 103 - 101 = 2.
	 */
	private int reportInterval;
	/**
	 * Fence setting in "speed-mode" form from "BSJSF" for model 21. It starts empty, so the BSJSF
	 * dialog falls back to speed 0 and mode 0 until settings arrive.
	 */
	private String bsjSettings = "";
	/**
	 * Center number from "center" for model 159; prefills the CENTER dialog.
	 */
	private String centerAddress;
	/**
	 * Timer that ends the wait after 50 seconds. Each new command id cancels the previous one, and
	 * every final poll outcome cancels it.
	 */
	private Timer pollTimer;
	private int power;
	private int uploadTime;

	/**
	 * Reads the device and mode extras, fills the label and code maps, builds the list of command
	 * keys for this device and mode, wires the list and buttons, and registers the SMS and
	 * unread-count receivers. The maps must be filled before the list is built, and the icon map
	 * before the adapter is set, because the adapter reads all three when drawing rows.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requesting a window feature must happen before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.command);
		activity = this;
		
		unreadCountView = (TextView) findViewById(R.id.tv_unread_msg);
		
		// A missing "DeviceID" extra gives -1, which falls back to the id saved as
		// "SelectDeviceID".
		deviceId = this.getIntent().getIntExtra("DeviceID", -1);
		sendMode = this.getIntent().getIntExtra("sendtype", -1);

		commandType = this.getIntent().getIntExtra("type", 0);
		if (deviceId == -1) {
			deviceId = Prefs.getInstance().getInt("SelectDeviceID");
		}
		// Resolves the device from the app cache. Its model drives the command group, the key
		// lists and several dialog ranges below, and every later use assumes the lookup returned a
		// device.
		device = App.getInstance().getDevice(deviceId);
		// The group chosen here stays fixed for the activity's life; later checks still test
		// single model numbers to handle exceptions inside a group.
		if (device.getModel() == 71) {
			commandGroup = 2;
		} else if (device.getModel() == 123) {
			commandGroup = 4;
		} else if (device.getModel() == 114) {
			commandGroup = 5;
		} else if (device.getModel() == 162 || device.getModel() == 163 ||device.getModel() == 164){
			commandGroup = 6;
		} else if (device.getModel() == 90) {
			commandGroup = 7;
		} else {
			commandGroup = 1;
		}

		// Opens the command history screen for the same device.
		findViewById(R.id.btn_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	CommandN.this.startActivity(new Intent(activity,CommandRecord.class).putExtra("DeviceID", deviceId));
            }
        });
		// Created before any send can happen, so SMSReceiver always has a store to save into.
		recordStore = new CommandSender(this);
		commandList2 = new ArrayList<String>();
		commandNames = new HashMap<String, String>(); // 指令名称HashMap
		commandCodes = new HashMap<String, String>();

		timeZones = new String[] { "-12", "-11", "-10", "-9", "-8", "-7", "-6", "-5", "-4", "-3", "-2", "-1", "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12" };
		// Each label is the localised level word with the number appended, so positions 0 to 9
		// show levels 1 to 10.
		speedLevelNames = new String[] { getResources().getString(R.string.level) + "1", getResources().getString(R.string.level) + "2", getResources().getString(R.string.level) + "3",
				getResources().getString(R.string.level) + "4", getResources().getString(R.string.level) + "5", getResources().getString(R.string.level) + "6",
				getResources().getString(R.string.level) + "7", getResources().getString(R.string.level) + "8", getResources().getString(R.string.level) + "9",
				getResources().getString(R.string.level) + "10" };

		languages = new String[] { getResources().getString(R.string.language_en), getResources().getString(R.string.language_cn) };
		gprsOptions = new String[] { getResources().getString(R.string.SMS_Mode), getResources().getString(R.string.GPRS_Mode) };
		alarmModeNames = new String[] { getResources().getString(R.string.Close), getResources().getString(R.string.SMS),
				getResources().getString(R.string.Call), getResources().getString(R.string.First_SMS_and_then_call) };

		// Each putLabel(resource, key) maps a command key to its label. Keys here double as SMS
		// text prefixes: "%@" and trailing commas are part of the key, so "adm" and "adm%@," are
		// different rows with different dialogs.
		putLabel(R.string.Set_Master_number, "adm");
		putLabel(R.string.Delete_Master_number, "adm%@,");
		putLabel(R.string.Set_SOS_number, "sos,");
		putLabel(R.string.Delete_SOS_number, "sos,,");
		putLabel(R.string.Search_SOS_number, "SOS");
		putLabel(R.string.Revise_password, "pwd");
		putLabel(R.string.reg, "pw,");
		putLabel(R.string.close_door ,"DC");
		putLabel(R.string.open_door, "DO");
		putLabel(R.string.ARM, "111");
		putLabel(R.string.DimARM, "000");
		putLabel(R.string.Oil_on, "666");
		putLabel(R.string.Oil_off, "555");
		putLabel(R.string.Set_APN, "apn");
		putLabel(R.string.Set_Auto_ARM_after_open_and_rest_10_mins, "auto1");
		putLabel(R.string.Auto_DisARM_after_closed_and_rest_10_mins, "auto0");
		putLabel(R.string.Start_engine_cut_ARM_by_external_power, "pwr1");
		putLabel(R.string.Close_engine_cut_ARM_by_external_power, "pwr0");
		putLabel(R.string.Shake_alarm_timespan, "tim");
		putLabel(R.string.Shake_alarm, "vib");
		putLabel(R.string.SOS_alarm, "sos%@");
		putLabel(R.string.Set_Move_Alarm, "move");
		putLabel(R.string.Disable_Move_Alarm, "move0");
		putLabel(R.string.Set_OverSpeed_alarm, "spd");
		putLabel(R.string.Disable_OverSpeed_alarm, "spd0");
		putLabel(R.string.SMS_GPRS_mode, "gprs");
		putLabel(R.string.Real_time_location_query, "123");
		putLabel(R.string.Lat_lon_positioning_and_web_links, "where");
		putLabel(R.string.Set_auto_continuous_positioningSMS_mode, "t");
		putLabel(R.string.Disable_auto_continuous_positioningSMS_mode, "notn");
		putLabel(R.string.Set_GEO_Fence, "stockade");
		putLabel(R.string.Delete_GEO_Fence, "nostockade");
		putLabel(R.string.Listen_and_talk, "222");
		putLabel(R.string.Server_setting, "DOMAIN");
		putLabel(R.string.Restart, "RST");
		putLabel(R.string.Restore_factory_settings, "format");
		putLabel(R.string.Language, "LAG");
		putLabel(R.string.Timezone, "time");
		putLabel(R.string.Set_Sleep_mode, "SLP");
		putLabel(R.string.Disable_sleep, "SLP,");
		putLabel(R.string.Set_shake_alarm_times, "almcall");
		putLabel(R.string.Set_monitor_mode, "201");
		putLabel(R.string.Set_positioning_mode, "301");
		putLabel(R.string.Check_Current_Status, "STATUS");
		putLabel(R.string.Check_network_parameter, "PARAM1");
		putLabel(R.string.Check_other_parameter, "PARAM2");
		putLabel(R.string.Auto_ARM_time, "acclt");
		putLabel(R.string.Auto_DisARM_time, "accrt");
		putLabel(R.string.Move_upload_frequency, "run");
		putLabel(R.string.Rest_upload_frequency, "stop");
		putLabel(R.string.ACC_ON, "accon");
		putLabel(R.string.ACC_OFF, "accoff");
		putLabel(R.string.GPS_work_hours, "GPS_workTime");
		putLabel(R.string.GPS_on, "GPS_ON");
		putLabel(R.string.GPS_off, "GPS_OFF");
		putLabel(R.string.upload_interval, "GPS_interval");
		putLabel(R.string.timing_upload, "GPS_upload");
		putLabel(R.string.setfence, "sf");
		putLabel(R.string.removefence, "cf");
		// "330S7133" shares the timing_upload label with "GPS_upload", so both rows show the same
		// text and icon.
		putLabel(R.string.timing_upload, "330S7133");
		putLabel(R.string.vibration_mode, "vibration_mode");

		putLabel(R.string.timing_openOrClose, "openORClose_YSJ");
		putLabel(R.string.timing_openOrClose_no_easy, "openORClose_YSJA");
		putLabel(R.string.work_model, "work_YSJ");
		putLabel(R.string.alarmVibration, "vib_YSJ");
		putLabel(R.string.alarmVibrationOpen, "vib_YSJ_open");
		putLabel(R.string.alarmVibrationClose, "vib_YSJ_close");
		putLabel(R.string.authorized_person_set, "author_YSJ");
		putLabel(R.string.upload_interval, "upload_YSJ");
		putLabel(R.string.call_back, "call_YSJ");
		putLabel(R.string.setfence, "808SF");
		putLabel(R.string.removefence, "808CF");
		putLabel(R.string.Oil_on, "808HFYD");
		putLabel(R.string.Oil_off, "808DYD");
		putLabel(R.string.vibration_setting, "WTWDZDBJ");
		// For model 1 the oil keys get the HFYD and DYD labels instead; all other models keep the
		// labels set just above.
		if(device.getModel() == 1){
			putLabel(R.string.HFYD, "808HFYD");
			putLabel(R.string.DYD, "808DYD");
		}else{
			putLabel(R.string.Oil_on, "808HFYD");
			putLabel(R.string.Oil_off, "808DYD");
		}
		putLabel(R.string.SMS_alter_number, "808DXH");
		putLabel(R.string.set_speed_alarm, "808SPEED");

		// putCommandCode takes the code first and the key second. This first batch maps keys to
		// identical codes, for models that list the codes directly.
		putCommandCode("S7101", "S7101");
		putCommandCode("DY", "DY");
		putCommandCode("HFY", "HFY");
		putCommandCode("SF", "SF");
		putCommandCode("CF", "CF");
		putCommandCode("S7122", "S7122");
		putCommandCode("R8", "R8");
		putCommandCode("S71ZDLMD", "S71ZDLMD");
		putCommandCode("R1", "R1");
		putCommandCode("S7113", "S7113");
		putCommandCode("S71ZDXM", "S71ZDXM");
		putCommandCode("S71SJXM", "S71SJXM");

		// Lookups use the last value put for a key. "adm" maps to "S7101" here, so an HTTP send
		// from the "adm" row posts type S7101 with the entered number.
		putCommandCode("S7101", "adm");
		putCommandCode("S7101", "adm%@,");
		putCommandCode("S7102", "sos,");
		// Codes with '|' carry preset values for the generic confirmation branch. "S7102||" splits
		// to just "S7102" because String.split drops trailing empty parts, so it is sent with an
		// empty value.
		putCommandCode("S7102||", "sos,,");
		putCommandCode("S7103", "pwd");
		putCommandCode("SCF0", "111");
		putCommandCode("SCF1", "000");
		putCommandCode("S200", "666");
		putCommandCode("S201", "555");
		putCommandCode("S7106111", "auto1");
		putCommandCode("S7106000", "auto0");
		putCommandCode("S7107111", "pwr1");
		putCommandCode("S7107000", "pwr0");
		putCommandCode("S7108", "tim");
		putCommandCode("S7109", "vib");
		putCommandCode("S7109SOS", "sos%@");
		putCommandCode("S7110", "move");
		// "S7110|0" splits into type S7110 with value "0"; "spd0" and "nostockade" work the same
		// way.
		putCommandCode("S7110|0", "move0");
		putCommandCode("S7111", "spd");
		putCommandCode("S7111|0", "spd0");
		putCommandCode("S7112", "gprs");
		putCommandCode("S21", "stockade");
		putCommandCode("S21|---", "nostockade");
		putCommandCode("R8", "222");
		putCommandCode("R1", "RST");
		putCommandCode("S7113", "format");
		putCommandCode("S7114", "LAG");
		putCommandCode("S7115", "time");
		putCommandCode("S7116", "SLP");
		putCommandCode("S7116", "SLP,");
		putCommandCode("S71171", "201");
		putCommandCode("S71170", "301");
		putCommandCode("S7118", "PARAM1");
		putCommandCode("S7119", "PARAM2");
		putCommandCode("S7120", "acclt");
		putCommandCode("S7121", "accrt");

		putCommandCode("S7122", "run");
		putCommandCode("S7123", "stop");
		putCommandCode("S7124", "accon");
		putCommandCode("S7125", "accoff");

		putCommandCode("330S711", "GPS_workTime");
		putCommandCode("330S712", "GPS_ON");
		putCommandCode("330S713", "GPS_OFF");
		putCommandCode("330S714", "GPS_interval");
		putCommandCode("330S715", "GPS_upload");
		putCommandCode("S71ZD", "vibration_mode");

		putCommandCode("SF", "sf");
		putCommandCode("CF", "cf");
		putCommandCode("330S7133", "330S7133");

		// Both power keys send the same YSJPOWER code; only their list rows and labels differ.
		putCommandCode("YSJPOWER", "openORClose_YSJ");
		putCommandCode("YSJPOWER", "openORClose_YSJA");
		putCommandCode("YSJSLEEP", "work_YSJ");
		putCommandCode("YSJVIBRATION", "vib_YSJ");
		// "YSJVIBRATION|3,1" is sent by the generic branch as type YSJVIBRATION with value "3,1".
		putCommandCode("YSJVIBRATION|3,1", "vib_YSJ_open");
		putCommandCode("YSJVIBRATION|0", "vib_YSJ_close");
		putCommandCode("YSJCENTER", "author_YSJ");
		putCommandCode("YSJTIMER", "upload_YSJ");
		putCommandCode("YSJCALL", "call_YSJ");


		putCommandCode("808SF", "808SF");
		putCommandCode("808CF", "808CF");
		putCommandCode("808DYD", "808DYD");
		putCommandCode("808HFYD", "808HFYD");
		putCommandCode("808DXH", "808DXH");
		putCommandCode("808SPEED", "808SPEED");
		putCommandCode("WTWDZDBJ", "WTWDZDBJ");

		// Labels for keys used by models 21 and 159 and by the fence screens. work_model is shared
		// by several keys, so their rows show the same label.
		putLabel(R.string.device_wake_up,"YWSLEEP");
		putLabel(R.string.work_model,"BSJWORKMODEL");
		putLabel(R.string.setfence,"BSJSF");
		putLabel(R.string.removefence,"BSJCF");
		putLabel(R.string.SMS_alter_number,"BSJDXH");
		putLabel(R.string.monitor,"MC");
		putLabel(R.string.super_power_saving_mode,"BSJSLEEP");
		putLabel(R.string.close_super_power_saving_mode,"BSJSLEEPOFF");
		putLabel(R.string.back_interval,"TIMER");
		putLabel(R.string.set_speed_alarm,"BSJSPEED");
		putLabel(R.string.Disable_OverSpeed_alarm,"BSJSPEEDOFF");


		putCommandCode("YWSLEEP", "YWSLEEP");
		putCommandCode("BSJWORKMODEL", "BSJWORKMODEL");
		putCommandCode("BSJSF", "BSJSF");
		putCommandCode("BSJCF", "BSJCF");
		putCommandCode("BSJDXH", "BSJDXH");
		putCommandCode("MC", "MC");
		putCommandCode("BSJSLEEP", "BSJSLEEP");
		putCommandCode("BSJSLEEPOFF", "BSJSLEEPOFF");
		putCommandCode("TIMER", "TIMER");
		putCommandCode("BSJSPEED", "BSJSPEED");
		putCommandCode("BSJSPEEDOFF", "BSJSPEEDOFF");

		putLabel(R.string.work_model,"UPLOAD");
		putLabel(R.string.SMS_monitor_num,"CENTER");
		putLabel(R.string.whitelist,"WHITELIST1");
		putLabel(R.string.voice_monitoring,"MONITOR");
		putLabel(R.string.languageAndTimeZone,"LZ");
		putLabel(R.string.removeAlert,"REMOVE");
		putLabel(R.string.alarmVibration,"SENALM");
		putLabel(R.string.alarmDisplacement,"MOVEALM");
		putLabel(R.string.shutdown, "POWEROFF");
		putCommandCode("UPLOAD", "UPLOAD");
		putCommandCode("CENTER", "CENTER");
		putCommandCode("WHITELIST1", "WHITELIST1");
		putCommandCode("MONITOR", "MONITOR");
		putCommandCode("LZ", "LZ");
		putCommandCode("REMOVE", "REMOVE");
		putCommandCode("SENALM", "SENALM");
		putCommandCode("MOVEALM", "MOVEALM");
		putCommandCode("POWEROFF", "POWEROFF");

		putLabel(R.string.changePassword,"changePwd");
		putCommandCode("changePwd", "changePwd");

		// Keys named by their own codes, listed for models 71, 171, 173 and 174; their labels come
		// from separate strings.
		putLabel(R.string.oiloff,"DY");
		putLabel(R.string.oilon,"HFY");
		putLabel(R.string.setfence,"SF");
		putLabel(R.string.removefence,"CF");
		putLabel(R.string.Set_Master_number,"S7101");
		putLabel(R.string.upload_frequency,"S7122");
		putLabel(R.string.Listen_and_talk,"R8");
		putLabel(R.string.vibration_sensitivity,"S71ZDLMD");
		putLabel(R.string.Remote_restart,"R1");
		putLabel(R.string.Restore_factory_settings,"S7113");
		putLabel(R.string.Tracking_mode,"S71ZDXM");
		putLabel(R.string.Anti_detection_mode,"S71SJXM");
		putLabel(R.string.timing_openOrClose,"S7146");
		putCommandCode("S7146", "S7146");
		putLabel(R.string.position_regularly,"330S714");
		putCommandCode("330S714", "330S714");
		putLabel(R.string.close_real_time_location,"330S712");
		putCommandCode("330S712", "330S712");
		putLabel(R.string.auditory_function,"S71173");
		putCommandCode("S71173", "S71173");
		// "S7101171" sends the same S7101 code as "S7101" but is a separate key, so
		// showCommandDialog gives it its own dialog with a fixed title.
		putLabel(R.string.set_master_number,"S7101171");
		putCommandCode("S7101", "S7101171");


		// Sets the title by screen type. For model 1, settings are requested here for types 0 and
		// 1; other branches below and the final check may request them again for the same screen.
		if(commandType == 0){
			if(device.getModel() == 1){
				((TextView) findViewById(R.id.tv_title)).setText(getResources().getString(R.string.commandSend));
				requestDeviceSetInfo();
			}else{
				((TextView) findViewById(R.id.tv_title)).setText(getResources().getString(R.string.setting));
			}
		} else if(commandType == 1){
			if(device.getModel() == 1){
				((TextView) findViewById(R.id.tv_title)).setText(getResources().getString(R.string.commandSend));
				requestDeviceSetInfo();
			}else{
				((TextView) findViewById(R.id.tv_title)).setText(getResources().getString(R.string.setting));
			}
		} else if(commandType == 2){
			((TextView) findViewById(R.id.tv_title)).setText(getResources().getString(R.string.alarmVibration));
		} else if(commandType == 3){
			((TextView) findViewById(R.id.tv_title)).setText(getResources().getString(R.string.Move_Alarm));
		}

		Log.e("print","--deviceType-aaaa"+this.getIntent().getIntExtra("type", 0) +"===deviceTYpe="+commandGroup+"==="+commandGroup+"---model--"+device.getModel());
		// Builds commandList2 from the screen type, group, send mode and model. Insertion order is
		// display order, and later model checks may clear and replace what an earlier branch
		// added.
		if(commandType == 0){
			if(commandGroup == 1){
				Log.e("print","--deviceType-"+commandGroup+"---model--"+device.getModel());
				// HTTP mode lists per-model sets; other modes list the fixed SMS set further down.
				if(sendMode==1){
					String[] commandList=new String[]{};
					if(device.getModel() == 21){
						commandList=new String[]{"BSJWORKMODEL"};
						for (String cmd : commandList) {
							commandList2.add(cmd);
						}
						requestDeviceSetInfo();
					}else if(device.getModel() == 159){
						commandList=new String[]{"UPLOAD","WHITELIST1","MONITOR","POWEROFF"};
						for (String cmd : commandList) {
							commandList2.add(cmd);
						}
						requestDeviceSetInfo();
					}else{
						Log.e("print","---model111--"+device.getModel());
						// Models 72, 129 and 130 start with only "run", and a later check appends
						// "vib", so they list "run" then "vib".
						if(device.getModel() == 72 || device.getModel() == 129 || device.getModel() == 130){
							commandList2.add("run");
						}else if (device.getModel() == 1){
							commandList=new String[]{"808DYD","808HFYD","WTWDZDBJ"};
							for (String cmd : commandList) {
								commandList2.add(cmd);
							}
						}else {
							commandList=new String[]{ "spd", "spd0", "run"};
							for (String cmd : commandList) {
								commandList2.add(cmd);
							}
						}
						// Models 171, 173 and 174 discard the default speed and upload keys added
						// above. They use their own code keys instead, then ask for settings so
						// the dialogs can prefill.
						if (device.getModel() == 171){
							commandList2.clear();
							commandList=new String[]{ "S7122","R1","S7113" };
							for (String cmd : commandList) {
								commandList2.add(cmd);
							}
							requestDeviceSetInfo();
						}
						if (device.getModel() == 173){
							commandList2.clear();
							commandList=new String[]{ "DY","HFY","S7122","R1","S7113" };
							for (String cmd : commandList) {
								commandList2.add(cmd);
							}
							requestDeviceSetInfo();
						}
						if (device.getModel() == 174){
							commandList2.clear();
							commandList=new String[]{ "S7101","S7122","R8","S71ZDLMD","R1","S7113" };
							for (String cmd : commandList) {
								commandList2.add(cmd);
							}
							requestDeviceSetInfo();
						}
						if(device.getModel() == 63 || device.getModel() == 72 || device.getModel() == 62 || device.getModel() == 125 || device.getModel() == 129 || device.getModel() == 124 || device.getModel() == 130 || device.getModel() == 67){
							commandList2.add("vib");
						}
						// Example: model 67 ends with "spd", "spd0", "run", "vib", "S7146".
						if(device.getModel() == 67 || device.getModel() == 69){
							commandList2.add("S7146");
						}
					}

				}else{
					// SMS list for group 1. Each key is either sent as literal text or opens a
					// dialog that builds the text.
					String[] commandList=new String[]{ "adm", "adm%@,", "sos,","sos,,","SOS", "spd", "spd0", "123", "where", "SLP", "SLP,", "run"};
					for (String cmd : commandList) {
						commandList2.add(cmd);
					}
				}
				// Relabels "run" for group 1 in every send mode, replacing the move upload
				// frequency label set earlier.
				putLabel(R.string.upload_frequency,"run");
			} else if(commandGroup == 2){
				if(sendMode==1){
					Log.e("print","TQ---"+device.getModel()+"---deviceSendType-=1-");
						String[] commandList=new String[]{ "adm", "adm%@,", "SOS", "sos," ,"sos,,","111","000","666","555","vib","run" ,"stop"};
						for (String cmd : commandList) {
							commandList2.add(cmd);
						}
						// Model 71 replaces the whole group 2 list with its code keys.
						if(device.getModel() == 71){
							String[] commandList1=new String[]{"DY","HFY","SF","CF","S7101","S7122","R8","S71ZDLMD","R1","S7113","S71ZDXM","S71SJXM"};
							commandList2.clear();
							for (String cmd : commandList1) {
								commandList2.add(cmd);
							}
						}
					
				}else{
					String[] commandList=new String[]{ "adm", "adm%@,", "SOS", "sos," ,"sos,,","SOS","123","where","111","000","666","555","vib","run", "stop", "SLP", "SLP,"};
					for (String cmd : commandList) {
						commandList2.add(cmd);
					}
				}
			} else if(commandGroup == 3){
				if(sendMode==1){
					String[] commandList=new String[]{ "adm", "adm%@,", "sos," ,"sos,,", "SOS", "111","000","666","555","vib","spd", "spd0", "123", "where", "stockade", "nostockade", "run", "stop", "accon", "accoff","DC","DO"};
					for (String cmd : commandList) {
						commandList2.add(cmd);
					}
				}else{
					String[] commandList=new String[]{ "adm", "adm%@,", "sos," ,"sos,,", "SOS", "111","000","666","555","vib","spd", "spd0", "123", "where", "stockade", "nostockade", "run", "stop", "accon", "accoff","DC","DO"};
					for (String cmd : commandList) {
						commandList2.add(cmd);
					}
				}
			}else if( commandGroup == 4){
				if(sendMode==1){
					String[] commandList=new String[]{ "adm", "adm%@,","GPS_workTime","GPS_ON","GPS_OFF","GPS_interval","GPS_upload","format"};
					for (String cmd : commandList) {
						commandList2.add(cmd);
					}
				}else{
					String[] commandList=new String[]{ "adm", "adm%@,", "GPS_workTime","GPS_ON","GPS_OFF","GPS_interval","GPS_upload","format"};
					for (String cmd : commandList) {
						commandList2.add(cmd);
					}
				}
			}else if(commandGroup == 5){
				if(sendMode==1){
					String[] commandList=new String[]{"spd", "spd0", "run","vib","S71173"};
					for (String cmd : commandList) {
						commandList2.add(cmd);
					}
					
				}
			// Group 5 gets the same "run" relabel, also outside the sendMode check.
			putLabel(R.string.upload_frequency,"run");
			} else if (commandGroup == 6) {
				if (sendMode == 1){
					String[] commandList = null;
					// Models 163 and 164 use the YSJA key for their power row and model 162 uses
					// the other; both send YSJPOWER.
					if (device.getModel() == 163 || device.getModel() == 164){
						commandList = new String[]{"openORClose_YSJA","work_YSJ", "upload_YSJ"};
					}else {
						commandList = new String[]{"openORClose_YSJ","work_YSJ", "upload_YSJ"};
					}
					for (String cmd : commandList) {
						commandList2.add(cmd);
					}
				}
			} else if (commandGroup == 7 ){
				if (sendMode == 1){
				String[] commandList=new String[]{"808DYD","808HFYD","808SPEED" };
				for (String cmd : commandList) {
					commandList2.add(cmd);
				}}
			}

		} else if(commandType == 1){
			// The type 1 branches build setting lists per group. After the group chain,
			// "changePwd" is appended for every group, including groups with no list of their own.
			if(commandGroup == 1){
				if(sendMode==1){
					String[] commandList=new String[]{ "pwd", "sos%@", "222","RST","format","LAG" ,"time","201","301"};
					for (String cmd : commandList) {
						commandList2.add(cmd);
					}
				}else{
					String[] commandList=new String[]{ "pwd", "apn", "sos%@", "gprs", "t", "notn", "222","RST","format","LAG" ,"time","201","301","PARAM1","PARAM2"};
					for (String cmd : commandList) {
						commandList2.add(cmd);
					}
				}
			}else if(commandGroup == 2){
				if(sendMode==1){
					String[] commandList=new String[]{ "sos%@", "auto1", "auto0", "pwr1", "pwr0", "spd", "spd0", "tim","222","LAG","time","RST","format"};
					for (String cmd : commandList) {
						commandList2.add(cmd);
					}
				}else{
					String[] commandList=new String[]{"apn", "sos%@", "auto1", "auto0", "pwr1", "pwr0","spd","spd0", "tim", "222","LAG","time","RST","format","PARAM1","PARAM2"};
					for (String cmd : commandList) {
						commandList2.add(cmd);
					}
				}
			}else if(commandGroup == 3){
				String[] commandList=new String[]{ "pwd", "auto1", "auto0", "pwr1", "pwr0", "tim", "sos%@", "gprs","222","RST","format","LAG" ,"time","almcall","201","301","STATUS","PARAM1","PARAM2","acclt","accrt"};
				for (String cmd : commandList) {
					commandList2.add(cmd);
				}
			} else if(commandGroup == 4){
				if(sendMode==1){
					String[] commandList=new String[]{ "adm", "adm%@,","GPS_workTime","GPS_ON","GPS_OFF","GPS_interval","GPS_upload","format"};
					for (String cmd : commandList) {
						commandList2.add(cmd);
					}
				}else{
					String[] commandList=new String[]{ "adm", "adm%@,", "GPS_workTime","GPS_ON","GPS_OFF","GPS_interval","GPS_upload","format"};
					for (String cmd : commandList) {
						commandList2.add(cmd);
					}			}
			}commandList2.add("changePwd");
		} else if (commandType == 2){
			// Type 2 lists fence or alarm keys. Groups 6 and 7 need HTTP mode, while the others
			// accept modes 1, 2 and 3.
			if(commandGroup == 6){
				if(sendMode ==1 ){
					String[] commandList=new String[]{"vib_YSJ","vib_YSJ_open","vib_YSJ_close"};
					for (String cmd : commandList) {
						commandList2.add(cmd);
					}
				}
			} else if(commandGroup == 7){
				if(sendMode ==1 ){
					String[] commandList=new String[]{"808SF","808CF","808DXH"};
					for (String cmd : commandList) {
						commandList2.add(cmd);
					}
				}
			}else {
				if(sendMode ==1 || sendMode ==2  || sendMode ==3 ){
					String[] commandList=null;
					// Models 21, 171 and 173 also request settings, so the fence, vibration and
					// master-number dialogs can prefill.
					if(device.getModel() == 21){
						commandList=new String[]{"BSJSF","BSJCF"};
						requestDeviceSetInfo();
					}else if(device.getModel() == 171 || device.getModel() == 173){
						commandList=new String[]{"sf","cf","vib","S7101171"};
						requestDeviceSetInfo();
					}else {
						commandList=new String[]{"sf","cf"};
					}
					for (String cmd : commandList) {
						commandList2.add(cmd);
					}
				}
			}
		} 
		// In HTTP mode, groups other than 1 and 4 drop keys that only make sense as SMS text.
		// List.remove(Object) removes only the first match of each key.
		if((commandGroup != 1 && commandGroup != 4) && sendMode==1){
			String[] uselessCommands = new String[] { "SOS", "123", "where", "t", "notn", "DOMAIN", "almcall", "STATUS", "gprs"};
			for (String uselessCommand : uselessCommands) {
				commandList2.remove(uselessCommand);
			}
		}

		// 返回按钮
		findViewById(R.id.btn_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Must run before the adapter is set, since getView reads iconByLabel.
		initIconMap();
		// 指令显示
		commandList = (ListView) findViewById(R.id.lv);
		// The adapter reads commandList2 at draw time, so the list must be complete here; no later
		// change notifies it.
		commandAdapter = new CommandAdapter(this);
		commandList.setAdapter(commandAdapter);
		commandList.setCacheColorHint(Color.TRANSPARENT);
		commandList.setTextFilterEnabled(true);
		// Stores the position for SMSReceiver, then opens the matching dialog.
		commandList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	selectedPosition = position;
            	showCommandDialog(position);
            }
        });

		// Registered here and unregistered in onDestroy; they must stay registered until the SMS
		// broadcasts for a send arrive.
		sendReceiver = new SMSReceiver();
		IntentFilter sendFilter = new IntentFilter(SEND_ACTION);
		registerReceiver(sendReceiver, sendFilter);
		deliveryReceiver = new SMSReceiver();
		IntentFilter deliveryFilter = new IntentFilter(DELIVERY_ACTION);
		registerReceiver(deliveryReceiver, deliveryFilter);
		// Requests settings for groups 6 and 7 and for models whose dialogs prefill from stored
		// values. For model 171 on a type 0 HTTP screen this is the second request, after the one
		// in the list branch above.
		if(commandGroup == 6 || commandGroup == 7 || device.getModel() == 67 || device.getModel() == 69 || device.getModel() == 72 || device.getModel() == 129 || device.getModel() == 130 || device.getModel() == 171 || device.getModel() == 173){
			requestDeviceSetInfo();
		}
		// Applies the skin now; onResume applies it again each time the screen returns.
		applyThemeBackgrounds();
		registerUnreadReceiver();
	}
    /**
     * Sets the title bar and top line backgrounds from the current skin; because onResume calls it
     * too, a skin change made elsewhere shows when the user returns.
     */
    private void applyThemeBackgrounds() {
        findViewById(R.id.rl_title).setBackgroundResource(App.getInstance().getSkin().getTitleBackground());
        findViewById(R.id.top_line).setBackgroundResource(App.getInstance().getSkin().getTopLineBackground());
    }
    private void initIconMap() {
        // Keys are label strings, so a later put for the same label replaces an earlier one;
        // Restore_factory_settings is put twice and ends with the speeding icon. Rows whose label
        // is missing here keep the row layout's default image.
        iconByLabel = new HashMap<String, Integer>();
        iconByLabel.put(getResources().getString(R.string.Set_Master_number), R.drawable.ic_number);
        iconByLabel.put(getResources().getString(R.string.GPS_work_hours), R.drawable.ic_number);
        iconByLabel.put(getResources().getString(R.string.upload_interval), R.drawable.ic_return);
        iconByLabel.put(getResources().getString(R.string.GPS_on), R.drawable.ic_shutdown);
        iconByLabel.put(getResources().getString(R.string.GPS_off), R.drawable.ic_shutdown);
        iconByLabel.put(getResources().getString(R.string.sentinel_tracking), R.drawable.ic_fortification);
        iconByLabel.put(getResources().getString(R.string.sentinel_tracking_close), R.drawable.ic_fortification);
        iconByLabel.put(getResources().getString(R.string.timing_tracking), R.drawable.ic_fortification);
        iconByLabel.put(getResources().getString(R.string.timing_GPS_on), R.drawable.ic_fortification);
        iconByLabel.put(getResources().getString(R.string.timing_GPS_off), R.drawable.ic_fortification);
        iconByLabel.put(getResources().getString(R.string.Restore_factory_settings), R.drawable.ic_fortification);
        iconByLabel.put(getResources().getString(R.string.back_wake_up_set), R.drawable.ic_return);
        iconByLabel.put(getResources().getString(R.string.upload_frequency), R.drawable.ic_upload);
        iconByLabel.put(getResources().getString(R.string.Delete_Master_number), R.drawable.ic_number);
        iconByLabel.put(getResources().getString(R.string.Set_SOS_number), R.drawable.ic_number);
        iconByLabel.put(getResources().getString(R.string.Delete_SOS_number), R.drawable.ic_number);
        iconByLabel.put(getResources().getString(R.string.Search_SOS_number), R.drawable.ic_number);
        iconByLabel.put(getResources().getString(R.string.Revise_password), R.drawable.ic_number);
        iconByLabel.put(getResources().getString(R.string.reg), R.drawable.ic_working_mode);
        iconByLabel.put(getResources().getString(R.string.close_door), R.drawable.ic_working_mode);
        iconByLabel.put(getResources().getString(R.string.open_door), R.drawable.ic_working_mode);
        iconByLabel.put(getResources().getString(R.string.ARM), R.drawable.ic_fortification);
        iconByLabel.put(getResources().getString(R.string.DimARM), R.drawable.ic_disarm);
        iconByLabel.put(getResources().getString(R.string.oilon), R.drawable.ic_on_oil);
        iconByLabel.put(getResources().getString(R.string.oiloff), R.drawable.ic_off_oil);
        iconByLabel.put(getResources().getString(R.string.Set_APN), R.drawable.ic_number);
        iconByLabel.put(getResources().getString(R.string.Set_Auto_ARM_after_open_and_rest_10_mins), R.drawable.ic_fortification);
        iconByLabel.put(getResources().getString(R.string.Auto_DisARM_after_closed_and_rest_10_mins), R.drawable.ic_fortification);
        iconByLabel.put(getResources().getString(R.string.Start_engine_cut_ARM_by_external_power), R.drawable.ic_on_oil);
        iconByLabel.put(getResources().getString(R.string.Close_engine_cut_ARM_by_external_power), R.drawable.ic_on_oil);
        iconByLabel.put(getResources().getString(R.string.vibration_setting), R.drawable.ic_shock);
        iconByLabel.put(getResources().getString(R.string.Shake_alarm_timespan), R.drawable.ic_shock);
        iconByLabel.put(getResources().getString(R.string.Shake_alarm), R.drawable.ic_shock);
        iconByLabel.put(getResources().getString(R.string.SOS_alarm), R.drawable.ic_number);
        iconByLabel.put(getResources().getString(R.string.Set_Move_Alarm), R.drawable.ic_number);
        iconByLabel.put(getResources().getString(R.string.Disable_Move_Alarm), R.drawable.ic_number);
        iconByLabel.put(getResources().getString(R.string.Set_OverSpeed_alarm), R.drawable.ic_speeding);
        iconByLabel.put(getResources().getString(R.string.Disable_OverSpeed_alarm), R.drawable.ic_speeding);
        iconByLabel.put(getResources().getString(R.string.SMS_GPRS_mode), R.drawable.ic_shock);
        iconByLabel.put(getResources().getString(R.string.Real_time_location_query), R.drawable.ic_upload);
        iconByLabel.put(getResources().getString(R.string.Lat_lon_positioning_and_web_links), R.drawable.ic_upload);
        iconByLabel.put(getResources().getString(R.string.Set_auto_continuous_positioningSMS_mode), R.drawable.ic_upload);
        iconByLabel.put(getResources().getString(R.string.Disable_auto_continuous_positioningSMS_mode), R.drawable.ic_upload);
        iconByLabel.put(getResources().getString(R.string.Set_GEO_Fence), R.drawable.ic_upload);
        iconByLabel.put(getResources().getString(R.string.Delete_GEO_Fence), R.drawable.ic_upload);
        iconByLabel.put(getResources().getString(R.string.Listen_and_talk), R.drawable.ic_monitor);
        iconByLabel.put(getResources().getString(R.string.Server_setting), R.drawable.ic_monitor);
        iconByLabel.put(getResources().getString(R.string.Restart), R.drawable.ic_speeding);
        iconByLabel.put(getResources().getString(R.string.Restore_factory_settings), R.drawable.ic_speeding);
        iconByLabel.put(getResources().getString(R.string.Language), R.drawable.ic_speeding);
        iconByLabel.put(getResources().getString(R.string.Timezone), R.drawable.ic_speeding);
        iconByLabel.put(getResources().getString(R.string.Set_Sleep_mode), R.drawable.ic_speeding);
        iconByLabel.put(getResources().getString(R.string.Disable_sleep), R.drawable.ic_speeding);
        iconByLabel.put(getResources().getString(R.string.Set_shake_alarm_times), R.drawable.ic_shock);
        iconByLabel.put(getResources().getString(R.string.Set_monitor_mode), R.drawable.ic_monitor);
        iconByLabel.put(getResources().getString(R.string.Set_positioning_mode), R.drawable.ic_number);
        iconByLabel.put(getResources().getString(R.string.Check_Current_Status), R.drawable.ic_number);
        iconByLabel.put(getResources().getString(R.string.Check_network_parameter), R.drawable.ic_number);
        iconByLabel.put(getResources().getString(R.string.Check_other_parameter), R.drawable.ic_number);
        iconByLabel.put(getResources().getString(R.string.Auto_ARM_time), R.drawable.ic_fortification);
        iconByLabel.put(getResources().getString(R.string.Auto_DisARM_time), R.drawable.ic_disarm);
        iconByLabel.put(getResources().getString(R.string.Move_upload_frequency), R.drawable.ic_upload);
        iconByLabel.put(getResources().getString(R.string.Rest_upload_frequency), R.drawable.ic_upload);
        iconByLabel.put(getResources().getString(R.string.ACC_ON), R.drawable.ic_on_oil);
        iconByLabel.put(getResources().getString(R.string.ACC_OFF), R.drawable.ic_off_oil);
        iconByLabel.put(getResources().getString(R.string.setfence), R.drawable.ic_fortification);
        iconByLabel.put(getResources().getString(R.string.removefence), R.drawable.ic_disarm);
        iconByLabel.put(getResources().getString(R.string.timing_upload), R.drawable.ic_return);
        iconByLabel.put(getResources().getString(R.string.vibration_mode), R.drawable.ic_return);
        iconByLabel.put(getResources().getString(R.string.timing_openOrClose), R.drawable.ic_shutdown);
        iconByLabel.put(getResources().getString(R.string.work_model), R.drawable.ic_working_mode);
        iconByLabel.put(getResources().getString(R.string.alarmVibration), R.drawable.ic_shock);
        iconByLabel.put(getResources().getString(R.string.alarmVibrationOpen), R.drawable.ic_shock);
        iconByLabel.put(getResources().getString(R.string.alarmVibrationClose), R.drawable.ic_shock);
        iconByLabel.put(getResources().getString(R.string.authorized_person_set), R.drawable.ic_return);
        iconByLabel.put(getResources().getString(R.string.call_back), R.drawable.ic_return);
        iconByLabel.put(getResources().getString(R.string.Oil_on), R.drawable.ic_on_oil);
        iconByLabel.put(getResources().getString(R.string.Oil_off), R.drawable.ic_off_oil);
        iconByLabel.put(getResources().getString(R.string.HFYD), R.drawable.ic_on_oil);
        iconByLabel.put(getResources().getString(R.string.DYD), R.drawable.ic_off_oil);
        iconByLabel.put(getResources().getString(R.string.SMS_alter_number), R.drawable.ic_message_remind);
        iconByLabel.put(getResources().getString(R.string.set_speed_alarm), R.drawable.ic_speeding);

        iconByLabel.put(getResources().getString(R.string.Anti_detection_mode), R.drawable.ic_tance);
        iconByLabel.put(getResources().getString(R.string.Remote_restart), R.drawable.ic_restart);
        iconByLabel.put(getResources().getString(R.string.Tracking_mode), R.drawable.ic_track);
        iconByLabel.put(getResources().getString(R.string.vibration_sensitivity), R.drawable.ic_shock);
        iconByLabel.put(getResources().getString(R.string.shake_level), R.drawable.ic_shock);
        iconByLabel.put(getResources().getString(R.string.remote_control), R.drawable.ic_restart);
        iconByLabel.put(getResources().getString(R.string.center_phoneNumber), R.drawable.ic_number);
        iconByLabel.put(getResources().getString(R.string.vox), R.drawable.ic_tance);
        iconByLabel.put(getResources().getString(R.string.position_regularly), R.drawable.ic_number);
        iconByLabel.put(getResources().getString(R.string.close_real_time_location), R.drawable.ic_shutdown);

        iconByLabel.put(getResources().getString(R.string.changePassword), R.drawable.ic_changepassword);
        iconByLabel.put(getResources().getString(R.string.auditory_function), R.drawable.ic_listen);
        iconByLabel.put(getResources().getString(R.string.set_master_number), R.drawable.ic_number);

    }
    /**
     * Asks the server for the device's stored settings. The reply arrives in onResponse as type 0
     * and fills the fields that dialogs prefill from; a successful command poll calls this again.
     */
    private void requestDeviceSetInfo(){
        HttpRequest httpRequest = new HttpRequest(this, "http://api.tracker.example:8080/openapiv3.asmx",0,true,"GetDeviceSetInfo");
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("DeviceID",deviceId);
        httpRequest.setCallback(this);
        httpRequest.send(params);
    }
	// 显示命令参数对话框
	private void showCommandDialog(final int position) {

		// Builds and shows the parameter dialog for the command key at this position. Keys are
		// matched by exact string, and a branch guarded by sendMode falls through to later
		// branches or to the plain confirmation at the end when the mode does not match. In mode 0
		// most branches send one full text command with a null type; otherwise they send the type
		// from commandCodes plus only the parameter values.
		String cmd = commandList2.get(position);
		// Asks for two times with pickers and sends "start,end" under code 330S7133 in every send
		// mode, for example "08:00,20:00". A field left empty is sent as empty text beside the
		// comma.
		if (cmd.equals("330S7133")) {

			// 显示时间选择对话框的事件监听器
			View.OnClickListener onClickListener = new View.OnClickListener() {
				// One listener serves both fields. It seeds the shared now calendar from the
				// tapped field and writes the picked time back to that same field.
				public void onClick(View v) {
					final EditText et = (EditText) v;

					// 解析出当前时间
					try {
						// An empty or malformed field fails to parse, so the picker opens at
						// midnight instead.
						now.setTime(timeFormat.parse(et.getText().toString()));
					} catch (ParseException e) {
						e.printStackTrace();
						Date midnight = new Date();
						midnight.setHours(0);
						midnight.setMinutes(0);
						midnight.setSeconds(0);
						now.setTime(midnight);
					}

					// 显示时间选择对话框
					new TimePickerDialog(CommandN.this, new TimePickerDialog.OnTimeSetListener() {
						public void onTimeSet(TimePicker tp, int h, int m) {
							now.set(Calendar.HOUR_OF_DAY, h);
							now.set(Calendar.MINUTE, m);
							et.setText(timeFormat.format(now.getTime()));
						}
					}, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), true).show();
				}
			};

			LinearLayout layout = new LinearLayout(this);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(50, 20, 50, 0);
			final EditText editT_1 = new EditText(this);
			// The fields take no keyboard input; a tap only opens the picker, so the text is
			// always in HH:mm form or empty.
			editT_1.setCursorVisible(false);
			editT_1.setFocusable(false);
			editT_1.setFocusableInTouchMode(false);
			layout.addView(editT_1);

			final EditText editT_2 = new EditText(this);
			editT_2.setCursorVisible(false);
			editT_2.setFocusable(false);
			editT_2.setFocusableInTouchMode(false);
			layout.addView(editT_2);

			editT_1.setOnClickListener(onClickListener);
			editT_2.setOnClickListener(onClickListener);

			AlertDialog.Builder builder = new Builder(CommandN.this);
			builder.setTitle(commandNames.get(commandList2.get(position))).setView(layout)
					.setNegativeButton(getString(R.string.cancel), new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setPositiveButton(getString(R.string.confirm), new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							String start = editT_1.getText().toString();
							String end = editT_2.getText().toString();
							String values = start + "," + end;
							sendCommand("330S7133", values);
						}
					});
			builder.create();
			builder.show();

		} else if (cmd.equals("adm") || cmd.equals("S7101")) {
			// In HTTP mode, one number is sent with the key's code, and "S7101" prefills the
			// stored master number. Other modes build key + password + ',' + number, for example
			// "adm0000,12345".
			if (sendMode == 1) {
				LinearLayout layout = new LinearLayout(this);
				layout.setOrientation(LinearLayout.VERTICAL);
				layout.setPadding(50, 20, 50, 0);
				final EditText editT = new EditText(this);
				if (cmd.equals("S7101")) {
					editT.setText(center);
				}
				editT.setHint(R.string.Phone_Number);
				editT.setInputType(InputType.TYPE_CLASS_PHONE);
				editT.setFocusable(true);
				layout.addView(editT);

				AlertDialog.Builder builder = new Builder(CommandN.this);
				builder.setTitle(commandNames.get(commandList2.get(position))).setView(layout)
						.setNegativeButton(getString(R.string.cancel), null)
						.setPositiveButton(getString(R.string.confirm), new OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								String value = editT.getText().toString();
								// An empty entry reopens a fresh copy of the same dialog instead
								// of sending; most dialogs below use the same retry.
								if (value.length() == 0) {
									showCommandDialog(position);
									return;
								}
								Log.e("print", "---listCommand.get(position)-" + commandList2.get(position));
								String commandType = commandCodes.get(commandList2.get(position));
								Log.e("print", "---commandType-" + commandType);
								sendCommand(commandType, value);
							}
						});
				builder.create();
				builder.show();
			} else {
				LinearLayout layout = new LinearLayout(this);
				layout.setOrientation(LinearLayout.VERTICAL);
				layout.setPadding(50, 20, 50, 0);
				final EditText editT_1 = new EditText(this);
				final EditText editT_2 = new EditText(this);
				editT_1.setHint(R.string.Device_Password);
				editT_1.setFocusable(true);
				editT_2.setHint(R.string.Phone_Number);
				editT_2.setInputType(InputType.TYPE_CLASS_PHONE);
				editT_2.setFocusable(true);
				layout.addView(editT_1);
				layout.addView(editT_2);

				AlertDialog.Builder builder = new Builder(CommandN.this);
				builder.setTitle(commandNames.get(commandList2.get(position))).setView(layout)
						.setNegativeButton(getString(R.string.cancel), new OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).setPositiveButton(getString(R.string.confirm), new OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								String devicepwd = editT_1.getText().toString();
								String phone = editT_2.getText().toString();
								if (devicepwd.length() == 0) {
									showCommandDialog(position);
									return;
								}
								if (phone.length() == 0) {
									showCommandDialog(position);
									return;
								}
								// For "S7101" in SMS mode the key itself is the prefix, giving
								// "S7101" + password + ',' + number.
								sendCommand(null, commandList2.get(position) + devicepwd + "," + phone);
							}
						});
				builder.create();
				builder.show();
			}
		} else if (cmd.equals("pw,")) {
			
			// Sends "pw," + password + ",zx," + phone as a full text command in every mode; both
			// fields must be filled.
			LinearLayout layout = new LinearLayout(this);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(50, 20, 50, 0);
			final EditText editT_1 = new EditText(this);
			final EditText editT_2 = new EditText(this);
			editT_1.setHint(R.string.Device_Password);
			editT_1.setFocusable(true);
			editT_2.setHint(R.string.devicephone);
			editT_2.setInputType(InputType.TYPE_CLASS_PHONE);
			editT_2.setFocusable(true);
			layout.addView(editT_1);
			layout.addView(editT_2);

			AlertDialog.Builder builder = new Builder(CommandN.this);
			builder.setTitle(commandNames.get(commandList2.get(position))).setView(layout)
					.setNegativeButton(getString(R.string.cancel), new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setPositiveButton(getString(R.string.confirm), new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							String devicepwd = editT_1.getText().toString();
							String devicephone = editT_2.getText().toString();
							if (devicepwd.length() == 0) {
								showCommandDialog(position);
								return;
							}
							if (devicephone.length() == 0) {
								showCommandDialog(position);
								return;
							}
							sendCommand(null, commandList2.get(position) + devicepwd + "," + "zx" + "," + devicephone);
						}
					});
			builder.create();
			builder.show();

		} else if ((cmd.equals("222") && sendMode == 1) || (cmd.equals("R8") && sendMode == 1)) {

			// Listen-in asks for one number in HTTP mode only. In other modes, "222" and "R8" fall
			// through to the plain confirmation at the end, which sends the key itself.
			LinearLayout layout = new LinearLayout(this);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(50, 20, 50, 0);
			final EditText editT = new EditText(this);

			editT.setHint(R.string.Phone_Number);
			editT.setInputType(InputType.TYPE_CLASS_PHONE);
			editT.setFocusable(true);
			layout.addView(editT);

			AlertDialog.Builder builder = new Builder(CommandN.this);
			builder.setTitle(commandNames.get(commandList2.get(position))).setView(layout)
					.setNegativeButton(getString(R.string.cancel), null)
					.setPositiveButton(getString(R.string.confirm), new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							String value = editT.getText().toString();
							if (value.length() == 0) {
								showCommandDialog(position);
								return;
							}
							String commanType = commandCodes.get(commandList2.get(position));
							Log.e("print", "---R8commanType-" + commanType);
							sendCommand(commanType, value);
						}
					});
			builder.create();
			builder.show();
		} else if (cmd.equals("sos,")) {

			// Two numbers are sent as "sos,111,222" in mode 0, or as value "111-222" under the
			// key's code otherwise. Neither field is checked for being empty.
			LinearLayout layout = new LinearLayout(this);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(50, 20, 50, 0);
			final EditText editT_1 = new EditText(this);
			final EditText editT_2 = new EditText(this);
			editT_1.setHint(R.string.Phone_Number);
			editT_1.setInputType(InputType.TYPE_CLASS_PHONE);
			editT_1.setFocusable(true);

			editT_2.setHint(R.string.Phone_Number);
			editT_2.setInputType(InputType.TYPE_CLASS_PHONE);
			editT_2.setFocusable(true);

			layout.addView(editT_1);
			layout.addView(editT_2);

			AlertDialog.Builder builder = new Builder(CommandN.this);
			builder.setTitle(commandNames.get(commandList2.get(position))).setView(layout)
					.setNegativeButton(getString(R.string.cancel), new OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setPositiveButton(getString(R.string.confirm), new OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							String p1, p2;
							p1 = editT_1.getText().toString();
							p2 = editT_2.getText().toString();
							if (sendMode == 0) {
								sendCommand(null, commandList2.get(position) + p1 + "," + p2);
							} else {
								sendCommand(commandCodes.get(commandList2.get(position)), p1 + "-" + p2);
							}
						}
					});
			builder.create();
			builder.show();
		} else if (cmd.equals("pwd")) {

			// Both the current and the new password must be filled. Mode 0 sends "pwd" + old + ','
			// + new; other modes send "old-new" under the key's code.
			LinearLayout layout = new LinearLayout(this);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(50, 20, 50, 0);
			final EditText editT_1 = new EditText(this);
			final EditText editT_2 = new EditText(this);
			editT_1.setHint(R.string.Device_Password);
			editT_1.setFocusable(true);
			editT_2.setHint(R.string.New_Password);
			editT_2.setFocusable(true);
			layout.addView(editT_1);
			layout.addView(editT_2);

			AlertDialog.Builder builder = new Builder(CommandN.this);
			builder.setTitle(commandNames.get(commandList2.get(position))).setView(layout)
					.setNegativeButton(getString(R.string.cancel), new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setPositiveButton(getString(R.string.confirm), new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							String devicepwd = editT_1.getText().toString();
							String newpwd = editT_2.getText().toString();
							if (devicepwd.length() == 0) {
								showCommandDialog(position);
								return;
							}
							if (newpwd.length() == 0) {
								showCommandDialog(position);
								return;
							}
							if (sendMode == 0) {
								sendCommand(null, commandList2.get(position) + devicepwd + "," + newpwd);
							} else {
								sendCommand(commandCodes.get(commandList2.get(position)), devicepwd + "-" + newpwd);
							}
						}
					});
			builder.create();
			builder.show();

		} else if (cmd.equals("t") && sendMode == 0) { // 设置定位间隔和次数

			// SMS only. Interval and count are padded to three digits, so 30 seconds and 5 times
			// give "t030s005n"; an entry longer than three characters makes padLeft throw.
			LinearLayout layout = new LinearLayout(this);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(50, 20, 50, 0);
			final EditText editT_1 = new EditText(this);
			final EditText editT_2 = new EditText(this);
			editT_1.setHint(R.string.Positioning_interval_seconds);
			editT_1.setInputType(InputType.TYPE_CLASS_PHONE);
			editT_1.setFocusable(true);
			editT_2.setHint(R.string.Positioning_times_times);
			editT_2.setInputType(InputType.TYPE_CLASS_PHONE);
			editT_2.setFocusable(true);
			layout.addView(editT_1);
			layout.addView(editT_2);

			AlertDialog.Builder builder = new Builder(CommandN.this);
			builder.setTitle(commandNames.get(commandList2.get(position))).setView(layout)
					.setNegativeButton(getString(R.string.cancel), new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setPositiveButton(getString(R.string.confirm), new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							String interval = editT_1.getText().toString();
							String times = editT_2.getText().toString();
							if (interval.length() == 0) {
								showCommandDialog(position);
								return;
							}
							if (times.length() == 0) {
								showCommandDialog(position);
								return;
							}
							sendCommand(null, commandList2.get(position) + padLeft(interval, 3) + "s"
									+ padLeft(times, 3) + "n");
						}
					});
			builder.create();
			builder.show();
		} else if (cmd.equals("DOMAIN") && sendMode == 0) { // 设置IP和端口

			// SMS only. Builds "DOMAIN=host:port" from the two fields.
			LinearLayout layout = new LinearLayout(this);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(50, 20, 50, 0);
			final EditText editT_1 = new EditText(this);
			final EditText editT_2 = new EditText(this);
			editT_1.setHint(R.string.IP_or_Domain);
			editT_1.setFocusable(true);
			editT_2.setHint(R.string.Port);
			editT_2.setFocusable(true);
			layout.addView(editT_1);
			layout.addView(editT_2);

			AlertDialog.Builder builder = new Builder(CommandN.this);
			builder.setTitle(commandNames.get(commandList2.get(position))).setView(layout)
					.setNegativeButton(getString(R.string.cancel), new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setPositiveButton(getString(R.string.confirm), new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							String ip = editT_1.getText().toString();
							String port = editT_2.getText().toString();
							if (ip.length() == 0) {
								showCommandDialog(position);
								return;
							}
							if (port.length() == 0) {
								showCommandDialog(position);
								return;
							}
							sendCommand(null, commandList2.get(position) + "=" + ip + ":" + port);
						}
					});
			builder.create();
			builder.show();
		} else if (cmd.equals("adm%@,") && sendMode != 1) {

			// Outside HTTP mode the delete sends "adm" + password + ','. In HTTP mode this key
			// reaches the generic confirmation, which sends code S7101 with an empty value.
			LinearLayout layout = new LinearLayout(this);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(50, 20, 50, 0);
			final EditText editT_1 = new EditText(this);
			editT_1.setHint(R.string.Device_Password);
			editT_1.setFocusable(true);
			layout.addView(editT_1);

			AlertDialog.Builder builder = new Builder(CommandN.this);
			builder.setTitle(commandNames.get(commandList2.get(position))).setView(layout)
					.setNegativeButton(getString(R.string.cancel), null)
					.setPositiveButton(getString(R.string.confirm), new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							String devicepwd = editT_1.getText().toString();
							if (devicepwd.length() == 0) {
								showCommandDialog(position);
								return;
							}
							sendCommand(null, "adm" + devicepwd + ",");
						}
					});
			builder.create();
			builder.show();
		} else if (cmd.equals("555") || cmd.equals("666") || cmd.equals("format")) {

			// The oil and factory-reset keys ask for the app login password first; a wrong or
			// empty entry reopens the dialog without sending or showing a message.
			LinearLayout layout = new LinearLayout(this);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(50, 20, 50, 0);
			final EditText editT_1 = new EditText(this);
			editT_1.setHint(R.string.Login_Password);
			editT_1.setFocusable(true);
			layout.addView(editT_1);

			AlertDialog.Builder builder = new Builder(CommandN.this);
			builder.setTitle(commandNames.get(commandList2.get(position))).setView(layout)
					.setNegativeButton(getString(R.string.cancel), null)
					.setPositiveButton(getString(R.string.confirm), new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							String loginPwd = editT_1.getText().toString();
							String storedPwd = Prefs.getInstance().getString("LoginPwd");
							// When no login password is stored, the entry is compared with a fixed
							// fallback instead.
							boolean hasStoredPwd = storedPwd != null && storedPwd.length() != 0;
							if (loginPwd.length() != 0
									&& (hasStoredPwd ? loginPwd.equals(storedPwd) : loginPwd.equals("123456"))) {
								// Mode 0 sends the key alone as the text, for example "555"; other
								// modes send the key's code with an empty value.
								if (sendMode == 0) {
									sendCommand(null, commandList2.get(position));
								} else {
									sendCommand(commandCodes.get(commandList2.get(position)), "");
								}
								return;
							}
							showCommandDialog(position);
						}
					});
			builder.create();
			builder.show();
		} else if (cmd.equals("tim")) {

			// Sends the entered minutes after "tim" in mode 0, or alone under the key's code in
			// other modes.
			LinearLayout layout = new LinearLayout(this);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(50, 20, 50, 0);
			final EditText editT_1 = new EditText(this);
			editT_1.setHint(R.string.Time_1_30_minute);
			editT_1.setInputType(InputType.TYPE_CLASS_PHONE);
			editT_1.setFocusable(true);
			layout.addView(editT_1);

			AlertDialog.Builder builder = new Builder(CommandN.this);
			builder.setTitle(commandNames.get(commandList2.get(position))).setView(layout)
					.setNegativeButton(getString(R.string.cancel), null)
					.setPositiveButton(getString(R.string.confirm), new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							String interval = editT_1.getText().toString();
							if (interval.length() == 0) {
								showCommandDialog(position);
								return;
							}
							if (sendMode == 0) {
								sendCommand(null, commandList2.get(position) + interval);
							} else {
								sendCommand(commandCodes.get(commandList2.get(position)), interval);
							}
						}
					});
			builder.create();
			builder.show();

		} else if (cmd.equals("move")) {

			// Sends the entered distance after "move" in mode 0, or alone under the key's code in
			// other modes.
			LinearLayout layout = new LinearLayout(this);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(50, 20, 50, 0);
			final EditText editT_1 = new EditText(this);
			editT_1.setHint(R.string.Move_Distancem);
			editT_1.setInputType(InputType.TYPE_CLASS_PHONE);
			editT_1.setFocusable(true);
			layout.addView(editT_1);

			AlertDialog.Builder builder = new Builder(CommandN.this);
			builder.setTitle(commandNames.get(commandList2.get(position))).setView(layout)
					.setNegativeButton(getString(R.string.cancel), null)
					.setPositiveButton(getString(R.string.confirm), new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							String interval = editT_1.getText().toString();
							if (interval.length() == 0) {
								showCommandDialog(position);
								return;
							}
							if (sendMode == 0) {
								sendCommand(null, commandList2.get(position) + interval);
							} else {
								sendCommand(commandCodes.get(commandList2.get(position)), interval);
							}
						}
					});
			builder.create();
			builder.show();

		} else if (cmd.equals("sos%@")) {

			// The picked alarm mode index is sent as text: the third item gives "sos2" in mode 0,
			// or value "2" under the key's code in other modes.
			AlertDialog.Builder builder = new Builder(CommandN.this);
			builder.setTitle(commandNames.get(commandList2.get(position))).setItems(alarmModeNames,
					new DialogInterface.OnClickListener() { // 选择哪一项
							@Override
							public void onClick(DialogInterface dialog, final int which) {
								if (sendMode == 0) {
									sendCommand(null, "sos" + String.valueOf(which));
								} else {
									sendCommand(commandCodes.get(commandList2.get(position)), String.valueOf(which));
								}
							}
						}).setNegativeButton(getString(R.string.cancel), null);
			builder.create();
			builder.show();
		} else if (cmd.equals("spd")) {

			// Mode 0 pads the speed to three digits, so 80 becomes "spd080"; other modes send "80"
			// under the key's code.
			LinearLayout layout = new LinearLayout(this);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(50, 20, 50, 0);
			final EditText editT_1 = new EditText(this);
			editT_1.setHint(R.string.Speedkmh);
			editT_1.setInputType(InputType.TYPE_CLASS_NUMBER);
			editT_1.setFocusable(true);
			layout.addView(editT_1);

			AlertDialog.Builder builder = new Builder(CommandN.this);
			builder.setTitle(commandNames.get(commandList2.get(position))).setView(layout)
					.setNegativeButton(getString(R.string.cancel), null)
					.setPositiveButton(getString(R.string.confirm), new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							String speed = editT_1.getText().toString();
							if (speed.length() == 0) {
								showCommandDialog(position);
								return;
							}
							if (sendMode == 0) {
								sendCommand(null, commandList2.get(position) + padLeft(speed, 3));
							} else {
								sendCommand(commandCodes.get(commandList2.get(position)), speed);
							}
						}
					});
			builder.create();
			builder.show();
		} else if (cmd.equals("gprs")) {

			// Index 0 is the SMS mode and 1 the GPRS mode, sent as "gprs0" or "gprs1" in mode 0,
			// or as the bare index otherwise.
			AlertDialog.Builder builder = new Builder(CommandN.this);
			builder.setTitle(commandNames.get(commandList2.get(position))).setItems(gprsOptions,
					new DialogInterface.OnClickListener() { // 选择哪一项
							@Override
							public void onClick(DialogInterface dialog, final int which) {
								if (sendMode == 0) {
									sendCommand(null, "gprs" + String.valueOf(which));
								} else {
									sendCommand(commandCodes.get(commandList2.get(position)), String.valueOf(which));
								}
							}
						}).setNegativeButton(getString(R.string.cancel), null);
			builder.create();
			builder.show();
		} else if (cmd.equals("LAG")) {

			// Languages are numbered from 1: English sends "LAG1" and Chinese "LAG2" in mode 0.
			AlertDialog.Builder builder = new Builder(CommandN.this);
			builder.setTitle(commandNames.get(commandList2.get(position))).setItems(languages,
					new DialogInterface.OnClickListener() { // 选择哪一项

						@Override
						public void onClick(DialogInterface dialog, final int which) {
							if (sendMode == 0) {
								sendCommand(null, "LAG" + String.valueOf(which + 1));
							} else {
								sendCommand(commandCodes.get(commandList2.get(position)), String.valueOf(which + 1));
							}
						}
					}).setNegativeButton(getString(R.string.cancel), null);
			builder.create();
			builder.show();

		} else if (cmd.equals("808DXH")) {

			// Prefills the stored master number and sends whatever is entered, even empty, always
			// under the key's code.
			LinearLayout layout = new LinearLayout(this);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(50, 20, 50, 0);
			final EditText editT_1 = new EditText(this);
			editT_1.setHint(R.string.master_number);
			editT_1.setInputType(InputType.TYPE_CLASS_PHONE);
			editT_1.setFocusable(true);
			editT_1.setText(center);
			layout.addView(editT_1);

			AlertDialog.Builder builder = new Builder(CommandN.this);
			builder.setTitle(commandNames.get(commandList2.get(position))).setView(layout)
					.setNegativeButton(getString(R.string.cancel), null)
					.setPositiveButton(getString(R.string.confirm), new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							String confirmNumber = editT_1.getText().toString();
							sendCommand(commandCodes.get(commandList2.get(position)), confirmNumber);
						}
					});
			builder.create();
			builder.show();

		} else if (cmd.equals("808SF")) {

			LinearLayout layout = new LinearLayout(this);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(50, 20, 50, 0);

			// 初始化当前配置
			int speed = 80, alarmMode = 0;
			// sf808Setting is read as "speed-mode". For example, "300-02" gives speed 300 and mode
			// index 2. A speed not listed below leaves the spinner on its first item.
			if (sf808Setting != null && sf808Setting.contains("-")) {
				speed = Integer.valueOf(sf808Setting.split("-")[0]);
				alarmMode = Integer.valueOf(sf808Setting.split("-")[1]);
			}

			// 创建时速控件
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
					speedLevelNames);
			final Spinner speedSpinner = new Spinner(this);
			speedSpinner.setAdapter(adapter);
			// The speed-to-position pairs must match the order of speedLevelNames and the reverse
			// mapping in the confirm handler.
			switch (speed) {
			case 80:
				speedSpinner.setSelection(0);
				break;
			case 200:
				speedSpinner.setSelection(1);
				break;
			case 300:
				speedSpinner.setSelection(2);
				break;
			case 400:
				speedSpinner.setSelection(3);
				break;
			case 500:
				speedSpinner.setSelection(4);
				break;
			case 600:
				speedSpinner.setSelection(5);
				break;
			case 700:
				speedSpinner.setSelection(6);
				break;
			case 900:
				speedSpinner.setSelection(7);
				break;
			case 1000:
				speedSpinner.setSelection(8);
				break;
			case 1300:
				speedSpinner.setSelection(9);
				break;
			}
			layout.addView(speedSpinner);

			// 创建台标告警控件
			String[] alarmModes = { getResources().getString(R.string.platform_alter),
					getResources().getString(R.string.platform_sms_alter),
					getResources().getString(R.string.platform_tel_sms_alter),
					getResources().getString(R.string.platform_tel_alter) };
			ArrayAdapter<String> alarmModeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
					alarmModes);
			final Spinner alarmModeSpinner = new Spinner(this);
			alarmModeSpinner.setAdapter(alarmModeAdapter);
			alarmModeSpinner.setSelection(alarmMode);
			layout.addView(alarmModeSpinner);

			// 创建后续控件
			AlertDialog.Builder builder = new Builder(CommandN.this);
			builder.setTitle(commandNames.get(commandList2.get(position))).setView(layout)
					.setNegativeButton(getString(R.string.cancel), new OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setPositiveButton(getString(R.string.confirm), new OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Maps the speed position back to its value, then appends the alarm
							// mode as two digits. Positions 2 and 2 give "300-02", the same form
							// that is read back into sf808Setting.
							String value = null;

							switch (speedSpinner.getSelectedItemPosition()) {
							case 0:
								value = "80";
								break;
							case 1:
								value = "200";
								break;
							case 2:
								value = "300";
								break;
							case 3:
								value = "400";
								break;
							case 4:
								value = "500";
								break;
							case 5:
								value = "600";
								break;
							case 6:
								value = "700";
								break;
							case 7:
								value = "900";
								break;
							case 8:
								value = "1000";
								break;
							case 9:
								value = "1300";
								break;
							}

							// 台标告警
							switch (alarmModeSpinner.getSelectedItemPosition()) {
							case 0:
								value += "-00";
								break;
							case 1:
								value += "-01";
								break;
							case 2:
								value += "-02";
								break;
							case 3:
								value += "-03";
								break;
							}
							sendCommand(commandCodes.get(commandList2.get(position)), value);
						}
					});
			builder.create();
			builder.show();

		} else if (cmd.equals("time")) {

			// Mode 0 sends "time," + offset, for example "time,8"; other modes send the offset
			// alone under the key's code.
			AlertDialog.Builder builder = new Builder(CommandN.this);
			builder.setTitle(commandNames.get(commandList2.get(position))).setItems(timeZones,
					new DialogInterface.OnClickListener() { // 选择哪一项

						@Override
						public void onClick(DialogInterface dialog, final int which) {
							if (sendMode == 0) {
								sendCommand(null, "time," + timeZones[which]);
							} else {
								sendCommand(commandCodes.get(commandList2.get(position)), timeZones[which]);
							}
						}
					}).setNegativeButton(getString(R.string.cancel), null);
			builder.create();
			builder.show();
		} else if (cmd.equals("almcall")) {

			// Sends the call count after "almcall" in mode 0, or alone under the key's code in
			// other modes.
			LinearLayout layout = new LinearLayout(this);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(50, 20, 50, 0);
			final EditText editT_1 = new EditText(this);
			editT_1.setHint(R.string.Call_Times);
			editT_1.setInputType(InputType.TYPE_CLASS_NUMBER);
			editT_1.setFocusable(true);
			layout.addView(editT_1);

			AlertDialog.Builder builder = new Builder(CommandN.this);
			builder.setTitle(commandNames.get(commandList2.get(position))).setView(layout)
					.setNegativeButton(getString(R.string.cancel), null)
					.setPositiveButton(getString(R.string.confirm), new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							String times = editT_1.getText().toString();
							if (times.length() == 0) {
								showCommandDialog(position);
								return;
							}
							if (sendMode == 0) {
								sendCommand(null, commandList2.get(position) + times);
							} else {
								sendCommand(commandCodes.get(commandList2.get(position)), times);
							}
						}
					});
			builder.create();
			builder.show();

		} else if (cmd.equals("acclt")) {

			// Mode 0 sends "acclt," + seconds. The hint shows 0 to 3600, but this branch checks no
			// range.
			LinearLayout layout = new LinearLayout(this);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(50, 20, 50, 0);
			final EditText editT_1 = new EditText(this);
			editT_1.setHint(R.string.Time0_3600seconds);
			editT_1.setInputType(InputType.TYPE_CLASS_NUMBER);
			editT_1.setFocusable(true);
			layout.addView(editT_1);

			AlertDialog.Builder builder = new Builder(CommandN.this);
			builder.setTitle(commandNames.get(commandList2.get(position))).setView(layout)
					.setNegativeButton(getString(R.string.cancel), null)
					.setPositiveButton(getString(R.string.confirm), new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							String times = editT_1.getText().toString();
							if (times.length() == 0) {
								showCommandDialog(position);
								return;
							}
							if (sendMode == 0) {
								sendCommand(null, commandList2.get(position) + "," + times);
							} else {
								sendCommand(commandCodes.get(commandList2.get(position)), times);
							}
						}
					});
			builder.create();
			builder.show();
		} else if (cmd.equals("accrt")) {

			// Works like acclt, with the "accrt" key.
			LinearLayout layout = new LinearLayout(this);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(50, 20, 50, 0);
			final EditText editT_1 = new EditText(this);
			editT_1.setHint(R.string.Time0_3600seconds);
			editT_1.setInputType(InputType.TYPE_CLASS_NUMBER);
			editT_1.setFocusable(true);
			layout.addView(editT_1);

			AlertDialog.Builder builder = new Builder(CommandN.this);
			builder.setTitle(commandNames.get(commandList2.get(position))).setView(layout)
					.setNegativeButton(getString(R.string.cancel), null)
					.setPositiveButton(getString(R.string.confirm), new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							String times = editT_1.getText().toString();
							if (times.length() == 0) {
								showCommandDialog(position);
								return;
							}
							if (sendMode == 0) {
								sendCommand(null, commandList2.get(position) + "," + times);
							} else {
								sendCommand(commandCodes.get(commandList2.get(position)), times);
							}
						}
					});
			builder.create();
			builder.show();
		} else if (cmd.equals("run") || cmd.equals("S7122")) {

			// The hint chooses the accepted range: 0 to 3600 for "run" and 5 to 3600 for "S7122".
			// Models 171, 173, 63, 124, 125 and 114 override either with 10 to 180.
			LinearLayout layout = new LinearLayout(this);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(50, 20, 50, 0);
			final EditText editT_1 = new EditText(this);
			if (cmd.equals("S7122")) {
				editT_1.setHint(R.string.Time5_3600seconds);
				editT_1.setText(timerInterval);

			} else {
				editT_1.setHint(R.string.Time0_3600seconds);
			}
			if (device.getModel() == 171 || device.getModel() == 173 || device.getModel() == 63
					|| device.getModel() == 124 || device.getModel() == 125 || device.getModel() == 114) {
				editT_1.setHint(R.string.Time10_180seconds);
			}
			editT_1.setInputType(InputType.TYPE_CLASS_NUMBER);
			layout.addView(editT_1);
			editT_1.setFocusable(true);

			AlertDialog.Builder builder = new Builder(CommandN.this);
			builder.setTitle(commandNames.get(commandList2.get(position))).setView(layout)
					.setNegativeButton(getString(R.string.cancel), null)
					.setPositiveButton(getString(R.string.confirm), new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							String times = editT_1.getText().toString();
							if (times.length() == 0) {
								showCommandDialog(position);
								return;
							}
							// The confirm handler recognises the range by comparing the hint text
							// with the three strings, so the three resources must have distinct
							// text. For example, model 171 with S7122 rejects 5 and accepts 60; an
							// out-of-range value reopens the dialog.
							String hint = editT_1.getHint().toString();
							if (hint.equals(getString(R.string.Time0_3600seconds))) {
								int time = TextFormat.typedNumber(times);
								if (time > 3600 || time < 0) {
									showCommandDialog(position);
									return;
								}
							} else if (hint.equals(getString(R.string.Time5_3600seconds))) {
								int time = TextFormat.typedNumber(times);
								if (time > 3600 || time < 5) {
									showCommandDialog(position);
									return;
								}
							} else if (hint.equals(getString(R.string.Time10_180seconds))) {
								int time = TextFormat.typedNumber(times);
								if (time > 180 || time < 10) {
									showCommandDialog(position);
									return;
								}
							}
							if (sendMode == 0) {
								sendCommand(null, commandList2.get(position) + "," + times);
							} else {
								sendCommand(commandCodes.get(commandList2.get(position)), times);
							}
						}
					});
			builder.create();
			builder.show();

		} else if (cmd.equals("stop")) {

			// Mode 0 sends "stop," + seconds; no range is checked.
			LinearLayout layout = new LinearLayout(this);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(50, 20, 50, 0);
			final EditText editT_1 = new EditText(this);
			editT_1.setHint(R.string.Time0_3600seconds);
			editT_1.setInputType(InputType.TYPE_CLASS_NUMBER);
			editT_1.setFocusable(true);
			layout.addView(editT_1);

			AlertDialog.Builder builder = new Builder(CommandN.this);
			builder.setTitle(commandNames.get(commandList2.get(position))).setView(layout)
					.setNegativeButton(getString(R.string.cancel), null)
					.setPositiveButton(getString(R.string.confirm), new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							String times = editT_1.getText().toString();
							if (times.length() == 0) {
								showCommandDialog(position);
								return;
							}
							if (sendMode == 0) {
								sendCommand(null, commandList2.get(position) + "," + times);
							} else {
								sendCommand(commandCodes.get(commandList2.get(position)), times);
							}
						}
					});
			builder.create();
			builder.show();

		} else if (cmd.equals("SLP,")) {
			// Mode 0 sends "sleep" + password + " off"; other modes send just the password under
			// the key's code.
			LinearLayout layout = new LinearLayout(this);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(50, 20, 50, 0);
			final EditText editT_1 = new EditText(this);
			editT_1.setHint(R.string.Device_Password);
			editT_1.setFocusable(true);
			layout.addView(editT_1);

			AlertDialog.Builder builder = new Builder(CommandN.this);
			builder.setTitle(commandNames.get(commandList2.get(position))).setView(layout)
					.setNegativeButton(getString(R.string.cancel), null)
					.setPositiveButton(getString(R.string.confirm), new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							String pwd = editT_1.getText().toString();
							if (pwd.length() == 0) {
								showCommandDialog(position);
								return;

							}
							if (sendMode == 0) {
								sendCommand(null, "sleep" + pwd + " off");

							} else {
								sendCommand(commandCodes.get(commandList2.get(position)), pwd);
							}
						}
					});
			builder.create();
			builder.show();

		} else if (cmd.equals("DC") || cmd.equals("DO")) {
			// Door commands always send the key followed by the password as the full text, with a
			// null type, in every mode.
			LinearLayout layout = new LinearLayout(this);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(50, 20, 50, 0);
			final EditText editT_1 = new EditText(this);
			editT_1.setHint(R.string.Device_Password);
			editT_1.setFocusable(true);
			layout.addView(editT_1);

			AlertDialog.Builder builder = new Builder(CommandN.this);
			builder.setTitle(commandNames.get(commandList2.get(position))).setView(layout)
					.setNegativeButton(getString(R.string.cancel), null)
					.setPositiveButton(getString(R.string.confirm), new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							String pwd = editT_1.getText().toString();
							if (pwd.length() == 0) {
								showCommandDialog(position);
								return;
							}
							sendCommand(null, commandList2.get(position) + pwd);
						}
					});
			builder.create();
			builder.show();
		} else if (cmd.equals("apn")) {
			// Only the APN is required. With both user name and password empty it sends "apn," +
			// APN; if either is filled, it sends all four parts, leaving empty ones blank.
			LinearLayout layout = new LinearLayout(this);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(50, 20, 50, 0);
			final EditText editT_1 = new EditText(this);
			final EditText editT_2 = new EditText(this);
			final EditText editT_3 = new EditText(this);
			editT_1.setHint(R.string.Apn);
			editT_1.setFocusable(true);
			editT_2.setHint(R.string.Username);
			editT_2.setFocusable(true);
			editT_3.setHint(R.string.password);
			editT_3.setFocusable(true);
			layout.addView(editT_1);
			layout.addView(editT_2);
			layout.addView(editT_3);

			AlertDialog.Builder builder = new Builder(CommandN.this);
			builder.setTitle(commandNames.get(commandList2.get(position))).setView(layout)
					.setNegativeButton(getString(R.string.cancel), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setPositiveButton(getString(R.string.confirm), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							String apn, name, pwd;
							apn = editT_1.getText().toString();
							name = editT_2.getText().toString();
							pwd = editT_3.getText().toString();
							if (apn.length() == 0) {
								showCommandDialog(position);
								return;
							}
							if (name.length() == 0 && pwd.length() == 0) {
								sendCommand(null, commandList2.get(position) + "," + apn);
							} else {
								sendCommand(null, commandList2.get(position) + "," + apn + "," + name + "," + pwd);
							}
						}
					});
			builder.create();
			builder.show();
		} else if (cmd.equals("SLP")) {
			LinearLayout layout = new LinearLayout(this);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(50, 20, 50, 0);
			final EditText editT_1 = new EditText(this);
			final EditText editT_2 = new EditText(this);
			final Spinner sp = new Spinner(this);
			editT_1.setHint(R.string.password);
			editT_1.setFocusable(true);
			editT_2.setHint(R.string.Sleep_interval_minutes_hour);
			editT_2.setInputType(InputType.TYPE_CLASS_NUMBER);
			editT_2.setFocusable(true);
			ArrayAdapter<String> adapter;
			// The two-item list drops the time option, so position 1 means vibration here. The
			// confirm handler tests the same command group to send "shock", and the two checks must
			// stay in step.
			if (commandGroup == 2) {
				String[] sleepModes = { getResources().getString(R.string.Sleep_Mode_Select), getResources().getString(R.string.Sleep_Model_Vibration) };
				adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, sleepModes);
			} else {
				String[] sleepModes = { getResources().getString(R.string.Sleep_Mode_Select), getResources().getString(R.string.Sleep_Model_Time),
						getResources().getString(R.string.Sleep_Model_Vibration) };
				adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, sleepModes);
			}
			sp.setAdapter(adapter);
			layout.addView(editT_1);
			layout.addView(sp);
			layout.addView(editT_2);

			AlertDialog.Builder builder = new Builder(CommandN.this);
			builder.setTitle(commandNames.get(commandList2.get(position))).setView(layout)
					.setNegativeButton(getString(R.string.cancel), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setPositiveButton(getString(R.string.confirm), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Spinner position 0 is the selection prompt, so it is rejected along
							// with an empty password.
							String pwd = editT_1.getText().toString();
							String min = editT_2.getText().toString();
							if (pwd.length() == 0 || sp.getSelectedItemPosition() == 0) {
								showCommandDialog(position);
								return;
							}
							String type = null;
							// An empty interval defaults to 5. Mode 0 then sends, for example,
							// "sleep0000 time5", and other modes send "0000-time-5".
							if (min.length() == 0)
								min = "5";
							if (commandGroup == 2) {
								type = "shock";
							} else {
								switch (sp.getSelectedItemPosition()) {
								case 1:
									type = "time";
									break;
								case 2:
									type = "shock";
									break;
								default:
									return;
								}
							}
							if (sendMode == 0) {
								sendCommand(null, "sleep" + pwd + " " + type + min);

							} else {
								sendCommand(commandCodes.get(commandList2.get(position)), pwd + "-" + type + "-" + min);
							}
						}
					});
			builder.create();
			builder.show();

		} else if (cmd.equals("stockade")) {
			// Needs all four coordinates. Mode 0 sends "stockade lat1,lng1;lat2,lng2", and other
			// modes join the four values with '-'.
			LinearLayout layout = new LinearLayout(this);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(50, 20, 50, 0);
			final EditText editT_1 = new EditText(this);
			final EditText editT_2 = new EditText(this);
			final EditText editT_3 = new EditText(this);
			final EditText editT_4 = new EditText(this);
			editT_1.setHint(R.string.Lat_1);
			editT_1.setFocusable(true);
			editT_2.setHint(R.string.Lng_1);
			editT_2.setFocusable(true);
			editT_3.setHint(R.string.Lat_2);
			editT_3.setFocusable(true);
			editT_4.setHint(R.string.Lng_2);
			editT_4.setFocusable(true);
			layout.addView(editT_1);
			layout.addView(editT_2);
			layout.addView(editT_3);
			layout.addView(editT_4);

			AlertDialog.Builder builder = new Builder(CommandN.this);
			builder.setTitle(commandNames.get(commandList2.get(position))).setView(layout)
					.setNegativeButton(getString(R.string.cancel), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setPositiveButton(getString(R.string.confirm), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							String lat1 = editT_1.getText().toString();
							String lng1 = editT_2.getText().toString();
							String lat2 = editT_3.getText().toString();
							String lng2 = editT_4.getText().toString();
							if (lat1.length() == 0 || lng1.length() == 0 || lat2.length() == 0
									|| lng2.length() == 0) {
								showCommandDialog(position);
								return;
							} else {
								if (sendMode == 0) {
									sendCommand(null, "stockade " + lat1 + "," + lng1 + ";" + lat2 + "," + lng2);
								} else {
									sendCommand(commandCodes.get(commandList2.get(position)),
											lat1 + "-" + lng1 + "-" + lat2 + "-" + lng2);
								}

							}
						}
					});
			builder.create();
			builder.show();
		} else if (cmd.equals("vib") || cmd.equals("S71ZDLMD")) {

			// Spinner positions 0 to 8 stand for levels 1 to 9 and are sent plus one. S71ZDLMD
			// shows three axis spinners, while vib shows one.
			LinearLayout layout = new LinearLayout(this);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(50, 20, 50, 0);
			final Spinner sp_1 = new Spinner(this);
			final Spinner sp_2 = new Spinner(this);
			final Spinner sp_3 = new Spinner(this);

			if (cmd.equals("S71ZDLMD")) {
				TextView textX = new TextView(this);
				TextView textY = new TextView(this);
				TextView textZ = new TextView(this);
				textX.setText(R.string.X_Vibration_Sensitivity_1_9_9_the_most_sensitive);
				textY.setText(R.string.Y_Vibration_Sensitivity_1_9_9_the_most_sensitive);
				textZ.setText(R.string.Z_Vibration_Sensitivity_1_9_9_the_most_sensitive);

				String[] degreeArray = { getString(R.string.shake_level1), getString(R.string.shake_level2), getString(R.string.shake_level3),
						getString(R.string.shake_level4), getString(R.string.shake_level5), getString(R.string.shake_level6),
						getString(R.string.shake_level7), getString(R.string.shake_level8), getString(R.string.shake_level9) };
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
						degreeArray);
				sp_1.setAdapter(adapter);
				sp_2.setAdapter(adapter);
				sp_3.setAdapter(adapter);

				layout.addView(textX);
				layout.addView(sp_1);
				layout.addView(textY);
				layout.addView(sp_2);
				layout.addView(textZ);
				layout.addView(sp_3);
				// vibLevels holds "x,y,z" levels from 1 to 9, each shown at its level minus one.
				// A level outside 1 to 9 leaves that spinner on level 1.
				if (!TextUtils.isEmpty(vibLevels) && vibLevels.contains(",")) {
					String[] levels = vibLevels.split(",");
					if (levels.length >= 3) {
						int levelX = Integer.valueOf(levels[0]);
						if (levelX >= 1 && levelX <= 9) {
							sp_1.setSelection(levelX - 1);
						}
						int levelY = Integer.valueOf(levels[1]);
						if (levelY >= 1 && levelY <= 9) {
							sp_2.setSelection(levelY - 1);
						}
						int levelZ = Integer.valueOf(levels[2]);
						if (levelZ >= 1 && levelZ <= 9) {
							sp_3.setSelection(levelZ - 1);
						}
					}
				}

			} else {
				TextView textS = new TextView(this);
				textS.setText(R.string.Vibration_Sensitivity_1_9_9_the_most_sensitive);

				String[] degreeArray = { getString(R.string.shake_level1), getString(R.string.shake_level2), getString(R.string.shake_level3),
						getString(R.string.shake_level4), getString(R.string.shake_level5), getString(R.string.shake_level6),
						getString(R.string.shake_level7), getString(R.string.shake_level8), getString(R.string.shake_level9) };
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
						degreeArray);
				sp_1.setAdapter(adapter);

				layout.addView(textS);
				layout.addView(sp_1);

				// shakeAlarmSetting needs at least three '-' parts, but only the first one preselects
				// the level.
				if (!TextUtils.isEmpty(shakeAlarmSetting) && shakeAlarmSetting.contains("-")) {
					String[] levels = shakeAlarmSetting.split("-");
					if (levels.length >= 3) {
						int level = Integer.valueOf(levels[0]);
						if (level >= 1 && level <= 9) {
							sp_1.setSelection(level - 1);
						}
					}
				}
			}

			// 告警方式选择，未加入布局
			final Spinner alarmSpinner = new Spinner(this);
			String[] alarmOptions = { getResources().getString(R.string.Close), getResources().getString(R.string.SMS),
					getResources().getString(R.string.Call), getResources().getString(R.string.First_SMS_and_then_call) };
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, alarmOptions);
			alarmSpinner.setAdapter(adapter);
			AlertDialog.Builder builder = new Builder(CommandN.this);
			builder.setTitle(commandNames.get(commandList2.get(position))).setView(layout)
					.setNegativeButton(getString(R.string.cancel), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setPositiveButton(getString(R.string.confirm), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The alarm spinner is never shown, so its position stays 0. Level 5
							// sends "vib0,5" in mode 0 and "0-5" for vib in other modes, while
							// S71ZDLMD sends three levels such as "3,5,9".
							if (sendMode == 0) {
								sendCommand(null, "vib" + String.valueOf(alarmSpinner.getSelectedItemPosition()) + ","
										+ String.valueOf(sp_1.getSelectedItemPosition() + 1));
							} else {
								if (cmd.equals("S71ZDLMD")) {
									sendCommand(commandCodes.get(commandList2.get(position)),
											String.valueOf(sp_1.getSelectedItemPosition() + 1) + ","
													+ String.valueOf(sp_2.getSelectedItemPosition() + 1) + ","
													+ String.valueOf(sp_3.getSelectedItemPosition() + 1));
								} else {
									sendCommand(commandCodes.get(commandList2.get(position)),
											String.valueOf(alarmSpinner.getSelectedItemPosition()) + "-"
													+ String.valueOf(sp_1.getSelectedItemPosition() + 1));
								}
							}
						}
					});
			builder.create();
			builder.show();
		} else if (cmd.equals("YWSLEEP")) {
			// Sends the picked position, 0 or 1, under the key's code; the first selection comes
			// from dormancyIndex.
			LinearLayout layout = new LinearLayout(this);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(50, 20, 50, 0);
			final Spinner sp = new Spinner(this);
			String[] s = { getResources().getString(R.string.dormancy), getResources().getString(R.string.wake_up) };
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, s);
			sp.setAdapter(adapter);
			sp.setSelection(dormancyIndex);
			layout.addView(sp);

			AlertDialog.Builder builder = new Builder(CommandN.this);
			builder.setTitle(commandNames.get(commandList2.get(position))).setView(layout)
					.setNegativeButton(getString(R.string.cancel), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setPositiveButton(getString(R.string.confirm), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							String code = commandCodes.get(commandList2.get(position));
							sendCommand(code, String.valueOf(sp.getSelectedItemPosition()));
						}
					});
			builder.create();
			builder.show();

		} else if (cmd.equals("WTWDZDBJ")) {
			// Sends position 0 or 1 under the key's code, in every mode.
			LinearLayout layout = new LinearLayout(this);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(50, 20, 50, 0);
			final Spinner sp = new Spinner(this);
			String[] s = { getResources().getString(R.string.DimARM), getResources().getString(R.string.ARM) };
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, s);
			sp.setAdapter(adapter);
			// Reads the alarmModeIndex field, which the 808SF and BSJSF branches never change.
			sp.setSelection(alarmModeIndex);
			layout.addView(sp);

			AlertDialog.Builder builder = new Builder(CommandN.this);
			builder.setTitle(commandNames.get(commandList2.get(position))).setView(layout)
					.setNegativeButton(getString(R.string.cancel), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setPositiveButton(getString(R.string.confirm), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							String code = commandCodes.get(commandList2.get(position));
							sendCommand(code, String.valueOf(sp.getSelectedItemPosition()));
						}
					});
			builder.create();
			builder.show();

		} else if (cmd.equals("BSJWORKMODEL")) {
			// Confirming opens a second dialog describing the picked mode, and only that dialog's
			// confirm sends the command.
			LinearLayout layout = new LinearLayout(this);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(50, 20, 50, 0);
			final Spinner sp = new Spinner(this);
			String[] s = { "一般模式(推荐)", "省电模式(省电)" };
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, s);
			sp.setAdapter(adapter);
			// bsjWorkMode 0 and 2 match the values "0" and "2" sent below. Any other value leaves
			// the first item selected.
			switch (bsjWorkMode) {
			case 0:
				sp.setSelection(0);
				break;

			case 2:
				sp.setSelection(1);
				break;

			default:
				break;
			}

			layout.addView(sp);

			AlertDialog.Builder builder = new Builder(CommandN.this);
			builder.setTitle(commandNames.get(commandList2.get(position))).setView(layout)
					.setNegativeButton(getString(R.string.cancel), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setPositiveButton(getString(R.string.confirm), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// A new builder is made because the outer dialog is closing; the
							// message is chosen from the same spinner's position.
							AlertDialog.Builder builder = new Builder(CommandN.this);
							String message = "";
							switch (sp.getSelectedItemPosition()) {
							case 0:
								message = "设备移动或者感应到震动正常定位，静止设备会离线，移动或者感应到震动自动上线(推荐)";
								break;
							case 1:
								message = "设备间隔12小时定位一次(非常省电)";
								break;

							default:
								break;
							}
							builder.setTitle(commandNames.get(commandList2.get(position))).setMessage(message)
									.setNegativeButton(getString(R.string.cancel), new OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									}).setPositiveButton(getString(R.string.confirm), new OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog, int which) {
											// Position 1 sends "2", so the sent value matches the
											// bsjWorkMode read back above.
											switch (sp.getSelectedItemPosition()) {
											case 0:
												sendCommand(commandCodes.get(commandList2.get(position)), "0");
												break;
											case 1:
												sendCommand(commandCodes.get(commandList2.get(position)), "2");
												break;

											default:
												break;
											}
										}
									});
							builder.create();
							builder.show();
						}
					});
			builder.create();
			builder.show();

		} else if (cmd.equals("GPS_workTime")) {
			// Accepts 5 to 360 minutes. The second setInputType replaces the first, so the box
			// uses the phone keypad.
			LinearLayout layout = new LinearLayout(this);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(50, 20, 50, 0);
			final EditText editT_2 = new EditText(this);
			editT_2.setHint(R.string.time_5_360_minute);
			editT_2.setInputType(InputType.TYPE_CLASS_NUMBER);
			editT_2.setFocusable(true);
			editT_2.setInputType(InputType.TYPE_CLASS_PHONE);
			layout.addView(editT_2);

			AlertDialog.Builder builder = new Builder(CommandN.this);
			builder.setTitle(commandNames.get(commandList2.get(position))).setView(layout)
					.setNegativeButton(getString(R.string.cancel), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setPositiveButton(getString(R.string.confirm), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							String min;
							min = editT_2.getText().toString();
							if (min.length() == 0) {
								showCommandDialog(position);
								return;
							} else {
								// An out-of-range value shows a toast and lets the dialog close
								// without reopening it, unlike an empty entry.
								int time = TextFormat.typedNumber(min);
								if (time < 5 || time > 360) {
									Toast.makeText(CommandN.this, R.string.exceed_limit, Toast.LENGTH_LONG).show();
									return;
								}
								// Mode 0 pads to three digits, so 30 becomes "dw030" and 5 becomes
								// "dw005"; other modes send the number as entered.
								if (sendMode == 0) {
									if (time < 10) {
										min = "00" + min;
									} else if (time < 100) {
										min = "0" + min;
									}
									sendCommand(null, "dw" + min);
								} else {
									sendCommand(commandCodes.get(commandList2.get(position)), min);
								}
							}
						}
					});
			builder.create();
			builder.show();
		} else if (cmd.equals("GPS_ON")) {
			// Takes no input. Mode 0 sends "dw999", and other modes send the code with a null
			// parameter.
			LinearLayout layout = new LinearLayout(this);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(50, 20, 50, 0);

			AlertDialog.Builder builder = new Builder(CommandN.this);
			builder.setTitle(commandNames.get(commandList2.get(position))).setView(layout)
					.setNegativeButton(getString(R.string.cancel), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setPositiveButton(getString(R.string.confirm), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (sendMode == 0) {
								sendCommand(null, "dw999");
							} else {
								sendCommand(commandCodes.get(commandList2.get(position)), null);
							}

						}
					});
			builder.create();
			builder.show();
		} else if (cmd.equals("GPS_OFF")) {
			// Mode 0 sends "dw005", and other modes send the code with a null parameter.
			LinearLayout layout = new LinearLayout(this);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(50, 20, 50, 0);

			AlertDialog.Builder builder = new Builder(CommandN.this);
			builder.setTitle(commandNames.get(commandList2.get(position))).setView(layout)
					.setNegativeButton(getString(R.string.cancel), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setPositiveButton(getString(R.string.confirm), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (sendMode == 0) {
								sendCommand(null, "dw005");
							} else {
								sendCommand(commandCodes.get(commandList2.get(position)), null);
							}

						}
					});
			builder.create();
			builder.show();
		} else if (cmd.equals("GPS_interval")) {
			// Accepts 2 to 48 hours; mode 0 pads single digits, so 6 gives "dw005,06".
			LinearLayout layout = new LinearLayout(this);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(50, 20, 50, 0);
			final EditText editT_2 = new EditText(this);

			editT_2.setHint(R.string.time_2_48_hour);
			editT_2.setInputType(InputType.TYPE_CLASS_NUMBER);
			editT_2.setFocusable(true);
			layout.addView(editT_2);

			AlertDialog.Builder builder = new Builder(CommandN.this);
			builder.setTitle(commandNames.get(commandList2.get(position))).setView(layout)
					.setNegativeButton(getString(R.string.cancel), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setPositiveButton(getString(R.string.confirm), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							String hours = editT_2.getText().toString();
							if (hours.length() == 0) {
								showCommandDialog(position);
								return;
							} else {
								int time = TextFormat.typedNumber(hours);
								if (time < 2 || time > 48) {
									Toast.makeText(CommandN.this, R.string.exceed_limit, Toast.LENGTH_LONG).show();
									return;
								}
								if (sendMode == 0) {
									if (time < 10) {
										hours = "0" + hours;
									}
									sendCommand(null, "dw005" + "," + hours);
								} else {
									sendCommand(commandCodes.get(commandList2.get(position)), hours);
								}
							}
						}
					});
			builder.create();
			builder.show();
		} else if (cmd.equals("GPS_upload")) {
			// Collects an interval of 2 to 24 hours and a start time, and sends both with the
			// start formatted as a two-digit hour and minute.
			LinearLayout layout = new LinearLayout(this);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(50, 20, 50, 0);

			LinearLayout intervalRow = new LinearLayout(this);
			intervalRow.setOrientation(LinearLayout.HORIZONTAL);
			TextView intervalLabel = new TextView(this);
			intervalLabel.setText(getResources().getString(R.string.upload_interval) + ":");
			intervalLabel.setTextColor(Color.WHITE);
			final EditText editT_2 = new EditText(this);

			editT_2.setHint(R.string.time_2_24_hour);
			editT_2.setInputType(InputType.TYPE_CLASS_NUMBER);
			editT_2.setFocusable(true);
			editT_2.setInputType(InputType.TYPE_CLASS_PHONE);
			intervalRow.addView(intervalLabel);
			intervalRow.addView(editT_2);

			TextView startLabel = new TextView(this);
			LinearLayout startRow = new LinearLayout(this);
			startRow.setOrientation(LinearLayout.HORIZONTAL);
			startLabel.setText(getResources().getString(R.string.begin) + ":");
			startLabel.setTextColor(Color.WHITE);
			TimePicker start = new TimePicker(this);
			start.setIs24HourView(true);
			// The listener changes only hour and minute, so if the picker is untouched, beginTime
			// keeps the current hour and minute, which the picker also shows at first.
			beginTime = Calendar.getInstance();
			beginTime.add(Calendar.DAY_OF_YEAR, 1);

			start.setOnTimeChangedListener(new OnTimeChangedListener() {
				@Override
				public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
					beginTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
					beginTime.set(Calendar.MINUTE, minute);
				}
			});
			startRow.addView(startLabel);
			startRow.addView(start);
			startRow.setGravity(Gravity.CENTER_VERTICAL);

			layout.addView(intervalRow);
			layout.addView(startRow);

			AlertDialog.Builder builder = new Builder(CommandN.this);
			builder.setTitle(commandNames.get(commandList2.get(position))).setView(layout)
					.setNegativeButton(getString(R.string.cancel), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setPositiveButton(getString(R.string.confirm), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							String hours = editT_2.getText().toString();
							if (hours.length() == 0) {
								showCommandDialog(position);
								return;
							} else {
								int time = TextFormat.typedNumber(hours);
								if (time < 2 || time > 24) {
									Toast.makeText(CommandN.this, R.string.exceed_limit, Toast.LENGTH_LONG).show();
									return;
								}
								// Example: 6 hours starting at 7:05 sends "dw005,06,0705" in mode
								// 0, and "6-07:05" under the key's code otherwise.
								String hh = String.valueOf(beginTime.get(Calendar.HOUR_OF_DAY));
								String mm = String.valueOf(beginTime.get(Calendar.MINUTE));
								if (hh.length() == 1) {
									hh = "0" + hh;
								}
								if (mm.length() == 1) {
									mm = "0" + mm;
								}
								if (sendMode == 0) {
									if (time < 10) {
										hours = "0" + hours;
									}
									sendCommand(null, "dw005" + "," + hours + "," + hh + mm);
								} else {
									sendCommand(commandCodes.get(commandList2.get(position)), hours + "-" + hh + ":" + mm);
								}
							}
						}
					});
			builder.create();
			builder.show();
		} else if (cmd.equals("openORClose_YSJ") || cmd.equals("openORClose_YSJA")) {
			// Position 0 schedules by the hours typed in the box; the other positions are day
			// options and disable the box. The stored reportInterval decides the first selection.
			LinearLayout layout = new LinearLayout(this);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(50, 20, 50, 0);
			final Spinner sp = new Spinner(this);
			String[] s = { "按小时", "间隔2天", "间隔3天", "间隔4天", "间隔5天", "间隔6天", "间隔7天" };
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, s);
			sp.setAdapter(adapter);
			layout.addView(sp);
			final EditText hour = new EditText(this);
			hour.setHint(R.string.openOrCloseTime_PS);
			hour.setFocusable(true);
			hour.setInputType(InputType.TYPE_CLASS_NUMBER);
			layout.addView(hour);

			// 下拉框选中改变事件
			sp.setOnItemSelectedListener(new OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					if (position == 0) {
						hour.setEnabled(true);
					} else {
						hour.setEnabled(false);
					}
				}

				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
			// reportInterval is 0 until something sets it, so the box then shows "0".
			if (reportInterval < 100) {
				sp.setSelection(0);
				hour.setText(reportInterval + "");

			} else {
				sp.setSelection(reportInterval - 101);
				hour.setEnabled(false);
			}

			AlertDialog.Builder builder = new Builder(CommandN.this);
			builder.setTitle(commandNames.get(commandList2.get(position)))
					.setView(layout).setNegativeButton(getString(R.string.cancel), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setPositiveButton(getString(R.string.confirm), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							String hours;
							// Hours must be 1 to 24. The accepted value is kept in reportInterval,
							// so a reopen shows it.
							if (sp.getSelectedItemPosition() == 0) {
								hours = hour.getText().toString();
								if (hours.length() == 0) {
									showCommandDialog(position);
									return;
								} else {
									int time = TextFormat.typedNumber(hours);
									if (time < 1 || time > 24) {
										Toast.makeText(CommandN.this, R.string.exceed_limit, Toast.LENGTH_LONG).show();
										return;
									}
									reportInterval = time;
									sendCommand(commandCodes.get(commandList2.get(position)), hours);
								}
							} else {

								// Day options are stored and sent as position + 101; for example,
								// position 1 sends "102".
								reportInterval = sp.getSelectedItemPosition() + 101;
								sendCommand(commandCodes.get(commandList2.get(position)), String.valueOf(reportInterval));
							}
						}
					});
			builder.create();
			builder.show();
		} else if (cmd.equals("work_YSJ")) {
			LinearLayout layout = new LinearLayout(this);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(50, 20, 50, 0);
			final Spinner sp = new Spinner(this);
			String[] s = { getResources().getString(R.string.normal_working), getResources().getString(R.string.general_sleep) };
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, s);
			sp.setAdapter(adapter);
			// sleepMode is used as the selection only when it is below 2. Confirm sets it to the
			// picked position.
			if (sleepMode < 2) {
				sp.setSelection(sleepMode);
			}
			layout.addView(sp);

			AlertDialog.Builder builder = new Builder(CommandN.this);
			builder.setTitle(commandNames.get(commandList2.get(position))).setView(layout)
					.setNegativeButton(getString(R.string.cancel), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setPositiveButton(getString(R.string.confirm), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							sleepMode = sp.getSelectedItemPosition();
							sendCommand(commandCodes.get(commandList2.get(position)),
									String.valueOf(sp.getSelectedItemPosition()));
						}
					});
			builder.create();
			builder.show();

		} else if (cmd.equals("author_YSJ")) {
			// Prefills the master number and stores the entry in center before sending, so later
			// dialogs prefill the new number even if the send fails.
			LinearLayout layout = new LinearLayout(this);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(50, 20, 50, 0);
			final EditText phone = new EditText(this);
			phone.setHint(R.string.authorized_person_phone);
			phone.setFocusable(true);
			layout.addView(phone);
			phone.setInputType(InputType.TYPE_CLASS_PHONE);
			phone.setText(center);

			AlertDialog.Builder builder = new Builder(CommandN.this);
			builder.setTitle(commandNames.get(commandList2.get(position))).setView(layout)
					.setNegativeButton(getString(R.string.cancel), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setPositiveButton(getString(R.string.confirm), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							center = phone.getText().toString();
							sendCommand(commandCodes.get(commandList2.get(position)), center);
						}
					});
			builder.create();
			builder.show();

		} else if (cmd.equals("upload_YSJ")) {
			// Accepts 10 to 600 seconds. An out-of-range value shows a toast and closes the dialog
			// without reopening it, unlike an empty one.
			LinearLayout layout = new LinearLayout(this);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(50, 20, 50, 0);
			final EditText intervalEdit = new EditText(this);
			intervalEdit.setHint(R.string.upload_interval_PS);
			intervalEdit.setFocusable(true);
			intervalEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
			layout.addView(intervalEdit);
			intervalEdit.setText(timerInterval);

			AlertDialog.Builder builder = new Builder(CommandN.this);
			builder.setTitle(commandNames.get(commandList2.get(position))).setView(layout)
					.setNegativeButton(getString(R.string.cancel), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setPositiveButton(getString(R.string.confirm), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							String seconds = intervalEdit.getText().toString();
							if (seconds.length() == 0) {
								showCommandDialog(position);
								return;
							} else {
								int time = TextFormat.typedNumber(seconds);
								if (time < 10 || time > 600) {
									Toast.makeText(CommandN.this, R.string.exceed_limit, Toast.LENGTH_LONG).show();
									return;
								}
								// timerInterval is updated only after the 10 to 600 check passes,
								// and it prefills the box on the next opening.
								timerInterval = seconds;
								sendCommand(commandCodes.get(commandList2.get(position)), timerInterval);
							}
						}
					});
			builder.create();
			builder.show();

		} else if (cmd.equals("call_YSJ")) {
			// Sends the entered number, even empty, under the key's code.
			LinearLayout layout = new LinearLayout(this);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(50, 20, 50, 0);
			final EditText phone = new EditText(this);
			phone.setHint(R.string.Phone_Number);
			phone.setFocusable(true);
			layout.addView(phone);
			phone.setInputType(InputType.TYPE_CLASS_PHONE);

			AlertDialog.Builder builder = new Builder(CommandN.this);
			builder.setTitle(commandNames.get(commandList2.get(position))).setView(layout)
					.setNegativeButton(getString(R.string.cancel), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setPositiveButton(getString(R.string.confirm), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							String number = phone.getText().toString();
							sendCommand(commandCodes.get(commandList2.get(position)), number);
						}
					});
			builder.create();
			builder.show();

		} else if (cmd.equals("vib_YSJ")) {
			LinearLayout layout = new LinearLayout(this);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(50, 20, 50, 0);
			final Spinner level = new Spinner(this);

			String[] s = {
					getResources().getString(R.string.level) + "1",
					getResources().getString(R.string.level) + "2",
					getResources().getString(R.string.level) + "3",
					getResources().getString(R.string.level) + "4",
					getResources().getString(R.string.level) + "5" };
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, s);
			level.setAdapter(adapter);
			layout.addView(level);

			// A vibLevels of length 0 or 1 selects the first level. Otherwise a value with
			// exactly two comma parts preselects its first part, used directly as a position
			// rather than shifted by one as in vib.
			if (vibLevels == null || vibLevels.length() == 0 || vibLevels.length() == 1) {
				level.setSelection(0);

			} else {
				if (vibLevels.indexOf(",") > 0) {
					String[] levels = vibLevels.split(",");
					if (levels.length == 2) {
						int levelIndex = Integer.parseInt(levels[0]);
						level.setSelection(levelIndex);
					}
				}
			}

			AlertDialog.Builder builder = new Builder(CommandN.this);
			builder.setTitle(commandNames.get(commandList2.get(position))).setView(layout)
					.setNegativeButton(getString(R.string.cancel), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setPositiveButton(getString(R.string.confirm), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Sends the level position followed by ",1", for example "2,1" for the
							// third level.
							sendCommand(commandCodes.get(commandList2.get(position)),
									level.getSelectedItemPosition() + "," + 1);
						}
					});
			builder.create();
			builder.show();

		} else if (cmd.equals("BSJSF")) {
			// The BSJSF counterpart of 808SF: it offers three alarm modes and sends speeds with
			// four digits.
			LinearLayout layout = new LinearLayout(this);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(50, 20, 50, 0);

			// 初始化当前配置
			int speed = 0, alarmMode = 0;
			if (bsjSettings.contains("-")) {
				speed = Integer.valueOf(bsjSettings.split("-")[0]);
				alarmMode = Integer.valueOf(bsjSettings.split("-")[1]);
			}

			// 创建时速控件
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
					speedLevelNames);
			final Spinner speedSpinner = new Spinner(this);
			speedSpinner.setAdapter(adapter);
			switch (speed) {
			case 80:
				speedSpinner.setSelection(0);
				break;
			case 200:
				speedSpinner.setSelection(1);
				break;
			case 300:
				speedSpinner.setSelection(2);
				break;
			case 400:
				speedSpinner.setSelection(3);
				break;
			case 500:
				speedSpinner.setSelection(4);
				break;
			case 600:
				speedSpinner.setSelection(5);
				break;
			case 700:
				speedSpinner.setSelection(6);
				break;
			case 900:
				speedSpinner.setSelection(7);
				break;
			case 1000:
				speedSpinner.setSelection(8);
				break;
			case 1300:
				speedSpinner.setSelection(9);
				break;
			}
			layout.addView(speedSpinner);

			// 创建台标告警控件
			String[] alarmModes = { getResources().getString(R.string.platform_alter),
					getResources().getString(R.string.platform_sms_alter),
					getResources().getString(R.string.platform_tel_sms_alter) };
			ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
					alarmModes);
			final Spinner alarmModeSpinner = new Spinner(this);
			alarmModeSpinner.setAdapter(adapter1);
			alarmModeSpinner.setSelection(alarmMode);
			layout.addView(alarmModeSpinner);

			// 创建后续控件
			AlertDialog.Builder builder = new Builder(CommandN.this);
			builder.setTitle(commandNames.get(commandList2.get(position))).setView(layout)
					.setNegativeButton(getString(R.string.cancel), new OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setPositiveButton(getString(R.string.confirm), new OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							String value = null;

							// Positions 2 and 1 give "0300-1": a four-digit speed and a
							// single-digit mode, the form read back from "BSJSF".
							switch (speedSpinner.getSelectedItemPosition()) {
							case 0:
								value = "0080";
								break;
							case 1:
								value = "0200";
								break;
							case 2:
								value = "0300";
								break;
							case 3:
								value = "0400";
								break;
							case 4:
								value = "0500";
								break;
							case 5:
								value = "0600";
								break;
							case 6:
								value = "0700";
								break;
							case 7:
								value = "0900";
								break;
							case 8:
								value = "1000";
								break;
							case 9:
								value = "1300";
								break;
							}

							// 台标告警
							switch (alarmModeSpinner.getSelectedItemPosition()) {
							case 0:
								value += "-0";
								break;
							case 1:
								value += "-1";
								break;
							case 2:
								value += "-2";
								break;
							case 3:
								value += "-3";
								break;
							}
							String commanType = commandCodes.get(commandList2.get(position));
							sendCommand(commanType, value);
						}
					});
			builder.create();
			builder.show();

		} else if (cmd.equals("BSJDXH")) {

			// Prefills the stored alert number and sends the entry, even empty.
			LinearLayout layout = new LinearLayout(this);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(50, 20, 50, 0);
			final EditText editT_1 = new EditText(this);
			editT_1.setHint(R.string.Phone_Number);
			editT_1.setInputType(InputType.TYPE_CLASS_PHONE);
			editT_1.setText(bsjDxh);
			editT_1.setFocusable(true);
			layout.addView(editT_1);

			AlertDialog.Builder builder = new Builder(CommandN.this);
			builder.setTitle(commandNames.get(commandList2.get(position))).setView(layout)
					.setNegativeButton(getString(R.string.cancel), null)
					.setPositiveButton(getString(R.string.confirm), new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							String masterNumber = editT_1.getText().toString();
							String commanType = commandCodes.get(commandList2.get(position));
							sendCommand(commanType, masterNumber);
						}
					});
			builder.create();
			builder.show();

		} else if (cmd.equals("MC")) {

			// Requires a number and sends it under the key's code.
			LinearLayout layout = new LinearLayout(this);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(50, 20, 50, 0);
			final EditText editT_1 = new EditText(this);
			editT_1.setHint(R.string.Phone_Number);
			editT_1.setInputType(InputType.TYPE_CLASS_PHONE);
			editT_1.setFocusable(true);
			layout.addView(editT_1);

			AlertDialog.Builder builder = new Builder(CommandN.this);
			builder.setTitle(commandNames.get(commandList2.get(position))).setView(layout)
					.setNegativeButton(getString(R.string.cancel), null)
					.setPositiveButton(getString(R.string.confirm), new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							String number = editT_1.getText().toString();
							if (number.length() == 0) {
								showCommandDialog(position);
								return;
							}
							String commanType = commandCodes.get(commandList2.get(position));
							sendCommand(commanType, number);
						}
					});
			builder.create();
			builder.show();
		} else if (cmd.equals("BSJSLEEP")) {
			// Offers 1, 2, 4, 8 and 12 hours, stored and sent as 60, 120, 240, 480 and 720
			// minutes.
			String[] degreeArray = { "1小时", "2小时", "4小时", "8小时", "12小时" };
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
					degreeArray);
			Spinner spinner = new Spinner(this);
			spinner.setPadding(50, 20, 50, 0);
			spinner.setAdapter(adapter);

			// Preselects from the stored minutes; any other value keeps the first item.
			if (bsjSleep != null && bsjSleep.length() > 0) {
				int sleep = Integer.parseInt(bsjSleep);
				switch (sleep) {
				case 60:
					spinner.setSelection(0);
					break;
				case 120:
					spinner.setSelection(1);
					break;
				case 240:
					spinner.setSelection(2);
					break;
				case 480:
					spinner.setSelection(3);
					break;

				case 720:
					spinner.setSelection(4);
					break;

				default:
					break;
				}
			}

			AlertDialog.Builder builder = new Builder(CommandN.this);
			builder.setTitle(commandNames.get(commandList2.get(position))).setView(spinner)
					.setNegativeButton(getString(R.string.cancel), null)
					.setPositiveButton(getString(R.string.confirm), new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							AlertDialog.Builder builder = new Builder(CommandN.this);
							builder.setMessage("设置后设备会进入离线，按照设置时间间隔上传，确定是否设置");
							builder.setTitle(R.string.notice);
							builder.setPositiveButton(R.string.confirm, new OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									// After the notice is confirmed, the position maps to minutes.
									// Position 0 keeps the default 60, and position 3 sends "480".
									int time = 60;
									switch (spinner.getSelectedItemPosition()) {
									case 1:
										time = 120;
										break;

									case 2:
										time = 240;
										break;
									case 3:
										time = 480;
										break;
									case 4:
										time = 720;
										break;
									default:
										break;
									}
									String commanType = commandCodes.get(commandList2.get(position));
									sendCommand(commanType, String.valueOf(time));
								}
							});
							builder.setNegativeButton(R.string.cancel, new OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
							builder.create().show();
						}
					});
			builder.create();
			builder.show();

		} else if (cmd.equals("TIMER")) {
			// Prefills timerValue; mode 0 sends "TIMER," + interval.
			LinearLayout layout = new LinearLayout(this);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(50, 20, 50, 0);
			final EditText editT_1 = new EditText(this);
			editT_1.setHint(R.string.back_interval_PS);
			editT_1.setInputType(InputType.TYPE_CLASS_NUMBER);
			editT_1.setText(timerValue);
			editT_1.setFocusable(true);
			layout.addView(editT_1);

			AlertDialog.Builder builder = new Builder(CommandN.this);
			builder.setTitle(commandNames.get(commandList2.get(position))).setView(layout)
					.setNegativeButton(getString(R.string.cancel), null)
					.setPositiveButton(getString(R.string.confirm), new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							String interval = editT_1.getText().toString();
							if (interval.length() == 0) {
								showCommandDialog(position);
								return;
							}
							if (sendMode == 0) {

								sendCommand(null, commandList2.get(position) + "," + interval);
							} else {

								sendCommand(commandCodes.get(commandList2.get(position)), interval);
							}
						}
					});
			builder.create();
			builder.show();
		} else if (cmd.equals("BSJSPEED") || cmd.equals("808SPEED")) {
			// Both keys prefill bsjSpeed; mode 0 sends key + "," + speed.
			LinearLayout layout = new LinearLayout(this);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(50, 20, 50, 0);
			final EditText editT_1 = new EditText(this);
			editT_1.setHint(R.string.speed_PS);
			editT_1.setInputType(InputType.TYPE_CLASS_NUMBER);
			editT_1.setText(bsjSpeed);
			editT_1.setFocusable(true);
			layout.addView(editT_1);

			AlertDialog.Builder builder = new Builder(CommandN.this);
			builder.setTitle(commandNames.get(commandList2.get(position))).setView(layout)
					.setNegativeButton(getString(R.string.cancel), null)
					.setPositiveButton(getString(R.string.confirm), new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							String speed = editT_1.getText().toString();
							if (speed.length() == 0) {
								showCommandDialog(position);
								return;
							}
							if (sendMode == 0) {
								sendCommand(null, commandList2.get(position) + "," + speed);
							} else {

								sendCommand(commandCodes.get(commandList2.get(position)), speed);
							}
						}
					});
			builder.create();
			builder.show();
		} else if (cmd.equals("UPLOAD")) {

			// Offers three upload intervals, stored and sent as 60, 600 and 3600 seconds.
			String[] s = { getResources().getString(R.string.gps_location_60), getResources().getString(R.string.gps_location_600),
					getResources().getString(R.string.gps_location_3600) };
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, s);
			Spinner spinner = new Spinner(this);
			spinner.setAdapter(adapter);

			switch (sendState) {
			case 60:
				spinner.setSelection(0);
				break;
			case 600:
				spinner.setSelection(1);
				break;
			case 3600:
				spinner.setSelection(2);
				break;

			default:
				break;
			}

			AlertDialog.Builder builder = new Builder(CommandN.this);
			builder.setTitle(commandNames.get(commandList2.get(position))).setView(spinner)
					.setNegativeButton(getString(R.string.cancel), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setPositiveButton(getString(R.string.confirm), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The position is reused as the time variable and replaced by seconds;
							// for example, position 1 sends "600".
							int time = spinner.getSelectedItemPosition();
							switch (time) {
							case 0:
								time = 60;
								break;
							case 1:
								time = 600;
								break;

							case 2:
								time = 3600;
								break;
							default:
								break;
							}
							String commanType = commandCodes.get(commandList2.get(position));
							sendCommand(commanType, String.valueOf(time));
						}
					});
			builder.create();
			builder.show();
		} else if (cmd.equals("CENTER")) {
			// Prefills the model 159 center number and requires a number.
			LinearLayout layout = new LinearLayout(this);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(50, 20, 50, 0);
			final EditText editT_1 = new EditText(this);
			editT_1.setHint(R.string.Phone_Number);
			editT_1.setText(centerAddress);
			editT_1.setInputType(InputType.TYPE_CLASS_PHONE);
			editT_1.setFocusable(true);
			layout.addView(editT_1);

			AlertDialog.Builder builder = new Builder(CommandN.this);
			builder.setTitle(commandNames.get(commandList2.get(position))).setView(layout)
					.setNegativeButton(getString(R.string.cancel), null)
					.setPositiveButton(getString(R.string.confirm), new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							String number = editT_1.getText().toString();
							if (number.length() == 0) {
								showCommandDialog(position);
								return;
							}
							String commanType = commandCodes.get(commandList2.get(position));
							sendCommand(commanType, number);
						}
					});
			builder.create();
			builder.show();
		} else if (cmd.equals("WHITELIST1")) {
			String[] bmds = null;
			// Only a stored value longer than four characters is split; shorter text leaves all
			// five boxes empty.
			if (bmdValue != null && bmdValue.length() > 4) {
				bmds = bmdValue.split(",");
			}

			LinearLayout layout = new LinearLayout(this);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(50, 20, 50, 0);
			final EditText editT_1 = new EditText(this);
			editT_1.setHint(getResources().getString(R.string.Phone_Number) + "1");
			editT_1.setFocusable(true);
			editT_1.setInputType(InputType.TYPE_CLASS_PHONE);
			if (bmds != null && bmds.length >= 1) {
				editT_1.setText(bmds[0]);
			}
			layout.addView(editT_1);

			final EditText editT_2 = new EditText(this);
			editT_2.setHint(getResources().getString(R.string.Phone_Number) + "2");
			editT_2.setFocusable(true);
			editT_2.setInputType(InputType.TYPE_CLASS_PHONE);
			if (bmds != null && bmds.length >= 2) {
				editT_2.setText(bmds[1]);
			}
			layout.addView(editT_2);

			final EditText editT_3 = new EditText(this);
			editT_3.setHint(getResources().getString(R.string.Phone_Number) + "3");
			editT_3.setFocusable(true);
			editT_3.setInputType(InputType.TYPE_CLASS_PHONE);
			if (bmds != null && bmds.length >= 3) {
				editT_3.setText(bmds[2]);
			}
			layout.addView(editT_3);

			final EditText editT_4 = new EditText(this);
			editT_4.setHint(getResources().getString(R.string.Phone_Number) + "4");
			editT_4.setFocusable(true);
			editT_4.setInputType(InputType.TYPE_CLASS_PHONE);
			if (bmds != null && bmds.length >= 4) {
				editT_4.setText(bmds[3]);
			}
			layout.addView(editT_4);
			
			final EditText editT_5 = new EditText(this);
			editT_5.setHint(getResources().getString(R.string.Phone_Number) + "5");
			editT_5.setFocusable(true);
			editT_5.setInputType(InputType.TYPE_CLASS_PHONE);
			if (bmds != null && bmds.length >= 5) {
				editT_5.setText(bmds[4]);
			}
			layout.addView(editT_5);

			AlertDialog.Builder builder = new Builder(CommandN.this);
			builder.setTitle(commandNames.get(commandList2.get(position))).setView(layout)
					.setNegativeButton(getString(R.string.cancel), null)
					.setPositiveButton(getString(R.string.confirm), new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The five boxes are joined with commas whether filled or not, for
							// example "a,b,,,".
							String number = editT_1.getText().toString() + "," + editT_2.getText().toString() + ","
									+ editT_3.getText().toString() + "," + editT_4.getText().toString() + ","
									+ editT_5.getText().toString();
							String commanType = commandCodes.get(commandList2.get(position));
							sendCommand(commanType, number);
						}
					});
			builder.create();
			builder.show();
		} else if (cmd.equals("MONITOR")) {
			// Prefills the monitor number saved for this device, and saves the entry after calling
			// sendCommand, whatever the send's outcome.
			LinearLayout layout = new LinearLayout(this);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(50, 20, 50, 0);
			final EditText editT_1 = new EditText(this);
			editT_1.setHint(R.string.monitor_number);
			editT_1.setText(Prefs.getInstance().getString("MonitorPhone", deviceId));
			editT_1.setInputType(InputType.TYPE_CLASS_PHONE);
			editT_1.setFocusable(true);
			layout.addView(editT_1);

			AlertDialog.Builder builder = new Builder(CommandN.this);
			builder.setTitle(commandNames.get(commandList2.get(position))).setView(layout)
					.setNegativeButton(getString(R.string.cancel), null)
					.setPositiveButton(getString(R.string.confirm), new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							String number = editT_1.getText().toString();
							if (number.length() == 0) {
								showCommandDialog(position);
								return;
							}
							String commanType = commandCodes.get(commandList2.get(position));
							sendCommand(commanType, number);
							Prefs.getInstance().putString("MonitorPhone", deviceId, editT_1.getText().toString());
						}
					});
			builder.create();
			builder.show();

		} else if (cmd.equals("LZ")) { // 时区设置
			// The language index equals the spinner position, 0 or 1. The time zone text is
			// required, and the value is sent as index, comma, zone, such as "1," + zone for the
			// second language.
			LinearLayout layout = new LinearLayout(this);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(50, 20, 50, 0);
			String[] s = { getResources().getString(R.string.language_en), getResources().getString(R.string.language_cn) };
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, s);
			final Spinner language = new Spinner(this);
			language.setAdapter(adapter);
			layout.addView(language);

			final EditText editT_1 = new EditText(this);
			editT_1.setHint(getResources().getString(R.string.timeZone));
			editT_1.setFocusable(true);
			editT_1.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
			layout.addView(editT_1);

			AlertDialog.Builder builder = new Builder(CommandN.this);
			builder.setTitle(getResources().getString(R.string.languageAndTimeZone)).setView(layout)
					.setNegativeButton(getString(R.string.cancel), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setPositiveButton(getString(R.string.confirm), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							int index = language.getSelectedItemPosition();
							int languageIndex = 0;
							switch (index) {
							case 0:
								languageIndex = 0; // 英文
								break;
							case 1:
								languageIndex = 1; // 汉语
								break;
							default:
								break;
							}

							String timeZone = editT_1.getText().toString();
							if (timeZone.length() == 0) {
								showCommandDialog(position);
								return;
							}
							String commanType = commandCodes.get(commandList2.get(position));
							sendCommand(commanType, languageIndex + "," + timeZone);
						}
					});
			builder.create();
			builder.show();

		} else if (cmd.equals("REMOVE"))
		{
			// Position 0 closes and 1 opens, and the index is sent as "0" or "1". SENALM and
			// MOVEALM below work the same way.
			LinearLayout layout = new LinearLayout(this);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(50, 20, 50, 0);
			String[] s = { getResources().getString(R.string.close), getResources().getString(R.string.open) };
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, s);
			final Spinner sp = new Spinner(this);
			sp.setAdapter(adapter);
			sp.setSelection(0);
			layout.addView(sp);
			AlertDialog.Builder builder = new Builder(CommandN.this);
			builder.setTitle(commandNames.get(commandList2.get(position))).setView(layout)
					.setNegativeButton(getString(R.string.cancel), null)
					.setPositiveButton(getString(R.string.confirm), new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							String commanType = commandCodes.get(commandList2.get(position));
							sendCommand(commanType, String.valueOf(sp.getSelectedItemPosition()));
						}
					});
			builder.create();
			builder.show();
		} else if (cmd.equals("SENALM"))
		{
			LinearLayout layout = new LinearLayout(this);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(50, 20, 50, 0);
			String[] s = { getResources().getString(R.string.close), getResources().getString(R.string.open) };
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, s);
			final Spinner sp = new Spinner(this);
			sp.setAdapter(adapter);
			sp.setSelection(0);
			layout.addView(sp);

			AlertDialog.Builder builder = new Builder(CommandN.this);
			builder.setTitle(commandNames.get(commandList2.get(position))).setView(layout)
					.setNegativeButton(getString(R.string.cancel), null)
					.setPositiveButton(getString(R.string.confirm), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							String commanType = commandCodes.get(commandList2.get(position));
							sendCommand(commanType, String.valueOf(sp.getSelectedItemPosition()));
						}
					});
			builder.create();
			builder.show();
		} else if (cmd.equals("MOVEALM"))
		{
			LinearLayout layout = new LinearLayout(this);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(50, 20, 50, 0);
			String[] s = { getResources().getString(R.string.close), getResources().getString(R.string.open) };
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, s);
			final Spinner sp = new Spinner(this);
			sp.setAdapter(adapter);
			sp.setSelection(0);
			layout.addView(sp);

			AlertDialog.Builder builder = new Builder(CommandN.this);
			builder.setTitle(commandNames.get(commandList2.get(position))).setView(layout)
					.setNegativeButton(getString(R.string.cancel), null)
					.setPositiveButton(getString(R.string.confirm), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							String commanType = commandCodes.get(commandList2.get(position));
							sendCommand(commanType, String.valueOf(sp.getSelectedItemPosition()));
						}
					});
			builder.create();
			builder.show();
		} else if (cmd.equals("S7146")) {

			// Shut-down and boot hours must both be 0 to 23. An empty field reopens the dialog and
			// shows a toast.
			LinearLayout layout = new LinearLayout(this);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(50, 20, 50, 0);

			TextView closeLabel = new TextView(this);
			closeLabel.setText(getString(R.string.shut_down_time) + ":");
			layout.addView(closeLabel);
			final EditText closeEditText = new EditText(this);
			closeEditText.setHint(R.string.timing_openOrClose_hint);
			closeEditText.setFocusable(true);
			closeEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
			layout.addView(closeEditText);

			TextView openLabel = new TextView(this);
			openLabel.setText(getString(R.string.boot_time) + ":");
			layout.addView(openLabel);
			final EditText openEditText = new EditText(this);
			openEditText.setHint(R.string.timing_openOrClose_hint);
			openEditText.setFocusable(true);
			openEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
			layout.addView(openEditText);

			// A stored value without '-' leaves both boxes empty.
			if (!TextUtils.isEmpty(s7146Value) && s7146Value.contains("-")) {
				String[] hours = s7146Value.split("-");
				closeEditText.setText(hours[0]);
				openEditText.setText(hours[1]);
			}

			AlertDialog.Builder builder = new Builder(CommandN.this);
			builder.setTitle(commandNames.get(commandList2.get(position))).setView(layout)
					.setNegativeButton(getString(R.string.cancel), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setPositiveButton(getString(R.string.confirm), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							String closeTime = closeEditText.getText().toString();
							String openTime = openEditText.getText().toString();

							if (!TextUtils.isEmpty(closeTime) && !TextUtils.isEmpty(openTime)) {
								int close = TextFormat.typedNumber(closeTime);
								int open = TextFormat.typedNumber(openTime);

								if (close < 0 || close > 23) {
									Toast.makeText(CommandN.this, R.string.exceed_limit, Toast.LENGTH_LONG).show();
									return;
								}

								if (open < 0 || open > 23) {
									Toast.makeText(CommandN.this, R.string.exceed_limit, Toast.LENGTH_LONG).show();
									return;
								}

								// The pair is stored before sending, so a reopen prefills it, for
								// example "22-6".
								s7146Value = closeTime + "-" + openTime;
								String commanType = commandCodes.get(commandList2.get(position));
								sendCommand(commanType, s7146Value);

							} else {
								showCommandDialog(position);
								Toast.makeText(CommandN.this, R.string.no_null, Toast.LENGTH_LONG).show();
							}
						}
					});
			builder.create();
			builder.show();

		}

		else if (cmd.equals("330S714")) {

			// A spinner of 1, 3, 6, 12 and 24 hours with a hint text. Confirming asks again in a
			// notice dialog before sending the hour count.
			String[] timeArr = { 1 + getString(R.string.hour), 3 + getString(R.string.hour), 6 + getString(R.string.hour),
					12 + getString(R.string.hour), 24 + getString(R.string.hour) };
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
					timeArr);
			RelativeLayout.LayoutParams p2 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);

			RelativeLayout layout = new RelativeLayout(this);
			layout.setLayoutParams(p2);
			layout.setPadding(50, 20, 50, 0);

			final Spinner sp = new Spinner(this);
			sp.setAdapter(adapter);
			sp.setLayoutParams(p2);
			layout.addView(sp);
			// positionInterval holds one of the hour counts 1, 3, 6, 12 or 24. A non-numeric value
			// is caught and leaves the first entry selected.
			if (!TextUtils.isEmpty(positionInterval)) {
				try {
					int time = Integer.valueOf(positionInterval);
					switch (time) {
					case 1:
						sp.setSelection(0);
						break;
					case 3:
						sp.setSelection(1);
						break;
					case 6:
						sp.setSelection(2);
						break;
					case 12:
						sp.setSelection(3);
						break;
					case 24:
						sp.setSelection(4);
						break;
					}
				} catch (Exception exception) {
					exception.printStackTrace();
				}

			}
			TextView textView = new TextView(this);
			RelativeLayout.LayoutParams p1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			p1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			p1.addRule(RelativeLayout.CENTER_VERTICAL);
			p1.rightMargin = 120;
			textView.setLayoutParams(p1);
			textView.setText(R.string.click_select_time);
			textView.setTextColor(Color.rgb(174, 174, 174));
			layout.addView(textView);

			AlertDialog.Builder builder = new Builder(CommandN.this);
			builder.setTitle(commandNames.get(commandList2.get(position))).setView(layout)
					.setNegativeButton(getString(R.string.cancel), null)
					.setPositiveButton(getString(R.string.confirm), new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							AlertDialog.Builder builder = new Builder(CommandN.this);
							builder.setMessage(R.string.PS_position_regularly);
							builder.setTitle(R.string.notice);
							builder.setPositiveButton(R.string.confirm, new OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									// Position 3 sends "12"; the default of 1 covers any other
									// position.
									int time = 1;
									switch (sp.getSelectedItemPosition()) {
									case 0:
										time = 1;
										break;
									case 1:
										time = 3;
										break;
									case 2:
										time = 6;
										break;
									case 3:
										time = 12;
										break;
									case 4:
										time = 24;
										break;
									}
									String commanType = commandCodes.get(commandList2.get(position));
									sendCommand(commanType, String.valueOf(time));
								}
							});
							builder.setNegativeButton(R.string.cancel, new OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
							builder.create().show();
						}
					});
			builder.create();
			builder.show();

		} else if (cmd.equals("330S712")) {

			// Sends the code with an empty value after a plain confirmation.
			AlertDialog.Builder builder = new Builder(CommandN.this);
			builder.setTitle(commandNames.get(commandList2.get(position)))
					.setMessage(R.string.Are_you_sure_to_send_the_command).setNegativeButton(getString(R.string.cancel), null)
					.setPositiveButton(getString(R.string.confirm), new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							String commanType = commandCodes.get(commandList2.get(position));
							sendCommand(commanType, "");
						}
					});
			builder.create();
			builder.show();
		} else if (cmd.equals("S71SJXM")) {
			// Shows an explanation as the message and sends the code with an empty value.
			AlertDialog.Builder builder = new Builder(CommandN.this);
			builder.setTitle(commandNames.get(commandList2.get(position)))
					.setMessage(R.string.PS_Anti_detection_mode).setNegativeButton(getString(R.string.cancel), null)
					.setPositiveButton(getString(R.string.confirm), new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							String commanType = commandCodes.get(commandList2.get(position));
							sendCommand(commanType, "");
						}
					});
			builder.create();
			builder.show();
		} else if (cmd.equals("S71173")) {

			LinearLayout layout = new LinearLayout(this);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(50, 20, 50, 0);
			String[] s = { getResources().getString(R.string.close), getResources().getString(R.string.open) };
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, s);
			final Spinner sp = new Spinner(this);
			sp.setAdapter(adapter);
			// auditorySetting is used directly as the spinner position. Without a stored status,
			// model type 700 starts on the second entry.
			if (!TextUtils.isEmpty(auditorySetting)) {
				try {
					sp.setSelection(Integer.valueOf(auditorySetting));
				} catch (Exception exception) {
					exception.printStackTrace();
				}
			} else {
				if (device.getModel() == 700) {
					sp.setSelection(1);
				}
			}
			layout.addView(sp);
			AlertDialog.Builder builder = new Builder(CommandN.this);
			builder.setTitle(commandNames.get(commandList2.get(position))).setView(layout)
					.setNegativeButton(getString(R.string.cancel), new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setPositiveButton(getString(R.string.confirm), new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							String commanType = commandCodes.get(commandList2.get(position));
							sendCommand(commanType, String.valueOf(sp.getSelectedItemPosition()));
						}
					});
			builder.create();
			builder.show();
		} else if (cmd.equals("S7101171")) {
			// Requires a number, prefilled from center, and sends it under code S7101.
			LinearLayout layout = new LinearLayout(this);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(50, 20, 50, 0);
			final EditText editText = new EditText(this);
			editText.setHint(R.string.master_number);
			editText.setFocusable(true);
			editText.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
			editText.setText(center);
			layout.addView(editText);

			AlertDialog.Builder builder = new Builder(CommandN.this);
			builder.setTitle(getResources().getString(R.string.set_master_number)).setView(layout)
					.setNegativeButton(getString(R.string.cancel), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setPositiveButton(getString(R.string.confirm), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							String masterNumber = editText.getText().toString();
							if (masterNumber.length() == 0) {
								showCommandDialog(position);
								return;
							}
							String commanType = commandCodes.get(commandList2.get(position));
							sendCommand(commanType, masterNumber);
						}
					});
			builder.create();
			builder.show();
		} else if (cmd.equals("changePwd")) {
			// Opens the password change screen for this device instead of a dialog.
			startActivity(new Intent(this, ChangePwd.class).putExtra("DeviceID", deviceId));
		} else {
			// Plain confirmation for keys with no parameters, and for keys whose branch above
			// required a send mode that did not match.
			AlertDialog.Builder builder = new Builder(CommandN.this);
			builder.setTitle(commandNames.get(commandList2.get(position)))
					.setMessage(R.string.Are_you_sure_to_send_the_command).setNegativeButton(getString(R.string.cancel), null)
					.setPositiveButton(getString(R.string.confirm), new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// In mode 0 the key itself is the SMS text, for example "where"; the
							// empty type is ignored on the SMS path.
							if (sendMode == 0) {
								sendCommand("", commandList2.get(position));
							} else {
								String commandType = commandCodes.get(commandList2.get(position));
								String values = "";
								// A code can carry preset values after '|'. "CODE|a" sends type
								// CODE with value "a", and "CODE|a|b" sends "a-b". Parts after the
								// third are dropped. A code without '|' is sent whole, with an
								// empty value.
								if (commandType != null && commandType.indexOf("|") > -1) {
									String[] strs = commandType.split("\\|");
									commandType = strs[0];
									if (strs.length == 1) {
										values = "";
									} else if (strs.length == 2) {
										values = strs[1];
									} else {
										values = strs[1] + "-" + strs[2];
									}
								}
								Log.i("Get", commandList2.get(position));
								sendCommand(commandType, values);
							}
						}
					});
			builder.create();
			builder.show();
		}

	}
	/** 左侧补'0'到指定长度 */
	public static String padLeft(String value, int length) {
		// Fills the result with '0' bytes (48) and copies the value to the right end, so
		// padLeft("80", 3) gives "080". Length counts bytes in the default charset. A value longer
		// than length gives a negative offset, and System.arraycopy throws.
		byte[] padded = new byte[length];
		byte[] bytes = value.getBytes();
		Arrays.fill(padded, (byte) 48);
		System.arraycopy(bytes, 0, padded, length - bytes.length, bytes.length);
		return new String(padded);
	}

	/**
	 * In mode 1 it posts the command to the API, and the reply comes back to onResponse as type 1.
	 * Every other mode sends params as one SMS to the device's number and shows a wait dialog that
	 * SMSReceiver closes. type is used only on the HTTP path.
	 */
	private void sendCommand(String type, String params) {
		if (sendMode == 1) {
			HttpRequest request = new HttpRequest(this, "http://app-server.example:8080/openapiv3.asmx", 1, true,
					"SendCommandByAPP");
			HashMap<String, Object> property = new HashMap<String, Object>();
			// The SN entry holds the Device object itself, alongside the id and the model.
			property.put("SN", device);
			property.put("DeviceID", deviceId);
			property.put("CommandType", type);
			property.put("Model", device.getModel());
			property.put("Paramter", params);
			request.setCallback(this);
			request.send(property);
		} else {
			// 短信方式发送
			String phone = device.getPhoneNum();
			// Kept so SMSReceiver can save the sent text with the record.
			content = params;
			// Both PendingIntents use request code 0 and no flags, so each send gets the same two
			// intents back from PendingIntent.getBroadcast.
			SmsManager.getDefault().sendTextMessage(phone, null, params,
					PendingIntent.getBroadcast(this, 0, new Intent(SEND_ACTION), 0),
					PendingIntent.getBroadcast(this, 0, new Intent(DELIVERY_ACTION), 0));
			// Not cancelable, so it stays until a broadcast reaches SMSReceiver.
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getResources().getString(R.string.command_sending));
			progressDialog.setCancelable(false);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.show();
		}
	}

	/**
	 * Stores the resolved label text under the key; a repeated key replaces the earlier label.
	 */
	private void putLabel(int resId, String key) {
		commandNames.put(key, getResources().getString(resId));
	}

	/**
	 * Arguments come as code then key, the reverse of the map's key-value order.
	 */
	private void putCommandCode(String code, String key) {
		commandCodes.put(key, code);
	}

	/**
	 * Handles all three HTTP replies on one callback, told apart by type: 0 is settings, 1 is a
	 * send result and 2 is a poll result.
	 */
	@Override
	public void onResponse(String method, int type, String data) {
		if (type == 0) {
			try {
				JSONObject json = new JSONObject(data);
				int state = json.getInt("state");
				// Fields are read in order. A missing field read with getString throws
				// JSONException, which the outer catch takes, so every field after it keeps its
				// old value. Reads guarded by has, and the sleep and power reads with their own
				// catch, tolerate missing fields.
				if (state == 0) {
					try {
						if (json.getString("sleep").length() > 0)
							sleepMode = Integer.parseInt(json.getString("sleep"));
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
					// An empty "timer" keeps the previous interval.
					if (json.has("timer"))
						if (json.getString("timer").length() > 0)
							timerInterval = json.getString("timer");
					vibLevels = json.getString("vib");
					// Model-specific fields are read only for models 21, 1, 159 and 90, whose
					// dialogs use them.
					if (device.getModel() == 21) {
						if (json.getString("ywsleep").length() > 0)
							dormancyIndex = Integer.parseInt(json.getString("ywsleep"));
						if (json.has("BSJWORKMODEL"))
							if (json.getString("BSJWORKMODEL").length() > 0)
								bsjWorkMode = Integer.parseInt(json.getString("BSJWORKMODEL"));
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
					// Model 159 reads uploadTime as an int after checking its text, and reads
					// center again into centerAddress.
					if (device.getModel() == 159) {
						if (json.getString("uploadTime").length() > 0)
							uploadTime = json.getInt("uploadTime");
						centerAddress = json.getString("center");
						bmdValue = json.getString("bmd");

					}
					// Model 90 reads the 808SF pair and the same BSJSPEED field that model 21
					// uses.
					if (device.getModel() == 90) {
						sf808Setting = json.getString("808SF");
						bsjSpeed = json.getString("BSJSPEED");
					}
					if (json.has("S7146"))
						s7146Value = json.getString("S7146");
					if (json.has("330S714"))
						positionInterval = json.getString("330S714");
					if (json.has("S7109"))
						shakeAlarmSetting = json.getString("S7109");
					if (json.has("S71173"))
						auditorySetting = json.getString("S71173");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (type == 1) {
			if (data.equals("waring_internet_error")) {
				Toast.makeText(this, R.string.command_save, 3000).show();
			} else if (data.equals("-1")) {
				Toast.makeText(this, R.string.device_notexist, Toast.LENGTH_LONG).show();
			} else if (data.equals("-2")) {
				Toast.makeText(this, R.string.device_offline, Toast.LENGTH_LONG).show();
			} else if (data.equals("-3")) {
				Toast.makeText(this, R.string.command_send_failed, Toast.LENGTH_LONG).show();
			} else if (data.equals("-4")) {
				Toast.makeText(this, R.string.command_invalid, Toast.LENGTH_LONG).show();
			} else if (data.equals("-5")) {
				Toast.makeText(this, R.string.command_save, Toast.LENGTH_LONG).show();
			} else if (data.equals("-9")) {
				Toast.makeText(this, R.string.shutdown_state_can_not_send_commands, Toast.LENGTH_LONG).show();
			} else {

				// Shows the wait dialog through its handler and replaces any timer left from a
				// previous send.
				showWaitHandler.sendEmptyMessage(0);
				if (pollTimer != null) {
					pollTimer.cancel();
					pollTimer.purge();
				}
				pollTimer = new Timer();
				pollTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						// The timer thread has no Looper, so one is prepared here before a Toast
						// is created on it, and quit once the Toast has shown, which ends the
						// thread; the dialog itself is closed through dismissHandler.
						Looper.prepare();
						// A non-null dialog means no final poll outcome arrived within 50 seconds,
						// so a timeout is shown and the dialog is closed.
						if (progressDialog != null) {
							Toast.makeText(CommandN.this, R.string.commandsendtimeout,
									Toast.LENGTH_LONG).show();
							dismissHandler.sendEmptyMessage(0);
						}
						// Cleared from the timer thread, so the next send finds no timer to
						// cancel.
						pollTimer = null;
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								Looper.myLooper().quit();
							}
						}, 4000L);
						Looper.loop();
					}
				}, 50000L); // 50秒后，如果progressDialog没有撤销，就关闭掉，防止无限等待

				// 开始查询指令执行结果
				sendAttempts = 1;
				// The reply must be an integer here, or Integer.parseInt throws
				// NumberFormatException. The first poll is posted at once.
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
						if (sendAttempts++ < 3) {
							// Each retry uses its own Timer, separate from the 50-second
							// pollTimer.
							new Timer().schedule(new TimerTask() {
								@Override
								public void run() {
									requestHandler.sendEmptyMessage(0);
								}
							}, 5000L); // 5秒之后再次取
						} else {
							Toast.makeText(this, R.string.commandsendtimeout, Toast.LENGTH_LONG).show();
							if (pollTimer != null) {
								pollTimer.cancel();
								pollTimer.purge();
							}
							dismissHandler.sendEmptyMessage(0);

						}
					} else {
						// A response means the device took the command, so settings are fetched
						// again to refresh the prefill values.
						requestDeviceSetInfo();
						Toast.makeText(this, R.string.commandsendsuccess, Toast.LENGTH_LONG).show();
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
					Toast.makeText(this, R.string.no_result, Toast.LENGTH_LONG).show();
				} else {

					if (pollTimer != null) {
						pollTimer.cancel();
						pollTimer.purge();
					}
					dismissHandler.sendEmptyMessage(0);
					Toast.makeText(this, R.string.getdataerror, Toast.LENGTH_LONG).show();

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Draws one row per key, with its label from commandNames and, when the label is in
	 * iconByLabel, its icon.
	 */
	private class CommandAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return commandList2.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position; the click handler works with positions, not items.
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
			// A new row is inflated on every call, and convertView is not reused.
			ViewHolder holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.command_item,
					parent, false);
			holder.icon = (ImageView) convertView.findViewById(R.id.iv);
			holder.label = (TextView) convertView.findViewById(R.id.tv_name);
			holder.label.setText(commandNames.get(commandList2.get(position)));
			if (iconByLabel.containsKey(commandNames.get(commandList2.get(position)))) {
				holder.icon.setImageResource(iconByLabel.get(commandNames.get(commandList2
						.get(position))));
			}
			return convertView;
		}
	}

	/**
	 * Closes the wait dialog on the main thread; the 50-second timer and the poll outcomes post
	 * here. A second message does nothing, because the field is null after the first.
	 */
	private Handler dismissHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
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
		// Both SMS receivers are always registered in onCreate, so they are unregistered without a
		// guard.
		unregisterReceiver(sendReceiver);
		unregisterReceiver(deliveryReceiver);
		unregisterUnreadReceiver();
	}

	/**
	 * Reapplies the skin and refreshes the badge whenever the screen returns to the front, since
	 * either may have changed on another screen.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		applyThemeBackgrounds();
		refreshUnreadBadge();
	}

	/**
	 * Refreshes the badge when the unread-count broadcast arrives.
	 */
	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			refreshUnreadBadge();
		}
	};

	/**
	 * Reads the unread count stored for the selected user. Above 99 it shows "99+", and zero or
	 * less hides the badge.
	 */
	private void refreshUnreadBadge() {
		if (Prefs.getInstance().getInt("UnReadMsg", Prefs.getInstance().getInt("SelectUserID")) > 0) {
			if (Prefs.getInstance().getInt("UnReadMsg", Prefs.getInstance().getInt("SelectUserID")) > 99) {
				unreadCountView.setText("99+");
			} else {
				unreadCountView.setText(Prefs.getInstance().getInt("UnReadMsg", Prefs.getInstance().getInt("SelectUserID"))
						+ "");
			}
			unreadCountView.setVisibility(View.VISIBLE);
		} else {
			unreadCountView.setVisibility(View.GONE);
		}
	}

	private void registerUnreadReceiver() {
		IntentFilter filter = new IntentFilter("OCWL.BrodcastForUnreadMsg");
		// Priority affects only ordered broadcasts, where receivers with higher priority get the
		// intent first.
		filter.setPriority(5);
		registerReceiver(refreshReceiver, filter);
	}

	/**
	 * The exception is swallowed so that a receiver that is not registered does not stop
	 * onDestroy.
	 */
	private void unregisterUnreadReceiver() {
		try {
			unregisterReceiver(refreshReceiver);
		} catch (Exception e) {
		}
	}

	/**
	 * Handles both the sent and the delivery broadcasts of an SMS. Any broadcast first closes the
	 * wait dialog, so whichever arrives first ends the wait.
	 */
	public class SMSReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			int resultCode = getResultCode();
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			if (action.equals(SEND_ACTION)) {
				switch (resultCode) {
				case Activity.RESULT_OK: {
					Toast.makeText(CommandN.this, R.string.Command_send_ok, Toast.LENGTH_LONG).show();
					// Saves a record with the device, time, mode, selected key and SMS text, only
					// when the send result is OK.
					DeviceConfig dc = new DeviceConfig();
					dc.deviceId = device.getId();
					dc.sendTime = dateTimeFormat.format(new Date());
					dc.sendMode = sendMode;
					// selectedPosition indexes commandList2 and must still point at the command that
					// was sent when this broadcast arrives.
					dc.command = commandList2.get(selectedPosition);
					dc.content = content;
					recordStore.save(dc);
					break;
				}

				// These failure codes show a failure toast; other non-OK send results are ignored.
				case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
				case SmsManager.RESULT_ERROR_RADIO_OFF:
				case SmsManager.RESULT_ERROR_NULL_PDU:
				case SmsManager.RESULT_ERROR_NO_SERVICE:
					Toast.makeText(CommandN.this, R.string.command_send_failed, Toast.LENGTH_LONG).show();
					break;
				default:
					break;
				}
			} else if (action.equals(DELIVERY_ACTION)) {
				// Delivery reports show a toast only for radio-off; other delivery failures pass
				// without a message.
				if (resultCode != Activity.RESULT_OK) {

					switch (resultCode) {
					case SmsManager.RESULT_ERROR_RADIO_OFF:
						Toast.makeText(CommandN.this, R.string.command_send_failed, Toast.LENGTH_LONG)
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
