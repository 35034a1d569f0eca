/*
 * An immutable coordinate pair. Both values are final, set only by the constructor, and not
 * range-checked.
 */
package com.yw.model;

/** A point on the map. */
public class YWLatLng {
	private final double latitude;
	private final double longitude;

	public YWLatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
