/*
 * Keeps a log of commands sent to devices: save appends one row per call, and getCommands reads a
 * device's rows back into DeviceConfig objects. Both fetch the database from DbHelper.db() on
 * every call.
 */
package com.yw.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.yw.model.DeviceConfig;

import java.util.ArrayList;
import java.util.List;

/** The record of the commands sent to devices (table Command), which CommandRecord lists. */
public class CommandSender {

	public CommandSender(Context context) {
	}

	public void save(DeviceConfig config) {
		ContentValues values = new ContentValues();
		values.put("DeviceID", config.deviceId);
		values.put("SendTime", config.sendTime);
		values.put("SendMode", config.sendMode);
		values.put("Command", config.command);
		values.put("Content", config.content);
		// This is a plain insert and not DbHelper.save, because Command is keyed by its own
		// autoincrementing _id. Sending the same command twice therefore stores two rows.
		DbHelper.db().insert("Command", null, values);
	}

	/** The commands recorded for a device, newest first. */
	public List<DeviceConfig> getCommands(int deviceId) {
		List<DeviceConfig> commands = new ArrayList<>();
		// Ordering by _id DESC gives newest first, because AUTOINCREMENT keys only grow and are
		// never reused.
		Cursor c = DbHelper.db().query("Command", null, "DeviceID=?", DbHelper.args(deviceId), null, null, "_id DESC");
		while (c.moveToNext()) {
			DeviceConfig config = new DeviceConfig();
			config.deviceId = DbHelper.number(c, "DeviceID");
			config.sendTime = DbHelper.text(c, "SendTime");
			config.sendMode = DbHelper.number(c, "SendMode");
			config.command = DbHelper.text(c, "Command");
			config.content = DbHelper.text(c, "Content");
			commands.add(config);
		}
		c.close();
		return commands;
	}
}
