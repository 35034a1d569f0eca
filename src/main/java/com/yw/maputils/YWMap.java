// Stand-in for a map SDK's map fragment: a plain View that keeps the markers, the line, the zoom and the centre and draws them on a blank Mercator grid.
package com.yw.maputils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.yw.model.YWLatLng;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * A Fragment whose view, MapView, draws a plain grid in Web Mercator at the current centre and
 * zoom, with one line and two layers of markers over it. Every public change only stores state and
 * invalidates the view, which redraws everything from these fields. Touch drags move the centre,
 * and taps select markers. Between onStart and onStop the fragment also follows the phone's
 * location.
 */
public class YWMap extends Fragment {

	public interface OnLocationUpdateListener {
		/**
		 * Receives every phone fix, including the last known one that onStart replays.
		 */
		void onLocationUpdate(double lat, double lng);
	}

	/** Called when a device marker is tapped; returning false lets the map select it. */
	public interface OnMarkerSelectListener {
		boolean onMarkerSelect(String title, boolean selected);
	}

	/** Called when the map is first shown and, while it is interactive, whenever a drag of it ends. */
	public interface OnMapIdleListener {
		void onMapIdle();
	}

	/**
	 * Zoom is clamped to the MIN_ZOOM to MAX_ZOOM range. At zoom z the world is TILE·2^z pixels
	 * wide: 256 pixels at zoom 0, and 2048 at the starting zoom of 3.
	 */
	private static final float MIN_ZOOM = 2, MAX_ZOOM = 19, DETAIL_ZOOM = 15, TILE = 256;

	private static class Marker {
		/**
		 * The title is the marker's key in its map. The device flag decides whether an icon is
		 * centred on its point and whether a tap can hit it.
		 */
		final String title;
		final double lat, lng;
		final int icon;
		final View view;
		final boolean device;

		Marker(String title, double lat, double lng, int icon, View view, boolean device) {
			this.title = title;
			this.lat = lat;
			this.lng = lng;
			this.icon = icon;
			this.view = view;
			this.device = device;
		}
	}

	// A device has an icon marker and a view marker under one title, so the two kinds are kept apart.
	private final LinkedHashMap<String, Marker> iconMarkers = new LinkedHashMap<>();
	private final LinkedHashMap<String, Marker> viewMarkers = new LinkedHashMap<>();
	/**
	 * Title of the highlighted marker. When no marker has this title, nothing is highlighted.
	 */
	private String selected;
	/**
	 * Ends of the single line that is drawn; drawLine and clearRoute always set both together.
	 */
	private YWLatLng lineStart, lineEnd;
	private double centerLat, centerLng;
	private float zoom = 3;
	/**
	 * interactive gates only the idle report after a drag.
	 */
	private boolean satellite, followMe, interactive = true;

	private OnLocationUpdateListener locationListener;
	private OnMarkerSelectListener markerListener;
	private OnMapIdleListener idleListener;

	/**
	 * Null before onCreateView and after onDestroyView. refresh checks for null, so setters may be
	 * called with no view, and their state shows once a view exists.
	 */
	private MapView mapView;
	private LocationManager locationManager;

