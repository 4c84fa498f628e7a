package standin.oracle.plsql;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import org.h2.tools.SimpleResultSet;

/**
 * Stands in for the Oracle package PKG_LIFE_PS_POLICY_LOAN of the larger system's database (a plain
 * stand-in): what the policy-loan channels write back on the fees of a change (T_POLICY_FEE: 0
 * pending, 1 confirmed, 2 cancelled), and the cancellation of a loan change. The procedures with an
 * error code answer "0" when they found what they were to change, else "1" with a description; the
 * cancellation, which has no error code, raises an error instead.
 */
public final class PkgLifePsPolicyLoan {

	/** Selects the fee of a change of a policy; binds fee id, change id and policy code. */
	private static final String FEE_OF_CHANGE = " WHERE FEE_ID = ? AND CHANGE_ID = ?"
			+ " AND POLICY_ID IN (SELECT POLICY_ID FROM T_CONTRACT_MASTER WHERE POLICY_CODE = ?)";

	private PkgLifePsPolicyLoan() {
	}

	/**
	 * P_CANCEL_FEE(feeId, OUT errorCode, OUT errorDesc): cancels the fee the channel took back.
	 */
	public static ResultSet pCancelFee(Connection conn, Long feeId, String errorCode, String errorDesc)
			throws SQLException {
		SimpleResultSet out = Sql.out(Types.BIGINT, Types.VARCHAR, Types.VARCHAR);
		if (Sql.columnList(conn)) {
			return out;
		}
		int count = Sql.update(conn, "UPDATE T_POLICY_FEE SET FEE_STATUS = 2, CANCEL_DATE = SYSDATE WHERE FEE_ID = ?",
				feeId);
		out.addRow(feeId, code(count), count > 0 ? null : "费用" + feeId + "不存在");
		return out;
	}

	/**
	 * P_AUTO_CONFIRM(policyCode, changeId, feeId, OUT errorCode, OUT errorDesc): confirms the fee of
	 * the change.
	 */
	public static ResultSet pAutoConfirm(Connection conn, String policyCode, Long changeId, Long feeId,
			String errorCode, String errorDesc) throws SQLException {
		SimpleResultSet out = Sql.out(Types.VARCHAR, Types.BIGINT, Types.BIGINT, Types.VARCHAR, Types.VARCHAR);
		if (Sql.columnList(conn)) {
			return out;
		}
		int count = PkgPaymentPubIncome.confirm(conn, FEE_OF_CHANGE, feeId, changeId, policyCode);
		out.addRow(policyCode, changeId, feeId, code(count), notFound(count, feeId, changeId, policyCode));
		return out;
	}

	/**
	 * P_PROCESS_LIQUIDATE_TIME(policyCode, changeId, feeId, liquidateTime, OUT errorCode, OUT
	 * errorDesc): stores the clearing date (yyyyMMdd) on the fee of the change.
	 */
	public static ResultSet pProcessLiquidateTime(Connection conn, String policyCode, Long changeId, Long feeId,
			String liquidateTime, String errorCode, String errorDesc) throws SQLException {
		SimpleResultSet out = Sql.out(Types.VARCHAR, Types.BIGINT, Types.BIGINT, Types.VARCHAR, Types.VARCHAR,
				Types.VARCHAR);
		if (Sql.columnList(conn)) {
			return out;
		}
		int count = Sql.update(conn, "UPDATE T_POLICY_FEE SET LIQUIDATE_TIME = TO_DATE(?, 'YYYYMMDD')" + FEE_OF_CHANGE,
				liquidateTime, feeId, changeId, policyCode);
		out.addRow(policyCode, changeId, feeId, liquidateTime, code(count),
				notFound(count, feeId, changeId, policyCode));
		return out;
	}

	/**
	 * P_SUCCESS_CHARGE(policyCode, changeId, feeAmount, feeSource, payPartner, payMode, OUT feeId,
	 * OUT errorCode, OUT errorDesc): books the payment collected for the change as a confirmed fee.
	 */
	public static ResultSet pSuccessCharge(Connection conn, String policyCode, Long changeId, BigDecimal feeAmount,
			String feeSource, String payPartner, Long payMode, Long feeId, String errorCode, String errorDesc)
			throws SQLException {
		SimpleResultSet out = Sql.out(Types.VARCHAR, Types.BIGINT, Types.DECIMAL, Types.VARCHAR, Types.VARCHAR,
				Types.BIGINT, Types.BIGINT, Types.VARCHAR, Types.VARCHAR);
		if (Sql.columnList(conn)) {
			return out;
		}
		Long booked = book(conn, policyCode, changeId, feeAmount, feeSource, payPartner, payMode);
		int count = booked == null ? 0 : 1;
		out.addRow(policyCode, changeId, feeAmount, feeSource, payPartner, payMode, booked, code(count),
				noChange(count, changeId, policyCode));
		return out;
	}

