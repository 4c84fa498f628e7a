package standin.oracle.plsql;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import org.h2.tools.SimpleResultSet;

/**
 * Stands in for the Oracle package PKG_LIFE_PS_ADD_UNIVERSAL of the larger system's database (a plain
 * stand-in): adding a universal account to a policy.
 */
public final class PkgLifePsAddUniversal {

	private PkgLifePsAddUniversal() {
	}

	/**
	 * F_GET_CONFIG_PRODUCT_1178(policyId, changeId, OUT count), called as a procedure: how many
	 * products 1178 the policy holds that are not terminated.
	 */
	public static ResultSet fGetConfigProduct1178(Connection conn, Long policyId, Long changeId, Integer count)
			throws SQLException {
		SimpleResultSet out = Sql.out(Types.BIGINT, Types.BIGINT, Types.INTEGER);
		if (Sql.columnList(conn)) {
			return out;
		}
		out.addRow(policyId, changeId, Sql.row(conn, "SELECT COUNT(*) FROM T_CONTRACT_PRODUCT"
				+ " WHERE POLICY_ID = ? AND PRODUCT_ID = 1178 AND LIABILITY_STATE <> 3", policyId)[0]);
		return out;
	}
}
