/*
 * Keeps one Location row per device. put upserts the newest position through DbHelper.save, so any
 * null fields leave the stored ones in place, and remove deletes the row.
 */
package com.yw.data;

import android.content.ContentValues;

import com.yw.model.DeviceStatus;

/** The last known location of each device shown on the map (table Location). */
public class DeviceCache {

	public void put(DeviceStatus status) {
		ContentValues values = new ContentValues();
		values.put("Latitude", status.getLatitude());
		values.put("Longitude", status.getLongitude());
		values.put("Speed", status.getSpeed());
		values.put("Status", status.getStatus());
		values.put("DeviceUtcDate", status.getUtcDate());
		DbHelper.save("Location", "DeviceID", status.getId(), values);
	}

	public void remove(int id) {
		DbHelper.db().delete("Location", "DeviceID=?", DbHelper.args(id));
	}
}
