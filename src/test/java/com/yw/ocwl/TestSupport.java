package com.yw.ocwl;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.server.TrackerServer;

/** Starts the stand-in tracking server for each test class and points the app's HTTP at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class TestSupport {
	protected static TrackerServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = TrackerServer.start(0);
		server.pendingPolls = 0;
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/** Runs the main looper until the condition holds (HTTP replies arrive on worker threads). */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("timed out");
	}

	protected static String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static void waitForToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	protected static Intent nextStarted(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Logs in through Loading as a new user would; returns the Intent of the screen it opens. */
	protected static Intent login(String name, String pwd, boolean account) {
		Loading loading = Robolectric.buildActivity(Loading.class).setup().get();
		((EditText) loading.findViewById(R.id.et_login_name)).setText(name);
		((EditText) loading.findViewById(R.id.et_login_pwd)).setText(pwd);
		((RadioButton) loading.findViewById(account ? R.id.rb_account : R.id.rb_device)).setChecked(true);
		click(loading, R.id.btn_login);
		waitFor(loading::isFinishing);
		return nextStarted(loading);
	}

	protected static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}
}
