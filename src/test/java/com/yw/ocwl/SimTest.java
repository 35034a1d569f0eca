/*
 * Robolectric tests of SIMQuery, reached from MainUser's SIM button or from More's SIM query row,
 * and of its recharge button, which leads to SIMPay. moreButton is shared with PayTest. It logs
 * in, selects the device, starts More as MainUser's button does and follows More to MoreN when
 * More finishes. It then waits until DeviceDao holds the device's phone number, so screens that
 * show the number have data. Results are read from visible views, and for the circle bar from its
 * private fields.
 */
package com.yw.ocwl;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.yw.data.DeviceDao;
import com.yw.ocwl.wxapi.WXPayEntryActivity;
import com.yw.views.CircleBar;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class SimTest extends TestSupport {

	/** Taps the device's row in MainUser's tree (selects it). */
	static void select(MainUser main, int deviceId) {
		((ListView) main.findViewById(R.id.lv)).performItemClick(null, position(1, deviceId), 0);
		// Idling runs the work the item click posted, so MainUser's buttons reflect the selection
		// before the caller checks them.
		shadowOf(getMainLooper()).idle();
	}

	/** Logs in, selects the device and opens More as MainUser's More button does (More hands some models on to MoreN);
	 * either stores the device from GetDeviceInfo. Returns the screen that stays open. */
	static Activity moreButton(String account, int deviceId) {
		MainUser main = tree(account);
		select(main, deviceId);
		More more = start(More.class, new Intent(main, More.class));
		// When More has finished, it handed over to MoreN; the MoreN Intent it started is waited
		// for and used.
		Activity screen = more.isFinishing() ? start(MoreN.class, waitStarted(more, MoreN.class)) : more;
		waitFor(() -> new DeviceDao().getDevice(deviceId).getPhoneNum() != null);
		return screen;
	}

	static boolean shown(SIMQuery sim, int id) {
		return sim.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void walkFromStartShowsTheCardAndRechargePaysForIt() throws Exception {
		MainUser main = tree("demo");
		select(main, 101);
		settle();
		assertEquals(View.VISIBLE, main.findViewById(R.id.btn_querySIM).getVisibility());
		click(main, R.id.btn_querySIM);
		SIMQuery sim = start(SIMQuery.class, waitStarted(main, SIMQuery.class));
		waitFor(() -> shown(sim, R.id.ll_detail));
		assertEquals("14500000101", text(sim, R.id.tv_SIM_No));
		assertEquals(sim.getString(R.string.china_mobile), text(sim, R.id.tv_operator));
		assertEquals("2026-01-01\t~2026-12-31", text(sim, R.id.tv_service_cycle));
		assertEquals("42", text(sim, R.id.tv_remaining_SMS));
		// Advancing the main looper by two seconds runs delayed work posted for the bar before its
		// private fields are read.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
		CircleBar bar = sim.findViewById(R.id.circleBar);
		// The bar has no accessors for these values, so they are read by reflection: a progress of
		// 18 out of a max of 30.
		assertEquals(30, (int) ReflectionHelpers.getField(bar, "max"));
		assertEquals(18, (int) ReflectionHelpers.getField(bar, "progress"));
		// Recharge pays for the queried card, whose service period then runs a year longer
		click(sim, R.id.btn_recharge);
		Intent recharge = waitStarted(sim, SIMPay.class);
		assertEquals(101, recharge.getIntExtra("DeviceID", 0));
		SIMPay pay = start(SIMPay.class, recharge);
		assertEquals("14500000101", text(pay, R.id.tv_device_phone_num));
		WXAPIFactory.setPaid(true);
		try {
			click(pay, R.id.button_confrim);
			waitStarted(pay, WXPayEntryActivity.class);
			// setPaid is cleared in finally so that a failure here cannot leave payments
			// succeeding for later tests.
			assertEquals(1, server.confirmOrders());
		} finally {
			WXAPIFactory.setPaid(false);
		}
		click(sim, R.id.btn_search);
		// Searching again after the payment shows the service cycle ending one year later than
		// before.
		waitFor(() -> text(sim, R.id.tv_service_cycle).equals("2026-01-01\t~2027-12-31"));
	}

	@Test
	public void emptyFieldUnknownNumberAndSilentCard() {
		Activity more = moreButton("demo", 102);
		click(more, R.id.rl_SIM_query);
		SIMQuery sim = start(SIMQuery.class, nextStarted(more));
		// Device 102's own number gives no result, and the recharge button stays hidden.
		waitFor(() -> shown(sim, R.id.tv_no_result));
		assertEquals(View.GONE, sim.findViewById(R.id.btn_recharge).getVisibility());
		EditText field = sim.findViewById(R.id.et_search);
		field.setText("");
		click(sim, R.id.btn_search);
		// An empty field only shows the no_null toast and sends no query.
		assertEquals(sim.getString(R.string.no_null), lastToast());
		field.setText("14500000106");
		click(sim, R.id.btn_search);
		waitFor(() -> shown(sim, R.id.ll_detail));
		assertEquals(sim.getString(R.string.china_unicom), text(sim, R.id.tv_operator));
		// This card shows the quiet expiration label and a single date instead of a period.
		assertEquals(sim.getString(R.string.quiet_expiration), text(sim, R.id.tv_s_c));
		assertEquals("2026-10-31", text(sim, R.id.tv_service_cycle));
	}
}
