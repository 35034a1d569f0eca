package com.yw.ocwl;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.yw.data.CommandSender;
import com.yw.model.Device;
import com.yw.utils.HttpRequest;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

/**
 * Activity for sending commands; it implements HttpRequest.ApiCallback so the GetResponse requests
 * it starts report back to it.
 */
public class CommandN extends Activity implements HttpRequest.ApiCallback{
	
	private Activity activity;
	private TextView statusView;
	private ListView commandList;
	private CommandAdapter commandAdapter;
	private List<String> commandList2;
	private Device device;
	private String commandName;
	private String center;
	private int commandId;
	private String[] phoneNumbers;
	private String[] contents;
	private String[] gprsOptions;
	private String[] alterIntervals;
	private String[] alarmModeNames;
	private String lastResponse;
	private Map<String, Integer> iconByLabel;
	private HashMap<String, String> commandNames; 
	private HashMap<String, String> commandLabels;
	private int deviceId;
	private Timer timer;
	
	private String timerValue;
	private int commandState;
	private int sendAttempts;
	
	private int pageIndex;
	private int dormancyIndex;
	private int alarmModeIndex;
	private int deliveredCount;
	private int errorCount;
	private int retryCount;
	
	private String bsjDxh;
	/**
	 * Send and delivery broadcasts use different action strings so the two results can be told
	 * apart.
	 */
	private static String SEND_ACTION = "lab.sodino.sms.send";//发送短信的标签
	private static String DELIVERY_ACTION = "lab.sodino.sms.delivery";
	private SMSReceiver sendReceiver;
	private SMSReceiver deliveryReceiver;
	
	SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
	private Calendar now = Calendar.getInstance();
	private Calendar beginTime;
	
	SimpleDateFormat timeFormat = new SimpleDateFormat ("HH:mm");

	
	/**
	 * Each message opens a new cancelable spinner and stores it in progressDialog. dismissHandler
	 * closes only the dialog last stored there.
	 */
	private Handler showWaitHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Any exception, such as showing a dialog after the window is gone, is only printed,
			// so the handler never crashes the activity.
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
	private Handler dismissHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
					super.handleMessage(msg);
					// The null check and reset let repeated dismiss messages do nothing.
					if (progressDialog !=null){
					progressDialog.dismiss();
					progressDialog = null;
					}
			} catch (Exception e) {
			e.printStackTrace();
			}
			}
	};
	/**
	 * Each message starts one GetResponse request. commandId is read when the message is handled,
	 * not when it was posted.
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
								params.put("TimeZones", "China Standard Time");
								request.setCallback(CommandN.this);
								request.execute(params);
								
						} 
						catch (Exception e) 
						{
							e.printStackTrace();
						}
					}
				};
	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			onBroadcastReceived();
		}
	};
	private String bsjSleep = "";
	private String bsjSpeed;
	private String bmdValue;
	private String s7146Value;
	
	private String text;
	
	int commandType;
	int sendMode;
	int sendState;
	
	
	private String phoneNumber;
	private String content;
	String deliveryStatus;
	String responseStatus;
	String pendingStatus;
	String resultText;
	private CommandSender recordStore;

	private ProgressDialog progressDialog;//指令发送等待对话框

	class ViewHolder {
		ImageView icon;
		TextView label;
	}
}
