/*
 * Example: truncate(3, "abcdef") gives "abc...", so a result can run three characters past
 * maxLength.
 */
package com.yw.utils;

public class TextTruncator {

	/** The text cut to maxLength characters, with "..." when it was longer; "" for null. */
	public static String truncate(int maxLength, String text) {
		if (text == null)
			return "";
		return text.length() > maxLength ? text.substring(0, maxLength) + "..." : text;
	}
}
