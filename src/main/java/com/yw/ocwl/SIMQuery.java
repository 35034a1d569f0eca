/*
 * Looks up a SIM card by number on the pay service and shows its operator, state, plan, data use,
 * SMS balance and identifiers. onCreate fills the search box from the PhoneNum extra or the
 * device's phone number and queries at once, and the search button queries again with whatever
 * text is in the box. A successful reply is kept in simDetail, which the recharge button passes
 * with the device id to SIMPay. A reply with a code other than 10000, or one missing a required
 * field, clears simDetail and hides the details and the recharge button.
 */
package com.yw.ocwl;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.yw.data.DeviceDao;
import com.yw.model.Device;
import com.yw.model.SimDetail;
import com.yw.utils.App;
import com.yw.utils.HttpRequest;
import com.yw.utils.Prefs;
import com.yw.views.CircleBar;
import com.yw.views.ToastHelper;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SIMQuery extends BaseActivity implements
		View.OnClickListener, HttpRequest.ApiCallback {
	private CircleBar circleBar;
	private Device device;
	DeviceDao deviceManager = new DeviceDao();

	EditText searchEdit;
	ImageView operatorIcon;
	TextView operatorText;
	TextView simNoText, simStateText, operatingStateText, currentSetMealText;
	TextView totalFlowText, usedFlowText, serviceStateText, serviceCycleText, serviceCycleLabel;
	TextView renewalDeadlineText, remainingSmsText, updateTimeText, certificationText;
	TextView imsiText, iccidText, noResultText;

	/**
	 * Holds the last successful lookup; null before the first one and after a failed one.
	 */
	SimDetail simDetail;

	int deviceId;
	private final int initialStatus = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sim_query);
		deviceId = getIntent().getIntExtra("DeviceID", -1);
		// -1 means no device was passed, so the selected device from preferences is used.
		if (deviceId == -1){
			deviceId = Prefs.getInstance().getInt("SelectDeviceID");
		}
		device = deviceManager.getDevice(deviceId);
		
		findViewById(R.id.btn_left).setOnClickListener(this);
		findViewById(R.id.btn_search).setOnClickListener(this);
		findViewById(R.id.btn_recharge).setOnClickListener(this);

		searchEdit = (EditText) findViewById(R.id.et_search);
		operatorIcon = (ImageView) findViewById(R.id.iv_operator);
		operatorText = (TextView) findViewById(R.id.tv_operator);
		simNoText = (TextView) findViewById(R.id.tv_SIM_No);
		simStateText = (TextView) findViewById(R.id.tv_SIM_state);
		operatingStateText = (TextView) findViewById(R.id.tv_operating_state);
		currentSetMealText = (TextView) findViewById(R.id.tv_current_set_meal);
		totalFlowText = (TextView) findViewById(R.id.tv_total_flow);
		usedFlowText = (TextView) findViewById(R.id.tv_used_flow);
		serviceStateText = (TextView) findViewById(R.id.tv_service_state);
		serviceCycleText = (TextView) findViewById(R.id.tv_service_cycle);
		serviceCycleLabel = (TextView) findViewById(R.id.tv_s_c);
		renewalDeadlineText = (TextView) findViewById(R.id.tv_renewal_deadline);
		remainingSmsText = (TextView) findViewById(R.id.tv_remaining_SMS);
		updateTimeText = (TextView) findViewById(R.id.tv_update_time);
		certificationText = (TextView) findViewById(R.id.tv_certification);
		imsiText = (TextView) findViewById(R.id.tv_IMSI);
		iccidText = (TextView) findViewById(R.id.tv_ICCID);
		noResultText = (TextView) findViewById(R.id.tv_no_result);
		circleBar = (CircleBar) findViewById(R.id.circleBar);
		
		// A non-empty PhoneNum extra overrides the device's own number as the first search.
		if (getIntent().getStringExtra("PhoneNum")!=null && getIntent().getStringExtra("PhoneNum").length()>0) {
			searchEdit.setText(getIntent().getStringExtra("PhoneNum"));
		}else {
			searchEdit.setText(device.getPhoneNum());
		}
		
		querySimInfo();

		applyTheme();
	}
	
	private void applyTheme() {
		findViewById(R.id.rl_title).setBackgroundResource(App.getInstance().getSkin().getTitleBackground());
		findViewById(R.id.top_line).setBackgroundResource(App.getInstance().getSkin().getTopLineBackground());
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.btn_left:
			finishWithAnimation(R.anim.push_right_in, R.anim.push_right_out);
			break;
		case R.id.btn_search:
			querySimInfo();
			break;
		case R.id.btn_recharge:
			// Recharge does nothing until a lookup has succeeded.
			if (simDetail != null) {
				Intent intent = new Intent(this, SIMPay.class);
				intent.putExtra("DeviceID", deviceId);
				intent.putExtra("SIMDetail", simDetail);
				startActivity(intent);
			}
			break;
		}
	}

	private void querySimInfo() {
		String simNo = searchEdit.getText().toString().trim();
		// Empty or whitespace-only input stops here with a toast and leaves the previous result on
		// screen.
		if (TextUtils.isEmpty(simNo)) {
			ToastHelper.makeText(R.string.no_null).show();
			return;
		}
		HttpRequest req = new HttpRequest(this, "http://payapi.example:8085/payservice.asmx",
				0, true, "GetSIMInfo");
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("loginName", Prefs.getInstance().getString("LoginName"));
		params.put("password", Prefs.getInstance().getString("LoginPwd"));
		params.put("SimNum", simNo);
		req.setCallback(this);
		req.send(params);
	}

	@Override
	public void onResponse(String url, int type, final String response) {
		try {
			JSONObject resultObject = new JSONObject(response);
			if (type == 0) {
				// Success here is a lowercase "code" equal to 10000.
				if (resultObject.getInt("code") == 10000) {
					JSONObject jsonObject = resultObject.getJSONObject("data");
					simDetail = new SimDetail();
					// Each getString, getDouble or getInt throws JSONException when its key is
					// missing, jumping to the catch below; only sPeriod, ePeriod, silEDate and
					// recharge are optional and stay unset when absent.
					simDetail.cNo = jsonObject.getString("cNo");
					simDetail.iccid = jsonObject.getString("iccid");
					simDetail.imsi = jsonObject.getString("imsi");
					simDetail.imei = jsonObject.getString("imei");
					simDetail.soDate = jsonObject.getString("soDate");
					simDetail.cState = jsonObject.getString("cState");
					simDetail.lCycle = jsonObject.getString("lCycle");
					simDetail.mState = jsonObject.getString("mState");
					simDetail.rFlow = jsonObject.getDouble("rFlow");
					simDetail.oType = jsonObject.getString("oType");
					simDetail.tFlow = jsonObject.getDouble("tFlow");
					simDetail.sPName = jsonObject.getString("sPName");
					if (jsonObject.has("sPeriod")) {
						simDetail.sPeriod = jsonObject.getString("sPeriod");
					}
					if (jsonObject.has("ePeriod")) {
						simDetail.ePeriod = jsonObject.getString("ePeriod");
					}
					if (jsonObject.has("silEDate")) {
						simDetail.silEDate = jsonObject.getString("silEDate");
					}
					simDetail.rDate = jsonObject.getString("rDate");
					simDetail.suspend = jsonObject.getString("suspend");
					simDetail.uFlow = jsonObject.getDouble("uFlow");
					simDetail.fPeriod = jsonObject.getString("fPeriod");
					simDetail.bOState = jsonObject.getString("bOState");
					simDetail.sPDate = jsonObject.getString("sPDate");
					simDetail.oRDate = jsonObject.getString("oRDate");
					simDetail.ntReason = jsonObject.getString("ntReason");
					simDetail.cNetNoRN = jsonObject.getString("cNetNoRN");
					simDetail.authState = jsonObject.getString("authState");
					simDetail.pASms = jsonObject.getInt("pASms");
					simDetail.pUSms = jsonObject.getInt("pUSms");
					simDetail.sPCode = jsonObject.getString("sPCode");
					simDetail.pULbs = jsonObject.getString("pULbs");
					simDetail.bNo = jsonObject.getString("bNo");
					simDetail.tEDate = jsonObject.getString("tEDate");
					simDetail.pALbs = jsonObject.getString("pALbs");
					simDetail.authType = jsonObject.getString("authType");
					if (jsonObject.has("recharge")) {
						simDetail.recharge = jsonObject.getInt("recharge");
					}
					
					// oType is compared with three string resources; any other value leaves the
					// icon and operator text from the previous lookup.
					if (simDetail.oType.equals(getString(R.string.china_m))) {
						operatorIcon.setImageResource(R.drawable.ic_mobile);
						operatorText.setText(R.string.china_mobile);
					}else if (simDetail.oType.equals(getString(R.string.china_u))) {
						operatorIcon.setImageResource(R.drawable.ic_unicom);
						operatorText.setText(R.string.china_unicom);
					}else if (simDetail.oType.equals(getString(R.string.china_t))) {
						operatorIcon.setImageResource(R.drawable.ic_telecom);
						operatorText.setText(R.string.china_telecom);
					}
					simNoText.setText(simDetail.cNo);
					simStateText.setText(simDetail.cState);
					operatingStateText.setText(simDetail.bOState);
					currentSetMealText.setText(simDetail.sPName);
					totalFlowText.setText(String.valueOf(simDetail.tFlow) + "M");
					usedFlowText.setText(String.valueOf(simDetail.uFlow) + "M");
					
					// Both values are truncated to whole numbers and the ring shows what is left:
					// tFlow 100.8 and uFlow 30.4 give a maximum of 100 and progress 70.
					circleBar.setMaxstepnumber((int)simDetail.tFlow);
					circleBar.setProgressAnimated((int)simDetail.tFlow - (int)simDetail.uFlow, 1500);
					serviceStateText.setText(simDetail.lCycle);
					
					// A start and end period take priority; failing that the silEDate date is
					// shown under a different label; with neither the row is hidden.
					if(!TextUtils.isEmpty(simDetail.sPeriod) && !TextUtils.isEmpty(simDetail.ePeriod)) {
						serviceCycleText.setText(simDetail.sPeriod + "\t~" + simDetail.ePeriod);
						serviceCycleLabel.setText(R.string.service_cycle);
						findViewById(R.id.ll_service_cycle).setVisibility(View.VISIBLE);
					} else if (!TextUtils.isEmpty(simDetail.silEDate)){
						serviceCycleText.setText(simDetail.silEDate);
						serviceCycleLabel.setText(R.string.quiet_expiration);
						findViewById(R.id.ll_service_cycle).setVisibility(View.VISIBLE);
					}else{
						findViewById(R.id.ll_service_cycle).setVisibility(View.GONE);
					}
					
					renewalDeadlineText.setText(simDetail.rDate);
					// Remaining messages are allowance minus used, for example 100 - 35 = 65.
					remainingSmsText.setText(String.valueOf(simDetail.pASms - simDetail.pUSms));
					updateTimeText.setText(simDetail.oRDate);
					certificationText.setText(simDetail.authState);
					imsiText.setText(simDetail.imsi);
					iccidText.setText(simDetail.iccid);
					
					// Details and recharge are revealed only after every field has been filled.
					noResultText.setVisibility(View.GONE);
					findViewById(R.id.ll_detail).setVisibility(View.VISIBLE);
					findViewById(R.id.btn_recharge).setVisibility(View.VISIBLE);
				} else {
					simDetail = null;
					noResultText.setVisibility(View.VISIBLE);
					findViewById(R.id.ll_detail).setVisibility(View.GONE);
					findViewById(R.id.btn_recharge).setVisibility(View.GONE);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// A reply that lacks a field leaves no half-read card to recharge.
			simDetail = null;
			noResultText.setVisibility(View.VISIBLE);
			findViewById(R.id.ll_detail).setVisibility(View.GONE);
			findViewById(R.id.btn_recharge).setVisibility(View.GONE);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key leaves with the same slide as the title-bar button instead of the default
		// finish.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
		
			finishWithAnimation(R.anim.push_right_in, R.anim.push_right_out);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
