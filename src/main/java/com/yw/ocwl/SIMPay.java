/*
 * Lets the user top up a device's SIM card: pick 5, 10 or 20 as the amount and WeChat or Alipay as
 * the channel, then ask the pay service to create an order. onResponse tells replies apart by
 * request type: 1 brings WeChat prepay fields that become a PayReq for the WeChat app, 2 brings
 * Alipay order info that PayTask runs on a worker thread, and 3 is the device-info refresh.
 * Results arriving through the "com.yw.acsh.ocwl.pay" broadcast and through payHandler both
 * disable the confirm button on success and call queryDeviceInfo, which saves a changed hire
 * expiry date into the local device record.
 */
package com.yw.ocwl;

import android.annotation.SuppressLint;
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
import com.yw.model.SimDetail;
import com.yw.ocwl.wxapi.WXPayEntryActivity;
import com.yw.utils.App;
import com.yw.utils.HttpRequest;
import com.yw.utils.Prefs;
import com.yw.views.ToastHelper;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SIMPay extends Activity implements HttpRequest.ApiCallback {
	private DeviceDao deviceManager;
	private Device device;
	private TextView phoneNumText;
	private Button amount5Button, amount10Button, amount20Button;
	private Button weixinButton, aliPayButton;
	private double selectedAmount;
	private int payChannel;
	private Button confirmButton;
	private int deviceId;
	private String simNum;
	
	IWXAPI wxApi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.simpay);
		// -1 means the caller passed no device, so the selected device from preferences is used.
		deviceId = getIntent().getIntExtra("DeviceID", -1);
		if (deviceId == -1){
			deviceId = Prefs.getInstance().getInt("SelectDeviceID");
		}
		
		applyTheme();
		
		deviceManager = new DeviceDao();
		device = deviceManager.getDevice(deviceId);
		SimDetail simDetail = (SimDetail) getIntent().getSerializableExtra("SIMDetail");
		// A SIM detail handed over from the query screen wins over the stored device number, so
		// the card shown there is the one charged.
		simNum = simDetail != null ? simDetail.cNo : device.getPhoneNum();
		
		wxApi = WXAPIFactory.createWXAPI(this, Prefs.WX_APP_ID);
		
		if (device.getModel2() == 177) {
			((TextView) findViewById(R.id.tv_Title)).setText(R.string.alarm_charge);
		}
		amount5Button = (Button) findViewById(R.id.button_5);
		// setId replaces the layout ids with the amount value (and below with channel codes 1 and
		// 2); the click listeners read these back through getId, so after this point these buttons
		// are no longer found by their R.id values.
		amount5Button.setId(5);
		amount10Button = (Button) findViewById(R.id.button_10);
		amount10Button.setId(10);
		amount20Button = (Button) findViewById(R.id.button_20);
		amount20Button.setId(20);
		
		weixinButton = (Button) findViewById(R.id.button_weixin);
		weixinButton.setId(1);
		aliPayButton = (Button) findViewById(R.id.button_ailpay);
		aliPayButton.setId(2);
		
		// The amount buttons carry their value as view id
		View.OnClickListener amountClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				amount5Button.setBackgroundResource(R.drawable.select_pay);
				amount5Button.setTextColor(Color.BLACK);
				
				amount10Button.setBackgroundResource(R.drawable.select_pay);
				amount10Button.setTextColor(Color.BLACK);
				
				amount20Button.setBackgroundResource(R.drawable.select_pay);
				amount20Button.setTextColor(Color.BLACK);
				
				Button btn = (Button)v;
				btn.setBackgroundResource(R.drawable.select_pay_press);
				btn.setTextColor(Color.WHITE);
				// Tapping button_20, for example, sets selectedAmount to 20.0.
				selectedAmount = btn.getId();
			}
		};
		amount5Button.setOnClickListener(amountClickListener);
		amount10Button.setOnClickListener(amountClickListener);
		amount20Button.setOnClickListener(amountClickListener);
		
		
		View.OnClickListener payChannelClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				weixinButton.setBackgroundResource(R.drawable.cb_circle_normal);
				aliPayButton.setBackgroundResource(R.drawable.cb_circle_normal);
				Button btn = (Button) v;
				btn.setBackgroundResource(R.drawable.cb_circle_pressed);
				// 1 means WeChat and 2 Alipay; the confirm handler sends every value other than 1
				// down the Alipay path.
				payChannel = btn.getId();
			}
		};
		weixinButton.setOnClickListener(payChannelClickListener);
		aliPayButton.setOnClickListener(payChannelClickListener);

		// Clicking through the listeners sets both the highlight and the fields, so confirm always
		// starts with amount 5 and WeChat until the user picks otherwise.
		amount5Button.performClick();
		weixinButton.performClick();
		
		findViewById(R.id.btn_left).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});

		confirmButton = (Button) findViewById(R.id.button_confrim);
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (payChannel == 1) {
					// Without the WeChat app installed the tap does nothing: no request is sent
					// and no message is shown.
					if (wxApi.isWXAppInstalled()) {
						HttpRequest req = new HttpRequest(SIMPay.this, "http://payapi.example:8085/payservice.asmx",
								1, true, "WxPay");
						HashMap<String, Object> params = new HashMap<String, Object>();
						params.put("LoginName", Prefs.getInstance().getString("LoginName"));
						params.put("Password", Prefs.getInstance().getString("LoginPwd"));
						params.put("LoginType", Prefs.getInstance().getInt("LoginMode"));
						params.put("DeviceId", deviceId);
						params.put("ObjType", "3");
						params.put("SimNum", simNum);
						// WeChat takes whole cents as a string: 5 becomes "500", 20 becomes
						// "2000".
						params.put("TotalFee", String.valueOf((int) (selectedAmount * 100)));
						// MealCode follows the amount, 5 to "1", 10 to "2" and 20 to "3"; the
						// buttons can produce no other amount.
						if (selectedAmount == 5) {
							params.put("MealCode", "1");
						} else if (selectedAmount == 10) {
							params.put("MealCode", "2");
						} else if (selectedAmount == 20) {
							params.put("MealCode", "3");
						}
						req.setCallback(SIMPay.this);
						req.send(params);
					}
				} else {
					HttpRequest req = new HttpRequest(SIMPay.this, "http://payapi.example:8085/payservice.asmx", 
							2, true, "AliPay");
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("LoginName", Prefs.getInstance().getString("LoginName"));
					params.put("Password", Prefs.getInstance().getString("LoginPwd"));
					params.put("LoginType", Prefs.getInstance().getInt("LoginMode"));
					params.put("DeviceId", deviceId);
					params.put("ObjType", "3");
					params.put("SimNum", simNum);
					params.put("WIDsubject", "爱车生活平台服务费");
					// Alipay gets the amount as a decimal string rather than cents, for example 10
					// becomes "10.0".
					params.put("WIDtotal_fee", String.valueOf(selectedAmount));
					req.setCallback(SIMPay.this);
					req.send(params);
				}
			}
		});
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.yw.acsh.ocwl.pay");// 支付接收
		// This registration is undone in onDestroy; the two calls must stay paired, since
		// unregistering a receiver that was never registered throws.
		registerReceiver(payReceiver, filter);
		
		phoneNumText = (TextView) findViewById(R.id.tv_device_phone_num);
		phoneNumText.setText(simNum);
	}
	
	private void applyTheme() {
		findViewById(R.id.rl_title).setBackgroundResource(App.getInstance().getSkin().getTitleBackground());
		findViewById(R.id.top_line).setBackgroundResource(App.getInstance().getSkin().getTopLineBackground());
	}

	private BroadcastReceiver payReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.yw.acsh.ocwl.pay")) {
				// A missing Result extra defaults to 0 and is treated as failure, which re-enables
				// confirm so the user can try again.
				int result = intent.getIntExtra("Result", 0);
				if (result == 1) {
					confirmButton.setEnabled(false);
					confirmButton.setBackgroundResource(R.drawable.bg_btn_gray_r);
					queryDeviceInfo();
				}else {
					confirmButton.setEnabled(true);
				}
			}
		}
	};
	
	@SuppressLint("HandlerLeak")
	private Handler payHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what != 1){
				confirmButton.setEnabled(true);
			}else {
				confirmButton.setEnabled(false);
				confirmButton.setBackgroundResource(R.drawable.bg_btn_gray_r);
				queryDeviceInfo();
			}
			// Every outcome, success or not, opens WXPayEntryActivity with msg.what as its Result.
			Intent intent = new Intent();
			intent.setClass(SIMPay.this, WXPayEntryActivity.class);
			intent.putExtra("Result", msg.what);
			startActivity(intent);
		}
	};
	
	private void queryDeviceInfo() {
		HttpRequest req = new HttpRequest(this, 3, false, "GetDeviceInfo");
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("loginName", Prefs.getInstance().getString("LoginName"));
		params.put("password", Prefs.getInstance().getString("LoginPwd"));
		// Only login mode 2 sends the real device id; every other mode sends "0".
		if (Prefs.getInstance().getInt("LoginMode") == 2) {
			params.put("deviceId", deviceId);
		}else {
			params.put("deviceId", "0");
		}
		params.put("loginType", Prefs.getInstance().getInt("LoginMode"));
		req.setCallback(this);
		req.send(params);
	}

	@Override
	public void onResponse(String url, int type, final String response) {
		try {
			JSONObject resultObject = new JSONObject(response);
			if (type == 1) {
				// Code 0 means the order was created; any other code carries a Message that is
				// shown instead.
				if (resultObject.getInt("Code") == 0) {
					PayReq req = new PayReq();
					req.appId = Prefs.WX_APP_ID;
					req.partnerId = resultObject.getString("partnerid");
					req.prepayId = resultObject.getString("prepay_id");
					req.nonceStr = resultObject.getString("nonce_str");
					req.timeStamp = resultObject.getString("timestamp");
					req.packageValue = resultObject.getString("package");
					req.sign = resultObject.getString("sign");
					// Confirm is disabled only when registration succeeds and the request goes
					// out; a later broadcast with a Result other than 1 enables it again.
					if (wxApi.registerApp(Prefs.WX_APP_ID)) {
						confirmButton.setEnabled(false);
						wxApi.sendReq(req);
					}
				}else {
					Toast.makeText(this, resultObject.getString("Message"), 3000).show();
				}
			}else if (type == 2) {
				if (resultObject.getInt("Code") == 0) {
					final String orderInfo = resultObject.getString("result");
					confirmButton.setEnabled(false);
					// PayTask.pay blocks until the Alipay flow ends, so it runs on a new thread
					// and reports back only through payHandler.
					Runnable payRunnable = new Runnable() {
						@Override
						public void run() {
							PayTask alipay = new PayTask(SIMPay.this);
							String result = alipay.pay(orderInfo, true);
							Log.i("Pay", result);
							// Cuts out the text between "resultStatus={" and "};memo=": for
							// "resultStatus={9000};memo={}" ret is "9000".
							String ret = result.substring(
									result.indexOf("resultStatus=")	+ "resultStatus={".length(),
									result.indexOf("};memo="));
							// Both 9000 and 8000 count as success and send message 1; anything
							// else sends 0.
							if (ret.equals("9000") || ret.equals("8000")) {
								payHandler.sendEmptyMessage(1);
							} else {
								payHandler.sendEmptyMessage(0);
							}
						}
					};
					Thread payThread = new Thread(payRunnable);
					payThread.start();
				}else {
					Toast.makeText(this, resultObject.getString("Message"), 3000).show();
				}
			}else if (type == 3) {
				// Unlike the pay replies above, device info signals success with Code 1.
				if (resultObject.getInt("Code") == 1) {
					String deadline = resultObject.getString("HireExpireDate");
					// The record is saved only when the server's date is non-empty and differs
					// from the stored one, so an unchanged date causes no write.
					if (deadline != null && deadline.length()>0 && !deadline.equals(device.getHireExpireDate())) {
						device.setHireExpireDate(resultObject.getString("HireExpireDate"));
						deviceManager.saveDevice(device);
						
						if (device.getHireExpireDate()!=null && device.getHireExpireDate().length()>0) {
							try {
								// The first four characters are read as a year: "2150-01-01" gives
								// 2150, which is above 2100 and grays the button; a non-numeric
								// prefix is only logged.
								int year_num = Integer.parseInt(device.getHireExpireDate().substring(0,4));
								if (year_num>2100) {
									confirmButton.setBackgroundResource(R.drawable.bg_btn_gray_r);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}else {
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
		// Matches the registerReceiver call in onCreate.
		unregisterReceiver(payReceiver);
	}
}
