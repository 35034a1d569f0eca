/*
 * Maps UserProfile objects to and from the User table, in the same way DeviceDao does for devices.
 * saveUser upserts through DbHelper.save under an id supplied by the caller, and read rebuilds a
 * profile from a full row. getRootItem and getChildUsers give MainUser's tree the user rows as
 * ListItems through DbHelper.items.
 */
package com.yw.data;

import android.content.ContentValues;
import android.database.Cursor;

import com.yw.model.ListItem;
import com.yw.model.UserProfile;

import java.util.ArrayList;
import java.util.List;

/** The stored users (table User, one column per server key). */
public class UserDao {

	public UserProfile getUser(int id) {
		// UserID is the primary key, so at most one row matches. The cursor is closed in finally
		// whatever read does.
		Cursor c = DbHelper.db().query("User", null, "UserID=?", DbHelper.args(id), null, null, null);
		try {
			return c.moveToFirst() ? read(c) : null;
		} finally {
			c.close();
		}
	}

	public boolean hasUser(int id) {
		// Builds the whole profile just to test whether the row exists.
		return getUser(id) != null;
	}

	/** The tree row of the user that MainUser's tree starts from. */
	public ListItem getRootItem(int id) {
		// Type 0 marks user rows. The list holds at most one item because UserID is unique.
		List<ListItem> items = DbHelper.items("User", 0, "UserID", "ParentID", "UserID=?", DbHelper.args(id));
		return items.isEmpty() ? null : items.get(0);
	}

	/** The sub-users of a user as rows of MainUser's tree. */
	public List<ListItem> getChildUsers(int parentId) {
		// UserID<>ParentID leaves out a user whose ParentID is its own id, so a root stored as its
		// own parent is not listed among its own children.
		return DbHelper.items("User", 0, "UserID", "ParentID", "ParentID=? AND UserID<>ParentID", DbHelper.args(parentId));
	}

	/** Sets the given columns of one user; nothing to set is nothing done. */
	public void updateUser(int id, ContentValues values) {
		// Never inserts: an id with no row leaves the table unchanged.
		if (values.size() > 0)
			DbHelper.db().update("User", values, "UserID=?", DbHelper.args(id));
	}

	/** Stores the user as user id: its known (non-null) values over the stored row, or a new row. */
	public void saveUser(int id, UserProfile user) {
		// The row key is the id parameter, not taken from the profile. Level is an int and so is
		// always written, even as 0.
		ContentValues values = new ContentValues();
		values.put("UserName", user.getUserName());
		values.put("LoginName", user.getLoginName());
		values.put("HeadImg", user.getHeadImg());
		values.put("ParentID", user.getParentId());
		values.put("IsSelected", user.getIsSelected());
		values.put("Level", user.getLevel());
		// The contact field is stored in column FirstName and read back from it.
		values.put("FirstName", user.getContact());
		values.put("CellPhone", user.getCellPhone());
		values.put("PrimaryEmail", user.getPrimaryEmail());
		values.put("Address", user.getAddress());
		values.put("IsSOS", user.getIsSOS());
		values.put("IsVibrate", user.getIsVibrate());
		values.put("IsOffLine", user.getIsOffLine());
		values.put("IsLowbat", user.getIsLowbat());
		values.put("IsPowerOff", user.getIsPowerOff());
		values.put("IsEnter", user.getIsEnter());
		values.put("IsExit", user.getIsExit());
		values.put("IsExpired", user.getIsExpired());
		values.put("IsOpen", user.getIsOpen());
		values.put("IsSound", user.getIsSound());
		values.put("IsShake", user.getIsShake());
		DbHelper.save("User", "UserID", id, values);
	}

	/** The stored users whose name holds the text. */
	public List<UserProfile> searchUsers(String name) {
		List<UserProfile> users = new ArrayList<>();
		// The text is wrapped in % wildcards, as in DeviceDao.searchDevices, and results are
		// sorted by UserName.
		Cursor c = DbHelper.db().query("User", null, "UserName LIKE ?", new String[] { "%" + name + "%" }, null, null, "UserName");
		while (c.moveToNext())
			users.add(read(c));
		c.close();
		return users;
	}

	public void clear() {
		// Deletes every user but leaves the Device rows; DeviceDao.clear or deleteDevicesOf remove
		// those.
		DbHelper.db().delete("User", null, null);
	}

	/**
	 * Needs a cursor on a row holding every User column. ParentID is read as text even though the
	 * column is INTEGER.
	 */
	private static UserProfile read(Cursor c) {
		UserProfile user = new UserProfile();
		user.setId(DbHelper.number(c, "UserID"));
		user.setUserName(DbHelper.text(c, "UserName"));
		user.setLoginName(DbHelper.text(c, "LoginName"));
		user.setHeadImg(DbHelper.text(c, "HeadImg"));
		user.setParentId(DbHelper.text(c, "ParentID"));
		user.setIsSelected(DbHelper.text(c, "IsSelected"));
		user.setLevel(DbHelper.number(c, "Level"));
		user.setContact(DbHelper.text(c, "FirstName"));
		user.setCellPhone(DbHelper.text(c, "CellPhone"));
		user.setPrimaryEmail(DbHelper.text(c, "PrimaryEmail"));
		user.setAddress(DbHelper.text(c, "Address"));
		user.setIsSOS(DbHelper.text(c, "IsSOS"));
		user.setIsVibrate(DbHelper.text(c, "IsVibrate"));
		user.setIsOffLine(DbHelper.text(c, "IsOffLine"));
		user.setIsLowbat(DbHelper.text(c, "IsLowbat"));
		user.setIsPowerOff(DbHelper.text(c, "IsPowerOff"));
		user.setIsEnter(DbHelper.text(c, "IsEnter"));
		user.setIsExit(DbHelper.text(c, "IsExit"));
		user.setIsExpired(DbHelper.text(c, "IsExpired"));
		user.setIsOpen(DbHelper.text(c, "IsOpen"));
		user.setIsSound(DbHelper.text(c, "IsSound"));
		user.setIsShake(DbHelper.text(c, "IsShake"));
		return user;
	}
}
