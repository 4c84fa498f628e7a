package standin.oracle.plsql;

import java.sql.Date;
import java.util.Calendar;

/**
 * Stands in for the Oracle package PKG_LIFE_PUBLIC of the larger system's database (a plain
 * stand-in): converting PRC ID-card numbers between their 15- and 18-digit forms, and the premium
 * schedule of a product row. A charge type (INITIAL_TYPE, RENEWAL_TYPE: codes of T_CHARGE_MODE) pays
 * every 12, 6, 3 or 1 months for codes 1 to 4; any other code pays once.
 */
public final class PkgLifePublic {

	/** Weights of the first 17 digits of an 18-digit ID number for its check digit (GB 11643). */
	private static final int[] WEIGHTS = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };

	private PkgLifePublic() {
	}

	/**
	 * F_CONVERT_CERTICODE_TO_18(certiType, certiCode): the 18-digit form of a 15-digit ID-card
	 * number (certificate type 1), with the century 19 and the check digit. Any other code is
	 * returned as given.
	 */
	public static String fConvertCerticodeTo18(Long certiType, String certiCode) {
		if (certiType == null || certiType.longValue() != 1 || certiCode == null
				|| !certiCode.matches("\\d{15}")) {
			return certiCode;
		}
		String code17 = certiCode.substring(0, 6) + "19" + certiCode.substring(6);
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (code17.charAt(i) - '0') * WEIGHTS[i];
		}
		return code17 + "10X98765432".charAt(sum % 11);
	}

	/**
	 * F_CONVERT_CERTICODE_TO_15(certiType, certiCode): the 15-digit form of an 18-digit ID-card
	 * number (certificate type 1), without the century and the check digit. Any other code is
	 * returned as given.
	 */
	public static String fConvertCerticodeTo15(Long certiType, String certiCode) {
		if (certiType == null || certiType.longValue() != 1 || certiCode == null
				|| certiCode.length() != 18) {
			return certiCode;
		}
		return certiCode.substring(0, 6) + certiCode.substring(8, 17);
	}

	/**
	 * F_GET_PAIDUP_DATE(paidupDate, initialType): the due date of the last premium, one payment
	 * interval before the paid-up date (the paid-up date itself for a single premium).
	 */
	public static Date fGetPaidupDate(Date paidupDate, Long initialType) {
		if (paidupDate == null) {
			return null;
		}
		Calendar c = Calendar.getInstance();
		c.setTime(paidupDate);
		c.add(Calendar.MONTH, -interval(initialType));
		return new Date(c.getTimeInMillis());
	}

	/**
	 * F_GET_REMAIN_PAY_TIMES(payToDate, paidupDate, initialType): the premiums still to pay, one per
	 * interval from the paid-to date up to the paid-up date; 0 for a single premium.
	 */
	public static Integer fGetRemainPayTimes(Date payToDate, Date paidupDate, Long initialType) {
		if (payToDate == null || paidupDate == null) {
			return null;
		}
		int interval = interval(initialType);
		if (interval == 0) {
			return Integer.valueOf(0);
		}
		Calendar from = Calendar.getInstance();
		from.setTime(payToDate);
		Calendar to = Calendar.getInstance();
		to.setTime(paidupDate);
		int months = (to.get(Calendar.YEAR) - from.get(Calendar.YEAR)) * 12 + to.get(Calendar.MONTH)
				- from.get(Calendar.MONTH);
		return Integer.valueOf(Math.max(months, 0) / interval);
	}

	/** Months between two premiums of a charge type; 0 for a single premium. */
	private static int interval(Long chargeType) {
		int type = chargeType == null ? 0 : chargeType.intValue();
		return type >= 1 && type <= 4 ? new int[] { 12, 6, 3, 1 }[type - 1] : 0;
	}
}
