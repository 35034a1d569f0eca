/*
 * Robolectric tests of SIMPay and VoicePay paying through PayTask (Alipay) and WXAPIFactory
 * (WeChat). The static setPaid switches on those classes decide whether a payment succeeds, and
 * @After resets both. Every payment ends by starting WXPayEntryActivity with a Result extra, 1 for
 * paid and 0 for not paid. After the server confirms a paid order, the device's hire expiry stored
 * in DeviceDao moves on, which waitForExpiry polls for.
 */
package com.yw.ocwl;

import static com.yw.ocwl.SimTest.moreButton;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.yw.data.DeviceDao;
import com.yw.ocwl.wxapi.WXPayEntryActivity;
import com.yw.utils.App;

import java.time.LocalDate;

import org.junit.After;
import org.junit.Test;

public class PayTest extends TestSupport {

	@After
	public void unpaid() {
		// The switches are static and would outlive a test, so both are cleared after every test.
		PayTask.setPaid(false);
		WXAPIFactory.setPaid(false);
	}

	static SIMPay simPay(int deviceId) {
		Activity more = moreButton("demo", deviceId);
		click(more, R.id.rl_SIM_pay);
		return start(SIMPay.class, waitStarted(more, SIMPay.class));
	}

	/** Opens WXPayEntryActivity as the payment's answer does; returns the text it shows. */
	static String result(Activity pay, int expected) {
		Intent answer = waitStarted(pay, WXPayEntryActivity.class);
		// The default of -1 keeps a missing Result apart from 0, which means not paid.
		assertEquals(expected, answer.getIntExtra("Result", -1));
		return text(start(WXPayEntryActivity.class, answer), R.id.tv_text);
	}

	static void waitForExpiry(int deviceId, String date) {
		waitFor(() -> date.equals(new DeviceDao().getDevice(deviceId).getHireExpireDate()));
	}

	@Test
	public void unpaidAnswersShowNotPaidAndFreeTheButton() {
		SIMPay pay = simPay(101);
		assertEquals("14500000101", text(pay, R.id.tv_device_phone_num));
		click(pay, R.id.button_confrim);
		Intent answer = waitStarted(pay, WXPayEntryActivity.class);
		// The confirm button is disabled while the payment runs; after a not-paid answer it
		// becomes enabled again.
		assertFalse(pay.findViewById(R.id.button_confrim).isEnabled());
		assertEquals(0, answer.getIntExtra("Result", -1));
		assertEquals(pay.getString(R.string.scr_not_paid), text(start(WXPayEntryActivity.class, answer), R.id.tv_text));
		waitFor(() -> pay.findViewById(R.id.button_confrim).isEnabled());
		click(pay, 2); // Alipay: the channel and amount buttons carry their value as view id
		click(pay, R.id.button_confrim);
		assertEquals(pay.getString(R.string.scr_not_paid), result(pay, 0));
		assertTrue(pay.findViewById(R.id.button_confrim).isEnabled());
		// An unpaid attempt leaves the stored expiry unchanged.
		assertEquals("2027-12-31", new DeviceDao().getDevice(101).getHireExpireDate());
	}

	@Test
	public void alarmChargePaidByWechatRefreshesTheExpiry() throws Exception {
		SIMPay pay = simPay(109);
		assertEquals(pay.getString(R.string.alarm_charge), text(pay, R.id.tv_Title));
		// 20 is the view id of an amount button. No channel button is clicked, and the payment
		// then goes through WXAPIFactory.
		click(pay, 20);
		WXAPIFactory.setPaid(true);
		click(pay, R.id.button_confrim);
		Intent answer = waitStarted(pay, WXPayEntryActivity.class);
		// confirmOrders reports how many orders the server confirmed: exactly one for this
		// payment.
		assertEquals(1, server.confirmOrders());
		assertEquals(pay.getString(R.string.scr_paid), text(start(WXPayEntryActivity.class, answer), R.id.tv_text));
		// Paying the alarm charge with amount 20 moves the expiry three years past today.
		waitForExpiry(109, LocalDate.now().plusYears(3).toString());
		// After a successful payment the button stays disabled.
		assertFalse(pay.findViewById(R.id.button_confrim).isEnabled());
	}

	@Test
	public void alipayAsksForTheChosenAmount() throws Exception {
		SIMPay pay = simPay(102);
		// Amount button 10, then channel button 2, so PayTask's switch decides this payment.
		click(pay, 10);
		click(pay, 2);
		PayTask.setPaid(true);
		click(pay, R.id.button_confrim);
		waitFor(() -> !pay.findViewById(R.id.button_confrim).isEnabled());
		server.confirmOrders();
		assertEquals(pay.getString(R.string.scr_paid), result(pay, 1));
		waitForExpiry(102, "2029-06-30");
	}

	@Test
	public void voicePayByWechatRefreshesTheExpiry() throws Exception {
		moreButton("fleet", 106);
		VoicePay pay = start(VoicePay.class, new Intent(App.getInstance(), VoicePay.class).putExtra("DeviceID", 106));
		assertEquals("14500000106", text(pay, R.id.tv_device_phone_num));
		// Amount button 35, paid through WXAPIFactory since no channel button is clicked.
		click(pay, 35);
		WXAPIFactory.setPaid(true);
		click(pay, R.id.button_confrim);
		Intent answer = waitStarted(pay, WXPayEntryActivity.class);
		server.confirmOrders();
		start(WXPayEntryActivity.class, answer);
		waitForExpiry(106, "2030-09-30");
		assertFalse(pay.findViewById(R.id.button_confrim).isEnabled());
	}

	@Test
	public void voicePayByAlipayAsksForTheChosenAmount() throws Exception {
		moreButton("fleet", 104);
		VoicePay pay = start(VoicePay.class, new Intent(App.getInstance(), VoicePay.class).putExtra("DeviceID", 104));
		click(pay, 18);
		click(pay, 2);
		PayTask.setPaid(true);
		click(pay, R.id.button_confrim);
		waitFor(() -> !pay.findViewById(R.id.button_confrim).isEnabled());
		server.confirmOrders();
		assertEquals(pay.getString(R.string.scr_paid), result(pay, 1));
		waitForExpiry(104, "2029-09-30");
	}
}
