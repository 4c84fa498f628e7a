package standin.oracle.plsql;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import org.h2.tools.SimpleResultSet;

/**
 * Stands in for the Oracle package PKG_LIFE_RENEW of the larger system's database (a plain
 * stand-in): turning the collected renewal premiums into actual receipts.
 */
public final class PkgLifeRenew {

	private PkgLifeRenew() {
	}

	/**
	 * P_MASS_TURN_REAL_DETAIL(policyCode, OUT result): confirms (FEE_STATUS 1) the fees collected
	 * for the policy's renewal premiums (T_POLICY_PREM, FEE_TYPE 24) that wait for it in FEE_STATUS
	 * 6. The result is 0, or 1 when there is no such policy.
	 */
	public static ResultSet pMassTurnRealDetail(Connection conn, String policyCode, Long result)
			throws SQLException {
		SimpleResultSet out = Sql.out(Types.VARCHAR, Types.BIGINT);
		if (Sql.columnList(conn)) {
			return out;
		}
		Object[] policy = Sql.row(conn, "SELECT POLICY_ID FROM T_CONTRACT_MASTER WHERE POLICY_CODE = ?", policyCode);
		if (policy != null) {
			PkgPaymentPubIncome.confirm(conn, " WHERE FEE_STATUS = 6 AND PREM_ID IN"
					+ " (SELECT PREM_ID FROM T_POLICY_PREM WHERE FEE_TYPE = 24 AND POLICY_ID = ?)", policy[0]);
		}
		out.addRow(policyCode, Long.valueOf(policy == null ? 1 : 0));
		return out;
	}
}
