package standin.oracle.plsql;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import org.h2.tools.SimpleResultSet;

/**
 * Stands in for the Oracle package PKG_LIFE_LETTBACK_MANAGE of the larger system's database (a plain
 * stand-in): paper policies and the notice ways of policies.
 */
public final class PkgLifeLettbackManage {

	private PkgLifeLettbackManage() {
	}

	/**
	 * P_POL_BATCH_REPRINT(answerId, fromChannel, operatorId): queues the reprint of the paper policy
	 * (T_POLICY_REPRINT).
	 */
	public static void pPolBatchReprint(Connection conn, Long answerId, String fromChannel, Long operatorId)
			throws SQLException {
		if (!Sql.columnList(conn)) {
			Sql.update(conn, "INSERT INTO T_POLICY_REPRINT (ANSWER_ID, FROM_CHANNEL, INSERT_TIME) VALUES (?, ?, SYSDATE)",
					answerId, fromChannel);
		}
	}

	/**
	 * P_MODIFY_SUS_STATUS(policyCode, isSuspend, operatorId, OUT flag, OUT msg): sets the suspend
	 * status of the policy's notice ways; the flag is 1 when the policy has none, else 0.
	 */
	public static ResultSet pModifySusStatus(Connection conn, String policyCode, String isSuspend, Long operatorId,
			BigDecimal flag, String msg) throws SQLException {
		SimpleResultSet out = Sql.out(Types.VARCHAR, Types.VARCHAR, Types.BIGINT, Types.BIGINT, Types.VARCHAR);
		if (Sql.columnList(conn)) {
			return out;
		}
		int count = Sql.update(conn, "UPDATE T_POLICY_NOTICE_WAY SET IS_SUSPEND = ?"
				+ " WHERE POLICY_ID IN (SELECT POLICY_ID FROM T_CONTRACT_MASTER WHERE POLICY_CODE = ?)", isSuspend,
				policyCode);
		out.addRow(policyCode, isSuspend, operatorId, Long.valueOf(count > 0 ? 0 : 1),
				count > 0 ? null : "无通知方式");
		return out;
	}
}
