/*
 * Robolectric tests of MainUser, the screen with the device tree and the map, opened after logging
 * in. Static helpers read the screen's private state by reflection. The App item list gives the
 * row order, deviceMarkers holds the statuses that have arrived, and the map's iconMarkers and
 * centre show what is drawn. Server replies and location fixes arrive asynchronously, so the
 * helpers idle the main looper and the tests poll with waitFor before asserting. Tests that change
 * the server's device positions or reply codes put them back in finally blocks, so later tests see
 * the original values.
 */
package com.yw.ocwl;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.yw.model.DeviceStatus;
import com.yw.model.ListItem;
import com.yw.model.YWLatLng;
import com.yw.utils.App;
import com.yw.utils.Prefs;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

public class MainUserTest extends TestSupport {

	// ---- helpers: the tree, the map stand-in's state, the phone's position

	/** Logs in with the account and opens MainUser with Loading's Intent; drops its permission request. */
	static MainUser open() {
		MainUser m = start(MainUser.class, login("demo", "123456", true));
		nextStarted(m);
		return m;
	}

	@SuppressWarnings("unchecked")
	static <T> T field(Object o, String name) {
		try {
			Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return (T) f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	static List<ListItem> items() {
		return App.getInstance().getItems();
	}

	/**
	 * An id's index in this list is its ListView position, which tap and row rely on.
	 */
	static List<Integer> ids() {
		List<Integer> ids = new ArrayList<>();
		for (ListItem item : items())
			ids.add(item.id);
		return ids;
	}

	/**
	 * An id that is not shown gives index -1, and get then throws IndexOutOfBoundsException.
	 */
	static ListItem row(int id) {
		return items().get(ids().indexOf(id));
	}

	static void tap(MainUser m, int id) {
		((ListView) m.findViewById(R.id.lv)).performItemClick(null, ids().indexOf(id), 0);
		shadowOf(getMainLooper()).idle();
	}

	static Map<Integer, DeviceStatus> located(MainUser m) {
		return field(m, "deviceMarkers");
	}

	/**
	 * A tap alone does not wait for the server. This waits until the device's status has reached
	 * deviceMarkers, then settles the remaining work so the marker and info window are in place.
	 */
	static void select(MainUser m, int id) {
		tap(m, id);
		waitFor(() -> located(m).containsKey(id));
		settle();
	}

	static Map<String, Object> markers(MainUser m) {
		return field(m.map, "iconMarkers");
	}

	static double[] markerAt(MainUser m, int id) {
		// Marker keys are device ids as strings; with no marker for the id, field receives null
		// and throws NullPointerException.
		Object marker = markers(m).get(String.valueOf(id));
		return new double[] { field(marker, "lat"), field(marker, "lng") };
	}

	static double[] centre(MainUser m) {
		return new double[] { field(m.map, "centerLat"), field(m.map, "centerLng") };
	}

	/** Touches the map's centre and lets go this far off it: a tap when both are 0, else a drag. */
	static void touchMapCentre(MainUser m, float dx, float dy) {
		View view = m.map.getView();
		long t = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Move and up use the same offset point, so the drag distance is exactly dx by dy, and
		// with both zero all three events land on one spot.
		for (int action : new int[] { MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP })
			view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x + dx, y + dy, 0));
		shadowOf(getMainLooper()).idle();
	}

	static void allowLocation() {
		// The tests that need the phone's position call this before opening MainUser.
		shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
	}

