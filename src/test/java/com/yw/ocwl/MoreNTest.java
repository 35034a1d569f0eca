/*
 * Robolectric tests of MoreN, the per-device settings list that MainUser opens. The row list
 * depends on each device's model. Tapping a row opens a dialog, and choosing or entering a value
 * sends a command, which the test then reads back from the server with setting(id, key). Some rows
 * only open another screen with the device id, and the phone-number rows update the device record
 * in App. Failure reply codes are forced on the server and reset in finally blocks.
 */
package com.yw.ocwl;

import static com.yw.ocwl.MoreTest.answered;
import static com.yw.ocwl.MoreTest.choose;
import static com.yw.ocwl.MoreTest.confirm;
import static com.yw.ocwl.MoreTest.dialog;
import static com.yw.ocwl.MoreTest.enter;
import static com.yw.ocwl.MoreTest.field;
import static com.yw.ocwl.MoreTest.moreN;
import static com.yw.ocwl.MoreTest.opens;
import static com.yw.ocwl.MoreTest.peek;
import static com.yw.ocwl.MoreTest.setting;
import static com.yw.ocwl.MoreTest.spinner;
import static com.yw.ocwl.MoreTest.tapOpens;
import static com.yw.ocwl.MoreTest.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.yw.utils.App;
import com.yw.utils.Prefs;

import org.junit.Test;

public class MoreNTest extends TestSupport {

	@Test
	public void rowsFollowTheModel() {
		// Devices 104, 105, 106 and 111 each get the rows their model sets, in the order shown.
		MainUser main = tree("fleet");
		assertEquals(titles(main, R.string.vibration_alarm, R.string.work_model, R.string.upload_interval, R.string.click_monitoring,
				R.string.long_audio, R.string.Geofence, R.string.single_devicInfo, R.string.other_functions), rows(moreN(main, 104)));
		assertEquals(titles(main, R.string.work_model, R.string.vibration_setting, R.string.remove_alarm_switch, R.string.indicator_switch,
				R.string.remote_listening, R.string.remote_switchgear, R.string.long_audio, R.string.phone_alarm_num, R.string.other_functions),
				rows(moreN(main, 105)));
		assertEquals(titles(main, R.string.work_model, R.string.long_audio, R.string.sound_alarm_setting, R.string.voice_alarm_sun_set,
				R.string.vibration_alarm, R.string.monitor_setting, R.string.remote_switchgear, R.string.other_functions), rows(moreN(main, 106)));
		assertEquals(titles(main, R.string.oil_on_new, R.string.oil_off_new, R.string.alarm_sun_set, R.string.vibration_alarm,
				R.string.other_functions), rows(moreN(main, 111)));
	}

	@Test
	public void model165SendsLevelWorkModeTimerAndCenter() {
		MoreN moreN = moreN(tree("fleet"), 104);
		// Waits until the upload interval reads the stored 30, so the dialogs that follow open
		// with loaded settings.
		waitFor(() -> peek(moreN, R.string.upload_interval, () -> field().getText().toString()).equals("30"));
		tap(moreN, R.string.vibration_alarm);
		// The dialog opens on the current level, 1; choosing 0 sends it, and the server records
		// "0".
		assertEquals(1, spinner(0).getSelectedItemPosition());
		choose(0);
		assertEquals("0", setting(104, "LEVEL"));
		tap(moreN, R.string.work_model);
		assertEquals(2, spinner(0).getSelectedItemPosition());
		assertEquals(2, spinner(1).getSelectedItemPosition());
		// Index 4 of the second spinner sends an MS of 240.
		spinner(1).setSelection(4);
		choose(2);
		assertEquals("240", setting(104, "MS"));
		tap(moreN, R.string.upload_interval);
		// An interval of 9 is refused with entered_correctly_please; 3600 is accepted and stored
		// as the timer.
		enter("9");
		assertEquals(moreN.getString(R.string.entered_correctly_please), lastToast());
		tap(moreN, R.string.upload_interval);
		enter("3600");
		answered();
		assertEquals("3600", setting(104, "timer"));
		tap(moreN, R.string.click_monitoring);
		// The monitoring number dialog opens already filled with the stored number.
		assertEquals("13800000004", field().getText().toString());
		enter("13900000104");
		answered();
		assertEquals("13900000104", setting(104, "center"));
		// Audio and Fence open for device 104 and show its name.
		assertEquals("Van A5", text(start(Audio.class, tapOpens(moreN, R.string.long_audio, Audio.class, 104)), R.id.tv_text));
		assertEquals("Van A5", text(start(Fence.class, tapOpens(moreN, R.string.Geofence, Fence.class, 104)), R.id.tv_text));
		tapOpens(moreN, R.string.single_devicInfo, DeviceInfo.class, 104);
	}

	@Test
	public void model600SendsItsSwitchesWorkModeAndAlarmNumber() {
		MoreN moreN = moreN(tree("fleet"), 105);
		waitFor(() -> peek(moreN, R.string.work_model, () -> spinner(0).getSelectedItemPosition()) == 1);
		tap(moreN, R.string.work_model);
		assertEquals("10", field().getText().toString());
		// The work mode setting joins the mode's two values with a dash, giving "5-30".
		views(dialog(), EditText.class).get(1).setText("30");
		choose(2);
		assertEquals("5-30", setting(105, "WTWDZNDWMS"));
		int[] titles = { R.string.vibration_setting, R.string.remove_alarm_switch, R.string.indicator_switch, R.string.remote_listening,
				R.string.remote_switchgear };
		String[] keys = { "WTWDZDBJ", "WTWDREMALM", "WTWDLED", "WTWDJTTH", "WTWDYCKGJ" };
		// Reads each switch's stored 0 or 1, checks that the dialog opens on it, then sends the
		// opposite with 1 - was; keys[i] names the switch in any failure.
		for (int i = 0; i < keys.length; i++) {
			String was = setting(105, keys[i]);
			tap(moreN, titles[i]);
			assertEquals(was, String.valueOf(spinner(0).getSelectedItemPosition()));
			choose(1 - Integer.parseInt(was));
			assertEquals(keys[i], String.valueOf(1 - Integer.parseInt(was)), setting(105, keys[i]));
		}
		// The alarm number is saved to the device record, and App's copy holds it once
		// updated_success shows.
		tap(moreN, R.string.phone_alarm_num);
		enter("13900000105");
		waitForToast(moreN.getString(R.string.updated_success));
		assertEquals("13900000105", App.getInstance().getDevice(105).getPhoneSOS());
	}

