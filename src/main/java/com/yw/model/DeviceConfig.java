/*
 * Has public fields only and no behaviour. CommandRecord reads command, content and sendTime from
 * each one to build its list rows.
 */
package com.yw.model;

/** A command sent to a device, as CommandSender records it. */
public class DeviceConfig {
	public int deviceId;
	public String sendTime;
	public int sendMode;
	public String command;
	public String content;
}
