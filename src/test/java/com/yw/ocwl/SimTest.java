package com.yw.ocwl;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.yw.data.DeviceDao;
import com.yw.model.ListItem;
import com.yw.utils.App;
import com.yw.views.CircleBar;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class SimTest extends TestSupport {

	/** Logs in with the account and opens its user's row in MainUser's tree, which stores the user's devices. */
	static MainUser tree(String account) {
		MainUser main = start(MainUser.class, login(account, "123456", true));
		((ListView) main.findViewById(R.id.lv)).performItemClick(null, 0, 0);
		waitFor(() -> App.getInstance().getItems().size() > 1);
		return main;
	}

	/** Taps the device's row in MainUser's tree (selects it). */
	static void select(MainUser main, int deviceId) {
		List<ListItem> items = App.getInstance().getItems();
		for (int i = 0; i < items.size(); i++)
			if (items.get(i).type == 1 && items.get(i).id == deviceId)
				((ListView) main.findViewById(R.id.lv)).performItemClick(null, i, 0);
		shadowOf(getMainLooper()).idle();
	}

	/** Waits for the activity to start the screen; returns the Intent (skipping others, e.g. permission requests). */
	static Intent started(Activity activity, Class<?> screen) {
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = nextStarted(activity)) != null && next[0].getComponent() != null
				&& next[0].getComponent().getClassName().equals(screen.getName()));
		return next[0];
	}

	/** Logs in, selects the device and opens More as MainUser's More button does (More hands some models on to MoreN);
	 * either stores the device from GetDeviceInfo. Returns the screen that stays open. */
	static Activity more(String account, int deviceId) {
		MainUser main = tree(account);
		select(main, deviceId);
		More more = start(More.class, new Intent(main, More.class));
		Activity screen = more.isFinishing() ? start(MoreN.class, started(more, MoreN.class)) : more;
		waitFor(() -> new DeviceDao().getDevice(deviceId).getPhoneNum() != null);
		return screen;
	}

	static boolean shown(SIMQuery sim, int id) {
		return sim.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void walkFromStartShowsTheCardAndRechargeOpensSimPay() {
		MainUser main = tree("demo");
		select(main, 101);
		waitFor(() -> main.findViewById(R.id.btn_querySIM).getVisibility() == View.VISIBLE);
		click(main, R.id.btn_querySIM);
		SIMQuery sim = start(SIMQuery.class, started(main, SIMQuery.class));
		waitFor(() -> shown(sim, R.id.ll_detail));
		assertEquals("14500000101", text(sim, R.id.tv_SIM_No));
		assertEquals(sim.getString(R.string.china_mobile), text(sim, R.id.tv_operator));
		assertEquals("2026-01-01\t~2026-12-31", text(sim, R.id.tv_service_cycle));
		assertEquals("42", text(sim, R.id.tv_remaining_SMS));
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
		CircleBar bar = sim.findViewById(R.id.circleBar);
		assertEquals(30, (int) ReflectionHelpers.getField(bar, "max"));
		assertEquals(18, (int) ReflectionHelpers.getField(bar, "progress"));
		click(sim, R.id.btn_recharge);
		assertEquals(101, started(sim, SIMPay.class).getIntExtra("DeviceID", 0));
	}

	@Test
	public void emptyFieldUnknownNumberAndSilentCard() {
		Activity more = more("demo", 102);
		click(more, R.id.rl_SIM_query);
		SIMQuery sim = start(SIMQuery.class, nextStarted(more));
		waitFor(() -> shown(sim, R.id.tv_no_result));
		assertEquals(View.GONE, sim.findViewById(R.id.btn_recharge).getVisibility());
		EditText field = sim.findViewById(R.id.et_search);
		field.setText("");
		click(sim, R.id.btn_search);
		assertEquals(sim.getString(R.string.no_null), lastToast());
		field.setText("14500000106");
		click(sim, R.id.btn_search);
		waitFor(() -> shown(sim, R.id.ll_detail));
		assertEquals(sim.getString(R.string.china_unicom), text(sim, R.id.tv_operator));
		assertEquals(sim.getString(R.string.quiet_expiration), text(sim, R.id.tv_s_c));
		assertEquals("2026-10-31", text(sim, R.id.tv_service_cycle));
	}
}
