package standin.oracle.plsql;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import org.h2.tools.SimpleResultSet;

/**
 * Stands in for the Oracle package PKG_CC_ANSWER_INFO of the larger system's database (a plain
 * stand-in): the call centre's return visits (CC_ANSWER_INFO).
 */
public final class PkgCcAnswerInfo {

	private PkgCcAnswerInfo() {
	}

	/**
	 * DRAW_CM_SINGLE_MAIN(policyCode, OUT count): how many return-visit records the policy has that
	 * may be visited (business type 1 to 4, sell channel 1 or 3); 0 means it cannot be visited.
	 */
	public static ResultSet drawCmSingleMain(Connection conn, String policyCode, Integer count) throws SQLException {
		SimpleResultSet out = Sql.out(Types.VARCHAR, Types.INTEGER);
		if (Sql.columnList(conn)) {
			return out;
		}
		out.addRow(policyCode, Sql.row(conn, "SELECT COUNT(*) FROM CC_ANSWER_INFO WHERE POLICY_CODE = ?"
				+ " AND POLICY_BUSI_TYPE IN (1, 2, 3, 4) AND SELL_CHANNEL IN (1, 3)", policyCode)[0]);
		return out;
	}
}
