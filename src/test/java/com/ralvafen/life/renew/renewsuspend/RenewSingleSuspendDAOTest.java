package com.ralvafen.life.renew.renewsuspend;

import static org.junit.Assert.assertEquals;

import com.ralvafen.life.bean.pub.common.DBean;

import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.Test;

/**
 * A system suspends the renewal collection of a policy for a premium and lifts it again.
 */
public class RenewSingleSuspendDAOTest {

	private static String sql(String text) throws Exception {
		DBean db = new DBean();
		db.connect();
		Statement st = db.getConnection().createStatement();
		String row = null;
		if (st.execute(text)) {
			ResultSet rs = st.getResultSet();
			rs.next();
			row = rs.getString(1) + "," + rs.getString(2) + "," + rs.getString(3) + "," + rs.getString(4);
		}
		st.close();
		db.close();
		return row;
	}

	@Test
	public void systemSuspendsAndUnlocks() throws Exception {
		sql("INSERT INTO T_CONTRACT_MASTER (POLICY_ID, POLICY_CODE, SUSPEND) VALUES (930101, 'P930101', 'N')");
		String state = "SELECT M.SUSPEND, M.SUSPEND_CAUSE, A.SUSPEND_SOURCE, A.SUSPEND_PD_ID"
				+ " FROM T_CONTRACT_MASTER M LEFT JOIN T_CONTRACT_MASTER_ATTACH A ON A.POLICY_ID = M.POLICY_ID"
				+ " WHERE M.POLICY_ID = 930101";
		RenewSingleSuspendDAO dao = new RenewSingleSuspendDAO();
		assertEquals("1", dao.lockRecord("930101", "930102", "Y", "7"));
		assertEquals("Y,5,7,930102", sql(state));
		assertEquals("1", dao.lockRecord("930101", "930102", "N", "7"));
		assertEquals("N,null,null,null", sql(state));
		assertEquals("0", dao.lockRecord("939999", "930102", "Y", "7"));
	}
}
