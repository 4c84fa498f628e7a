package com.ralvafen.pub.util;

/**
 * String checks.
 */
public class StringUtils {

	public static boolean isNullOrEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/**
	 * @return whether s is one or more of the digits 0-9
	 */
	public static boolean isNumber(String s) {
		return s != null && s.matches("[0-9]+");
	}

	public static String nullToEmpty(String s) {
		return s == null ? "" : s;
	}
}
