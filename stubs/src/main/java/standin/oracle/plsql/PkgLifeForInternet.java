package standin.oracle.plsql;

import java.math.BigDecimal;
import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;

import org.h2.tools.SimpleResultSet;

/**
 * Stands in for the Oracle package PKG_LIFE_FOR_INTERNET of the larger system's database (a plain
 * stand-in): the internet channel's renewal collections, the SMS codes and signing of the e-service
 * (T_E_SERVICE_USER), the call-centre side of the trade password (T_INSUR_SERV_TRAN_REPO) and a few
 * checks. A renewal premium (T_POLICY_PREM) collected online is paid (FEE_STATUS 1) and its fee
 * (T_POLICY_FEE) waits for the day-end reconciliation in FEE_STATUS 6, which confirms it (1) or
 * rejects both (3). The SMS routines answer 0, or 1 on failure.
 */
public final class PkgLifeForInternet {

	/** Selects the e-service row of an operator; binds user name and category. */
	private static final String OPERATOR = " WHERE USER_NAME = ? AND USER_CATE = ? AND CUSTOMER_ID IS NULL";

	/** Selects the e-service row of a customer; binds customer id and user name. */
	private static final String CUSTOMER = " WHERE CUSTOMER_ID = ? AND USER_NAME = ?";

	private static final SecureRandom RANDOM = new SecureRandom();

	private PkgLifeForInternet() {
	}

	/**
	 * P_RENEW_SUCCESS_CHARGE(txAcc, txBank, actDate, policyCode, batchId, feeType, payMode, txDue,
	 * feeAmount, premId, feeSource, payPartner, OUT errCode, OUT errDesc, OUT feeId): books the
	 * collection of the policy's renewal premium as a fee from the customer's account and marks the
	 * premium paid. The error code is "0" when the premium belongs to the policy, else "1".
	 */
	public static ResultSet pRenewSuccessCharge(Connection conn, String txAcc, String txBank, String actDate,
			String policyCode, String batchId, String feeType, String payMode, String txDue, String feeAmount,
			String premId, String feeSource, String payPartner, String errCode, String errDesc, String feeId)
			throws SQLException {
		SimpleResultSet out = Sql.out(Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR,
				Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR,
				Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR);
		if (Sql.columnList(conn)) {
			return out;
		}
		Object newFeeId = Sql.row(conn, "SELECT S_POLICY_FEE__FEE_ID.NEXTVAL FROM DUAL")[0];
		int count = Sql.update(conn,
				"INSERT INTO T_POLICY_FEE (FEE_ID, POLICY_ID, PREM_ID, FEE_TYPE, PAY_MODE, FEE_AMOUNT, BANK_CODE,"
						+ " BANK_ACCOUNT, FEE_SOURCE, PAY_PARTNER, FEE_STATUS, INSERT_TIME, FINISH_TIME)"
						+ " SELECT ?, P.POLICY_ID, P.PREM_ID, ?, ?, ?, ?, ?, ?, ?, 6, SYSDATE, SYSDATE"
						+ " FROM T_POLICY_PREM P, T_CONTRACT_MASTER M"
						+ " WHERE P.PREM_ID = ? AND M.POLICY_ID = P.POLICY_ID AND M.POLICY_CODE = ?",
				newFeeId, feeType, payMode, feeAmount, txBank, txAcc, feeSource, payPartner, premId, policyCode);
		if (count > 0) {
			Sql.update(conn, "UPDATE T_POLICY_PREM SET FEE_STATUS = 1 WHERE PREM_ID = ?", premId);
		}
		out.addRow(txAcc, txBank, actDate, policyCode, batchId, feeType, payMode, txDue, feeAmount, premId,
				feeSource, payPartner, count > 0 ? "0" : "1",
				count > 0 ? null : "保单" + policyCode + "无应缴记录" + premId,
				count > 0 ? String.valueOf(newFeeId) : null);
		return out;
	}

