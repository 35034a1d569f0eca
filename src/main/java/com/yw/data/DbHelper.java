/*
 * Owns the SQLite file behind the DAO classes in this package. db() hands out the writable
 * database, and onCreate builds the four tables the first time it is opened. The static helpers do
 * the shared work of upserting a row, reading tree rows and reading columns by name. Callers never
 * keep a DbHelper; they call db() each time, so a new App instance gets a fresh helper.
 */
package com.yw.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.yw.model.ListItem;
import com.yw.utils.App;

import java.util.ArrayList;
import java.util.List;

/** The app's one database: users, devices, last locations and sent commands. Column names are the server keys. */
class DbHelper extends SQLiteOpenHelper {
	/**
	 * The one live helper, replaced by db() when App.getInstance() returns a different object.
	 */
	private static DbHelper helper;
	private final App app;

	private DbHelper(App app) {
		super(app, "ocwl.db", null, 1);
		this.app = app;
	}

	/** The database of the running App. */
	static synchronized SQLiteDatabase db() {
		// This is a reference comparison. A helper opened on an earlier App instance is closed
		// before the new one is made, so two helpers never hold the file at once.
		if (helper == null || helper.app != App.getInstance()) {
			if (helper != null)
				helper.close();
			helper = new DbHelper(App.getInstance());
		}
		// getWritableDatabase opens the file, or creates it and runs onCreate the first time.
		return helper.getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE User (UserID INTEGER PRIMARY KEY, UserName TEXT, LoginName TEXT, HeadImg TEXT,"
				+ " ParentID INTEGER, IsSelected TEXT, Level INTEGER, FirstName TEXT, CellPhone TEXT, PrimaryEmail TEXT,"
				+ " Address TEXT, IsSOS TEXT, IsVibrate TEXT, IsOffLine TEXT, IsLowbat TEXT, IsPowerOff TEXT, IsEnter TEXT,"
				+ " IsExit TEXT, IsExpired TEXT, IsOpen TEXT, IsSound TEXT, IsShake TEXT)");
		db.execSQL("CREATE TABLE Device (DeviceId INTEGER PRIMARY KEY, DeviceName TEXT, SerialNumber TEXT,"
				+ " CellPhone TEXT, PhoneNum TEXT, CarNum TEXT, CarUserName TEXT, HireExpireDate TEXT, Model INTEGER,"
				+ " model2 INTEGER, ModelName TEXT, CarNowStatus TEXT, Status TEXT, Speed TEXT, CarStopTime TEXT,"
				+ " ParentId INTEGER, IsSelected TEXT, Level INTEGER, ShowDW INTEGER, sendCommand TEXT, icon INTEGER,"
				+ " isCall TEXT, phoneSOS TEXT, phoneCount INTEGER, isLBS TEXT, isWifi TEXT, IsSOS TEXT, IsVibrate TEXT,"
				+ " IsOffLine TEXT, IsLowbat TEXT, IsPowerOff TEXT, IsEnter TEXT, IsExit TEXT, IsExpired TEXT, IsOpen TEXT,"
				+ " IsSound TEXT, IsShake TEXT)");
		// DeviceID is the primary key here, so each device has at most one Location row: its
		// latest position.
		db.execSQL("CREATE TABLE Location (DeviceID INTEGER PRIMARY KEY, Latitude REAL, Longitude REAL, Speed TEXT,"
				+ " Status TEXT, DeviceUtcDate TEXT)");
		// The separate autoincrement key lets one device have any number of command rows.
		db.execSQL("CREATE TABLE Command (_id INTEGER PRIMARY KEY AUTOINCREMENT, DeviceID INTEGER, SendTime TEXT,"
				+ " SendMode INTEGER, Command TEXT, Content TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Wraps an id as the single bind argument for a "column=?" selection; for example, 42 becomes
	 * {"42"}.
	 */
	static String[] args(int id) {
		return new String[] { String.valueOf(id) };
	}

	/** Updates the row whose key column is id with the non-null values, or inserts it when there is none. */
	static void save(String table, String key, int id, ContentValues values) {
		// Null-valued keys are collected first and removed afterwards, so the key set is never
		// changed while it is being iterated.
		List<String> nullColumns = new ArrayList<>();
		for (String column : values.keySet())
			if (values.get(column) == null)
				nullColumns.add(column);
		// Dropping nulls means a missing field never overwrites a stored value; a device saved
		// with a null name keeps its old DeviceName. On insert those columns are left NULL.
		for (String column : nullColumns)
			values.remove(column);
		// The key goes into the values so that an insert creates the row under this id.
		values.put(key, id);
		// update returns the number of rows changed. A result of 0 means no row has this id yet,
		// so the same values are inserted instead.
		if (db().update(table, values, key + "=?", args(id)) == 0)
			db().insert(table, null, values);
	}

	/** Rows of MainUser's tree (type 0 user, 1 device) from the given table. */
	static List<ListItem> items(String table, int type, String key, String parent, String selection, String[] args) {
		List<ListItem> items = new ArrayList<>();
		// Only the four columns the tree needs are fetched, in this fixed order, so they are read
		// by position 0 to 3. Rows come back sorted by the key column.
		Cursor c = db().query(table, new String[] { key, "Level", parent, "IsSelected" }, selection, args, null, null, key);
		while (c.moveToNext()) {
			ListItem item = new ListItem();
			item.type = type;
			item.id = c.getInt(0);
			item.level = c.getInt(1);
			item.parentId = c.getInt(2);
			// Only the exact text "1" counts as selected; NULL or any other value is false.
			item.selected = "1".equals(c.getString(3));
			items.add(item);
		}
		c.close();
		return items;
	}

	/**
	 * getColumnIndexOrThrow throws IllegalArgumentException when the cursor lacks the column, so a
	 * misspelled name fails immediately.
	 */
	static String text(Cursor c, String column) {
		return c.getString(c.getColumnIndexOrThrow(column));
	}

	static int number(Cursor c, String column) {
		return c.getInt(c.getColumnIndexOrThrow(column));
	}
}
