package com.ralvafen.life.ps.alter.contract.cancel;

import static org.junit.Assert.assertEquals;

import com.ralvafen.life.bean.pub.common.DBean;
import com.ralvafen.life.ps.common.helper.GenericServiceHelper;

import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.Test;

/**
 * 撤销险种: the products recorded under a change end, and the policy with its last one.
 */
public class CancelContractDAOTest {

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
	public void policyEndsWithItsLastProduct() throws Exception {
		sql("INSERT INTO T_CONTRACT_MASTER (POLICY_ID, POLICY_CODE, LIABILITY_STATE) VALUES (950001, 'P950001', 1)");
		sql("INSERT INTO T_CONTRACT_PRODUCT (ITEM_ID, POLICY_ID, LIABILITY_STATE) VALUES (950011, 950001, 1)");
		sql("INSERT INTO T_CONTRACT_PRODUCT (ITEM_ID, POLICY_ID, LIABILITY_STATE) VALUES (950012, 950001, 1)");
		sql("INSERT INTO T_POLICY_CHANGE (CHANGE_ID, POLICY_ID, SERVICE_ID) VALUES (950021, 950001, 109)");
		sql("INSERT INTO T_POLICY_CHANGE (CHANGE_ID, POLICY_ID, SERVICE_ID) VALUES (950022, 950001, 109)");
		CancelContractDAO dao = new CancelContractDAO();

		dao.cancelContract(950021L, new String[] { "950012" });
		dao.createContractLog(950021L);
		dao.confirmContractCanceled(950021L, 950001L);
		assertEquals("1", sql("SELECT LIABILITY_STATE FROM T_CONTRACT_PRODUCT WHERE ITEM_ID = 950011"));
		assertEquals("3", sql("SELECT LIABILITY_STATE FROM T_CONTRACT_PRODUCT WHERE ITEM_ID = 950012"));
		assertEquals("1", sql("SELECT LIABILITY_STATE FROM T_CONTRACT_MASTER WHERE POLICY_ID = 950001"));

		dao.cancelContract(950022L, new String[] { "950011" });
		dao.createContractLog(950022L);
		dao.confirmContractCanceled(950022L, 950001L);
		assertEquals("3", sql("SELECT LIABILITY_STATE FROM T_CONTRACT_MASTER WHERE POLICY_ID = 950001"));
		assertEquals("保单号P950001 变更项目撤销险种: LIABILITY_STATE 原1 新3",
				new GenericServiceHelper().getChangeRecord(950022L, 1));
	}
}