	/**
	 * P_RENEW_FEE_CONFIRM(policyCode, feeId, feeStatus, errMsg, OUT subject, OUT rejectCode, OUT
	 * rejectDesc): the day-end reconciliation of a renewal fee of the policy. Status "1" confirms
	 * it; any other rejects the fee and its premium with the message. Subject and code are "0" when
	 * the collected fee was found, else "1".
	 */
	public static ResultSet pRenewFeeConfirm(Connection conn, String policyCode, String feeId, String feeStatus,
			String errMsg, String subject, String rejectCode, String rejectDesc) throws SQLException {
		SimpleResultSet out = Sql.out(Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR,
				Types.VARCHAR, Types.VARCHAR);
		if (Sql.columnList(conn)) {
			return out;
		}
		String fee = " WHERE FEE_ID = ? AND FEE_STATUS IN (1, 6)"
				+ " AND POLICY_ID IN (SELECT POLICY_ID FROM T_CONTRACT_MASTER WHERE POLICY_CODE = ?)";
		int count;
		if ("1".equals(feeStatus)) {
			count = PkgPaymentPubIncome.confirm(conn, fee, feeId, policyCode);
		} else {
			Sql.update(conn, "UPDATE T_POLICY_PREM SET FEE_STATUS = 3 WHERE PREM_ID IN (SELECT PREM_ID FROM T_POLICY_FEE"
					+ fee + ")", feeId, policyCode);
			count = Sql.update(conn, "UPDATE T_POLICY_FEE SET FEE_STATUS = 3, CHECK_DESC = ?, CHECK_ENTER_TIME = SYSDATE"
					+ fee, errMsg, feeId, policyCode);
		}
		String code = count > 0 ? "0" : "1";
		out.addRow(policyCode, feeId, feeStatus, errMsg, code, code,
				count > 0 ? null : "保单" + policyCode + "无已收费用" + feeId);
		return out;
	}

	/**
	 * P_SEND_E_SERVICE_U(userName, userCate, OUT code, OUT msg): stores a new SMS code for the
	 * operator.
	 */
	public static ResultSet pSendEServiceU(Connection conn, String userName, String userCate, Long code, String msg)
			throws SQLException {
		SimpleResultSet out = Sql.out(Types.VARCHAR, Types.VARCHAR, Types.BIGINT, Types.VARCHAR);
		if (Sql.columnList(conn)) {
			return out;
		}
		send(conn, OPERATOR, "USER_NAME, USER_CATE", userName, userCate);
		out.addRow(userName, userCate, Long.valueOf(0), null);
		return out;
	}

	/**
	 * P_CHECK_E_SERVICE_U(userName, userCate, smsCode, OUT code, OUT msg, OUT userName, OUT signFlag):
	 * checks the operator's SMS code (used once) and answers the user name and whether the operator
	 * has signed the e-service (Y/N).
	 */
	public static ResultSet pCheckEServiceU(Connection conn, String userName, String userCate, String smsCode,
			Long code, String msg, String name, String signFlag) throws SQLException {
		SimpleResultSet out = Sql.out(Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.BIGINT, Types.VARCHAR,
				Types.VARCHAR, Types.VARCHAR);
		if (Sql.columnList(conn)) {
			return out;
		}
		Object[] row = Sql.row(conn, "SELECT NVL(SIGN_FLAG, 'N') FROM T_E_SERVICE_USER" + OPERATOR, userName, userCate);
		boolean ok = check(conn, OPERATOR, smsCode, userName, userCate);
		out.addRow(userName, userCate, smsCode, Long.valueOf(ok ? 0 : 1), ok ? null : "短信验证码错误",
				ok ? userName : null, ok ? row[0] : null);
		return out;
	}

	/**
	 * P_SEND_E_SERVICE_C(customerId, userName, subCSName, OUT code, OUT msg): stores a new SMS code
	 * for the customer.
	 */
	public static ResultSet pSendEServiceC(Connection conn, Long customerId, String userName, String subCSName,
			Long code, String msg) throws SQLException {
		SimpleResultSet out = Sql.out(Types.BIGINT, Types.VARCHAR, Types.VARCHAR, Types.BIGINT, Types.VARCHAR);
		if (Sql.columnList(conn)) {
			return out;
		}
		send(conn, CUSTOMER, "CUSTOMER_ID, USER_NAME", customerId, userName);
		out.addRow(customerId, userName, subCSName, Long.valueOf(0), null);
		return out;
	}

	/**
	 * P_CHECK_E_SERVICE_C(customerId, userName, smsCode, OUT code, OUT msg): checks the customer's SMS
	 * code (used once).
	 */
	public static ResultSet pCheckEServiceC(Connection conn, Long customerId, String userName, String smsCode,
			Long code, String msg) throws SQLException {
		SimpleResultSet out = Sql.out(Types.BIGINT, Types.VARCHAR, Types.VARCHAR, Types.BIGINT, Types.VARCHAR);
		if (Sql.columnList(conn)) {
			return out;
		}
		boolean ok = check(conn, CUSTOMER, smsCode, customerId, userName);
		out.addRow(customerId, userName, smsCode, Long.valueOf(ok ? 0 : 1), ok ? null : "短信验证码错误");
		return out;
	}

