package standin.oracle.plsql;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Stands in for the Oracle package PKG_LIFE_TRANS_PUB of the larger system's database (a plain
 * stand-in): the bank collections of premiums.
 */
public final class PkgLifeTransPub {

	private PkgLifeTransPub() {
	}

	/**
	 * F_IS_EXIST_MONTH_COLLECT(premId): "1" while a batch bank collection (T_POLICY_FEE, FEE_TYPE
	 * 31) of the premium waits for the bank's answer (FEE_STATUS 4), else "0".
	 */
	public static String fIsExistMonthCollect(Connection conn, Long premId) throws SQLException {
		Number count = (Number) Sql.row(conn,
				"SELECT COUNT(*) FROM T_POLICY_FEE WHERE PREM_ID = ? AND FEE_TYPE = 31 AND FEE_STATUS = 4",
				premId)[0];
		return count.intValue() > 0 ? "1" : "0";
	}
}
