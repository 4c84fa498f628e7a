package standin.oracle.plsql;

import java.math.BigDecimal;

/**
 * Stands in for the Oracle package PKG_LIFE_PUBLIC_PRINT of the larger system's database (a plain
 * stand-in): amounts as printed on documents.
 */
public final class PkgLifePublicPrint {

	private static final String DIGITS = "零壹贰叁肆伍陆柒捌玖";

	private static final String[] UNITS = { "", "拾", "佰", "仟" };

	private static final String[] GROUPS = { "", "万", "亿", "万亿" };

	private PkgLifePublicPrint() {
	}

	/**
	 * F_MONEY_TO_CHINESE(amount): the amount in Chinese capital numerals, rounded to the fen, e.g.
	 * 10203.5 gives 壹万零贰佰零叁元伍角整 and 0.05 gives 伍分.
	 */
	public static String fMoneyToChinese(BigDecimal amount) {
		if (amount == null) {
			return null;
		}
		long fen = amount.abs().movePointRight(2).setScale(0, BigDecimal.ROUND_HALF_UP).longValue();
		String yuan = Long.toString(fen / 100);
		StringBuilder sb = new StringBuilder(amount.signum() < 0 && fen > 0 ? "负" : "");
		boolean zero = false;
		boolean groupHasDigit = false;
		for (int i = 0; i < yuan.length(); i++) {
			int digit = yuan.charAt(i) - '0';
			int power = yuan.length() - 1 - i;
			if (digit == 0) {
				zero = true;
			} else {
				if (zero) {
					sb.append('零');
				}
				sb.append(DIGITS.charAt(digit)).append(UNITS[power % 4]);
				zero = false;
				groupHasDigit = true;
			}
			if (power % 4 == 0 && power > 0) {
				if (groupHasDigit) {
					sb.append(GROUPS[power / 4]);
				}
				groupHasDigit = false;
			}
		}
		int jiao = (int) (fen / 10 % 10);
		int cent = (int) (fen % 10);
		if (fen >= 100) {
			sb.append('元');
		}
		if (jiao > 0) {
			sb.append(DIGITS.charAt(jiao)).append('角');
		} else if (fen >= 100 && cent > 0) {
			sb.append('零');
		}
		if (cent > 0) {
			sb.append(DIGITS.charAt(cent)).append('分');
		} else {
			sb.append(fen == 0 ? "零元整" : "整");
		}
		return sb.toString();
	}
}
