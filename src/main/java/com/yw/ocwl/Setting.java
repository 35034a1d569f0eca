/*
 * Settings screen for the title style and the three notification switches. Each checkbox is loaded
 * from its Prefs boolean in onCreate and written back on every click. The main switch also starts
 * or stops MService so the running service follows the setting. The style row opens StyleSwitch,
 * and onResume reapplies the skin when the user comes back.
 */
package com.yw.ocwl;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.yw.ocwl.service.MService;
import com.yw.utils.App;
import com.yw.utils.Prefs;

public class Setting extends BaseActivity implements View.OnClickListener {

	private CheckBox notiCheck, soundCheck, vibrateCheck;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		App.getInstance().addActivity(this);
		((TextView) findViewById(R.id.tv_title)).setText(R.string.scr_settings);
		findViewById(R.id.btn_left).setOnClickListener(this);
		findViewById(R.id.tv_style).setOnClickListener(this);
		notiCheck = (CheckBox) findViewById(R.id.cb_noti);
		soundCheck = (CheckBox) findViewById(R.id.cb_noti_sound);
		vibrateCheck = (CheckBox) findViewById(R.id.cb_noti_vibrate);
		// Unset keys read as false, so all three boxes start unchecked on first launch.
		notiCheck.setChecked(Prefs.getInstance().getBoolean("IsNoti"));
		soundCheck.setChecked(Prefs.getInstance().getBoolean("IsNotiSound"));
		vibrateCheck.setChecked(Prefs.getInstance().getBoolean("IsNotiVibrate"));
		notiCheck.setOnClickListener(this);
		soundCheck.setOnClickListener(this);
		vibrateCheck.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		findViewById(R.id.rl_title).setBackgroundResource(App.getInstance().getSkin().getTitleBackground());
		findViewById(R.id.top_line).setBackgroundResource(App.getInstance().getSkin().getTopLineBackground());
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.btn_left:
				finishWithAnimation(R.anim.push_right_in, R.anim.push_right_out);
				break;

			case R.id.tv_style:
				startActivity(new Intent(this, StyleSwitch.class));
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;

			// A CheckBox has already toggled when its click listener runs, so isChecked() is the
			// new state to store.
			case R.id.cb_noti:
				Prefs.getInstance().putBoolean("IsNoti", notiCheck.isChecked());
				Intent intent = new Intent(this, MService.class);
				// Android O and later restrict starting background services, so on those versions
				// the service is started with startForegroundService, and on older ones with
				// startService.
				if (!notiCheck.isChecked())
					stopService(intent);
				else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
					startForegroundService(intent);
				else
					startService(intent);
				break;

			case R.id.cb_noti_sound:
				Prefs.getInstance().putBoolean("IsNotiSound", soundCheck.isChecked());
				break;

			case R.id.cb_noti_vibrate:
				Prefs.getInstance().putBoolean("IsNotiVibrate", vibrateCheck.isChecked());
				break;
		}
	}
}
