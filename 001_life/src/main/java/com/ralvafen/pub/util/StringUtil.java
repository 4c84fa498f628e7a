package com.ralvafen.pub.util;

/**
 * Empty checks under the names of this class (see StringUtils).
 */
public class StringUtil {

	public static boolean isEmpty(String s) {
		return StringUtils.isNullOrEmpty(s);
	}

	public static boolean isNotEmpty(String s) {
		return !StringUtils.isNullOrEmpty(s);
	}
}
