package com.ralvafen.pub.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Date arithmetic and parsing.
 */
public class DateUtils {

	public static Date addDay(Date date, int days) {
		return add(date, Calendar.DATE, days);
	}

	public static Date addMonth(Date date, int months) {
		return add(date, Calendar.MONTH, months);
	}

	/**
	 * Parses text with a SimpleDateFormat pattern; dates that do not exist (2014-02-30) are
	 * refused.
	 */
	public static Date toDate(String text, String pattern) throws ParseException {
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		format.setLenient(false);
		return format.parse(text);
	}

	private static Date add(Date date, int field, int amount) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.add(field, amount);
		return calendar.getTime();
	}
}
