/*
 * Static text helpers for durations, server times and typed numbers. Each returns a fallback
 * instead of throwing.
 */
package com.yw.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class TextFormat {

	/** CarStopTime, the minutes a device has been stopped or offline, as "1d 2h 5min". */
	public static String formatStopTime(double stopMinutes) {
		// Fractions are cut off. 1505.7 gives 1505 minutes, which is 1 day, 65 % 1440 / 60 = 1
		// hour and 1505 % 60 = 25, so "1d 1h 25min". 45 gives "45min". Hours appear whenever
		// minutes reach 60, so 1440 gives "1d 0h 0min".
		int minutes = (int) stopMinutes;
		StringBuilder text = new StringBuilder();
		if (minutes >= 1440)
			text.append(minutes / 1440).append("d ");
		if (minutes >= 60)
			text.append(minutes % 1440 / 60).append("h ");
		return text.append(minutes % 60).append("min").toString();
	}

	/** A server UTC time "yyyy-MM-dd HH:mm:ss" in the phone's time zone; other text is returned as it is. */
	public static String formatTime(String utcTime) {
		if (utcTime == null)
			return "";
		SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		utc.setTimeZone(TimeZone.getTimeZone("UTC"));
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(utc.parse(utcTime));
		} catch (ParseException e) {
			return utcTime;
		}
	}

	/** The number typed in a box, or -1, which is out of every range, for text that is no int: a keypad symbol or too many digits. */
	public static int typedNumber(String text) {
		try {
			// Null text also ends up as -1, because parsing null throws NumberFormatException.
			return Integer.valueOf(text);
		} catch (NumberFormatException e) {
			return -1;
		}
	}
}
