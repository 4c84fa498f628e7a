package standin.oracle.plsql;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import org.h2.tools.SimpleResultSet;

/**
 * Stands in for the Oracle package PKG_LIFE_FN_CONFIRM of the larger system's database (a plain
 * stand-in): posting a collected fee by hand.
 */
public final class PkgLifeFnConfirm {

	private PkgLifeFnConfirm() {
	}

	/**
	 * P_PROCESS_LIQUIDATE_TIME(feeId, liquidateTime, OUT feeId, OUT errCode, OUT errDesc): stores the
	 * clearing date (yyyyMMdd) on the fee and confirms it. The error code is "0" when the fee exists,
	 * else "1".
	 */
	public static ResultSet pProcessLiquidateTime(Connection conn, Long feeId, String liquidateTime, String outFeeId,
			String errCode, String errDesc) throws SQLException {
		SimpleResultSet out = Sql.out(Types.BIGINT, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR);
		if (Sql.columnList(conn)) {
			return out;
		}
		int count = Sql.update(conn, "UPDATE T_POLICY_FEE SET LIQUIDATE_TIME = TO_DATE(?, 'YYYYMMDD') WHERE FEE_ID = ?",
				liquidateTime, feeId);
		PkgPaymentPubIncome.confirm(conn, " WHERE FEE_ID = ?", feeId);
		out.addRow(feeId, liquidateTime, String.valueOf(feeId), count > 0 ? "0" : "1",
				count > 0 ? null : "费用" + feeId + "不存在");
		return out;
	}
}
