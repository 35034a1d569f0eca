// Stand-in for the Alipay SDK's PayTask (billing service): answers cancelled (6001) unless a test calls setPaid(true) (9000).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	private static volatile boolean paid;

	/** For tests only: whether the stand-in Alipay answers a payment as paid. */
	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	public PayTask(Activity activity) {
	}

	/**
	 * Unlike the SDK's pay, which runs Alipay's payment flow, this runs no payment and returns a
	 * fixed string.
	 */
	public String pay(String orderInfo, boolean showLoading) {
		if (paid && orderInfo != null && orderInfo.contains("out_trade_no="))
			return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
		return "resultStatus={6001};memo={cancelled};result={}";
	}
}
