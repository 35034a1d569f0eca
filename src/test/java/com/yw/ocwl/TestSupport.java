/*
 * Base class for the app's Robolectric tests: one TrackerServer per test class, plus helpers that
 * act on screens and wait for the replies. Replies arrive on worker threads and are handed back
 * through the main looper, so every helper that acts also idles the looper, and waitFor polls for
 * up to 15 seconds. Each screen is built with Robolectric.buildActivity from the Intent the
 * previous screen started, which is how login, tree and more chain screens together.
 */
package com.yw.ocwl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.yw.model.ListItem;
import com.yw.utils.App;
import com.yw.utils.HttpRequest;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubs.server.TrackerServer;

/** Starts the stand-in tracking server for each test class and points the app's HTTP at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class TestSupport {
	/**
	 * One server is shared by every test of a class; a test that changes its public fields, such
	 * as pendingPolls, must set them back.
	 */
	protected static TrackerServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		// Port 0 lets the system pick a free port, which port() then reports for the proxy
		// setting.
		server = TrackerServer.start(0);
		// TrackerServer starts with pendingPolls 1; 0 makes every GetResponse report a reply on
		// its first poll.
		server.pendingPolls = 0;
		// These proxy properties send the app's HTTP requests to this server whatever host their
		// URLs name; call goes around them with Proxy.NO_PROXY.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/** Lets the requests still running end in this test, so that no reply reaches the next test's fresh store. */
	@After
	public void finishRequests() {
		settle();
	}

	/** Runs the main looper until the condition holds (HTTP replies arrive on worker threads). */
	protected static void waitFor(BooleanSupplier condition) {
		// The condition is checked after each idle, so work posted by a reply has already run when
		// it is tested.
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

	/** While the screen waits for a command's reply, a GetResponse body that is no JSON ends the wait with getdataerror. */
	protected static void badReplyEndsTheWait(Activity screen, int task) {
		// Message 0 to showProgressHandler is expected to put the screen into its waiting state.
		// The reply is then given straight to the ApiCallback, with a body that is not JSON.
		ReflectionHelpers.<Handler>getField(screen, "showProgressHandler").sendEmptyMessage(0);
		shadowOf(Looper.getMainLooper()).idle();
		((HttpRequest.ApiCallback) screen).onResponse("GetResponse", task, "Service Unavailable");
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(CommandNTest.waitMessage());
		assertEquals(screen.getString(R.string.getdataerror), lastToast());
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
		// setup runs create, start and resume, so the login fields exist before they are filled
		// in.
		Loading loading = Robolectric.buildActivity(Loading.class).setup().get();
		((EditText) loading.findViewById(R.id.et_login_name)).setText(name);
		((EditText) loading.findViewById(R.id.et_login_pwd)).setText(pwd);
		((RadioButton) loading.findViewById(account ? R.id.rb_account : R.id.rb_device)).setChecked(true);
		click(loading, R.id.btn_login);
		// A successful login is taken to be Loading finishing; if it never finishes, waitFor fails
		// after 15 seconds.
		waitFor(loading::isFinishing);
		return nextStarted(loading);
	}

	protected static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Waits until no request of the app is on its way (no HttpRequest worker running, no wait dialog showing), then hands
	 * the replies to their callbacks. */
	protected static void settle() {
		// The wait is done when no ProgressDialog is showing and no thread is either named
		// Thread-… with an empty stack or running a frame whose class name starts with
		// HttpRequest's. That prefix also matches nested and anonymous classes such as
		// HttpRequest$1.
		waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing())
				&& Thread.getAllStackTraces().entrySet().stream().noneMatch(t -> t.getValue().length == 0 && t.getKey().getName().startsWith("Thread-")
						|| Arrays.stream(t.getValue()).anyMatch(f -> f.getClassName().startsWith(HttpRequest.class.getName()))));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The next screen of this type (of any type for null) that the activity started, others and permission requests skipped; or null. */
	protected static Intent started(Activity activity, Class<?> type) {
		// Each nextStarted call takes its Intent off Robolectric's queue, so the Intents skipped
		// here (no component, or another screen) are gone for later calls.
		for (Intent next; (next = nextStarted(activity)) != null; )
			if (next.getComponent() != null && (type == null || next.getComponent().getClassName().equals(type.getName())))
				return next;
		return null;
	}

	/** Waits until the activity has started a screen of this type (of any type for null); returns its Intent. */
	protected static Intent waitStarted(Activity activity, Class<?> type) {
		// The one-slot array lets the lambda pass out the Intent it found.
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = started(activity, type)) != null);
		return next[0];
	}

	/** Logs in with the account and opens MainUser with Loading's Intent (its permission request dropped), then in its tree
	 * the account's group and these users' groups, which stores their devices. */
	protected static MainUser tree(String account, int... userIds) {
		MainUser main = start(MainUser.class, login(account, "123456", true));
		// Takes away the first Intent MainUser starts, so that later started calls see only
		// Intents started from the tree.
		nextStarted(main);
		// Step -1 clicks row 0, the account's group. Each later step clicks the row of the next
		// user id, so that user must already be in the tree from an earlier step.
		for (int i = -1; i < userIds.length; i++) {
			int size = App.getInstance().getItems().size();
			((ListView) main.findViewById(R.id.lv)).performItemClick(null, i < 0 ? 0 : position(0, userIds[i]), 0);
			// A click counts as done once App's item list has grown, that is, once the group's
			// children have been added.
			waitFor(() -> App.getInstance().getItems().size() > size);
		}
		return main;
	}

	/** The row of MainUser's tree that shows this user (type 0) or device (type 1). */
	protected static int position(int type, int id) {
		List<ListItem> items = App.getInstance().getItems();
		for (int i = 0; i < items.size(); i++)
			if (items.get(i).type == type && items.get(i).id == id)
				return i;
		throw new AssertionError("no row " + id);
	}

	/** Long-presses the device's row in MainUser's tree, which opens More for it. */
	protected static More more(MainUser main, int deviceId) {
		ListView lv = main.findViewById(R.id.lv);
		// The long-click listener is called directly with a null view and the row's position.
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, position(1, deviceId), 0);
		// Passing null to started takes the first Intent with a component, whatever screen it
		// names.
		More more = start(More.class, started(main, null));
		settle();
		return more;
	}

	/** The titles of a list screen's rows (CommandN, MoreN, OtherFunctions). */
	protected static List<String> rows(Activity screen) {
		ListView lv = screen.findViewById(R.id.lv);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			rows.add(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.tv_name)).getText().toString());
		return rows;
	}

	/** Taps the list row with this title. */
	protected static void tap(Activity screen, int title) {
		int row = rows(screen).indexOf(screen.getString(title));
		assertTrue(screen.getString(title), row >= 0);
		((ListView) screen.findViewById(R.id.lv)).performItemClick(null, row, row);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The views of one type in the dialog, in the order they were added. */
	protected static <T extends View> List<T> views(Dialog dialog, Class<T> type) {
		List<T> found = new ArrayList<>();
		// The search starts at the decor view and goes depth first in child order, so the title,
		// buttons and custom content are all covered.
		collect(dialog.getWindow().getDecorView(), type, found);
		return found;
	}

	private static <T extends View> void collect(View view, Class<T> type, List<T> found) {
		if (type.isInstance(view))
			found.add(type.cast(view));
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), type, found);
	}

	/** Calls the stand-in server directly with form fields, as the app does; its JSON reply. */
	protected static JSONObject call(String method, String form) {
		try {
			// The path's last segment names the server method.
			HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/" + method).openConnection(Proxy.NO_PROXY);
			// setDoOutput makes the request a POST whose body is the form text.
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) {
				out.write(form.getBytes(StandardCharsets.UTF_8));
			}
			try (InputStream in = c.getInputStream()) {
				return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** The settings the stand-in server holds for the device (GetDeviceSetInfo). */
	protected static JSONObject settings(int deviceId) {
		return call("GetDeviceSetInfo", "DeviceID=" + deviceId);
	}
}
