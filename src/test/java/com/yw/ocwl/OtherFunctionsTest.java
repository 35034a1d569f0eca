/*
 * Robolectric tests of OtherFunctions, reached from the start screen through More, MoreN and
 * MoreN's other functions row. They use MoreTest's dialog and navigation helpers. The rows listed
 * depend on the device's model, so each test picks fleet devices that have the rows it needs. Sent
 * values are checked by waiting for the device's answer and reading the key back. Failure reply
 * codes are set only inside try blocks and are cleared in finally.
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
import static com.yw.ocwl.MoreTest.tapOpens;
import static com.yw.ocwl.MoreTest.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import android.widget.EditText;

import com.yw.utils.Prefs;

import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;

public class OtherFunctionsTest extends TestSupport {

	/** Opens OtherFunctions for the device through More, MoreN and MoreN's last row. */
	static OtherFunctions otherFunctions(MainUser main, int deviceId) {
		MoreN moreN = moreN(main, deviceId);
		// tapOpens checks that the Intent targets OtherFunctions with the same DeviceID before the
		// screen is started from that Intent.
		OtherFunctions screen = start(OtherFunctions.class, tapOpens(moreN, R.string.other_functions, OtherFunctions.class, deviceId));
		settle();
		return screen;
	}

	@Test
	public void fromTheStartOtherFunctionsListsTheDeviceFunctions() {
		MainUser main = tree("fleet");
		// Each list is compared exactly, so an extra, missing or reordered row for a model fails
		// the test; device 104 has its own rows, such as remote restart and pass-through.
		assertEquals(titles(main, R.string.center_phoneNumber, R.string.SIM_query, R.string.telephone_alarm_charge, R.string.upload_interval,
				R.string.speed_alarm, R.string.device_report, R.string.deviceInfo, R.string.Geofence, R.string.single_devicInfo),
				rows(otherFunctions(main, 111)));
		assertEquals(titles(main, R.string.telephone_alarm_charge, R.string.voice_count_recharge, R.string.pick_off_alarm_switch,
				R.string.device_report, R.string.deviceInfo, R.string.Geofence, R.string.single_devicInfo), rows(otherFunctions(main, 106)));
		assertEquals(titles(main, R.string.telephone_alarm_charge, R.string.deviceInfo, R.string.Geofence, R.string.single_devicInfo),
				rows(otherFunctions(main, 105)));
		assertEquals(titles(main, R.string.Remote_restart, R.string.penetrate, R.string.SIM_query, R.string.deviceInfo, R.string.device_report),
				rows(otherFunctions(main, 104)));
	}

	@Test
	public void centerNumbersUploadIntervalAndSpeedAreSentWithTheirChecks() {
		OtherFunctions of = otherFunctions(tree("fleet"), 111);
		// Polls until the speed alarm dialog shows its loaded value, so the device's settings are
		// in place before the center numbers dialog is read.
		waitFor(() -> peek(of, R.string.speed_alarm, () -> field().getText().toString()).equals("100"));
		tap(of, R.string.center_phoneNumber);
		// The center numbers dialog has three fields; only the third is changed, and the first two
		// are sent as they were loaded.
		List<EditText> numbers = views(dialog(), EditText.class);
		assertEquals("13800000012", numbers.get(1).getText().toString());
		numbers.get(2).setText("13900000113");
		confirm();
		answered();
		// The three numbers are joined with commas into a single N1SOS value.
		assertEquals("13800000011,13800000012,13900000113", setting(111, "N1SOS"));
		assertEquals("30", peek(of, R.string.upload_interval, () -> field().getText().toString()));
		// Too small, too large, empty and an eleven-digit value all give the parameter_error toast
		// and send nothing.
		for (String wrong : new String[] { "4", "3601", "", "99999999999" }) {
			tap(of, R.string.upload_interval);
			enter(wrong);
			assertEquals(of.getString(R.string.parameter_error), lastToast());
		}
		tap(of, R.string.upload_interval);
		enter("5");
		answered();
		// The entered 5 is stored as the second part of N1MODE, after a first part that the dialog
		// does not ask for.
		assertEquals("4,5", setting(111, "N1MODE"));
		tap(of, R.string.speed_alarm);
		enter("120");
		answered();
		assertEquals("120", setting(111, "N1SPEED"));
	}

	@Test
	public void tamperSwitchRestartAndPassThroughAreSent() {
		MainUser main = tree("fleet");
		OtherFunctions of = otherFunctions(main, 106);
		tap(of, R.string.pick_off_alarm_switch);
		// choose(0) picks the first item of the switch spinner, which is stored as 0.
		choose(0);
		assertEquals("0", setting(106, "N1TAMPER"));
		OtherFunctions a5 = otherFunctions(main, 104);
		tap(a5, R.string.Remote_restart);
		confirm();
		answered();
		// Restart carries no value, so RESET holds an empty string; setting would return null only
		// if the key were missing.
		assertEquals("", setting(104, "RESET"));
		tap(a5, R.string.penetrate);
		enter("HELLO");
		// The pass-through command ends with the command_save toast rather than the command-sent
		// one, so answered is not used here.
		waitForToast(a5.getString(R.string.command_save));
		assertEquals("HELLO", setting(104, "KKSTOUCHUAN"));
	}

	@Test
	public void failureRepliesShowTheirMessage() {
		OtherFunctions of = otherFunctions(tree("fleet"), 111);
		try {
			server.commandReply = "-4";
			tap(of, R.string.speed_alarm);
			enter("90");
			waitForToast(of.getString(R.string.command_invalid));
			server.commandReply = "-3";
			tap(of, R.string.speed_alarm);
			enter("90");
			waitForToast(of.getString(R.string.command_send_failed));
		} finally {
			server.commandReply = null;
		}
		// Neither failed send may have stored 90 as the speed.
		assertNotEquals("90", setting(111, "N1SPEED"));
		badReplyEndsTheWait(of, 2);
	}

	@Test
	public void rowsOpenTheirScreensForTheDevice() {
		MainUser main = tree("fleet");
		OtherFunctions of = otherFunctions(main, 111);
		tapOpens(of, R.string.SIM_query, SIMQuery.class, 111);
		tapOpens(of, R.string.telephone_alarm_charge, SIMPay.class, 111);
		tapOpens(of, R.string.deviceInfo, DeviceInfo.class, 111);
		tapOpens(of, R.string.single_devicInfo, MsgCenter.class, 111);
		assertEquals("Lorry 82", text(start(Report.class, tapOpens(of, R.string.device_report, Report.class, 111)), R.id.tv_text));
		assertEquals("Lorry 82", text(start(Fence.class, tapOpens(of, R.string.Geofence, Fence.class, 111)), R.id.tv_text));
		// Stores 4 under UnReadMsg with index 2; opening the command record must reset that count
		// to 0.
		Prefs.getInstance().putInt("UnReadMsg", 2, 4);
		opens(of, R.id.btn_right, CommandRecord.class, 111);
		assertEquals(0, Prefs.getInstance().getInt("UnReadMsg", 2));
		tapOpens(otherFunctions(main, 106), R.string.voice_count_recharge, VoicePay.class, 106);
		OtherFunctions a5 = otherFunctions(main, 104);
		tapOpens(a5, R.string.SIM_query, SIMQuery.class, 104);
		tapOpens(a5, R.string.deviceInfo, DeviceInfo.class, 104);
		tapOpens(a5, R.string.device_report, Report.class, 104);
	}

	/**
	 * The zh qualifier runs this test with Chinese resources, where the risk management row is
	 * listed for devices 111 and 104 but not for 105.
	 */
	@Test
	@Config(qualifiers = "zh")
	public void riskManagementRowInChineseWhereTheModelHasIt() {
		MainUser main = tree("fleet");
		tapOpens(otherFunctions(main, 111), R.string.risk_management, RiskManagement.class, 111);
		tapOpens(otherFunctions(main, 104), R.string.risk_management, RiskManagement.class, 104);
		assertFalse(rows(otherFunctions(main, 105)).contains(main.getString(R.string.risk_management)));
	}
}
