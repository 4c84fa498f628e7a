package standin.oracle.plsql;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.SQLException;

/**
 * Stands in for the Oracle package PKG_LIFE_INTERNET of the larger system's database (a plain
 * stand-in): the bonus accounts (T_CUST_DEPOSIT, principal plus interest in INTEREST_CAPITAL) of a
 * policy.
 */
public final class PkgLifeInternet {

	/** Principal plus interest of the policy's accounts of a deposit type; binds both. */
	private static final String BONUS = "SELECT NVL(SUM(INTEREST_CAPITAL), 0) FROM T_CUST_DEPOSIT"
			+ " WHERE POLICY_ID = ? AND DEPOSIT_TYPE = ?";

	private PkgLifeInternet() {
	}

	/**
	 * P_SINGLE_POLICY_BONUS_TMP(policyId, depositType): what the policy's accounts of that type hold
	 * (10 = cash bonus).
	 */
	public static BigDecimal pSinglePolicyBonusTmp(Connection conn, Long policyId, Long depositType)
			throws SQLException {
		return (BigDecimal) Sql.row(conn, BONUS, policyId, depositType)[0];
	}

	/**
	 * F_GET_ITEM_BONUS(policyId, itemId, depositType): the same for one product item.
	 */
	public static BigDecimal fGetItemBonus(Connection conn, Long policyId, Long itemId, Long depositType)
			throws SQLException {
		return (BigDecimal) Sql.row(conn, BONUS + " AND ITEM_ID = ?", policyId, depositType, itemId)[0];
	}
}
