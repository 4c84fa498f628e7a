package standin.oracle.plsql;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;

import org.h2.tools.SimpleResultSet;

/**
 * Stands in for the Oracle package PKG_LIFE_SERVICE_TRADE of the larger system's database (a plain
 * stand-in): the service-trade users, kept in T_INSUR_SERV_TRAN_REPO by customer (trade password,
 * bound phone, statuses, lock time). The customer is found in T_CUSTOMER by name, certificate type
 * and code, gender and birthday. No error code means success; the codes are "2" unknown customer,
 * "160247" no trade password, "3" wrong trade password, "4" trade password locked (its lock time has
 * come), "5" already registered.
 */
public final class PkgLifeServiceTrade {

	/** Reads the user of a customer: password, register name, card, phone, status, initial flag, locked. */
	private static final String USER = "SELECT TRANS_PWD, REGISTER_NAME, UNICARD_NO, PHONE_NUM, PWD_STATUS,"
			+ " IS_INITIAL_PWD, CASE WHEN LOCK_TIME <= SYSDATE THEN 1 ELSE 0 END"
			+ " FROM T_INSUR_SERV_TRAN_REPO WHERE CUSTOMER_ID = ? AND TRANS_PWD IS NOT NULL";

	private PkgLifeServiceTrade() {
	}

	/**
	 * P_QUERY_USER(name, certiType, certiCode, gender, birthday, tradePassword, bizChannel, OUT
	 * customerId, OUT registerName, OUT unicardNo, OUT boundPhone, OUT pwdGrade, OUT isInitialPwd, OUT
	 * errCode, OUT errMsg): authenticates the user by identity and trade password and answers the
	 * account; the password grade is the stored password status. Asked without a password, it
	 * answers the account with code 160261: the user has a trade password.
	 */
	public static ResultSet pQueryUser(Connection conn, String name, BigDecimal certiType, String certiCode,
			String gender, Date birthday, String tradePassword, BigDecimal bizChannel, Long customerId,
			String registerName, String unicardNo, Long boundPhone, String pwdGrade, String isInitialPwd,
			String errCode, String errMsg) throws SQLException {
		SimpleResultSet out = Sql.out(Types.VARCHAR, Types.DECIMAL, Types.VARCHAR, Types.VARCHAR, Types.DATE,
				Types.VARCHAR, Types.DECIMAL, Types.BIGINT, Types.VARCHAR, Types.VARCHAR, Types.BIGINT, Types.VARCHAR,
				Types.VARCHAR, Types.VARCHAR, Types.VARCHAR);
		if (Sql.columnList(conn)) {
			return out;
		}
		Object id = customer(conn, name, certiType, certiCode, gender, birthday);
		Object[] user = id == null ? null : Sql.row(conn, USER, id);
		String code = id == null ? "2" : user == null ? "160247" : locked(user) ? "4"
				: user[0].equals(tradePassword) ? null : tradePassword == null ? "160261" : "3";
		if (code == null || "160261".equals(code)) {
			out.addRow(name, certiType, certiCode, gender, birthday, tradePassword, bizChannel, id, user[1], user[2],
					user[3], user[4] == null ? null : user[4].toString(), user[5], code, null);
		} else {
			out.addRow(name, certiType, certiCode, gender, birthday, tradePassword, bizChannel, null, null, null,
					null, null, null, code, message(code));
		}
		return out;
	}

	/**
	 * P_SERVICE_PWD_CONFIG(name, certiType, certiCode, gender, birthday, bizChannel, serviceId, OUT
	 * isAllowed, OUT errCode, OUT errMsg): "Y" when the customer can do services with the trade
	 * password (it is set and not locked), else "N".
	 */
	public static ResultSet pServicePwdConfig(Connection conn, String name, BigDecimal certiType, String certiCode,
			String gender, Date birthday, BigDecimal bizChannel, BigDecimal serviceId, String isAllowed,
			String errCode, String errMsg) throws SQLException {
		SimpleResultSet out = Sql.out(Types.VARCHAR, Types.DECIMAL, Types.VARCHAR, Types.VARCHAR, Types.DATE,
				Types.DECIMAL, Types.DECIMAL, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR);
		if (Sql.columnList(conn)) {
			return out;
		}
		Object id = customer(conn, name, certiType, certiCode, gender, birthday);
		Object[] user = id == null ? null : Sql.row(conn, USER, id);
		out.addRow(name, certiType, certiCode, gender, birthday, bizChannel, serviceId,
				id == null ? null : user != null && !locked(user) ? "Y" : "N", id == null ? "2" : null,
				id == null ? message("2") : null);
		return out;
	}

