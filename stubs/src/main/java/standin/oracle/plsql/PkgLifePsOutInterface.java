package standin.oracle.plsql;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;

import org.h2.tools.SimpleResultSet;

/**
 * Stands in for the Oracle package PKG_LIFE_PS_OUT_INTERFACE of the larger system's database (a plain
 * stand-in): applying for and confirming policy changes (T_POLICY_CHANGE: 1 applied, 3 effective),
 * and the checks of changes from outside channels. The C20 checks answer "0" when they pass, the
 * others null; else the reason.
 */
public final class PkgLifePsOutInterface {

	private PkgLifePsOutInterface() {
	}

	/**
	 * P_POLICY_CHANGE_APPLY(policyId, serviceId, empId, applyTime, name, certiType, certiCode,
	 * bizChannel, cause, OUT changeId): enters the application for the change of the policy, by the
	 * applicant and the employee, to take effect the next day, and answers its CHANGE_ID.
	 */
	public static ResultSet pPolicyChangeApply(Connection conn, Long policyId, Long serviceId, Long empId,
			Timestamp applyTime, String name, Long certiType, String certiCode, Long bizChannel, String cause,
			Long changeId) throws SQLException {
		SimpleResultSet out = Sql.out(Types.BIGINT, Types.BIGINT, Types.BIGINT, Types.TIMESTAMP, Types.VARCHAR,
				Types.BIGINT, Types.VARCHAR, Types.BIGINT, Types.VARCHAR, Types.BIGINT);
		if (Sql.columnList(conn)) {
			return out;
		}
		Object id = Sql.row(conn, "SELECT S_POLICY_CHANGE__CHANGE_ID.NEXTVAL FROM DUAL")[0];
		Sql.update(conn, "INSERT INTO T_POLICY_CHANGE (CHANGE_ID, POLICY_ID, SERVICE_ID, HANDLER_ID, APPLY_TIME,"
				+ " APPLY_NAME, CERTI_TYPE, CERTI_CODE, BIZ_CHANNEL, CHANGE_CAUSE, CHANGE_STATUS, INSERT_TIME, VALIDATE_TIME)"
				+ " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, '0', SYSDATE, TRUNC(CAST(? AS TIMESTAMP)) + 1)", id, policyId,
				serviceId, empId, applyTime, name, certiType, certiCode, bizChannel, cause, applyTime);
		out.addRow(policyId, serviceId, empId, applyTime, name, certiType, certiCode, bizChannel, cause, id);
		return out;
	}

	/**
	 * P_POLICY_CHANGE_VALIDATE(policyId, changeId, empId, validateTime, noticeCode, changeRecord):
	 * makes the change effective at the time, with its record.
	 */
	public static void pPolicyChangeValidate(Connection conn, Long policyId, Long changeId, Long empId,
			Timestamp validateTime, String noticeCode, String changeRecord) throws SQLException {
		if (!Sql.columnList(conn)) {
			Sql.update(conn, "UPDATE T_POLICY_CHANGE SET CHANGE_STATUS = '3', VALIDATE_TIME = ?, CHANGE_RECORD = ?"
					+ " WHERE CHANGE_ID = ? AND POLICY_ID = ?", validateTime, changeRecord, changeId, policyId);
		}
	}

	/**
	 * F_CHANGE_CHECK_FOR_C20(policyId, saAmount, receiveAmount): the policy must be in force and the
	 * amounts not negative.
	 */
	public static String fChangeCheckForC20(Connection conn, Long policyId, BigDecimal saAmount,
			BigDecimal receiveAmount) throws SQLException {
		if (Sql.row(conn, "SELECT 1 FROM T_CONTRACT_MASTER WHERE POLICY_ID = ? AND LIABILITY_STATE = 1",
				policyId) == null) {
			return "保单" + policyId + "不是有效状态";
		}
		boolean negative = saAmount != null && saAmount.signum() < 0
				|| receiveAmount != null && receiveAmount.signum() < 0;
		return negative ? "金额不能为负数" : "0";
	}

