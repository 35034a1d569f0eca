/*
 * Lists the commands sent to one device. onCreate resolves the device id, reads the stored records
 * once through CommandSender, and maps each record to a two-line row: command and content above,
 * send time below. The list is built only at creation, so commands sent while the screen is open
 * appear only after it is reopened.
 */
package com.yw.ocwl;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.yw.data.CommandSender;
import com.yw.model.DeviceConfig;
import com.yw.utils.App;
import com.yw.utils.Prefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandRecord extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_screen);
		App.getInstance().addActivity(this);
		findViewById(R.id.rl_title).setBackgroundResource(App.getInstance().getSkin().getTitleBackground());
		findViewById(R.id.top_line).setBackgroundResource(App.getInstance().getSkin().getTopLineBackground());
		((TextView) findViewById(R.id.tv_title)).setText(R.string.scr_command_record);
		findViewById(R.id.btn_left).setOnClickListener(this);
		// -1 means there is no DeviceID extra, and the saved selection is used instead.
		int deviceId = getIntent().getIntExtra("DeviceID", -1);
		if (deviceId == -1)
			deviceId = Prefs.getInstance().getInt("SelectDeviceID");
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (DeviceConfig config : new CommandSender(this).getCommands(deviceId)) {
			Map<String, String> row = new HashMap<String, String>();
			// Two spaces separate command and content. A null content shows as the text "null".
			row.put("command", config.command + "  " + config.content);
			row.put("time", config.sendTime);
			rows.add(row);
		}
		((ListView) findViewById(R.id.lv_items)).setAdapter(new SimpleAdapter(this, rows,
				android.R.layout.simple_list_item_2, new String[]{"command", "time"},
				new int[]{android.R.id.text1, android.R.id.text2}));
	}

	@Override
	public void onClick(View view) {
		// Only btn_left has this listener, so every click means back.
		finishWithAnimation(R.anim.push_right_in, R.anim.push_right_out);
	}
}
