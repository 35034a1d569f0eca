// Stand-in for the WeChat SDK's WXAPIFactory (billing service): payments answer cancelled unless a test calls setPaid(true).
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {

	private static volatile boolean paid;

	/** For tests only: whether the stand-in WeChat answers a payment as paid. */
	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	public static IWXAPI createWXAPI(final Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean isWXAppInstalled() {
				// Always true here; the SDK checks whether WeChat is installed.
				return true;
			}

			@Override
			public boolean registerApp(String id) {
				// Only checks that the id is non-empty; the SDK registers the app with WeChat.
				return !TextUtils.isEmpty(id);
			}

			/** Hands the payment's result to the app's <package>.wxapi.WXPayEntryActivity, as WeChat does: "Result" 1 paid, 0 not. */
			@Override
			public boolean sendReq(PayReq req) {
				Intent intent = new Intent().setClassName(context, context.getPackageName() + ".wxapi.WXPayEntryActivity");
				intent.putExtra("Result", paid && !TextUtils.isEmpty(req.prepayId) ? 1 : 0);
				if (!(context instanceof Activity))
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
				return true;
			}
		};
	}
}
