/*
 * Charges a fixed top-up for one device through WeChat or Alipay. onCreate resolves the device,
 * loads it from the local DAO and wires two button groups whose view ids are rewritten to carry
 * the amount and the channel code, preselecting the first of each. Confirm sends an order request
 * to the pay server, and onResponse routes replies by id: 1 builds a WeChat PayReq whose outcome
 * returns as a broadcast, 2 runs the Alipay task on a worker thread that posts to payHandler, and
 * 3 stores a changed expiry date. Both success paths disable confirm and call loadDeviceInfo. The
 * receiver registered in onCreate is removed in onDestroy.
 */
package com.yw.ocwl;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.yw.data.DeviceDao;
import com.yw.model.Device;
import com.yw.ocwl.wxapi.WXPayEntryActivity;
import com.yw.utils.App;
import com.yw.utils.HttpRequest;
import com.yw.utils.Prefs;
import com.yw.views.ToastHelper;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class VoicePay extends Activity implements HttpRequest.ApiCallback{
	private Button amount5Button;
	private Button amount10Button;
	private Button amount20Button;
	private Button weixinButton;
	private Button alipayButton;
	private Button confirmButton;
	private TextView phoneNumView;
	/**
	 * 1 for WeChat, 2 for Alipay, taken from the view ids set in onCreate.
	 */
	private int selectedPayChannel;
	/**
	 * The view id of the chosen amount button: 10, 18 or 35.
	 */
	private double selectedAmount;
	IWXAPI wxApi;
	private Device deviceModel;
	private DeviceDao deviceDao;
	private int deviceId;
	/**
	 * On the pay action, Result 1 disables confirm and reloads the device; a missing extra
	 * defaults to 0 and re-enables confirm.
	 */
	private BroadcastReceiver payResultReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("com.yw.acsh.ocwl.pay")){
				int result = intent.getIntExtra("Result", 0);
				if(result == 1){
					confirmButton.setEnabled(false);
					confirmButton.setBackgroundResource(R.drawable.bg_btn_gray_r);
					loadDeviceInfo();
				}
				else
					confirmButton.setEnabled(true);
			}		
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.voicepay);
		// -1 marks a missing extra, in which case the "SelectDeviceID" pref is used.
		deviceId = getIntent().getIntExtra("DeviceID",-1);
		if(deviceId == -1){
			deviceId = Prefs.getInstance().getInt("SelectDeviceID");
		}
		applyTitleTheme();
		deviceDao = new DeviceDao();
		deviceModel = deviceDao.getDevice(deviceId);
		wxApi = WXAPIFactory.createWXAPI(this,  Prefs.WX_APP_ID);
		amount5Button = (Button)findViewById(R.id.button_5);
		// setId replaces the layout id so the id itself carries the value; these buttons can no
		// longer be found by their R.id values.
		amount5Button.setId(10);
		amount10Button = (Button)findViewById(R.id.button_10);
		amount10Button.setId(18);
		amount20Button = (Button)findViewById(R.id.button_20);
		amount20Button.setId(35);
		weixinButton = (Button)findViewById(R.id.button_weixin);
		weixinButton.setId(1);
		alipayButton = (Button)findViewById(R.id.button_ailpay);
		alipayButton.setId(2);
		View.OnClickListener amountClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				amount5Button.setBackgroundResource(R.drawable.select_pay);
				amount5Button.setTextColor(Color.BLACK);
				amount10Button.setBackgroundResource(R.drawable.select_pay);
				amount10Button.setTextColor(Color.BLACK);
				amount20Button.setBackgroundResource(R.drawable.select_pay);
				amount20Button.setTextColor(Color.BLACK);
				Button btn = (Button)view;
				btn.setBackgroundResource(R.drawable.select_pay_press);
				btn.setTextColor(Color.WHITE);
				// The amount is read straight from the id, e.g. the button given id 18 sets 18.0.
				selectedAmount = btn.getId();
			}
		};
		amount5Button.setOnClickListener(amountClickListener);
		amount10Button.setOnClickListener(amountClickListener);
		amount20Button.setOnClickListener(amountClickListener);
		View.OnClickListener payChannelClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				weixinButton.setBackgroundResource(R.drawable.cb_circle_normal);
				alipayButton.setBackgroundResource(R.drawable.cb_circle_normal);
				Button btn = (Button)view;
				btn.setBackgroundResource(R.drawable.cb_circle_pressed);
				selectedPayChannel = btn.getId();
			}
		};
		weixinButton.setOnClickListener(payChannelClickListener);
		alipayButton.setOnClickListener(payChannelClickListener);
		// Runs both listeners to set the defaults: amount 10 and channel 1.
		amount5Button.performClick();
		weixinButton.performClick();
		
		this.findViewById(R.id.btn_left).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		confirmButton = (Button)findViewById(R.id.button_confrim);
		
		confirmButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// With no WeChat app installed, confirm does nothing; any channel other than 1
				// goes to Alipay.
				if(selectedPayChannel == 1){
					boolean sIsWXAppInstalledAndSupported = wxApi.isWXAppInstalled();
					if(sIsWXAppInstalledAndSupported){
						HttpRequest hr = new HttpRequest(VoicePay.this,"http://pay.example:8085/pay.asmx", 1, true, "WxPay");
						HashMap<String, Object> params = new HashMap<String, Object>();
						params.put("LoginName",Prefs.getInstance().getString("LoginName"));
						params.put("Password", Prefs.getInstance().getString("LoginPwd"));
						params.put("LoginType", Prefs.getInstance().getInt("LoginMode"));
						params.put("DeviceId", deviceId);
						params.put("ObjType", "2");
						//物联卡Id
						params.put("SimNum",deviceModel.getPhoneNum());
						// Sent in hundredths as an integer string, e.g. 35 gives "3500".
						params.put("TotalFee", String.valueOf((int)(selectedAmount*100)));
						
						// Each of the three amounts maps to its own MealCode.
						if(selectedAmount == 10){
							params.put("MealCode", "1");
						}
						else if(selectedAmount == 18){
							params.put("MealCode", "2");
						}
						else if(selectedAmount == 35){
							params.put("MealCode", "3");
						}
						hr.setCallback(VoicePay.this);
						hr.send(params);
					}
				}
				else{
					HttpRequest hr = new HttpRequest(VoicePay.this,"http://pay.example:8085/pay.asmx", 2, true, "AliPay");
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("LoginName",Prefs.getInstance().getString("LoginName"));
					params.put("Password", Prefs.getInstance().getString("LoginPwd"));
					params.put("LoginType", Prefs.getInstance().getInt("LoginMode"));
					params.put("DeviceId", deviceId);
					params.put("ObjType", "2");
					//物联卡Id
					params.put("SimNum",deviceModel.getPhoneNum());
					params.put("WIDsubject", "爱车生活平台服务费");
					// Sent as a decimal string, e.g. 10 gives "10.0".
					params.put("WIDtotal_fee", String.valueOf(selectedAmount));
					hr.setCallback(VoicePay.this);
					hr.send(params);
				}
			}
		});
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.yw.acsh.ocwl.pay");
		// Must be undone in onDestroy, which unregisters this receiver.
		registerReceiver(payResultReceiver, filter);
		phoneNumView = (TextView)findViewById(R.id.tv_device_phone_num);
		phoneNumView.setText(deviceModel.getPhoneNum());
	}
	private void applyTitleTheme(){
		findViewById(R.id.rl_title).setBackgroundResource(App.getInstance().getSkin().getTitleBackground());
		findViewById(R.id.top_line).setBackgroundResource(App.getInstance().getSkin().getTopLineBackground());
	}
	/**
	 * Created while the activity is built on the main thread, so the Alipay worker's messages are
	 * handled there and may touch views. what 1 is success; on either outcome WXPayEntryActivity
	 * is opened with the result.
	 */
	private Handler payHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (msg.what != 1){
				confirmButton.setEnabled(true);
			}
			else{
				confirmButton.setEnabled(false);
				confirmButton.setBackgroundResource(R.drawable.bg_btn_gray_r);
				loadDeviceInfo();
				
			}
			Intent intent = new Intent();
			intent.setClass(VoicePay.this, WXPayEntryActivity.class);
			intent.putExtra("Result",msg.what);
			startActivity(intent);
		}
	};
	private void loadDeviceInfo(){
		// Request id 3, handled in onResponse.
		HttpRequest hr = new HttpRequest(this, 3, false,"GetDeviceInfo");
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("loginName",  Prefs.getInstance().getString("LoginName"));
		params.put("password", Prefs.getInstance().getString("LoginPwd"));	
		// Only LoginMode 2 sends the real device id; other modes send "0".
		if (Prefs.getInstance().getInt("LoginMode") == 2) {
			params.put("deviceId", deviceId);
		} else {
			params.put("deviceId", "0");
		}
		params.put("loginType", Prefs.getInstance().getInt("LoginMode"));
		hr.setCallback(this);
		hr.send(params);
	}
	@Override
	public void onResponse(String url,int requestId, String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			// For the pay server Code 0 is success, while GetDeviceInfo uses Code 1. Confirm is
			// disabled only when registering with WeChat succeeds and the request is sent.
			if(requestId == 1){
				if(jsonObject.getInt("Code") == 0){
					PayReq req = new PayReq();
					req.appId = Prefs.WX_APP_ID;
					req.partnerId = jsonObject.getString("partnerid");
					req.prepayId = jsonObject.getString("prepay_id");
					req.nonceStr = jsonObject.getString("nonce_str");
					req.timeStamp = jsonObject.getString("timestamp");
					req.packageValue = jsonObject.getString("package");
					req.sign = jsonObject.getString("sign");
					boolean isRegister = wxApi.registerApp(Prefs.WX_APP_ID);
					if(isRegister){
						confirmButton.setEnabled(false);
						wxApi.sendReq(req);
					}	
				}
				else{
					Toast.makeText(this,jsonObject.getString("Message"),3*1000).show();
				}
				
			}
			else if(requestId == 2){
				if(jsonObject.getInt("Code") == 0){
					// PayTask.pay is called on a new thread and its outcome is posted back through
					// payHandler, so the UI thread is not held while it runs.
					final String result1 = jsonObject.getString("result");
							
					confirmButton.setEnabled(false);
					
					Runnable payRunnable = new Runnable() {  
						@Override  
						public void run() {  
							// 构造PayTask 对象  
							PayTask alipay = new PayTask(VoicePay.this);  
							// 调用支付接口，获取支付结果  
							String resultTmp = alipay.pay(result1,true);  
							Log.i("Pay",resultTmp);	
							// Skips "resultStatus={" and stops before "};memo=", e.g.
							// "resultStatus={9000};memo={}" gives "9000"; both 9000 and 8000 are
							// treated as success.
							String re = resultTmp.substring(resultTmp.indexOf("resultStatus=")+"resultStatus={".length(), resultTmp.indexOf("};memo="));
							
							//9000 成功，8000 未知
							if(re.equals("9000")||re.equals("8000")){
								payHandler.sendEmptyMessage(1); 
							}
							else{
								payHandler.sendEmptyMessage(0); 
							}
						}
					};					
					Thread payThread = new Thread(payRunnable);  
					payThread.start();
					
				}
				else{
					Toast.makeText(this,jsonObject.getString("Message"),3*1000).show();
				}
				
			}else if (requestId == 3) {
				// Saves only a non-empty date that differs from the stored one; otherwise it
				// returns early, so the check below runs only after a change.
				if (jsonObject.getInt("Code") == 1) {
					String expireDate = jsonObject.getString("HireExpireDate");
					if(expireDate != null && expireDate.length() > 0 && !expireDate.equals(deviceModel.getHireExpireDate())){
						deviceModel.setHireExpireDate(jsonObject.getString("HireExpireDate"));
						deviceDao.saveDevice(deviceModel);
					} else {
						return;
					}
					if(deviceModel.getHireExpireDate() != null && deviceModel.getHireExpireDate().length() > 0){
						try {
							// Reads the first four characters as the year, e.g. "2199-12-31" gives
							// 2199, which is above 2100 and turns the confirm background gray; a
							// parse failure is only printed.
							int year = Integer.parseInt(deviceModel.getHireExpireDate().substring(0,4));
							if(year > 2100){
								confirmButton.setBackgroundResource(R.drawable.bg_btn_gray_r);
							}
						} catch(Exception e){
							e.printStackTrace();
						}
					}
				} else {
					ToastHelper.makeText(R.string.get_device_info_fail).show();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in onCreate.
		unregisterReceiver(payResultReceiver);
	}
}
