/*
 * Shows a payment result and rebroadcasts it. The "Result" extra picks the text: 1 means paid, and
 * anything else means not paid, including a missing extra, which reads as 0. The same value is
 * then sent in a broadcast so receivers registered for that action learn the result.
 */
package com.yw.ocwl.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.yw.ocwl.BaseActivity;
import com.yw.ocwl.R;
import com.yw.utils.App;

public class WXPayEntryActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plain_screen);
		App.getInstance().addActivity(this);
		findViewById(R.id.rl_title).setBackgroundResource(App.getInstance().getSkin().getTitleBackground());
		findViewById(R.id.top_line).setBackgroundResource(App.getInstance().getSkin().getTopLineBackground());
		((TextView) findViewById(R.id.tv_title)).setText(R.string.scr_pay_result);
		findViewById(R.id.btn_left).setOnClickListener(this);
		int result = getIntent().getIntExtra("Result", 0);
		((TextView) findViewById(R.id.tv_text)).setText(result == 1 ? R.string.scr_paid : R.string.scr_not_paid);
		// This runs on every onCreate, so a recreated screen broadcasts the result again.
		Intent intent = new Intent("com.yw.acsh.ocwl.pay");
		intent.putExtra("Result", result);
		sendBroadcast(intent);
	}

	@Override
	public void onClick(View view) {
		finishWithAnimation(R.anim.push_right_in, R.anim.push_right_out);
	}
}
