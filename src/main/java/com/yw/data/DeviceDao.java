/*
 * Maps Device objects to and from the Device table. saveDevice writes every field as a column and
 * upserts through DbHelper.save keyed by DeviceId, and read turns a full row back into a Device.
 * The remaining methods query, update or delete by DeviceId, or by ParentId, which is the owning
 * user's id. getDevices returns only the tree fields through DbHelper.items, not full devices.
 */
package com.yw.data;

import android.content.ContentValues;
import android.database.Cursor;

import com.yw.model.Device;
import com.yw.model.ListItem;

import java.util.ArrayList;
import java.util.List;

/** The stored devices (table Device, one column per server key). */
public class DeviceDao {

	public Device getDevice(int id) {
		// A null projection selects every column, which read needs because it looks each one up by
		// name. DeviceId is the primary key, so at most one row matches.
		Cursor c = DbHelper.db().query("Device", null, "DeviceId=?", DbHelper.args(id), null, null, null);
		try {
			// The finally block closes the cursor even when read throws, for example on a missing
			// column.
			return c.moveToFirst() ? read(c) : null;
		} finally {
			c.close();
		}
	}

	/** The devices of a user as rows of MainUser's tree. */
	public List<ListItem> getDevices(int userId) {
		// Type 1 marks these rows as devices. ParentId links each device to its user, and rows
		// come back ordered by DeviceId.
		return DbHelper.items("Device", 1, "DeviceId", "ParentId", "ParentId=?", DbHelper.args(userId));
	}

	/** Sets the given columns of one device; nothing to set is nothing done. */
	public void updateDevice(int id, ContentValues values) {
		// Unlike saveDevice, this never inserts: when no row has this id, the update changes
		// nothing.
		if (values.size() > 0)
			DbHelper.db().update("Device", values, "DeviceId=?", DbHelper.args(id));
	}

	/** Stores the device: its known (non-null) values over the stored row, or a new row. */
	public void saveDevice(Device device) {
		ContentValues values = new ContentValues();
		// Each key must match a column created in DbHelper.onCreate. String getters that return
		// null are dropped by DbHelper.save. Int getters always return a value, so Model, Level,
		// icon and the other ints are always written, 0 included.
		values.put("DeviceName", device.getDeviceName());
		values.put("SerialNumber", device.getSerialNumber());
		values.put("CellPhone", device.getCellPhone());
		values.put("PhoneNum", device.getPhoneNum());
		values.put("CarNum", device.getCarNum());
		values.put("CarUserName", device.getCarUserName());
		values.put("HireExpireDate", device.getHireExpireDate());
		values.put("Model", device.getModel());
		values.put("model2", device.getModel2());
		values.put("ModelName", device.getModelName());
		// The field nowStatus goes to column CarNowStatus, and stopTime goes to CarStopTime; read
		// maps both back the same way.
		values.put("CarNowStatus", device.getNowStatus());
		values.put("Status", device.getStatus());
		values.put("Speed", device.getSpeed());
		values.put("CarStopTime", device.getStopTime());
		// parentId is text but the column is INTEGER. SQLite's integer affinity stores a numeric
		// string such as "7" as the number 7, which getDevices and deleteDevicesOf then match.
		values.put("ParentId", device.getParentId());
		values.put("IsSelected", device.getIsSelected());
		values.put("Level", device.getLevel());
		values.put("ShowDW", device.getShowDW());
		values.put("sendCommand", device.getSendCommand());
		values.put("icon", device.getIcon());
		values.put("isCall", device.getIsCall());
		values.put("phoneSOS", device.getPhoneSOS());
		values.put("phoneCount", device.getPhoneCount());
		values.put("isLBS", device.getIsLBS());
		values.put("isWifi", device.getIsWifi());
		values.put("IsSOS", device.getIsSOS());
		values.put("IsVibrate", device.getIsVibrate());
		values.put("IsOffLine", device.getIsOffLine());
		values.put("IsLowbat", device.getIsLowbat());
		values.put("IsPowerOff", device.getIsPowerOff());
		values.put("IsEnter", device.getIsEnter());
		values.put("IsExit", device.getIsExit());
		values.put("IsExpired", device.getIsExpired());
		values.put("IsOpen", device.getIsOpen());
		values.put("IsSound", device.getIsSound());
		values.put("IsShake", device.getIsShake());
		// The id is not among the values above; DbHelper.save adds it as the DeviceId key, and an
		// existing row with that id is updated rather than duplicated.
		DbHelper.save("Device", "DeviceId", device.getId(), values);
	}

