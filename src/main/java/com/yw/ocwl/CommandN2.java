/*
 * Shows the remote-command menu for one tracking device and turns each menu choice into a request
 * to the command API. onCreate resolves the device and fills items with the labels that fit its
 * model code and its send-command flags. CommandAdapter lists those labels with icons from
 * toolsRes, and a tap opens a dialog in showCommandDialog that checks the input and calls
 * sendCommand. Every network reply comes back through onResponse, keyed by result type: 0 stores
 * the device's last reported settings in string fields that later dialogs use to preset their
 * controls, 1 and 10 report the send result, and 2 handles polling for the device's answer.
 * Polling is driven by pollHandler, pendingTimer, commandID and retryCount, while showWaitHandler
 * and dismissHandler share the single progress dialog.
 */
package com.yw.ocwl;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.app.TimePickerDialog.OnTimeSetListener;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.yw.data.DeviceDao;
import com.yw.model.Device;
import com.yw.utils.App;
import com.yw.utils.HttpRequest;
import com.yw.utils.Prefs;
import com.yw.utils.TextFormat;
import com.yw.views.ToastHelper;

import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class CommandN2 extends Activity implements HttpRequest.ApiCallback {
	private ListView lv;
	/**
	 * Menu labels in display order. Both the adapter rows and showCommandDialog look entries up by
	 * position and then compare the label text with resource strings, so the localized labels also
	 * act as the keys that pick a command.
	 */
	private List<String> items;
	/**
	 * Holds -1 when the intent carries no DeviceID extra; onCreate then falls back to the id saved
	 * in preferences.
	 */
	private int deviceID;
	private CommandAdapter adapter;
	/**
	 * The one progress dialog shown while waiting for a device answer. showWaitHandler creates it
	 * and dismissHandler clears it, and both null the field after dismissing, so a later dismiss
	 * never acts on a closed dialog.
	 */
	private ProgressDialog dialog;
	/**
	 * Intent extra "type". Only the exact value alarm_shock gives the vibration menu; null, empty
	 * or any other value gives the general menu.
	 */
	String strtype ;
	private Device device;
	/**
	 * Shared view fields reused across dialogs. Each branch of showCommandDialog that assigns them
	 * replaces the views of the previous dialog, and the confirm listeners read these fields when
	 * the button is clicked, so they always see the views of the dialog built last.
	 */
	LinearLayout layout;
	EditText editText,editText2,editText3;
	Spinner spinner,spinnerWork,spinnerSheBei;
	/**
	 * Runs the 5-second wait between polls. It is cancelled and purged before a new command starts
	 * polling and whenever polling ends with an answer, a timeout or an error.
	 */
	Timer pendingTimer;
	/**
	 * Last reported center number, from the key center in the settings reply. It prefills the
	 * master number, center number and click monitoring dialogs, and it stays null until that
	 * reply arrives, which leaves those fields blank.
	 */
	private String centerPhoneNumber;
	// type of the last command sent
	private String strLastCmdType;
	/**
	 * Counts the GetResponse polls made for the current command. It is reset to 1 on each accepted
	 * send, and onResponse stops polling once it reaches 3.
	 */
	private int retryCount;
	/**
	 * Id returned by the server for the last accepted command; every poll sends it so the answer
	 * matches that command.
	 */
	private int commandID;
	/**
	 * Reported BSJUPLOAD string. The back wake-up dialog parses it to preset its three sections;
	 * see the worked example there.
	 */
	private String timingUploadConfig ;
	/**
	 * Built field by field by the back wake-up confirm handler and sent as the BSJUPLOAD
	 * parameter. It is reset to empty at the start of each confirm, so values from an earlier
	 * attempt never leak in.
	 */
	private String timingUploadValue ;
	private TextView tv_unread;
	private String timerValue;// upload interval reported by the server

	/**
	 * Scratch state shared by the time-field listeners of several dialogs. Each click first loads
	 * it from the field text, then the picker callback writes hour and minute back into it before
	 * formatting, so only one picker should be in use at a time.
	 */
	private Calendar calendar = Calendar.getInstance();

	/**
	 * The start,end pair last sent by the sentinel dialog during this activity's life. Only that
	 * dialog sets it, and it prefills the same dialog on its next opening.
	 */
	private String sentinelRange;
	private TextView tv_title;

	/**
	 * Maps a menu label to its icon drawable. initIconMap fills it once, before the adapter
	 * exists, and CommandAdapter.getView reads it for every row.
	 */
	private Map<String,Integer> toolsRes;
	
	/**
	 * Parses and prints every time field in the dialogs, for example 07:30. A field that does not
	 * match this pattern makes parse throw ParseException, and each listener has its own fallback
	 * for that case.
	 */
	SimpleDateFormat format=new SimpleDateFormat("HH:mm");
	SimpleDateFormat format1=new SimpleDateFormat("HHmm");
	/**
	 * Raw values from the settings reply, stored under the keys listed in onResponse. They stay
	 * null until that reply arrives, and the dialogs that read them treat null or empty as nothing
	 * reported and keep their default selection.
	 */
	String workModeValue,shakeSettingValue,voxValue,removeAlertValue,audioValue,chaiChuValue,vibValue;
	/**
	 * Unlike the fields above, these start as empty strings. The monitor, switchgear and switch
	 * dialogs call equals on them directly, so before any reply they compare false and select
	 * close.
	 */
	String workModeTimings="";
	String shakeLevelValue="";
	String soundAlarmValue="";
	String monitorValue="";
	String switchgearValue="";
	String vibrationSwitchValue="";
	String voiceSwitchValue="";


	/**
	 * Resolves the device, builds the label list, wires the list view and then asks for the
	 * reported settings. items and toolsRes must both exist before the adapter is set, because
	 * getView reads both. The settings request returns asynchronously, so a dialog opened before
	 * the reply arrives shows default selections instead of the device's current values.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView. The layout supplies its own title bar (rl_title), which
		// applyTheme colors.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.command);
		strtype = getIntent().getStringExtra("type");
		// An intent without DeviceID falls back to the device id kept in preferences under
		// SelectDeviceID.
		this.deviceID = getIntent().getIntExtra("DeviceID", -1);
		if(this.deviceID == -1) {
			this.deviceID= Prefs.getInstance().getInt("SelectDeviceID");
		}
		// Everything below calls device methods without a null check, so the id must resolve to a
		// device App already holds.
		this.device = App.getInstance().getDevice(this.deviceID);
		tv_unread=(TextView)findViewById(R.id.tv_unread_msg);
		tv_title=(TextView)findViewById(R.id.tv_title);
		findViewById(R.id.btn_left).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		// The right title button opens the command history for the same device id.
		findViewById(R.id.btn_right).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CommandN2.this, CommandRecord.class);
				intent.putExtra("DeviceID", deviceID);
				startActivity(intent);
				
			}
		});
		// Must run before the adapter is created, because getView looks up every row icon in
		// toolsRes.
		initIconMap();
		items=new LinkedList<String>();
		// Vibration menu. The branches key on the model code, and a model with no branch here gets
		// an empty list.
		if (!TextUtils.isEmpty(strtype) && strtype.equals("alarm_shock")) {
			//防盗防震
			tv_title.setText(R.string.vibration_alarm);
			// Models 700 and 702 get only the shake level item in this menu.
			if(device.getModel() == 700||device.getModel() == 702)
			{
				items.add(getResources().getString(R.string.shake_level));
			}else if(device.getModel() == 83||device.getModel() == 74||device.getModel() == 84||device.getModel() == 79||device.getModel() == 73||device.getModel() == 85||device.getModel() == 86||device.getModel() == 81||device.getModel() == 77 || device.getModel() == 87 || device.getModel() == 82||device.getModel() == 78||device.getModel() == 88||device.getModel()==152) {
				items.add(getResources().getString(R.string.setfence));
				items.add(getResources().getString(R.string.removefence));
				items.add(getResources().getString(R.string.vibration_sensitivity));
			}else if(device.getModel() == 175){
				items.add(getResources().getString(R.string.setfence));
				items.add(getResources().getString(R.string.removefence));
				items.add(getResources().getString(R.string.shake_alarm2));
			}else if(device.getModel() == 177){
				items.add(getResources().getString(R.string.setfence));
				items.add(getResources().getString(R.string.removefence));
				items.add(getResources().getString(R.string.shake_phone_set));
			}else if(device.getModel() == 1){
				// Model 1 gets only the fence pair, which its dialogs send as WTWDZDBJ with 1 or 0
				// instead of SF or CF.
				items.add(getResources().getString(R.string.setfence));
				items.add(getResources().getString(R.string.removefence));
			}
		} else {
			// flags: oil off - oil on - set fence - remove fence
			if(!TextUtils.isEmpty(device.getSendCommand())){
				// Example: "1-0-1-1" adds oil off, set fence and remove fence in that order. A
				// string with fewer than four parts adds none of the four, and a part that is not
				// a number makes Integer.parseInt throw, which nothing in onCreate catches.
				String[] strs = device.getSendCommand().split("-");
				if(strs.length >= 4){
					if(Integer.parseInt(strs[0]) == 1){
						items.add(getResources().getString(R.string.oiloff));
					}
					if(Integer.parseInt(strs[1]) == 1){
						items.add(getResources().getString(R.string.oilon));
					}
				
					if(Integer.parseInt(strs[2]) == 1){
						items.add(getResources().getString(R.string.setfence));
					}
					if(Integer.parseInt(strs[3]) == 1){
						items.add(getResources().getString(R.string.removefence));
					}
				}
			}
			// Model-specific items are appended after the flag items, so the oil and fence entries
			// from the flags always come first in the list.
			if(device.getModel() == 127){
				items.add(getResources().getString(R.string.Set_Master_number));
				items.add(getResources().getString(R.string.GPS_work_hours));
				items.add(getResources().getString(R.string.upload_interval));
				items.add(getResources().getString(R.string.GPS_on));
				items.add(getResources().getString(R.string.GPS_off));
				items.add(getResources().getString(R.string.sentinel_tracking));
				items.add(getResources().getString(R.string.sentinel_tracking_close));
				items.add(getResources().getString(R.string.timing_tracking));
				items.add(getResources().getString(R.string.timing_GPS_on));
				items.add(getResources().getString(R.string.timing_GPS_off));
				items.add(getResources().getString(R.string.Restore_factory_settings));
			}else if(device.getModel() == 140){
				items.add(getResources().getString(R.string.back_wake_up_set));
			}else if(device.getModel() == 172){
				items.add(getResources().getString(R.string.Set_Master_number));
				items.add(getResources().getString(R.string.upload_interval));
			}else if(device.getModel() == 700||device.getModel() == 702){
				// Sub-model 701 of models 700 and 702 gets a single shutdown item and a factory
				// reset item; the others get separate remote shutdown and remote boot items.
				if(device.getModel2() == 701){
					items.add(getResources().getString(R.string.shutdown_hand_Boot));
					items.add(getResources().getString(R.string.work_model));
					items.add(getResources().getString(R.string.removeAlert));
					items.add(getResources().getString(R.string.auditory_function));
					items.add(getResources().getString(R.string.Restore_factory_settings));
				}else{
					items.add(getResources().getString(R.string.remote_shutdown));
					items.add(getResources().getString(R.string.remote_boot));
					items.add(getResources().getString(R.string.work_model));
					items.add(getResources().getString(R.string.removeAlert));
					items.add(getResources().getString(R.string.auditory_function));
				}
			}else if(device.getModel() == 83||device.getModel() == 74||device.getModel() == 84||device.getModel() == 79||device.getModel() == 73||device.getModel() == 85||device.getModel() == 86) {
				items.add(getResources().getString(R.string.work_model));
				items.add(getResources().getString(R.string.sound_alarm_setting));
				items.add(getResources().getString(R.string.monitor_setting));
				items.add(getResources().getString(R.string.remote_switchgear));
			}else if(device.getModel() == 87){
				items.add(getResources().getString(R.string.sound_alarm_setting));
				items.add(getResources().getString(R.string.monitor_setting));
			}else if(device.getModel() == 82){
				items.add(getResources().getString(R.string.sound_alarm_setting));
			}else if(device.getModel() == 165){
				items.add(getResources().getString(R.string.click_monitoring));
			}else if(device.getModel() == 103){
				items.add(getResources().getString(R.string.master_number2));
				items.add(getResources().getString(R.string.penetrate));
				items.add(getResources().getString(R.string.single_job_set));
				items.add(getResources().getString(R.string.boot_interval_set));
			}else if(device.getModel() == 175) {
				items.add(getResources().getString(R.string.oil_off_new));
				items.add(getResources().getString(R.string.oil_on_new));
				items.add(getResources().getString(R.string.master_number2));
				items.add(getResources().getString(R.string.upload_frequency));
				items.add(getResources().getString(R.string.removeAlert));
			}else if(device.getModel() == 177) {
				items.add(getResources().getString(R.string.upload_frequency));
				items.add(getResources().getString(R.string.Timezone));
			}
		}

		// The list shows items through CommandAdapter; a tap passes the row position straight to
		// showCommandDialog.
		lv = (ListView) findViewById(R.id.lv);
		adapter = new CommandAdapter(this);
		lv.setAdapter(adapter);
		// Keeps the list background from being painted black while scrolling over the layout's
		// background.
		lv.setCacheColorHint(Color.TRANSPARENT);  
		lv.setTextFilterEnabled(true); 
		// pos indexes items directly. showCommandDialog picks its branch by comparing that label
		// with resource strings in a fixed order, so two resources with the same text would always
		// take the first matching branch.
		lv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
									long id) {
				showCommandDialog(pos);
			}

		});
		
		// Only these models fetch settings here, while loadDeviceSetInfo below sends the same
		// GetDeviceSetInfo request for every model. For the listed models the request therefore
		// goes out twice, and each reply overwrites only the keys it contains.
		if(device.getModel() == 140||device.getModel() == 172||device.getModel() == 700||device.getModel() == 702||device.getModel() == 83||device.getModel() == 74||device.getModel() == 84||device.getModel() == 79||device.getModel() == 73||device.getModel() == 85||device.getModel() == 86||device.getModel() == 103 || device.getModel() == 175) {
			loadCommandSettings();
		}
		// Also called from onResume, so a skin chosen on another screen shows when the user comes
		// back.
		applyTheme();
		// Registered here and unregistered in onDestroy, so the badge follows broadcasts for the
		// whole life of the activity, even while it is in the background.
		registerUnreadReceiver();
		loadDeviceSetInfo();
	}
	/**
	 * Colors the title bar and the line under it from the current skin. Both views come from the
	 * command layout, so this must run after setContentView.
	 */
	private void applyTheme(){
		findViewById(R.id.rl_title).setBackgroundResource(App.getInstance().getSkin().getTitleBackground());
		View line = (View) findViewById(R.id.top_line);
		line.setBackgroundResource(App.getInstance().getSkin().getTopLineBackground());

	}
	/**
	 * Keys are localized label strings, so a lookup matches only labels built from the same
	 * resources in the same locale. Restore_factory_settings is put twice, and the later put wins,
	 * so its row shows ic_speeding rather than ic_fortification.
	 */
	private void initIconMap(){
		toolsRes = new HashMap<String, Integer>();
		toolsRes.put(getResources().getString(R.string.Set_Master_number), R.drawable.ic_number);
		toolsRes.put(getResources().getString(R.string.GPS_work_hours), R.drawable.ic_number);
		toolsRes.put(getResources().getString(R.string.upload_interval), R.drawable.ic_return);
		toolsRes.put(getResources().getString(R.string.GPS_on), R.drawable.ic_shutdown);
		toolsRes.put(getResources().getString(R.string.GPS_off), R.drawable.ic_shutdown);
		toolsRes.put(getResources().getString(R.string.sentinel_tracking), R.drawable.ic_fortification);
		toolsRes.put(getResources().getString(R.string.sentinel_tracking_close), R.drawable.ic_fortification);
		toolsRes.put(getResources().getString(R.string.timing_tracking), R.drawable.ic_fortification);
		toolsRes.put(getResources().getString(R.string.timing_GPS_on), R.drawable.ic_fortification);
		toolsRes.put(getResources().getString(R.string.timing_GPS_off), R.drawable.ic_fortification);
		toolsRes.put(getResources().getString(R.string.Restore_factory_settings), R.drawable.ic_fortification);
		toolsRes.put(getResources().getString(R.string.back_wake_up_set), R.drawable.ic_return);
		toolsRes.put(getResources().getString(R.string.upload_frequency), R.drawable.ic_upload);

		toolsRes.put(getResources().getString(R.string.Delete_Master_number), R.drawable.ic_number);
		toolsRes.put(getResources().getString(R.string.Set_SOS_number), R.drawable.ic_number);
		toolsRes.put(getResources().getString(R.string.Delete_SOS_number), R.drawable.ic_number);
		toolsRes.put(getResources().getString(R.string.Search_SOS_number), R.drawable.ic_number);
		toolsRes.put(getResources().getString(R.string.Revise_password), R.drawable.ic_number);
		toolsRes.put(getResources().getString(R.string.reg), R.drawable.ic_working_mode);
		toolsRes.put(getResources().getString(R.string.close_door), R.drawable.ic_working_mode);
		toolsRes.put(getResources().getString(R.string.open_door), R.drawable.ic_working_mode);
		toolsRes.put(getResources().getString(R.string.ARM), R.drawable.ic_fortification);
		toolsRes.put(getResources().getString(R.string.DimARM), R.drawable.ic_disarm);
		// 断油电
		toolsRes.put(getResources().getString(R.string.oilon), R.drawable.ic_on_oil);
		toolsRes.put(getResources().getString(R.string.oiloff), R.drawable.ic_off_oil);
		toolsRes.put(getResources().getString(R.string.oil_on_new), R.drawable.ic_on_oil);
		toolsRes.put(getResources().getString(R.string.oil_off_new), R.drawable.ic_off_oil);
		toolsRes.put(getResources().getString(R.string.Set_APN), R.drawable.ic_number);
		toolsRes.put(getResources().getString(R.string.Set_Auto_ARM_after_open_and_rest_10_mins), R.drawable.ic_fortification);
		toolsRes.put(getResources().getString(R.string.Auto_DisARM_after_closed_and_rest_10_mins), R.drawable.ic_fortification);
		toolsRes.put(getResources().getString(R.string.Start_engine_cut_ARM_by_external_power), R.drawable.ic_on_oil);
		toolsRes.put(getResources().getString(R.string.Close_engine_cut_ARM_by_external_power), R.drawable.ic_on_oil);
		toolsRes.put(getResources().getString(R.string.Shake_alarm_timespan), R.drawable.ic_shock);
		//震动报警
		toolsRes.put(getResources().getString(R.string.Shake_alarm), R.drawable.ic_shock);
		//SOS
		toolsRes.put(getResources().getString(R.string.SOS_alarm), R.drawable.ic_number);
		toolsRes.put(getResources().getString(R.string.Set_Move_Alarm), R.drawable.ic_number);
		toolsRes.put(getResources().getString(R.string.Disable_Move_Alarm), R.drawable.ic_number);
		// 设置超速
		toolsRes.put(getResources().getString(R.string.Set_OverSpeed_alarm), R.drawable.ic_speeding);
		toolsRes.put(getResources().getString(R.string.Disable_OverSpeed_alarm), R.drawable.ic_speeding);
		toolsRes.put(getResources().getString(R.string.SMS_GPRS_mode), R.drawable.ic_shock);
		toolsRes.put(getResources().getString(R.string.Real_time_location_query), R.drawable.ic_upload);
		toolsRes.put(getResources().getString(R.string.Lat_lon_positioning_and_web_links), R.drawable.ic_upload);
		toolsRes.put(getResources().getString(R.string.Set_auto_continuous_positioningSMS_mode), R.drawable.ic_upload);
		toolsRes.put(getResources().getString(R.string.Disable_auto_continuous_positioningSMS_mode), R.drawable.ic_upload);
		//电子围栏
		toolsRes.put(getResources().getString(R.string.Set_GEO_Fence), R.drawable.ic_upload);
		toolsRes.put(getResources().getString(R.string.Delete_GEO_Fence), R.drawable.ic_upload);
		toolsRes.put(getResources().getString(R.string.Listen_and_talk), R.drawable.ic_monitor);
		toolsRes.put(getResources().getString(R.string.Server_setting), R.drawable.ic_monitor);
		toolsRes.put(getResources().getString(R.string.Restart), R.drawable.ic_speeding);
		toolsRes.put(getResources().getString(R.string.Restore_factory_settings), R.drawable.ic_speeding);
		toolsRes.put(getResources().getString(R.string.Language), R.drawable.ic_speeding);
		toolsRes.put(getResources().getString(R.string.Timezone), R.drawable.ic_speeding);
		toolsRes.put(getResources().getString(R.string.Set_Sleep_mode), R.drawable.ic_speeding);
		toolsRes.put(getResources().getString(R.string.Disable_sleep), R.drawable.ic_speeding);
		//震动
		toolsRes.put(getResources().getString(R.string.Set_shake_alarm_times), R.drawable.ic_shock);
		toolsRes.put(getResources().getString(R.string.Set_monitor_mode), R.drawable.ic_monitor);
		toolsRes.put(getResources().getString(R.string.Set_positioning_mode), R.drawable.ic_number);
		toolsRes.put(getResources().getString(R.string.Check_Current_Status), R.drawable.ic_number);
		toolsRes.put(getResources().getString(R.string.Check_network_parameter), R.drawable.ic_number);
		toolsRes.put(getResources().getString(R.string.Check_other_parameter), R.drawable.ic_number);
		toolsRes.put(getResources().getString(R.string.Auto_ARM_time), R.drawable.ic_fortification);
		toolsRes.put(getResources().getString(R.string.Auto_DisARM_time), R.drawable.ic_disarm);
		toolsRes.put(getResources().getString(R.string.Move_upload_frequency), R.drawable.ic_upload);
		toolsRes.put(getResources().getString(R.string.Rest_upload_frequency), R.drawable.ic_upload);

		toolsRes.put(getResources().getString(R.string.ACC_ON), R.drawable.ic_on_oil);
		toolsRes.put(getResources().getString(R.string.ACC_OFF), R.drawable.ic_off_oil);
		toolsRes.put(getResources().getString(R.string.setfence), R.drawable.ic_fortification);
		toolsRes.put(getResources().getString(R.string.removefence), R.drawable.ic_disarm);

		toolsRes.put(getResources().getString(R.string.timing_upload), R.drawable.ic_return);
		toolsRes.put(getResources().getString(R.string.vibration_mode), R.drawable.ic_return);
		toolsRes.put(getResources().getString(R.string.timing_openOrClose), R.drawable.ic_shutdown);

		toolsRes.put(getResources().getString(R.string.work_model), R.drawable.ic_working_mode);
		toolsRes.put(getResources().getString(R.string.alarmVibration), R.drawable.ic_shock);
		toolsRes.put(getResources().getString(R.string.alarmVibrationOpen), R.drawable.ic_shock);
		toolsRes.put(getResources().getString(R.string.alarmVibrationClose), R.drawable.ic_shock);
		toolsRes.put(getResources().getString(R.string.authorized_person_set), R.drawable.ic_return);
		toolsRes.put(getResources().getString(R.string.call_back), R.drawable.ic_return);
		toolsRes.put(getResources().getString(R.string.Oil_on), R.drawable.ic_on_oil);
		toolsRes.put(getResources().getString(R.string.Oil_off), R.drawable.ic_off_oil);
		toolsRes.put(getResources().getString(R.string.SMS_alter_number), R.drawable.ic_message_remind);
		toolsRes.put(getResources().getString(R.string.set_speed_alarm), R.drawable.ic_speeding);
		toolsRes.put(getResources().getString(R.string.Anti_detection_mode), R.drawable.ic_tance);
		toolsRes.put(getResources().getString(R.string.Remote_restart), R.drawable.ic_restart);
		toolsRes.put(getResources().getString(R.string.Tracking_mode), R.drawable.ic_track);

		toolsRes.put(getResources().getString(R.string.vibration_sensitivity), R.drawable.ic_shock);

		toolsRes.put(getResources().getString(R.string.shake_level), R.drawable.ic_shock);
		toolsRes.put(getResources().getString(R.string.remote_control), R.drawable.ic_restart);
		toolsRes.put(getResources().getString(R.string.center_phoneNumber), R.drawable.ic_number);
		toolsRes.put(getResources().getString(R.string.vox), R.drawable.ic_tance);
		toolsRes.put(getResources().getString(R.string.removeAlert), R.drawable.ic_remove);
		toolsRes.put(getResources().getString(R.string.auditory_function), R.drawable.ic_listen);
		toolsRes.put(getResources().getString(R.string.shutdown_hand_Boot), R.drawable.ic_shutdown);

		toolsRes.put(getResources().getString(R.string.changePassword), R.drawable.ic_changepassword);
		toolsRes.put(getResources().getString(R.string.audio), R.drawable.yyjh_icon);

		toolsRes.put(getResources().getString(R.string.remote_shutdown), R.drawable.ic_shutdown);
		toolsRes.put(getResources().getString(R.string.remote_boot), R.drawable.ic_shutdown);
		toolsRes.put(getResources().getString(R.string.pattern_change), R.drawable.ic_working_mode);
		toolsRes.put(getResources().getString(R.string.sound_alarm_setting), R.drawable.ic_tance);
		toolsRes.put(getResources().getString(R.string.monitor_setting), R.drawable.ic_monitor);
		toolsRes.put(getResources().getString(R.string.remote_switchgear), R.drawable.ic_shutdown);
		toolsRes.put(getResources().getString(R.string.vibration_alarm_switch), R.drawable.ic_shock);
		toolsRes.put(getResources().getString(R.string.voice_activated_switch), R.drawable.ic_tance);
		toolsRes.put(getResources().getString(R.string.click_monitoring), R.drawable.ic_number);
		toolsRes.put(getResources().getString(R.string.master_number2), R.drawable.ic_number);
		toolsRes.put(getResources().getString(R.string.penetrate), R.drawable.ic_upload);
		toolsRes.put(getResources().getString(R.string.single_job_set), R.drawable.ic_working_mode);
		toolsRes.put(getResources().getString(R.string.boot_interval_set), R.drawable.ic_shutdown);
		toolsRes.put(getResources().getString(R.string.shake_alarm2), R.drawable.ic_shock);
		toolsRes.put(getResources().getString(R.string.shake_phone_set), R.drawable.ic_shock);
	}
	/**
	 * Opens the dialog for the tapped label. The branch is chosen by comparing items.get(pos) with
	 * resource strings in turn; the first match wins, and a label without a branch does nothing.
	 * Most branches build a view, preset it from reported settings, and on confirm check the input
	 * and call sendCommand. Every sendCommand call here uses result type 1 except the restart of
	 * model 175, which uses 10. Handlers that call showCommandDialog(pos) again open a fresh,
	 * empty copy of the same dialog after the first one closes.
	 */
	private void showCommandDialog(final int pos) {
		// Free-text dialog: whatever is typed, including an empty string, is sent unchanged as the
		// TOUCHUAN parameter.
		if(items.get(pos).equals(getResources().getString(R.string.penetrate))) {
			layout = new LinearLayout(CommandN2.this);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(50, 20, 50, 0);
			editText = new EditText(CommandN2.this);
			editText.setFocusable(true);
			layout.addView(editText);

			AlertDialog.Builder builder=new AlertDialog.Builder(CommandN2.this);
			builder.setTitle(items.get(pos))
					.setView(layout)
					.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setPositiveButton(getString(R.string.confirm),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							sendCommand("TOUCHUAN", editText.getText().toString(), 1);
						}
					});
			builder.create();
			builder.show();
		}else if(items.get(pos).equals(getResources().getString(R.string.Timezone))) {
			layout = new LinearLayout(CommandN2.this);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(50, 20, 50, 0);
			editText = new EditText(CommandN2.this);
			editText.setFocusable(true);
			// Number input that accepts a sign and a decimal point, for example -5.5. The text
			// goes out as the S7115 parameter without a range check.
			editText.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL|InputType.TYPE_NUMBER_FLAG_SIGNED|InputType.TYPE_CLASS_NUMBER);
			layout.addView(editText);

			AlertDialog.Builder builder=new AlertDialog.Builder(CommandN2.this);
			builder.setTitle(items.get(pos))
					.setView(layout)
					.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setPositiveButton(getString(R.string.confirm),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							sendCommand("S7115", editText.getText().toString(), 1);
						}
					});
			builder.create();
			builder.show();
		}else if(items.get(pos).equals(getResources().getString(R.string.shake_phone_set))) {
			// Phone number dialog that does not go through sendCommand. It saves the number as
			// device info on the server and then locally. Its layout and editText are local
			// variables that shadow the shared fields, so the views of other dialogs stay
			// untouched.
			final DeviceDao deviceDao = new DeviceDao();
			LinearLayout layout = new LinearLayout(CommandN2.this);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(50, 20, 50, 0);
			final EditText editText = new EditText(CommandN2.this);
			editText.setInputType(InputType.TYPE_CLASS_PHONE);
			editText.setText(device.getPhoneSOS());
			layout.addView(editText);

			AlertDialog.Builder builder=new AlertDialog.Builder(CommandN2.this);
			builder.setTitle(R.string.shake_phone_set)
					.setView(layout)
					.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setPositiveButton(getString(R.string.confirm),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							final String phoneSOS = editText.getText().toString().trim();
							// Uses result type 0 with its own callback below, so this reply never
							// reaches the settings branch of onResponse.
							HttpRequest httpRequest = new HttpRequest(CommandN2.this, 0, true, "UpdateDeviveInfo3");
							// The request sends every stored device field along with the new
							// phoneSOS, so the server receives the current values for all the
							// fields this dialog does not edit.
							HashMap<String, Object> paramsMap = new HashMap<String, Object>();
							paramsMap.put("loginName", Prefs.getInstance().getString("LoginName"));
							paramsMap.put("password", Prefs.getInstance().getString("LoginPwd"));
							paramsMap.put("deviceId", deviceID);
							paramsMap.put("loginType", Prefs.getInstance().getInt("LoginMode"));
							paramsMap.put("deviceName", device.getDeviceName());
							paramsMap.put("carNum", device.getCarNum());
							paramsMap.put("phoneNum", device.getPhoneNum());
							paramsMap.put("carUserName", device.getCarUserName());
							paramsMap.put("cellPhone", device.getCellPhone());
							paramsMap.put("phoneSOS", phoneSOS);
							paramsMap.put("isLBS", device.getIsLBS());
							paramsMap.put("isWifi", device.getIsWifi());
							httpRequest.setCallback(new HttpRequest.ApiCallback() {
								@Override
								public void onResponse(String requestName, int resultType, String data) {
									JSONObject jobject;
									try {
										jobject = new JSONObject(data);
										if(resultType == 0) {
											// Code 1 means the server accepted the change. Only
											// then are the in-memory Device and the local database
											// row updated, so a refused request leaves both
											// unchanged; any other code only shows a failure
											// toast.
											if (jobject.getInt("Code") == 1) {
												ContentValues values = new ContentValues();
												values.put("phoneSOS", phoneSOS);
												device.setPhoneSOS(phoneSOS);
												deviceDao.updateDevice(device.getId(), values);
												ToastHelper.makeText(R.string.updated_success).show();
											} else {
												ToastHelper.makeText(R.string.alter_fail).show();
											}
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							});
							httpRequest.send(paramsMap);
						}
					});
			builder.create();
			builder.show();
		}
		else if(items.get(pos).equals(getResources().getString(R.string.shake_alarm2))) {
			layout = new LinearLayout(CommandN2.this);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(50, 20, 50, 0);
			
			editText = new EditText(CommandN2.this);
			editText.setFocusable(true);
			editText.setHint(R.string.X_Vibration_Sensitivity_1_9_9_the_most_sensitive);
			editText.setInputType(InputType.TYPE_CLASS_NUMBER);
			layout.addView(editText);
			
			editText2 = new EditText(CommandN2.this);
			editText2.setFocusable(true);
			editText2.setHint(R.string.Y_Vibration_Sensitivity_1_9_9_the_most_sensitive);
			editText2.setInputType(InputType.TYPE_CLASS_NUMBER);
			layout.addView(editText2);
			
			editText3 = new EditText(CommandN2.this);
			editText3.setFocusable(true);
			editText3.setHint(R.string.Z_Vibration_Sensitivity_1_9_9_the_most_sensitive);
			editText3.setInputType(InputType.TYPE_CLASS_NUMBER);
			layout.addView(editText3);
			
			try{
				// vib is reported as x,y,z, so "3,5,9" fills 3, 5 and 9. With fewer than three
				// parts the access past the end throws after filling the earlier fields, and the
				// catch leaves the remaining fields empty.
				if(vibValue!=null && vibValue.length() >0){
					String[] vibs = vibValue.split(",");
					editText.setText(vibs[0]);
					editText2.setText(vibs[1]);
					editText3.setText(vibs[2]);
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			
			
			AlertDialog.Builder builder=new AlertDialog.Builder(CommandN2.this);
			builder.setTitle(items.get(pos))
				   .setView(layout)
				   .setNegativeButton(getString(R.string.cancel),new android.content.DialogInterface.OnClickListener(){

				       @Override
					   public void onClick(DialogInterface arg0, int arg1) {					      
					      arg0.dismiss();
				       }   
				    })
			.setPositiveButton(getString(R.string.confirm), new android.content.DialogInterface.OnClickListener(){

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Any empty axis gives a toast and reopens a blank copy of the dialog, so
					// values already typed must be entered again.
					if(editText.getText().toString().length()==0 || editText2.getText().toString().length()==0 || editText3.getText().toString().length()==0){
						Toast.makeText(CommandN2.this, R.string.parameter_error, Toast.LENGTH_LONG).show();
						showCommandDialog(pos);
						return;
					}
					// Each axis must be 1 to 9. For example 3, 5 and 0 fails on z and shows a
					// toast without sending, while 5, 5 and 5 sends S71ZDLMD with "5,5,5".
					int x_sd=TextFormat.typedNumber(editText.getText().toString());
					int y_sd=TextFormat.typedNumber(editText2.getText().toString());
					int z_sd=TextFormat.typedNumber(editText3.getText().toString());
					
					if(x_sd<1 || x_sd>9 || y_sd<1||y_sd>9 || z_sd<1 || z_sd>9){
						Toast.makeText(CommandN2.this, R.string.exceed_limit, Toast.LENGTH_LONG).show();
						return;
					}else{
						
						String vibSet=x_sd+","+y_sd+","+z_sd;
						sendCommand("S71ZDLMD", vibSet, 1);
					}
					
				}
			});
			builder.create();
			builder.show();
		}else if(items.get(pos).equals(getResources().getString(R.string.single_job_set))) {
			layout = new LinearLayout(CommandN2.this);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(50, 20, 50, 0);
			editText = new EditText(CommandN2.this);
			editText.setFocusable(true);
			editText.setHint(R.string.m_0_300);
			editText.setInputType(InputType.TYPE_CLASS_NUMBER);
			layout.addView(editText);

			AlertDialog.Builder builder=new AlertDialog.Builder(CommandN2.this);
			builder.setTitle(items.get(pos))
					.setView(layout)
					.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setPositiveButton(getString(R.string.confirm),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// An empty field reopens the dialog with no toast. A value from 0 to
							// 300 is sent as typed under TOUCHUAN1; anything else gives the limit
							// toast.
							if(editText.getText().toString().length()==0){
								showCommandDialog(pos);
							}else{
								int m=TextFormat.typedNumber(editText.getText().toString());
								if(m<0 || m>300){
									Toast.makeText(CommandN2.this, R.string.exceed_limit, Toast.LENGTH_LONG).show();
								}else{
									sendCommand("TOUCHUAN1", editText.getText().toString(), 1);
								}
							}
						}
					});
			builder.create();
			builder.show();
		}else if(items.get(pos).equals(getResources().getString(R.string.boot_interval_set))) {
			layout = new LinearLayout(CommandN2.this);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(50, 20, 50, 0);
			editText = new EditText(CommandN2.this);
			editText.setFocusable(true);
			editText.setHint(R.string.h_1_99);
			editText.setInputType(InputType.TYPE_CLASS_NUMBER);
			layout.addView(editText);

			AlertDialog.Builder builder=new AlertDialog.Builder(CommandN2.this);
			builder.setTitle(items.get(pos))
					.setView(layout)
					.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setPositiveButton(getString(R.string.confirm),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							if(editText.getText().toString().length()==0){
								showCommandDialog(pos);
							}else{
								int m=TextFormat.typedNumber(editText.getText().toString());
								// The accepted range is 1 to 99, as the hint shows; in range, the
								// typed text is sent unchanged under TOUCHUAN2.
								if(m<1 || m>99){
									Toast.makeText(CommandN2.this, R.string.exceed_limit, Toast.LENGTH_LONG).show();
								}else{
									sendCommand("TOUCHUAN2", editText.getText().toString(), 1);
								}
							}
						}
					});
			builder.create();
			builder.show();
		}else if(items.get(pos).equals(getResources().getString(R.string.oiloff)) || items.get(pos).equals(getResources().getString(R.string.oil_off_new))) {
			AlertDialog.Builder builder=new AlertDialog.Builder(CommandN2.this);
			builder.setTitle(items.get(pos))
					.setMessage(R.string.Are_you_sure_to_send_the_command)
					.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setPositiveButton(getString(R.string.confirm),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Models 87 and 82 take the N1-prefixed command type; every other
							// model gets DY. Neither sends a parameter.
							if(device.getModel() != 87 && device.getModel() != 82){
								sendCommand("DY", "", 1);
							}else {
								sendCommand("N1DY", "", 1);
							}
						}
					});
			builder.create();
			builder.show();
		}
		else if(items.get(pos).equals(getResources().getString(R.string.oilon)) || items.get(pos).equals(getResources().getString(R.string.oil_on_new))) {
			AlertDialog.Builder builder=new AlertDialog.Builder(CommandN2.this);
			builder.setTitle(items.get(pos))
					.setMessage(R.string.Are_you_sure_to_send_the_command)
					.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setPositiveButton(getString(R.string.confirm),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Same model split as oil off: N1HFY for models 87 and 82, HFY for all
							// others.
							if(device.getModel() != 87 && device.getModel() != 82){
								sendCommand("HFY", "", 1);
							}else {
								sendCommand("N1HFY", "", 1);
							}
						}
					});
			builder.create();
			builder.show();
		}else
			if(items.get(pos).equals(getResources().getString(R.string.setfence))) {
			AlertDialog.Builder builder=new AlertDialog.Builder(CommandN2.this);
			builder.setTitle(items.get(pos))
					.setMessage(R.string.Are_you_sure_to_send_the_command)
					.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setPositiveButton(getString(R.string.confirm),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Model 1 sets the fence through WTWDZDBJ with "1"; all other models
							// send SF with no parameter.
							if(device.getModel() == 1){
								sendCommand("WTWDZDBJ", "1", 1);
							}else{
								sendCommand("SF", "", 1);
							}
						}
					});
			builder.create();
			builder.show();
		}else if(items.get(pos).equals(getResources().getString(R.string.removefence))) {
			AlertDialog.Builder builder=new AlertDialog.Builder(CommandN2.this);
			builder.setTitle(items.get(pos))
					.setMessage(R.string.Are_you_sure_to_send_the_command)
					.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setPositiveButton(getString(R.string.confirm),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Mirror of set fence: WTWDZDBJ with "0" for model 1, CF for all
							// others.
							if(device.getModel() == 1){
								sendCommand("WTWDZDBJ", "0", 1);
							}else {
								sendCommand("CF", "", 1);
							}
						}
					});
			builder.create();
			builder.show();
		}else if(items.get(pos).equals(getResources().getString(R.string.back_wake_up_set))) {
			// Form for BSJUPLOAD with three independent sections, each turned on by its own
			// checkbox. Clock mode takes up to four HH:mm times, timing mode takes an interval of
			// 0 to 999, and week mode takes selected days plus one time. The confirm handler joins
			// the sections with '-' in that fixed order, so an unchecked section leaves an empty
			// slot instead of disappearing.
			layout = new LinearLayout(CommandN2.this);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(50, 20, 50, 0);
			final RelativeLayout clockWrapLayout=new RelativeLayout(this);
			clockWrapLayout.setBackgroundColor(Color.GRAY);
			// Row heights are given in dp and converted with dpToPx, so each row is 40 dp tall at
			// any screen density.
			LinearLayout.LayoutParams backParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(40),1);
			backParams.setMargins(0, 5, 0, 0);
			layout.addView(clockWrapLayout, backParams);
			final CheckBox checkBox = new CheckBox(this);
			checkBox.setBackgroundResource(R.drawable.cb_green);
			checkBox.setButtonDrawable(null);
			TextView textView = new TextView(CommandN2.this);
			textView.setText(R.string.clock_model);
			RelativeLayout.LayoutParams textparams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			textparams.addRule(RelativeLayout.CENTER_VERTICAL, 1);
			textparams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 1);
			textparams.setMargins(20, 0, 0, 0);
			RelativeLayout.LayoutParams checkParams=new RelativeLayout.LayoutParams(dpToPx(80), dpToPx(30));
			checkParams.addRule(RelativeLayout.CENTER_VERTICAL, 1);
			checkParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
			checkParams.setMargins(0, 0, 20, 0);
			clockWrapLayout.addView(textView,textparams);
			clockWrapLayout.addView(checkBox,checkParams);
			// Shared by the four clock fields and the week time field. The click loads calendar
			// from the field text, opens a 24-hour picker at that time, and writes the picked time
			// back into the same field in HH:mm form.
			final OnClickListener mOnClickListener=new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					final EditText editText=(EditText)arg0;
					try {
						calendar.setTime(format.parse(editText.getText().toString()));
					} catch (ParseException e) {
						e.printStackTrace();
						// Empty or unreadable text falls back to midnight of the current day, so
						// the picker opens at 00:00.
						Date d=new Date();
						d.setHours(0);
						d.setMinutes(0);
						d.setSeconds(0);
						calendar.setTime(d);
					}
					TimePickerDialog dialog = new TimePickerDialog(CommandN2.this, new OnTimeSetListener() {
						@Override
						public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
							calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
							calendar.set(Calendar.MINUTE, minute);
							editText.setText(format.format(calendar.getTime()));

						}
					}, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
					// Replaces the picker's negative button with one that empties the field. This
					// is the only way to clear a clock slot once a time has been picked.
					dialog.setButton(TimePickerDialog.BUTTON_NEGATIVE,getString(R.string.clean), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							editText.setText("");
						}
					});
					dialog.setTitle(R.string.time_select);
					dialog.show();
				}
			};

			final LinearLayout dateLayout1=new LinearLayout(this);
			LinearLayout.LayoutParams dateParam= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(40),1);
			dateParam.setMargins(0, 5, 0, 0);
			layout.addView(dateLayout1,dateParam);
			TextView textView1 = new TextView(this);
			textView1.setText(R.string.first_group);
			TextView textView2 = new TextView(this);
			textView2.setText(R.string.second_group);
			final EditText editText1=new EditText(CommandN2.this);
			// Fields that are not focusable never raise the keyboard, but they still receive
			// clicks, so a tap always opens the picker.
			editText1.setCursorVisible(false);
			editText1.setFocusable(false);
			editText1.setFocusableInTouchMode(false);
			editText1.setOnClickListener(mOnClickListener);
			final EditText editText2=new EditText(CommandN2.this);
			editText2.setCursorVisible(false);
			editText2.setFocusable(false);
			editText2.setFocusableInTouchMode(false);
			editText2.setOnClickListener(mOnClickListener);
			LinearLayout.LayoutParams layoutParams1=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT,1);
			layoutParams1.setMargins(20, 0, 0, 0);
			LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(dpToPx(80),dpToPx(40),1);
			layoutParams.setMargins(0, 0, 0, 0);
			dateLayout1.addView(textView1,layoutParams1);
			dateLayout1.addView(editText1,layoutParams);
			dateLayout1.addView(textView2,layoutParams1);
			dateLayout1.addView(editText2,layoutParams);

			final LinearLayout dateLayout2=new LinearLayout(this);
			LinearLayout.LayoutParams date2Param= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(40),1);
			date2Param.setMargins(0, 5, 0, 0);
			layout.addView(dateLayout2,date2Param);
			TextView textView21 = new TextView(this);
			textView21.setText(R.string.third_group);
			TextView textView22 = new TextView(this);
			textView22.setText(R.string.fourth_group);
			final EditText editText21=new EditText(CommandN2.this);
			editText21.setCursorVisible(false);
			editText21.setFocusable(false);
			editText21.setFocusableInTouchMode(false);
			editText21.setOnClickListener(mOnClickListener);
			final EditText editText22=new EditText(CommandN2.this);
			editText22.setCursorVisible(false);
			editText22.setFocusable(false);
			editText22.setFocusableInTouchMode(false);
			editText22.setOnClickListener(mOnClickListener);
			LinearLayout.LayoutParams layoutParams1_=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT,1);
			layoutParams1_.setMargins(20, 0, 0, 0);
			LinearLayout.LayoutParams layoutParams_=new LinearLayout.LayoutParams(dpToPx(80),dpToPx(40),1);
			layoutParams_.setMargins(0, 0, 0, 0);
			dateLayout2.addView(textView21,layoutParams1_);
			dateLayout2.addView(editText21,layoutParams_);
			dateLayout2.addView(textView22,layoutParams1_);
			dateLayout2.addView(editText22,layoutParams_);

			RelativeLayout weekWrapLayout=new RelativeLayout(this);
			weekWrapLayout.setBackgroundColor(Color.GRAY);
			LinearLayout.LayoutParams weekWrapLayoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(40),1);
			weekWrapLayoutParams.setMargins(0, 5, 0, 0);
			layout.addView(weekWrapLayout, weekWrapLayoutParams);
			final CheckBox checkBoxWeek = new CheckBox(this);
			checkBoxWeek.setBackgroundResource(R.drawable.cb_green);
			checkBoxWeek.setButtonDrawable(null);
			TextView textViewWeek = new TextView(CommandN2.this);
			textViewWeek.setText(R.string.week_model);
			RelativeLayout.LayoutParams textparams_=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			textparams_.addRule(RelativeLayout.CENTER_VERTICAL, 1);
			textparams_.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 1);
			textparams_.setMargins(20, 0, 0, 0);
			RelativeLayout.LayoutParams checkParams_=new RelativeLayout.LayoutParams(dpToPx(80), dpToPx(30));
			checkParams_.addRule(RelativeLayout.CENTER_VERTICAL, 1);
			checkParams_.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
			checkParams_.setMargins(0, 0, 20, 0);
			weekWrapLayout.addView(textViewWeek,textparams_);
			weekWrapLayout.addView(checkBoxWeek,checkParams_);

			LinearLayout weekLayout=new LinearLayout(this);
			weekLayout.setOrientation(LinearLayout.HORIZONTAL);
			LinearLayout.LayoutParams weekLayoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(40),1);
			weekLayoutParams.setMargins(0, 5, 0, 0);
			layout.addView(weekLayout, weekLayoutParams);
			LinearLayout.LayoutParams weekTextParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT,1);
			weekTextParams.setMargins(20, 0, 0, 0);
			TextView weekTitle=new TextView(this);
			weekTitle.setText(R.string.week);
			weekLayout.addView(weekTitle,weekTextParams);
			LinearLayout.LayoutParams weekTextParams1=new LinearLayout.LayoutParams(dpToPx(30), dpToPx(30),1);
			weekTextParams1.setMargins(20, 0, 0, 0);

			TextView weekText1=new TextView(this);
			weekText1.setText(R.string.Mon);
			weekLayout.addView(weekText1,weekTextParams1);
			TextView weekText2=new TextView(this);
			weekText2.setText(R.string.Tue);
			weekLayout.addView(weekText2,weekTextParams1);
			TextView weekText3=new TextView(this);
			weekText3.setText(R.string.Wed);
			weekLayout.addView(weekText3,weekTextParams1);
			TextView weekText4=new TextView(this);
			weekText4.setText(R.string.Thr);
			weekLayout.addView(weekText4,weekTextParams1);
			TextView weekText5=new TextView(this);
			weekText5.setText(R.string.Fri);
			weekLayout.addView(weekText5,weekTextParams1);
			TextView weekText6=new TextView(this);
			weekText6.setText(R.string.Sat);
			weekLayout.addView(weekText6,weekTextParams1);
			TextView weekText7=new TextView(this);
			weekText7.setText(R.string.Sun);
			weekLayout.addView(weekText7,weekTextParams1);

			// a selected day keeps itself as tag
			final OnClickListener weekClickListener=new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					TextView textView=(TextView)arg0;
					// The tag is the only selection state. Both the confirm handler and the preset
					// loop treat a non-null tag as a selected day, so the background alone decides
					// nothing.
					if(textView.getTag() == null){
						textView.setBackgroundResource(R.drawable.day_select_icon);
						textView.setTag(textView);
					}else{
						textView.setBackgroundColor(Color.TRANSPARENT);
						textView.setTag(null);
					}
				}
			};
			// Array index i stands for day number i+1, so Monday is 1 and Sunday is 7 in both the
			// stored string and the sent value.
			final TextView[] weekTextViews=new TextView[]{weekText1,weekText2,weekText3,weekText4,weekText5,weekText6,weekText7};
			for(int i=0;i<weekTextViews.length;i++){
				weekTextViews[i].setOnClickListener(weekClickListener);
				weekTextViews[i].setGravity(Gravity.CENTER);
			}

			LinearLayout dateLayout=new LinearLayout(this);
			LinearLayout.LayoutParams dateLayoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,dpToPx(40),1);
			dateLayoutParams.setMargins(0, 5, 0, 0);
			layout.addView(dateLayout,dateLayoutParams);
			TextView textViewDate = new TextView(this);
			textViewDate.setText(R.string.time);
			final EditText editTextDate=new EditText(CommandN2.this);
			editTextDate.setCursorVisible(false);
			editTextDate.setFocusable(false);
			editTextDate.setFocusableInTouchMode(false);
			editTextDate.setOnClickListener(mOnClickListener);
			LinearLayout.LayoutParams layoutParamsDate1=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT,1);
			layoutParamsDate1.setMargins(20, 0, 0, 0);
			LinearLayout.LayoutParams layoutParams2=new LinearLayout.LayoutParams(dpToPx(80),dpToPx(40),1);
			layoutParams2.setMargins(0, 0, 0, 0);
			dateLayout.addView(textViewDate,layoutParamsDate1);
			dateLayout.addView(editTextDate,layoutParams2);

			RelativeLayout timingWarpLayout=new RelativeLayout(this);
			timingWarpLayout.setBackgroundColor(Color.GRAY);
			LinearLayout.LayoutParams timingWarpLayoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(40),1);
			timingWarpLayoutParams.setMargins(0, 5, 0, 0);
			layout.addView(timingWarpLayout, timingWarpLayoutParams);
			final CheckBox timingCheckBox = new CheckBox(this);
			timingCheckBox.setBackgroundResource(R.drawable.cb_green);
			timingCheckBox.setButtonDrawable(null);
			TextView tvTiming = new TextView(CommandN2.this);
			tvTiming.setText(R.string.timing_model);
			RelativeLayout.LayoutParams textparamsTiming=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			textparamsTiming.addRule(RelativeLayout.CENTER_VERTICAL, 1);
			textparamsTiming.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 1);
			textparamsTiming.setMargins(20, 0, 0, 0);
			RelativeLayout.LayoutParams checkParamsTiming=new RelativeLayout.LayoutParams(dpToPx(80), dpToPx(30));
			checkParamsTiming.addRule(RelativeLayout.CENTER_VERTICAL, 1);
			checkParamsTiming.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
			checkParamsTiming.setMargins(0, 0, 20, 0);
			timingWarpLayout.addView(tvTiming,textparamsTiming);
			timingWarpLayout.addView(timingCheckBox,checkParamsTiming);

			LinearLayout timingLayout=new LinearLayout(this);
			LinearLayout.LayoutParams timingParams= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, dpToPx(40),1);
			timingParams.setMargins(0, 5, 0, 0);
			layout.addView(timingLayout, timingParams);
			TextView tvTimingRight = new TextView(this);
			tvTimingRight.setText(R.string.timing_PS);
			final EditText editTextTiming=new EditText(CommandN2.this);
			editTextTiming.setFocusable(true);
			editTextTiming.setInputType(InputType.TYPE_CLASS_NUMBER);
			LinearLayout.LayoutParams layoutParamsTiming=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT,1);
			layoutParamsTiming.setMargins(10, 0, 0, 0);
			LinearLayout.LayoutParams layoutParamsTiming2=new LinearLayout.LayoutParams(dpToPx(80),dpToPx(40),1);
			layoutParamsTiming2.setMargins(20, 0, 0, 0);
			timingLayout.addView(editTextTiming,layoutParamsTiming2);
			timingLayout.addView(tvTimingRight,layoutParamsTiming);

			// config format: clock times - timing interval - week flag,days,time
			if(timingUploadConfig!=null && timingUploadConfig.length() > 3){
				// Example: "08:00,12:00--1,135,0930" checks clock mode and fills two slots, leaves
				// timing mode unchecked and blank, checks week mode, marks Mon, Wed and Fri, and
				// shows 09:30. A value of three characters or fewer is ignored completely.
				String[] configParts = timingUploadConfig.split("-");
				if(configParts.length > 0){
					if(configParts[0].length() >0){
						checkBox.setChecked(true);
					}
					String[] clockTimes=configParts[0].split(",");
					if(clockTimes.length>0){
						editText1.setText(clockTimes[0]);
					}
					if(clockTimes.length>1){
						editText2.setText(clockTimes[1]);
					}
					if(clockTimes.length>2){
						editText21.setText(clockTimes[2]);
					}
					if(clockTimes.length>3){
						editText22.setText(clockTimes[3]);
					}
				}
				if(configParts.length>1){
					if(configParts[1].length() >0){
						timingCheckBox.setChecked(true);
					}
					editTextTiming.setText(configParts[1]);
				}
				if(configParts.length > 2){
					String[] weekSets=configParts[2].split(",");
					// Java's split drops trailing empty strings, so the unchecked week value "0,,"
					// gives a single part and this block is skipped. A checked week always stores
					// exactly three parts.
					if(weekSets.length==3){
						if(Integer.parseInt(weekSets[0]) ==1 ){
							checkBoxWeek.setChecked(true);
						}
						if(weekSets[1].length() >0){
							for(int i=0;i<weekTextViews.length;i++){
								// Every digit of the day string marks its day, in any order: "61"
								// selects Mon and Sat.
								if(weekSets[1].indexOf(String.valueOf(i+1))>-1){
									weekTextViews[i].setBackgroundResource(R.drawable.day_select_icon);
									weekTextViews[i].setTag(weekTextViews[i]);
								}

							}
						}
						if(weekSets[2].length()>0){
							// Expects the four digits HHmm that the confirm handler stores, so
							// "0930" shows as 09:30.
							editTextDate.setText(weekSets[2].subSequence(0, 2) + ":" + weekSets[2].subSequence(2, 4));
						}
					}
				}
			}
			AlertDialog.Builder builder=new AlertDialog.Builder(CommandN2.this);
			builder.setTitle(items.get(pos))
					.setView(layout)
					.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							try {
								// Sets the private mShowing flag of the Dialog superclass back to
								// true before dismissing. A dialog held open by a failed confirm,
								// as described below, then still closes on cancel.
								Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
								field.setAccessible(true);
								field.set(dialog, true);
							} catch (Exception e) {
								e.printStackTrace();
							}
							dialog.dismiss();
						}
					}).setPositiveButton(getString(R.string.confirm),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							try {
								// mShowing=false keeps the dialog open when input is invalid
								Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
								field.setAccessible(true);
								// Set to true first, so a valid confirm lets the builder's
								// automatic dismiss close the dialog even if an earlier invalid
								// attempt left the flag false. Each invalid path below sets it
								// back to false before returning.
								field.set(dialog, true);

								timingUploadValue="";
								if(checkBox.isChecked()){
									// Clock mode checked with all four slots empty shows a toast
									// and keeps the dialog open without sending.
									if(editText1.getText().toString().trim().length()==0 && editText2.getText().toString().trim().length()==0
											&& editText21.getText().toString().trim().length()==0 && editText22.getText().toString().trim().length()==0){
										Toast.makeText(CommandN2.this, R.string.select_clock_model_PS1, Toast.LENGTH_LONG).show();
										field.set(dialog, false);
										return;
									}else{
										// Each non-empty slot is appended with a trailing comma,
										// and the last comma is then stripped. Empty slots are
										// skipped, so 08:00 in slot 1 and 18:00 in slot 4 give
										// "08:00,18:00".
										if(editText1.getText().toString().trim().length()>0){
											timingUploadValue +=editText1.getText().toString().trim()+",";
										}
										if(editText2.getText().toString().trim().length()>0){
											timingUploadValue +=editText2.getText().toString().trim()+",";
										}
										if(editText21.getText().toString().trim().length()>0){
											timingUploadValue +=editText21.getText().toString().trim()+",";
										}
										if(editText22.getText().toString().trim().length()>0){
											timingUploadValue +=editText22.getText().toString().trim()+",";
										}
										if(timingUploadValue.length()>0){
											timingUploadValue=timingUploadValue.substring(0,timingUploadValue.length()-1);
										}
									}
								}
								// The separator is appended even when clock mode is unchecked,
								// which keeps the timing and week sections in fixed positions.
								timingUploadValue +="-";
								if(timingCheckBox.isChecked()){
									if(editTextTiming.getText().toString().trim().length()==0){
										Toast.makeText(CommandN2.this, R.string.select_timing_model_PS1, Toast.LENGTH_LONG).show();
										field.set(dialog, false);
										return;
									}else{
										// The interval must be 0 to 999. A number too large for an
										// int makes parseInt throw; the outer catch logs it,
										// nothing is sent, and because the flag is already true
										// the dialog closes.
										if(Integer.parseInt(editTextTiming.getText().toString().trim())<0||Integer.parseInt(editTextTiming.getText().toString().trim())>999){
											Toast.makeText(CommandN2.this, R.string.select_timing_model_PS2, Toast.LENGTH_LONG).show();
											field.set(dialog, false);
											return;
										}else{
											timingUploadValue +=editTextTiming.getText().toString().trim();
										}
									}
								}
								timingUploadValue +="-";
								if(checkBoxWeek.isChecked()){
									String selectValues="";
									for(int i=0;i<weekTextViews.length;i++){
										if(weekTextViews[i].getTag()!=null){
											// Day digits are appended in Monday-to-Sunday order no
											// matter the tap order, so tapping Sat and then Mon
											// gives "16".
											selectValues+=String.valueOf(i+1);
										}
									}
									if(selectValues == null || selectValues.length()==0){
										Toast.makeText(CommandN2.this, R.string.select_week_model_PS1, Toast.LENGTH_LONG).show();
										field.set(dialog, false);
										return;
									}else{
										if(editTextDate.getText().toString().trim().length() == 0){
											Toast.makeText(CommandN2.this, R.string.select_week_model_PS2, Toast.LENGTH_LONG).show();
											field.set(dialog, false);
											return;
										}else{
											// Example: Mon and Sat at 09:30 add "1,16,0930"; the
											// colon is removed to match the four-digit form the
											// preset code reads back.
											timingUploadValue += "1," + selectValues + "," + editTextDate.getText().toString().trim().replace(":", "");
										}
									}
								}else{
									// An unchecked week adds "0,,". With only 08:00 in clock mode
									// the full value is "08:00--0,,".
									timingUploadValue +="0,"+",";
								}
								// Also sent when every section is unchecked; the value is then
								// "--0,,".
								sendCommand("BSJUPLOAD", timingUploadValue, 1);

							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
			builder.create();
			builder.show();
		}else if(items.get(pos).equals(getResources().getString(R.string.GPS_work_hours))) {
			layout = new LinearLayout(CommandN2.this);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(50, 20, 50, 0);
			editText = new EditText(CommandN2.this);
			editText.setHint(R.string.time_5_4320_minute);
			editText.setFocusable(true);
			editText.setInputType(InputType.TYPE_CLASS_NUMBER);
			layout.addView(editText);

			AlertDialog.Builder builder=new AlertDialog.Builder(CommandN2.this);
			builder.setTitle(items.get(pos))
					.setView(layout)
					.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setPositiveButton(getString(R.string.confirm),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							String editTxt=editText.getText().toString();
							if(editTxt.length()==0){
								showCommandDialog(pos);
							}else{
								int m=TextFormat.typedNumber(editTxt);
								// The accepted range is 5 to 4320, minutes according to the hint.
								// In range, the typed text goes out under 330S711.
								if(m<5 || m>4320){
									Toast.makeText(CommandN2.this, R.string.exceed_limit, Toast.LENGTH_LONG).show();
								}else{
									sendCommand("330S711", editText.getText().toString(), 1);
								}
							}
						}
					});
			builder.create();
			builder.show();
		}else if(items.get(pos).equals(getResources().getString(R.string.upload_interval)) || items.get(pos).equals(getResources().getString(R.string.upload_frequency))) {

			layout = new LinearLayout(CommandN2.this);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(50, 20, 50, 0);
			editText = new EditText(CommandN2.this);

			// The hint and any preset depend on the model. Models 172, 175 and 177 prefill the
			// reported timer value when there is one, and models 175 and 177 also show the 5 to
			// 3600 hint.
			if(device.getModel() == 127){
				editText.setHint(R.string.time_1_240_hour);
			}else if(device.getModel() == 172) {
				if (timerValue != null)
					editText.setText(timerValue);
			}else if(device.getModel() == 175 || device.getModel() == 177){
				editText.setHint(R.string.upload_place_5_3600);
				if (timerValue != null){
					editText.setText(timerValue);
				}
			}else{
				editText.setHint(R.string.time_2_48_hour);
			}
			editText.setFocusable(true);
			editText.setInputType(InputType.TYPE_CLASS_NUMBER);
			layout.addView(editText);

			AlertDialog.Builder builder=new AlertDialog.Builder(CommandN2.this);
			builder.setTitle(items.get(pos))
					.setView(layout)
					.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setPositiveButton(getString(R.string.confirm),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							String edtTxt=editText.getText().toString();
							if(edtTxt.length()==0){
								showCommandDialog(pos);
							}else{
								// Model 172 sends the typed text under S7122 without any range
								// check.
								if(device.getModel() == 172){
									sendCommand("S7122", editText.getText().toString(), 1);
								}else
								{
									// Ranges by model: 127 takes 1 to 240, 175 and 177 take 5 to
									// 3600, and every other model takes 2 to 48. For example, 4 on
									// model 177 gives the limit toast and nothing is sent.
									int m=TextFormat.typedNumber(edtTxt);
									if(device.getModel() == 127){
										if(m<1 || m>240){
											Toast.makeText(CommandN2.this, R.string.exceed_limit, Toast.LENGTH_LONG).show();
											return;
										}
									}else if(device.getModel() == 175 || device.getModel() == 177){
										if(m<5 || m>3600){
											Toast.makeText(CommandN2.this, R.string.exceed_limit, Toast.LENGTH_LONG).show();
											return;
										}
									}else{
										if(m<2 || m>48){
											Toast.makeText(CommandN2.this, R.string.exceed_limit, Toast.LENGTH_LONG).show();
											return;
										}
									}
									// Models 175 and 177 use S7122, the same type as model 172;
									// the rest use 330S714.
									if(device.getModel() == 175 || device.getModel() == 177){
										sendCommand("S7122", editText.getText().toString(), 1);
									}else {
										sendCommand("330S714", editText.getText().toString(), 1);
									}
								}
							}
						}
					});
			builder.create();
			builder.show();
		}else if(items.get(pos).equals(getResources().getString(R.string.Set_Master_number)) || items.get(pos).equals(getResources().getString(R.string.master_number2))) {

			layout = new LinearLayout(CommandN2.this);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(50, 20, 50, 0);
			editText = new EditText(CommandN2.this);
			editText.setHint(R.string.Phone_Number);
			editText.setFocusable(true);
			editText.setInputType(InputType.TYPE_CLASS_PHONE);
			// Prefilled with the reported center number. The confirm sends the raw text under
			// S7101, even when it is empty.
			editText.setText(centerPhoneNumber);
			layout.addView(editText);

			AlertDialog.Builder builder=new AlertDialog.Builder(CommandN2.this);
			builder.setTitle(items.get(pos))
					.setView(layout)
					.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setPositiveButton(getString(R.string.confirm),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							sendCommand("S7101", editText.getText().toString(), 1);
						}
					});
			builder.create();
			builder.show();
		}else
			if(items.get(pos).equals(getResources().getString(R.string.Restore_factory_settings))) {
			// Sub-model 701 only asks for confirmation and sends K5CONTROL with "03". Every other
			// model asks for the login password before sending S7113.
			if(device.getModel2() == 701){
				AlertDialog.Builder builder=new AlertDialog.Builder(CommandN2.this);
				builder.setTitle(items.get(pos))
						.setMessage(R.string.Are_you_sure_to_send_the_command)
						.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).setPositiveButton(getString(R.string.confirm),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								sendCommand("K5CONTROL", "03", 1);
							}
						});
				builder.create();
				builder.show();
			}else{
				layout = new LinearLayout(CommandN2.this);
				layout.setOrientation(LinearLayout.VERTICAL);
				layout.setPadding(50, 20, 50, 0);
				editText = new EditText(CommandN2.this);
				editText.setHint(R.string.Login_Password);
				editText.setFocusable(true);
				layout.addView(editText);

				AlertDialog.Builder builder=new AlertDialog.Builder(CommandN2.this);
				builder.setTitle(items.get(pos))
						.setView(layout)
						.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).setPositiveButton(getString(R.string.confirm),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								String editTxt = editText.getText().toString();
								String savedPwd = Prefs.getInstance().getString("LoginPwd");
								// The typed text must equal the saved login password, or a fixed
								// literal when no password is saved. An empty or wrong entry
								// reopens the dialog with no message.
								boolean hasSavedPwd = savedPwd != null && savedPwd.length() != 0;
								if (editTxt.length() == 0) {
									showCommandDialog(pos);
								} else if (hasSavedPwd ? editTxt.equals(savedPwd) : editTxt.equals("123456")) {
									sendCommand("S7113", "", 1);
								} else {
									showCommandDialog(pos);
								}
							}
						});
				builder.create();
				builder.show();
			}

		}else
			if(items.get(pos).equals(getResources().getString(R.string.GPS_on))) {
			// The GPS and timing GPS dialogs below only ask for confirmation and send a fixed
			// command type with an empty parameter.
			AlertDialog.Builder builder=new AlertDialog.Builder(CommandN2.this);
			builder.setTitle(items.get(pos))
					.setMessage(R.string.Are_you_sure_to_send_the_command)
					.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setPositiveButton(getString(R.string.confirm),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							sendCommand("330S712", "", 1);
						}
					});
			builder.create();
			builder.show();
		}else
			if(items.get(pos).equals(getResources().getString(R.string.GPS_off))) {
			AlertDialog.Builder builder=new AlertDialog.Builder(CommandN2.this);
			builder.setTitle(items.get(pos))
					.setMessage(R.string.Are_you_sure_to_send_the_command)
					.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setPositiveButton(getString(R.string.confirm),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							sendCommand("330S713", "", 1);
						}
					});
			builder.create();
			builder.show();
		}else
			if(items.get(pos).equals(getResources().getString(R.string.timing_GPS_on))) {
			AlertDialog.Builder builder=new AlertDialog.Builder(CommandN2.this);
			builder.setTitle(items.get(pos))
					.setMessage(R.string.Are_you_sure_to_send_the_command)
					.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setPositiveButton(getString(R.string.confirm),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							sendCommand("S71330K", "", 1);
						}
					});
			builder.create();
			builder.show();
		}else
			if(items.get(pos).equals(getResources().getString(R.string.timing_GPS_off))) {
			AlertDialog.Builder builder=new AlertDialog.Builder(CommandN2.this);
			builder.setTitle(items.get(pos))
					.setMessage(R.string.Are_you_sure_to_send_the_command)
					.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setPositiveButton(getString(R.string.confirm),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							sendCommand("S71330G", "", 1);
						}
					});
			builder.create();
			builder.show();
		}else
			if(items.get(pos).equals(getResources().getString(R.string.timing_tracking))) {
			// Model 104 only confirms and sends S71D. Every other model gets the interval and
			// start time form below.
			if(device.getModel() == 104){
				AlertDialog.Builder builder=new AlertDialog.Builder(CommandN2.this);
				builder.setTitle(items.get(pos))
						.setMessage(R.string.Are_you_sure_to_send_the_command)
						.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).setPositiveButton(getString(R.string.confirm),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								sendCommand("S71D", "", 1);
							}
						});
				builder.create();
				builder.show();
			}else{
				// Works like the back wake-up time listener, but its picker has no clear button,
				// so a picked time can only be changed, not removed.
				OnClickListener mOnClickListener=new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						final EditText editText=(EditText)arg0;
						try {
							calendar.setTime(format.parse(editText.getText().toString()));
						} catch (ParseException e) {
							e.printStackTrace();
							Date d=new Date();
							d.setHours(0);
							d.setMinutes(0);
							d.setSeconds(0);
							calendar.setTime(d);
						}
						TimePickerDialog dialog = new TimePickerDialog(CommandN2.this, new OnTimeSetListener() {
							@Override
							public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
								calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
								calendar.set(Calendar.MINUTE, minute);
								editText.setText(format.format(calendar.getTime()));

							}
						}, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
						dialog.show();
					}
				};
				layout = new LinearLayout(CommandN2.this);
				layout.setOrientation(LinearLayout.VERTICAL);
				layout.setPadding(50, 20, 50, 0);
				editText = new EditText(CommandN2.this);
				editText.setHint(R.string.time_2_24_hour);
				editText.setFocusable(true);
				editText.setInputType(InputType.TYPE_CLASS_NUMBER);
				layout.addView(editText);

				editText2 = new EditText(CommandN2.this);
				editText2.setHint(R.string.timing_tracking);
				editText2.setCursorVisible(false);
				editText2.setFocusable(false);
				editText2.setFocusableInTouchMode(false);
				layout.addView(editText2);
				editText2.setOnClickListener(mOnClickListener);
				AlertDialog.Builder builder=new AlertDialog.Builder(CommandN2.this);
				builder.setTitle(items.get(pos))
						.setView(layout)
						.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).setPositiveButton(getString(R.string.confirm),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Interval and start time are joined with '-', for example
								// "6-08:30". Neither field is checked, so two empty fields send
								// "-".
								sendCommand("330S715", editText.getText().toString() + "-" + editText2.getText().toString(), 1);
							}
						});
				builder.create();
				builder.show();
			}

		}else
			if(items.get(pos).equals(getResources().getString(R.string.sentinel_tracking))) {
			String[] ranges = null;
			// The length test skips a bare ",", the value stored when both fields were sent empty.
			if(sentinelRange!=null && sentinelRange.length() >1){
				ranges=sentinelRange.split(",");
			}
			final OnClickListener mOnClickListener=new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					final EditText editText=(EditText)arg0;
					try {
						calendar.setTime(format.parse(editText.getText().toString()));
					} catch (ParseException e) {
						e.printStackTrace();
						Date d=new Date();
						d.setHours(0);
						d.setMinutes(0);
						d.setSeconds(0);
						calendar.setTime(d);
					}
					TimePickerDialog dialog = new TimePickerDialog(CommandN2.this, new OnTimeSetListener() {
						@Override
						public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
							calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
							calendar.set(Calendar.MINUTE, minute);
							editText.setText(format.format(calendar.getTime()));

						}
					}, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
					dialog.show();
				}
			};
			layout = new LinearLayout(CommandN2.this);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(50, 20, 50, 0);
			editText = new EditText(CommandN2.this);
			editText.setCursorVisible(false);
			editText.setFocusable(false);
			editText.setFocusableInTouchMode(false);
			if(ranges!=null && ranges.length>=1){
				editText.setText(ranges[0]);
			}
			layout.addView(editText);

			editText2 = new EditText(CommandN2.this);
			editText2.setCursorVisible(false);
			editText2.setFocusable(false);
			editText2.setFocusableInTouchMode(false);
			if(ranges!=null && ranges.length>=2){
				editText2.setText(ranges[1]);
			}
			layout.addView(editText2);
			editText.setOnClickListener(mOnClickListener);
			editText2.setOnClickListener(mOnClickListener);

			AlertDialog.Builder builder=new AlertDialog.Builder(CommandN2.this);
			builder.setTitle(items.get(pos))
					.setView(layout)
					.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setPositiveButton(getString(R.string.confirm),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Stored before sending so the dialog reopens with the same pair, for
							// example "22:00,06:00", even if the command later fails.
							sentinelRange= editText.getText().toString()+","+editText2.getText().toString();
							sendCommand("330S7133",sentinelRange, 1);
						}
					});
			builder.create();
			builder.show();
		}
		else if(items.get(pos).equals(getResources().getString(R.string.sentinel_tracking_close))) {
			AlertDialog.Builder builder=new AlertDialog.Builder(CommandN2.this);
			builder.setTitle(items.get(pos))
					.setMessage(R.string.Are_you_sure_to_send_the_command)
					.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setPositiveButton(getString(R.string.confirm),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							sendCommand("S71330DDG", "", 1);
						}
					});
			builder.create();
			builder.show();
		}
		else if(items.get(pos).equals(getResources().getString(R.string.work_model))) {
			// The nine listed models use the N1MODE form in the else branch. All other models use
			// this K5WORK form with smart, general sleep and deep sleep modes.
			if(device.getModel() != 83&&device.getModel() != 74&&device.getModel() != 84&&device.getModel() != 79&&device.getModel() != 73&&device.getModel() != 85&&device.getModel() != 86&&device.getModel() != 87  && device.getModel() != 82){
				layout=new LinearLayout(CommandN2.this);
				layout.setOrientation(LinearLayout.VERTICAL);
				layout.setPadding(50, 20, 50, 0);

				final RadioGroup radioGroup=new RadioGroup(CommandN2.this);
				radioGroup.setOrientation(LinearLayout.VERTICAL);
				final RadioButton radioButton0=new RadioButton(CommandN2.this);
				// Ids 0, 1 and 2 let the change listener and the confirm handler switch on the
				// checked id directly.
				radioButton0.setId(0);
				radioButton0.setText(R.string.Smart_mode);
				radioGroup.addView(radioButton0);
				final RadioButton radioButton1=new RadioButton(CommandN2.this);
				radioButton1.setId(1);
				radioButton1.setText(R.string.General_sleep_mode);
				radioGroup.addView(radioButton1);
				final RadioButton radioButton2=new RadioButton(CommandN2.this);
				radioButton2.setId(2);
				radioButton2.setText(R.string.Deep_sleep_mode);
				// Deep sleep is not offered to model 702 or sub-model 701, so those devices can
				// choose only modes 0 and 1.
				if(device.getModel()!=702 && device.getModel2() != 701){
					radioGroup.addView(radioButton2);
				}
				layout.addView(radioGroup);

				// Seven choices; the confirm handler maps positions 0 to 6 to 10, 20, 40, 60, 120,
				// 240 and 300, and the preset below maps back the same way.
				String[] smartArray=new String[]{getResources().getString(R.string.second_10),
						getResources().getString(R.string.second_20),
						getResources().getString(R.string.second_40),
						getResources().getString(R.string.second_60),
						getResources().getString(R.string.second_120),
						getResources().getString(R.string.second_240),
						getResources().getString(R.string.second_300)};
				ArrayAdapter<String> smartArrayAdapter=new ArrayAdapter<String>(CommandN2.this, android.R.layout.simple_spinner_item, smartArray);
				RelativeLayout.LayoutParams smartParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);

				final RelativeLayout smartLayout=new RelativeLayout(CommandN2.this);
				smartLayout.setLayoutParams(smartParams);
				spinnerWork=new Spinner(CommandN2.this);
				spinnerWork.setAdapter(smartArrayAdapter);
				spinnerWork.setLayoutParams(smartParams);
				smartLayout.addView(spinnerWork);

				TextView tvClickHint=new TextView(CommandN2.this);
				RelativeLayout.LayoutParams hintParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
				hintParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
				hintParams.addRule(RelativeLayout.CENTER_VERTICAL);
				hintParams.leftMargin=120;
				tvClickHint.setLayoutParams(hintParams);
				tvClickHint.setText(R.string.click_select_time);
				tvClickHint.setTextColor(Color.rgb(174, 174, 174));
				smartLayout.addView(tvClickHint);

				layout.addView(smartLayout);

				// Ten choices; the confirm handler maps positions 0 to 9 to 10, 30, 60, 120, 240,
				// 360, 480, 600, 720 and 1440, and the preset below uses the same table in
				// reverse.
				String[] generalArray=new String[]{getResources().getString(R.string.second_600),
						getResources().getString(R.string.second_1800),
						getResources().getString(R.string.second_3600),
						getResources().getString(R.string.second_7200),
						getResources().getString(R.string.second_14400),
						getResources().getString(R.string.second_21600),
						getResources().getString(R.string.second_28800),
						getResources().getString(R.string.second_36000),
						getResources().getString(R.string.second_43200),
						getResources().getString(R.string.second_86400)};
				ArrayAdapter<String> generalArrayAdapter=new ArrayAdapter<String>(CommandN2.this, android.R.layout.simple_spinner_item, generalArray);
				RelativeLayout.LayoutParams generalParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
				final RelativeLayout generalLayout=new RelativeLayout(CommandN2.this);
				generalLayout.setLayoutParams(generalParams);

				spinnerSheBei=new Spinner(CommandN2.this);
				spinnerSheBei.setAdapter(generalArrayAdapter);
				spinnerSheBei.setLayoutParams(generalParams);
				generalLayout.addView(spinnerSheBei);

				TextView tvHint2=new TextView(CommandN2.this);
				RelativeLayout.LayoutParams hint2Params=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
				hint2Params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
				hint2Params.addRule(RelativeLayout.CENTER_VERTICAL);
				hint2Params.rightMargin=120;
				tvHint2.setLayoutParams(hint2Params);
				tvHint2.setText(R.string.click_select_time);
				tvHint2.setTextColor(Color.rgb(174, 174, 174));
				generalLayout.addView(tvHint2);
				layout.addView(generalLayout);

				// Start time for deep sleep, picked with a 24-hour picker. It uses its own
				// Calendar rather than the shared field and falls back to 00:00 when the text
				// holds no colon.
				editText=new EditText(CommandN2.this);
				editText.setFocusable(false);
				editText.setFocusableInTouchMode(false);
				editText.setHint(R.string.startTime);

				editText.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						String timeStr=editText.getText().toString().trim();
						int hour=0;
						int minuite=0;
						if(!TextUtils.isEmpty(timeStr)&&timeStr.contains(":")){
							Calendar calendar=Calendar.getInstance();
							try {
								calendar.setTime(format.parse(timeStr));
								hour=calendar.get(Calendar.HOUR_OF_DAY);
								minuite=calendar.get(Calendar.MINUTE);
							} catch (ParseException e) {
								e.printStackTrace();
							}
						}
						TimePickerDialog dialog = new TimePickerDialog(CommandN2.this,
								new TimePickerDialog.OnTimeSetListener() {
									@Override
									public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
										Calendar calendar=Calendar.getInstance();
										calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
										calendar.set(Calendar.MINUTE, minute);
										editText.setText(format.format(calendar.getTime()));
									}
								}, hour, minuite, true);
						dialog.show();
					}
				});
				layout.addView(editText);

				// Repeat value for deep sleep; the confirm handler accepts 1 to 24.
				editText2=new EditText(CommandN2.this);
				editText2.setInputType(InputType.TYPE_CLASS_PHONE);
				editText2.setHint(R.string.openOrCloseTime_PS);
				layout.addView(editText2);

				// Shows only the controls of the checked mode: smart shows the first spinner,
				// general sleep the second, and deep sleep the two text fields.
				radioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (checkedId){
							case 0:
								smartLayout.setVisibility(View.VISIBLE);
								generalLayout.setVisibility(View.GONE);
								editText.setVisibility(View.GONE);
								editText2.setVisibility(View.GONE);
								break;
							case 1:
								smartLayout.setVisibility(View.GONE);
								generalLayout.setVisibility(View.VISIBLE);
								editText.setVisibility(View.GONE);
								editText2.setVisibility(View.GONE);
								break;
							case 2:
								smartLayout.setVisibility(View.GONE);
								generalLayout.setVisibility(View.GONE);
								editText.setVisibility(View.VISIBLE);
								editText2.setVisibility(View.VISIBLE);
								break;
							default:
								break;
						}

					}
				});
				// reported value format: mode code,time
				String modeTime="";
				// Parses the reported "code,time". For example "02,120" gives code 2, and
				// Integer.valueOf("02") is 2, so general sleep is checked with spinner position 3.
				int modeCode=0;
				if(!TextUtils.isEmpty(workModeValue)&&workModeValue.contains(",")){
					String[] spstr=workModeValue.split(",");
					modeCode=Integer.valueOf(spstr[0]);
					modeTime=spstr[1];
				}
				// A missing value or a code outside 1 to 3 checks smart mode. Checking a radio
				// also fires the change listener above, so visibility follows.
				if(modeCode>=1&&modeCode<=3){
					switch (modeCode){
						case 1:
							radioButton0.setChecked(true);
							break;
						case 2:
							radioButton1.setChecked(true);
							break;
						case 3:
							radioButton2.setChecked(true);
							break;
					}
				}else{
					radioButton0.setChecked(true);
				}

				if(modeCode == 1){
					smartLayout.setVisibility(View.VISIBLE);
					generalLayout.setVisibility(View.GONE);
					editText.setVisibility(View.GONE);
					editText2.setVisibility(View.GONE);
					// A reported time that is not in the table leaves the spinner at position 0.
					switch (Integer.valueOf(modeTime)){
						case 10:
							spinnerWork.setSelection(0);
							break;
						case 20:
							spinnerWork.setSelection(1);
							break;
						case 40:
							spinnerWork.setSelection(2);
							break;
						case 60:
							spinnerWork.setSelection(3);
							break;
						case 120:
							spinnerWork.setSelection(4);
							break;
						case 240:
							spinnerWork.setSelection(5);
							break;
						case 300:
							spinnerWork.setSelection(6);
							break;
					}
				} else if(modeCode == 2){
					smartLayout.setVisibility(View.GONE);
					generalLayout.setVisibility(View.VISIBLE);
					editText.setVisibility(View.GONE);
					editText2.setVisibility(View.GONE);
					switch (Integer.valueOf(modeTime)){
						case 10:
							spinnerSheBei.setSelection(0);
							break;
						case 30:
							spinnerSheBei.setSelection(1);
							break;
						case 60:
							spinnerSheBei.setSelection(2);
							break;
						case 120:
							spinnerSheBei.setSelection(3);
							break;
						case 240:
							spinnerSheBei.setSelection(4);
							break;
						case 360:
							spinnerSheBei.setSelection(5);
							break;
						case 480:
							spinnerSheBei.setSelection(6);
							break;
						case 600:
							spinnerSheBei.setSelection(7);
							break;
						case 720:
							spinnerSheBei.setSelection(8);
							break;
						case 1440:
							spinnerSheBei.setSelection(9);
							break;
					}
				}else if(modeCode == 3){
					smartLayout.setVisibility(View.GONE);
					generalLayout.setVisibility(View.GONE);
					editText.setVisibility(View.VISIBLE );
					editText2.setVisibility(View.VISIBLE );
					// The deep sleep time is reported as "start-repeat", for example "08:00-6",
					// and is split back into the two fields.
					if(modeTime.contains("-")){
						String[] spStrs=modeTime.split("-");
						editText.setText(spStrs[0]);
						editText2.setText(spStrs[1]);
					}
				}

				AlertDialog.Builder builder=new AlertDialog.Builder(CommandN2.this);
				builder.setTitle(items.get(pos)). setView(layout)
						.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								arg0.dismiss();
							}
						}).setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						// Starts as the reported value; the checked radio then replaces it with a
						// freshly built parameter.
						String paramString=workModeValue;
						switch (radioGroup.getCheckedRadioButtonId()){
							case 0:
								// The code is sent with a leading zero and the spinner value after
								// a comma; position 2 in smart mode gives "01,40".
								paramString = "01,";
								switch (spinnerWork.getSelectedItemPosition()){
									case 0:
										paramString="01,"+"10";
										break;
									case 1:
										paramString="01,"+"20";
										break;
									case 2:
										paramString="01,"+"40";
										break;
									case 3:
										paramString="01,"+"60";
										break;
									case 4:
										paramString="01,"+"120";
										break;
									case 5:
										paramString="01,"+"240";
										break;
									case 6:
										paramString="01,"+"300";
										break;
								}
								break;
							case 1:
								paramString = "02,";
								switch (spinnerSheBei.getSelectedItemPosition()){
									case 0:
										paramString="02,"+"10";
										break;
									case 1:
										paramString="02,"+"30";
										break;
									case 2:
										paramString="02,"+"60";
										break;
									case 3:
										paramString="02,"+"120";
										break;
									case 4:
										paramString="02,"+"240";
										break;
									case 5:
										paramString="02,"+"360";
										break;
									case 6:
										paramString="02,"+"480";
										break;
									case 7:
										paramString="02,"+"600";
										break;
									case 8:
										paramString="02,"+"720";
										break;
									case 9:
										paramString="02,"+"1440";
										break;
								}
								break;
							case 2:
								// Deep sleep needs a start time, and the repeat field must hold 1
								// to 24. An empty repeat field returns without any toast and sends
								// nothing.
								if(TextUtils.isEmpty(editText.getText().toString().trim())){
									Toast.makeText(CommandN2.this, R.string.enter_time_PS, Toast.LENGTH_LONG).show();
									return;
								}
								if(!TextUtils.isEmpty(editText2.getText().toString().trim())){
									int relax=TextFormat.typedNumber(editText2.getText().toString().trim());
									if(relax<1||relax>24){
										Toast.makeText(CommandN2.this, R.string.entered_correctly_please, Toast.LENGTH_LONG).show();
										return;
									}
									// Example: start 08:00 with repeat 6 gives "03,08:00-6".
									paramString = "03,"+editText.getText().toString().trim()+"-"+editText2.getText().toString().trim();
								}else{
									return;
								}
								break;
							default:
								break;
						}
						sendCommand("K5WORK", paramString, 1);
					}
				});
				builder.create();
				builder.show();

			}else {
				// N1MODE form for the listed models. Its spinners and text fields are local final
				// variables, so the shared fields of other dialogs stay untouched.
				LinearLayout layout = new LinearLayout(CommandN2.this);
				layout.setOrientation(LinearLayout.VERTICAL);
				layout.setPadding(50, 20, 50, 0);
				String[] items2 = null;
				// Model 79 gets only two labels, so the third mode is never offered to it. Models
				// 84 and 86 get a third label set, and the rest get the default three.
				String[] items77 = new String[]{getString(R.string.vehicle_consume_power_static_power_saving_mode), getString(R.string.fixed_time_positioning_mode)};
				String[] items83_86 = new String[]{getString(R.string.view_mode_at_any_time2), getString(R.string.vehicle_consume_power_static_power_saving_mode2), getString(R.string.fixed_time_positioning_mode)};
				if (device.getModel() == 79) {
					items2 = items77;
				} else if (device.getModel() == 84 || device.getModel() == 86) {
					items2 = items83_86;
				} else
					items2 = new String[]{getString(R.string.view_mode_at_any_time), getString(R.string.vehicle_consume_power_static_power_saving_mode), getString(R.string.fixed_time_positioning_mode)};

				ArrayAdapter<String> workmode_adapter = new ArrayAdapter<String>(CommandN2.this, android.R.layout.simple_spinner_item, items2);
				final Spinner spinner = new Spinner(CommandN2.this);
				spinner.setAdapter(workmode_adapter);
				layout.addView(spinner);

				final EditText editText = new EditText(CommandN2.this);
				editText.setHint(R.string.vehicle_consume_power_static_power_saving_mode_hint);
				editText.setInputType(InputType.TYPE_CLASS_NUMBER);
				layout.addView(editText);

				// Eight choices; the confirm handler maps positions 0 to 7 to 10, 20, 30, 60, 180,
				// 360, 720 and 1440.
				String[] item_workmode_selectTime_2 = new String[]{
						getString(R.string.second_600),
						getString(R.string.second_1200),
						getString(R.string.second_1800),
						getString(R.string.second_3600),
						getString(R.string.second_10800),
						getString(R.string.second_21600),
						getString(R.string.second_43200),
						getString(R.string.second_86400)};

				ArrayAdapter<String> workmode_adapterSelectTime_2 = new ArrayAdapter<String>(CommandN2.this, android.R.layout.simple_spinner_item, item_workmode_selectTime_2);
				final Spinner spinnerSheBei = new Spinner(CommandN2.this);
				spinnerSheBei.setAdapter(workmode_adapterSelectTime_2);
				spinnerSheBei.setVisibility(View.GONE);
				layout.addView(spinnerSheBei);

				final EditText editText3 = new EditText(CommandN2.this);
				editText3.setHint(R.string.timing_boot_mode_hint1);
				editText3.setInputType(InputType.TYPE_CLASS_NUMBER);
				editText3.setKeyListener(null);
				editText3.setFocusable(false);
				editText3.setFocusableInTouchMode(false);
				editText3.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						String timeStr = editText3.getText().toString().trim();
						int hour = 0;
						int minuite = 0;
						if (!TextUtils.isEmpty(timeStr) && timeStr.contains(":")) {
							Calendar calendar = Calendar.getInstance();
							try {
								calendar.setTime(format.parse(timeStr));
								hour = calendar.get(Calendar.HOUR_OF_DAY);
								minuite = calendar.get(Calendar.MINUTE);
							} catch (ParseException e) {
								e.printStackTrace();
							}
						}
						TimePickerDialog dialog = new TimePickerDialog(CommandN2.this,
								new TimePickerDialog.OnTimeSetListener() {
									@Override
									public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
										Calendar calendar = Calendar.getInstance();
										calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
										calendar.set(Calendar.MINUTE, minute);
										editText3.setText(format.format(calendar.getTime()));
									}
								}, hour, minuite, true);
						dialog.show();

					}
				});

				layout.addView(editText3);

				final EditText editText2 = new EditText(CommandN2.this);
				editText2.setHint(R.string.timing_boot_mode_hint2);
				editText2.setInputType(InputType.TYPE_CLASS_NUMBER);
				editText2.setVisibility(View.GONE);
				layout.addView(editText2);

				// Mode 0 hides every extra field, mode 1 shows the interval field, and mode 2
				// shows the interval spinner.
				spinner.setOnItemSelectedListener(new OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1, int pos, long arg3) {
						switch (pos) {
							case 0:
								editText.setVisibility(View.GONE);
								spinnerSheBei.setVisibility(View.GONE);
								editText3.setVisibility(View.GONE);
								editText2.setVisibility(View.GONE);
								break;
							case 1:
								editText.setVisibility(View.VISIBLE);
								spinnerSheBei.setVisibility(View.GONE);
								editText3.setVisibility(View.GONE);
								editText2.setVisibility(View.GONE);
								break;
							case 2:
								editText.setVisibility(View.GONE);
								spinnerSheBei.setVisibility(View.VISIBLE);
								editText3.setVisibility(View.GONE);
								editText2.setVisibility(View.GONE);
								break;
							default:
								break;
						}

					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {

					}
				});

				// "2,0" is tested first because it shares the leading 2 with interval mode.
				// "1,300" selects mode 1 with 300 filled in, and "2,180" selects mode 2 at
				// position 4.
				if (!TextUtils.isEmpty(workModeTimings)) {
					if(workModeTimings.equals("2,0")){
						spinner.setSelection(0);
					}else {
						String[] timeTemps = workModeTimings.split(",");
						if (timeTemps[0].equals("1")) {
							spinner.setSelection(1);
							editText.setText(timeTemps[1]);
						} else if (timeTemps[0].equals("2")) {
							spinner.setSelection(2);
							// A reported interval that is not in the table, including 10, leaves
							// position 0, which sends 10.
							if (timeTemps[1].equals("20")) {
								spinnerSheBei.setSelection(1);
							} else if (timeTemps[1].equals("30")) {
								spinnerSheBei.setSelection(2);
							} else if (timeTemps[1].equals("60")) {
								spinnerSheBei.setSelection(3);
							} else if (timeTemps[1].equals("180")) {
								spinnerSheBei.setSelection(4);
							} else if (timeTemps[1].equals("360")) {
								spinnerSheBei.setSelection(5);
							} else if (timeTemps[1].equals("720")) {
								spinnerSheBei.setSelection(6);
							} else if (timeTemps[1].equals("1440")) {
								spinnerSheBei.setSelection(7);
							} else {
								spinnerSheBei.setSelection(0);
							}

						}
					}
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(CommandN2.this);
				builder.setTitle(items.get(pos)).setView(layout)
						.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).setPositiveButton(getString(R.string.confirm),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								String relax = "";
								switch (spinner.getSelectedItemPosition()) {
									case 0:
										// Mode 0 sends "2,0", the same string the preset above
										// treats as mode 0, and shows an extra hint toast.
										sendCommand("N1MODE", "2,0", 1);
										Toast.makeText(CommandN2.this, R.string.view_mode_at_any_time_PS, Toast.LENGTH_LONG).show();
										break;
									case 1:
										String interval = editText.getText().toString().trim();
										if (TextUtils.isEmpty(interval)) {
											Toast.makeText(CommandN2.this, R.string.entered_correctly_please, Toast.LENGTH_LONG).show();
											showCommandDialog(pos);
											return;
										}
										// The interval must be 10 to 3600. For example, 5 gives a
										// toast and reopens a fresh, empty dialog.
										int relaxInt = TextFormat.typedNumber(interval);
										if (relaxInt < 10 || relaxInt > 3600) {
											Toast.makeText(CommandN2.this, R.string.entered_correctly_please, Toast.LENGTH_LONG).show();
											showCommandDialog(pos);
											return;
										}
										sendCommand("N1MODE", "1,"+interval, 1);
										break;

									case 2:
										switch (spinnerSheBei.getSelectedItemPosition()) {
											case 0:
												relax = "10";
												break;
											case 1:
												relax = "20";
												break;
											case 2:
												relax = "30";
												break;
											case 3:
												relax = "60";
												break;
											case 4:
												relax = "180";
												break;
											case 5:
												relax = "360";
												break;
											case 6:
												relax = "720";
												break;
											case 7:
												relax = "1440";
												break;
										}
										// Example: position 4 sends "2,180".
										sendCommand("N1MODE", "2," + relax, 1);
										break;
									default:
										break;
								}
							}
						});
				builder.create();
				builder.show();
			}
		}
		else if(items.get(pos).equals(getResources().getString(R.string.shake_level))) {
			layout = new LinearLayout(CommandN2.this);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(50, 20, 50, 0);
			String[] array=new String[]{getResources().getString(R.string.close),
					getResources().getString(R.string.shake_level1),
					getResources().getString(R.string.shake_level2),
					getResources().getString(R.string.shake_level3),
					getResources().getString(R.string.shake_level4),
					getResources().getString(R.string.shake_level5),
			};
			ArrayAdapter<String> mSpinner_adapter=new ArrayAdapter<String>(CommandN2.this, android.R.layout.simple_spinner_item, array);
			spinner = new Spinner(CommandN2.this);
			spinner.setAdapter(mSpinner_adapter);
			int levelIndex=0;
			// The level is the second part of the reported K5SET value. For example "02,3" selects
			// position 3, while a value outside 0 to 5 leaves the close entry.
			if(!TextUtils.isEmpty(shakeSettingValue)&&shakeSettingValue.contains(",")){
				String[] levels=shakeSettingValue.split(",");
				levelIndex=Integer.valueOf(levels[1]);
			}
			if(levelIndex>=0&&levelIndex<=5){
				spinner.setSelection(levelIndex);
			}
			layout.addView(spinner);

			AlertDialog.Builder builder=new AlertDialog.Builder(CommandN2.this);
			builder.setTitle(items.get(pos))
					.setView(layout)
					.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setPositiveButton(getString(R.string.confirm),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The position is sent directly as the level, so close is 0 and the
							// last level is 5, for example "02,3".
							sendCommand("K5SET", "02," + spinner.getSelectedItemPosition(),1);
						}
					});
			builder.create();
			builder.show();
		}else if(items.get(pos).equals(getResources().getString(R.string.remote_control))) {
			layout = new LinearLayout(CommandN2.this);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(50, 20, 50, 0);
			String[] arrays = new String[]{getResources().getString(R.string.device_reboot), getResources().getString(R.string.shutdown)};
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, arrays);
			spinner = new Spinner(CommandN2.this);
			spinner.setAdapter(adapter);
			layout.addView(spinner);
			AlertDialog.Builder builder=new AlertDialog.Builder(CommandN2.this);
			builder.setTitle(items.get(pos))
					.setView(layout)
					.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setPositiveButton(getString(R.string.confirm),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Reboot sends K5CONTROL with "02" and shutdown with "04".
							String param = "02";
							switch (spinner.getSelectedItemPosition()){
								case 0:
									param = "02";
									break;
								case 1:
									param = "04";
									break;
							}
							sendCommand("K5CONTROL", param, 1);
						}
					});
			builder.create();
			builder.show();
		}else if(items.get(pos).equals(getResources().getString(R.string.shutdown_hand_Boot))) {
			AlertDialog.Builder builder=new AlertDialog.Builder(CommandN2.this);
			builder.setTitle(items.get(pos))
					.setMessage(R.string.Are_you_sure_to_send_the_command)
					.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setPositiveButton(getString(R.string.confirm),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The same "04" control value as the shutdown choice of the remote
							// control dialog.
							sendCommand("K5CONTROL", "04",1);
						}
					});
			builder.create();
			builder.show();
		}else
			if(items.get(pos).equals(getResources().getString(R.string.Remote_restart))) {
			AlertDialog.Builder builder=new AlertDialog.Builder(CommandN2.this);
			builder.setTitle(items.get(pos))
					.setMessage(R.string.Are_you_sure_to_send_the_command)
					.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setPositiveButton(getString(R.string.confirm),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Model 175 sends R1 with result type 10, so onResponse only shows a
							// toast and does not poll. Other models send K5CONTROL with "02" and
							// poll as usual.
							if(device.getModel() == 175){
								sendCommand("R1","",10);
							}else {
								sendCommand("K5CONTROL", "02", 1);
							}
						}
					});
			builder.create();
			builder.show();
		}else if(items.get(pos).equals(getResources().getString(R.string.center_phoneNumber))) {
			layout = new LinearLayout(CommandN2.this);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(50, 20, 50, 0);
			editText = new EditText(CommandN2.this);
			editText.setInputType(InputType.TYPE_CLASS_PHONE);
			editText.setHint(R.string.phone_num);
			editText.setText(centerPhoneNumber);
			layout.addView(editText);
			AlertDialog.Builder builder=new AlertDialog.Builder(CommandN2.this);
			builder.setTitle(items.get(pos))
					.setView(layout)
					.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setPositiveButton(getString(R.string.confirm),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The trimmed number must not be empty; a non-empty value goes out
							// under K5CENTER.
							String editTxt = editText.getText().toString().trim();
							if(TextUtils.isEmpty(editTxt)){
								Toast.makeText(CommandN2.this, R.string.no_null, Toast.LENGTH_LONG).show();
								return ;
							}
							sendCommand("K5CENTER", editTxt, 1);
						}
					});
			builder.create();
			builder.show();
		}else if(items.get(pos).equals(getResources().getString(R.string.vox))) {
			layout = new LinearLayout(CommandN2.this);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(50, 20, 50, 0);
			String[] arrays = new String[]{getResources().getString(R.string.close), getResources().getString(R.string.open)};
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, arrays);
			spinner = new Spinner(CommandN2.this);
			spinner.setAdapter(adapter);
			// The second part of K5SETAMR decides the preset: 0 selects close and any other number
			// selects open.
			if(!TextUtils.isEmpty(voxValue)&&voxValue.contains(",")){
				String[] voxParts=voxValue.split(",");
				if(Integer.valueOf(voxParts[1])==0){
					spinner.setSelection(0);
				}else{
					spinner.setSelection(1);
				}
			}
			layout.addView(spinner);
			AlertDialog.Builder builder=new AlertDialog.Builder(CommandN2.this);
			builder.setTitle(items.get(pos))
					.setView(layout)
					.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setPositiveButton(getString(R.string.confirm),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Close sends "03,00" and open sends "03,02".
							String param = "03,00";
							switch (spinner.getSelectedItemPosition()){
								case 0:
									param = "03,00";
									break;
								case 1:
									param = "03,02";
									break;
							}
							sendCommand("K5SETAMR", param, 1);
						}
					});
			builder.create();
			builder.show();
		}else if(items.get(pos).equals(getResources().getString(R.string.removeAlert))) {
			layout = new LinearLayout(CommandN2.this);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(50, 20, 50, 0);
			String[] arrays = new String[]{getResources().getString(R.string.close), getResources().getString(R.string.open)};
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, arrays);
			spinner = new Spinner(CommandN2.this);
			spinner.setAdapter(adapter);
			// For model 175 the reported S71CHAICHU value sets the preset first, and a K5SETCC
			// value, when present, then overrides it. If S71CHAICHU was never reported,
			// Integer.valueOf throws, and the catch also skips the K5SETCC preset.
			try {
				if(device.getModel() == 175) {
					int removeAlertState = Integer.valueOf(chaiChuValue);
					if(removeAlertState == 0){
						spinner.setSelection(0);
					}else{
						spinner.setSelection(1);
					}
				}
				if(!TextUtils.isEmpty(removeAlertValue)&&removeAlertValue.contains(",")){
					String[] alarms=removeAlertValue.split(",");
					if(Integer.valueOf(alarms[1])==0){
						spinner.setSelection(0);
					}else{
						spinner.setSelection(1);
					}
				}
			}catch (Exception e){
				e.printStackTrace();
			}
			layout.addView(spinner);
			AlertDialog.Builder builder=new AlertDialog.Builder(CommandN2.this);
			builder.setTitle(items.get(pos))
					.setView(layout)
					.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setPositiveButton(getString(R.string.confirm),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Model 175 sends S71CHAICHU with 0 for close or 3 for open. Other
							// models send K5SETCC with "05,00" or "05,01".
							if(device.getModel() == 175) {
								int removeAlertMode = 0;
								if (spinner.getSelectedItemPosition() == 0) {
									removeAlertMode = 0;
								} else {
									removeAlertMode = 3;
								}
								sendCommand("S71CHAICHU", String.valueOf(removeAlertMode), 1);
							}else {
								String param = "05,00";
								switch (spinner.getSelectedItemPosition()) {
									case 0:
										param = "05,00";
										break;
									case 1:
										param = "05,01";
										break;
								}
								sendCommand("K5SETCC", param, 1);
							}
						}
					});
			builder.create();
			builder.show();
		}else if(items.get(pos).equals(getResources().getString(R.string.auditory_function))) {
			layout = new LinearLayout(CommandN2.this);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(50, 20, 50, 0);
			String[] arrays = new String[]{getResources().getString(R.string.close), getResources().getString(R.string.open)};
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, arrays);
			spinner = new Spinner(CommandN2.this);
			spinner.setAdapter(adapter);
			// The second part of K5SETJT decides the preset. With nothing reported, sub-model 701
			// starts on open and all others on close.
			if(!TextUtils.isEmpty(audioValue)&&audioValue.contains(",")){
				String[] alarms=audioValue.split(",");
				if(Integer.valueOf(alarms[1])==0){
					spinner.setSelection(0);
				}else{
					spinner.setSelection(1);
				}
			}else if(device.getModel2() == 701){
				spinner.setSelection(1);
			}
			layout.addView(spinner);
			AlertDialog.Builder builder=new AlertDialog.Builder(CommandN2.this);
			builder.setTitle(items.get(pos))
					.setView(layout)
					.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setPositiveButton(getString(R.string.confirm),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Close sends "04,00" and open sends "04,01".
							String param = "04,00";
							switch (spinner.getSelectedItemPosition()){
								case 0:
									param = "04,00";
									break;
								case 1:
									param = "04,01";
									break;
							}
							sendCommand("K5SETJT", param, 1);
						}
					});
			builder.create();
			builder.show();
		}
		else if(items.get(pos).equals(getResources().getString(R.string.remote_shutdown))) {
			AlertDialog.Builder builder=new AlertDialog.Builder(CommandN2.this);
			builder.setTitle(items.get(pos))
					.setMessage(R.string.Are_you_sure_to_send_the_command)
					.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setPositiveButton(getString(R.string.confirm),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Remote shutdown and remote boot differ only in the command type,
							// K5CONTROLGJ or K5CONTROLKJ, and both send an empty parameter.
							sendCommand("K5CONTROLGJ", "",1);
						}
					});
			builder.create();
			builder.show();
		}else if(items.get(pos).equals(getResources().getString(R.string.remote_boot))) {
			AlertDialog.Builder builder=new AlertDialog.Builder(CommandN2.this);
			builder.setTitle(items.get(pos))
					.setMessage(R.string.Are_you_sure_to_send_the_command)
					.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setPositiveButton(getString(R.string.confirm),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							sendCommand("K5CONTROLKJ", "",1);
						}
					});
			builder.create();
			builder.show();
		}else if(items.get(pos).equals(getResources().getString(R.string.vibration_sensitivity))) {
			LinearLayout linearLayout = new LinearLayout(CommandN2.this);
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			linearLayout.setPadding(50, 20, 50, 0);

			TextView textView = new TextView(CommandN2.this);
			textView.setText(R.string.Vibration_Sensitivity_1_9_9_the_most_sensitive);
			linearLayout.addView(textView);
			// Nine levels; spinner position p stands for level p+1.
			String[] array = new String[]{getString(R.string.level)+"1", getString(R.string.level)+"2", getString(R.string.level)+"3", getString(R.string.level)+"4", getString(R.string.level)+"5", getString(R.string.level)+"6",
					getString(R.string.level)+"7", getString(R.string.level)+"8", getString(R.string.level)+"9"};
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(CommandN2.this, android.R.layout.simple_spinner_item, array);
			final Spinner spinnerS = new Spinner(CommandN2.this);
			spinnerS.setAdapter(adapter);
			linearLayout.addView(spinnerS);
			if(!TextUtils.isEmpty(shakeLevelValue)){//如何上报不为空就不需要显示默认等级
				// A reported level 5 becomes index 4. Level 1 gives index 0, which the check
				// skips, but that leaves the default first entry, which is the same position.
				int levelIndex = Integer.valueOf(shakeLevelValue)-1;
				if(levelIndex <= 9 && levelIndex>=1) {
					spinnerS.setSelection(levelIndex);
				}
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(CommandN2.this);
			builder.setTitle(items.get(pos))
					.setView(linearLayout)
					.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setPositiveButton(getString(R.string.confirm),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Sends position plus one, so the fifth entry sends "5" under N1ZD.
							sendCommand("N1ZD", String.valueOf(spinnerS.getSelectedItemPosition()+1),1);
						}
					});
			builder.create();
			builder.show();
		}else if(items.get(pos).equals(getResources().getString(R.string.sound_alarm_setting))) {
			// Models 77 and 81 get no dialog, so tapping this label does nothing for them.
			if(device.getModel() != 77 && device.getModel() != 81){
				LinearLayout layout = new LinearLayout(CommandN2.this);
				layout.setOrientation(LinearLayout.VERTICAL);
				layout.setPadding(50, 20, 50, 0);
				String[] alarmItems;
				// The listed models get two choices that send "00" or "03". All other models get
				// four choices, and the third of them needs a number.
				if(device.getModel() == 83||device.getModel() == 74||device.getModel() == 84||device.getModel() == 79||device.getModel() == 73||device.getModel() == 85||device.getModel() == 86||device.getModel() == 81||device.getModel() == 77 || device.getModel() == 88){
					alarmItems = new String[]{getString(R.string.close_sound_alarm),
							getString(R.string.notify_APP_call_center_number)};

				}else{
					alarmItems = new String[]{getString(R.string.close_sound_alarm),
							getString(R.string.notify_APP),
							getString(R.string.notify_APP_tape),
							getString(R.string.notify_APP_call_center_number)};
				}
				ArrayAdapter<String> mAdapter = new ArrayAdapter<String>(CommandN2.this, android.R.layout.simple_spinner_item, alarmItems);
				final Spinner spinner = new Spinner(CommandN2.this);
				spinner.setAdapter(mAdapter);
				layout.addView(spinner);

				final EditText editText = new EditText(CommandN2.this);
				editText.setInputType(InputType.TYPE_CLASS_NUMBER);
				editText.setHint(R.string.tape_length_hint);
				editText.setVisibility(View.GONE);
				layout.addView(editText);
				// Only the third choice of the four-choice form shows the number field. The
				// two-choice form never shows it.
				spinner.setOnItemSelectedListener(new OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> arg0,
											   View arg1, int pos, long arg3) {
						if(device.getModel() == 83||device.getModel() == 74||device.getModel() == 84||device.getModel() == 79||device.getModel() == 73||device.getModel() == 85||device.getModel() == 86||device.getModel() == 81||device.getModel() == 77 || device.getModel() == 88){
							editText.setVisibility(View.GONE);
						}else {
							switch (pos) {
								case 0:
									editText.setVisibility(View.GONE);
									break;
								case 1:
									editText.setVisibility(View.GONE);
									break;
								case 2:
									editText.setVisibility(View.VISIBLE);
									break;
								case 3:
									editText.setVisibility(View.GONE);
									break;

								default:
									break;
							}
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {

					}
				});

				// Four-choice example: "02,15" selects the third entry and fills 15, "01" selects
				// the second, and any unknown value selects close.
				if (!TextUtils.isEmpty(soundAlarmValue)) {
					if(device.getModel() == 83||device.getModel() == 74||device.getModel() == 84||device.getModel() == 79||device.getModel() == 73||device.getModel() == 85||device.getModel() == 86||device.getModel() == 81||device.getModel() == 77 || device.getModel() == 88){
						if(soundAlarmValue.equals("03")){
							spinner.setSelection(1);
						}else{
							spinner.setSelection(0);
						}
					}else{
						if(soundAlarmValue.equals("01")){
							spinner.setSelection(1);
						}else if(soundAlarmValue.equals("03")){
							spinner.setSelection(3);
						}else if(soundAlarmValue.contains("02,")){
							spinner.setSelection(2);
							editText.setText(soundAlarmValue.split(",")[1]);
						}else{
							spinner.setSelection(0);
						}
					}

				}

				AlertDialog.Builder builder=new AlertDialog.Builder(CommandN2.this);
				builder.setTitle(items.get(pos))
						.setView(layout)
						.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).setPositiveButton(getString(R.string.confirm),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Four-choice mapping: "00", "01", "02,<number>" and "03". An
								// empty number gives a toast, and nothing is sent.
								String param="";
								if(device.getModel() == 83||device.getModel() == 74||device.getModel() == 84||device.getModel() == 79||device.getModel() == 73||device.getModel() == 85||device.getModel() == 86||device.getModel() == 81||device.getModel() == 77 || device.getModel() == 88){
									switch (spinner.getSelectedItemPosition()){
										case 0:
											param = "00";
											break;
										case 1:
											param = "03";
											break;
									}
								}else {
									switch (spinner.getSelectedItemPosition()) {
										case 0:
											param = "00";
											break;
										case 1:
											param = "01";
											break;
										case 2:
											String str = editText.getText().toString().trim();
											if (!TextUtils.isEmpty(str)) {
												param = "02," + str;
											} else {
												Toast.makeText(CommandN2.this, R.string.entered_correctly_please, Toast.LENGTH_LONG).show();
												return;
											}
											break;
										case 3:
											param = "03";
											break;
										default:
											break;
									}
								}
									sendCommand("N1SKBJ", param, 1);

							}
						});
				builder.create();
				builder.show();
			}
		}else if(items.get(pos).equals(getResources().getString(R.string.monitor_setting))) {
			LinearLayout linearLayout = new LinearLayout(CommandN2.this);
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			linearLayout.setPadding(50, 20, 50, 0);
			String[] array = new String[]{getString(R.string.close),
					getString(R.string.open)};
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(CommandN2.this, android.R.layout.simple_spinner_item, array);
			final Spinner spinnerS = new Spinner(CommandN2.this);
			spinnerS.setAdapter(adapter);
			linearLayout.addView(spinnerS);
			// Only the exact reported string "1" selects open; the empty default selects close.
			if(monitorValue.equals("1")){
				spinnerS.setSelection(1);
			}else{
				spinnerS.setSelection(0);
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(CommandN2.this);
			builder.setTitle(items.get(pos))
					.setView(linearLayout)
					.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setPositiveButton(getString(R.string.confirm),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The position is sent as the N1JT value, "0" for close and "1" for
							// open. The switchgear, vibration switch and voice switch dialogs
							// below follow the same pattern with their own command types.
							sendCommand("N1JT", String.valueOf(spinnerS.getSelectedItemPosition()),1);
						}
					});
			builder.create();
			builder.show();
		}else if(items.get(pos).equals(getResources().getString(R.string.remote_switchgear))) {
			LinearLayout linearLayout = new LinearLayout(CommandN2.this);
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			linearLayout.setPadding(50, 20, 50, 0);
			String[] array = new String[]{getString(R.string.close),
					getString(R.string.open)};
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(CommandN2.this, android.R.layout.simple_spinner_item, array);
			final Spinner spinnerS = new Spinner(CommandN2.this);
			spinnerS.setAdapter(adapter);
			linearLayout.addView(spinnerS);
			if(switchgearValue.equals("1")){
				spinnerS.setSelection(1);
			}else{
				spinnerS.setSelection(0);
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(CommandN2.this);
			builder.setTitle(items.get(pos))
					.setView(linearLayout)
					.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setPositiveButton(getString(R.string.confirm),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							sendCommand("N1YCKGJ", String.valueOf(spinnerS.getSelectedItemPosition()),1);
						}
					});
			builder.create();
			builder.show();
		}else if(items.get(pos).equals(getResources().getString(R.string.vibration_alarm_switch))) {
			LinearLayout linearLayout = new LinearLayout(CommandN2.this);
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			linearLayout.setPadding(50, 20, 50, 0);
			String[] array = new String[]{getString(R.string.close),
					getString(R.string.open)};
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(CommandN2.this, android.R.layout.simple_spinner_item, array);
			final Spinner spinnerS = new Spinner(CommandN2.this);
			spinnerS.setAdapter(adapter);
			linearLayout.addView(spinnerS);
			if(vibrationSwitchValue.equals("1")){
				spinnerS.setSelection(1);
			}else{
				spinnerS.setSelection(0);
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(CommandN2.this);
			builder.setTitle(items.get(pos))
					.setView(linearLayout)
					.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setPositiveButton(getString(R.string.confirm),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							sendCommand("N1ZDBJKG", String.valueOf(spinnerS.getSelectedItemPosition()),1);
						}
					});
			builder.create();
			builder.show();
		}
		else if(items.get(pos).equals(getResources().getString(R.string.voice_activated_switch))) {
			LinearLayout linearLayout = new LinearLayout(CommandN2.this);
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			linearLayout.setPadding(50, 20, 50, 0);
			String[] array = new String[]{getString(R.string.close),
					getString(R.string.open)};
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(CommandN2.this, android.R.layout.simple_spinner_item, array);
			final Spinner spinnerS = new Spinner(CommandN2.this);
			spinnerS.setAdapter(adapter);
			linearLayout.addView(spinnerS);
			if(voiceSwitchValue.equals("1")){
				spinnerS.setSelection(1);
			}else{
				spinnerS.setSelection(0);
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(CommandN2.this);
			builder.setTitle(items.get(pos))
					.setView(linearLayout)
					.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setPositiveButton(getString(R.string.confirm),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							sendCommand("N1SKLY", String.valueOf(spinnerS.getSelectedItemPosition()),1);
						}
					});
			builder.create();
			builder.show();
		}
		else if(items.get(pos).equals(getResources().getString(R.string.Tracking_mode))) {
			LinearLayout layout = new LinearLayout(CommandN2.this);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(50, 20, 50, 0);
			// Close sends "000". Open sends the typed interval padded to three digits.
			String[] trackingItems = new String[]{getString(R.string.close_tracking_mode),
					getString(R.string.open_tracking_mode)};

			ArrayAdapter<String> mAdapter = new ArrayAdapter<String>(CommandN2.this, android.R.layout.simple_spinner_item, trackingItems);
			final Spinner spinner = new Spinner(CommandN2.this);
			spinner.setAdapter(mAdapter);
			layout.addView(spinner);

			final EditText editText = new EditText(CommandN2.this);
			editText.setInputType(InputType.TYPE_CLASS_NUMBER);
			editText.setHint(R.string.tracking_mode_hint);
			editText.setVisibility(View.GONE);
			layout.addView(editText);
			spinner.setOnItemSelectedListener(new OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> arg0,
						View arg1, int pos, long arg3) {
					switch (pos) {
					case 0:
						editText.setVisibility(View.GONE);
						break;
					case 1:
						editText.setVisibility(View.VISIBLE);
						break;

					default:
						break;
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {

				}
			});
			AlertDialog.Builder builder=new AlertDialog.Builder(CommandN2.this);
			builder.setTitle(items.get(pos))
					.setView(layout)
					.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setPositiveButton(getString(R.string.confirm),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							String param = "000";
							switch (spinner.getSelectedItemPosition()) {
								case 0:
									param = "000";
									break;
								case 1:
									// DecimalFormat("000") pads with zeros but does not cut, so 5
									// becomes "005" and 1234 stays "1234".
									DecimalFormat df=new DecimalFormat("000");
									param = df.format(Integer.valueOf(editText.getText().toString().trim()));
									break;
								default:
									break;
							}
							sendCommand("N1ZZMS", param, 1);
						}
					});
			builder.create();
			builder.show();
		}
		else if(items.get(pos).equals(getResources().getString(R.string.click_monitoring))) {
			layout = new LinearLayout(CommandN2.this);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(50, 20, 50, 0);
			editText = new EditText(CommandN2.this);
			editText.setHint(R.string.phone_num);
			editText.setFocusable(true);
			editText.setInputType(InputType.TYPE_CLASS_PHONE);
			editText.setText(centerPhoneNumber);
			layout.addView(editText);

			AlertDialog.Builder builder=new AlertDialog.Builder(CommandN2.this);
			builder.setTitle(items.get(pos))
					.setView(layout)
					.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setPositiveButton(getString(R.string.confirm),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Prefilled with the reported center number; the raw text goes out
							// under CENTER without any check.
							sendCommand("CENTER", editText.getText().toString(), 1);
						}
					});
			builder.create();
			builder.show();
		} else if(items.get(pos).equals(getResources().getString(R.string.changePassword))) {
			// These labels open other screens instead of sending a command; no device id goes with
			// the intent.
			Intent intent = new Intent();
			intent.setClass(CommandN2.this, ChangePwd.class);
			startActivity(intent);
		}
		else if(items.get(pos).equals(getResources().getString(R.string.deviceInfo))) {
			Intent intent = new Intent();
			intent.setClass(CommandN2.this, DeviceInfo.class);
			startActivity(intent);
		}
		else if(items.get(pos).equals(getResources().getString(R.string.audio))) {
			Intent intent = new Intent();
			intent.setClass(CommandN2.this, Audio.class);
			startActivity(intent);
		}
	}
	/**
	 * Holds the icon and label views of one row. getView creates a new one on every call and never
	 * stores it on the row.
	 */
	class CommandViewHolder{
		ImageView iv;
		TextView tv_name;
	}
	/**
	 * Adapts items to rows. getItem returns the position itself, not the label, and rows are
	 * looked up by position in showCommandDialog.
	 */
	private class CommandAdapter extends BaseAdapter {

		private Context context;

		public CommandAdapter(Context context){
			this.context=context;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a new row on every call instead of reusing convertView, so no icon can
			// carry over from another label. A label missing from toolsRes keeps the image set in
			// the row layout.
			CommandViewHolder vh=new CommandViewHolder();
			convertView=LayoutInflater.from(context).inflate(R.layout.command_item, parent,false);
			vh.iv=(ImageView) convertView.findViewById(R.id.iv);
			vh.tv_name=(TextView) convertView.findViewById(R.id.tv_name);
			vh.tv_name.setText(items.get(position));
			if(toolsRes.containsKey(items.get(position))) {
				vh.iv.setImageResource(toolsRes.get(items.get(position)));
			}
			return convertView;
		}
	}
	/**
	 * Sends a command to the device; the result arrives in onResponse with the given result type.
	 */
	private void sendCommand(String commandType,String paramter,int resultType){
		// The command type and parameter go out with an empty SN and Model 0 on every call. The
		// reply reaches onResponse under the given result type: 1 starts the wait dialog and
		// polling, and 10 only shows a toast.
		strLastCmdType = commandType;

		HttpRequest sendRequest = new HttpRequest(this, "http://tracker.example:8080/openapiv3.asmx", resultType, true,
				"SendCommandByAPP");
		HashMap<String, Object> sendMap = new HashMap<String, Object>();
		sendMap.put("SN", "");
		sendMap.put("DeviceID", deviceID);
		sendMap.put("CommandType", commandType);
		sendMap.put("Model", 0);
		sendMap.put("Paramter", paramter);
		sendRequest.setCallback(this);
		sendRequest.send(sendMap);
	}

	/**
	 * get commands settings
	 */
	private void loadCommandSettings(){
		// Uses result type 0, so the reply lands in the settings branch of onResponse. It is
		// called again after a polled command is answered, so the presets follow the new state.
		HttpRequest sendRequest = new HttpRequest(this, "http://tracker.example:8080/openapiv3.asmx", 0, true,
				"GetDeviceSetInfo");
		HashMap<String, Object> sendMap = new HashMap<String, Object>();
		sendMap.put("DeviceID", deviceID);
		sendRequest.setCallback(this);
		sendRequest.send(sendMap);
	}

	@Override
	public void onResponse(String requestName, int resultType, String data) {
		// Settings reply. Only keys that are present overwrite fields, so a key missing from a
		// later reply keeps the older value, and a state other than 0 changes nothing.
		if(resultType == 0) {
			try {
				JSONObject jsonObject = new JSONObject(data);
				// A missing state key makes getInt throw JSONException; the catch logs it, and
				// every field keeps its previous value.
				if (jsonObject.getInt("state") == 0) {
					if (jsonObject.has("BSJUPLOAD")) {
						timingUploadConfig = jsonObject.getString("BSJUPLOAD");
					}
					if (jsonObject.has("center")) {
						centerPhoneNumber = jsonObject.getString("center");
					}
					if (jsonObject.has("timer")) {
						timerValue = jsonObject.getString("timer");
					}
					if (jsonObject.has("K5WORK")) {
						workModeValue = jsonObject.getString("K5WORK");
					}
					if (jsonObject.has("K5SET")) {
						shakeSettingValue = jsonObject.getString("K5SET");
					}
					if (jsonObject.has("K5SETAMR")) {
						voxValue = jsonObject.getString("K5SETAMR");
					}
					if (jsonObject.has("K5SETCC")) {
						removeAlertValue = jsonObject.getString("K5SETCC");
					}
					if (jsonObject.has("K5SETJT")) {
						audioValue = jsonObject.getString("K5SETJT");
					}
					if (jsonObject.has("N1MODE")) {
						workModeTimings = jsonObject.getString("N1MODE");
					}
					if (jsonObject.has("N1ZD")) {
						shakeLevelValue = jsonObject.getString("N1ZD");
					}
					if (jsonObject.has("N1SKBJ")) {
						soundAlarmValue = jsonObject.getString("N1SKBJ");
					}
					if (jsonObject.has("N1JT")) {
						monitorValue = jsonObject.getString("N1JT");
					}
					if (jsonObject.has("N1YCKGJ")) {
						switchgearValue = jsonObject.getString("N1YCKGJ");
					}
					if (jsonObject.has("N1ZDBJKG")) {
						vibrationSwitchValue = jsonObject.getString("N1ZDBJKG");
					}
					if (jsonObject.has("N1SKLY")) {
						voiceSwitchValue = jsonObject.getString("N1SKLY");
					}
					if (jsonObject.has("S71CHAICHU")) {
						chaiChuValue = jsonObject.getString("S71CHAICHU");
					}
					if (jsonObject.has("vib")) {
						vibValue = jsonObject.getString("vib");
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		else if(resultType == 1){
				// The codes -1 to -5 and -9 each have their own error toast. Any other body is
				// taken as the id of the new command.
				if (data.equals("-1")){
					Toast.makeText(this, R.string.device_notexist, Toast.LENGTH_LONG).show();
				}else if(data.equals("-2")){
					Toast.makeText(this, R.string.device_offline, Toast.LENGTH_LONG).show();
				}else if(data.equals("-3")){
					Toast.makeText(this, R.string.command_send_failed, Toast.LENGTH_LONG).show();
				}else if(data.equals("-4")){
					Toast.makeText(this, R.string.command_invalid, Toast.LENGTH_LONG).show();
				}else if(data.equals("-5")){
					Toast.makeText(this, R.string.command_save, Toast.LENGTH_LONG).show();
				}else if(data.equals("-9")){
					Toast.makeText(this,R.string.shutdown_state_can_not_send_commands,Toast.LENGTH_LONG).show();
				}else{
					// the result is the command id; poll for the device's response
					showWaitHandler.sendEmptyMessage(0);
					// Cancels a timer left from an earlier command, so its pending poll cannot run
					// again for this command.
					if (pendingTimer != null) {
						pendingTimer.cancel();
						pendingTimer.purge();
					}
					// Starts at 1 because the poll sent right below is the first of at most three.
					retryCount = 1;
					commandID = Integer.parseInt(data);
					// The first poll goes out at once; later polls come 5 seconds apart from the
					// result type 2 branch.
					pollHandler.sendEmptyMessage(0);
				}
		}else if(resultType == 10){
			// Same error codes as result type 1, but any other value counts as success, and no
			// polling or wait dialog follows.
			if (data.equals("-1")){
				Toast.makeText(this, R.string.device_notexist, Toast.LENGTH_LONG).show();
			}else if(data.equals("-2")){
				Toast.makeText(this, R.string.device_offline, Toast.LENGTH_LONG).show();
			}else if(data.equals("-3")){
				Toast.makeText(this, R.string.command_send_failed, Toast.LENGTH_LONG).show();
			}else if(data.equals("-4")){
				Toast.makeText(this, R.string.command_invalid, Toast.LENGTH_LONG).show();
			}else if(data.equals("-5")){
				Toast.makeText(this, R.string.command_save, Toast.LENGTH_LONG).show();
			}else if(data.equals("-9")){
				Toast.makeText(this,R.string.shutdown_state_can_not_send_commands,Toast.LENGTH_LONG).show();
			}else{
				Toast.makeText(this, R.string.commandsendsuccess, Toast.LENGTH_LONG).show();
			}
		}else if (resultType == 2)
		{
			try {
				JSONObject jsonObject = new JSONObject(data);
				// Reply to a GetResponse poll. State 0 carries isResponse, 2002 means no result,
				// and any other state counts as an error; the last two stop polling and close the
				// wait dialog.
				int state = jsonObject.getInt("state");

				if (state == 0) {
					// Trace: the send sets the count to 1 and polls. The first unanswered reply
					// raises it to 2 and schedules a poll, and the second raises it to 3 and
					// schedules another. The third unanswered reply times out, so there are three
					// polls in about ten seconds.
					if (jsonObject.getInt("isResponse") == 0) {
						if (retryCount < 3) {
							// keep polling
							retryCount++;
								// The TimerTask runs on the timer's own thread, so it only posts
								// to pollHandler, which sends the request from the main thread.
								pendingTimer = new Timer();
								pendingTimer.schedule(new TimerTask() {

									@Override
									public void run() {
										pollHandler.sendEmptyMessage(0);
									}
								},5000L);

						} else {
							Toast.makeText(this, R.string.commandsendtimeout, Toast.LENGTH_LONG).show();
							if (pendingTimer != null) {
								pendingTimer.cancel();
								pendingTimer.purge();
							}
							dismissHandler.sendEmptyMessage(0);
						}
					} else {
						// Answered: shows success, stops the timer, closes the wait dialog and
						// reloads the settings so the presets match the device.
						Toast.makeText(this, R.string.commandsendsuccess, Toast.LENGTH_LONG).show();
						if (pendingTimer != null) {
							pendingTimer.cancel();
							pendingTimer.purge();
						}
						dismissHandler.sendEmptyMessage(0);
						loadCommandSettings();
					}
				} else if (state == 2002) {

					// No result: stops polling, closes the wait dialog and shows the no-result
					// toast.
					if (pendingTimer != null) {
						pendingTimer.cancel();
						pendingTimer.purge();
					}
					dismissHandler.sendEmptyMessage(0);
					Toast.makeText(this, R.string.no_result, Toast.LENGTH_LONG).show();
				} else {
					// Any other state stops polling the same way and shows the data error toast.
					if (pendingTimer != null) {
						pendingTimer.cancel();
						pendingTimer.purge();
					}
					dismissHandler.sendEmptyMessage(0);
					Toast.makeText(this, R.string.getdataerror, Toast.LENGTH_LONG).show();
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}

	}

	private Handler showWaitHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}
				// Any earlier wait dialog is dismissed first, so only one is ever on screen. The
				// dialog can be cancelled, but that only hides it; polling continues until an
				// answer or the retry limit.
				dialog = new ProgressDialog(CommandN2.this);
				dialog.setMessage(CommandN2.this.getResources().getString(R.string.commandsendwaitresponse));
				dialog.setCancelable(true);
				dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				dialog.show();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	};

	/**
	 * Sends the same GetDeviceSetInfo request as loadCommandSettings, with result type 0; onCreate
	 * calls it for every model.
	 */
	private void loadDeviceSetInfo(){
		HttpRequest request = new HttpRequest(this, "http://tracker.example:8080/openapiv3.asmx", 0, true,
				"GetDeviceSetInfo");
		HashMap<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("DeviceID", deviceID);
		request.setCallback(this);
		request.send(paramsMap);
	}
	public int dpToPx(float dpValue) {
		// Rounds to the nearest pixel: at density 2.0, 40 dp gives 80; at density 1.5, 25 dp is
		// 37.5, and adding 0.5 before the int cast makes it 38.
		final float scale = getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
	private void refreshUnreadBadge() {
		// The count comes from Prefs with the selected user id as second argument. Zero or less
		// hides the badge, 7 shows 7 and 150 shows 99+.
		int unRead = Prefs.getInstance().getInt("UnReadMsg", Prefs.getInstance().getInt("SelectUserID"));
		if (unRead <= 0)
			tv_unread.setVisibility(View.GONE);
		else {
			if (unRead > 99)
				tv_unread.setText("99+");
			else
				tv_unread.setText(String.valueOf(unRead));
			tv_unread.setVisibility(View.VISIBLE);
		}
	}
	private void registerUnreadReceiver(){
		// Listens for the unread-message action. Priority 5 only matters when this action is sent
		// as an ordered broadcast.
		IntentFilter filter=new IntentFilter("OCWL.BrodcastForUnreadMsg");
		filter.setPriority(5);
		registerReceiver(unreadReceiver, filter);
	}
	private void unregisterUnreadReceiver()
	{
		// Exceptions are swallowed, so onDestroy still finishes if the receiver was never
		// registered or was already removed.
		try {
			unregisterReceiver(unreadReceiver);
		}catch(Exception e){}
	}
	private Handler dismissHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Closes the wait dialog if one is shown and clears the field, so the next
			// showWaitHandler call starts fresh.
			try {
				super.handleMessage(msg);
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	};

	private Handler pollHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				// Polls GetResponse for the current commandID with result type 2 and a fixed time
				// zone name. The fourth argument is false here, unlike the true used for sends.
				HttpRequest sendRequest = new HttpRequest(CommandN2.this,
						"http://tracker.example:8080/openapiv3.asmx", 2, false, "GetResponse");
				HashMap<String, Object> sendMap = new HashMap<String, Object>();
				sendMap.put("CommandID", commandID);
				sendMap.put("TimeZones", "China Standard Time");
				sendRequest.setCallback(CommandN2.this);
				sendRequest.send(sendMap);

			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	};
	/**
	 * Any broadcast of the unread action refreshes the badge from Prefs; the intent's extras are
	 * not read.
	 */
	private BroadcastReceiver unreadReceiver=new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			refreshUnreadBadge();
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterUnreadReceiver();
	}

	@Override
	protected void onResume() {
		// Reapplies the skin and the badge each time the screen comes back to the front, covering
		// changes made while another screen was shown.
		super.onResume();
		applyTheme();
		refreshUnreadBadge();
	}
}
