/*
 * Runs the main map screen of a device tracking account. A side drawer shows users and devices as
 * one flattened tree stored in App's shared item list. Checking a device adds its id to the
 * comma-separated "SelectDevices" preference for the current user. A ten-second countdown keeps
 * calling requestLocationList, whose replies fill deviceMarkers and redraw the map. Every
 * HttpRequest made with this activity as callback returns to onResponse, which picks a branch by
 * task id. The "SelectDeviceID" preference names the focused device, and the info panel, command
 * buttons, distance line and navigation all read it, so it must be written before any of them is
 * refreshed.
 */
package com.yw.ocwl;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;

import com.yw.maputils.YWMap;
import com.yw.model.Device;
import com.yw.model.DeviceStatus;
import com.yw.model.ListItem;
import com.yw.model.UserProfile;
import com.yw.model.YWLatLng;
import com.yw.ocwl.service.MService;
import com.yw.utils.App;
import com.yw.utils.HttpRequest;
import com.yw.utils.LoginReporter;
import com.yw.utils.Prefs;
import com.yw.utils.TextFormat;
import com.yw.utils.TextTruncator;
import com.yw.views.ToastHelper;
import com.yw.data.DeviceCache;
import com.yw.data.DeviceDao;
import com.yw.data.UserDao;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainUser extends BaseFragmentActivity implements View.OnClickListener,
		View.OnLongClickListener, HttpRequest.ApiCallback {

	/**
	 * Task ids handed to HttpRequest and compared in onResponse to choose which branch parses the
	 * reply. Every id used with this activity as callback must differ from the others, or replies
	 * would be parsed by the wrong branch.
	 */
	private final int TASK_GET_LOCATION = 0;
	private final int TASK_GET_DEVICE_LIST = 1;
	private final int TASK_GET_LOCATION_LIST = 2;
	private final int TASK_GET_ADDRESS = 3;
	private final int TASK_SEND_COMMAND = 4;
	private final int TASK_VALID_APP_LOGIN = 5;
	/**
	 * Holds the same value as TASK_GET_LOCATION. The SIM query that uses it sets its own anonymous
	 * callback, so its replies never reach onResponse.
	 */
	private final int TASK_GET_DEVICE_INFO = 0;

	/**
	 * Same object as this, kept so anonymous listeners and inner classes can pass it as the
	 * Context for intents and requests.
	 */
	public Activity activity;
	YWMap map;
	private DrawerLayout drawerLayout;
	/**
	 * Tracks whether the left drawer is open, so btn_left can toggle it with one button.
	 */
	private boolean drawerOpen = false;
	/**
	 * Cleared while any drawer is open, so the back key closes the drawer instead of starting the
	 * double-press exit.
	 */
	private boolean canExitApp = true;
	private RelativeLayout leftDrawer, rlMap;
	/**
	 * The drawer the back key closes when canExitApp is false; only leftDrawer is ever assigned to
	 * it.
	 */
	private View currentDrawer;
	private TextView userNameView, timerView, unreadBadge, clearSelectView,
			distanceView;
	private ImageView headImage;
	private ListView deviceListView;
	private DeviceAdapter deviceAdapter;
	private CheckBox mapTypeCheck;
	/**
	 * Wall-clock time in milliseconds of the last back press that showed the exit toast; a second
	 * press within 2000 ms of it exits.
	 */
	private long lastBackPressTime;
	/**
	 * Set by every showDeviceInfo call to its visible argument. refreshMarkers and
	 * restoreSelectedDevices reopen the panel only while it is true, so a panel the user closed
	 * stays closed across refreshes.
	 */
	private boolean showInfoWindow = true;
	/**
	 * Set in onResume and cleared in onPause and onDestroy. requestLocationList returns at once
	 * while it is false, so the call in onCreate sends nothing; the first list fetch comes from
	 * onResume through refreshTimer.onFinish().
	 */
	private boolean isResumed = false;

	/**
	 * Latest DeviceStatus per device id for the devices drawn on the map. Entries are replaced on
	 * every location-list reply, removed when a device is unchecked or the server reports showMap
	 * as off, and emptied by clearSelection.
	 */
	private Map<Integer, DeviceStatus> deviceMarkers;
	private DeviceDao deviceDao;
	private UserDao userDao;
	/**
	 * Gets every status whose showMap flag is on, and loses a device when the server hides it, so
	 * it mirrors the devices that may be drawn.
	 */
	private DeviceCache locationDao;
	/**
	 * Ten-second countdown; its onFinish fetches the location list and restarts it, so it works as
	 * a repeating poll until onPause cancels it.
	 */
	private RefreshTimer refreshTimer;

	/**
	 * Last phone fix from the map; only meaningful once hasMyLocation is true.
	 */
	private double myLatitude, myLongitude;
	/**
	 * followMe and deviceLocked are lock modes set by long-pressing the two location buttons.
	 * Short taps check them, and btn_location_md does nothing while either is on.
	 */
	boolean followMe;
	boolean deviceLocked;
	private boolean hasMyLocation = false;
	/**
	 * While true, updateDistance draws a line from the phone to the selected device and shows its
	 * distance; btn_location_md turns it on and off.
	 */
	boolean routeMode = false;
	/**
	 * Index into the split "SelectDevices" list of the device last picked by nextSelectedDevice,
	 * so repeated taps cycle through the selected devices.
	 */
	private int selectIndex;

	private Handler addressHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				if (!TextUtils.isEmpty(String.valueOf(msg.obj))) {
					deviceMarkers.get(Prefs.getInstance().getInt("SelectDeviceID")).setAddress(String.valueOf(msg.obj));
					addressView.setText(getResources().getString(R.string.address)
							+ getResources().getString(R.string.mh) + msg.obj);
				} else
					addressView.setText(getResources().getString(R.string.address)
							+ getResources().getString(R.string.mh)
							+ getResources().getString(R.string.no_data));
				addressView.setVisibility(View.VISIBLE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Views and click targets are bound first; the map fragment is then built, because the map
	 * listeners below need it. After that come the data access objects, the list adapter, the poll
	 * timer, the notification service, the unread receiver, the optional jump to the message
	 * center, the command buttons and the login check.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before any findViewById call below, or they would all return
		// null.
		setContentView(R.layout.main_user);
		activity = this;
		App.getInstance().addActivity(this);

		findViewById(R.id.btn_left).setOnClickListener(this);
		findViewById(R.id.btn_right).setOnClickListener(this);
		findViewById(R.id.btn_location_me).setOnClickListener(this);
		findViewById(R.id.btn_location_device).setOnClickListener(this);
		findViewById(R.id.btn_location_md).setOnClickListener(this);
		findViewById(R.id.tv_setting).setOnClickListener(this);
		findViewById(R.id.tv_search_device).setOnClickListener(this);
		findViewById(R.id.btn_zoom_in).setOnClickListener(this);
		findViewById(R.id.btn_zoom_out).setOnClickListener(this);
		findViewById(R.id.btn_navi).setOnClickListener(this);
		findViewById(R.id.tv_click_refresh).setOnClickListener(this);
		findViewById(R.id.btn_request_location).setOnClickListener(this);
		findViewById(R.id.btn_close).setOnClickListener(this);
		findViewById(R.id.btn_history).setOnClickListener(this);
		findViewById(R.id.btn_querySIM).setOnClickListener(this);
		findViewById(R.id.btn_track).setOnClickListener(this);
		findViewById(R.id.btn_more).setOnClickListener(this);
		findViewById(R.id.tv_view_address).setOnClickListener(this);
		findViewById(R.id.btn_awake).setOnClickListener(this);

		// Long presses on these two buttons start the phone-follow and device-lock modes handled
		// in onLongClick.
		findViewById(R.id.btn_location_me).setOnLongClickListener(this);
		findViewById(R.id.btn_location_device).setOnLongClickListener(this);

		headImage = (ImageView) findViewById(R.id.iv_head);
		headImage.setOnClickListener(this);
		distanceView = (TextView) findViewById(R.id.tv_distance);
		userNameView = (TextView) findViewById(R.id.tv_user_name);
		timerView = (TextView) findViewById(R.id.tv_timer);
		timerView.setOnClickListener(this);
		unreadBadge = (TextView) findViewById(R.id.tv_unread_msg);
		clearSelectView = (TextView) findViewById(R.id.tv_clear_select);
		clearSelectView.setOnClickListener(this);
		deviceListView = (ListView) findViewById(R.id.lv);
		mapTypeCheck = (CheckBox) findViewById(R.id.cb_map_type);
		mapTypeCheck.setOnClickListener(this);

		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		leftDrawer = (RelativeLayout) findViewById(R.id.left_drawer);
		// The back key closes whichever drawer currentDrawer names, so it must point at a real
		// drawer from the start.
		currentDrawer = leftDrawer;
		rlMap = (RelativeLayout) findViewById(R.id.rl_map);

		infoWindow = findViewById(R.id.info_window);
		deviceNameView = (TextView) findViewById(R.id.tv_device_name);
		stateView = (TextView) findViewById(R.id.tv_state);
		powerTextView = (TextView) findViewById(R.id.tv_power);
		infoContentView = (TextView) findViewById(R.id.tv_content);
		timeView = (TextView) findViewById(R.id.tv_time);
		commTimeView = (TextView) findViewById(R.id.tv_comm_time);
		viewAddressView = (TextView) findViewById(R.id.tv_view_address);
		addressView = (TextView) findViewById(R.id.tv_address);
		powerIconView = (ImageView) findViewById(R.id.iv_power);

		// Requests location, storage and foreground-service permissions when any is missing. The
		// screen goes on loading without waiting for the answer.
		requestAppPermissions();

		drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
		drawerLayout.setDrawerListener(new DrawerListener());
		// Locked closed so the user cannot swipe the drawer open; only btn_left and the first
		// map-idle callback open it, by calling openDrawer.
		drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

		// Creates the map fragment. map stays null until this runs, so every setOn...Listener call
		// on map must come after it.
		initMap();

		// Each phone fix replaces the "my location" marker, recenters the map only in follow-me
		// mode, and redraws the route line if route mode is on.
		map.setOnLocationUpdateListener(new YWMap.OnLocationUpdateListener() {
			@Override
			public void onLocationUpdate(double lat, double lng) {
				myLatitude = lat;
				myLongitude = lng;
				hasMyLocation = true;
				map.addIconMarker(
						myLatitude,
						myLongitude,
						R.drawable.phone_point,
						getResources()
								.getString(R.string.my_location), false);
				if (followMe)
					map.centerMap(
							myLatitude,
							myLongitude, false);
				updateDistance();
			}
		});

		// Marker titles are device ids as strings, as set by addViewMarker and
		// addDeviceIconMarker, and are parsed back with Integer.valueOf. Tapping a marker other
		// than the selected one makes it the selected device. Its label and icon markers are then
		// redrawn, the command buttons and distance are refreshed, and the info panel opens for
		// it.
		map.setOnMarkerSelectListener(new YWMap.OnMarkerSelectListener() {
			@Override
			public boolean onMarkerSelect(String title, boolean selected) {
				if (Integer.valueOf(title) != Prefs.getInstance()
						.getInt("SelectDeviceID")) {
					Prefs.getInstance()
							.putInt("SelectDeviceID", Integer.valueOf(title));
					// The new SelectDeviceID is already stored, so the request-location and wake
					// buttons reflect the tapped device's model.
					updateCommandButtons(false);

					// Set before redrawing so the panel is treated as open again even if the user
					// had closed it.
					showInfoWindow = true;
					map.addViewMarker(
							deviceMarkers.get(Prefs.getInstance()
									.getInt("SelectDeviceID"))
									.getLatitude(),
							deviceMarkers.get(Prefs.getInstance()
									.getInt("SelectDeviceID"))
									.getLongitude(),
							createMarkerView(deviceMarkers.get(Prefs.getInstance()
									.getInt("SelectDeviceID"))),
							String.valueOf(Prefs.getInstance()
									.getInt("SelectDeviceID")), false);
					map.addDeviceIconMarker(
							deviceMarkers.get(Prefs.getInstance().getInt("SelectDeviceID"))
									.getLatitude(),
							deviceMarkers.get(Prefs.getInstance().getInt("SelectDeviceID")).getLongitude(),
							markerIcon(
									App.getInstance().getDevice(Prefs.getInstance().getInt("SelectDeviceID")).getModel2(),
									App.getInstance().getDevice(Prefs.getInstance().getInt("SelectDeviceID")).getIcon(),
									deviceMarkers.get(Prefs.getInstance().getInt("SelectDeviceID")).getStatus(),
									deviceMarkers.get(Prefs.getInstance().getInt("SelectDeviceID")).getDirection()),
							String.valueOf(Prefs.getInstance().getInt("SelectDeviceID")), false);
					map.refreshMarker(Prefs.getInstance()
							.getInt("SelectDeviceID"));

					updateDistance();
				}
				// Runs for every tap, so tapping the device that is already selected also reopens
				// its panel.
				showDeviceInfo(deviceMarkers.get(Integer.valueOf(title)), true);
				return false;
			}
		});

		locationDao = new DeviceCache();
		deviceMarkers = new HashMap<Integer, DeviceStatus>();

		// Read once here. The map-idle listener below tests this copy, not the current preference,
		// so the drawer opens on idle only when nothing was selected at start.
		final String selectedDevices = Prefs.getInstance()
				.getString("SelectDevices", Prefs.getInstance().getInt("SelectUserID"));
		if (!TextUtils.isEmpty(selectedDevices))
			requestLocationList();

		// When nothing was selected at start, the first idle zooms out to level 3 and opens the
		// drawer so the user can pick devices. Every idle also calls setInteractive(false) on the
		// map.
		map.setOnMapIdleListener(new YWMap.OnMapIdleListener() {
			@Override
			public void onMapIdle() {
				if (TextUtils.isEmpty(selectedDevices)) {
					map.setZoom(3.0F);
					drawerLayout.openDrawer(leftDrawer);
					drawerOpen = true;
					canExitApp = true;
					currentDrawer = leftDrawer;
				}
				map.setInteractive(false);
			}
		});

		userDao = new UserDao();
		deviceDao = new DeviceDao();

		deviceAdapter = new DeviceAdapter(this);
		deviceListView.setAdapter(deviceAdapter);
		// Handles taps on the drawer list. Rows of type 0 are users that expand or collapse; all
		// other rows are devices that are checked or unchecked.
		deviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				if (App.getInstance().getItems().get(position).type == 0) {
					// A user row counts as expanded when the next row has a higher level. Tapping
					// it collapses the group. Otherwise the children are re-inserted from the
					// local tables if they were loaded earlier, or requested from the server,
					// whose reply inserts them.
					if (position != App.getInstance().getItems().size() - 1) {
						if (App.getInstance().getItems().get(position).level < App.getInstance().getItems().get(position + 1).level) {
							collapseGroup(position);
							deviceAdapter.notifyDataSetChanged();
						} else {
							// Child users go in first, then devices, directly below the tapped
							// row, matching the order onResponse uses after a server load.
							if (App.getInstance().getItems().get(position).getUser().isChildrenLoaded()) {
								List<ListItem> childrenList = userDao.getChildUsers(App.getInstance().getItems().get(position).getUser().getId());
								childrenList.addAll(deviceDao.getDevices(App.getInstance().getItems().get(position).getUser().getId()));
								App.getInstance().getItems().addAll(position + 1, childrenList);
								deviceAdapter.notifyDataSetChanged();
							} else
								requestDeviceList(App.getInstance().getItems().get(position).getUser().getId(), 
										Prefs.getInstance().getString("SelectDevices", Prefs.getInstance().getInt("SelectUserID")));
						}
					} else {
						// The last row can have no visible children, so only the expand path
						// applies, and appending to the end is the same as inserting below it.
						if (App.getInstance().getItems().get(position).getUser().isChildrenLoaded()) {
							List<ListItem> childrenList = userDao.getChildUsers(App.getInstance().getItems().get(position).getUser().getId());
							childrenList.addAll(deviceDao.getDevices(App.getInstance().getItems().get(position).getUser().getId()));
							App.getInstance().getItems().addAll(childrenList);
							deviceAdapter.notifyDataSetChanged();
						} else
							requestDeviceList(App.getInstance().getItems().get(position).getUser().getId(),
									Prefs.getInstance().getString("SelectDevices", Prefs.getInstance().getInt("SelectUserID")));
					}
				} else {
					// For a checked device that has a marker, focusMarkerCheck decides between two
					// paths. When it returns false the tap only focuses the device: it selects and
					// recenters it, redraws its markers, fetches a fresh location, shows the panel
					// and returns without changing the selection. When it returns true, or there
					// is no marker, the tap unchecks the device.
					if (App.getInstance().getItems().get(position).selected) {
						if (deviceMarkers.get(App.getInstance().getItems().get(position).getDevice().getId()) != null
								&& !map.focusMarkerCheck(
									deviceMarkers.get(App.getInstance().getItems().get(position).getDevice().getId()).getLatitude(),
									deviceMarkers.get(App.getInstance().getItems().get(position).getDevice().getId()).getLongitude(),
									rlMap)) {
							map.centerMap(
									deviceMarkers.get(App.getInstance().getItems().get(position).getDevice().getId()).getLatitude(),
									deviceMarkers.get(App.getInstance().getItems().get(position).getDevice().getId()).getLongitude(),
									map.getZoom() < 12);
							Prefs.getInstance().putInt("SelectDeviceID", App.getInstance().getItems().get(position).getDevice().getId());
							map.selectMarker(App.getInstance().getItems().get(position)
									.getDevice()
									.getId());
							map.focusMarker(App.getInstance().getItems().get(position)
									.getDevice()
									.getId());
							map.addViewMarker(
									deviceMarkers.get(
											App.getInstance().getItems().get(position)
													.getDevice()
													.getId()).getLatitude(),
									deviceMarkers.get(
											App.getInstance().getItems().get(position)
													.getDevice()
													.getId()).getLongitude(),
									createMarkerView(
											deviceMarkers.get(App.getInstance().getItems().get(position)
													.getDevice().getId())),
									String.valueOf(App.getInstance().getItems().get(position)
											.getDevice().getId()), false
							);
							map.addDeviceIconMarker(
									deviceMarkers.get(
											App.getInstance().getItems().get(position)
													.getDevice()
													.getId()).getLatitude(),
									deviceMarkers.get(
											App.getInstance().getItems().get(position)
													.getDevice().getId()).getLongitude(),
									markerIcon(
											App.getInstance().getItems().get(position).getDevice().getModel2(),
											App.getInstance().getItems().get(position).getDevice().getIcon(),
											deviceMarkers.get(App.getInstance().getItems().get(position).getDevice()
													.getId()).getStatus(),
											deviceMarkers.get(	App.getInstance().getItems().get(position).getDevice().getId())
													.getDirection()
									),
									String.valueOf(App.getInstance().getItems().get(position)
											.getDevice().getId()), false);
							requestLocation(
									App.getInstance().getItems().get(position).getDevice().getId());
							showDeviceInfo(
									deviceMarkers.get(App.getInstance().getItems().get(position).getDevice()
											.getId()), true);
							updateDistance();

							updateCommandButtons(false);
							return;
						}
						// Unchecking clears the model flag and the row flag and drops the marker.
						// The map is then redrawn, fitting only when a device lock is on, and the
						// panel for the current SelectDeviceID is hidden.
						App.getInstance().getItems().get(position).getDevice().setIsSelected("0");
						App.getInstance().getItems().get(position).selected = false;
						deviceMarkers.remove(App.getInstance().getItems().get(position).getDevice().getId());
						distanceView.setText(getResources().getString(R.string.distance));
						refreshMarkers(deviceLocked);
						showDeviceInfo(deviceMarkers.get(Prefs.getInstance().getInt("SelectDeviceID")), false);
					} else {
						// Caps the selection at 50 ids. Splitting "12,34" gives 2. An empty
						// preference also splits into one element, so the first check counts as 1
						// and passes.
						String ids = Prefs.getInstance().getString("SelectDevices", Prefs.getInstance().getInt("SelectUserID"));
						int amount = ids.split(",").length;
						if (amount >= 50) {
							ToastHelper.makeText(R.string.select_top).show();
							return;
						}
						// Checking marks the row and model and asks for the device's location. The
						// GetLocation reply draws it and, because SelectDeviceID now names it,
						// centers on it and shows its panel.
						App.getInstance().getItems().get(position).getDevice().setIsSelected("1");
						App.getInstance().getItems().get(position).selected = true;
						requestLocation(App.getInstance().getItems().get(position).getDevice().getId());
						Prefs.getInstance().putInt("SelectDeviceID", App.getInstance().getItems().get(position).getDevice().getId());
					}
					// Both check and uncheck store the new flag in the device table.
					// updateGroupSelection below reads those rows, so this write must come first.
					ContentValues cv = new ContentValues();
					cv.put("IsSelected", App.getInstance().getItems().get(position).selected ? "1" : "0");
					deviceDao.updateDevice(App.getInstance().getItems().get(position).getDevice().getId(), cv);

					// Rebuilds the preference list. Checking appends ",id", or stores the bare id
					// when the list is empty. Unchecking copies every other id: "5,9,12" minus 9
					// gives "5,12", and a single "9" becomes "". mustHideCR is set on every
					// uncheck so the command buttons hide.
					String selectList = Prefs.getInstance().getString("SelectDevices", Prefs.getInstance().getInt("SelectUserID"));
					boolean mustHideCR = false;
					if (!TextUtils.isEmpty(selectList)) {
						if (App.getInstance().getItems().get(position).selected)
							selectList += "," + String.valueOf(App.getInstance().getItems().get(position).getDevice().getId());
						else {
							if (selectList.contains(",")) {
								String[] selectedIds = selectList.split(",");
								selectList = "";
								for (int i = 0; i < selectedIds.length; i++) {
									if (!selectedIds[i].equals(String.valueOf(App.getInstance().getItems().get(position).getDevice().getId()))) {
										if (!TextUtils.isEmpty(selectList))
											selectList += "," + selectedIds[i];
										else
											selectList += selectedIds[i];
									}
								}
							} else
								selectList = "";
							mustHideCR = true;
						}
					} else
						selectList = String.valueOf(App.getInstance().getItems().get(position).getDevice().getId());
					Prefs.getInstance().putString("SelectDevices", Prefs.getInstance().getInt("SelectUserID"), selectList);

					// Hides the request-location and wake buttons after an uncheck; after a check
					// it recomputes them for the new SelectDeviceID.
					updateCommandButtons(mustHideCR);

					// The "clear selection" link is drawn greyed whenever the selection is empty,
					// as in refreshHeader and clearSelection.
					if (!TextUtils.isEmpty(selectList))
						clearSelectView.setTextColor(getResources().getColor(
								R.drawable.text_col_blue_white));
					else
						clearSelectView.setTextColor(getResources().getColor(
								R.color.grey));
					// Pushes the change up the tree so parent user rows show as selected when any
					// descendant is selected.
					updateGroupSelection(position);
					deviceAdapter.notifyDataSetChanged();
				}
			}
		});

		// A long press on a device row opens its More screen with DeviceID. User rows are
		// swallowed too (true is returned) so no short tap follows.
		deviceListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (App.getInstance().getItems().get(position).type != 0) {
					Intent intent = new Intent(activity, More.class);
					intent.putExtra("DeviceID",
							App.getInstance().getItems().get(position).getDevice()
									.getId());
					startActivity(intent);
				}
				return true;
			}
		});

		// Counts down 10 seconds, ticking every second for the timer label. onFinish sends a
		// location-list fetch and restarts the countdown.
		refreshTimer = new RefreshTimer(10000, 1000);
		refreshTimer.start();

		// The notification service runs only when the IsNoti preference is on. From Android O,
		// apps must start such a service with startForegroundService.
		if (Prefs.getInstance().getBoolean("IsNoti")) {
			Intent intent = new Intent(this, MService.class);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
				startForegroundService(intent);
			else
				startService(intent);
		}
		// Registered for the activity's whole life and removed in onDestroy, so the badge also
		// updates while the screen is paused.
		registerUnreadReceiver();

		// Runs after the rest of setup, so this screen is fully built underneath the message
		// center.
		openMsgCenterIfNeeded();

		updateCommandButtons(false);

		// Asks the server whether this login is still valid; a "0" reply in onResponse wipes the
		// stored logins and restarts at Loading.
		validateLogin();

		new LoginReporter(this).report(
				Prefs.getInstance().getString("LoginName"));
	}

	private int requestCode = 1;

	/**
	 * Below Android 6 permissions are granted at install, so nothing is asked. Otherwise all four
	 * are requested together with requestCode 1 as soon as any one is missing.
	 */
	private void requestAppPermissions() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return;

		if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) ==
				PackageManager.PERMISSION_GRANTED &&
				checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
						PackageManager.PERMISSION_GRANTED &&
				checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) ==
						PackageManager.PERMISSION_GRANTED &&
				checkSelfPermission(Manifest.permission.FOREGROUND_SERVICE) ==
						PackageManager.PERMISSION_GRANTED)
			return;

		requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.FOREGROUND_SERVICE}, requestCode);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			if (requestCode == this.requestCode) {

			}
		}
	}

	/**
	 * Sends the stored ServerPath to the ValidAppLogin service. The plain-text reply is handled in
	 * onResponse under TASK_VALID_APP_LOGIN.
	 */
	private void validateLogin() {
		HttpRequest request = new HttpRequest(activity, "http://api.tracking-platform.example/AppService.asmx", TASK_VALID_APP_LOGIN, false, "ValidAppLogin");
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("URL", Prefs
				.getInstance()
				.getString("ServerPath"));
		request.setCallback(this);
		request.send(params);
	}

	/**
	 * Re-applies the skin backgrounds, the clear-link color and the current user name each time
	 * the screen resumes, since other screens may have changed any of them.
	 */
	private void refreshHeader() {
		findViewById(R.id.rl_title).setBackgroundResource(
				App.getInstance().getSkin().getTitleBackground());
		findViewById(R.id.top_line).setBackgroundResource(
				App.getInstance().getSkin().getTopLineBackground());
		if (TextUtils.isEmpty(
				Prefs.getInstance().getString("SelectDevices", Prefs.getInstance().getInt("SelectUserID"))))
			clearSelectView.setTextColor(getResources().getColor(R.color.grey));
		else
			clearSelectView.setTextColor(getResources().getColor(
					R.drawable.text_col_blue_white));

		// The user name is cut to 8 characters by TextTruncator before it is shown.
		userNameView.setText(TextTruncator.truncate(8,
				userDao.getUser(
						Prefs.getInstance().getInt("SelectUserID")).getUserName()));
		for (int i = 0; i < App.getInstance().getItems().size(); i++) {
			if (Prefs.getInstance().getInt("SelectUserID") == App.getInstance().getItems().get(0).getUser().getId()) {
				App.getInstance()
						.getItems().get(0).getUser()
						.setUserName(
								userNameView.getText().toString().trim());
				deviceAdapter.notifyDataSetChanged();
				break;
			}
		}
	}

	/**
	 * Sets which command buttons show. When mustHideCR is true both the request-location and wake
	 * buttons hide whatever is selected. Otherwise both hide when the selection is empty or App
	 * has no device for SelectDeviceID. If it has one, request-location shows when its ShowDW is
	 * 1, and wake shows when its model2 is one of the listed codes.
	 */
	private void updateCommandButtons(boolean mustHideCR) {
		System.out.println("mustHideCR:  " + mustHideCR);
		if (mustHideCR) {
			findViewById(R.id.btn_request_location).setVisibility(View.GONE);
			findViewById(R.id.btn_awake).setVisibility(View.GONE);
		} else {
			if (!TextUtils.isEmpty(Prefs.getInstance().getString("SelectDevices", Prefs.getInstance().getInt("SelectUserID")))) {
				Device device = App.getInstance().getDevice(Prefs.getInstance().getInt("SelectDeviceID"));
				if (device != null) {
					if (device.getShowDW() == 1)
						findViewById(R.id.btn_request_location).setVisibility(View.VISIBLE);
					else
						findViewById(R.id.btn_request_location).setVisibility(View.GONE);
					if (device.getModel2() == 83 ||
							device.getModel2() == 74 ||
							device.getModel2() == 84 ||
							device.getModel2() == 79 ||
							device.getModel2() == 73 ||
							device.getModel2() == 85 ||
							device.getModel2() == 86 ||
							device.getModel2() == 87 ||
							device.getModel2() == 78 ||
							device.getModel2() == 88 ||
							device.getModel2() == 152)
						findViewById(R.id.btn_awake).setVisibility(View.VISIBLE);
					else
						findViewById(R.id.btn_awake).setVisibility(View.GONE);

					System.out.println("mDeviceModel.getModel2():  " + device.getModel2());
				} else {
					findViewById(R.id.btn_request_location).setVisibility(View.GONE);
					findViewById(R.id.btn_awake).setVisibility(View.GONE);
				}
			} else {
				findViewById(R.id.btn_request_location).setVisibility(View.GONE);
				findViewById(R.id.btn_awake).setVisibility(View.GONE);
			}
		}
	}

	/**
	 * A "type" extra, sent when the screen is opened from a notification, jumps straight to the
	 * message center. The default of -1 means it is absent.
	 */
	private void openMsgCenterIfNeeded() {
		Intent intent = getIntent();
		int type = intent.getIntExtra("type", -1);
		if (type != -1) {
			startActivity(new Intent(activity, MsgCenter.class));
		}
	}

	/**
	 * Shows the unread count stored for the current user. For example 7 shows "7", 150 shows
	 * "99+", and 0 or less hides the badge.
	 */
	private void updateUnreadBadge() {
		int unread = Prefs.getInstance().getInt("UnReadMsg", Prefs.getInstance().getInt("SelectUserID"));
		if (unread > 0) {
			if (unread > 99)
				unreadBadge.setText("99+");
			else
				unreadBadge.setText(String.valueOf(unread));
			unreadBadge.setVisibility(View.VISIBLE);
		} else
			unreadBadge.setVisibility(View.GONE);
	}

	/**
	 * Refreshes the badge from the stored count whenever the unread-message broadcast arrives; the
	 * broadcast itself carries nothing that is read.
	 */
	private BroadcastReceiver unreadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			updateUnreadBadge();
		}
	};

	/**
	 * Listens for the app's "OCWL.BrodcastForUnreadMsg" action. The priority of 5 only affects
	 * ordered broadcasts.
	 */
	private void registerUnreadReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("OCWL.BrodcastForUnreadMsg");
		filter.setPriority(5);
		registerReceiver(unreadReceiver, filter);
	}

	/**
	 * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered;
	 * catching it keeps onDestroy from crashing in that case.
	 */
	private void unregisterUnreadReceiver() {
		try {
			unregisterReceiver(unreadReceiver);
		} catch (Exception ignored) {
		}
	}

	/**
	 * Reads the shared App item list directly, so every change to that list must be followed by
	 * notifyDataSetChanged or the list view goes out of step. getItem and getItemId both return
	 * the position.
	 */
	private class DeviceAdapter extends BaseAdapter {
		private Context context;

		public DeviceAdapter(Context context) {
			super();
			this.context = context;
		}

		@Override
		public int getCount() {
			return App.getInstance().getItems().size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Recycled rows may have shown the other row type, so every branch sets every icon and
		 * text color again.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.device_list_item, parent, false);
				holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
				holder.selectIcon = (ImageView) convertView.findViewById(R.id.iv_is_select);
				holder.typeIcon = (ImageView) convertView.findViewById(R.id.iv_type);
				holder.moreIcon = (ImageView) convertView.findViewById(R.id.iv_more);
				holder.refreshButton = (ImageButton) convertView.findViewById(R.id.btn_refresh);
				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();

			// Reset on every bind because device rows replace this image with ic_null.
			holder.refreshButton.setImageResource(R.drawable.btn_refresh_a);
			if (App.getInstance().getItems().get(position).type == 0) {
				holder.nameView.setText(TextTruncator.truncate(10, App.getInstance().getItems().get(position).getUser().getUserName()));
				holder.nameView.setTextColor(getResources().getColor(R.color.black_t));
				holder.typeIcon.setImageResource(R.drawable.ic_user);
				// Indents the row by level times 50 pixels through the left padding of the expand
				// icon; a level 2 user gets 100.
				holder.moreIcon.setPadding(App.getInstance().getItems().get(position).level * 50, holder.moreIcon.getPaddingTop(),
						holder.moreIcon.getPaddingRight(), holder.moreIcon.getPaddingBottom());
				// Shows the expanded arrow when the next row is deeper, the same test the item
				// click uses to decide whether to collapse.
				if (position != App.getInstance().getItems().size() - 1) {
					if (App.getInstance().getItems().get(position).level < App.getInstance().getItems().get(position + 1).level)
						holder.moreIcon.setImageResource(R.drawable.cb_more_pressed);
					else
						holder.moreIcon.setImageResource(R.drawable.cb_more_normal);
				} else
					holder.moreIcon.setImageResource(R.drawable.cb_more_normal);

				if (!App.getInstance()
						.getItems().get(position).selected)
					holder.selectIcon.setImageResource(
							R.drawable.cb_square_null);
				else
					holder.selectIcon.setImageResource(
							R.drawable.cb_square_pressed);

				// The refresh button on a user row reloads its children from the server. An
				// expanded group is collapsed first so the reply's insert does not duplicate rows.
				// The listener keeps the bind-time position and reads the list again when clicked.
				holder.refreshButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (App.getInstance().getItems().get(position).type == 0) {
							if (position != App.getInstance().getItems().size() - 1) {
								if (App.getInstance().getItems().get(position).level < App.getInstance().getItems().get(position + 1).level) {
									collapseGroup(position);
									requestDeviceList(App.getInstance().getItems().get(position).getUser().getId(),
											Prefs.getInstance().getString("SelectDevices", Prefs.getInstance().getInt("SelectUserID")));
								} else {
									requestDeviceList(App.getInstance().getItems().get(position).getUser().getId(),
											Prefs.getInstance().getString("SelectDevices", Prefs.getInstance().getInt("SelectUserID")));
								}
							} else
								requestDeviceList(App.getInstance().getItems().get(position).getUser().getId(),
										Prefs.getInstance().getString("SelectDevices", Prefs.getInstance().getInt("SelectUserID")));
						}
					}
				});
			} else {
				// Device rows show the name cut to 12 characters. A second line gives the
				// localized status, and stopped and offline devices also get their stop time
				// formatted by TextFormat in brackets.
				StringBuffer buffer = new StringBuffer();
				buffer.append(TextTruncator.truncate(12,
						App.getInstance().getItems().get(position)
								.getDevice().getDeviceName()));
				if (App.getInstance().getItems().get(position).getDevice().getStatus().equals("Move")) {
					holder.typeIcon.setImageResource(R.drawable.ic_device_sport);
					holder.nameView.setTextColor(getResources().getColor(R.color.sport));

					buffer.append("\n");
					buffer.append(getString(R.string.Move));
				} else if (App.getInstance().getItems().get(position).getDevice().getStatus().equals("Stop")) {
					holder.typeIcon.setImageResource(R.drawable.ic_device_static);
					holder.nameView.setTextColor(getResources().getColor(R.color.stop));

					buffer.append("\n");
					buffer.append(getString(R.string.Stop));
					buffer.append("(");
					buffer.append(TextFormat.formatStopTime(
							Double.valueOf(App.getInstance().getItems().get(position).getDevice().getStopTime())));
					buffer.append(")");
				} else if (App.getInstance().getItems().get(position).getDevice().getStatus().equals("Offline")) {
					holder.typeIcon.setImageResource(R.drawable.ic_device_offline);
					holder.nameView.setTextColor(getResources().getColor(R.color.offline));

					buffer.append("\n");
					buffer.append(getString(R.string.Offline));
					buffer.append("(");
					buffer.append(TextFormat.formatStopTime(
							Double.valueOf(App.getInstance().getItems().get(position).getDevice().getStopTime())));
					buffer.append(")");
				} else if (App.getInstance()
						.getItems()
						.get(position).getDevice().getStatus()
						.equals("LoggedOff")) {
					holder.typeIcon.setImageResource(R.drawable.ic_device_offline);
					holder.nameView.setTextColor(getResources().getColor(R.color.offline));

					buffer.append("\n");
					buffer.append(getString(R.string.LoggedOff));
				} else if (App.getInstance().getItems().get(position).getDevice().getStatus().equals("Arrears")) {
					holder.typeIcon.setImageResource(R.drawable.ic_device_offline);
					holder.nameView.setTextColor(getResources().getColor(R.color.offline));

					buffer.append("\n");
					buffer.append(getString(R.string.Arrears));
				} else {
					holder.typeIcon.setImageResource(R.drawable.ic_device_offline);
					holder.nameView.setTextColor(getResources().getColor(R.color.offline));
				}
				holder.nameView.setText(buffer.toString());

				// Device rows never expand, so the expand icon is blank but still carries the
				// level indent.
				holder.moreIcon.setImageResource(R.drawable.cb_more_null);
				holder.moreIcon.setPadding(App.getInstance().getItems().get(position).level * 50, holder.moreIcon.getPaddingTop(),
						holder.moreIcon.getPaddingRight(), holder.moreIcon.getPaddingBottom());
				if (App.getInstance()
						.getItems().get(position).selected)
					holder.selectIcon.setImageResource(
							R.drawable.cb_is_select_pressed);
				else
					holder.selectIcon.setImageResource(
							R.drawable.cb_square_normal);
				// Device rows show no refresh action.
				holder.refreshButton.setImageResource(R.drawable.ic_null);
			}
			return convertView;
		}
	}

	/**
	 * Removes every row right after position whose parentId is this user. Child user rows are
	 * collapsed first so their own children go too, and the loop stops at the first row that is
	 * not a child. Example [A, B(user under A), d1(under B), d2(under A), C], collapsing A: B's
	 * recursion removes d1, then B and d2 are removed, and C stops the loop.
	 */
	private void collapseGroup(int position) {
		for (int i = position + 1; i < App.getInstance().getItems().size(); i++) {
			if (App.getInstance().getItems().get(i).parentId == App.getInstance().getItems().get(position).getUser().getId()) {
				// The recursion must run before row i is removed, because it uses i as the
				// position of the child user.
				if (App.getInstance().getItems().get(i).type == 0) {
					collapseGroup(i);
				}
				App.getInstance().getItems().remove(i);
				// Steps back one because remove shifted the next row into index i.
				i--;
			} else
				break;
		}
	}

	/**
	 * Marks a row's parent user as selected when any of its devices, or failing that any of its
	 * child users, is selected in the stored tables, then repeats one level higher. It stops when
	 * the parent is not a known user. It reads from the data access objects, so the child's flag
	 * must be saved before it is called.
	 */
	private void updateGroupSelection(int position) {
		if (!userDao.hasUser((App.getInstance().getItems().get(position).parentId))) return;
		String select = "0";
		List<ListItem> deviceList = deviceDao.getDevices(App.getInstance().getItems().get(position).parentId);
		for (int i = 0; i < deviceList.size(); i++) {
			if (deviceList.get(i).selected) {
				select = "1";
				break;
			} else
				select = "0";
		}
		if (select.equals("0")) {
			List<ListItem> userList = userDao.getChildUsers(App.getInstance().getItems().get(position).parentId);
			for (int i = 0; i < userList.size(); i++) {
				if (userList.get(i).selected) {
					select = "1";
					break;
				} else
					select = "0";
			}
		}
		// Looks only above position, where a parent row always sits in the flattened tree. It
		// saves the flag in the user table, the row and the user model, then recurses from the
		// parent row's index.
		for (int i = 0; i < position; i++) {
			if (App.getInstance().getItems().get(i).type == 0
					&& App.getInstance().getItems().get(i).getUser().getId() == App.getInstance().getItems().get(position).parentId) {
				ContentValues cv = new ContentValues();
				cv.put("IsSelected", select);
				userDao.updateUser(App.getInstance().getItems().get(position).parentId, cv);
				App.getInstance().getItems().get(i).selected = select.equals("1");
				App.getInstance().getItems().get(i).getUser().setIsSelected(select);
				updateGroupSelection(i);
				break;
			}
		}
	}

	/**
	 * Clears every marker and draws them again: the phone marker if there is a fix, then a label
	 * marker and an icon marker for each entry in deviceMarkers. The selected device also reopens
	 * its panel (when showInfoWindow is set), updates the distance and, when fit is true, is
	 * centered.
	 */
	private void refreshMarkers(boolean fit) {
		map.clearMarkers();
		if (hasMyLocation)
			map.addIconMarker(myLatitude,
					myLongitude,
					R.drawable.phone_point,
					getResources().getString(R.string.my_location), false);

		for (Map.Entry<Integer, DeviceStatus> entry : deviceMarkers.entrySet()) {
			DeviceStatus marker = entry.getValue();
			map.addViewMarker(
					marker.getLatitude(),
					marker.getLongitude(),
					createMarkerView(marker),
					String.valueOf(marker.getId()), false);
			map.addDeviceIconMarker(
					marker.getLatitude(),
					marker.getLongitude(),
					markerIcon(
							App.getInstance().
									getDevice(marker.getId()).getModel2(),
							marker.getIcon(),
							marker.getStatus(), marker.getDirection()
					),
					String.valueOf(marker.getId()), false);

			if (marker.getId() == Prefs.getInstance()
					.getInt("SelectDeviceID")) {
				if (showInfoWindow)
					showDeviceInfo(marker, true);
				updateDistance();
				// firstLoad is passed as the centering flag, so the first fill of the map centers
				// differently from later refreshes.
				if (fit)
					map.centerMap(
							marker.getLatitude(),
							marker.getLongitude(), firstLoad);
			} else {
				map.addViewMarker(
						marker.getLatitude(),
						marker.getLongitude(),
						createMarkerView(marker),
						String.valueOf(marker.getId()), false
				);
				map.addDeviceIconMarker(
						marker.getLatitude(),
						marker.getLongitude(),
						markerIcon(
								App.getInstance().
										getDevice(marker.getId()).getModel2(),
								marker.getIcon(),
								marker.getStatus(),
								marker.getDirection()
						),
						String.valueOf(marker.getId()), false);
			}
		}
	}

	/**
	 * Inflates the label bubble for a marker, colored by status: offline, moving or stopped. Other
	 * statuses keep the layout's default look.
	 */
	private View createMarkerView(DeviceStatus device) {
		View popView = activity.getLayoutInflater().inflate(R.layout.marker_pop, null);
		TextView nameView = (TextView) popView.findViewById(R.id.tv);
		if (device.getStatus().equals("Offline")) {
			nameView.setBackgroundResource(R.drawable.pop_offline);
			nameView.setTextColor(getResources().getColor(R.color.offline));
		} else if (device.getStatus().equals("Move")) {
			nameView.setBackgroundResource(R.drawable.pop_sport);
			nameView.setTextColor(getResources().getColor(R.color.sport));
		} else if (device.getStatus().equals("Stop")) {
			nameView.setBackgroundResource(R.drawable.pop_static);
			nameView.setTextColor(getResources().getColor(R.color.stop));
		}
		nameView.setText(device.getName());
		return popView;
	}

	/**
	 * Picks the icon for a device marker. A model2 of 74 always gets ic_marker. Otherwise the
	 * status chooses a moving, stopped or offline set, where every status other than "Move" and
	 * "Stop" uses the offline set. Within the set, icon codes 101 to 106 pick a fixed picture, and
	 * any other code picks one of eight arrows by direction text. For example status "Stop", icon
	 * 0 and "southwest" give m_static_sw.
	 */
	private int markerIcon(int model2, int icon, String status,
						   String direction) {
		if (model2 == 74)
			return R.drawable.ic_marker;
		else {
			if (status.equals("Move")) {
				if (icon == 101)
					return R.drawable.cattle_sport;
				else if (icon == 102)
					return R.drawable.electrombile_sport;
				else if (icon == 103)
					return R.drawable.horse_sport;
				else if (icon == 104)
					return R.drawable.sheep_sport;
				else if (icon == 105)
					return R.drawable.user_sport;
				else if (icon == 106)
					return R.drawable.car_sport;
				else if (direction.equals("due north"))
					return R.drawable.m_sport_n;
				else if (direction.equals("northeast"))
					return R.drawable.m_sport_ne;
				else if (direction.equals("due east"))
					return R.drawable.m_sport_e;
				else if (direction.equals("southeast"))
					return R.drawable.m_sport_se;
				else if (direction.equals("due south"))
					return R.drawable.m_sport_s;
				else if (direction.equals("southwest"))
					return R.drawable.m_sport_sw;
				else if (direction.equals("due west"))
					return R.drawable.m_sport_w;
				else if (direction.equals("northwest"))
					return R.drawable.m_sport_nw;
			} else if (status.equals("Stop")) {
				if (icon == 101)
					return R.drawable.cattle_static;
				else if (icon == 102)
					return R.drawable.electrombile_static;
				else if (icon == 103)
					return R.drawable.horse_static;
				else if (icon == 104)
					return R.drawable.sheep_static;
				else if (icon == 105)
					return R.drawable.user_static;
				else if (icon == 106)
					return R.drawable.car_static;
				else if (direction.equals("due north"))
					return R.drawable.m_static_n;
				else if (direction.equals("northeast"))
					return R.drawable.m_static_ne;
				else if (direction.equals("due east"))
					return R.drawable.m_static_e;
				else if (direction.equals("southeast"))
					return R.drawable.m_static_se;
				else if (direction.equals("due south"))
					return R.drawable.m_static_s;
				else if (direction.equals("southwest"))
					return R.drawable.m_static_sw;
				else if (direction.equals("due west"))
					return R.drawable.m_static_w;
				else if (direction.equals("northwest"))
					return R.drawable.m_static_nw;
			} else {
				if (icon == 101)
					return R.drawable.cattle_offline;
				else if (icon == 102)
					return R.drawable.electrombile_offline;
				else if (icon == 103)
					return R.drawable.horse_offline;
				else if (icon == 104)
					return R.drawable.sheep_offline;
				else if (icon == 105)
					return R.drawable.user_offline;
				else if (icon == 106)
					return R.drawable.car_offline;
				else if (direction.equals("due north"))
					return R.drawable.m_offline_n;
				else if (direction.equals("northeast"))
					return R.drawable.m_offline_ne;
				else if (direction.equals("due east"))
					return R.drawable.m_offline_e;
				else if (direction.equals("southeast"))
					return R.drawable.m_offline_se;
				else if (direction.equals("due south"))
					return R.drawable.m_offline_s;
				else if (direction.equals("southwest"))
					return R.drawable.m_offline_sw;
				else if (direction.equals("due west"))
					return R.drawable.m_offline_w;
				else if (direction.equals("northwest"))
					return R.drawable.m_offline_nw;
			}
		}
		// Reached when the direction text matches none of the eight expected values.
		return R.drawable.point;
	}

	/**
	 * With visible false only the panel is hidden, and device may be null, as onResponse passes.
	 * With visible true, device must be non-null and known to App, and its id becomes
	 * selectedDeviceId for the SIM query.
	 */
	private void showDeviceInfo(DeviceStatus device, boolean visible) {
		showInfoWindow = visible;
		if (visible) {
			infoWindow.setVisibility(View.VISIBLE);
			selectedDeviceId = device.getId();
			// hideSIM is stored by each GetLocation reply and defaults to 1 when the server leaves
			// it out, which hides the SIM button.
			if (Prefs.getInstance().getInt("hideSIM") == 0)
				findViewById(R.id.btn_querySIM).setVisibility(View.VISIBLE);
			else
				findViewById(R.id.btn_querySIM).setVisibility(View.GONE);
			deviceNameView.setText(device.getName());

			// Builds the state line. Offline and stopped devices get their stop time appended only
			// when it is not zero; for example "Stop" with a nonzero stop time shows the localized
			// word followed by the formatted duration in brackets.
			String stateText = "";
			if (device.getStatus().equals("Offline")) {
				stateText = getResources().getText(R.string.Offline).toString();
				if (Double.valueOf(device.getStopTime()) != 0)
					stateText += "("
							+ TextFormat.formatStopTime(Double.valueOf(device
							.getStopTime())) + ")";
				stateView.setTextColor(getResources().getColor(R.color.offline));
			} else if (device.getStatus().equals("Move")) {
				stateText = getResources().getText(R.string.Move).toString();
				stateView.setTextColor(getResources().getColor(R.color.sport));
			} else if (device.getStatus().equals("Stop")) {
				stateText = getResources().getText(R.string.Stop).toString();
				if (Double.valueOf(device.getStopTime()) != 0)
					stateText += "("
							+ TextFormat.formatStopTime(Double.valueOf(device
							.getStopTime())) + ")";
				stateView.setTextColor(getResources().getColor(R.color.stop));
			} else if (device.getStatus().equals("LoggedOff")) {
				stateText = getResources().getText(R.string.LoggedOff).toString();
				stateView.setTextColor(getResources().getColor(R.color.offline));
			} else if (device.getStatus().equals("Arrears")) {
				stateText = getResources().getText(R.string.Arrears).toString();
				stateView.setTextColor(getResources().getColor(R.color.offline));
			}
			stateView.setText(stateText);

			// Devices of model 140 show a battery level from batdj (0 to 5) with no percentage
			// text. All others use the battery percentage, where -1 hides both views.
			if (App.getInstance().getDevice(device.getId()).getModel() != 140) {
				if (device.getBattery() != -1) {
					powerTextView.setVisibility(View.VISIBLE);
					powerIconView.setVisibility(View.VISIBLE);
					powerTextView.setText(String.valueOf(device.getBattery())
							+ "%");
					// Percent buckets: 0 maps to power0, 1 to 20 to power1, 21 to 40 to power2, 41
					// to 60 to power3, 61 to 80 to power4, 81 to 99 to power5 and 100 to power6.
					// For example 35% shows "35%" with power2.
					if (device.getBattery() == 0)
						powerIconView.setImageResource(R.drawable.ic_power0_normal);
					else if (device.getBattery() == 100)
						powerIconView.setImageResource(R.drawable.ic_power6_normal);
					else if (device.getBattery() > 0
							&& device.getBattery() <= 20)
						powerIconView.setImageResource(R.drawable.ic_power1_normal);
					else if (device.getBattery() > 20
							&& device.getBattery() <= 40)
						powerIconView.setImageResource(R.drawable.ic_power2_normal);
					else if (device.getBattery() > 40
							&& device.getBattery() <= 60)
						powerIconView.setImageResource(R.drawable.ic_power3_normal);
					else if (device.getBattery() > 60
							&& device.getBattery() <= 80)
						powerIconView.setImageResource(R.drawable.ic_power4_normal);
					else if (device.getBattery() > 80
							&& device.getBattery() < 100)
						powerIconView.setImageResource(R.drawable.ic_power5_normal);
				} else {
					powerTextView.setVisibility(View.INVISIBLE);
					powerIconView.setVisibility(View.INVISIBLE);
				}
			} else {
				powerTextView.setVisibility(View.INVISIBLE);
				powerIconView.setVisibility(View.VISIBLE);
				// batdj 0 maps to power0, 1 to 3 to power1 to power3, and 5 to power6.
				if (device.getBatdj() == 0)
					powerIconView.setImageResource(R.drawable.ic_power0_normal);
				else if (device.getBatdj() == 5)
					powerIconView.setImageResource(R.drawable.ic_power6_normal);
				else if (device.getBatdj() == 1)
					powerIconView.setImageResource(R.drawable.ic_power1_normal);
				else if (device.getBatdj() == 2)
					powerIconView.setImageResource(R.drawable.ic_power2_normal);
				else if (device.getBatdj() == 3)
					powerIconView.setImageResource(R.drawable.ic_power3_normal);
				else if (device.getBatdj() == 4)
					powerIconView.setImageResource(new Random().nextInt(2) == 1 ? R.drawable.ic_power4_normal : R.drawable.ic_power5_normal);
			}
			// Joins the time text, the speed (only for a moving device with nonzero speed) and the
			// localized direction with " | ". For example "<time> | 45km/h | " followed by the
			// localized northeast.
			infoText = device.getTimeText() + " | ";
			if (device.getStatus().equals("Move")
					&& Float.valueOf(device.getSpeed()) != 0)
				infoText += device.getSpeed() + "km/h | ";
			String direction = "";
			if (device.getDirection().equals("due north"))
				direction = getResources().getText(R.string.due_north)
						.toString();
			else if (device.getDirection().equals(
					"northeast"))
				direction = getResources().getText(R.string.northeast)
						.toString();
			else if (device.getDirection().equals(
					"due east"))
				direction = getResources().getText(R.string.due_east)
						.toString();
			else if (device.getDirection().equals(
					"southeast"))
				direction = getResources().getText(R.string.southeast)
						.toString();
			else if (device.getDirection().equals(
					"due south"))
				direction = getResources().getText(R.string.due_south)
						.toString();
			else if (device.getDirection().equals(
					"southwest"))
				direction = getResources().getText(R.string.southwest)
						.toString();
			else if (device.getDirection().equals(
					"due west"))
				direction = getResources().getText(R.string.due_west)
						.toString();
			else if (device.getDirection().equals(
					"northwest"))
				direction = getResources().getText(R.string.northwest)
						.toString();
			infoText += direction;

			infoContentView.setText(infoText);
			timeView.setText(TextFormat.formatTime(device.getUtcDate()));
			commTimeView.setText(TextFormat.formatTime(device
					.getServerDate()));
			// Uses the address stored on the status; addresses arrive later from GetAddress
			// replies, so it may still be empty and shows no_data.
			if (TextUtils.isEmpty(device.getAddress()))
				addressView
						.setText(getResources().getString(R.string.address)
								+ getResources().getString(R.string.mh)
								+ getResources().getString(R.string.no_data));
			else
				addressView
						.setText(getResources().getString(R.string.address)
								+ getResources().getString(R.string.mh)
								+ device.getAddress());
		} else
			infoWindow.setVisibility(View.INVISIBLE);
	}

	/**
	 * Info panel views, bound in onCreate and filled by showDeviceInfo.
	 */
	private View infoWindow;
	private TextView deviceNameView, stateView, powerTextView, infoContentView,
			timeView, commTimeView, viewAddressView, addressView;
	private ImageView powerIconView;
	/**
	 * Device last shown in the panel; the SIM query sends it when LoginMode is 2.
	 */
	private int selectedDeviceId;
	String infoText;
	/**
	 * True until the first location-list reply is handled, and set again when a search changes the
	 * selection. It makes that refresh fit the map to the selected device and is passed on as the
	 * centering flag.
	 */
	private boolean firstLoad = true;

	// Draws the line to the selected device and shows its distance while route mode is on
	void updateDistance() {
		if (routeMode) {
			// With no phone fix or no marker for the selected device nothing changes, so the label
			// keeps its old text while it stays visible.
			if (hasMyLocation && deviceMarkers.get(Prefs.getInstance().getInt("SelectDeviceID")) != null) {
				double lat = deviceMarkers.get(Prefs.getInstance().getInt("SelectDeviceID")).getLatitude();
				double lng = deviceMarkers.get(Prefs.getInstance().getInt("SelectDeviceID")).getLongitude();
				map.drawLine(new YWLatLng(myLatitude, myLongitude), new YWLatLng(lat, lng));
				distanceView.setVisibility(View.VISIBLE);
				double distance = map.getDistance(new YWLatLng(myLatitude, myLongitude), new YWLatLng(lat, lng));
				// Distances are labeled in metres up to 1000, and above that rounded half-up to
				// whole kilometres. For example 2500 gives 2.5 and then "3km", 1499 gives "1km",
				// and 820.7 gives "820m". The value goes through String.valueOf so BigDecimal
				// rounds the printed decimal rather than the raw binary double.
				if (distance > 1000) {
					String text = new BigDecimal(String.valueOf(distance / 1000)).setScale(0, BigDecimal.ROUND_HALF_UP) + "km";
					distanceView.setText(getResources().getString(R.string.distance)
							+ getResources().getString(R.string.mh) + text);
				} else {
					String text = String.valueOf((int) distance) + "m";
					distanceView.setText(getResources().getString(R.string.distance)
							+ getResources().getString(R.string.mh) + text);
				}
			}
		} else
			distanceView.setVisibility(View.INVISIBLE);
	}

	/**
	 * One handler for every button on the screen; each case either opens another screen, changes a
	 * map mode or sends a request.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Toggles the left drawer. The flags are set here as well as in DrawerListener so a second
		// tap right after the first still sees the new state.
		case R.id.btn_left:
			if (currentDrawer == leftDrawer)
				if (!drawerOpen) {
					drawerLayout.openDrawer(leftDrawer);
					drawerOpen = true;
					currentDrawer = leftDrawer;
				} else {
					drawerLayout.closeDrawer(leftDrawer);
					drawerOpen = false;
				}
			break;
		case R.id.btn_right:
			// Opening the message center zeroes the stored unread count for the current user
			// before the badge is next drawn.
			Prefs.getInstance().putInt("UnReadMsg", Prefs.getInstance().getInt("SelectUserID"), 0);
			Intent intent = new Intent(activity, MsgCenter.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.btn_zoom_in:
			map.zoomIn();
			break;
		case R.id.btn_zoom_out:
			map.zoomOut();
			break;
		case R.id.cb_map_type:
			map.setSatellite(mapTypeCheck.isChecked());
			break;
		case R.id.tv_setting:
			startActivity(new Intent(activity, Setting.class));
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		case R.id.tv_search_device:
			// The search screen's result returns to onActivityResult with request code 0, which
			// rebuilds the tree and may refetch locations.
			startActivityForResult(new Intent(activity, SearchDevice.class), 0);
			break;
		// Clearing empties the selection and markers, hides both command buttons and closes the
		// info panel.
		case R.id.tv_clear_select:
			clearSelection();
			updateCommandButtons(true);
			showDeviceInfo(deviceMarkers.get(Prefs.getInstance()
					.getInt("SelectDeviceID")), false);
			break;
		case R.id.tv_timer:
		// A manual refresh calls onFinish directly: it fetches the location list now and restarts
		// the 10-second countdown.
		case R.id.tv_click_refresh:
			refreshTimer.onFinish();
			break;
		case R.id.iv_head:
			startActivity(new Intent(activity, UserInfo.class));
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.btn_location_me:
			// A short tap does nothing without a phone fix. In follow mode it leaves that mode and
			// restores the three button images. Otherwise it centers on the phone, unless a device
			// lock is holding the view.
			if (hasMyLocation) {
				if (followMe) {
					((ImageButton) findViewById(R.id.btn_location_me)).setImageResource(R.drawable.btn_location_me);
					((ImageButton) findViewById(R.id.btn_location_device)).setImageResource(R.drawable.btn_location_device);
					((ImageButton) findViewById(R.id.btn_location_md)).setImageResource(R.drawable.btn_location_md);
					followMe = false;
					map.setFollowMe(false);
				} else {
					if (!deviceLocked)
						map.centerMap(myLatitude, myLongitude, map.getZoom() < 12);
				}
			}
			break;
		case R.id.btn_location_device:
			// A short tap ends a device lock. When no lock is on and the phone is not being
			// followed, it moves to the next selected device, cycling through the selection on
			// each tap.
			if (deviceLocked) {
				((ImageButton) findViewById(R.id.btn_location_me)).setImageResource(R.drawable.btn_location_me);
				((ImageButton) findViewById(R.id.btn_location_device)).setImageResource(R.drawable.btn_location_device);
				((ImageButton) findViewById(R.id.btn_location_md)).setImageResource(R.drawable.btn_location_md);
				deviceLocked = false;
				map.setFollowMe(false);
			} else {
				if (!followMe) {
					restoreSelectedDevices();
				}
			}
			break;
		case R.id.btn_location_md:
			// Route mode only toggles while neither lock is on. A tap in route mode turns it off
			// and removes the line. Otherwise the map fits every device marker plus the phone,
			// then route mode turns on and the line to the selected device is drawn.
			if (!followMe && !deviceLocked) {
				if (routeMode) {
					routeMode = false;
					map.clearRoute();
					distanceView.setVisibility(View.INVISIBLE);
					return;
				}
				Iterator<Map.Entry<Integer, DeviceStatus>> iterator = deviceMarkers.entrySet().iterator();
				List<YWLatLng> pointList = new ArrayList<>();
				while (iterator.hasNext()) {
					Map.Entry<Integer, DeviceStatus> entry = iterator.next();
					DeviceStatus status = entry.getValue();
					YWLatLng latLng = new YWLatLng(status.getLatitude(), status.getLongitude());
					pointList.add(latLng);
				}
				if (hasMyLocation)
					pointList.add(new YWLatLng(myLatitude, myLongitude));
				map.fitBounds(pointList);
				routeMode = true;
				updateDistance();
			}
			break;
		case R.id.btn_history:
			startActivity(new Intent(activity, HistoryTrack.class));
			break;
		case R.id.btn_request_location:
			sendCommand("CR", "", 0);
			break;
		case R.id.btn_navi:
			openNavigation(deviceMarkers.get(Prefs.getInstance()
					.getInt("SelectDeviceID")));
			break;
		case R.id.btn_track:
			startActivity(new Intent(activity, MainDevice.class));
			break;
		case R.id.btn_more:
			startActivity(new Intent(activity, More.class));
			break;
		case R.id.btn_querySIM:
			// Sends the stored login name, password and mode. The device id is the shown device
			// when LoginMode is 2, and "0" otherwise. A Code 1 reply opens SIMQuery with the
			// returned PhoneNum; other codes are ignored.
			HttpRequest request = new HttpRequest(activity, TASK_GET_DEVICE_INFO, false, "GetDeviceInfo");
			HashMap<String, Object> params = new HashMap<>();
			params.put("loginName", Prefs.getInstance().getString("LoginName"));
			params.put("password", Prefs.getInstance().getString("LoginPwd"));
			if (Prefs.getInstance().getInt("LoginMode") == 2)
				params.put("deviceId", selectedDeviceId);
			else
				params.put("deviceId", "0");
			params.put("loginType", Prefs.getInstance().getInt("LoginMode"));
			request.setCallback(new HttpRequest.ApiCallback() {
				@Override
				public void onResponse(String method, int taskType, String result) {
					JSONObject json;
					try {
						json = new JSONObject(result);
						int code = json.getInt("Code");
						if (code == 1) {
							Intent intent = new Intent(activity, SIMQuery.class);
							intent.putExtra("PhoneNum", json.getString("PhoneNum"));
							startActivity(intent);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
			request.send(params);
			break;
		case R.id.btn_close:
			showDeviceInfo(deviceMarkers.get(Prefs.getInstance()
					.getInt("SelectDeviceID")), false);
			break;
		// The "view address" link hides itself and shows the stored address, or asks GetAddress
		// for it; the reply fills addressView in onResponse. The selected device must have a
		// marker for this to work.
		case R.id.tv_view_address:
			viewAddressView.setVisibility(View.GONE);
			if (TextUtils.isEmpty(deviceMarkers.get(Prefs.getInstance().getInt("SelectDeviceID")).getAddress()))
				requestAddress(deviceMarkers.get(Prefs.getInstance().getInt("SelectDeviceID")));
			else {
				addressView.setVisibility(View.VISIBLE);
				addressView.setText(getResources().getString(R.string.address)
						+ getResources().getString(R.string.mh)
						+ deviceMarkers.get(
						Prefs.getInstance().getInt("SelectDeviceID")).getAddress());
			}
			break;
		case R.id.btn_awake:
			// The wake button, shown only for some model2 codes, sends the wake command to
			// SelectDeviceID; the result toast comes from onResponse.
			sendCommand("N1SMSWAKE", "", 0);
			break;
		}
	}

	/**
	 * Long presses start the lock modes. Each changes the three button images, centers once on the
	 * phone or the selected device, and calls setFollowMe(false) on the map. Returning true
	 * consumes the long press, so no click follows it.
	 */
	@Override
	public boolean onLongClick(View v) {
		switch (v.getId()) {
		case R.id.btn_location_me:
			if (hasMyLocation) {
				followMe = true;
				((ImageButton) findViewById(R.id.btn_location_me)).setImageResource(R.drawable.btn_lock);
				((ImageButton) findViewById(R.id.btn_location_device)).setImageResource(R.drawable.location_device_pressed);
				((ImageButton) findViewById(R.id.btn_location_md)).setImageResource(R.drawable.location_md_pressed);
				map.centerMap(myLatitude, myLongitude, map.getZoom() < 12);
				map.setFollowMe(false);
			}
			break;
		// A lock needs a marker for the selected device; without one nothing changes.
		case R.id.btn_location_device:
			DeviceStatus status = deviceMarkers.get(Prefs.getInstance().getInt("SelectDeviceID"));
			if (status != null) {
				deviceLocked = true;
				((ImageButton) findViewById(R.id.btn_location_me)).setImageResource(R.drawable.location_me_pressed);
				((ImageButton) findViewById(R.id.btn_location_device)).setImageResource(R.drawable.btn_lock);
				((ImageButton) findViewById(R.id.btn_location_md)).setImageResource(R.drawable.location_md_pressed);
				map.centerMap(status.getLatitude(), status.getLongitude(), map.getZoom() < 12);
				map.setFollowMe(false);
			}
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * Opens any installed app that handles geo: URIs at the device's coordinates. A null device,
	 * meaning no marker, is ignored, and a missing handler shows a toast asking the user to
	 * install one.
	 */
	private void openNavigation(DeviceStatus device) {
		if (device == null) return;
		try {
			Uri uri = Uri.parse("geo:" + device.getLatitudeValue() + "," + device.getLongitudeValue());
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			ToastHelper.makeText(R.string.install_navi_first).show();
		}
	}

	/**
	 * Unchecks every row. Only users and devices stored as "1" are written back to their tables,
	 * which avoids needless updates. The selection preference and every marker are then cleared,
	 * and the phone marker is redrawn because clearMarkers removed it too. When nothing is
	 * selected it returns at once.
	 */
	private void clearSelection() {
		if (TextUtils.isEmpty(Prefs.getInstance().getString("SelectDevices", Prefs.getInstance().getInt("SelectUserID")))) return;
		for (int i = 0; i < App.getInstance().getItems().size(); i++) {
			App.getInstance().getItems().get(i).selected = false;
			if (App.getInstance().getItems().get(i).type == 0) {
				if (App.getInstance()
						.getItems().get(i).getUser()
						.getIsSelected().equals("1")) {
					App.getInstance()
							.getItems().get(i).getUser()
							.setIsSelected("0");
					ContentValues cv = new ContentValues();
					cv.put("IsSelected", App.getInstance()
							.getItems().get(i).getUser()
							.getIsSelected());
					userDao.updateUser(App.getInstance().getItems()
							.get(i).getUser().getId(), cv);
				}
			} else {
				if (App.getInstance()
						.getItems().get(i).getDevice()
						.getIsSelected().equals("1")) {
					App.getInstance()
							.getItems().get(i).getDevice()
							.setIsSelected("0");
					ContentValues cv = new ContentValues();
					cv.put("IsSelected", App.getInstance()
							.getItems().get(i).getDevice()
							.getIsSelected());
					deviceDao.updateDevice(App.getInstance().getItems()
							.get(i).getDevice().getId(), cv);
				}
			}
		}
		clearSelectView.setTextColor(getResources().getColor(R.color.grey));
		deviceAdapter.notifyDataSetChanged();
		Prefs.getInstance().putString("SelectDevices", Prefs.getInstance().getInt("SelectUserID"), "");
		deviceMarkers.clear();
		map.clearMarkers();
		distanceView.setText(getResources().getString(R.string.distance));
		// clearMarkers above removed the phone marker with the rest, so it is added back when a
		// fix exists.
		if (hasMyLocation)
			map.addIconMarker(myLatitude,
					myLongitude,
					R.drawable.phone_point,
					getResources().getString(R.string.my_location), false);
	}

	/**
	 * Moves to a selected device. With one id that device is used. With several,
	 * nextSelectedDevice picks the next one that has a marker and its markers are redrawn. The map
	 * then centers on it, the panel reopens if it was open, and a fresh location is requested for
	 * SelectDeviceID.
	 */
	private void restoreSelectedDevices() {
		String selectDevices = Prefs.getInstance()
				.getString("SelectDevices", Prefs.getInstance().getInt("SelectUserID"));
		if (TextUtils.isEmpty(selectDevices)) return;
		DeviceStatus status = null;
		if (selectDevices.contains(",")) {
			String[] ids = selectDevices.split(",");
			// With "5,9,12" and selectIndex 0 this returns device 9; the next taps return 12 and
			// then 5.
			status = nextSelectedDevice(ids, status);
			if (status == null) return;
			Prefs.getInstance().putInt("SelectDeviceID", status.getId());
			updateCommandButtons(false);
			map.selectMarker(status.getId());
			map.focusMarker(status.getId());
			map.addViewMarker(
					status.getLatitude(), status.getLongitude(),
					createMarkerView(status),
					String.valueOf(status.getId()), false
			);
			map.addDeviceIconMarker(
					status.getLatitude(), status.getLongitude(),
					markerIcon(
							App.getInstance().
									getDevice(status.getId()).getModel2(),
							App.getInstance().
									getDevice(status.getId()).getIcon(),
							status.getStatus(),
							status.getDirection()
					),
					String.valueOf(status.getId()), false);
		} else {
			// With one id there may be no marker yet; status is then null, so there is no
			// centering, but SelectDeviceID is still set and its location is still requested.
			status = deviceMarkers.get(Integer.valueOf(selectDevices));
			Prefs.getInstance()
					.putInt("SelectDeviceID", Integer.valueOf(selectDevices));
			updateCommandButtons(false);
		}
		updateDistance();
		if (status != null) {
			map.centerMap(
					status.getLatitude(),
					status.getLongitude(),
					map.getZoom() < 12);
			if (showInfoWindow)
				showDeviceInfo(deviceMarkers.get(Prefs.getInstance().getInt("SelectDeviceID")), true);
		}
		requestLocation(Prefs.getInstance().getInt("SelectDeviceID"));
	}

	// Cycles to the next selected device that has a marker; null when none has one
	private DeviceStatus nextSelectedDevice(String[] ids, DeviceStatus status) {
		// Moves to the next index and wraps to 0 after the last one; with three ids and
		// selectIndex 2 the next pick is index 0.
		if (selectIndex < ids.length - 1) {
			selectIndex++;
			status = deviceMarkers.get(Integer.valueOf(ids[selectIndex]));
		} else {
			selectIndex = 0;
			status = deviceMarkers.get(Integer.valueOf(ids[selectIndex]));
		}
		// If the picked id has no marker but some id in the list does, it recurses to try the next
		// index. The recursion ends at the first id with a marker. When no id has one, the loop
		// finds nothing and null is returned.
		if (status == null)
			for (String id : ids)
				if (deviceMarkers.containsKey(Integer.valueOf(id)))
					return nextSelectedDevice(ids, status);
		return status;
	}

	/**
	 * Asks GetLocation for one device using the stored login name, password, login mode, map type
	 * and the phone's locale. The reply is handled under TASK_GET_LOCATION and draws or hides that
	 * device.
	 */
	private void requestLocation(final int deviceId) {
		HttpRequest request = new HttpRequest(activity,
				TASK_GET_LOCATION, true, "GetLocation");
		HashMap<String, Object> params = new HashMap<>();
		params.put("loginName", Prefs.getInstance().getString("LoginName"));
		params.put("password", Prefs.getInstance().getString("LoginPwd"));
		params.put("deviceId", deviceId);
		params.put("loginType",
				Prefs.getInstance().getInt("LoginMode"));
		params.put("mapType",
				Prefs.getInstance().getString("MapType"));
		params.put("language", Locale.getDefault().toString());
		request.setCallback(this);
		request.send(params);
	}

	/**
	 * Polls GetLocationList for every selected device at once. It returns without sending while
	 * the screen is not resumed or nothing is selected, so the timer sends nothing in those
	 * states.
	 */
	private void requestLocationList() {
		if (!isResumed) return;
		final String deviceIds = Prefs
				.getInstance()
				.getString("SelectDevices", Prefs.getInstance().getInt("SelectUserID"));
		if (TextUtils.isEmpty(deviceIds)) return;
		HttpRequest request = new HttpRequest(activity,
				TASK_GET_LOCATION_LIST, false, "GetLocationList");
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("loginName", Prefs.getInstance().getString("LoginName"));
		params.put("password", Prefs.getInstance().getString("LoginPwd"));
		params.put("deviceIds", Prefs.getInstance().getString("SelectDevices", Prefs.getInstance().getInt("SelectUserID")));
		params.put("loginType",
				Prefs.getInstance().getInt("LoginMode"));
		params.put("mapType",
				Prefs.getInstance().getString("MapType"));
		params.put("language", Locale.getDefault().toString());
		request.setCallback(this);
		request.send(params);
	}

	/**
	 * Loads the child users and devices of userId. The current selection string is sent along, and
	 * the reply, handled under TASK_GET_DEVICE_LIST, may name devices to remove from it.
	 */
	private void requestDeviceList(int userId, String selectDevices) {
		HttpRequest request = new HttpRequest(activity,
				TASK_GET_DEVICE_LIST, true, "GetDeviceList");
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("loginName", Prefs.getInstance().getString("LoginName"));
		params.put("password", Prefs.getInstance().getString("LoginPwd"));
		params.put("loginType",
				Prefs.getInstance().getInt("LoginMode"));
		params.put("userId", userId);
		params.put("devices", selectDevices);
		request.setCallback(this);
		request.send(params);
	}

	/**
	 * Asks GetAddress for the address at the device's stored coordinates; the reply is matched
	 * back to the device by the DeviceID it carries.
	 */
	private void requestAddress(DeviceStatus device) {
		HttpRequest request = new HttpRequest(activity,
				TASK_GET_ADDRESS, false, "GetAddress");
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("loginName", Prefs.getInstance().getString("LoginName"));
		params.put("password", Prefs.getInstance().getString("LoginPwd"));
		params.put("loginType",
				Prefs.getInstance().getInt("LoginMode"));
		params.put("deviceId", device.getId());
		params.put("lat", String.valueOf(device.getLatitude()));
		params.put("lng", String.valueOf(device.getLongitude()));
		params.put("mapType",
				Prefs.getInstance().getString("MapType"));
		params.put("language", Locale.getDefault().toString());
		request.setCallback(this);
		request.send(params);
	}

	/**
	 * Sends a command to the device named by SelectDeviceID through SendCommandByAPP. "Paramter"
	 * is the key the service reads. The plain-text reply is handled under TASK_SEND_COMMAND.
	 */
	private void sendCommand(String instruction, String value, int format) {
		HttpRequest request = new HttpRequest(this,
				"http://command.tracking-platform.example:8080/openapiv3.asmx",
				TASK_SEND_COMMAND, true, "SendCommandByAPP");
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("SN", "");
		params.put("DeviceID", Prefs.getInstance().getInt("SelectDeviceID"));
		params.put("CommandType", instruction);
		params.put("Model", 0);
		params.put("Paramter", value);
		request.setCallback(this);
		request.send(params);
	}

	/**
	 * Parses each reply according to its task id. A JSONException from any branch is printed and
	 * the reply is dropped, so partly applied changes stay as they are.
	 */
	@Override
	public void onResponse(String method, int taskId, String result) {
		try {
			if (taskId == TASK_GET_LOCATION) {
				JSONObject json = new JSONObject(result);
				int code = json.getInt("Code");
				// A single-device reply with Code 1 builds a status from the fields. A device with
				// showMap on is cached and drawn; it is also centered, stored in deviceMarkers and
				// shown only when it is the selected device. A device with showMap off hides the
				// panel if it is selected and is dropped from the cache and markers. Any other
				// code shows the server's Message.
				if (code == 1) {
					DeviceStatus status = new DeviceStatus();
					status.setId(json.getInt("DeviceID"));
					status.setName(json.getString("DeviceName"));
					status.setUtcDate(json.getString("DeviceUtcDate"));
					status.setLatitude(json.getDouble("Latitude"));
					status.setLongitude(json.getDouble("Longitude"));
					status.setOLat(json.getDouble("OLat"));
					status.setOLng(json.getDouble("OLng"));
					status.setCourse(json.getString("Course"));
					status.setSpeed(json.getString("Speed"));
					status.setCarNowStatus(json.getString("CarNowStatus"));
					status.setStatus(json.getString("Status"));
					status.setStopTime(json.getString("CarStopTime"));
					status.setIcon(json.getInt("icon"));
					status.setBattery(json.getInt("battery"));
					status.setServerDate(json.getString("ServerUtcDate"));
					status.setBatdj(json.getInt("batdj"));
					status.setShowMap(json.getInt("showMap") == 1);
					// The SIM button stays hidden unless the server sends hideSIM as 0.
					if (json.has("hideSIM"))
						Prefs.getInstance().putInt("hideSIM", json.getInt("hideSIM"));
					else
						Prefs.getInstance().putInt("hideSIM", 1);
					if (status.isShowMap()) {
						locationDao.put(status);
						map.addViewMarker(
								status.getLatitude(),
								status.getLongitude(),
								createMarkerView(status),
								String.valueOf(status.getId()), false
						);
						map.addDeviceIconMarker(
								status.getLatitude(),
								status.getLongitude(),
								markerIcon(
										App.getInstance().
												getDevice(status.getId()).getModel2(),
										status.getIcon(),
										status.getStatus(),
										status.getDirection()
								),
								String.valueOf(status.getId()), false);

						if (json.getInt("DeviceID") == Prefs.getInstance().getInt("SelectDeviceID")) {
							map.centerMap(
									status.getLatitude(),
									status.getLongitude(),
									map.getZoom() < 12);
							deviceMarkers.put(json.getInt("DeviceID"), status);
							showDeviceInfo(status, true);
						}
						updateDistance();
					} else {
						if (Prefs.getInstance().getInt("SelectDeviceID") == status.getId())
							showDeviceInfo(null, false);
						locationDao.remove(status.getId());
						if (deviceMarkers.containsKey(status.getId()))
							deviceMarkers.remove(status.getId());
					}
				} else {
					String message = json.getString("Message");
					ToastHelper.makeText(message).show();
				}
			} else if (taskId == TASK_GET_DEVICE_LIST) {
				// A device-list reply with Code 1 updates the user table, the device table, the
				// selection and the tree in that order. Code 2 means no data; any other code is a
				// failure.
				JSONObject data = new JSONObject(result);
				int code = data.getInt("Code");
				if (code == 1) {
					int parentId = 0;
					ListItem parentItem = null;
					// UserList is read only when UserCode is 1. Each user's level comes from its
					// parent's stored level, so parents must already be saved: one deeper for
					// other users, the same level for the logged-in user. The first entry becomes
					// parentItem, the row whose children were asked for.
					if (data.getInt("UserCode") == 1) {
						JSONArray array = data.getJSONArray("UserList");
						for (int i = 0; i < array.length(); i++) {
							JSONObject object = array.getJSONObject(i);
							UserProfile user = new UserProfile();
							user.setId(object.getInt("UserID"));
							user.setUserName(object.getString("UserName"));
							user.setHeadImg(object.getString("HeadImg"));
							user.setParentId(object.getString("ParentID"));
							user.setIsSelected(object.getString("IsSelected"));

							int level = userDao.getUser(
									Integer.valueOf(object.getString("ParentID")))
									.getLevel();
							if (object.getInt("UserID") != Prefs.getInstance().getInt("SelectUserID")) {
								user.setLevel(level + 1);
								userDao.saveUser(user.getId(), user);
							} else {
								user.setLevel(level);
								userDao.saveUser(Prefs.getInstance().getInt("SelectUserID"), user);
							}
							App.getInstance().addUser(user);

							if (i == 0) {
								parentItem = new ListItem();
								parentItem.type = 0;
								parentItem.id = user.getId();
								parentItem.level = user.getLevel();
								parentItem.parentId = Integer.valueOf(user.getParentId());
								parentItem.selected = user.getIsSelected().equals("1");
								parentId = user.getId();
							}
						}
					}
					// Stored devices of parentId are deleted before the new list is saved, so
					// devices the server no longer returns disappear locally. parentId stays 0
					// when no user list came back, and then nothing is deleted. Each device sits
					// one level below its parent user.
					if (data.getInt("DeviceCode") == 1) {
						JSONArray array = data.getJSONArray("DeviceList");
						if (parentId != 0)
							deviceDao.deleteDevicesOf(
									parentId);
						for (int i = 0; i < array.length(); i++) {
							JSONObject object = array.getJSONObject(i);
							Device device = new Device();
							device.setId(object.getInt("DeviceId"));
							device.setCellPhone(object.getString("CellPhone"));
							device.setDeviceName(object.getString("DeviceName"));
							device.setSerialNumber(object
									.getString("SerialNumber"));
							device.setNowStatus(object
									.getString("CarNowStatus"));
							// These fields are optional in the reply and keep the model's defaults
							// when missing.
							if (object.has("ShowDW"))
								device.setShowDW(object.getInt("ShowDW"));
							if (object.has("Model"))
								device.setModel(object.getInt("Model"));
							if (object.has("ModelName"))
								device.setModelName(object.getString("ModelName"));
							device.setParentId(object.getString("ParentId"));
							device.setIsSelected(object.getString("IsSelected"));

							device.setLevel(userDao.getUser(
									Integer.valueOf(object.getString("ParentId")))
									.getLevel() + 1);

							if (object.has("sendCommand"))
								device.setSendCommand(object
										.getString("sendCommand"));
							if (object.has("model2"))
								device.setModel2(object.getInt("model2"));
							if (object.has("icon"))
								device.setIcon(object.getInt("icon"));
							if (object.has("isCall"))
								device.setIsCall(object.getBoolean("isCall") ? "1"
										: "0");
							if (object.has("phoneSOS"))
								device.setPhoneSOS(object.getString("phoneSOS"));
							if (object.has("phoneCount"))
								device.setPhoneCount(object
										.getInt("phoneCount"));
							if (object.has("isLBS"))
								device.setIsLBS(object.getString("isLBS"));
							if (object.has("isWifi"))
								device.setIsWifi(object.getString("isWifi"));
							if (object.has("Speed"))
								device.setSpeed(object.getString("Speed"));
							if (object.has("Status"))
								device.setStatus(object.getString("Status"));
							if (object.has("CarStopTime"))
								device.setStopTime(object
										.getString("CarStopTime"));
							deviceDao.saveDevice(device);
							App.getInstance().addDevice(device);
						}
					}
					// Takes every id named in RemoveDevices out of the selection and deletes it
					// from the device table. With "5,9,12" selected, removing 9 matches ",9" and
					// gives "5,12". Removing 5 fails the first pattern, so the leading "5," is cut
					// instead, giving "9,12". A single selected "9" with 9 removed becomes "".
					String removeDevices = data.getString("RemoveDevices");
					if (!TextUtils.isEmpty(removeDevices)) {
						String selected = Prefs.getInstance()
								.getString("SelectDevices",
										Prefs.getInstance()
												.getInt("SelectUserID"));
						if (selected.contains(",")) {
							if (removeDevices.contains(",")) {
								String[] removedIds = removeDevices.split(",");
								for (int i = 0; i < removedIds.length; i++) {
									if (selected.matches(".*," + removedIds[i] + "(,.*)?"))
										selected = selected.replaceAll(
												("," + removedIds[i] + "(?=,|$)"), "");
									else
										selected = selected.replaceAll(
												("^" + removedIds[i] + ","), "");
									deviceDao.deleteDevice(Integer.valueOf(removedIds[i]));
								}
							} else {
								if (selected.matches(".*," + removeDevices + "(,.*)?"))
									selected = selected.replaceAll(
											("," + removeDevices + "(?=,|$)"), "");
								else
									selected = selected.replaceAll(
											("^" + removeDevices + ","), "");
								deviceDao.deleteDevice(Integer.valueOf(removeDevices));
							}
						} else {
							// When one id is selected, it is cleared and deleted only if it is
							// exactly the removed id.
							if (selected.equals(removeDevices)) {
								selected = "";
								deviceDao.deleteDevice(Integer.valueOf(removeDevices));
							}
						}
						Prefs.getInstance()
								.putString("SelectDevices",
										Prefs.getInstance()
												.getInt("SelectUserID"),
										selected);
					}
					// Replaces the requested user's row with the new item and marks its user as
					// loaded, so later expands read the local tables. Its child users and then its
					// devices are inserted right below.
					if (parentItem != null) {
						for (int i = 0; i < App.getInstance().getItems().size(); i++) {
							if (App.getInstance().getItems().get(i).type == 0
									&& App.getInstance().getItems().get(i).getUser().getId() == parentItem.getUser().getId()) {
								parentItem.getUser().setChildrenLoaded(true);
								App.getInstance().getItems().remove(i);
								App.getInstance().getItems().add(i, parentItem);

								List<ListItem> childrenList = userDao.getChildUsers(App.getInstance().getItems().get(i).getUser().getId());
								childrenList.addAll(deviceDao.getDevices(App.getInstance().getItems().get(i).getUser().getId()));
								App.getInstance().getItems().addAll(i + 1, childrenList);
								break;
							}
						}
					}
					deviceAdapter.notifyDataSetChanged();
				} else if (code == 2)
					ToastHelper.makeText(R.string.no_data).show();
				else
					ToastHelper.makeText(R.string.get_data_fail).show();
			} else if (taskId == TASK_GET_LOCATION_LIST) {
				JSONObject json = new JSONObject(result);
				int code = json.getInt("Code");
				if (code == 1) {
					// The selection is read again here because the user may have cleared it while
					// the request was pending; then the reply is ignored.
					final String deviceIds = Prefs.getInstance().getString("SelectDevices", Prefs.getInstance().getInt("SelectUserID"));
					if (TextUtils.isEmpty(deviceIds)) return;
					JSONArray array = json.getJSONArray("LocationList");
					for (int i = 0; i < array.length(); i++) {
						JSONObject object = array.getJSONObject(i);
						DeviceStatus status = new DeviceStatus();
						status.setId(object.getInt("DeviceID"));
						status.setName(object.getString("DeviceName"));
						status.setUtcDate(object.getString("DeviceUtcDate"));
						status.setLatitude(object.getDouble("Latitude"));
						status.setLongitude(object.getDouble("Longitude"));
						status.setOLat(object.getDouble("OLat"));
						status.setOLng(object.getDouble("OLng"));
						status.setCourse(object.getString("Course"));
						status.setSpeed(object.getString("Speed"));
						status.setCarNowStatus(object.getString("CarNowStatus"));
						status.setStatus(object.getString("Status"));
						status.setStopTime(object.getString("CarStopTime"));
						status.setIcon(object.getInt("icon"));
						status.setBattery(object.getInt("battery"));
						status.setServerDate(object.getString("ServerUtcDate"));
						status.setBatdj(object.getInt("batdj"));
						status.setShowMap(object.getInt("showMap") == 1);

						// A shown device keeps its previous address only when its coordinates are
						// exactly unchanged and an address was already stored. A device that
						// moved, or has no address yet, gets a new GetAddress request. Its status
						// then replaces the old entry.
						if (status.isShowMap()) {
							locationDao.put(status);
							if (deviceMarkers.get(
									object.getInt("DeviceID")) != null) {
								if (
										deviceMarkers.get(object.getInt("DeviceID")).getLatitude() ==
												object.getDouble("Latitude") &&
												deviceMarkers.get(object.getInt("DeviceID")).getLongitude() ==
														object.getDouble("Longitude")
										) {
									if (!TextUtils.isEmpty(deviceMarkers.get(object.getInt("DeviceID")).getAddress()))
										status.setAddress(deviceMarkers.get(object.getInt("DeviceID")).getAddress());
									else
										requestAddress(status);
								} else
									requestAddress(status);
							} else
								requestAddress(status);
							deviceMarkers.put(
									object.getInt("DeviceID"), status);
						} else {
							// A device the server hides closes the panel if it is the selected
							// one, and is dropped from the cache and from deviceMarkers.
							if (Prefs.getInstance()
									.getInt("SelectDeviceID") == status.getId())
								showDeviceInfo(null, false);
							locationDao.remove(status.getId());
							if (deviceMarkers.containsKey(status.getId()))
								deviceMarkers.remove(status.getId());
						}
					}
					// The redraw fits the map on the first load and while a device lock is on;
					// after the first reply, later polls keep the user's view.
					refreshMarkers(firstLoad || deviceLocked);
					if (firstLoad)
						firstLoad = false;
				}
			} else if (taskId == TASK_GET_ADDRESS) {
				JSONObject json = new JSONObject(result);
				// The reply is ignored when the device's marker is gone. Otherwise the address is
				// stored on its status, and the panel text changes only when the device is still
				// the selected one.
				if (json.getInt("Code") == 1 && deviceMarkers.containsKey(json.getInt("DeviceID"))) {
					deviceMarkers.get(
							json.getInt("DeviceID")).setAddress(
							json.getString("Address"));
					if (json.getInt("DeviceID") == Prefs.getInstance()
							.getInt("SelectDeviceID")) {
						if (!TextUtils.isEmpty(json.getString("Address")))
							addressView.setText(getResources().getString(
									R.string.address)
									+ getResources().getString(R.string.mh)
									+ json.getString("Address"));
						else
							addressView
									.setText(getResources().getString(
											R.string.address)
											+ getResources().getString(
											R.string.mh)
											+ getResources().getString(
											R.string.no_data));
					}
					addressView.setVisibility(View.VISIBLE);
				}
			} else if (taskId == TASK_SEND_COMMAND) {
				// The command service answers in plain text. Each negative code maps to its own
				// message, and any other reply counts as success.
				if (result.equals("-1"))
					Toast.makeText(this, R.string.device_notexist,
							Toast.LENGTH_LONG).show();
				else if (result.equals("-2"))
					Toast.makeText(this, R.string.device_offline,
							Toast.LENGTH_LONG).show();
				else if (result.equals("-3"))
					Toast.makeText(this, R.string.command_send_failed,
							Toast.LENGTH_LONG).show();
				else if (result.equals("-4"))
					Toast.makeText(this, R.string.command_invalid,
							Toast.LENGTH_LONG).show();
				else if (result.equals("-5"))
					Toast.makeText(this, R.string.command_save,
							Toast.LENGTH_LONG).show();
				else if (result.equals("-9"))
					Toast.makeText(this, R.string.shutdown_state_can_not_send_commands,
							Toast.LENGTH_LONG).show();
				else
					Toast.makeText(this, R.string.commandsendsuccess,
							Toast.LENGTH_LONG).show();
				return;
			} else if (taskId == TASK_VALID_APP_LOGIN) {
				// The login check answers in plain text, where "0" means the login is no longer
				// valid. It then clears auto-login, the remembered names and passwords for every
				// login mode, and the server settings. For device logins (LoginMode 2) it also
				// clears the selection. It finally clears App data, closes the app's activities,
				// stops the service and starts Loading in a new task.
				int loginValid = Integer.parseInt(result);
				if (loginValid == 0) {
					Prefs.getInstance().putBoolean("LoginAuto", false);
					Prefs.getInstance().putBoolean("IMEIRemPwd", false);
					Prefs.getInstance().putBoolean("CarPlateRemPwd", false);
					Prefs.getInstance().putBoolean("UserRemPwd", false);
					Prefs.getInstance().putString("LoginUser", "");
					Prefs.getInstance().putString("LoginUserPwd", "");
					Prefs.getInstance().putString("LoginIMEI", "");
					Prefs.getInstance().putString("LoginIMEIPwd", "");
					Prefs.getInstance().putString("LoginCarPlate", "");
					Prefs.getInstance().putString("LoginCarPlatePwd", "");
					Prefs.getInstance().putString("Server", "");
					Prefs.getInstance().putString("ServerPath", "");
					if (Prefs.getInstance().getInt("LoginMode") == 2)
						Prefs.getInstance().putString("SelectDevices", Prefs.getInstance().getInt("SelectUserID"), "");
					App.getInstance().clearData();
					App.exitApp();
					stopService(
							new Intent(activity, MService.class));
					Intent intent = new Intent(activity, Loading.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
				return;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Marks the screen resumed before calling onFinish so requestLocationList is allowed to send.
	 * That gives an immediate fetch and a fresh countdown each time the screen returns; the
	 * header, badge and buttons are then redrawn for any changes made elsewhere.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		isResumed = true;
		refreshTimer.onFinish();
		refreshHeader();
		updateUnreadBadge();
		updateCommandButtons(false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		isResumed = false;
		unregisterUnreadReceiver();
	}

	/**
	 * Cancelling the timer stops polling while the screen is hidden; onResume restarts it.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		isResumed = false;
		refreshTimer.cancel();
	}

	/**
	 * A successful search resets the tree to the root user and reloads its children. Markers are
	 * cleared when the new selection is empty. A ChangeID of 1 sets firstLoad and refetches
	 * locations so the map fits the new selection.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
			App.getInstance().getItems().clear();
			App.getInstance().getItems().add(
					userDao.getRootItem(Prefs.getInstance()
							.getInt("SelectUserID")));
			requestDeviceList(Prefs.getInstance().getInt("SelectUserID"), Prefs.getInstance().getString("SelectDevices", Prefs.getInstance().getInt("SelectUserID")));
			if (TextUtils.isEmpty(Prefs.getInstance()
					.getString("SelectDevices", Prefs.getInstance()
							.getInt("SelectUserID")))) {
				deviceMarkers.clear();
				map.clearMarkers();
			}
			if (data.getIntExtra("ChangeID", 0) == 1) {
				firstLoad = true;
				requestLocationList();
			}
		}
	}

	/**
	 * The back key closes an open drawer. Otherwise a first press shows a toast and a second press
	 * within 2000 ms exits: a press at 1500 ms exits, one at 2500 ms shows the toast again.
	 * Returning true keeps the default back handling from running.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if (canExitApp) {
				if (System.currentTimeMillis() - lastBackPressTime > 2000) {
					ToastHelper.makeText(R.string.press_exit).show();
					lastBackPressTime = System.currentTimeMillis();
				} else {
					finish();
					overridePendingTransition(R.anim.slide_up_in, R.anim.slide_down_out);
					System.exit(0);
					super.onBackPressed();
				}
			} else
				drawerLayout.closeDrawer(currentDrawer);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Caches a list row's views in the row's tag so getView does not search for them on every
	 * bind.
	 */
	class ViewHolder {
		TextView nameView;
		ImageView selectIcon, typeIcon, moreIcon;
		ImageButton refreshButton;
	}

	/**
	 * Turns CountDownTimer into a repeating poll: onFinish fetches and then starts the same timer
	 * again, so the label shows the seconds left until the next fetch.
	 */
	class RefreshTimer extends CountDownTimer {
		public RefreshTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			requestLocationList();
			// refreshTimer is the field holding this same instance, so the countdown restarts from
			// 10 seconds.
			refreshTimer.start();
		}

		@Override
		public void onTick(long millisUntilFinished) {
			DecimalFormat twoDigits = new DecimalFormat("00");
			// Shows whole seconds left in two digits: 9500 ms becomes 9, printed as "09".
			timerView.setText(twoDigits.format(millisUntilFinished / 1000));
		}
	}

	/**
	 * Keeps drawerOpen and canExitApp in step with the drawer's real state, including opens and
	 * closes not caused by btn_left.
	 */
	private class DrawerListener extends DrawerLayout.SimpleDrawerListener {
		@Override
		public void onDrawerSlide(View drawerView, float slideOffset) {
			if (drawerView == leftDrawer) ;
		}

		@Override
		public void onDrawerOpened(View drawerView) {

			// Any open drawer makes the back key close it instead of exiting, and the list is
			// refreshed because rows may have changed while it was closed.
			canExitApp = false;
			if (drawerView == leftDrawer) {
				drawerOpen = true;
				deviceAdapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onDrawerClosed(View drawerView) {

			canExitApp = true;
			if (drawerView == leftDrawer)
				drawerOpen = false;
		}
	}

	/**
	 * Creates the map fragment with its arguments and places it in content_frame. The object
	 * exists as soon as it is constructed, so onCreate can set listeners on it right after this
	 * call.
	 */
	private void initMap() {
		map = new YWMap();
		Bundle bundle = new Bundle();
		bundle.putString("key", "");
		map.setArguments(bundle);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_frame, map).commit();
	}

}
