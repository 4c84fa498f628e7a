package com.ralvafen.life.bean.pub.common;

import com.ralvafen.pub.util.DateUtils;
import com.ralvafen.pub.util.NumberUtil;
import com.ralvafen.pub.util.StringUtils;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Static helpers: JDBC cleanup and conversions of text, numbers and dates.
 */
public class Tools {
	/** Date text of the application, also what java.sql.Date.valueOf reads. */
	private static final String DATE_PATTERN = "yyyy-MM-dd";
	private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

	/**
	 * Closes the result set, the statement and the DBean, each if not null; errors are logged
	 * and swallowed.
	 */
	public static void clear(ResultSet rs, Statement st, DBean db) {
		try {
			if (rs != null) {
				rs.close();
			}
		} catch (SQLException e) {
			Log.error(e.getMessage());
		}
		try {
			if (st != null) {
				st.close();
			}
		} catch (SQLException e) {
			Log.error(e.getMessage());
		}
		if (db != null) {
			db.close();
		}
	}

	/**
	 * @return the current time of the database
	 */
	public static Timestamp getDBTime() throws GenericException {
		DBean db = new DBean();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			db.connect();
			ps = db.getConnection().prepareStatement("SELECT SYSDATE FROM DUAL");
			rs = ps.executeQuery();
			rs.next();
			return rs.getTimestamp(1);
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			clear(rs, ps, db);
		}
	}

	public static Timestamp addDate(Timestamp time, int days) {
		return new Timestamp(DateUtils.addDay(time, days).getTime());
	}

	public static Date addMonth(Timestamp time, int months) {
		return DateUtils.addMonth(time, months);
	}

	/**
	 * @return whole days from start to end
	 */
	public static int getDayAmount(Date start, Date end) {
		return (int) ((end.getTime() - start.getTime()) / DAY_MILLIS);
	}

	/**
	 * @return the date as yyyy-MM-dd, null for null
	 */
	public static String Date2String(Date date) {
		return date == null ? null : new SimpleDateFormat(DATE_PATTERN).format(date);
	}

	/**
	 * Parses yyyy-MM-dd text to that day at midnight.
	 */
	public static Date toDate(String text) throws ParseException {
		return DateUtils.toDate(text, DATE_PATTERN);
	}

	/**
	 * Formats a number with scale decimals, rounded half up as the decimal it prints as.
	 * @param grouping with thousands separators
	 * @param percent as a percentage (times 100, with %)
	 */
	public static String doubleToStr(double value, int scale, boolean grouping, boolean percent) {
		StringBuilder pattern = new StringBuilder(grouping ? "#,##0" : "0");
		if (scale > 0) {
			pattern.append('.');
			for (int i = 0; i < scale; i++) {
				pattern.append('0');
			}
		}
		if (percent) {
			pattern.append('%');
		}
		DecimalFormat format = new DecimalFormat(pattern.toString());
		format.setRoundingMode(RoundingMode.HALF_UP);
		return format.format(BigDecimal.valueOf(value));
	}

	/**
	 * Rounds half up to scale decimals, taking the value as the decimal it prints as, so that a
	 * binary tail (2.675 held as 2.67499...) does not round it down.
	 */
	public static double getDoubleNotDischargeTail(double value, int scale) {
		return BigDecimal.valueOf(value).setScale(scale, RoundingMode.HALF_UP).doubleValue();
	}

	public static BigDecimal getBigDecimal(String text) {
		return NumberUtil.toBigDecimal(text);
	}

	/**
	 * @return 0 for null or empty text, else the number
	 */
	public static long toLong(String text) {
		return text == null || text.length() == 0 ? 0L : Long.parseLong(text);
	}

	public static int toInteger(String text) {
		return Integer.parseInt(text);
	}

	/**
	 * @return "" for null, else the text
	 */
	public static String msNull(String text) {
		return StringUtils.nullToEmpty(text);
	}

	/**
	 * @return null for "", else the text
	 */
	public static String emptyStringToNull(String text) {
		return "".equals(text) ? null : text;
	}

	/**
	 * @return o.toString(), null for null
	 */
	public static String toString(Object o) {
		return o == null ? null : o.toString();
	}

	/**
	 * Reads a request parameter that the container decoded as ISO-8859-1 from GBK bytes as the
	 * GBK text it is.
	 */
	public static String toGB(String text) throws UnsupportedEncodingException {
		return text == null ? null : new String(text.getBytes("ISO-8859-1"), "GBK");
	}
}
