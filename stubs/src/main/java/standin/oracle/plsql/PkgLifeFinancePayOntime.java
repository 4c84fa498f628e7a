package standin.oracle.plsql;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Stands in for the Oracle package PKG_LIFE_FINANCE_PAY_ONTIME of the larger system's database (a
 * plain stand-in): online confirmation of the fees of a change.
 */
public final class PkgLifeFinancePayOntime {

	private PkgLifeFinancePayOntime() {
	}

	/**
	 * P_ONLINE_CONFIRM_FEE_FOR_BDT(changeId): confirms the pending fees of the change; a change that
	 * waited for the customer's payment (CHANGE_STATUS 10) then takes effect (3).
	 */
	public static void pOnlineConfirmFeeForBdt(Connection conn, Long changeId) throws SQLException {
		if (!Sql.columnList(conn)) {
			PkgPaymentPubIncome.confirm(conn, " WHERE CHANGE_ID = ? AND FEE_STATUS = 0", changeId);
			Sql.update(conn, "UPDATE T_POLICY_CHANGE SET CHANGE_STATUS = '3' WHERE CHANGE_ID = ? AND CHANGE_STATUS = '10'",
					changeId);
		}
	}
}