	/**
	 * F_CHANGE_PUB_CHECK_FOR_C20(bizChannel, serviceId, changeId, applyNo): the channel must offer the
	 * service (T_CS_OUT_CHANNEL_SERV), a given change must be an open change of that service, and a
	 * given channel application number must not belong to another change.
	 */
	public static String fChangePubCheckForC20(Connection conn, Long bizChannel, Long serviceId, Long changeId,
			Long applyNo) throws SQLException {
		if (Sql.row(conn, "SELECT 1 FROM T_CS_OUT_CHANNEL_SERV WHERE BIZ_CHANNEL = ? AND SERVICE_ID = ?", bizChannel,
				serviceId) == null) {
			return "渠道" + bizChannel + "未开通保全项目" + serviceId;
		}
		if (changeId.longValue() != 0 && Sql.row(conn, "SELECT 1 FROM T_POLICY_CHANGE WHERE CHANGE_ID = ?"
				+ " AND SERVICE_ID = ? AND CHANGE_STATUS NOT IN ('3', '4', '6', '11')", changeId, serviceId) == null) {
			return "无保全项目" + serviceId + "的未完成变更" + changeId;
		}
		if (applyNo.longValue() != 0 && Sql.row(conn, "SELECT 1 FROM T_POLICY_CHANGE"
				+ " WHERE APPLY_CODE_FOR_MULTI_CS = ? AND CHANGE_ID <> ?", String.valueOf(applyNo), changeId) != null) {
			return "申请号" + applyNo + "已属于其他变更";
		}
		return "0";
	}

	/**
	 * F_CHANGE_CHECK_APPLICANT_INF(applyType, policyCode, name, certiType, certiCode): for applicant
	 * type 1 the person must be the policy's applicant, for type 2 its insured (T_INSURED_FIRST); other
	 * types are not checked.
	 */
	public static String fChangeCheckApplicantInf(Connection conn, Integer applyType, String policyCode,
			String name, Integer certiType, String certiCode) throws SQLException {
		int type = applyType.intValue();
		if (type != 1 && type != 2) {
			return null;
		}
		Object[] row = Sql.row(conn, "SELECT 1 FROM T_CONTRACT_MASTER M, T_CUSTOMER C WHERE M.POLICY_CODE = ?"
				+ " AND C.REAL_NAME = ? AND C.CERTI_TYPE = ? AND C.CERTI_CODE = ? AND (? = 1 AND C.CUSTOMER_ID ="
				+ " M.APPLICANT_ID OR ? = 2 AND C.CUSTOMER_ID IN (SELECT INSURED_ID FROM T_INSURED_FIRST"
				+ " WHERE POLICY_ID = M.POLICY_ID))", policyCode, name, certiType, certiCode, applyType, applyType);
		return row != null ? null : "保单" + policyCode + "的" + (type == 1 ? "投保人" : "被保人")
				+ "信息不符";
	}

	/**
	 * F_CHECK_IS_CPRATION_BANK(bankCode): 1 when the bank is a cooperating (credit-card centre) bank,
	 * that is mapped in T_FUNCTION_CONTROL 'bankCodeMapping', else 0.
	 */
	public static Integer fCheckIsCprationBank(Connection conn, Integer bankCode) throws SQLException {
		Object[] row = Sql.row(conn, "SELECT 1 FROM T_FUNCTION_CONTROL WHERE FUNCTION_CODE = 'bankCodeMapping'"
				+ " AND LTRIM(ARG_2, '0') = ?", String.valueOf(bankCode));
		return Integer.valueOf(row == null ? 0 : 1);
	}

	/**
	 * F_CHECK_CANCEL_PRODUCT(changeId): a rider of the change's policy may not stay in force when its
	 * main product is terminated.
	 */
	public static String fCheckCancelProduct(Connection conn, Long changeId) throws SQLException {
		Object[] row = Sql.row(conn, "SELECT R.ITEM_ID FROM T_POLICY_CHANGE C, T_CONTRACT_PRODUCT R, T_CONTRACT_PRODUCT M"
				+ " WHERE C.CHANGE_ID = ? AND R.POLICY_ID = C.POLICY_ID AND M.ITEM_ID = R.MASTER_ID"
				+ " AND M.LIABILITY_STATE = 3 AND R.LIABILITY_STATE <> 3", changeId);
		return row == null ? null : "主险已终止，附加险" + row[0] + "仍有效";
	}
}
