/*
 * Holds one tracker's data as plain fields, each with a getter and setter and no checks.
 * DeviceDao.saveDevice writes every field to the Device table, and DeviceDao.read fills a new
 * Device from a row, so each field corresponds to one column. Flags are kept as strings, and the
 * int fields stay 0 until set.
 */
package com.yw.model;

/** A tracker as the server describes it (GetDeviceList, GetDeviceInfo); one field per reply key. */
public class Device {
	/**
	 * This is the Device table's key (DeviceId). DbHelper.save stores the device under it, so two
	 * Device objects with the same id share one row.
	 */
	private int id;
	private String deviceName;
	private String serialNumber;
	private String cellPhone;
	private String phoneNum;
	private String carNum;
	private String carUserName;
	/**
	 * Kept as the text given; there is no date parsing.
	 */
	private String hireExpireDate;
	/**
	 * The int fields such as model and model2 are always written by saveDevice, so an unset one
	 * overwrites the stored value with 0. A String field left null keeps the stored value instead.
	 */
	private int model;
	private int model2;
	private String modelName;
	/**
	 * Stored in column CarNowStatus.
	 */
	private String nowStatus;
	private String status;
	private String speed;
	private String stopTime;
	/**
	 * Kept as text although the column is INTEGER. It holds the owning user's id, which
	 * DeviceDao.getDevices and deleteDevicesOf match on.
	 */
	private String parentId;
	/**
	 * A text flag; DbHelper.items counts only "1" as selected for the tree.
	 */
	private String isSelected;
	/**
	 * DbHelper.items reads this value into ListItem.level for the tree.
	 */
	private int level;
	private int showDW;
	private String sendCommand;
	/**
	 * Stored as an int in column icon.
	 */
	private int icon;
	private String isCall;
	private String phoneSOS;
	private int phoneCount;
	private String isLBS;
	private String isWifi;
	/**
	 * These flags are stored and read back unchanged as text, under the same column names the User
	 * table uses.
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

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	public String getCellPhone() {
		return cellPhone;
	}

	public void setCellPhone(String cellPhone) {
		this.cellPhone = cellPhone;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	public String getCarNum() {
		return carNum;
	}

	public void setCarNum(String carNum) {
		this.carNum = carNum;
	}

	public String getCarUserName() {
		return carUserName;
	}

	public void setCarUserName(String carUserName) {
		this.carUserName = carUserName;
	}

	public String getHireExpireDate() {
		return hireExpireDate;
	}

	public void setHireExpireDate(String hireExpireDate) {
		this.hireExpireDate = hireExpireDate;
	}

	public int getModel() {
		return model;
	}

	public void setModel(int model) {
		this.model = model;
	}

	public int getModel2() {
		return model2;
	}

	public void setModel2(int model2) {
		this.model2 = model2;
	}

	public String getModelName() {
		return modelName;
	}

	public void setModelName(String modelName) {
		this.modelName = modelName;
	}

	public String getNowStatus() {
		return nowStatus;
	}

	public void setNowStatus(String nowStatus) {
		this.nowStatus = nowStatus;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getSpeed() {
		return speed;
	}

	public void setSpeed(String speed) {
		this.speed = speed;
	}

	/** CarStopTime, the value MainUser shows after Stop/Offline. */
	public String getStopTime() {
		return stopTime;
	}

	/**
	 * saveDevice writes this value to column CarStopTime.
	 */
	public void setStopTime(String stopTime) {
		this.stopTime = stopTime;
	}

	public String getParentId() {
		return parentId;
	}

	/**
	 * Any string is accepted. A non-numeric one is stored as text in the INTEGER ParentId column
	 * and matches no user id.
	 */
	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getIsSelected() {
		return isSelected;
	}

	public void setIsSelected(String isSelected) {
		// Only "1" makes the device's tree row show as selected; any other value, null included,
		// does not.
		this.isSelected = isSelected;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getShowDW() {
		return showDW;
	}

	/**
	 * Written to column ShowDW as an int, so 0 is stored whenever the field is left unset.
	 */
	public void setShowDW(int showDW) {
		this.showDW = showDW;
	}

	public String getSendCommand() {
		return sendCommand;
	}

	public void setSendCommand(String sendCommand) {
		this.sendCommand = sendCommand;
	}

	public int getIcon() {
		return icon;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	public String getIsCall() {
		return isCall;
	}

	public void setIsCall(String isCall) {
		this.isCall = isCall;
	}

	public String getPhoneSOS() {
		return phoneSOS;
	}

	public void setPhoneSOS(String phoneSOS) {
		this.phoneSOS = phoneSOS;
	}

	public int getPhoneCount() {
		return phoneCount;
	}

	public void setPhoneCount(int phoneCount) {
		// Written to column phoneCount as an int, so 0 is stored whenever the field is left unset.
		this.phoneCount = phoneCount;
	}

	public String getIsLBS() {
		return isLBS;
	}

	public void setIsLBS(String isLBS) {
		this.isLBS = isLBS;
	}

	public String getIsWifi() {
		return isWifi;
	}

	public void setIsWifi(String isWifi) {
		this.isWifi = isWifi;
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
}
