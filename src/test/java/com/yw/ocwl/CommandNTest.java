/*
 * Drives the CommandN screen under Robolectric against the TestSupport server: each test opens the
 * screen with a device id, a list type and a send type, taps a row, fills the dialog that row
 * opens, confirms it, and then checks the toast, the wait dialog and the settings the server
 * stored for that device. The helpers are meant to be chained in order: openRow, then edit the
 * dialog's views, then confirm or send. Replies, SMS results and broadcasts all land on the main
 * looper, so each step idles it before asserting.
 */
package com.yw.ocwl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.yw.utils.Prefs;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager.TextSmsParams;
import org.robolectric.shadows.ShadowToast;

public class CommandNTest extends TestSupport {

	/** MainUser's long press on the device row opens More; the row of More is clicked; the Intent it starts. */
	static Intent fromMore(MainUser main, int deviceId, int rowId) {
		// More is opened by a long press on the device row, and the click on rowId queues the
		// Intent that nextStarted then reads, so the click must come first.
		More more = more(main, deviceId);
		click(more, rowId);
		return nextStarted(more);
	}

	/** CommandN opened with the Intent More builds (its command row: type 0, its vibration row: type 2; sendtype 1). */
	static CommandN commandN(MainUser main, int deviceId, int type, int sendtype) {
		CommandN screen = start(CommandN.class, new Intent(main, CommandN.class).putExtra("DeviceID", deviceId).putExtra("type", type)
				.putExtra("sendtype", sendtype));
		// Waits for the screen's startup work, so that rows and dialog defaults read afterwards
		// reflect the device's loaded settings.
		settle();
		return screen;
	}

	/**
	 * Returns the drawable resource id of the icon in a list row. It builds a fresh row view from
	 * the adapter rather than reading a laid-out child, and getCreatedFromResId gives the resource
	 * id that the row's ImageView was set from.
	 */
	static int icon(Activity screen, int row) {
		ListView lv = screen.findViewById(R.id.lv);
		ImageView iv = lv.getAdapter().getView(row, null, lv).findViewById(R.id.iv);
		return shadowOf(iv.getDrawable()).getCreatedFromResId();
	}

	/** Clicks the row with this label and returns the dialog it opens. */
	static AlertDialog openRow(Activity screen, int label) {
		tap(screen, label);
		// The newest AlertDialog is taken, so the row must open an AlertDialog; a row that opens
		// anything else would leave an older dialog here.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void confirm(AlertDialog dialog) {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs the work the positive click posted, such as showing the wait dialog or
		// reopening the input dialog, before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Confirms the dialog and waits for the message the reply gives, then for the settings reload. */
	static void send(Activity screen, AlertDialog dialog, int message) {
		// Clearing old toasts stops an earlier toast with the same text from satisfying the wait
		// below.
		ShadowToast.reset();
		confirm(dialog);
		waitForToast(screen.getString(message));
		settle();
	}

	/** The dialog was opened again instead of sending (no request dialog came up). */
	static void assertReopened(AlertDialog before) {
		Dialog latest = ShadowDialog.getLatestDialog();
		// Sending shows a ProgressDialog, while refused input shows a fresh AlertDialog, so the
		// latest dialog must be neither a ProgressDialog nor the one just confirmed.
		assertFalse(latest instanceof ProgressDialog);
		assertNotSame(before, latest);
		assertTrue(latest.isShowing());
	}

	/** The message of the wait dialog showing, or null. */
	static String waitMessage() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Only a wait dialog that is still showing counts, so once the wait dialog is dismissed
		// this gives null, as the SMS test expects after the sent result.
		return d instanceof ProgressDialog && d.isShowing() ? shadowOf((ProgressDialog) d).getMessage().toString() : null;
	}

