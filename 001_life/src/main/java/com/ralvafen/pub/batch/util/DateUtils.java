package com.ralvafen.pub.batch.util;

import java.text.ParseException;
import java.util.Date;

/**
 * Date parsing for the batch package, as com.ralvafen.pub.util.DateUtils does it.
 */
public class DateUtils {

	public static Date toDate(String text, String pattern) throws ParseException {
		return com.ralvafen.pub.util.DateUtils.toDate(text, pattern);
	}
}
