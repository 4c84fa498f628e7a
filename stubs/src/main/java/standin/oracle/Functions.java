package standin.oracle;

import java.math.BigDecimal;
import java.math.MathContext;
import java.sql.Timestamp;
import java.time.LocalDateTime;

/**
 * Stands in for the Oracle database (dialect layer of the stand-in): Oracle's TO_NUMBER and
 * MONTHS_BETWEEN, which H2 lacks, registered by {@link OracleDriver} as CREATE ALIAS.
 */
public final class Functions {

	private static final long SECONDS_OF_31_DAYS = 31L * 24 * 60 * 60;

	private Functions() {
	}

	/**
	 * TO_NUMBER(text): the number the text spells, null for null.
	 */
	public static BigDecimal toNumber(String text) {
		return text == null ? null : new BigDecimal(text.trim());
	}

	/**
	 * MONTHS_BETWEEN(date1, date2) by Oracle's rule: whole months when both dates fall on the same
	 * day of the month or both on the last day of their months; otherwise the days and times
	 * beyond the whole months count as parts of a 31-day month. Negative when date1 is earlier.
	 */
	public static BigDecimal monthsBetween(Timestamp date1, Timestamp date2) {
		if (date1 == null || date2 == null) {
			return null;
		}
		LocalDateTime a = date1.toLocalDateTime();
		LocalDateTime b = date2.toLocalDateTime();
		long months = (a.getYear() - b.getYear()) * 12L + a.getMonthValue() - b.getMonthValue();
		if (a.getDayOfMonth() == b.getDayOfMonth() || a.getDayOfMonth() == a.toLocalDate().lengthOfMonth()
				&& b.getDayOfMonth() == b.toLocalDate().lengthOfMonth()) {
			return BigDecimal.valueOf(months);
		}
		long seconds = (months * 31 + a.getDayOfMonth() - b.getDayOfMonth()) * 24 * 60 * 60
				+ a.toLocalTime().toSecondOfDay() - b.toLocalTime().toSecondOfDay();
		return BigDecimal.valueOf(seconds).divide(BigDecimal.valueOf(SECONDS_OF_31_DAYS), MathContext.DECIMAL128);
	}
}
