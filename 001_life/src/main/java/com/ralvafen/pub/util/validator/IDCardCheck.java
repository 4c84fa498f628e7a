package com.ralvafen.pub.util.validator;

import com.ralvafen.pub.util.DateUtils;

import java.text.ParseException;

/**
 * Check of a PRC resident ID card number (GB 11643): 18 characters, 17 digits of which the 7th
 * to 14th are the birth date yyyyMMdd, then the check character; or the older 15 digits with
 * the birth date yyMMdd of the 1900s at 7 to 12.
 */
public class IDCardCheck {
	private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
	private static final String CHECK_CHARS = "10X98765432";

	/**
	 * @param certiCode ID card number
	 * @return whether it is a valid ID card number
	 */
	public boolean check(String certiCode) {
		if (certiCode == null) {
			return false;
		}
		if (certiCode.matches("[0-9]{15}")) {
			return isDate("19" + certiCode.substring(6, 12));
		}
		if (!certiCode.matches("[0-9]{17}[0-9Xx]") || !isDate(certiCode.substring(6, 14))) {
			return false;
		}
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (certiCode.charAt(i) - '0') * WEIGHTS[i];
		}
		return CHECK_CHARS.charAt(sum % 11) == Character.toUpperCase(certiCode.charAt(17));
	}

	private boolean isDate(String yyyyMMdd) {
		try {
			DateUtils.toDate(yyyyMMdd, "yyyyMMdd");
			return true;
		} catch (ParseException e) {
			return false;
		}
	}
}