	/**
	 * P_E_SERVICE_SIGN(userName, userCate, OUT code, OUT msg): records that the operator signed the
	 * e-service.
	 */
	public static ResultSet pEServiceSign(Connection conn, String userName, String userCate, Long code, String msg)
			throws SQLException {
		SimpleResultSet out = Sql.out(Types.VARCHAR, Types.VARCHAR, Types.BIGINT, Types.VARCHAR);
		if (Sql.columnList(conn)) {
			return out;
		}
		if (Sql.update(conn, "UPDATE T_E_SERVICE_USER SET SIGN_FLAG = 'Y'" + OPERATOR, userName, userCate) == 0) {
			Sql.update(conn, "INSERT INTO T_E_SERVICE_USER (USER_NAME, USER_CATE, SIGN_FLAG) VALUES (?, ?, 'Y')",
					userName, userCate);
		}
		out.addRow(userName, userCate, Long.valueOf(0), null);
		return out;
	}

	/**
	 * P_CHECK_USER_FOR_CC(customerId, OUT errCode, OUT errMsg): whether the customer may use the
	 * call-centre service: no code when the trade password is set and not locked (the lock time has
	 * not come), "160260_2" when it is locked, "160260_1" when there is none.
	 */
	public static ResultSet pCheckUserForCc(Connection conn, Long customerId, String errCode, String errMsg)
			throws SQLException {
		SimpleResultSet out = Sql.out(Types.BIGINT, Types.VARCHAR, Types.VARCHAR);
		if (Sql.columnList(conn)) {
			return out;
		}
		Object[] row = Sql.row(conn, "SELECT CASE WHEN LOCK_TIME <= SYSDATE THEN 1 ELSE 0 END"
				+ " FROM T_INSUR_SERV_TRAN_REPO WHERE CUSTOMER_ID = ? AND TRANS_PWD IS NOT NULL", customerId);
		if (row == null) {
			out.addRow(customerId, "160260_1", "客户" + customerId + "未设置交易密码");
		} else if (((Number) row[0]).intValue() == 1) {
			out.addRow(customerId, "160260_2", "客户" + customerId + "的交易密码已锁定");
		} else {
			out.addRow(customerId, null, null);
		}
		return out;
	}

	/**
	 * P_GET_SUR_BANK_INFO(feeId, OUT bankCode, OUT bankAccount): the bank account the survival
	 * benefit fee (T_PAY_FEE) is paid to, from the payment authorisation of its plan.
	 */
	public static ResultSet pGetSurBankInfo(Connection conn, Long feeId, String bankCode, String bankAccount)
			throws SQLException {
		SimpleResultSet out = Sql.out(Types.BIGINT, Types.VARCHAR, Types.VARCHAR);
		if (Sql.columnList(conn)) {
			return out;
		}
		Object[] row = Sql.row(conn, "SELECT A.BANK_CODE, A.BANK_ACCOUNT FROM T_PAY_FEE F, T_PAY_AUTH A"
				+ " WHERE F.FEE_ID = ? AND A.PLAN_ID = F.PLAN_ID", feeId);
		out.addRow(feeId, row == null ? null : row[0], row == null ? null : row[1]);
		return out;
	}

	/**
	 * P_UPDATE_PWD_LOCK_TIME(customerId, lockTime, OUT errCode, OUT errMsg): sets (or with null
	 * clears) the time from which the customer's trade password is locked. The error code is "1" when
	 * the customer has no trade-password record.
	 */
	public static ResultSet pUpdatePwdLockTime(Connection conn, Long customerId, Timestamp lockTime, String errCode,
			String errMsg) throws SQLException {
		SimpleResultSet out = Sql.out(Types.BIGINT, Types.TIMESTAMP, Types.VARCHAR, Types.VARCHAR);
		if (Sql.columnList(conn)) {
			return out;
		}
		int count = Sql.update(conn, "UPDATE T_INSUR_SERV_TRAN_REPO SET LOCK_TIME = ? WHERE CUSTOMER_ID = ?", lockTime,
				customerId);
		out.addRow(customerId, lockTime, count > 0 ? null : "1",
				count > 0 ? null : "客户" + customerId + "未设置交易密码");
		return out;
	}

