/*
 * Robolectric tests of the CommandN2 command screen, reached from MoreN, from the More rows and
 * from direct DeviceID intents, using devices 106, 107, 109, 110 and 114 of the "demo" tree. Each
 * test opens a row's dialog, fills its fields and confirms through the shared CommandNTest
 * helpers. It then checks the toast, the stored device settings or the device itself. The server's
 * pendingPolls lets one test make polling time out.
 */
package com.yw.ocwl;

import static com.yw.ocwl.CommandNTest.assertBadge;
import static com.yw.ocwl.CommandNTest.assertReopened;
import static com.yw.ocwl.CommandNTest.confirm;
import static com.yw.ocwl.CommandNTest.fromMore;
import static com.yw.ocwl.CommandNTest.icon;
import static com.yw.ocwl.CommandNTest.openRow;
import static com.yw.ocwl.CommandNTest.send;
import static com.yw.ocwl.CommandNTest.waitLong;
import static com.yw.ocwl.CommandNTest.waitMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.AlertDialog;
import android.content.Intent;
import android.text.InputType;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.yw.model.Device;
import com.yw.utils.App;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class CommandN2Test extends TestSupport {

	/**
	 * Fails at once if the intent names another screen, then starts CommandN2 with it and settles
	 * before returning the screen.
	 */
	static CommandN2 commandN2(Intent intent) {
		assertEquals(CommandN2.class.getName(), intent.getComponent().getClassName());
		CommandN2 screen = start(CommandN2.class, intent);
		settle();
		return screen;
	}

	@Test
	public void commandRowOfMoreListsTheModelAndSetsTheMasterNumber() throws Exception {
		CommandN2 screen = commandN2(fromMore(tree("demo"), 114, R.id.rl_command));
		// The eleven rows expected for device 114, in screen order; the first carries the
		// ic_number icon.
		int[] labels = { R.string.Set_Master_number, R.string.GPS_work_hours, R.string.upload_interval, R.string.GPS_on, R.string.GPS_off,
				R.string.sentinel_tracking, R.string.sentinel_tracking_close, R.string.timing_tracking, R.string.timing_GPS_on,
				R.string.timing_GPS_off, R.string.Restore_factory_settings };
		List<String> expected = new ArrayList<>();
		for (int label : labels)
			expected.add(screen.getString(label));
		assertEquals(expected, rows(screen));
		assertEquals(R.drawable.ic_number, icon(screen, 0));
		AlertDialog dialog = openRow(screen, R.string.Set_Master_number);
		EditText phone = views(dialog, EditText.class).get(0);
		assertEquals("13800000114", phone.getText().toString());
		phone.setText("13900000114");
		// After a successful send, both the "center" setting and a freshly opened dialog hold the
		// new number.
		send(screen, dialog, R.string.commandsendsuccess);
		assertEquals("13900000114", settings(114).getString("center"));
		assertEquals("13900000114", views(openRow(screen, R.string.Set_Master_number), EditText.class).get(0).getText().toString());
	}

	@Test
	public void factoryResetRefusesAWrongPasswordAndHoursKeepTheirRange() throws Exception {
		CommandN2 screen = commandN2(new Intent(tree("demo"), CommandN2.class).putExtra("DeviceID", 114));
		AlertDialog dialog = openRow(screen, R.string.Restore_factory_settings);
		// A wrong password brings the same dialog back instead of sending. Only "123456" sends,
		// and it stores an empty "S7113".
		views(dialog, EditText.class).get(0).setText("654321");
		confirm(dialog);
		assertReopened(dialog);
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		views(dialog, EditText.class).get(0).setText("123456");
		send(screen, dialog, R.string.commandsendsuccess);
		assertEquals("", settings(114).getString("S7113"));

		dialog = openRow(screen, R.string.GPS_work_hours);
		// The hours field accepts up to 4320: 4321 gets exceed_limit, while 4320 is sent and
		// stored under "330S711".
		views(dialog, EditText.class).get(0).setText("4321");
		confirm(dialog);
		assertEquals(screen.getString(R.string.exceed_limit), lastToast());
		dialog = openRow(screen, R.string.GPS_work_hours);
		views(dialog, EditText.class).get(0).setText("4320");
		send(screen, dialog, R.string.commandsendsuccess);
		assertEquals("4320", settings(114).getString("330S711"));
	}

	@Test
	public void vibrationRowOfMoreNSendsTheFenceAndTheSensitivity() throws Exception {
		MainUser main = tree("demo", 2);
		MoreN moreN = start(MoreN.class, nextStarted(more(main, 106)));
		ListView items = moreN.findViewById(R.id.lv);
		int row = rows(moreN).indexOf(moreN.getString(R.string.vibration_alarm));
		// Clicking the vibration alarm row of MoreN must start CommandN2 with type "alarm_shock",
		// which gives the screen that title and its three rows.
		items.performItemClick(null, row, row);
		Intent intent = nextStarted(moreN);
		assertEquals("alarm_shock", intent.getStringExtra("type"));
		CommandN2 screen = commandN2(intent);
		assertEquals(screen.getString(R.string.vibration_alarm), text(screen, R.id.tv_title));
		assertEquals(List.of(screen.getString(R.string.setfence), screen.getString(R.string.removefence),
				screen.getString(R.string.vibration_sensitivity)), rows(screen));
		send(screen, openRow(screen, R.string.setfence), R.string.commandsendsuccess);
		assertEquals("", settings(106).getString("SF"));
		AlertDialog dialog = openRow(screen, R.string.vibration_sensitivity);
		// Spinner position 6 is stored as "7", one more than the position.
		views(dialog, Spinner.class).get(0).setSelection(6);
		send(screen, dialog, R.string.commandsendsuccess);
		assertEquals("7", settings(106).getString("N1ZD"));
	}

	@Test
	public void shakePhoneOfTheAlarmListUpdatesTheDevice() throws Exception {
		CommandN2 screen = commandN2(fromMore(tree("demo"), 109, R.id.rl_vibration_alarm));
		AlertDialog dialog = openRow(screen, R.string.shake_phone_set);
		views(dialog, EditText.class).get(0).setText("13800000177");
		// The shake phone row reports updated_success and changes the stored device's phoneSOS as
		// well as the "phoneSOS" setting.
		send(screen, dialog, R.string.updated_success);
		assertEquals("13800000177", App.getInstance().getDevice(109).getPhoneSOS());
		assertEquals("13800000177", settings(109).getString("phoneSOS"));
	}

	@Test
	public void model73WorkModeSendsN1modeAndTheTimezoneTakesAMinus() throws Exception {
		MainUser main = tree("demo", 2);
		Device device = App.getInstance().getDevice(106);
		// Model 73 is saved through setDevice before the screen starts so CommandN2 reads it. Its
		// work mode then sends the spinner position and the minutes joined as "1,60".
		device.setModel(73);
		App.getInstance().setDevice(device);
		CommandN2 screen = commandN2(new Intent(main, CommandN2.class).putExtra("DeviceID", 106));
		AlertDialog dialog = openRow(screen, R.string.work_model);
		views(dialog, Spinner.class).get(0).setSelection(1);
		views(dialog, EditText.class).get(0).setText("60");
		send(screen, dialog, R.string.commandsendsuccess);
		assertEquals("1,60", settings(106).getString("N1MODE"));
		screen = commandN2(new Intent(main, CommandN2.class).putExtra("DeviceID", 109));
		int type = views(openRow(screen, R.string.Timezone), EditText.class).get(0).getInputType();
		// Masked because the input type combines several flags; the signed flag lets a leading
		// minus be typed.
		assertEquals(InputType.TYPE_NUMBER_FLAG_SIGNED, type & InputType.TYPE_NUMBER_FLAG_SIGNED);
	}

	/** Opens the row, types the texts into its fields in order, confirms; the message given. */
	static String refused(CommandN2 screen, int row, String... texts) {
		AlertDialog dialog = openRow(screen, row);
		for (int i = 0; i < texts.length; i++)
			views(dialog, EditText.class).get(i).setText(texts[i]);
		// Work mode also needs a mode picked: position 1 of the spinner, or the button with id 2
		// where the dialog has a radio group.
		if (row == R.string.work_model && views(dialog, RadioGroup.class).isEmpty())
			views(dialog, Spinner.class).get(0).setSelection(1);
		else if (row == R.string.work_model)
			views(dialog, RadioGroup.class).get(0).check(2);
		// Cleared so lastToast can only return a toast raised by this confirm.
		ShadowToast.reset();
		confirm(dialog);
		return lastToast();
	}

	@Test
	public void numbersTooLongForAnIntGetTheRangeMessage() throws Exception {
		MainUser main = tree("demo", 2);
		// "99999999999" is larger than Integer.MAX_VALUE (2147483647), so it can't be parsed as an
		// int. Ranged fields must answer exceed_limit, and work mode fields must answer
		// entered_correctly_please.
		String big = "99999999999", limit = main.getString(R.string.exceed_limit), again = main.getString(R.string.entered_correctly_please);
		CommandN2 screen = commandN2(new Intent(main, CommandN2.class).putExtra("DeviceID", 114));
		assertEquals(limit, refused(screen, R.string.GPS_work_hours, big));
		assertEquals(limit, refused(screen, R.string.upload_interval, big));
		assertEquals(again, refused(commandN2(new Intent(main, CommandN2.class).putExtra("DeviceID", 106)), R.string.work_model, big));
		assertEquals(again, refused(commandN2(new Intent(main, CommandN2.class).putExtra("DeviceID", 110)), R.string.work_model, "08:00", big));
		Device device = App.getInstance().getDevice(107);
		// Models 103 and then 175 switch device 107 to screens with other rows. The model is saved
		// before each start because the screen reads the stored device.
		device.setModel(103);
		App.getInstance().setDevice(device);
		screen = commandN2(new Intent(main, CommandN2.class).putExtra("DeviceID", 107));
		assertEquals(limit, refused(screen, R.string.single_job_set, big));
		assertEquals(limit, refused(screen, R.string.boot_interval_set, big));
		device.setModel(175);
		App.getInstance().setDevice(device);
		screen = commandN2(new Intent(main, CommandN2.class).putExtra("DeviceID", 107).putExtra("type", "alarm_shock"));
		// Only the middle of the three fields is too big, so this checks that field's range on its
		// own.
		assertEquals(limit, refused(screen, R.string.shake_alarm2, "5", big, "5"));
	}

	@Test
	public void pollStopsWithTheTimeoutMessageAndRepliesGiveTheirMessages() {
		CommandN2 screen = commandN2(new Intent(tree("demo"), CommandN2.class).putExtra("DeviceID", 114));
		// With pendingPolls at 10, sending GPS_on must end on the timeout toast with no message
		// waiting. The finally block puts pendingPolls back to 0 even when an assertion fails, so
		// the replies below and later tests get answers.
		server.pendingPolls = 10;
		try {
			ShadowToast.reset();
			confirm(openRow(screen, R.string.GPS_on));
			waitLong(() -> screen.getString(R.string.commandsendtimeout).equals(lastToast()));
			assertNull(waitMessage());
		} finally {
			server.pendingPolls = 0;
		}
		String[] replies = { "-1", "-2", "-3", "-4", "-5", "-9", "{\"state\":2002}", "{\"state\":1}" };
		int[] messages = { R.string.device_notexist, R.string.device_offline, R.string.command_send_failed, R.string.command_invalid,
				R.string.command_save, R.string.shutdown_state_can_not_send_commands, R.string.no_result, R.string.getdataerror };
		for (int i = 0; i < replies.length; i++) {
			// The first six replies go to SendCommandByAPP with task 1 and the last two to
			// GetResponse with task 2. Each must raise the message at the same index.
			screen.onResponse(i < 6 ? "SendCommandByAPP" : "GetResponse", i < 6 ? 1 : 2, replies[i]);
			assertEquals(screen.getString(messages[i]), lastToast());
		}
	}

	@Test
	public void recordButtonOpensTheDeviceRecordAndTheBadgeFollowsTheCount() {
		CommandN2 screen = commandN2(new Intent(tree("demo"), CommandN2.class).putExtra("DeviceID", 114));
		// The right title button opens CommandRecord for the same device, which has no records
		// yet. The badge is then checked.
		click(screen, R.id.btn_right);
		Intent intent = nextStarted(screen);
		assertEquals(114, intent.getIntExtra("DeviceID", -1));
		CommandRecord record = start(CommandRecord.class, intent);
		assertEquals(0, ((ListView) record.findViewById(R.id.lv_items)).getAdapter().getCount());
		assertBadge(screen);
	}
}