	@Test
	public void model84SendsSoundAlarmListeningSwitchAndVoiceAlarmNumber() {
		MoreN moreN = moreN(tree("fleet"), 106);
		tap(moreN, R.string.sound_alarm_setting);
		choose(1);
		// Choosing option 1 stores "03" for the sound alarm.
		assertEquals("03", setting(106, "N1SKBJ"));
		tap(moreN, R.string.monitor_setting);
		choose(1);
		assertEquals("1", setting(106, "N1JT"));
		tap(moreN, R.string.remote_switchgear);
		choose(1);
		assertEquals("1", setting(106, "N1YCKGJ"));
		tap(moreN, R.string.voice_alarm_sun_set);
		enter("13900000106");
		waitForToast(moreN.getString(R.string.updated_success));
		assertEquals("13900000106", App.getInstance().getDevice(106).getPhoneSOS());
		// The vibration alarm row opens CommandN2, which gets alarm_shock in its type extra.
		assertEquals("alarm_shock", tapOpens(moreN, R.string.vibration_alarm, CommandN2.class, 106).getStringExtra("type"));
	}

	@Test
	public void workModeChecksItsValuesAndShowsTheIntervalLastSet() {
		MoreN moreN = moreN(tree("fleet"), 106);
		tap(moreN, R.string.work_model);
		spinner(0).setSelection(1);
		// Mode 1 with 9 is refused, and the dialog stays open, so the same dialog is corrected to
		// 600 and sent as "1,600".
		views(dialog(), EditText.class).get(1).setText("9");
		confirm();
		assertEquals(moreN.getString(R.string.entered_correctly_please), lastToast());
		spinner(0).setSelection(1);
		views(dialog(), EditText.class).get(1).setText("600");
		confirm();
		answered();
		assertEquals("1,600", setting(106, "N1MODE"));
		tap(moreN, R.string.work_model);
		spinner(1).setSelection(3);
		choose(2);
		assertEquals("2,60", setting(106, "N1MODE"));
		// Reopening the dialog shows the last values sent: mode 2 in the first spinner and index 3
		// in the second.
		waitFor(() -> peek(moreN, R.string.work_model, () -> spinner(0).getSelectedItemPosition()) == 2);
		assertEquals(3, (int) peek(moreN, R.string.work_model, () -> spinner(1).getSelectedItemPosition()));
	}

	@Test
	public void model82OilCommandsAskFirst() {
		MoreN moreN = moreN(tree("fleet"), 111);
		// Both oil commands first ask for confirmation; the server records each key with an empty
		// value.
		tap(moreN, R.string.oil_off_new);
		confirm();
		answered();
		assertEquals("", setting(111, "N1DY"));
		tap(moreN, R.string.oil_on_new);
		confirm();
		answered();
		assertEquals("", setting(111, "N1HFY"));
		tap(moreN, R.string.alarm_sun_set);
		enter("13900000111");
		waitForToast(moreN.getString(R.string.updated_success));
		assertEquals("13900000111", App.getInstance().getDevice(111).getPhoneSOS());
	}

	@Test
	public void model77PassesTextThroughAndOpensItsScreens() {
		// Device 103 on the demo account has its own row set, including the pass-through row whose
		// text is sent unchanged.
		MoreN moreN = moreN(tree("demo"), 103);
		assertEquals(titles(moreN, R.string.work_model, R.string.long_audio, R.string.penetrate, R.string.sound_alarm_setting,
				R.string.vibration_alarm, R.string.remote_listening, R.string.remote_switchgear, R.string.other_functions), rows(moreN));
		tap(moreN, R.string.penetrate);
		enter("PING");
		answered();
		assertEquals("PING", setting(103, "NTOUCHUAN"));
		tapOpens(moreN, R.string.sound_alarm_setting, SoundAlarm.class, 103);
		tapOpens(moreN, R.string.other_functions, OtherFunctions.class, 103);
		// Three unread messages are stored; opening CommandRecord from the right button resets the
		// count to 0.
		Prefs.getInstance().putInt("UnReadMsg", 1, 3);
		opens(moreN, R.id.btn_right, CommandRecord.class, 103);
		assertEquals(0, Prefs.getInstance().getInt("UnReadMsg", 1));
		click(moreN, R.id.btn_left);
		assertTrue(moreN.isFinishing());
	}

	@Test
	public void failureRepliesShowTheirMessage() {
		MoreN moreN = moreN(tree("fleet"), 111);
		try {
			// Each forced failure code shows its own message in place of a success.
			server.commandReply = "-1";
			tap(moreN, R.string.oil_on_new);
			confirm();
			waitForToast(moreN.getString(R.string.device_notexist));
			server.commandReply = "-5";
			tap(moreN, R.string.oil_on_new);
			confirm();
			waitForToast(moreN.getString(R.string.command_save));
		} finally {
			server.commandReply = null;
		}
	}
}
