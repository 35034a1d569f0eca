/*
 * Drives the SoundAlarm screen for device 103 under Robolectric against the TrackerServer that
 * TestSupport starts. Each test acts through the screen's rows and the AlertDialogs they open,
 * then waits on the main looper for the toast, stored value or finish that follows. open must come
 * before dialog, and dialog before ok, because ok presses the positive button of whichever
 * AlertDialog is latest.
 */
package com.yw.ocwl;

import static android.os.Looper.getMainLooper;
import static com.yw.ocwl.SimTest.moreButton;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import com.yw.data.DeviceDao;
import com.yw.model.Device;
import com.yw.utils.App;
import com.yw.utils.Prefs;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

public class SoundAlarmTest extends TestSupport {

	/** Opens SoundAlarm with the Intent its caller builds and waits for the device and its settings. */
	static SoundAlarm open(Intent intent) {
		SoundAlarm alarm = start(SoundAlarm.class, intent);
		// The screen is used only once both the device field and sound_alarm_set are filled in;
		// waiting on just one could let a test read an empty setting.
		waitFor(() -> ReflectionHelpers.getField(alarm, "device") != null && !alarm.sound_alarm_set.isEmpty());
		return alarm;
	}

	/** Opens a row of SoundAlarm that shows a dialog; returns the dialog's content view. */
	static ViewGroup dialog(SoundAlarm alarm, int row) {
		click(alarm, row);
		// The content view is the one given to the latest AlertDialog, so callers take its
		// children by index: child 0 is the Spinner or EditText.
		return (ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
	}

	static void ok() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
	}

	@Test
	public void soundAlarmFromMoreNSendsN1skbjAndPollsTheReply() {
		Activity moreN = moreButton("demo", 103);
		tap(moreN, R.string.sound_alarm_setting);
		SoundAlarm alarm = open(waitStarted(moreN, SoundAlarm.class));
		assertEquals("03", alarm.sound_alarm_set);
		Spinner spinner = (Spinner) dialog(alarm, R.id.rl_voice_activated_switch).getChildAt(0);
		assertEquals(2, spinner.getCount());
		assertEquals(1, spinner.getSelectedItemPosition());
		spinner.setSelection(0);
		// With one pending poll, the first GetResponse reports no reply yet, so the screen must
		// poll a second time before the success toast. The finally puts it back to 0, the value
		// startServer set, so later tests get a reply on the first poll.
		server.pendingPolls = 1;
		try {
			ok();
			waitForToast(alarm.getString(R.string.commandsendsuccess));
		} finally {
			server.pendingPolls = 0;
		}
		waitFor(() -> alarm.sound_alarm_set.equals("00"));
	}

	@Test
	public void fourOptionModelSendsEachChoiceAndABadReplyEndsTheWait() {
		moreButton("demo", 103);
		SoundAlarm alarm = open(new Intent(App.getInstance(), SoundAlarm.class).putExtra("DeviceID", 103));
		((Device) ReflectionHelpers.getField(alarm, "device")).setModel(90);
		String[] sent = { "01", "02,20", "03" };
		for (int i = 0; i < sent.length; i++) {
			ViewGroup content = dialog(alarm, R.id.rl_voice_activated_switch);
			((Spinner) content.getChildAt(0)).setSelection(i + 1);
			((EditText) content.getChildAt(1)).setText("20");
			ok();
			String value = sent[i];
			waitFor(() -> alarm.sound_alarm_set.equals(value));
			// settle lets each command's polling end before the next dialog opens, so one
			// command's replies never mix with the next.
			settle();
		}
		badReplyEndsTheWait(alarm, 3);
	}

	@Test
	public void sosNumberIsStoredAndChargeAndSaveWork() {
		moreButton("demo", 103);
		SoundAlarm alarm = open(new Intent(App.getInstance(), SoundAlarm.class).putExtra("DeviceID", 103));
		EditText sos = (EditText) dialog(alarm, R.id.rl_voice_alarm_sun_set).getChildAt(0);
		sos.setText("13900000003");
		ok();
		waitForToast(alarm.getString(R.string.updated_success));
		// The SOS number is read back from the local database through DeviceDao, not from the
		// screen.
		assertEquals("13900000003", new DeviceDao().getDevice(103).getPhoneSOS());
		click(alarm, R.id.rl_telephone_alarm_charge);
		assertEquals(103, waitStarted(alarm, SIMPay.class).getIntExtra("DeviceID", 0));
		click(alarm, R.id.btn_right);
		waitFor(alarm::isFinishing);
	}

	@Test
	public void deviceLoginTakesTheNoticeSettingsAndSaves() {
		login("358800000000103", "123456", false);
		SoundAlarm alarm = open(new Intent(App.getInstance(), SoundAlarm.class).putExtra("DeviceID", 103));
		assertTrue(Prefs.getInstance().getBoolean("IsNoti"));
		assertEquals("B-2077", new DeviceDao().getDevice(103).getCarNum());
		click(alarm, R.id.btn_right);
		waitFor(alarm::isFinishing);
	}
}