	/**
	 * Registered in onStart and removed in onStop.
	 */
	private final LocationListener phoneLocation = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			// Following recentres on each fix without changing the zoom.
			if (followMe)
				centerMap(location.getLatitude(), location.getLongitude(), false);
			if (locationListener != null)
				locationListener.onLocationUpdate(location.getLatitude(), location.getLongitude());
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mapView = new MapView(inflater.getContext());
		return mapView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mapView = null;
	}

	@Override
	public void onStart() {
		super.onStart();
		Context context = getContext();
		// Without fine location permission, nothing is requested and locationManager stays null,
		// so onStop has nothing to remove.
		if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
			return;
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location last = null;
		// Each enabled provider gets updates every 5 s or 5 m. The last known fix from the later
		// provider that has one wins, so a GPS fix replaces a network fix.
		for (String provider : new String[] { LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER }) {
			if (!locationManager.isProviderEnabled(provider))
				continue;
			locationManager.requestLocationUpdates(provider, 5000, 5, phoneLocation);
			Location known = locationManager.getLastKnownLocation(provider);
			if (known != null)
				last = known;
		}
		// Replaying the last known fix updates the map and the listener at once, without waiting
		// for the first new update.
		if (last != null)
			phoneLocation.onLocationChanged(last);
	}

	@Override
	public void onStop() {
		super.onStop();
		if (locationManager != null)
			locationManager.removeUpdates(phoneLocation);
		// Cleared so that a later onStart makes a fresh request.
		locationManager = null;
	}

	public void setOnLocationUpdateListener(OnLocationUpdateListener listener) {
		locationListener = listener;
	}

	public void setOnMarkerSelectListener(OnMarkerSelectListener listener) {
		markerListener = listener;
	}

	public void setOnMapIdleListener(OnMapIdleListener listener) {
		idleListener = listener;
	}

	/** A plain icon (such as the phone's position), drawn standing on its point; taps pass through it. */
	public void addIconMarker(double lat, double lng, int drawableRes, String title, boolean select) {
		// With device false, the icon is drawn with its bottom edge at the point and is never hit
		// by tap.
		putMarker(iconMarkers, title, new Marker(title, lat, lng, drawableRes, null, false), select);
	}

	/** A view (such as a device's name label), drawn above its point. */
	public void addViewMarker(double lat, double lng, View view, String title, boolean select) {
		// The view has no parent to size it, so it is measured unbounded and laid out at its
		// natural size. That size sets both where onDraw places it and its tap area.
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		putMarker(viewMarkers, title, new Marker(title, lat, lng, 0, view, true), select);
	}

	/** A device's icon, centred on its point; tapping it calls the OnMarkerSelectListener. */
	public void addDeviceIconMarker(double lat, double lng, int drawableRes, String title, boolean select) {
		putMarker(iconMarkers, title, new Marker(title, lat, lng, drawableRes, null, true), select);
	}

	private void putMarker(LinkedHashMap<String, Marker> markers, String title, Marker marker, boolean select) {
		// Removing before putting moves a replaced marker to the end of the insertion order. The
		// newest marker is then drawn on top and checked last by tap, so it wins the hit.
		markers.remove(title);
		markers.put(title, marker);
		if (select)
			selected = title;
		refresh();
	}

	private static void toFront(LinkedHashMap<String, Marker> markers, String title) {
		Marker marker = markers.remove(title);
		if (marker != null)
			markers.put(title, marker);
	}

	/** Draws the marker with this title highlighted. */
	public void selectMarker(int id) {
		// Titles are ids as decimal strings, so a marker meant for selectMarker, focusMarker or
		// refreshMarker must have String.valueOf(id) as its title.
		selected = String.valueOf(id);
		refresh();
	}

	/** Brings the markers with this title in front of the others. */
	public void focusMarker(int id) {
		// Moving the marker to the end of the insertion order makes it last in both drawing and
		// hit-testing.
		toFront(iconMarkers, String.valueOf(id));
		toFront(viewMarkers, String.valueOf(id));
		refresh();
	}

	/** Lays out the view marker with this title again, after its view has changed. */
	public void refreshMarker(int id) {
		Marker marker = viewMarkers.get(String.valueOf(id));
		if (marker != null)
			addViewMarker(marker.lat, marker.lng, marker.view, String.valueOf(id), false);
	}

	public void clearMarkers() {
		iconMarkers.clear();
		viewMarkers.clear();
		refresh();
	}

	public void drawLine(YWLatLng start, YWLatLng end) {
		lineStart = start;
		lineEnd = end;
		refresh();
	}

	public void clearRoute() {
		lineStart = null;
		lineEnd = null;
		refresh();
	}

	/** Moves the centre there; zoomIn also zooms to street level. */
	public void centerMap(double lat, double lng, boolean zoomIn) {
		centerLat = lat;
		centerLng = lng;
		if (zoomIn)
			zoom = DETAIL_ZOOM;
		refresh();
	}

	/** True when the point lies inside the given layout's area (the layout covering the map). */
	public boolean focusMarkerCheck(double lat, double lng, RelativeLayout layout) {
		// Uses the layout's size rather than the map view's, so the result matches the map only
		// when the two are the same size.
		double x = screenX(lng, layout.getWidth()), y = screenY(lat, layout.getHeight());
		return x >= 0 && y >= 0 && x <= layout.getWidth() && y <= layout.getHeight();
	}

	/** Centres and zooms the map so that all the points are in view. */
	public void fitBounds(List<YWLatLng> points) {
		if (points.isEmpty())
			return;
		// World coordinates lie in 0..1, so these starting values are replaced by the first point.
		double minX = 1, maxX = 0, minY = 1, maxY = 0;
		for (YWLatLng point : points) {
			minX = Math.min(minX, worldX(point.getLongitude()));
			maxX = Math.max(maxX, worldX(point.getLongitude()));
			minY = Math.min(minY, worldY(point.getLatitude()));
			maxY = Math.max(maxY, worldY(point.getLatitude()));
		}
		// These invert worldX and worldY. Latitude comes from lat = atan(sinh(π(1−2y))), where 2y
		// = minY+maxY; a single point at 0,0 gives x = y = 0.5 and a centre of 0,0.
		centerLng = (minX + maxX) / 2 * 360 - 180;
		centerLat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - (minY + maxY)))));
		// The zoom changes only once the view has a size; before then only the centre moves.
		if (mapView != null && mapView.getWidth() > 0) {
			// fit is the largest 2^zoom at which the box fills 80% of the tighter of width and
			// height. The 1e-9 floor keeps a zero span from dividing by zero, and setZoom then
			// caps the result at MAX_ZOOM. Example: a span of 0.01 on a 1000-px-wide view gives
			// 800/256/0.01 = 312.5, log2 ≈ 8.3, so zoom 8.
			double fit = Math.min(mapView.getWidth() * 0.8 / TILE / Math.max(maxX - minX, 1e-9),
					mapView.getHeight() * 0.8 / TILE / Math.max(maxY - minY, 1e-9));
			setZoom((float) Math.floor(Math.log(fit) / Math.log(2)));
		}
		refresh();
	}

	/** Distance in metres along the earth's surface (haversine). */
	public double getDistance(YWLatLng from, YWLatLng to) {
		double dLat = Math.toRadians(to.getLatitude() - from.getLatitude());
		double dLng = Math.toRadians(to.getLongitude() - from.getLongitude());
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(from.getLatitude()))
				* Math.cos(Math.toRadians(to.getLatitude())) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		// 6371000 is the earth's mean radius in metres.
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	public float getZoom() {
		return zoom;
	}

	public void setZoom(float zoom) {
		// Example: zoomIn at 19 stays at 19, and zoomOut at 2 stays at 2. Fractional values are
		// kept as given.
		this.zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
		refresh();
	}

	public void zoomIn() {
		setZoom(zoom + 1);
	}

	public void zoomOut() {
		setZoom(zoom - 1);
	}

	public void setSatellite(boolean satellite) {
		this.satellite = satellite;
		refresh();
	}

	/** While on, the map keeps the phone's position in its centre. */
	public void setFollowMe(boolean followMe) {
		// Does not recentre now; the next phone fix does.
		this.followMe = followMe;
	}

	/** Whether the map goes on reporting idle after a drag; it can be dragged either way. */
	public void setInteractive(boolean interactive) {
		this.interactive = interactive;
	}

	private void refresh() {
		if (mapView != null)
			mapView.invalidate();
	}

	// Web Mercator: the world as a square of side 1.
	private static double worldX(double lng) {
		// Example: longitude −180 maps to 0, 0 maps to 0.5, and 180 maps to 1.
		return (lng + 180) / 360;
	}

	private static double worldY(double lat) {
		// Latitude is clamped to ±85° because Mercator y grows without bound toward the poles. At
		// 0° the result is 0.5, and north lies toward 0.
		double sin = Math.sin(Math.toRadians(Math.max(-85, Math.min(85, lat))));
		return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
	}

	private double scale() {
		return TILE * Math.pow(2, zoom);
	}

	private double screenX(double lng, int width) {
		// Offsets are measured from the centre, so the centre lands mid-view. Nothing wraps, so a
		// point across ±180° from the centre falls off one side.
		return (worldX(lng) - worldX(centerLng)) * scale() + width / 2.0;
	}

	private double screenY(double lat, int height) {
		return (worldY(lat) - worldY(centerLat)) * scale() + height / 2.0;
	}

	private class MapView extends View {

		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final int touchSlop;
		private float downX, downY, lastX, lastY;
		private boolean dragging, shown;

		MapView(Context context) {
			super(context);
			touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			// shown limits the first idle report to once per MapView. post delivers it after the
			// current layout pass. If no listener is set when the first size arrives, this view
			// never sends that report.
			if (!shown && w > 0 && idleListener != null) {
				shown = true;
				post(() -> idleListener.onMapIdle());
			}
		}

		@Override
		protected void onDraw(Canvas canvas) {
			int w = getWidth(), h = getHeight();
			canvas.drawColor(satellite ? Color.rgb(0x3b, 0x55, 0x3a) : Color.rgb(0xee, 0xeb, 0xe3));
			paint.setColor(satellite ? Color.rgb(0x52, 0x6e, 0x50) : Color.rgb(0xd8, 0xd4, 0xc8));
			paint.setStrokeWidth(1);
			// cx and cy are the world-pixel coordinates of the view's top-left corner. Grid lines
			// fall every TILE world pixels, offset by cx and cy modulo TILE.
			double cx = worldX(centerLng) * scale() - w / 2.0, cy = worldY(centerLat) * scale() - h / 2.0;
			for (double x = -(cx % TILE); x < w; x += TILE)
				canvas.drawLine((float) x, 0, (float) x, h, paint);
			for (double y = -(cy % TILE); y < h; y += TILE)
				canvas.drawLine(0, (float) y, w, (float) y, paint);
			if (lineStart != null) {
				paint.setColor(Color.rgb(0x1e, 0x88, 0xe5));
				paint.setStrokeWidth(6);
				canvas.drawLine((float) screenX(lineStart.getLongitude(), w), (float) screenY(lineStart.getLatitude(), h),
						(float) screenX(lineEnd.getLongitude(), w), (float) screenY(lineEnd.getLatitude(), h), paint);
			}
			// Icons are drawn before view markers, so labels always lie above every icon.
			for (Marker marker : new ArrayList<>(iconMarkers.values()))
				drawIcon(canvas, marker);
			for (Marker marker : new ArrayList<>(viewMarkers.values())) {
				canvas.save();
				canvas.translate(left(marker), top(marker));
				marker.view.draw(canvas);
				canvas.restore();
			}
		}

		private void drawIcon(Canvas canvas, Marker marker) {
			Drawable icon = getContext().getDrawable(marker.icon);
			int x = (int) screenX(marker.lng, getWidth()), y = (int) screenY(marker.lat, getHeight());
			int iw = icon.getIntrinsicWidth(), ih = icon.getIntrinsicHeight();
			// Device icons are centred on their point; other icons stand on it with their bottom
			// edge at the point.
			int top = marker.device ? y - ih / 2 : y - ih;
			if (marker.title.equals(selected)) {
				paint.setColor(Color.argb(0x60, 0x1e, 0x88, 0xe5));
				// The highlight circle is centred on the icon, with a radius of 0.8 times its
				// larger side.
				canvas.drawCircle(x, top + ih / 2f, Math.max(iw, ih) * 0.8f, paint);
			}
			icon.setBounds(x - iw / 2, top, x + iw / 2, top + ih);
			icon.draw(canvas);
		}

		// A view marker stands above its point, clear of a device icon with the same title there.
		private int left(Marker marker) {
			return (int) screenX(marker.lng, getWidth()) - marker.view.getWidth() / 2;
		}

		private int top(Marker marker) {
			Marker icon = iconMarkers.get(marker.title);
			// The lift of half the icon's height puts the label's bottom at the top edge of a
			// device icon centred on the same point.
			int lift = icon == null ? 0 : getContext().getDrawable(icon.icon).getIntrinsicHeight() / 2;
			return (int) screenY(marker.lat, getHeight()) - lift - marker.view.getHeight();
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = lastX = event.getX();
				downY = lastY = event.getY();
				dragging = false;
				// Returning true on DOWN claims the gesture, so the MOVE and UP events reach this
				// view.
				return true;
			case MotionEvent.ACTION_MOVE:
				// A finger that never moves beyond the touch slop counts as a tap, not a drag.
				if (!dragging && Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop)
					dragging = true;
				if (dragging) {
					// The finger's pixel movement divided by scale is the shift in world units.
					// The centre moves the opposite way, so the map follows the finger.
					double x = worldX(centerLng) - (event.getX() - lastX) / scale();
					double y = worldY(centerLat) - (event.getY() - lastY) / scale();
					// x is wrapped into 0..1, so dragging past ±180° carries on around the world.
					// y is not wrapped; it is turned back into latitude, where y = 0.5 gives 0°.
					centerLng = (x - Math.floor(x)) * 360 - 180;
					centerLat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
					// The last position is updated on each move, so each event shifts the map by
					// its own delta only.
					lastX = event.getX();
					lastY = event.getY();
					invalidate();
				}
				return true;
			case MotionEvent.ACTION_UP:
				if (dragging) {
					// After a drag, idle is reported only while interactive. Taps never report
					// idle.
					if (interactive && idleListener != null)
						idleListener.onMapIdle();
				} else {
					tap(event.getX(), event.getY());
				}
				return true;
			}
			// Other actions, such as ACTION_CANCEL, fall to View's default handling, so a
			// cancelled gesture produces neither idle nor tap.
			return super.onTouchEvent(event);
		}

		private void tap(float x, float y) {
			String hit = null;
			// Each match overwrites hit, so the last marker in drawing order wins. View markers
			// are checked after icons and so take precedence over them.
			for (Marker marker : iconMarkers.values()) {
				Drawable icon = getContext().getDrawable(marker.icon);
				// Only device icons are tested, using a box centred on the point just as they are
				// drawn.
				if (marker.device && Math.abs(x - screenX(marker.lng, getWidth())) <= icon.getIntrinsicWidth() / 2f
						&& Math.abs(y - screenY(marker.lat, getHeight())) <= icon.getIntrinsicHeight() / 2f)
					hit = marker.title;
			}
			for (Marker marker : viewMarkers.values()) {
				int left = left(marker), top = top(marker);
				if (x >= left && x <= left + marker.view.getWidth() && y >= top && y <= top + marker.view.getHeight())
					hit = marker.title;
			}
			if (hit == null)
				return;
			// The second argument tells the listener whether the hit marker is already the
			// highlighted one.
			if (markerListener == null || !markerListener.onMarkerSelect(hit, hit.equals(selected)))
				selected = hit;
			invalidate();
		}
	}
}
