package com.yw.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class TextFormat {

	/** Metres as "850m", or as kilometres with one decimal ("1.2km") from 1000 m. */
	public static String formatDistance(double metres) {
		if (metres < 1000)
			return (int) metres + "m";
		return String.format(Locale.US, "%.1fkm", metres / 1000);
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
}
