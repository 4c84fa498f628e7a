/*
 * Static wrappers that hand date-text conversion to Tools, adding a Timestamp form of the parsed
 * date.
 */
package com.ralvafen.pub.util;

import com.ralvafen.life.bean.pub.common.ExceptionFactory;
import com.ralvafen.life.bean.pub.common.GenericException;
import com.ralvafen.life.bean.pub.common.Tools;

import java.sql.Timestamp;
import java.text.ParseException;
import java.util.Date;

/**
 * Dates as yyyy-MM-dd text and back (the application's date text, see Tools).
 */
public class DateUtil {

	public static String date2String(Date date) {
		return Tools.Date2String(date);
	}

	public static Date toDate(String text) throws ParseException {
		return Tools.toDate(text);
	}

	public static Timestamp getTimestamp(String text) throws GenericException {
		try {
			// getTime carries the parsed instant over to the Timestamp in milliseconds. A
			// ParseException becomes a GenericException, so callers need not catch ParseException.
			return new Timestamp(Tools.toDate(text).getTime());
		} catch (ParseException e) {
			throw ExceptionFactory.parse(e);
		}
	}
}
