package standin.oracle.plsql;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Stands in for the Oracle package PKG_PAYMENT_PUB_INCOME of the larger system's database (a plain
 * stand-in): confirming fees (T_POLICY_FEE) as collected, and the checks on receivables and transfer
 * banks. A fee is pending in FEE_STATUS 0, confirmed in 1 and cancelled in 2.
 */
public final class PkgPaymentPubIncome {

	private PkgPaymentPubIncome() {
	}

	/**
	 * P_CONFIRM_RECEIV_PAY_FEE(feeId, operatorId): confirms the fee. The call site passes a fixed 0
	 * as the second argument; it changes nothing here.
	 */
	public static void pConfirmReceivPayFee(Connection conn, Long feeId, Long operatorId) throws SQLException {
		if (!Sql.columnList(conn)) {
			confirm(conn, " WHERE FEE_ID = ?", feeId);
		}
	}

	/**
	 * F_HAS_UNPAID_RECEIVABLE_FEE(policyId): 0 when the policy has a receivable fee (positive
	 * FEE_AMOUNT) still pending, else 1.
	 */
	public static Integer fHasUnpaidReceivableFee(Connection conn, Long policyId) throws SQLException {
		Number count = (Number) Sql.row(conn,
				"SELECT COUNT(*) FROM T_POLICY_FEE WHERE POLICY_ID = ? AND FEE_STATUS = 0 AND FEE_AMOUNT > 0",
				policyId)[0];
		return Integer.valueOf(count.intValue() > 0 ? 0 : 1);
	}

	/**
	 * F_IS_EXIST_TRANS_BANK(organId, bankCode, accountType, transType): how many rows of the
	 * transfer configuration T_BANK_TRANS_CONFIG open this bank and account type to that transfer
	 * type at the organ; 0 when none does.
	 */
	public static Long fIsExistTransBank(Connection conn, String organId, String bankCode, String accountType,
			Long transType) throws SQLException {
		return (Long) Sql.row(conn,
				"SELECT COUNT(*) FROM T_BANK_TRANS_CONFIG WHERE ORGAN_ID = ? AND BANK_CODE = ?"
						+ " AND ACCOUNT_TYPE = ? AND TRANS_TYPE = ?",
				organId, bankCode, accountType, transType)[0];
	}

	/**
	 * Confirms the fees the WHERE clause selects, finished now, and returns how many it confirmed.
	 */
	static int confirm(Connection conn, String where, Object... params) throws SQLException {
		return Sql.update(conn,
				"UPDATE T_POLICY_FEE SET FEE_STATUS = 1, CHECK_ENTER_TIME = SYSDATE, FINISH_TIME = SYSDATE" + where,
				params);
	}
}
