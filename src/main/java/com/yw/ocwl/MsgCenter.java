/*
 * Shows up to 50 alarm messages. onCreate binds an adapter to the messages list, resets the unread
 * count, and sends GetNewWarn, limited to one device when a DeviceID extra is present. onResponse
 * turns each entry into a two-line row and then refreshes the adapter. ALARM_TYPES and ALARM_TEXTS
 * are parallel arrays: the type at index j is shown with the string at the same index, so both
 * arrays must change together. Rows are only ever appended, and the request runs once per
 * creation.
 */
package com.yw.ocwl;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.yw.utils.App;
import com.yw.utils.HttpRequest;
import com.yw.utils.Prefs;
import com.yw.views.ToastHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MsgCenter extends BaseActivity implements View.OnClickListener, HttpRequest.ApiCallback {

	/**
	 * Must keep the same length and order as ALARM_TEXTS, because lookups go by shared index.
	 */
	private static final int[] ALARM_TYPES = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 28, 29, 31, 32, 33, 34, 35, 40, 41, 61};
	private static final int[] ALARM_TEXTS = {R.string.alarmZoneIn, R.string.alarmZoneOut, R.string.alarmLowPower,
			R.string.Speed_Alarm, R.string.alarmSOS, R.string.alarmDisPower, R.string.alarmVibration,
			R.string.alarmDisplacement, R.string.alarmOffline, R.string.alarmFatigue, R.string.alarmVSS,
			R.string.alarmOilAnomaly, R.string.alarmRouteDeviation, R.string.alarmIllegalLaunch,
			R.string.alarmDeviceFailure, R.string.remove_alarm, R.string.Full_electric_reminder, R.string.alarmFallOff,
			R.string.alarmCutLine, R.string.alarmUncap, R.string.alarmPhone, R.string.Tilting_alarm,
			R.string.notification_40, R.string.notification_41, R.string.sound_alarm_setting};

	private List<Map<String, String>> messages = new ArrayList<Map<String, String>>();
	private SimpleAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_screen);
		App.getInstance().addActivity(this);
		findViewById(R.id.rl_title).setBackgroundResource(App.getInstance().getSkin().getTitleBackground());
		findViewById(R.id.top_line).setBackgroundResource(App.getInstance().getSkin().getTopLineBackground());
		findViewById(R.id.btn_left).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_title)).setText(R.string.scr_msg_center);
		adapter = new SimpleAdapter(this, messages, android.R.layout.simple_list_item_2,
				new String[]{"title", "text"}, new int[]{android.R.id.text1, android.R.id.text2});
		((ListView) findViewById(R.id.lv_items)).setAdapter(adapter);
		// Passes UnReadMsg, the selected user id and 0 to Prefs as soon as the screen opens,
		// before any reply, so this happens even if loading fails.
		Prefs.getInstance().putInt("UnReadMsg", Prefs.getInstance().getInt("SelectUserID"), 0);

		HttpRequest request = new HttpRequest(this, 0, true, "GetNewWarn");
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("loginName", Prefs.getInstance().getString("LoginName"));
		params.put("password", Prefs.getInstance().getString("LoginPwd"));
		params.put("loginType", Prefs.getInstance().getInt("LoginMode"));
		// maxMessageId 0 and pageSize 50 are fixed, and no further page is ever requested.
		params.put("maxMessageId", 0);
		params.put("pageSize", 50);
		int deviceId = getIntent().getIntExtra("DeviceID", -1);
		// Without a DeviceID extra, the deviceId parameter is left out entirely rather than sent
		// as -1.
		if (deviceId != -1)
			params.put("deviceId", deviceId);
		request.setCallback(this);
		request.send(params);
	}

	@Override
	public void onResponse(String method, int task, String result) {
		try {
			JSONObject json = new JSONObject(result);
			// Any code other than 1 shows the no-data toast instead of the server's Message.
			if (json.getInt("Code") != 1) {
				ToastHelper.makeText(R.string.no_data).show();
				return;
			}
			JSONArray array = json.getJSONArray("MessageList");
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				// The server's text is the default and is replaced only when NotificationType
				// matches a listed type.
				String text = object.optString("Message");
				// A linear scan over the 25 distinct types, so at most one matches. Example: type
				// 28 sits at index 15, so the row shows remove_alarm.
				for (int j = 0; j < ALARM_TYPES.length; j++)
					if (ALARM_TYPES[j] == object.getInt("NotificationType"))
						text = getString(ALARM_TEXTS[j]);
				Map<String, String> item = new HashMap<String, String>();
				// optString gives an empty date when CreateDate is missing, while a missing
				// DeviceName throws.
				item.put("title", object.getString("DeviceName") + "  " + object.optString("CreateDate"));
				item.put("text", text);
				messages.add(item);
			}
			// Called once after the loop, because the adapter wraps the same messages list that
			// was just appended to.
			adapter.notifyDataSetChanged();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View view) {
		finishWithAnimation(R.anim.push_right_in, R.anim.push_right_out);
	}
}
