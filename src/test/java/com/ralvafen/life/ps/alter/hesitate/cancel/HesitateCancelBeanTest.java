package com.ralvafen.life.ps.alter.hesitate.cancel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralvafen.life.bean.pub.common.DBean;
import com.ralvafen.life.ps.common.framework.UnitsData;

import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;

import org.junit.Test;

/**
 * 犹豫期退保: the whole policy ends under the change, which keeps the balance before it and the
 * fees the refund is reduced by; and the date the universal product 3487 was added.
 */
public class HesitateCancelBeanTest {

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
	public void wholePolicyEndsAndKeepsItsFees() throws Exception {
		sql("INSERT INTO T_CONTRACT_MASTER (POLICY_ID, POLICY_CODE, LIABILITY_STATE, BALANCE_PREM) VALUES (950101, 'P950101', 1, 12.5)");
		sql("INSERT INTO T_CONTRACT_PRODUCT (ITEM_ID, POLICY_ID, LIABILITY_STATE) VALUES (950111, 950101, 1)");
		sql("INSERT INTO T_CONTRACT_PRODUCT (ITEM_ID, POLICY_ID, LIABILITY_STATE) VALUES (950112, 950101, 1)");
		sql("INSERT INTO T_POLICY_CHANGE (CHANGE_ID, POLICY_ID, SERVICE_ID) VALUES (950121, 950101, 201)");
		HesitateCancelBean bean = new HesitateCancelBean();

		bean.alterCancel(UnitsData.getContractProductModelByPolicyID(950101L),
				UnitsData.getPolicyChangeModel(950121L), 0L);
		bean.alterPolicy(950121L, 30, 10);
		assertEquals("0", sql("SELECT COUNT(*) FROM T_CONTRACT_PRODUCT WHERE POLICY_ID = 950101 AND LIABILITY_STATE <> 3"));
		assertEquals("3", sql("SELECT LIABILITY_STATE FROM T_CONTRACT_MASTER WHERE POLICY_ID = 950101"));
		assertEquals("12.5", sql("SELECT BALANCE_PREM FROM T_CONTRACT_LOG WHERE CHANGE_ID = 950121 AND OLD_NEW = '1'"));
		assertEquals("1", sql("SELECT COUNT(*) FROM T_CONTRACT_LOG WHERE CHANGE_ID = 950121 AND OLD_NEW = '2' AND CHECK_FEE = 30 AND COST_FEE = 10"));
	}

	@Test
	public void universalProductAddedByAnEffectiveChange() throws Exception {
		sql("INSERT INTO T_POLICY_CHANGE (CHANGE_ID, POLICY_ID, SERVICE_ID, CHANGE_STATUS, VALIDATE_TIME) VALUES (950131, 950102, 467, '3', TIMESTAMP '2024-01-05 00:00:00')");
		sql("INSERT INTO T_POLICY_CHANGE (CHANGE_ID, POLICY_ID, SERVICE_ID, CHANGE_STATUS, VALIDATE_TIME) VALUES (950132, 950102, 467, '3', TIMESTAMP '2024-03-05 00:00:00')");
		sql("INSERT INTO T_POLICY_CHANGE (CHANGE_ID, POLICY_ID, SERVICE_ID, CHANGE_STATUS, VALIDATE_TIME) VALUES (950133, 950102, 467, '0', TIMESTAMP '2024-05-05 00:00:00')");
		HesitateCancelBean bean = new HesitateCancelBean();
		assertTrue(bean.isServiceExist(950102L, 467L));
		assertFalse(bean.isServiceExist(950102L, 202L));
		assertEquals(Timestamp.valueOf("2024-03-05 00:00:00").getTime(),
				bean.getP3487S467Validate(950102L).getTime());
	}
}