	/**
	 * P_DISPOSE_LOAN_FEE(policyCode, changeId, feeAmount, OUT changeId, OUT feeId, OUT errorCode, OUT
	 * errorDesc): books the repayment collected for the loan change as a confirmed fee.
	 */
	public static ResultSet pDisposeLoanFee(Connection conn, String policyCode, Long changeId, BigDecimal feeAmount,
			Long outChangeId, Long feeId, String errorCode, String errorDesc) throws SQLException {
		SimpleResultSet out = Sql.out(Types.VARCHAR, Types.BIGINT, Types.DECIMAL, Types.BIGINT, Types.BIGINT,
				Types.VARCHAR, Types.VARCHAR);
		if (Sql.columnList(conn)) {
			return out;
		}
		Long booked = book(conn, policyCode, changeId, feeAmount, null, null, null);
		int count = booked == null ? 0 : 1;
		out.addRow(policyCode, changeId, feeAmount, changeId, booked, code(count),
				noChange(count, changeId, policyCode));
		return out;
	}

	/**
	 * P_CANCEL_POLICYLOAN(changeId, policyId): cancels the loan change of the policy. Loan accounts
	 * the change created are deleted, those it changed get back the values T_LOAN_ACCOUNT_LOG holds
	 * from before it (OLD_NEW '1'), its loan movements are deleted, its pending fees cancelled, and
	 * the change is withdrawn (CHANGE_STATUS '4'). A change that is not the policy's is refused with
	 * an error, and nothing changes.
	 */
	public static void pCancelPolicyloan(Connection conn, Long changeId, Long policyId) throws SQLException {
		if (Sql.columnList(conn)) {
			return;
		}
		if (Sql.row(conn, "SELECT 1 FROM T_POLICY_CHANGE WHERE CHANGE_ID = ? AND POLICY_ID = ?", changeId,
				policyId) == null) {
			throw new SQLException("保单ID" + policyId + "无变更" + changeId);
		}
		Sql.update(conn, "DELETE FROM T_LOAN_ACCOUNT WHERE POLICY_ID = ? AND CREATE_CHG_ID = ?", policyId, changeId);
		Sql.update(conn,
				"UPDATE T_LOAN_ACCOUNT A SET (CAPITAL_BALANCE, INTEREST_CAPITAL, LOAN_RATE, SETTLED_TIME) ="
						+ " (SELECT L.CAPITAL_BALANCE, L.INTEREST_CAPITAL, L.LOAN_RATE, L.SETTLED_TIME FROM T_LOAN_ACCOUNT_LOG L"
						+ " WHERE L.ACCOUNT_ID = A.ACCOUNT_ID AND L.CHANGE_ID = ? AND L.OLD_NEW = '1')"
						+ " WHERE A.POLICY_ID = ? AND A.ACCOUNT_ID IN"
						+ " (SELECT ACCOUNT_ID FROM T_LOAN_ACCOUNT_LOG WHERE CHANGE_ID = ? AND OLD_NEW = '1')",
				changeId, policyId, changeId);
		Sql.update(conn, "DELETE FROM T_LOAN_LIST WHERE CHANGE_ID = ?", changeId);
		Sql.update(conn,
				"UPDATE T_POLICY_FEE SET FEE_STATUS = 2, CANCEL_DATE = SYSDATE WHERE CHANGE_ID = ? AND FEE_STATUS = 0",
				changeId);
		Sql.update(conn, "UPDATE T_POLICY_CHANGE SET CHANGE_STATUS = '4' WHERE CHANGE_ID = ? AND POLICY_ID = ?",
				changeId, policyId);
	}

	/**
	 * Inserts a confirmed fee of the amount for the change of the policy and returns its FEE_ID;
	 * null when the policy has no such change.
	 */
	private static Long book(Connection conn, String policyCode, Long changeId, BigDecimal feeAmount,
			String feeSource, String payPartner, Long payMode) throws SQLException {
		Long feeId = Long.valueOf(((Number) Sql.row(conn, "SELECT S_POLICY_FEE__FEE_ID.NEXTVAL FROM DUAL")[0])
				.longValue());
		int count = Sql.update(conn,
				"INSERT INTO T_POLICY_FEE (FEE_ID, POLICY_ID, CHANGE_ID, FEE_AMOUNT, FEE_SOURCE, PAY_PARTNER, PAY_MODE,"
						+ " FEE_STATUS, INSERT_TIME, CHECK_ENTER_TIME, FINISH_TIME)"
						+ " SELECT ?, C.POLICY_ID, C.CHANGE_ID, ?, ?, ?, ?, 1, SYSDATE, SYSDATE, SYSDATE"
						+ " FROM T_POLICY_CHANGE C, T_CONTRACT_MASTER M"
						+ " WHERE C.CHANGE_ID = ? AND C.POLICY_ID = M.POLICY_ID AND M.POLICY_CODE = ?",
				feeId, feeAmount, feeSource, payPartner, payMode, changeId, policyCode);
		return count > 0 ? feeId : null;
	}

	private static String code(int count) {
		return count > 0 ? "0" : "1";
	}

	private static String notFound(int count, Long feeId, Long changeId, String policyCode) {
		return count > 0 ? null : "保单" + policyCode + "变更" + changeId + "无费用" + feeId;
	}

	private static String noChange(int count, Long changeId, String policyCode) {
		return count > 0 ? null : "保单" + policyCode + "无变更" + changeId;
	}
}
