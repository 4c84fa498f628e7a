package standin.oracle.plsql;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import org.h2.tools.SimpleResultSet;

/**
 * Stands in for the Oracle package PKG_LIFE_CS_FOR_INTERNET of the larger system's database (a plain
 * stand-in): the policy changes done for the internet channel.
 */
public final class PkgLifeCsForInternet {

	/**
	 * Logs the policy's mailing address under a change; binds change id, old ('1') or new ('2'),
	 * policy id.
	 */
	private static final String LOG = "INSERT INTO T_CONTRACT_LOG (POLICY_ID, CHANGE_ID, OLD_NEW, ADDRESS_FEE,"
			+ " BALANCE_PREM) SELECT POLICY_ID, ?, ?, ADDRESS_FEE, BALANCE_PREM FROM T_CONTRACT_MASTER"
			+ " WHERE POLICY_ID = ?";

	private PkgLifeCsForInternet() {
	}

	/**
	 * CONTRACT_MASTER_CHANGE_NEW(policyId, changeId, address, district1..4, zip, OUT result): changes
	 * the policy's mailing address and its districts under the change, logging the old and the new
	 * address (T_CONTRACT_LOG). The result is "0" when the policy exists, else "1".
	 */
	public static ResultSet contractMasterChangeNew(Connection conn, Long policyId, Long changeId, String address,
			String district1, String district2, String district3, String district4, String zip, String result)
			throws SQLException {
		SimpleResultSet out = Sql.out(Types.BIGINT, Types.BIGINT, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR,
				Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR);
		if (Sql.columnList(conn)) {
			return out;
		}
		Sql.update(conn, LOG, changeId, "1", policyId);
		int count = Sql.update(conn, "UPDATE T_CONTRACT_MASTER SET ADDRESS_FEE = ?, ZIP_LINK = ? WHERE POLICY_ID = ?",
				address, zip, policyId);
		Sql.update(conn, "UPDATE T_CONTRACT_MASTER_ATTACH SET ADDRESS_FEE_DISTRICT1 = ?, ADDRESS_FEE_DISTRICT2 = ?,"
				+ " ADDRESS_FEE_DISTRICT3 = ?, ADDRESS_FEE_DISTRICT4 = ? WHERE POLICY_ID = ?", district1, district2,
				district3, district4, policyId);
		Sql.update(conn, LOG, changeId, "2", policyId);
		out.addRow(policyId, changeId, address, district1, district2, district3, district4, zip,
				count > 0 ? "0" : "1");
		return out;
	}
}