	/**
	 * P_UPDATE_AGENT_INFO(agentCode, celler, OUT flag, OUT msg): stores the agent's mobile number;
	 * the flag is 1 when no agent has the code, else 0.
	 */
	public static ResultSet pUpdateAgentInfo(Connection conn, String agentCode, String celler, BigDecimal flag,
			String msg) throws SQLException {
		SimpleResultSet out = Sql.out(Types.VARCHAR, Types.VARCHAR, Types.BIGINT, Types.VARCHAR);
		if (Sql.columnList(conn)) {
			return out;
		}
		int count = Sql.update(conn, "UPDATE T_AGENT SET CELLER = ? WHERE AGENT_CODE = ?", celler, agentCode);
		out.addRow(agentCode, celler, Long.valueOf(count > 0 ? 0 : 1), count > 0 ? null : "业务员" + agentCode
				+ "不存在");
		return out;
	}

	/**
	 * F_CHECK_NUM(userName, userCate): 1 while the operator holds no more open changes (recorded in
	 * T_ECS_OPERATOR, change not yet effective, withdrawn or cancelled) than T_ECS_OPERATOR_LIMIT allows
	 * the operator's category, else 0; 1 when the category has no limit.
	 */
	public static Integer fCheckNum(Connection conn, String userName, String userCate) throws SQLException {
		Object[] row = Sql.row(conn, "SELECT L.MAX_NUM - (SELECT COUNT(*) FROM T_ECS_OPERATOR O, T_POLICY_CHANGE C"
				+ " WHERE O.USER_NAME = ? AND C.CHANGE_ID = O.CHANGE_ID AND C.CHANGE_STATUS NOT IN ('3', '4', '6', '11'))"
				+ " FROM T_ECS_OPERATOR_LIMIT L WHERE L.USER_CATE = ?", userName, userCate);
		return Integer.valueOf(row == null || ((Number) row[0]).intValue() >= 0 ? 1 : 0);
	}

	/**
	 * F_IF_IN_HESITATE_PERIOD(policyCode): 1 while the policy is in its free-look period (until 10
	 * days after receipt, at most 30 days after acceptance), else 0; null for an unknown policy.
	 */
	public static Integer fIfInHesitatePeriod(Connection conn, String policyCode) throws SQLException {
		Object[] row = Sql.row(conn, "SELECT CASE WHEN SYSDATE < LEAST(NVL(RECEIVED_DATE + 10, ACCEPT_DATE + 30),"
				+ " ACCEPT_DATE + 30) THEN 1 ELSE 0 END FROM T_CONTRACT_MASTER WHERE POLICY_CODE = ?", policyCode);
		return row == null ? null : Integer.valueOf(((Number) row[0]).intValue());
	}

	/**
	 * F_AMOUNT_AND_AGE(policyId): how many in-force products of the policy carry both a sum assured
	 * and the insured's age.
	 */
	public static Integer fAmountAndAge(Connection conn, Long policyId) throws SQLException {
		return Integer.valueOf(((Number) Sql.row(conn, "SELECT COUNT(*) FROM T_CONTRACT_PRODUCT"
				+ " WHERE POLICY_ID = ? AND LIABILITY_STATE = 1 AND AMOUNT > 0 AND AGE_1 IS NOT NULL", policyId)[0])
				.intValue());
	}

	/**
	 * Stores a new six-digit SMS code on the e-service row the WHERE clause selects, adding the row
	 * (key columns as named) when there is none.
	 */
	private static void send(Connection conn, String where, String keyColumns, Object key1, Object key2)
			throws SQLException {
		String smsCode = String.format("%06d", Integer.valueOf(RANDOM.nextInt(1000000)));
		if (Sql.update(conn, "UPDATE T_E_SERVICE_USER SET SMS_CODE = ?, SEND_TIME = SYSDATE" + where, smsCode, key1,
				key2) == 0) {
			Sql.update(conn, "INSERT INTO T_E_SERVICE_USER (SMS_CODE, SEND_TIME, " + keyColumns
					+ ") VALUES (?, SYSDATE, ?, ?)", smsCode, key1, key2);
		}
	}

	/**
	 * Whether the code is the one last sent to the e-service row the WHERE clause selects; a matching
	 * code is used up.
	 */
	private static boolean check(Connection conn, String where, String smsCode, Object key1, Object key2)
			throws SQLException {
		return Sql.update(conn, "UPDATE T_E_SERVICE_USER SET SMS_CODE = NULL" + where + " AND SMS_CODE = ?", key1,
				key2, smsCode) > 0;
	}
}
