/*
 * A mutable bean for one user, filled by setters and read through getters. Nothing is derived or
 * validated. The ids differ in type: id is an int while parentId stays a String, so Loading parses
 * ParentID with Integer.valueOf when it needs a numeric id. childrenLoaded starts false in every
 * new instance, so a freshly built profile never counts as having its children loaded.
 */
package com.yw.model;

/** A platform user (account or sub-account): the GetDeviceList UserList keys and the GetUserInfo keys. */
public class UserProfile {
	private int id;
	private String userName;
	private String loginName;
	private String headImg;
	/**
	 * Kept as text. Code that needs it as a number must parse it, and parsing throws for
	 * non-numeric values.
	 */
	private String parentId;
	/**
	 * A string flag, not a boolean. Loading stores "0" here for the logged-in user.
	 */
	private String isSelected;
	/**
	 * Loading gives both the logged-in user and its parent level 0.
	 */
	private int level;
	private String contact;
	private String cellPhone;
	private String primaryEmail;
	private String address;
	/**
	 * The switches from isSOS to isShake are all held as strings exactly as set. No getter turns
	 * them into booleans, so callers must compare text.
	 */
	private String isSOS;
	private String isVibrate;
	private String isOffLine;
	private String isLowbat;
	private String isPowerOff;
	private String isEnter;
	private String isExit;
	private String isExpired;
	private String isOpen;
	private String isSound;
	private String isShake;
	/** True once this user's children were fetched from the server and stored (in memory only). */
	private boolean childrenLoaded;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public String getHeadImg() {
		return headImg;
	}

	public void setHeadImg(String headImg) {
		this.headImg = headImg;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getIsSelected() {
		return isSelected;
	}

	public void setIsSelected(String isSelected) {
		this.isSelected = isSelected;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public String getContact() {
		return contact;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public String getCellPhone() {
		return cellPhone;
	}

	public void setCellPhone(String cellPhone) {
		this.cellPhone = cellPhone;
	}

	public String getPrimaryEmail() {
		return primaryEmail;
	}

	public void setPrimaryEmail(String primaryEmail) {
		this.primaryEmail = primaryEmail;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getIsSOS() {
		return isSOS;
	}

	public void setIsSOS(String isSOS) {
		this.isSOS = isSOS;
	}

	public String getIsVibrate() {
		return isVibrate;
	}

	public void setIsVibrate(String isVibrate) {
		this.isVibrate = isVibrate;
	}

	public String getIsOffLine() {
		return isOffLine;
	}

	public void setIsOffLine(String isOffLine) {
		this.isOffLine = isOffLine;
	}

	public String getIsLowbat() {
		return isLowbat;
	}

	public void setIsLowbat(String isLowbat) {
		this.isLowbat = isLowbat;
	}

	public String getIsPowerOff() {
		return isPowerOff;
	}

	public void setIsPowerOff(String isPowerOff) {
		this.isPowerOff = isPowerOff;
	}

	public String getIsEnter() {
		return isEnter;
	}

	public void setIsEnter(String isEnter) {
		this.isEnter = isEnter;
	}

	public String getIsExit() {
		return isExit;
	}

	public void setIsExit(String isExit) {
		this.isExit = isExit;
	}

	public String getIsExpired() {
		return isExpired;
	}

	public void setIsExpired(String isExpired) {
		this.isExpired = isExpired;
	}

	public String getIsOpen() {
		return isOpen;
	}

	public void setIsOpen(String isOpen) {
		this.isOpen = isOpen;
	}

	public String getIsSound() {
		return isSound;
	}

	public void setIsSound(String isSound) {
		this.isSound = isSound;
	}

	public String getIsShake() {
		return isShake;
	}

	public void setIsShake(String isShake) {
		this.isShake = isShake;
	}

	/**
	 * Nothing in this class sets it back to false. Clearing it needs an explicit call with false
	 * or a new instance.
	 */
	public void setChildrenLoaded(boolean childrenLoaded) {
		this.childrenLoaded = childrenLoaded;
	}

	/** Whether the stored users/devices under this user can be shown without asking the server. */
	public boolean isChildrenLoaded() {
		return childrenLoaded;
	}
}
