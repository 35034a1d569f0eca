/*
 * Sends a password-change command for a device. onClick checks that both fields are filled, takes
 * the device id from the intent extra or the saved selection, and posts a SendCommandByAPP
 * request. onResponse turns the server's reply code into a toast. The back button only closes the
 * screen, and the screen keeps no state between requests apart from its two text fields.
 */
package com.yw.ocwl;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.yw.utils.App;
import com.yw.utils.HttpRequest;
import com.yw.utils.Prefs;
import com.yw.views.ToastHelper;

import java.util.HashMap;

public class ChangePwd extends BaseActivity implements View.OnClickListener, HttpRequest.ApiCallback {

	private EditText oldPwdEdit, newPwdEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_pwd);
		App.getInstance().addActivity(this);
		findViewById(R.id.rl_title).setBackgroundResource(App.getInstance().getSkin().getTitleBackground());
		findViewById(R.id.top_line).setBackgroundResource(App.getInstance().getSkin().getTopLineBackground());
		((TextView) findViewById(R.id.tv_title)).setText(R.string.scr_change_pwd);
		findViewById(R.id.btn_left).setOnClickListener(this);
		findViewById(R.id.btn_send).setOnClickListener(this);
		oldPwdEdit = (EditText) findViewById(R.id.et_old_pwd);
		newPwdEdit = (EditText) findViewById(R.id.et_new_pwd);
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.btn_left) {
			finishWithAnimation(R.anim.push_right_in, R.anim.push_right_out);
			return;
		}
		// Only btn_left and btn_send have this listener, so every click that reaches this point is
		// a send.
		String oldPwd = oldPwdEdit.getText().toString().trim();
		String newPwd = newPwdEdit.getText().toString().trim();
		// The text is trimmed, so a field holding only spaces counts as empty and nothing is sent.
		if (oldPwd.length() == 0 || newPwd.length() == 0) {
			ToastHelper.makeText(R.string.scr_fill_all).show();
			return;
		}
		// -1 marks a missing extra; in that case the device saved in Prefs is used.
		int deviceId = getIntent().getIntExtra("DeviceID", -1);
		if (deviceId == -1)
			deviceId = Prefs.getInstance().getInt("SelectDeviceID");
		HttpRequest request = new HttpRequest(this, "http://api.tracker.example:8080/openapiv3.asmx", 1, true,
				"SendCommandByAPP");
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("SN", "");
		params.put("DeviceID", deviceId);
		params.put("CommandType", "S7103");
		params.put("Model", 0);
		// Old and new passwords are joined with a hyphen into one parameter: "1234" and "5678"
		// become "1234-5678".
		params.put("Paramter", oldPwd + "-" + newPwd);
		request.setCallback(this);
		request.send(params);
	}

	@Override
	public void onResponse(String method, int type, String data) {
		// Codes -1 to -5 and -9 each have their own message. Any other reply, including unexpected
		// text, is shown as success.
		if (data.equals("-1"))
			ToastHelper.makeText(R.string.device_notexist).show();
		else if (data.equals("-2"))
			ToastHelper.makeText(R.string.device_offline).show();
		else if (data.equals("-3"))
			ToastHelper.makeText(R.string.command_send_failed).show();
		else if (data.equals("-4"))
			ToastHelper.makeText(R.string.command_invalid).show();
		else if (data.equals("-5"))
			ToastHelper.makeText(R.string.command_save).show();
		else if (data.equals("-9"))
			ToastHelper.makeText(R.string.shutdown_state_can_not_send_commands).show();
		else
			ToastHelper.makeText(R.string.commandsendsuccess).show();
	}
}