	/** Like waitFor, with room for the app's 5 s GetResponse timers, which run on real time. */
	static void waitLong(BooleanSupplier condition) {
		// The 30 s cap is well above a single 5 s timer, so several polls can run before the test
		// fails.
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			// waitFor is given a condition that holds at once, so it returns after a single pass;
			// the real-time sleep between passes is what lets the app's timers come due.
			waitFor(() -> true);
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				// Turns an interrupt into a test failure instead of silently retrying.
				throw new AssertionError(e);
			}
		}
	}

	@Test
	public void walkFromStartSetsTheMasterNumberAndReloadsIt() throws Exception {
		// The screen is reached through MainUser and More rather than through commandN, so its
		// extras are the ones More really puts on the Intent.
		CommandN screen = start(CommandN.class, fromMore(tree("demo"), 112, R.id.rl_command));
		settle();
		assertEquals(screen.getString(R.string.setting), text(screen, R.id.tv_title));
		assertEquals(List.of(screen.getString(R.string.Set_Master_number), screen.getString(R.string.upload_frequency),
				screen.getString(R.string.Listen_and_talk), screen.getString(R.string.vibration_sensitivity),
				screen.getString(R.string.Remote_restart), screen.getString(R.string.Restore_factory_settings)), rows(screen));
		assertEquals(R.drawable.ic_number, icon(screen, 0));
		AlertDialog dialog = openRow(screen, R.string.Set_Master_number);
		EditText phone = views(dialog, EditText.class).get(0);
		// The dialog is prefilled with the master number already stored for device 112.
		assertEquals("13800000112", phone.getText().toString());
		phone.setText("13900000112");
		send(screen, dialog, R.string.commandsendsuccess);
		// The wait dialog may already be dismissed when the success toast arrives, so every dialog
		// ever shown is searched for one that carried the wait message.
		assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog
				&& screen.getString(R.string.commandsendwaitresponse).equals(shadowOf((ProgressDialog) d).getMessage().toString())));
		assertEquals("13900000112", settings(112).getString("center"));
		// Reopening the row shows the new number, which proves that the reload after the reply
		// refreshed the dialog's default.
		assertEquals("13900000112", views(openRow(screen, R.string.Set_Master_number), EditText.class).get(0).getText().toString());
	}

	@Test
	public void spinnersNumberBoxAndConfirmSendTheirValues() throws Exception {
		CommandN screen = commandN(tree("demo"), 112, 0, 1);
		AlertDialog dialog = openRow(screen, R.string.vibration_sensitivity);
		List<Spinner> levels = views(dialog, Spinner.class);
		// The three spinners start at the positions taken from the stored setting.
		assertEquals(List.of(2, 4, 6), List.of(levels.get(0).getSelectedItemPosition(), levels.get(1).getSelectedItemPosition(),
				levels.get(2).getSelectedItemPosition()));
		levels.get(0).setSelection(1);
		levels.get(2).setSelection(8);
		send(screen, dialog, R.string.commandsendsuccess);
		// Positions 1, 4 (left unchanged) and 8 are sent as 2,5,9, so each level is its spinner
		// position plus one.
		assertEquals("2,5,9", settings(112).getString("vib"));

		dialog = openRow(screen, R.string.upload_frequency);
		EditText seconds = views(dialog, EditText.class).get(0);
		assertEquals("120", seconds.getText().toString());
		seconds.setText("3");
		// 3 seconds is refused: the confirm sends nothing and reopens the dialog.
		confirm(dialog);
		assertReopened(dialog);
		// The reopened dialog is a new object, so it is fetched again before the text is typed.
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		views(dialog, EditText.class).get(0).setText("600");
		send(screen, dialog, R.string.commandsendsuccess);
		assertEquals("600", settings(112).getString("timer"));

		send(screen, openRow(screen, R.string.Remote_restart), R.string.commandsendsuccess);
		// Remote restart has no value, so its key is stored with an empty string.
		assertEquals("", settings(112).getString("R1"));
	}

	@Test
	public void vibrationRowListsTheFenceCommandsAndSendsSpeedAndAlarmMode() throws Exception {
		// List type 2 gives the vibration list, whose title and rows differ from the command list.
		CommandN screen = commandN(tree("demo"), 101, 2, 1);
		assertEquals(screen.getString(R.string.alarmVibration), text(screen, R.id.tv_title));
		assertEquals(List.of(screen.getString(R.string.setfence), screen.getString(R.string.removefence),
				screen.getString(R.string.SMS_alter_number)), rows(screen));
		AlertDialog dialog = openRow(screen, R.string.setfence);
		List<Spinner> spinners = views(dialog, Spinner.class);
		assertEquals(2, spinners.get(0).getSelectedItemPosition());
		assertEquals(2, spinners.get(1).getSelectedItemPosition());
		spinners.get(0).setSelection(4);
		spinners.get(1).setSelection(1);
		send(screen, dialog, R.string.commandsendsuccess);
		assertEquals("500-01", settings(101).getString("808SF"));
	}

	@Test
	public void passwordGateAndHourRangeOfTheGpsModel() throws Exception {
		CommandN screen = commandN(tree("demo", 2), 108, 0, 1);
		AlertDialog dialog = openRow(screen, R.string.Restore_factory_settings);
		views(dialog, EditText.class).get(0).setText("000000");
		// A wrong password reopens the dialog instead of sending.
		confirm(dialog);
		assertReopened(dialog);
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		views(dialog, EditText.class).get(0).setText("123456");
		send(screen, dialog, R.string.commandsendsuccess);
		assertEquals("", settings(108).getString("S7113"));

		// Out of range, a keypad symbol in the work hours and in the upload time, a number too long for an int
		int[] rows = { R.string.GPS_work_hours, R.string.GPS_work_hours, R.string.timing_upload, R.string.upload_interval };
		String[] inputs = { "400", "40#", "1#", "99999999999" };
		// Unlike the upload frequency row, these rows answer bad input with the exceed_limit toast
		// and close the dialog without reopening it.
		for (int i = 0; i < rows.length; i++) {
			dialog = openRow(screen, rows[i]);
			views(dialog, EditText.class).get(0).setText(inputs[i]);
			ShadowToast.reset();
			confirm(dialog);
			assertEquals(screen.getString(R.string.exceed_limit), lastToast());
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		}
		dialog = openRow(screen, R.string.GPS_work_hours);
		views(dialog, EditText.class).get(0).setText("30");
		// 30 lies inside the hour range, so it is sent and stored.
		send(screen, dialog, R.string.commandsendsuccess);
		assertEquals("30", settings(108).getString("330S711"));
	}

	@Test
	public void masterNumberOfTheVibrationListAndTheShortUploadRange() throws Exception {
		MainUser main = tree("demo");
		// Device 113's vibration list has its own master number row, under a differently cased
		// label.
		CommandN screen = commandN(main, 113, 2, 1);
		AlertDialog dialog = openRow(screen, R.string.set_master_number);
		EditText phone = views(dialog, EditText.class).get(0);
		assertEquals("13800000113", phone.getText().toString());
		phone.setText("13900000113");
		send(screen, dialog, R.string.commandsendsuccess);
		assertEquals("13900000113", settings(113).getString("center"));

		screen = commandN(main, 113, 0, 1);
		// On this model 200 is above the upload range and 99999999999 overflows an int; both
		// reopen the dialog rather than toast.
		for (String wrong : new String[] { "200", "99999999999" }) {
			dialog = openRow(screen, R.string.upload_frequency);
			views(dialog, EditText.class).get(0).setText(wrong);
			confirm(dialog);
			assertReopened(dialog);
		}
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		views(dialog, EditText.class).get(0).setText("120");
		send(screen, dialog, R.string.commandsendsuccess);
		assertEquals("120", settings(113).getString("timer"));
	}

	@Test
	public void replyCodesAndPollStatesGiveTheirMessages() {
		CommandN screen = commandN(tree("demo"), 107, 0, 1);
		AlertDialog dialog = openRow(screen, R.string.work_model);
		confirm(dialog);
		// The first confirm opens a second dialog; confirming that one sends the command, and
		// device 107 answers that it is offline.
		send(screen, ShadowAlertDialog.getLatestAlertDialog(), R.string.device_offline);
		String[] replies = { "waring_internet_error", "-1", "-3", "-4", "-5", "-9" };
		int[] messages = { R.string.command_save, R.string.device_notexist, R.string.command_send_failed, R.string.command_invalid,
				R.string.command_save, R.string.shutdown_state_can_not_send_commands };
		for (int i = 0; i < replies.length; i++) {
			// onResponse is called directly with the method name, a request id and the raw reply,
			// bypassing the network, so each reply string maps straight to its toast.
			screen.onResponse("SendCommandByAPP", 1, replies[i]);
			assertEquals(screen.getString(messages[i]), lastToast());
		}
		// A GetResponse poll state of 2002 gives no_result, and any other unhandled state gives
		// getdataerror.
		screen.onResponse("GetResponse", 2, "{\"state\":2002}");
		assertEquals(screen.getString(R.string.no_result), lastToast());
		screen.onResponse("GetResponse", 2, "{\"state\":1}");
		assertEquals(screen.getString(R.string.getdataerror), lastToast());
	}

	@Test
	public void pollStopsWithTheTimeoutMessageWhenTheTriesRunOut() {
		CommandN screen = commandN(tree("demo"), 112, 0, 1);
		// The server keeps answering polls as pending, so the app's tries run out before a result
		// comes.
		server.pendingPolls = 10;
		try {
			ShadowToast.reset();
			confirm(openRow(screen, R.string.Remote_restart));
			waitFor(() -> screen.getString(R.string.commandsendwaitresponse).equals(waitMessage()));
			waitLong(() -> screen.getString(R.string.commandsendtimeout).equals(lastToast()));
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		} finally {
			// Reset in finally so that later tests get immediate replies even if this test fails.
			server.pendingPolls = 0;
		}
	}

	@Test
	public void settingsListPicksTheZoneAndChangesTheDevicePassword() throws Exception {
		CommandN screen = commandN(tree("demo"), 112, 1, 1);
		assertEquals(screen.getString(R.string.changePassword), rows(screen).get(rows(screen).size() - 1));
		AlertDialog dialog = openRow(screen, R.string.Timezone);
		ShadowToast.reset();
		// Item 15 of the zone list is sent and stored as the value below.
		shadowOf(dialog).clickOnItem(15);
		waitForToast(screen.getString(R.string.commandsendsuccess));
		settle();
		assertEquals("3", settings(112).getString("S7115"));

		dialog = openRow(screen, R.string.Revise_password);
		List<EditText> fields = views(dialog, EditText.class);
		fields.get(0).setText("123456");
		fields.get(1).setText("654321");
		send(screen, dialog, R.string.commandsendsuccess);
		// Logging in as the device with the new password reaches MainDevice, so the password
		// change took effect on the server.
		assertEquals(MainDevice.class.getName(), login("358800000000112", "654321", false).getComponent().getClassName());
	}

	@Test
	public void smsModeTextsTheDeviceAndRecordsTheSentCommands() throws Exception {
		// sendtype 0 overrides More's extra and switches the screen from the platform to SMS.
		CommandN screen = start(CommandN.class, fromMore(tree("demo"), 112, R.id.rl_command).putExtra("sendtype", 0));
		AlertDialog dialog = openRow(screen, R.string.Set_SOS_number);
		List<EditText> phones = views(dialog, EditText.class);
		phones.get(0).setText("13800000021");
		phones.get(1).setText("13800000022");
		confirm(dialog);
		TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		// The text goes to the device's own phone number.
		assertEquals("14500000112", sms.getDestinationAddress());
		assertEquals("sos,13800000021,13800000022", sms.getText());
		assertEquals(screen.getString(R.string.command_sending), waitMessage());
		// Firing the sent PendingIntent with RESULT_OK stands for the radio accepting the text; it
		// gives the send-ok toast and closes the wait dialog.
		sms.getSentIntent().send(screen, Activity.RESULT_OK, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(screen.getString(R.string.Command_send_ok), lastToast());
		assertNull(waitMessage());
		// A failing delivery result still gives command_send_failed, even after the sent result
		// succeeded.
		sms.getDeliveryIntent().send(screen, SmsManager.RESULT_ERROR_RADIO_OFF, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(screen.getString(R.string.command_send_failed), lastToast());

		confirm(openRow(screen, R.string.Disable_OverSpeed_alarm));
		sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("spd0", sms.getText());
		ShadowToast.reset();
		sms.getSentIntent().send(screen, SmsManager.RESULT_ERROR_GENERIC_FAILURE, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(screen.getString(R.string.command_send_failed), lastToast());
		confirm(openRow(screen, R.string.Search_SOS_number));
		shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getSentIntent().send(screen, Activity.RESULT_OK, null);
		shadowOf(Looper.getMainLooper()).idle();

		// btn_right starts CommandRecord, which lists the texts sent from this screen.
		click(screen, R.id.btn_right);
		CommandRecord record = start(CommandRecord.class, nextStarted(screen));
		ListView lv = record.findViewById(R.id.lv_items);
		// Three texts were sent, but only two rows show: the overspeed text, whose sent result
		// failed, is absent, and the newest row comes first.
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals("SOS  SOS", ((TextView) lv.getAdapter().getView(0, null, lv).findViewById(android.R.id.text1)).getText().toString());
		assertEquals("sos,  sos,13800000021,13800000022",
				((TextView) lv.getAdapter().getView(1, null, lv).findViewById(android.R.id.text1)).getText().toString());
	}

	@Test
	public void changePwdRowOpensChangePwdWhichSendsTheDevicePassword() {
		CommandN screen = commandN(tree("demo"), 101, 1, 1);
		// Device 101's settings list holds only the change password row.
		assertEquals(List.of(screen.getString(R.string.changePassword)), rows(screen));
		((ListView) screen.findViewById(R.id.lv)).performItemClick(null, 0, 0);
		Intent intent = nextStarted(screen);
		assertEquals(101, intent.getIntExtra("DeviceID", -1));
		ChangePwd change = start(ChangePwd.class, intent);
		((EditText) change.findViewById(R.id.et_old_pwd)).setText("123456");
		click(change, R.id.btn_send);
		// Without the new password, ChangePwd shows scr_fill_all and sends nothing.
		assertEquals(change.getString(R.string.scr_fill_all), lastToast());
		((EditText) change.findViewById(R.id.et_new_pwd)).setText("654321");
		click(change, R.id.btn_send);
		waitForToast(change.getString(R.string.commandsendsuccess));
		// ChangePwd does not poll: the tracker took the password when the platform accepted it
		assertEquals(MainDevice.class.getName(), login("358800000000101", "654321", false).getComponent().getClassName());
		// Logging in with the old password through Loading is refused, and the login screen stays
		// open.
		Loading old = Robolectric.buildActivity(Loading.class).setup().get();
		((EditText) old.findViewById(R.id.et_login_name)).setText("358800000000101");
		((EditText) old.findViewById(R.id.et_login_pwd)).setText("123456");
		((RadioButton) old.findViewById(R.id.rb_device)).setChecked(true);
		click(old, R.id.btn_login);
		waitForToast("Wrong login name or password");
		assertFalse(old.isFinishing());
	}

	@Test
	public void unreadBadgeFollowsTheCountAndTheBroadcast() {
		CommandN screen = commandN(tree("demo"), 101, 0, 1);
		assertBadge(screen);
	}

	/** The badge is hidden at 0, shows the count, and "99+" above 99, each after MService's broadcast. */
	static void assertBadge(Activity screen) {
		TextView badge = screen.findViewById(R.id.tv_unread_msg);
		// The badge starts hidden because the stored count is 0.
		assertEquals(View.GONE, badge.getVisibility());
		int[] counts = { 7, 150, 0 };
		String[] shown = { "7", "99+", null };
		for (int i = 0; i < counts.length; i++) {
			// Each count is stored first; the broadcast that follows makes the screen read it
			// again, and 150 shows as "99+".
			Prefs.getInstance().putInt("UnReadMsg", 1, counts[i]);
			screen.sendBroadcast(new Intent("OCWL.BrodcastForUnreadMsg"));
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(shown[i] == null ? View.GONE : View.VISIBLE, badge.getVisibility());
			if (shown[i] != null)
				assertEquals(shown[i], badge.getText().toString());
		}
	}
}
