/*
 * Logs the user in. onCreate stores a default ServerPath and refills the fields from the
 * credentials saved for the last login mode. onClick sends UserLogin with the chosen mode. When
 * the reply's Code is 1, onResponse saves credentials and ids to Prefs, stores the user and its
 * parent through UserDao, resets App's item list to the new root and opens MainUser or MainDevice.
 * The mode number (2 for the account radio, 1 otherwise) chooses both the keys that are saved and
 * the screen that opens next. Any JSON error shows the login-failed toast.
 */
package com.yw.ocwl;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.yw.data.UserDao;
import com.yw.model.UserProfile;
import com.yw.utils.App;
import com.yw.utils.HttpRequest;
import com.yw.utils.Prefs;
import com.yw.views.ToastHelper;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Loading extends BaseActivity implements View.OnClickListener, HttpRequest.ApiCallback {

	private EditText nameEdit, pwdEdit;
	private RadioButton accountRadio;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loading);
		App.getInstance().addActivity(this);
		findViewById(R.id.rl_title).setBackgroundResource(App.getInstance().getSkin().getTitleBackground());
		findViewById(R.id.top_line).setBackgroundResource(App.getInstance().getSkin().getTopLineBackground());
		findViewById(R.id.btn_left).setVisibility(View.GONE);
		((TextView) findViewById(R.id.tv_title)).setText(R.string.app_name);
		findViewById(R.id.btn_login).setOnClickListener(this);
		nameEdit = (EditText) findViewById(R.id.et_login_name);
		pwdEdit = (EditText) findViewById(R.id.et_login_pwd);
		accountRadio = (RadioButton) findViewById(R.id.rb_account);
		// Fills in ServerPath only when none is saved, so a stored value is kept.
		if (TextUtils.isEmpty(Prefs.getInstance().getString("ServerPath")))
			Prefs.getInstance().putString("ServerPath", "http://api.tracker.example:8080/openapiv3.asmx");
		// Mode 1 checks rb_device and restores LoginIMEI and LoginIMEIPwd. Any other saved value
		// falls back to the user fields.
		if (Prefs.getInstance().getInt("LoginMode") == 1) {
			((RadioButton) findViewById(R.id.rb_device)).setChecked(true);
			nameEdit.setText(Prefs.getInstance().getString("LoginIMEI"));
			pwdEdit.setText(Prefs.getInstance().getString("LoginIMEIPwd"));
		} else {
			nameEdit.setText(Prefs.getInstance().getString("LoginUser"));
			pwdEdit.setText(Prefs.getInstance().getString("LoginUserPwd"));
		}
	}

	@Override
	public void onClick(View view) {
		String name = nameEdit.getText().toString().trim();
		String pwd = pwdEdit.getText().toString().trim();
		if (name.length() == 0 || pwd.length() == 0) {
			ToastHelper.makeText(R.string.scr_fill_all).show();
			return;
		}
		HttpRequest request = new HttpRequest(this, 0, true, "UserLogin");
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("loginName", name);
		params.put("password", pwd);
		// Account login sends 2, otherwise 1. onResponse recomputes the same value from the radio.
		params.put("loginType", accountRadio.isChecked() ? 2 : 1);
		request.setCallback(this);
		request.send(params);
	}

	@Override
	public void onResponse(String method, int task, String result) {
		try {
			JSONObject json = new JSONObject(result);
			if (json.getInt("Code") != 1) {
				ToastHelper.makeText(json.getString("Message")).show();
				return;
			}
			// Mode and credentials are read again from the views rather than kept from the
			// request, so edits made while the request is pending are what get saved.
			int mode = accountRadio.isChecked() ? 2 : 1;
			String name = nameEdit.getText().toString().trim();
			String pwd = pwdEdit.getText().toString().trim();
			// LoginName and LoginPwd hold the active credentials that MainDevice and MsgCenter
			// send later. The mode-specific keys below only refill this form next time.
			Prefs.getInstance().putString("LoginName", name);
			Prefs.getInstance().putString("LoginPwd", pwd);
			Prefs.getInstance().putInt("LoginMode", mode);
			Prefs.getInstance().putString(mode == 2 ? "LoginUser" : "LoginIMEI", name);
			Prefs.getInstance().putString(mode == 2 ? "LoginUserPwd" : "LoginIMEIPwd", pwd);
			Prefs.getInstance().putInt("SelectUserID", json.getInt("UserID"));
			Prefs.getInstance().putInt("SelectDeviceID", json.getInt("DeviceID"));
			// optString tolerates a missing FKUrl, unlike the getInt calls above, which throw and
			// end in the failure toast.
			Prefs.getInstance().putString("FKUrl", json.optString("FKUrl"));

			UserProfile parent = new UserProfile();
			parent.setId(Integer.valueOf(json.getString("ParentID")));
			parent.setParentId(json.getString("ParentID"));
			parent.setLevel(0);
			UserProfile user = new UserProfile();
			user.setId(json.getInt("UserID"));
			user.setUserName(json.getString("UserName"));
			user.setHeadImg(json.getString("HeadImg"));
			user.setParentId(json.getString("ParentID"));
			user.setIsSelected("0");
			user.setLevel(0);
			UserDao userDao = new UserDao();
			// Both profiles are saved under their ids before getRootItem is called for the user.
			userDao.saveUser(parent.getId(), parent);
			userDao.saveUser(user.getId(), user);
			// The shared item list is cleared first so that only the new user's root remains from
			// any earlier login.
			App.getInstance().getItems().clear();
			App.getInstance().getItems().add(userDao.getRootItem(user.getId()));

			// finish() removes the login screen from the back stack, so pressing back on the main
			// screen does not return here.
			startActivity(new Intent(this, mode == 2 ? MainUser.class : MainDevice.class));
			finish();
		} catch (JSONException e) {
			ToastHelper.makeText(R.string.scr_login_failed).show();
		}
	}
}
