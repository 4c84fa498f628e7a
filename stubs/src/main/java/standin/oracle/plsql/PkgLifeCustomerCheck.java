package standin.oracle.plsql;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import org.h2.tools.SimpleResultSet;

/**
 * Stands in for the Oracle package PKG_LIFE_CUSTOMER_CHECK of the larger system's database (a plain
 * stand-in): the checks of the contact data of the applicant of a change's policy. A rule answers 1
 * when it is broken, else 0.
 */
public final class PkgLifeCustomerCheck {

	/** Joins the applicant C of the policy of change P; binds the change id. */
	private static final String APPLICANT = " T_POLICY_CHANGE P, T_CONTRACT_MASTER M, T_CUSTOMER C"
			+ " WHERE P.CHANGE_ID = ? AND M.POLICY_ID = P.POLICY_ID AND C.CUSTOMER_ID = M.APPLICANT_ID";

	private PkgLifeCustomerCheck() {
	}

	/**
	 * P_CHECK_CUSTOMER_INFO_ENTER(changeId, OUT telRule, OUT addressRule, OUT, OUT): whether another
	 * customer has the applicant's mobile phone, resp. home address. The last two are not computed.
	 */
	public static ResultSet pCheckCustomerInfoEnter(Connection conn, Long changeId, Integer telRule,
			Integer addressRule, Integer out4, Integer out5) throws SQLException {
		SimpleResultSet out = Sql.out(Types.BIGINT, Types.INTEGER, Types.INTEGER, Types.INTEGER, Types.INTEGER);
		if (Sql.columnList(conn)) {
			return out;
		}
		Object[] row = Sql.row(conn, "SELECT NVL(MAX(CASE WHEN O.CELLER = C.CELLER THEN 1 ELSE 0 END), 0),"
				+ " NVL(MAX(CASE WHEN O.ADDRESS_1 = C.ADDRESS_1 THEN 1 ELSE 0 END), 0) FROM T_CUSTOMER O," + APPLICANT
				+ " AND O.CUSTOMER_ID <> C.CUSTOMER_ID", changeId);
		out.addRow(changeId, row[0], row[1], null, null);
		return out;
	}

	/**
	 * P_CHECK_SELLER_TEL(changeId, OUT rule, OUT errInfo): the applicant's mobile phone must not be
	 * the one of the policy's agent.
	 */
	public static ResultSet pCheckSellerTel(Connection conn, Long changeId, Integer rule, String errInfo)
			throws SQLException {
		SimpleResultSet out = Sql.out(Types.BIGINT, Types.INTEGER, Types.VARCHAR);
		if (Sql.columnList(conn)) {
			return out;
		}
		Object[] row = Sql.row(conn, "SELECT A.AGENT_CODE FROM T_AGENT A," + APPLICANT
				+ " AND A.AGENT_ID = M.AGENT_ID AND A.CELLER = C.CELLER", changeId);
		out.addRow(changeId, Integer.valueOf(row == null ? 0 : 1),
				row == null ? null : "投保人手机号码与业务员" + row[0] + "的相同");
		return out;
	}
}