	public void deleteDevice(int id) {
		DbHelper.db().delete("Device", "DeviceId=?", DbHelper.args(id));
	}

	/**
	 * Removes only the rows whose ParentId equals this user's id; devices filed under other users
	 * are untouched.
	 */
	public void deleteDevicesOf(int userId) {
		DbHelper.db().delete("Device", "ParentId=?", DbHelper.args(userId));
	}

	/** The stored devices whose name holds the text. */
	public List<Device> searchDevices(String name) {
		List<Device> devices = new ArrayList<>();
		// The text is wrapped in % wildcards, so "car" matches "My car 2". A % or _ inside the
		// text also acts as a wildcard. Results are sorted by DeviceName.
		Cursor c = DbHelper.db().query("Device", null, "DeviceName LIKE ?", new String[] { "%" + name + "%" }, null, null, "DeviceName");
		while (c.moveToNext())
			devices.add(read(c));
		c.close();
		return devices;
	}

	public void clear() {
		// Empties the Device table only; the Location and Command rows of those devices remain.
		DbHelper.db().delete("Device", null, null);
	}

	/**
	 * Expects a cursor positioned on a row that holds every Device column, as a query with a null
	 * projection returns.
	 */
	private static Device read(Cursor c) {
		Device device = new Device();
		device.setId(DbHelper.number(c, "DeviceId"));
		device.setDeviceName(DbHelper.text(c, "DeviceName"));
		device.setSerialNumber(DbHelper.text(c, "SerialNumber"));
		device.setCellPhone(DbHelper.text(c, "CellPhone"));
		device.setPhoneNum(DbHelper.text(c, "PhoneNum"));
		device.setCarNum(DbHelper.text(c, "CarNum"));
		device.setCarUserName(DbHelper.text(c, "CarUserName"));
		device.setHireExpireDate(DbHelper.text(c, "HireExpireDate"));
		device.setModel(DbHelper.number(c, "Model"));
		device.setModel2(DbHelper.number(c, "model2"));
		device.setModelName(DbHelper.text(c, "ModelName"));
		device.setNowStatus(DbHelper.text(c, "CarNowStatus"));
		device.setStatus(DbHelper.text(c, "Status"));
		device.setSpeed(DbHelper.text(c, "Speed"));
		device.setStopTime(DbHelper.text(c, "CarStopTime"));
		device.setParentId(DbHelper.text(c, "ParentId"));
		device.setIsSelected(DbHelper.text(c, "IsSelected"));
		device.setLevel(DbHelper.number(c, "Level"));
		device.setShowDW(DbHelper.number(c, "ShowDW"));
		device.setSendCommand(DbHelper.text(c, "sendCommand"));
		device.setIcon(DbHelper.number(c, "icon"));
		device.setIsCall(DbHelper.text(c, "isCall"));
		device.setPhoneSOS(DbHelper.text(c, "phoneSOS"));
		device.setPhoneCount(DbHelper.number(c, "phoneCount"));
		device.setIsLBS(DbHelper.text(c, "isLBS"));
		device.setIsWifi(DbHelper.text(c, "isWifi"));
		device.setIsSOS(DbHelper.text(c, "IsSOS"));
		device.setIsVibrate(DbHelper.text(c, "IsVibrate"));
		device.setIsOffLine(DbHelper.text(c, "IsOffLine"));
		device.setIsLowbat(DbHelper.text(c, "IsLowbat"));
		device.setIsPowerOff(DbHelper.text(c, "IsPowerOff"));
		device.setIsEnter(DbHelper.text(c, "IsEnter"));
		device.setIsExit(DbHelper.text(c, "IsExit"));
		device.setIsExpired(DbHelper.text(c, "IsExpired"));
		device.setIsOpen(DbHelper.text(c, "IsOpen"));
		device.setIsSound(DbHelper.text(c, "IsSound"));
		device.setIsShake(DbHelper.text(c, "IsShake"));
		return device;
	}
}