	/**
	 * P_MOFIFY(name, gender, birthday, alterItem, oldPwd, newPwd, oldPhone, newPhone, certiType,
	 * certiCode, pwdStatus, elecStatus, lockTime, bizChannel, bankCode, serviceCode, customerIp,
	 * serviceDay, applyType, applyUser, applyWay, organCode, reason, operatorId, OUT errCode, OUT
	 * errMsg): once the old trade password is confirmed, sets the new password (no longer the initial
	 * one) and the new bound phone where given, and the two statuses.
	 */
	public static ResultSet pMofify(Connection conn, String name, String gender, Date birthday, String alterItem,
			String oldPwd, String newPwd, BigDecimal oldPhone, BigDecimal newPhone, BigDecimal certiType,
			String certiCode, Long pwdStatus, Long elecStatus, Date lockTime, String bizChannel, String bankCode,
			String serviceCode, String customerIp, Date serviceDay, BigDecimal applyType, String applyUser,
			BigDecimal applyWay, String organCode, String reason, String operatorId, String errCode,
			String errMsg) throws SQLException {
		SimpleResultSet out = Sql.out(Types.VARCHAR, Types.VARCHAR, Types.DATE, Types.VARCHAR, Types.VARCHAR,
				Types.VARCHAR, Types.DECIMAL, Types.DECIMAL, Types.DECIMAL, Types.VARCHAR, Types.BIGINT, Types.BIGINT,
				Types.DATE, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.DATE, Types.DECIMAL,
				Types.VARCHAR, Types.DECIMAL, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR,
				Types.VARCHAR);
		if (Sql.columnList(conn)) {
			return out;
		}
		Object id = customer(conn, name, certiType, certiCode, gender, birthday);
		Object[] user = id == null ? null : Sql.row(conn, USER, id);
		String code = id == null ? "2" : user == null ? "160247" : locked(user) ? "4"
				: user[0].equals(oldPwd) ? null : "3";
		if (code == null) {
			Sql.update(conn, "UPDATE T_INSUR_SERV_TRAN_REPO SET TRANS_PWD = NVL(?, TRANS_PWD),"
					+ " IS_INITIAL_PWD = NVL2(?, 'N', IS_INITIAL_PWD), PHONE_NUM = NVL(?, PHONE_NUM), PWD_STATUS = ?,"
					+ " ELEC_STATUS = ? WHERE CUSTOMER_ID = ?", newPwd, newPwd, newPhone, pwdStatus, elecStatus, id);
		}
		out.addRow(name, gender, birthday, alterItem, oldPwd, newPwd, oldPhone, newPhone, certiType, certiCode,
				pwdStatus, elecStatus, lockTime, bizChannel, bankCode, serviceCode, customerIp, serviceDay, applyType,
				applyUser, applyWay, organCode, reason, operatorId, code, code == null ? null : message(code));
		return out;
	}

