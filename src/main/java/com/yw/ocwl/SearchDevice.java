/*
 * Searches the stored users and devices as the user types, and returns the chosen one to the
 * caller through shared preferences. Each text change refills the users list, the devices list and
 * the adapter together, users first, so a row position maps back to its source list. A click
 * writes the selection to Prefs, sets an OK result with "ChangeID" 1 and closes the screen with
 * the right-push animation.
 */
package com.yw.ocwl;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.yw.data.DeviceDao;
import com.yw.data.UserDao;
import com.yw.model.Device;
import com.yw.model.UserProfile;
import com.yw.utils.App;
import com.yw.utils.Prefs;

import java.util.ArrayList;
import java.util.List;

public class SearchDevice extends BaseActivity implements View.OnClickListener, TextWatcher,
		AdapterView.OnItemClickListener {

	/**
	 * These lists back the adapter's rows. Positions 0 to users.size()-1 are users and the rest
	 * are devices, in the order they were added.
	 */
	private List<UserProfile> users = new ArrayList<UserProfile>();
	private List<Device> devices = new ArrayList<Device>();
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_device);
		App.getInstance().addActivity(this);
		findViewById(R.id.rl_title).setBackgroundResource(App.getInstance().getSkin().getTitleBackground());
		findViewById(R.id.top_line).setBackgroundResource(App.getInstance().getSkin().getTopLineBackground());
		((TextView) findViewById(R.id.tv_title)).setText(R.string.scr_search);
		findViewById(R.id.btn_left).setOnClickListener(this);
		((EditText) findViewById(R.id.et_search_name)).addTextChangedListener(this);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		ListView listView = (ListView) findViewById(R.id.lv_items);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void afterTextChanged(Editable s) {
		String text = s.toString().trim();
		// All three are cleared before the empty check, so a blank or whitespace-only query leaves
		// an empty list instead of stale matches.
		users.clear();
		devices.clear();
		adapter.clear();
		if (text.length() == 0)
			return;
		users.addAll(new UserDao().searchUsers(text));
		devices.addAll(new DeviceDao().searchDevices(text));
		for (UserProfile user : users)
			adapter.add(user.getUserName());
		for (Device device : devices)
			adapter.add(device.getDeviceName());
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Example: with 2 users and 3 devices, position 1 picks users.get(1) and position 3 picks
		// devices.get(1).
		if (position < users.size())
			Prefs.getInstance().putInt("SelectUserID", users.get(position).getId());
		else {
			Device device = devices.get(position - users.size());
			int userId = Integer.valueOf(device.getParentId());
			Prefs.getInstance().putInt("SelectUserID", userId);
			Prefs.getInstance().putInt("SelectDeviceID", device.getId());
			// A user's selected devices are kept as a comma-separated id list under
			// "SelectDevices" plus the user id. Wrapping both sides in commas makes the test match
			// whole ids only: with "12,5" stored, id 2 is not found in ",12,5,", so the list
			// becomes "12,5,2". An empty list becomes just the id.
			String selected = Prefs.getInstance().getString("SelectDevices", userId);
			if (!("," + selected + ",").contains("," + device.getId() + ","))
				Prefs.getInstance().putString("SelectDevices", userId,
						TextUtils.isEmpty(selected) ? String.valueOf(device.getId()) : selected + "," + device.getId());
		}
		Intent intent = new Intent();
		intent.putExtra("ChangeID", 1);
		setResult(RESULT_OK, intent);
		finishWithAnimation(R.anim.push_right_in, R.anim.push_right_out);
	}

	@Override
	public void onClick(View view) {
		finishWithAnimation(R.anim.push_right_in, R.anim.push_right_out);
	}
}
