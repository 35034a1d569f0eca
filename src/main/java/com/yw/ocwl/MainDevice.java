/*
 * Shows one device on a map and keeps its position current. onResume requests GetLocation, each
 * request schedules the next one 10 seconds later through refreshHandler, and onPause cancels the
 * pending one, so polling runs only while the screen is in front. onResponse sets the title and
 * device time and, when showMap is 1, places the device marker with an icon chosen by status and
 * centres the map. firstLoad makes the first request show progress and the first centring differ;
 * later refreshes are silent.
 */
package com.yw.ocwl;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.yw.maputils.YWMap;
import com.yw.utils.App;
import com.yw.utils.HttpRequest;
import com.yw.utils.Prefs;
import com.yw.views.ToastHelper;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class MainDevice extends BaseFragmentActivity implements View.OnClickListener, HttpRequest.ApiCallback {

	private YWMap map;
	private int deviceId;
	/**
	 * Stays true until the first reply with showMap 1. It is passed to the onResume request as
	 * showProgress and to centerMap.
	 */
	private boolean firstLoad = true;
	private Handler refreshHandler = new Handler();
	private Runnable refreshTask = new Runnable() {
		@Override
		public void run() {
			requestLocation(false);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_device);
		App.getInstance().addActivity(this);
		findViewById(R.id.rl_title).setBackgroundResource(App.getInstance().getSkin().getTitleBackground());
		findViewById(R.id.top_line).setBackgroundResource(App.getInstance().getSkin().getTopLineBackground());
		findViewById(R.id.btn_left).setOnClickListener(this);
		// -1 means there is no extra, and the saved selected device is used.
		deviceId = getIntent().getIntExtra("DeviceID", -1);
		if (deviceId == -1)
			deviceId = Prefs.getInstance().getInt("SelectDeviceID");
		map = new YWMap();
		Bundle bundle = new Bundle();
		bundle.putString("key", "");
		map.setArguments(bundle);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_frame, map).commit();
		// Any type extra other than -1 opens the message centre on top straight away.
		if (getIntent().getIntExtra("type", -1) != -1)
			startActivity(new Intent(this, MsgCenter.class));
	}

	private void requestLocation(boolean showProgress) {
		HttpRequest request = new HttpRequest(this, 0, showProgress, "GetLocation");
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("loginName", Prefs.getInstance().getString("LoginName"));
		params.put("password", Prefs.getInstance().getString("LoginPwd"));
		params.put("deviceId", deviceId);
		params.put("loginType", Prefs.getInstance().getInt("LoginMode"));
		params.put("mapType", Prefs.getInstance().getString("MapType"));
		params.put("language", Locale.getDefault().toString());
		request.setCallback(this);
		request.send(params);
		// Removing the pending task first keeps exactly one refresh scheduled, even when onResume
		// and the timer both call this method.
		refreshHandler.removeCallbacks(refreshTask);
		// The next poll, 10000 ms later, is scheduled whether or not this request succeeds.
		refreshHandler.postDelayed(refreshTask, 10000);
	}

	@Override
	public void onResponse(String method, int task, String result) {
		try {
			JSONObject json = new JSONObject(result);
			if (json.getInt("Code") != 1) {
				ToastHelper.makeText(json.getString("Message")).show();
				return;
			}
			((TextView) findViewById(R.id.tv_title)).setText(json.getString("DeviceName"));
			((TextView) findViewById(R.id.tv_device_time)).setText(
					getString(R.string.scr_device_time, json.getString("DeviceUtcDate")));
			// When showMap is not 1, only the title and time change, and the marker and firstLoad
			// stay as they were.
			if (json.getInt("showMap") != 1)
				return;
			double lat = json.getDouble("Latitude");
			double lng = json.getDouble("Longitude");
			String status = json.getString("Status");
			// "Move" gives the moving icon, "Stop" the static one, and any other status the
			// offline icon.
			int icon = R.drawable.ic_device_offline;
			if (status.equals("Move"))
				icon = R.drawable.ic_device_sport;
			else if (status.equals("Stop"))
				icon = R.drawable.ic_device_static;
			map.addDeviceIconMarker(lat, lng, icon, String.valueOf(deviceId), false);
			// firstLoad is passed before it is cleared, so only the first placed marker gets the
			// first-load centring.
			map.centerMap(lat, lng, firstLoad);
			firstLoad = false;
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		requestLocation(firstLoad);
	}

	@Override
	protected void onPause() {
		super.onPause();
		refreshHandler.removeCallbacks(refreshTask);
	}

	@Override
	public void onClick(View view) {
		finish();
		// Closes with the same slide-out that finishWithAnimation uses, which this
		// BaseFragmentActivity subclass does not have.
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
}
