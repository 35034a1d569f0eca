/*
 * Exercises the DeviceInfo screen for devices in the demo and fleet trees. openMore long-presses a
 * device row and waits until the device record in DeviceDao holds the GetDeviceInfo reply, and
 * open then taps More's device info row. Each edit goes through the app's text dialog (enter). The
 * result is checked in three places: the label on screen, the local DeviceDao row, and the
 * server's own copy read through serverDevice.
 */
package com.yw.ocwl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.yw.data.DeviceDao;
import com.yw.model.Device;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class DeviceInfoTest extends TestSupport {

	/** Long-clicks the device's row in MainUser's tree: More opens (MoreN for the models More hands on) and stores GetDeviceInfo. */
	static Activity openMore(MainUser main, int deviceId) {
		Activity more = more(main, deviceId);
		// More finishes itself for the models it hands on, and the Intent it queued starts MoreN.
		if (more.isFinishing())
			more = start(MoreN.class, nextStarted(more));
		// A non-null IsSOS in the local record marks that GetDeviceInfo's reply has been stored.
		waitFor(() -> new DeviceDao().getDevice(deviceId).getIsSOS() != null);
		return more;
	}

	/** Opens DeviceInfo from More's device info row. */
	static DeviceInfo open(MainUser main, int deviceId) {
		Activity more = openMore(main, deviceId);
		click(more, R.id.rl_device_info);
		return start(DeviceInfo.class, nextStarted(more));
	}

	/** Types the text into the open text dialog and confirms it. */
	static void enter(String text) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(text);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static JSONObject serverDevice(int id) {
		// Reads the server's copy directly, bypassing the app, to check what was really saved.
		return call("GetDeviceInfo", "loginName=demo&password=123456&loginType=2&deviceId=" + id);
	}

	static boolean shown(DeviceInfo info, int id) {
		return info.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void moreOpensDeviceInfoWithTheStoredFieldsAndGetDeviceInfo() {
		DeviceInfo info = open(tree("demo"), 101);
		assertEquals("Car 90", text(info, R.id.tv_device_name));
		assertEquals("358800000000101", text(info, R.id.tv_device_num));
		assertEquals("2027-12-31", text(info, R.id.tv_hireexpiredate));
		assertEquals("A-1001", text(info, R.id.tv_car_plate));
		assertEquals("GT90", text(info, R.id.tv_device_model));
		assertEquals("14500000101", text(info, R.id.tv_device_phone));
		assertEquals("3", text(info, R.id.tv_remainder_sos_phone));
		assertTrue(shown(info, R.id.ll_sos_phone));
		assertFalse(shown(info, R.id.ll_voice_number));
		assertEquals(R.drawable.car_static, shadowOf(((ImageView) info.findViewById(R.id.iv_icon)).getDrawable()).getCreatedFromResId());
		// The ICCID arrives after the screen opens, so the test waits for it rather than asserting
		// at once.
		waitFor(() -> text(info, R.id.tv_device_iccid).equals("89860000000000000101"));
		assertEquals("0", text(info, R.id.tv_voice_number));
	}

	@Test
	public void otherFunctionsOpensDeviceInfoWithTheModelsRows() {
		ListView moreList = (ListView) openMore(tree("fleet"), 106).findViewById(R.id.lv);
		// The last row of More's list opens OtherFunctions, and the list's context is the activity
		// that started it.
		moreList.performItemClick(null, moreList.getCount() - 1, 0);
		OtherFunctions other = start(OtherFunctions.class, nextStarted((Activity) moreList.getContext()));
		tap(other, R.string.deviceInfo);
		DeviceInfo info = start(DeviceInfo.class, nextStarted(other));
		// model 84: voice minutes shown, the SOS number row is not
		assertTrue(shown(info, R.id.ll_voice_number));
		assertFalse(shown(info, R.id.ll_sos_phone));
		assertTrue(shown(info, R.id.ll_remainder_sos_phone));
		waitFor(() -> text(info, R.id.tv_voice_number).equals("30"));
		assertEquals("89860000000000000106", text(info, R.id.tv_device_iccid));
	}

	@Test
	public void editingEachFieldSendsTheWholeRecordShowsAndStoresIt() throws Exception {
		DeviceInfo info = open(tree("demo"), 107);
		int[][] rows = { { R.id.ll_device_name, R.id.tv_device_name }, { R.id.ll_car_plate, R.id.tv_car_plate },
				{ R.id.ll_device_phone, R.id.tv_device_phone }, { R.id.ll_contacts, R.id.tv_contacts },
				{ R.id.ll_contacts_phone, R.id.tv_contacts_phone }, { R.id.ll_sos_phone, R.id.tv_sos_phone } };
		String[] values = { "Truck", "D-7777", "14511110107", "Wang Li", "13911110000", "13922220000" };
		for (int i = 0; i < rows.length; i++) {
			click(info, rows[i][0]);
			enter(values[i]);
			int shownId = rows[i][1];
			String value = values[i];
			// Each edit is confirmed only once the new value shows on screen, before the next row
			// is opened.
			waitFor(() -> text(info, shownId).equals(value));
		}
		click(info, R.id.cb_filter_LBS);
		// Unticking each filter is sent as "0" and stored locally once the reply comes back.
		waitFor(() -> "0".equals(new DeviceDao().getDevice(107).getIsLBS()));
		click(info, R.id.cb_filter_Wifi);
		waitFor(() -> "0".equals(new DeviceDao().getDevice(107).getIsWifi()));

		Device stored = new DeviceDao().getDevice(107);
		assertEquals("Truck", stored.getDeviceName());
		assertEquals("D-7777", stored.getCarNum());
		assertEquals("14511110107", stored.getPhoneNum());
		assertEquals("Wang Li", stored.getCarUserName());
		assertEquals("13911110000", stored.getCellPhone());
		assertEquals("13922220000", stored.getPhoneSOS());
		JSONObject onServer = serverDevice(107);
		String[] keys = { "DeviceName", "CarNum", "PhoneNum", "CarUserName", "CellPhone", "phoneSOS" };
		for (int i = 0; i < keys.length; i++)
			assertEquals(values[i], onServer.getString(keys[i]));
		assertEquals("0", onServer.getString("isLBS"));
		assertEquals("0", onServer.getString("isWifi"));
	}

	@Test
	public void unchangedValueIsNotSentEmptyOneIsAndATakenPlateIsRefused() throws Exception {
		DeviceInfo info = open(tree("demo"), 109);
		click(info, R.id.ll_device_name);
		enter("Alarm 177");
		// An unchanged name sends nothing, so no wait dialog appears.
		assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);

		click(info, R.id.ll_car_plate);
		// This plate already belongs to device 101, so the server refuses it, and both the screen
		// and the local record keep the old plate.
		enter("A-1001");
		waitForToast(info.getString(R.string.car_number_existed));
		assertEquals("F-6177", text(info, R.id.tv_car_plate));
		assertEquals("F-6177", new DeviceDao().getDevice(109).getCarNum());

		click(info, R.id.ll_car_plate);
		// An empty plate is accepted, sent and stored as an empty string.
		enter("");
		waitFor(() -> text(info, R.id.tv_car_plate).isEmpty());
		assertEquals("", new DeviceDao().getDevice(109).getCarNum());
		assertEquals("", serverDevice(109).getString("CarNum"));
	}

	@Test
	public void choosingAnIconSendsUpdateDeviveInfoIcon() throws Exception {
		DeviceInfo info = open(tree("demo"), 109);
		click(info, R.id.ll_icon);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The radio button for the current icon is preselected.
		assertTrue(((RadioButton) dialog.findViewById(R.id.rbtn_cattle)).isChecked());
		dialog.findViewById(R.id.rbtn_car).performClick();
		// Choosing an icon closes the dialog at once and sends the update.
		assertFalse(dialog.isShowing());
		waitForToast(info.getString(R.string.updated_success));
		assertEquals(R.drawable.car_static, shadowOf(((ImageView) info.findViewById(R.id.iv_icon)).getDrawable()).getCreatedFromResId());
		assertEquals(106, new DeviceDao().getDevice(109).getIcon());
		assertEquals(106, serverDevice(109).getInt("icon"));
	}

	@Test
	public void copyButtonsPutTheSimNumberAndIccidOnTheClipboard() {
		MainUser main = tree("demo");
		DeviceInfo info = open(main, 101);
		waitFor(() -> !text(info, R.id.tv_device_iccid).isEmpty());
		ClipboardManager clipboard = (ClipboardManager) info.getSystemService(Context.CLIPBOARD_SERVICE);
		click(info, R.id.btn_copy_device_phone);
		assertEquals("14500000101", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals(info.getString(R.string.copy_suc), lastToast());
		click(info, R.id.btn_copy_device_iccid);
		assertEquals("89860000000000000101", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

		// a SIM without an ICCID on record: nothing is copied
		DeviceInfo watch = open(main, 102);
		settle();
		// Device 102 has no ICCID, so the copy button leaves the clipboard holding device 101's
		// ICCID.
		click(watch, R.id.btn_copy_device_iccid);
		assertEquals("89860000000000000101", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}
}
