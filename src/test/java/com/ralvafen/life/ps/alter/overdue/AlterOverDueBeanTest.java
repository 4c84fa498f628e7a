package com.ralvafen.life.ps.alter.overdue;

import static org.junit.Assert.assertEquals;

import com.ralvafen.life.bean.pub.common.DBean;
import com.ralvafen.life.ps.common.helper.GenericServiceHelper;

import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.Test;

/**
 * 保费逾期未付处理方式变更: the policy takes the new handling, which the receipt shows.
 */
public class AlterOverDueBeanTest {

	private static String sql(String text) throws Exception {
		DBean db = new DBean();
		db.connect();
		Statement st = db.getConnection().createStatement();
		String value = null;
		if (st.execute(text)) {
			ResultSet rs = st.getResultSet();
			rs.next();
			value = rs.getString(1);
		}
		st.close();
		db.close();
		return value;
	}

	@Test
	public void policyTakesTheNewHandling() throws Exception {
		sql("INSERT INTO T_CONTRACT_MASTER (POLICY_ID, POLICY_CODE, OVERDUE_MANAGE) VALUES (950601, 'P950601', '1')");
		sql("INSERT INTO T_POLICY_CHANGE (CHANGE_ID, POLICY_ID, SERVICE_ID) VALUES (950621, 950601, 111)");

		new AlterOverDueBean().alterOverdueManage(950621L, 950601L, "2");
		assertEquals("2", sql("SELECT OVERDUE_MANAGE FROM T_CONTRACT_MASTER WHERE POLICY_ID = 950601"));
		assertEquals("保单号P950601 变更项目保费逾期未付处理方式变更: OVERDUE_MANAGE 原1 新2",
				new GenericServiceHelper().getChangeRecord(950621L, 1));
	}
}
