/*
 * Holds one device's last reported position and state, filled through setters and read by the
 * screens. Most getters return the stored value unchanged. A few derive display text: getDirection
 * turns the numeric course into a compass word, getTimeText turns the stop time into a
 * day/hour/minute string through TextFormat, and the two Value getters format oLat and oLng to six
 * decimals. No input is validated when it is set; bad text is handled only when it is read.
 */
package com.yw.model;

import com.yw.utils.TextFormat;

import java.util.Locale;

/** A device's last position as GetLocation / GetLocationList report it; one field per reply key. */
public class DeviceStatus {
	/** The compass points MainUser tells apart, clockwise from north in 45 degree steps. */
	private static final String[] DIRECTIONS = { "due north", "northeast", "due east", "southeast",
			"due south", "southwest", "due west", "northwest" };

	private int id;
	private String name;
	private String utcDate;
	private double latitude;
	private double longitude;
	/**
	 * Set apart from latitude and longitude, and read only as formatted text through
	 * getLatitudeValue and getLongitudeValue.
	 */
	private double oLat;
	private double oLng;
	private String course;
	private String speed;
	private String carNowStatus;
	private String status;
	private String stopTime;
	private int icon;
	private int battery;
	private String serverDate;
	private int batdj;
	private boolean showMap;
	private String address;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUtcDate() {
		return utcDate;
	}

	public void setUtcDate(String utcDate) {
		this.utcDate = utcDate;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public void setOLat(double oLat) {
		this.oLat = oLat;
	}

	public void setOLng(double oLng) {
		this.oLng = oLng;
	}

	/** The device's own (OLat) latitude as text, for a geo: link. */
	public String getLatitudeValue() {
		// Locale.US keeps the decimal separator a dot whatever the phone's locale, and %.6f always
		// gives six decimals: 22.5 becomes "22.500000".
		return String.format(Locale.US, "%.6f", oLat);
	}

	/** The device's own (OLng) longitude as text, for a geo: link. */
	public String getLongitudeValue() {
		return String.format(Locale.US, "%.6f", oLng);
	}

	public void setCourse(String course) {
		this.course = course;
	}

	/** The Course (degrees from north) as one of the eight DIRECTIONS; "" when there is none. */
	public String getDirection() {
		// Accepts only a plain signed decimal, so a null, blank or non-numeric course gives ""
		// instead of letting parseDouble throw.
		if (course == null || !course.trim().matches("-?\\d+(\\.\\d+)?"))
			return "";
		// Adding 360 before the second modulo folds negative angles into 0..360: -90 gives (-90 %
		// 360 + 360) % 360 = 270.
		double degrees = (Double.parseDouble(course.trim()) % 360 + 360) % 360;
		// Rounding to the nearest 45-degree step centres each sector on its point, and % 8 wraps
		// 337.5 and above back to north. For example, 100 / 45 = 2.22 rounds to 2, giving "due
		// east"; 350 / 45 = 7.78 rounds to 8, and 8 % 8 = 0 gives "due north".
		return DIRECTIONS[(int) Math.round(degrees / 45) % 8];
	}

	public String getSpeed() {
		return speed;
	}

	public void setSpeed(String speed) {
		this.speed = speed;
	}

	public void setCarNowStatus(String carNowStatus) {
		this.carNowStatus = carNowStatus;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setStopTime(String stopTime) {
		this.stopTime = stopTime;
	}

	/** CarStopTime, the value MainUser shows after Stop/Offline. */
	public String getStopTime() {
		return stopTime;
	}

	/** CarStopTime (minutes in the current status) as "1d 2h 5min". */
	public String getTimeText() {
		// The pattern has no minus sign, so a null, blank, negative or non-numeric stop time is
		// passed as 0. The text "90" is passed as 90.0.
		return TextFormat.formatStopTime(stopTime != null && stopTime.trim().matches("\\d+(\\.\\d+)?")
				? Double.parseDouble(stopTime.trim()) : 0);
	}

	public int getIcon() {
		return icon;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	public int getBattery() {
		return battery;
	}

	public void setBattery(int battery) {
		this.battery = battery;
	}

	public String getServerDate() {
		return serverDate;
	}

	public void setServerDate(String serverDate) {
		this.serverDate = serverDate;
	}

	public int getBatdj() {
		return batdj;
	}

	public void setBatdj(int batdj) {
		this.batdj = batdj;
	}

	public boolean isShowMap() {
		return showMap;
	}

	public void setShowMap(boolean showMap) {
		this.showMap = showMap;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}
}
