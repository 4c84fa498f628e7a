package standin.oracle.plsql;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;

import org.h2.tools.SimpleResultSet;

/**
 * Stands in for the Oracle package PKG_LIFE_PS_OUT_BIZ_DISPOSAL of the larger system's database (a
 * plain stand-in): the policy's pay account (its bank code and account on T_CONTRACT_MASTER, held in
 * T_BANK_ACCOUNT, valid in ACCOUNT_STATUS 1).
 */
public final class PkgLifePsOutBizDisposal {

	private PkgLifePsOutBizDisposal() {
	}

	/**
	 * P_CHECK_PAY_BANK_ACCOUNT(policyId, accoName, certiType, certiCode, bankCode, bankAccount, now,
	 * OUT flag): 1 when the account with this holder is the policy's pay account and valid, 2 when it
	 * is no longer valid, 0 when it is not the policy's account on record.
	 */
	public static ResultSet pCheckPayBankAccount(Connection conn, Long policyId, String accoName, Long certiType,
			String certiCode, String bankCode, String bankAccount, Timestamp now, Integer flag) throws SQLException {
		SimpleResultSet out = Sql.out(Types.BIGINT, Types.VARCHAR, Types.BIGINT, Types.VARCHAR, Types.VARCHAR,
				Types.VARCHAR, Types.TIMESTAMP, Types.INTEGER);
		if (Sql.columnList(conn)) {
			return out;
		}
		Object[] row = Sql.row(conn, "SELECT MAX(CASE WHEN B.ACCOUNT_STATUS = 1 THEN 1 ELSE 2 END)"
				+ " FROM T_CONTRACT_MASTER M, T_BANK_ACCOUNT B WHERE M.POLICY_ID = ? AND B.BANK_CODE = M.BANK_CODE"
				+ " AND B.BANK_ACCOUNT = M.BANK_ACCOUNT AND B.BANK_CODE = ? AND B.BANK_ACCOUNT = ? AND B.ACCO_NAME = ?"
				+ " AND B.CERTI_TYPE = ? AND B.CERTI_CODE = ?", policyId, bankCode, bankAccount, accoName, certiType,
				certiCode);
		out.addRow(policyId, accoName, certiType, certiCode, bankCode, bankAccount, now,
				Integer.valueOf(row[0] == null ? 0 : ((Number) row[0]).intValue()));
		return out;
	}

	/**
	 * P_GET_PAY_BANK_ACCOUNT(policyId, OUT accoOwnerName, OUT certiType, OUT certiCode, OUT bankCode,
	 * OUT bankAccount, OUT accountType, OUT organId, OUT payMode): the policy's pay account with its
	 * holder, and the policy's pay mode.
	 */
	public static ResultSet pGetPayBankAccount(Connection conn, Long policyId, String accoOwnerName,
			Integer certiType, String certiCode, String bankCode, String bankAccount, String accountType,
			String organId, BigDecimal payMode) throws SQLException {
		SimpleResultSet out = Sql.out(Types.BIGINT, Types.VARCHAR, Types.INTEGER, Types.VARCHAR, Types.VARCHAR,
				Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.BIGINT);
		if (Sql.columnList(conn)) {
			return out;
		}
		Object[] row = Sql.row(conn, "SELECT B.ACCO_NAME, B.CERTI_TYPE, B.CERTI_CODE, M.BANK_CODE, M.BANK_ACCOUNT,"
				+ " TO_CHAR(B.ACCOUNT_TYPE), TO_CHAR(B.ORGAN_ID), M.PAY_MODE FROM T_CONTRACT_MASTER M LEFT JOIN"
				+ " T_BANK_ACCOUNT B ON B.BANK_CODE = M.BANK_CODE AND B.BANK_ACCOUNT = M.BANK_ACCOUNT"
				+ " WHERE M.POLICY_ID = ?", policyId);
		if (row == null) {
			row = new Object[8];
		}
		out.addRow(policyId, row[0], row[1], row[2], row[3], row[4], row[5], row[6], row[7]);
		return out;
	}
}
