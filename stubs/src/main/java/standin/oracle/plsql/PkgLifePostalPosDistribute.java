package standin.oracle.plsql;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Stands in for the Oracle package PKG_LIFE_POSTAL_POS_DISTRIBUTE of the larger system's database (a
 * plain stand-in): the distribution of policies to service agents.
 */
public final class PkgLifePostalPosDistribute {

	private PkgLifePostalPosDistribute() {
	}

	/**
	 * P_SERVICE_CHG_4_INTERNET(newServiceId, policyCode, empCode): gives the policy to the new service
	 * agent.
	 */
	public static void pServiceChg4Internet(Connection conn, String newServiceId, String policyCode, String empCode)
			throws SQLException {
		if (!Sql.columnList(conn)) {
			Sql.update(conn, "UPDATE T_CONTRACT_MASTER SET SERVICE_ID = ? WHERE POLICY_CODE = ?", newServiceId,
					policyCode);
		}
	}
}
