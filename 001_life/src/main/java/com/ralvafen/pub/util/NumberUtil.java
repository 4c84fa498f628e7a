package com.ralvafen.pub.util;

import java.math.BigDecimal;

/**
 * Number parsing.
 */
public class NumberUtil {

	/**
	 * @return the number the text holds, null when it is blank or no number
	 */
	public static BigDecimal toBigDecimal(String text) {
		try {
			return StringUtils.isNullOrEmpty(text) ? null : new BigDecimal(text.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
