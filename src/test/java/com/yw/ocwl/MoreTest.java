/*
 * Robolectric tests of the More screen, plus the helpers that other test classes import to drive
 * its rows and dialogs. Navigation helpers click a row, then read the Intent the activity started
 * and check its target class and DeviceID extra. The dialog helpers always act on the latest
 * AlertDialog, so a row must be tapped before field, spinner, enter or confirm are used. A sent
 * setting is checked in two steps: answered waits for the success toast and settles, then setting
 * reads the key back from the server's copy of the device settings. Server reply fields changed by
 * a test are reset in finally blocks.
 */
package com.yw.ocwl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.yw.utils.App;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class MoreTest extends TestSupport {

	/** Opens More for a device that More hands over, then the MoreN it starts. */
	static MoreN moreN(MainUser main, int deviceId) {
		// The device given here must be one that More does not keep, since isFinishing must
		// already be true before MoreN is started from the Intent More left.
		More more = more(main, deviceId);
		assertTrue(more.isFinishing());
		MoreN moreN = start(MoreN.class, started(more, null));
		settle();
		return moreN;
	}

	/** Checks the screen the activity started for the device; returns its Intent. */
	static Intent opened(Activity activity, Class<?> screen, int deviceId) {
		Intent intent = started(activity, null);
		// The target is compared by class name because the Intent only carries a ComponentName, so
		// a wrong screen fails here before the extra is read.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		// The default of -1 makes a missing DeviceID extra fail the check instead of matching some
		// device id.
		assertEquals(deviceId, intent.getIntExtra("DeviceID", -1));
		return intent;
	}

	static Intent opens(Activity activity, int id, Class<?> screen, int deviceId) {
		click(activity, id);
		return opened(activity, screen, deviceId);
	}

	static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static EditText field() {
		// Takes the first EditText in the latest dialog's view tree; a dialog with several fields,
		// like the center numbers one, needs views(...) directly.
		return views(dialog(), EditText.class).get(0);
	}

	static Spinner spinner(int index) {
		return views(dialog(), Spinner.class).get(index);
	}

	/**
	 * Resolves each string id to the activity's localised text, keeping the argument order, so
	 * comparing the result with rows(...) checks both which rows appear and their order.
	 */
	static List<String> titles(Activity activity, int... ids) {
		List<String> titles = new ArrayList<>();
		for (int id : ids)
			titles.add(activity.getString(id));
		return titles;
	}

	static Intent tapOpens(Activity activity, int title, Class<?> screen, int deviceId) {
		tap(activity, title);
		return opened(activity, screen, deviceId);
	}

	/** Opens the row's dialog, reads what it shows at first and closes it again. */
	static <T> T peek(Activity activity, int title, Supplier<T> read) {
		tap(activity, title);
		T shown = read.get();
		// Dismissing the dialog leaves the screen without an open dialog, so the next tap starts
		// from a clean state.
		dialog().dismiss();
		return shown;
	}

	/** Picks the item of the dialog's first spinner, confirms and waits for the device's answer. */
	static void choose(int position) {
		spinner(0).setSelection(position);
		confirm();
		answered();
	}

	/** Enters the text in the dialog's first field and confirms. */
	static void enter(String text) {
		field().setText(text);
		confirm();
	}

	static void confirm() {
		// Clearing the toasts first means that lastToast and waitForToast can only see toasts
		// caused by this confirmation.
		ShadowToast.reset();
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the work the click posted, such as a validation toast,
		// before the caller checks anything.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for the reply to the command just sent: the device answered; then for the settings reload. */
	static void answered() {
		waitForToast(App.getInstance().getString(R.string.commandsendsuccess));
		settle();
	}

	/** The text a row's dialog shows at first; the dialog is closed again. */
	static String prefill(Activity activity, int id) {
		click(activity, id);
		String text = field().getText().toString();
		dialog().dismiss();
		return text;
	}

	/** A setting of the device as the stand-in server holds it (GetDeviceSetInfo). */
	static String setting(int deviceId, String key) {
		JSONObject settings = settings(deviceId);
		// has() is checked first because optString gives an empty string for a missing key;
		// returning null keeps a missing key apart from a value that was stored empty.
		return settings.has(key) ? settings.optString(key) : null;
	}

	@Test
	public void fromTheStartMoreOpensForTheSelectedDeviceOrHandsOverToMoreN() {
		MainUser main = tree("demo");
		((ListView) main.findViewById(R.id.lv)).performItemClick(null, position(1, 101), 0);
		click(main, R.id.btn_more);
		Intent intent = started(main, null);
		assertFalse(intent.hasExtra("DeviceID"));
		More more = start(More.class, intent);
		assertFalse(more.isFinishing());
		// Polls until App's stored device 101 carries the refreshed hire expiry, so the row
		// visibility checks run after the device data has arrived.
		waitFor(() -> "2027-12-31".equals(App.getInstance().getDevice(101).getHireExpireDate()));
		assertEquals(View.VISIBLE, more.findViewById(R.id.rl_vibration_alarm).getVisibility());
		assertEquals(View.GONE, more.findViewById(R.id.rl_alarm_num).getVisibility());

		// For device 103, More finishes at once and starts MoreN with the same DeviceID.
		More handing = more(main, 103);
		assertTrue(handing.isFinishing());
		Intent next = started(handing, null);
		assertEquals(MoreN.class.getName(), next.getComponent().getClassName());
		assertEquals(103, next.getIntExtra("DeviceID", -1));
	}

	@Test
	public void rowsOpenTheirScreensForTheDevice() {
		More more = more(tree("demo"), 101);
		Intent command = opens(more, R.id.rl_command, CommandN.class, 101);
		// The command row opens CommandN with type 0 and sendtype 1. The vibration alarm row
		// reuses CommandN with type 2.
		assertEquals(0, command.getIntExtra("type", -1));
		assertEquals(1, command.getIntExtra("sendtype", -1));
		assertEquals(2, opens(more, R.id.rl_vibration_alarm, CommandN.class, 101).getIntExtra("type", -1));
		assertEquals("Car 90", text(start(Fence.class, opens(more, R.id.rl_fence, Fence.class, 101)), R.id.tv_text));
		assertEquals("Car 90", text(start(Report.class, opens(more, R.id.rl_report, Report.class, 101)), R.id.tv_text));
		opens(more, R.id.rl_device_info, DeviceInfo.class, 101);
		opens(more, R.id.rl_msg_center, MsgCenter.class, 101);
		opens(more, R.id.rl_risk_management, RiskManagement.class, 101);
		click(more, R.id.rl_SIM_query);
		// For device 101, SIM query starts no screen and only shows this toast.
		assertEquals(more.getString(R.string.not_check_this_free), lastToast());
	}

	@Test
	public void rowsShownFollowModel2() {
		MainUser main = tree("demo");
		More alarm = more(main, 109);
		// With device 109's model, the SIM pay row reads as alarm charge. Commands go to
		// CommandN2, whose type extra is a String rather than an int.
		assertEquals(alarm.getString(R.string.alarm_charge), text(alarm, R.id.tv_SIM_pay));
		opens(alarm, R.id.rl_SIM_pay, SIMPay.class, 109);
		opens(alarm, R.id.rl_command, CommandN2.class, 109);
		assertEquals("alarm_shock", opens(alarm, R.id.rl_vibration_alarm, CommandN2.class, 109).getStringExtra("type"));
		assertEquals("Alarm 177", text(start(Audio.class, opens(alarm, R.id.rl_long_audio, Audio.class, 109)), R.id.tv_text));
		opens(more(main, 107), R.id.rl_SIM_query, SIMQuery.class, 107);

		More watch = more(main, 102);
		// For device 102 these four rows are hidden, and its payment and command record are
		// reached through the alarm charge row and the right title button instead.
		for (int id : new int[] { R.id.rl_vibration_alarm, R.id.rl_SIM_query, R.id.rl_risk_management, R.id.rl_SIM_pay })
			assertEquals(View.GONE, watch.findViewById(id).getVisibility());
		opens(watch, R.id.rl_telephone_alarm_charge, SIMPay.class, 102);
		opens(watch, R.id.btn_right, CommandRecord.class, 102);

		More tag = more(tree("fleet"), 110);
		opens(tag, R.id.rl_voice_count_recharge, VoicePay.class, 110);
		opens(tag, R.id.rl_audio, Audio.class, 110);
		assertEquals(View.GONE, tag.findViewById(R.id.rl_call_phone).getVisibility());
	}

	@Test
	public void dialogsSendR8AndTheWatchSettingsWithinTheirRange() {
		MainUser main = tree("demo");
		More alarm = more(main, 109);
		// prefill opens and closes the dialog on every poll, until the stored R8 number has loaded
		// into it.
		waitFor(() -> prefill(alarm, R.id.rl_call_phone).equals("13800000007"));
		click(alarm, R.id.rl_call_phone);
		enter("13900000177");
		answered();
		assertEquals("13900000177", setting(109, "R8"));
		waitFor(() -> prefill(alarm, R.id.rl_call_phone).equals("13900000177"));

		More watch = more(main, 102);
		waitFor(() -> prefill(watch, R.id.rl_WTWDUPLOAD).equals("60"));
		assertEquals("120", prefill(watch, R.id.rl_WTWDSPEED));
		// 4 and 601 lie on either side of the values this dialog accepts (600 is accepted below),
		// and the empty string is rejected too. Each rejected input only shows the tips toast, and
		// the unchanged setting after the loop proves that nothing was sent.
		for (String wrong : new String[] { "4", "601", "" }) {
			click(watch, R.id.rl_WTWDUPLOAD);
			enter(wrong);
			assertEquals(watch.getString(R.string.roll_WTWDUPLOAD_tips), lastToast());
		}
		assertEquals("60", setting(102, "WTWDUPLOAD"));
		click(watch, R.id.rl_WTWDUPLOAD);
		enter("600");
		answered();
		assertEquals("600", setting(102, "WTWDUPLOAD"));
		click(watch, R.id.rl_WTWDSPEED);
		enter("80");
		answered();
		assertEquals("80", setting(102, "WTWDSPEED"));
	}

	@Test
	public void alarmNumberIsUpdatedAndStored() {
		More watch = more(tree("demo"), 102);
		// This row confirms with the updated_success toast, not the command-sent one, and the new
		// number is read back from App's device record as PhoneSOS.
		click(watch, R.id.rl_alarm_num);
		assertEquals("13800000009", field().getText().toString());
		enter("13900000102");
		waitForToast(watch.getString(R.string.updated_success));
		assertEquals("13900000102", App.getInstance().getDevice(102).getPhoneSOS());
	}

	@Test
	public void failureRepliesShowTheirMessageAndUnansweredPollsTimeOut() {
		More watch = more(tree("demo"), 102);
		try {
			// Reply -2 makes the send end with the device offline message; -9 below ends it with
			// the shutdown message.
			server.commandReply = "-2";
			click(watch, R.id.rl_WTWDSPEED);
			enter("90");
			waitForToast(watch.getString(R.string.device_offline));
			server.commandReply = "-9";
			click(watch, R.id.rl_WTWDSPEED);
			enter("90");
			waitForToast(watch.getString(R.string.shutdown_state_can_not_send_commands));
			server.commandReply = null;
			// With no reply code and pendingPolls set to 3, the device's answer does not arrive
			// within the screen's wait, so the timeout toast shows; waitLong allows for that
			// longer wait.
			server.pendingPolls = 3;
			click(watch, R.id.rl_WTWDSPEED);
			enter("90");
			CommandNTest.waitLong(() -> watch.getString(R.string.commandsendtimeout).equals(lastToast()));
			assertEquals("90", setting(102, "WTWDSPEED")); // taken when the platform accepted it, answered or not
		} finally {
			// Reset in finally so that a failing assertion cannot leave failure replies in place
			// for later tests.
			server.commandReply = null;
			server.pendingPolls = 0;
		}
	}
}
