/*
 * Subclasses supply only titleId. onCreate inflates the shared layout, sets that title, resolves
 * the device id from the extra or the saved selection, and shows the device's name when App knows
 * the device. Back closes the screen with the slide-out animation.
 */
package com.yw.ocwl;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.yw.model.Device;
import com.yw.utils.App;
import com.yw.utils.Prefs;

/** A screen of the larger program that shows only its name and the device it was opened for. */
public abstract class PlainScreen extends BaseActivity implements View.OnClickListener {

	protected abstract int titleId();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plain_screen);
		App.getInstance().addActivity(this);
		findViewById(R.id.rl_title).setBackgroundResource(App.getInstance().getSkin().getTitleBackground());
		findViewById(R.id.top_line).setBackgroundResource(App.getInstance().getSkin().getTopLineBackground());
		((TextView) findViewById(R.id.tv_title)).setText(titleId());
		findViewById(R.id.btn_left).setOnClickListener(this);
		// -1 means there is no extra, and the saved selected device is used instead.
		int deviceId = getIntent().getIntExtra("DeviceID", -1);
		if (deviceId == -1)
			deviceId = Prefs.getInstance().getInt("SelectDeviceID");
		Device device = App.getInstance().getDevice(deviceId);
		// For an id App does not know, tv_text keeps whatever the layout gives it.
		if (device != null)
			((TextView) findViewById(R.id.tv_text)).setText(device.getDeviceName());
	}

	@Override
	public void onClick(View view) {
		finishWithAnimation(R.anim.push_right_in, R.anim.push_right_out);
	}
}