	static void phoneAt(MainUser m, double lat, double lng) {
		// Advances the looper clock by six seconds before the fix, so work the screen has queued
		// by time runs first.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(6));
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		// Stamps the fix with the current wall and elapsed clocks so that it reads as a fresh
		// position.
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf((LocationManager) m.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
		shadowOf(getMainLooper()).idle();
	}

	static int visibility(MainUser m, int id) {
		return m.findViewById(id).getVisibility();
	}

	static String selectDevices() {
		// Holds the selected device ids as one comma-separated string, such as "102,101".
		return Prefs.getInstance().getString("SelectDevices", 1);
	}

	// ---- device tree

	@Test
	public void openGroupAndSelectDeviceShowsItsMarker() {
		MainUser m = tree("demo");
		List<Integer> group = ids();
		// Opening group 1 lists the group, its subgroup 2 and its devices; device 104 belongs
		// elsewhere and stays out.
		assertEquals(Arrays.asList(1, 2, 101, 102, 103, 107, 109), group.subList(0, 7));
		assertFalse(group.contains(104));
		// Children of group 1 sit at level 1 whether they are a subgroup or a device.
		assertEquals(1, row(2).level);
		assertEquals(1, row(101).level);
		select(m, 101);
		// Selecting a device also marks its parent group, records it in both SelectDevices and
		// SelectDeviceID, and draws it at its stored coordinates.
		assertTrue(row(101).selected);
		assertTrue(row(1).selected);
		assertEquals("101", selectDevices());
		assertEquals(101, Prefs.getInstance().getInt("SelectDeviceID"));
		assertArrayEquals(new double[] { 22.5431, 114.0579 }, markerAt(m, 101), 1e-9);
		assertEquals(View.VISIBLE, visibility(m, R.id.info_window));
		assertEquals("Car 90", text(m, R.id.tv_device_name));
		// a second tap on the open group closes it; the next opens it again from the store, without the server
		tap(m, 1);
		assertEquals(Arrays.asList(1), ids());
		tap(m, 1);
		assertEquals(group, ids());
	}

	@Test
	public void deselectCentresAnOffScreenDeviceFirstThenClearEndsTheSelection() {
		MainUser m = tree("demo");
		select(m, 101);
		select(m, 103);
		// After 103 was selected the map shows 103, so 101 is off-screen. This first tap only
		// centres on 101 and makes it current again, while it stays selected.
		tap(m, 101);
		settle();
		assertArrayEquals(markerAt(m, 101), centre(m), 1e-9);
		assertTrue(row(101).selected);
		assertEquals(101, Prefs.getInstance().getInt("SelectDeviceID"));
		// A tap on a selected device that is already centred deselects it. That drops only its
		// marker, hides the info window and the location button, and leaves 103 selected.
		tap(m, 101);
		assertFalse(row(101).selected);
		assertFalse(markers(m).containsKey("101"));
		assertTrue(markers(m).containsKey("103"));
		assertEquals("103", selectDevices());
		assertEquals(View.INVISIBLE, visibility(m, R.id.info_window));
		assertEquals(View.GONE, visibility(m, R.id.btn_request_location));

		// Clear selection empties the stored string to "" and removes every marker, status and row
		// flag.
		click(m, R.id.tv_clear_select);
		assertEquals("", selectDevices());
		assertTrue(markers(m).isEmpty());
		assertTrue(located(m).isEmpty());
		for (ListItem item : items())
			assertFalse(item.selected);
	}

	@Test
	public void refreshGroupReloadsItsRowsOpenOrClosed() {
		MainUser m = tree("demo");
		List<Integer> group = ids();
		ListView lv = m.findViewById(R.id.lv);
		// device 10 is gone from the server: only it leaves the selection
		Prefs.getInstance().putString("SelectDevices", 1, "102,101,10");
		// Builds row 0, group 1, through the adapter and clicks its refresh button, so the click
		// reaches the adapter's own handler.
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.btn_refresh).performClick();
		settle();
		assertEquals(group, ids());
		// The surviving ids keep their order; only 10, which the server no longer lists, is
		// removed.
		assertEquals("102,101", selectDevices());
		// Closes the group first; the refresh that follows brings back all its rows, so refreshing
		// a closed group reopens it.
		tap(m, 1);
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.btn_refresh).performClick();
		settle();
		assertEquals(group, ids());
	}

	@Test
	public void longPressDeviceOpensMoreForIt() {
		MainUser m = tree("demo");
		ListView lv = m.findViewById(R.id.lv);
		// A long press on a group row starts nothing. On a device row it starts More with that
		// device's id.
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, ids().indexOf(1), 0);
		assertNull(nextStarted(m));
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, ids().indexOf(102), 0);
		Intent next = nextStarted(m);
		assertEquals(More.class.getName(), next.getComponent().getClassName());
		assertEquals(102, next.getIntExtra("DeviceID", 0));
	}

	@Test
	public void fiftySelectedDevicesIsTheLimit() {
		MainUser m = tree("demo");
		// Builds "1,2,...,50", a selection already at fifty ids.
		StringBuilder fifty = new StringBuilder("1");
		for (int i = 2; i <= 50; i++)
			fifty.append(',').append(i);
		Prefs.getInstance().putString("SelectDevices", 1, fifty.toString());
		// A fifty-first device is refused with the select_top toast, and the stored selection
		// stays unchanged.
		tap(m, 102);
		assertEquals(m.getString(R.string.select_top), lastToast());
		assertFalse(row(102).selected);
		assertEquals(fifty.toString(), selectDevices());
	}

	// ---- map refresh, markers, info window

	@Test
	public void timerAndRefreshButtonMoveTheMarkersAndFillTheAddress() throws Exception {
		MainUser m = tree("demo");
		select(m, 102);
		// The address line is the address label plus the mh separator, followed by the text;
		// no_data shows until an address is fetched.
		String address = m.getString(R.string.address) + m.getString(R.string.mh);
		assertEquals(address + m.getString(R.string.no_data), text(m, R.id.tv_address));
		try {
			server.moveDevice(102, 22.5600, 114.0600);
			// Ten seconds of looper time lets the periodic refresh run and fetch the moved
			// position together with its address.
			shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
			waitFor(() -> markerAt(m, 102)[0] == 22.5600 && text(m, R.id.tv_address).contains("North Gate Depot"));
			server.moveDevice(102, 22.5401, 114.0501);
			// The refresh button fetches right away, so this step needs no looper time.
			click(m, R.id.tv_click_refresh);
			waitFor(() -> markerAt(m, 102)[1] == 114.0501 && text(m, R.id.tv_address).startsWith(address + "Harbour Logistics Park"));
			assertEquals(22.5401, located(m).get(102).getLatitude(), 1e-9);
		} finally {
			// Puts 102 back where the other tests expect it.
			server.moveDevice(102, 22.5502, 114.0655);
		}
	}

	@Test
	public void tapMarkerShowsItsInfoWindowAndCloseHidesIt() {
		MainUser m = tree("demo");
		select(m, 101);
		select(m, 102);
		double[] at = markerAt(m, 101);
		// Centres the map on 101, so a zero-offset touch at the view's centre is a tap on its
		// marker rather than on 102's.
		m.map.centerMap(at[0], at[1], false);
		touchMapCentre(m, 0, 0);
		assertEquals(101, Prefs.getInstance().getInt("SelectDeviceID"));
		assertEquals(View.VISIBLE, visibility(m, R.id.info_window));
		assertEquals("Car 90", text(m, R.id.tv_device_name));
		assertEquals(m.getString(R.string.Move), text(m, R.id.tv_state));
		assertEquals("80%", text(m, R.id.tv_power));
		// The content line ends with the speed and the direction, joined by " | ".
		assertTrue(text(m, R.id.tv_content).endsWith(" | 42.5km/h | " + m.getString(R.string.due_east)));
		// Times are shown as four-digit year, month, day, hours, minutes and seconds.
		assertTrue(text(m, R.id.tv_time).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		assertTrue(text(m, R.id.tv_comm_time).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		assertEquals(m.getString(R.string.address) + m.getString(R.string.mh) + m.getString(R.string.no_data),
				text(m, R.id.tv_address));
		click(m, R.id.btn_close);
		assertEquals(View.INVISIBLE, visibility(m, R.id.info_window));
	}

	@Test
	public void viewAddressAsksTheServerThenShowsTheAddress() {
		MainUser m = tree("demo");
		select(m, 101);
		click(m, R.id.tv_view_address);
		// The button hides itself as soon as it is clicked, before the reply arrives.
		assertEquals(View.GONE, visibility(m, R.id.tv_view_address));
		String address = m.getString(R.string.address) + m.getString(R.string.mh) + "0.9 km NE of Harbour Logistics Park";
		waitFor(() -> text(m, R.id.tv_address).startsWith(address));
		assertTrue(located(m).get(101).getAddress().startsWith("0.9 km NE of Harbour Logistics Park"));
		// a reply that comes after its device left the map is dropped
		select(m, 103);
		// Asks for 103's address and clears the selection before the reply is handled. After
		// settle no status has come back, so the late reply did not restore 103.
		m.findViewById(R.id.tv_view_address).performClick();
		m.findViewById(R.id.tv_clear_select).performClick();
		settle();
		assertTrue(located(m).isEmpty());
	}

	@Test
	public void navigateOpensAGeoLinkOrSaysNothingTakesIt() {
		MainUser m = tree("demo");
		select(m, 101);
		// With activity checking on, startActivity succeeds only for intents an installed activity
		// can resolve. The first click therefore finds no handler and shows install_navi_first.
		shadowOf((Application) RuntimeEnvironment.getApplication()).checkActivities(true);
		click(m, R.id.btn_navi);
		assertEquals(m.getString(R.string.install_navi_first), lastToast());
		assertNull(nextStarted(m));
		// Registers a handler for exactly the geo intent built from 101's coordinates at six
		// decimals, so the second click resolves and starts it.
		Intent geo = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:22.543100,114.057900"));
		ResolveInfo navigator = new ResolveInfo();
		navigator.activityInfo = new ActivityInfo();
		navigator.activityInfo.packageName = "navigator.example";
		navigator.activityInfo.name = "navigator.example.Route";
		shadowOf(m.getPackageManager()).addResolveInfoForIntent(geo, navigator);
		click(m, R.id.btn_navi);
		Intent next = nextStarted(m);
		assertEquals(Intent.ACTION_VIEW, next.getAction());
		assertEquals(geo.getData(), next.getData());
	}

	@Test
	public void infoWindowOpensHistoryTrackMoreAndSimQuery() {
		MainUser m = tree("demo");
		select(m, 102);
		assertEquals(View.VISIBLE, visibility(m, R.id.btn_querySIM));
		// the stop time is CarStopTime's minutes, in the info window and in the tree
		assertEquals(m.getString(R.string.Stop) + "(35min)", text(m, R.id.tv_state));
		ListView lv = m.findViewById(R.id.lv);
		// A tree row shows the device name, a newline, then the same state text as the info
		// window.
		assertEquals("Watch W1\n" + m.getString(R.string.Stop) + "(35min)",
				((TextView) lv.getAdapter().getView(ids().indexOf(102), null, lv).findViewById(R.id.tv_name)).getText().toString());
		// With 101 selected, each button starts its own screen; nextStarted takes one intent at a
		// time.
		select(m, 101);
		click(m, R.id.btn_history);
		assertEquals(HistoryTrack.class.getName(), nextStarted(m).getComponent().getClassName());
		click(m, R.id.btn_track);
		assertEquals(MainDevice.class.getName(), nextStarted(m).getComponent().getClassName());
		click(m, R.id.btn_more);
		assertEquals(More.class.getName(), nextStarted(m).getComponent().getClassName());
		assertEquals(View.VISIBLE, visibility(m, R.id.btn_querySIM));
		click(m, R.id.btn_querySIM);
		// SIMQuery starts some time after the click, so it is polled for rather than read at once.
		Intent next = waitStarted(m, null);
		assertEquals(SIMQuery.class.getName(), next.getComponent().getClassName());
		assertEquals("14500000101", next.getStringExtra("PhoneNum"));
	}

	@Test
	public void deviceChosenInSearchIsShownLikeOneChosenInTheTree() {
		MainUser m = tree("demo");
		select(m, 101);
		click(m, R.id.tv_search_device);
		// Search is started for a result; the test runs SearchDevice with that intent and hands
		// its result back to MainUser.
		ShadowActivity.IntentForResult forResult = shadowOf(m).getNextStartedActivityForResult();
		SearchDevice search = start(SearchDevice.class, forResult.intent);
		((EditText) search.findViewById(R.id.et_search_name)).setText("Scooter");
		((ListView) search.findViewById(R.id.lv_items)).performItemClick(null, 0, 0);
		shadowOf(m).receiveResult(forResult.intent, Activity.RESULT_OK, shadowOf(search).getResultIntent());
		waitFor(() -> located(m).containsKey(103));
		settle();
		// The device picked in search is added after the one already selected, just as a tree tap
		// would add it.
		assertEquals("101,103", selectDevices());
		assertEquals("Scooter N77", text(m, R.id.tv_device_name));
		click(m, R.id.tv_view_address);
		waitFor(() -> text(m, R.id.tv_address).contains("1.0 km W of Harbour Logistics Park"));
	}

	@Test
	public void requestLocationAnswersEachReplyCodeWithItsMessage() {
		MainUser m = tree("demo");
		// Device 107 is offline, so its location request is answered with device_offline.
		select(m, 107);
		click(m, R.id.btn_request_location);
		waitForToast(m.getString(R.string.device_offline));
		select(m, 101);
		assertEquals(View.VISIBLE, visibility(m, R.id.btn_request_location));
		assertEquals(View.GONE, visibility(m, R.id.btn_awake));
		click(m, R.id.btn_request_location);
		waitForToast(m.getString(R.string.commandsendsuccess));
		// Each reply code pairs by position with the message expected in messages; commandReply
		// forces the server's next replies.
		String[] codes = { "-1", "-2", "-3", "-4", "-5", "-9" };
		int[] messages = { R.string.device_notexist, R.string.device_offline, R.string.command_send_failed,
				R.string.command_invalid, R.string.command_save, R.string.shutdown_state_can_not_send_commands };
		try {
			for (int i = 0; i < codes.length; i++) {
				server.commandReply = codes[i];
				click(m, R.id.btn_request_location);
				waitForToast(m.getString(messages[i]));
			}
		} finally {
			// A null commandReply restores the server's normal replies for later tests.
			server.commandReply = null;
		}
	}

	@Test
	public void wakeIsOfferedForWakeModelsAndSent() {
		MainUser m = tree("demo", 2);
		// Device 106 is nested one group deeper, at level 2.
		assertEquals(2, row(106).level);
		select(m, 106);
		assertEquals(View.VISIBLE, visibility(m, R.id.btn_awake));
		click(m, R.id.btn_awake);
		waitForToast(m.getString(R.string.commandsendsuccess));
	}

	// ---- map controls

	@Test
	public void zoomButtonsSatelliteSwitchAndDrag() {
		MainUser m = open();
		float zoom = m.map.getZoom();
		click(m, R.id.btn_zoom_in);
		// One zoom in, then two zoom outs, leaves the map one level below where it started.
		assertEquals(zoom + 1, m.map.getZoom(), 0);
		click(m, R.id.btn_zoom_out);
		click(m, R.id.btn_zoom_out);
		assertEquals(zoom - 1, m.map.getZoom(), 0);
		click(m, R.id.cb_map_type);
		assertTrue(field(m.map, "satellite"));
		click(m, R.id.cb_map_type);
		assertFalse(field(m.map, "satellite"));
		// the map stays draggable after its first idle report
		assertTrue(field(m, "drawerOpen"));
		double[] before = centre(m);
		touchMapCentre(m, 100, 100);
		// Dragging right and down carries the content with the finger, so the centre moves west,
		// to a smaller longitude, and north, to a larger latitude.
		assertTrue(centre(m)[1] < before[1] && centre(m)[0] > before[0]);
	}

	@Test
	public void locateMeFollowsThePhoneOnlyWhileLocked() {
		allowLocation();
		MainUser m = open();
		phoneAt(m, 22.50, 114.00);
		// The phone's own marker is keyed by the my_location string.
		assertTrue(markers(m).containsKey(m.getString(R.string.my_location)));
		// A long press locks the map onto the phone: followMe turns on, the button shows the lock
		// icon, and the map centres on the last fix.
		assertTrue(m.findViewById(R.id.btn_location_me).performLongClick());
		assertTrue(m.followMe);
		assertEquals(R.drawable.btn_lock, shadowOf(((ImageButton) m.findViewById(R.id.btn_location_me)).getDrawable()).getCreatedFromResId());
		assertArrayEquals(new double[] { 22.50, 114.00 }, centre(m), 1e-9);
		phoneAt(m, 22.51, 114.01);
		assertArrayEquals(new double[] { 22.51, 114.01 }, centre(m), 1e-9);
		// With no device selected, this click leaves route mode off.
		click(m, R.id.btn_location_md);
		assertFalse(m.routeMode);
		// A plain click unlocks following, so the next fix leaves the centre where it is. A second
		// click centres once on the latest fix, 22.52 and 114.02.
		click(m, R.id.btn_location_me);
		assertFalse(m.followMe);
		phoneAt(m, 22.52, 114.02);
		assertArrayEquals(new double[] { 22.51, 114.01 }, centre(m), 1e-9);
		click(m, R.id.btn_location_me);
		assertArrayEquals(new double[] { 22.52, 114.02 }, centre(m), 1e-9);
	}

	@Test
	public void locateDeviceCyclesTheSelectedAndLocksOnOne() throws Exception {
		allowLocation();
		MainUser m = tree("demo");
		select(m, 101);
		select(m, 103);
		phoneAt(m, 22.50, 114.00);
		// The first click picks 103, the latest selected device, and the next moves on to 101,
		// cycling through the selection.
		click(m, R.id.btn_location_device);
		assertEquals(103, Prefs.getInstance().getInt("SelectDeviceID"));
		click(m, R.id.btn_location_device);
		settle();
		assertEquals(101, Prefs.getInstance().getInt("SelectDeviceID"));
		assertArrayEquals(markerAt(m, 101), centre(m), 1e-9);
		// A long press locks onto 101, so its new server position moves the map while phone fixes
		// do not. A click unlocks it, and the centre then stays put.
		assertTrue(m.findViewById(R.id.btn_location_device).performLongClick());
		assertTrue(m.deviceLocked);
		try {
			server.moveDevice(101, 22.5450, 114.0600);
			shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
			waitFor(() -> markerAt(m, 101)[0] == 22.5450);
			assertArrayEquals(new double[] { 22.5450, 114.0600 }, centre(m), 1e-9);
			phoneAt(m, 22.51, 114.01);
			assertArrayEquals(new double[] { 22.5450, 114.0600 }, centre(m), 1e-9);
			click(m, R.id.btn_location_device);
			assertFalse(m.deviceLocked);
			phoneAt(m, 22.52, 114.02);
			assertArrayEquals(new double[] { 22.5450, 114.0600 }, centre(m), 1e-9);
		} finally {
			server.moveDevice(101, 22.5431, 114.0579);
		}
	}

	@Test
	public void locateDeviceWithNoSelectedDeviceOnTheMapStaysPut() {
		MainUser m = tree("demo");
		// The selection exists only in the stored ids, with no statuses loaded, so locating finds
		// no device and loads none.
		Prefs.getInstance().putString("SelectDevices", 1, "101,103");
		click(m, R.id.btn_location_device);
		assertTrue(located(m).isEmpty());
	}

	@Test
	public void routeModeDrawsTheLineAndShowsTheDistance() {
		allowLocation();
		MainUser m = tree("demo");
		select(m, 101);
		// The phone is 0.0291 degrees of longitude east of 101 on the same latitude. At 22.54
		// degrees that is about 0.0291 × 111.32 × cos(22.54°), roughly 2.99 km, shown as 3km.
		phoneAt(m, 22.5431, 114.0870);
		click(m, R.id.btn_location_md);
		assertTrue(m.routeMode);
		// The line runs from the phone's position to the selected device's.
		YWLatLng start = field(m.map, "lineStart"), end = field(m.map, "lineEnd");
		assertNotNull(start);
		assertEquals(114.0870, start.getLongitude(), 1e-9);
		assertEquals(114.0579, end.getLongitude(), 1e-9);
		assertEquals(View.VISIBLE, visibility(m, R.id.tv_distance));
		assertEquals(m.getString(R.string.distance) + m.getString(R.string.mh) + "3km", text(m, R.id.tv_distance));
		// A second click turns route mode off, drops the line and hides the distance.
		click(m, R.id.btn_location_md);
		assertFalse(m.routeMode);
		assertNull(field(m.map, "lineStart"));
		assertEquals(View.INVISIBLE, visibility(m, R.id.tv_distance));
	}
}