	/**
	 * P_UPDATE_TIME(name, certiType, certiCode, gender, birthday, bizChannel, lockTime, OUT errCode,
	 * OUT errMsg): sets (or with null clears) the time from which the trade password is locked.
	 */
	public static ResultSet pUpdateTime(Connection conn, String name, BigDecimal certiType, String certiCode,
			String gender, Date birthday, BigDecimal bizChannel, Timestamp lockTime, String errCode, String errMsg)
			throws SQLException {
		SimpleResultSet out = Sql.out(Types.VARCHAR, Types.DECIMAL, Types.VARCHAR, Types.VARCHAR, Types.DATE,
				Types.DECIMAL, Types.TIMESTAMP, Types.VARCHAR, Types.VARCHAR);
		if (Sql.columnList(conn)) {
			return out;
		}
		Object id = customer(conn, name, certiType, certiCode, gender, birthday);
		String code = id == null ? "2" : Sql.update(conn, "UPDATE T_INSUR_SERV_TRAN_REPO SET LOCK_TIME = ?"
				+ " WHERE CUSTOMER_ID = ? AND TRANS_PWD IS NOT NULL", lockTime, id) == 0 ? "160247" : null;
		out.addRow(name, certiType, certiCode, gender, birthday, bizChannel, lockTime, code,
				code == null ? null : message(code));
		return out;
	}

	/**
	 * P_ADD_USER(name, certiType, certiCode, gender, birthday, bizChannel, registerName, unicardNo,
	 * tradePwd, boundPhone, pwdStatus, elecStatus, lockTime, OUT customerId, OUT errCode, OUT errMsg):
	 * registers the customer as a service-trade user with an initial trade password.
	 */
	public static ResultSet pAddUser(Connection conn, String name, BigDecimal certiType, String certiCode,
			String gender, Date birthday, BigDecimal bizChannel, String registerName, String unicardNo,
			String tradePwd, BigDecimal boundPhone, BigDecimal pwdStatus, BigDecimal elecStatus, Date lockTime,
			Long customerId, String errCode, String errMsg) throws SQLException {
		SimpleResultSet out = Sql.out(Types.VARCHAR, Types.DECIMAL, Types.VARCHAR, Types.VARCHAR, Types.DATE,
				Types.DECIMAL, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.DECIMAL, Types.DECIMAL,
				Types.DECIMAL, Types.DATE, Types.BIGINT, Types.VARCHAR, Types.VARCHAR);
		if (Sql.columnList(conn)) {
			return out;
		}
		Object id = customer(conn, name, certiType, certiCode, gender, birthday);
		String code = id == null ? "2" : Sql.row(conn, USER, id) != null ? "5" : null;
		if (code == null) {
			Sql.update(conn, "DELETE FROM T_INSUR_SERV_TRAN_REPO WHERE CUSTOMER_ID = ?", id);
			Sql.update(conn, "INSERT INTO T_INSUR_SERV_TRAN_REPO (CUSTOMER_ID, TRANS_PWD, PHONE_NUM, REGISTER_NAME,"
					+ " UNICARD_NO, PWD_STATUS, ELEC_STATUS, LOCK_TIME, IS_INITIAL_PWD) VALUES (?, ?, ?, ?, ?, ?, ?, ?, 'Y')",
					id, tradePwd, boundPhone, registerName, unicardNo, pwdStatus, elecStatus, lockTime);
		}
		out.addRow(name, certiType, certiCode, gender, birthday, bizChannel, registerName, unicardNo, tradePwd,
				boundPhone, pwdStatus, elecStatus, lockTime, id, code, code == null ? null : message(code));
		return out;
	}

	/**
	 * The CUSTOMER_ID of the customer with this identity, or null.
	 */
	private static Object customer(Connection conn, String name, BigDecimal certiType, String certiCode,
			String gender, Date birthday) throws SQLException {
		Object[] row = Sql.row(conn, "SELECT CUSTOMER_ID FROM T_CUSTOMER WHERE REAL_NAME = ? AND CERTI_TYPE = ?"
				+ " AND CERTI_CODE = ? AND GENDER = ? AND BIRTHDAY = ?", name, certiType, certiCode, gender, birthday);
		return row == null ? null : row[0];
	}

	private static boolean locked(Object[] user) {
		return ((Number) user[6]).intValue() == 1;
	}

	private static String message(String code) {
		return "2".equals(code) ? "客户不存在" : "160247".equals(code) ? "未注册交易密码"
				: "3".equals(code) ? "交易密码错误" : "4".equals(code) ? "交易密码已锁定"
						: "已注册";
	}
}
