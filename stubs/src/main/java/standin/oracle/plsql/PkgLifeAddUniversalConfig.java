package standin.oracle.plsql;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Stands in for the Oracle package PKG_LIFE_ADD_UNIVERSAL_CONFIG of the larger system's database (a
 * plain stand-in): the configured rules for adding a universal account (T_INTERNET_PDT_LIM_CFG).
 */
public final class PkgLifeAddUniversalConfig {

	private PkgLifeAddUniversalConfig() {
	}

	/**
	 * F_CHECK_RULE_ADD_UNIVERSAL(changeId, productId, firstPrem): 1 when the first premium reaches
	 * the lowest first premium configured for the products of the change's policy (LOW_FIRST_PREM_2
	 * for account 1163, LOW_FIRST_PREM_1 for the others), else 0.
	 */
	public static Integer fCheckRuleAddUniversal(Connection conn, Long changeId, Long productId, Long firstPrem)
			throws SQLException {
		Number below = (Number) Sql.row(conn, "SELECT COUNT(*) FROM T_POLICY_CHANGE C, T_CONTRACT_PRODUCT P,"
				+ " T_INTERNET_PDT_LIM_CFG A WHERE C.CHANGE_ID = ? AND P.POLICY_ID = C.POLICY_ID"
				+ " AND A.PRODUCT_ID = P.PRODUCT_ID AND ? < NVL(CASE WHEN ? = 1163 THEN A.LOW_FIRST_PREM_2"
				+ " ELSE A.LOW_FIRST_PREM_1 END, 0)", changeId, firstPrem, productId)[0];
		return Integer.valueOf(below.intValue() == 0 ? 1 : 0);
	}
}
