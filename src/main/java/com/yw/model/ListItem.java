/*
 * Identifies a tree row by its type and id. getUser and getDevice each fetch the matching object
 * on first use and keep it in the row.
 */
package com.yw.model;

import com.yw.data.UserDao;
import com.yw.utils.App;

/** A row of MainUser's tree: a user (type 0) or a device (type 1), looked up by id when needed. */
public class ListItem {
	public int type;
	public int id;
	public int level;
	public int parentId;
	public boolean selected;

	private UserProfile user;
	private Device device;

	/** The row's user or device, read once from the store and then kept, so that its state stays with the row. */
	public UserProfile getUser() {
		if (user == null)
			user = new UserDao().getUser(id);
		return user;
	}

	public Device getDevice() {
		// Caches the same way as getUser, but reads from App instead of UserDao. A null result is
		// not kept, so the lookup runs again on the next call.
		if (device == null)
			device = App.getInstance().getDevice(id);
		return device;
	}
}
