package com.yw.ocwl;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.yw.command.CommandSender;
import com.yw.model.Device;
import com.yw.utils.App;
import com.yw.utils.Prefs;
import com.yw.utils.HttpRequest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CommandN extends Activity implements HttpRequest.ApiCallback {
	private static String SEND_ACTION = "lab.sodino.sms.send";
	private static String DELIVERY_ACTION = "lab.sodino.sms.delivery";
	private CommandSender sender;
	private int commandState;
	private int deviceId;
	private Device device;
	private int selectedOption;
	/**
	 * 0 and 1 pick general and settings command lists, and 2 picks alarm commands. In onCreate, 3
	 * only changes the title, so its list stays empty.
	 */
	int commandType;
	// command group chosen from the device model
	int deliveredCount;
	int sendMode;
	String deliveryStatus;
	private Activity activity;
	private TextView statusView;
	private ListView commandList;
	private CommandAdapter commandAdapter;
	private List<String> commandList2;
	private String[] phoneNumbers;
	private String[] contents;
	private String[] gprsOptions;
	private String[] alterIntervals;
	private String[] alarmModeNames;
	private HashMap<String, String> commandNames;
	private HashMap<String, String> commandLabels;
	private SMSReceiver sendReceiver;
	private SMSReceiver deliveryReceiver;
	/**
	 * SimpleDateFormat keeps mutable state, so these formatters should only be used from one
	 * thread.
	 */
	SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
	SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

	class ViewHolder {
		ImageView icon;
		TextView label;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be called before setContentView, because Android refuses window features requested
		// after the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.command);
		activity = this;
		
		statusView = (TextView) findViewById(R.id.tv_unread_msg);
		
		deviceId = this.getIntent().getIntExtra("DeviceID", -1);
		// When the extra is missing, sendMode is -1. Every branch below that tests sendMode == 1
		// then takes the non-1 path.
		sendMode = this.getIntent().getIntExtra("sendtype", -1);

		commandType = this.getIntent().getIntExtra("type", 0);
		// A missing DeviceID extra falls back to the device id saved in preferences.
		if (deviceId == -1) {
			deviceId = Prefs.getInstance().getInt("SelectDeviceID");
		}
		device = App.getInstance().getDevice(deviceId);
		// Maps the device model to the command group. For example, model 71 gives 2, models 162,
		// 163 and 164 give 6, and any unlisted model gives 1.
		if (device.getModel() == 71) {
			deliveredCount = 2;
		} else if (device.getModel() == 123) {
			deliveredCount = 4;
		} else if (device.getModel() == 114) {
			deliveredCount = 5;
		} else if (device.getModel() == 162 || device.getModel() == 163 ||device.getModel() == 164){
			deliveredCount = 6;
		} else if (device.getModel() == 90) {
			deliveredCount = 7;
		} else {
			deliveredCount = 1;
		}

		findViewById(R.id.btn_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	CommandN.this.startActivity(new Intent(activity,CommandRecord.class));
            }
        });
		sender = new CommandSender(this);
		commandList2 = new ArrayList<String>();
		commandNames = new HashMap<String, String>(); // 指令名称HashMap
		commandLabels = new HashMap<String, String>();

		// 25 strings from "-12" to "12" in steps of one; index 12 is "0".
		phoneNumbers = new String[] { "-12", "-11", "-10", "-9", "-8", "-7", "-6", "-5", "-4", "-3", "-2", "-1", "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12" };
		// Ten entries, each the level string followed by 1 to 10, so index i reads as level i+1.
		alterIntervals = new String[] { getResources().getString(R.string.level) + "1", getResources().getString(R.string.level) + "2", getResources().getString(R.string.level) + "3",
				getResources().getString(R.string.level) + "4", getResources().getString(R.string.level) + "5", getResources().getString(R.string.level) + "6",
				getResources().getString(R.string.level) + "7", getResources().getString(R.string.level) + "8", getResources().getString(R.string.level) + "9",
				getResources().getString(R.string.level) + "10" };

		// Index 0 is English, index 1 is Chinese.
		contents = new String[] { getResources().getString(R.string.language_en), getResources().getString(R.string.language_cn) };
		// Index 0 is SMS mode, index 1 is GPRS mode.
		gprsOptions = new String[] { getResources().getString(R.string.SMS_Mode), getResources().getString(R.string.GPRS_Mode) };
		// Index 0 is Close, 1 is SMS, 2 is Call, 3 is SMS first and then call.
		alarmModeNames = new String[] { getResources().getString(R.string.Close), getResources().getString(R.string.SMS),
				getResources().getString(R.string.Call), getResources().getString(R.string.First_SMS_and_then_call) };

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
		// Model 1 gets HFYD/DYD labels for the 808 oil keys. Every other model gets
		// Oil_on/Oil_off, the same pair already registered for those keys a few lines up.
		if(device.getModel() == 1){
			putLabel(R.string.HFYD, "808HFYD");
			putLabel(R.string.DYD, "808DYD");
		}else{
			putLabel(R.string.Oil_on, "808HFYD");
			putLabel(R.string.Oil_off, "808DYD");
		}
		putLabel(R.string.SMS_alter_number, "808DXH");
		putLabel(R.string.set_speed_alarm, "808SPEED");

		// These keys are also their own ids, so the key can be sent as it is.
		putLabelToId("S7101", "S7101");
		putLabelToId("DY", "DY");
		putLabelToId("HFY", "HFY");
		putLabelToId("SF", "SF");
		putLabelToId("CF", "CF");
		putLabelToId("S7122", "S7122");
		putLabelToId("R8", "R8");
		putLabelToId("S71ZDLMD", "S71ZDLMD");
		putLabelToId("R1", "R1");
		putLabelToId("S7113", "S7113");
		putLabelToId("S71ZDXM", "S71ZDXM");
		putLabelToId("S71SJXM", "S71SJXM");

		putLabelToId("S7101", "adm");
		putLabelToId("S7101", "adm%@,");
		putLabelToId("S7102", "sos,");
		putLabelToId("S7102||", "sos,,");
		putLabelToId("S7103", "pwd");
		putLabelToId("SCF0", "111");
		putLabelToId("SCF1", "000");
		putLabelToId("S200", "666");
		putLabelToId("S201", "555");
		putLabelToId("S7106111", "auto1");
		putLabelToId("S7106000", "auto0");
		putLabelToId("S7107111", "pwr1");
		putLabelToId("S7107000", "pwr0");
		putLabelToId("S7108", "tim");
		putLabelToId("S7109", "vib");
		putLabelToId("S7109SOS", "sos%@");
		putLabelToId("S7110", "move");
		putLabelToId("S7110|0", "move0");
		putLabelToId("S7111", "spd");
		putLabelToId("S7111|0", "spd0");
		putLabelToId("S7112", "gprs");
		putLabelToId("S21", "stockade");
		putLabelToId("S21|---", "nostockade");
		putLabelToId("R8", "222");
		putLabelToId("R1", "RST");
		putLabelToId("S7113", "format");
		putLabelToId("S7114", "LAG");
		putLabelToId("S7115", "time");
		putLabelToId("S7116", "SLP");
		putLabelToId("S7116", "SLP,");
		putLabelToId("S71171", "201");
		putLabelToId("S71170", "301");
		putLabelToId("S7118", "PARAM1");
		putLabelToId("S7119", "PARAM2");
		putLabelToId("S7120", "acclt");
		putLabelToId("S7121", "accrt");

		putLabelToId("S7122", "run");
		putLabelToId("S7123", "stop");
		putLabelToId("S7124", "accon");
		putLabelToId("S7125", "accoff");

		putLabelToId("330S711", "GPS_workTime");
		putLabelToId("330S712", "GPS_ON");
		putLabelToId("330S713", "GPS_OFF");
		putLabelToId("330S714", "GPS_interval");
		putLabelToId("330S715", "GPS_upload");
		putLabelToId("S71ZD", "vibration_mode");

		putLabelToId("SF", "sf");
		putLabelToId("CF", "cf");
		putLabelToId("330S7133", "330S7133");

		putLabelToId("YSJPOWER", "openORClose_YSJ");
		putLabelToId("YSJPOWER", "openORClose_YSJA");
		putLabelToId("YSJSLEEP", "work_YSJ");
		putLabelToId("YSJVIBRATION", "vib_YSJ");
		putLabelToId("YSJVIBRATION|3,1", "vib_YSJ_open");
		putLabelToId("YSJVIBRATION|0", "vib_YSJ_close");
		putLabelToId("YSJCENTER", "author_YSJ");
		putLabelToId("YSJTIMER", "upload_YSJ");
		putLabelToId("YSJCALL", "call_YSJ");


		putLabelToId("808SF", "808SF");
		putLabelToId("808CF", "808CF");
		putLabelToId("808DYD", "808DYD");
		putLabelToId("808HFYD", "808HFYD");
		putLabelToId("808DXH", "808DXH");
		putLabelToId("808SPEED", "808SPEED");
		putLabelToId("WTWDZDBJ", "WTWDZDBJ");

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


		putLabelToId("YWSLEEP", "YWSLEEP");
		putLabelToId("BSJWORKMODEL", "BSJWORKMODEL");
		putLabelToId("BSJSF", "BSJSF");
		putLabelToId("BSJCF", "BSJCF");
		putLabelToId("BSJDXH", "BSJDXH");
		putLabelToId("MC", "MC");
		putLabelToId("BSJSLEEP", "BSJSLEEP");
		putLabelToId("BSJSLEEPOFF", "BSJSLEEPOFF");
		putLabelToId("TIMER", "TIMER");
		putLabelToId("BSJSPEED", "BSJSPEED");
		putLabelToId("BSJSPEEDOFF", "BSJSPEEDOFF");

		putLabel(R.string.work_model,"UPLOAD");
		putLabel(R.string.SMS_monitor_num,"CENTER");
		putLabel(R.string.whitelist,"WHITELIST1");
		putLabel(R.string.voice_monitoring,"MONITOR");
		putLabel(R.string.languageAndTimeZone,"LZ");
		putLabel(R.string.removeAlert,"REMOVE");
		putLabel(R.string.alarmVibration,"SENALM");
		putLabel(R.string.alarmDisplacement,"MOVEALM");
		putLabel(R.string.shutdown, "POWEROFF");
		putLabelToId("UPLOAD", "UPLOAD");
		putLabelToId("CENTER", "CENTER");
		putLabelToId("WHITELIST1", "WHITELIST1");
		putLabelToId("MONITOR", "MONITOR");
		putLabelToId("LZ", "LZ");
		putLabelToId("REMOVE", "REMOVE");
		putLabelToId("SENALM", "SENALM");
		putLabelToId("MOVEALM", "MOVEALM");
		putLabelToId("POWEROFF", "POWEROFF");

		putLabel(R.string.changePassword,"changePwd");
		putLabelToId("changePwd", "changePwd");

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
		putLabelToId("S7146", "S7146");
		putLabel(R.string.position_regularly,"330S714");
		putLabelToId("330S714", "330S714");
		putLabel(R.string.close_real_time_location,"330S712");
		putLabelToId("330S712", "330S712");
		putLabel(R.string.auditory_function,"S71173");
		putLabelToId("S71173", "S71173");
		putLabel(R.string.set_master_number,"S7101171");
		putLabelToId("S7101171", "S7101");


		// Types 0 and 1 set the title the same way, and model 1 also requests device settings at
		// this point.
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

		Log.e("print","--deviceType-aaaa"+this.getIntent().getIntExtra("type", 0) +"===deviceTYpe="+deliveredCount+"==="+deliveredCount+"---model--"+device.getModel());
		if(commandType == 0){
			if(deliveredCount == 1){
				Log.e("print","--deviceType-"+deliveredCount+"---model--"+device.getModel());
				if(sendMode==1){
					String[] commandList=new String[]{};
					// Models 21 and 159 get a fixed list and fetch device settings. Every other
					// model falls through to the checks below.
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
						// Models 171, 173 and 174 throw away whatever the branches above added and
						// install their own list. These checks must stay after that if/else chain,
						// or the entries they replace would be appended after them.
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
						// Appended after any clear() above, so "vib" and "S7146" end up at the end
						// of the list for these models.
						if(device.getModel() == 63 || device.getModel() == 72 || device.getModel() == 62 || device.getModel() == 125 || device.getModel() == 129 || device.getModel() == 124 || device.getModel() == 130 || device.getModel() == 67){
							commandList2.add("vib");
						}
						if(device.getModel() == 67 || device.getModel() == 69){
							commandList2.add("S7146");
						}
					}

				}else{
					// Used whenever sendMode is not 1.
					String[] commandList=new String[]{ "adm", "adm%@,", "sos,","sos,,","SOS", "spd", "spd0", "123", "where", "SLP", "SLP,", "run"};
					for (String cmd : commandList) {
						commandList2.add(cmd);
					}
				}
				putLabel(R.string.upload_frequency,"run");
			} else if(deliveredCount == 2){
				if(sendMode==1){
					Log.e("print","TQ---"+device.getModel()+"---deviceSendType-=1-");
						String[] commandList=new String[]{ "adm", "adm%@,", "SOS", "sos," ,"sos,,","111","000","666","555","vib","run" ,"stop"};
						for (String cmd : commandList) {
							commandList2.add(cmd);
						}
						// Model 71 builds the general group-2 list first and then clears it, so
						// only commandList1 is shown for this model.
						if(device.getModel() == 71){
							String[] commandList1=new String[]{"DY","HFY","SF","CF","S7101","S7122","R8","S71ZDLMD","R1","S7113","S71ZDXM","S71SJXM"};
							commandList2.clear();
							for (String cmd : commandList1) {
								commandList2.add(cmd);
							}
						}
					
				}else{
					// "SOS" appears twice in this array, so it shows twice. The filter below does
					// not touch this list because it only runs for sendMode 1.
					String[] commandList=new String[]{ "adm", "adm%@,", "SOS", "sos," ,"sos,,","SOS","123","where","111","000","666","555","vib","run", "stop", "SLP", "SLP,"};
					for (String cmd : commandList) {
						commandList2.add(cmd);
					}
				}
			} else if(deliveredCount == 3){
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
			}else if( deliveredCount == 4){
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
			}else if(deliveredCount == 5){
				// Group 5 adds nothing when sendMode is not 1.
				if(sendMode==1){
					String[] commandList=new String[]{"spd", "spd0", "run","vib","S71173"};
					for (String cmd : commandList) {
						commandList2.add(cmd);
					}
					
				}
			putLabel(R.string.upload_frequency,"run");
			} else if (deliveredCount == 6) {
				if (sendMode == 1){
					// Both branches below assign the array before the loop reads it.
					String[] commandList = null;
					if (device.getModel() == 163 || device.getModel() == 164){
						commandList = new String[]{"openORClose_YSJA","work_YSJ", "upload_YSJ"};
					}else {
						commandList = new String[]{"openORClose_YSJ","work_YSJ", "upload_YSJ"};
					}
					for (String cmd : commandList) {
						commandList2.add(cmd);
					}
				}
			} else if (deliveredCount == 7 ){
				if (sendMode == 1){
				String[] commandList=new String[]{"808DYD","808HFYD","808SPEED" };
				for (String cmd : commandList) {
					commandList2.add(cmd);
				}}
			}

		} else if(commandType == 1){
			if(deliveredCount == 1){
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
			}else if(deliveredCount == 2){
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
			}else if(deliveredCount == 3){
				// Group 3 uses the same list whatever the sendMode.
				String[] commandList=new String[]{ "pwd", "auto1", "auto0", "pwr1", "pwr0", "tim", "sos%@", "gprs","222","RST","format","LAG" ,"time","almcall","201","301","STATUS","PARAM1","PARAM2","acclt","accrt"};
				for (String cmd : commandList) {
					commandList2.add(cmd);
				}
			} else if(deliveredCount == 4){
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
			if(deliveredCount == 6){
				if(sendMode ==1 ){
					String[] commandList=null;
					commandList=new String[]{"vib_YSJ","vib_YSJ_open","vib_YSJ_close"};
					for (String cmd : commandList) {
						commandList2.add(cmd);
					}
				}
			} else if(deliveredCount == 7){
				if(sendMode ==1 ){
					String[] commandList=null;
					commandList=new String[]{"808SF","808CF","808DXH"};
					for (String cmd : commandList) {
						commandList2.add(cmd);
					}
				}
			}else {
				// This fallback accepts sendMode 1, 2 or 3. Any other value, including the default
				// -1, leaves the list empty.
				if(sendMode ==1 || sendMode ==2  || sendMode ==3 ){
					String[] commandList=null;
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
		// Only for sendMode 1 and groups other than 1 and 4. List.remove(Object) drops just the
		// first matching entry and returns false when the key is absent, so keys not in the list
		// are skipped silently.
		if((deliveredCount != 1 && deliveredCount != 4) && sendMode==1){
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
		
		initIconMap();
		// 指令显示
		commandList = (ListView) findViewById(R.id.lv);
		// The adapter is created only after the command list and the icon map are complete.
		commandAdapter = new CommandAdapter(this);
		commandList.setAdapter(commandAdapter);
		commandList.setCacheColorHint(0);
		commandList.setTextFilterEnabled(true);
		commandList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	// The tapped position is stored before the dialog opens. It indexes the list as
            	// finally built, after the removals above.
            	commandState = position;
            	showCommandDialog(position);
            }
        });

		// Separate receivers for the send and delivery actions. Each registration needs a matching
		// unregisterReceiver before the activity is destroyed.
		sendReceiver = new SMSReceiver();
		IntentFilter intentFilter = new IntentFilter(SEND_ACTION);
		registerReceiver(sendReceiver, intentFilter);
		deliveryReceiver = new SMSReceiver();
		IntentFilter intentFilter1 = new IntentFilter(DELIVERY_ACTION);
		registerReceiver(deliveryReceiver, intentFilter1);
		// Groups 6 and 7 and several models also request device settings here. For models such as
		// 171 and 173, this comes on top of the call made while building the list, so the request
		// can run more than once per onCreate.
		if(deliveredCount == 6 || deliveredCount == 7 || device.getModel() == 67 || device.getModel() == 69 || device.getModel() == 72 || device.getModel() == 129 || device.getModel() == 130 || device.getModel() == 171 || device.getModel() == 173){
			requestDeviceSetInfo();
		}
		applyThemeBackgrounds();
		registerUnreadReceiver();
	}
}
