package com.ralvafen.life.claim.auto.audit;

import static org.junit.Assert.assertEquals;

import com.ralvafen.life.bean.pub.common.DBean;

import java.sql.Statement;

import org.junit.Test;

/**
 * The expenses of a claim case in the claim result query.
 */
public class AuditBeanTest {

	@Test
	public void expensesAreSummedByFeeType() throws Exception {
		DBean db = new DBean();
		db.connect();
		Statement st = db.getConnection().createStatement();
		st.execute("INSERT INTO T_CLAIM_ADJUST (CASE_ID, POLICY_ID, FEE_TYPE, FEE_AMOUNT) VALUES"
				+ " (930201, 1, 64, 50), (930201, 2, 21, 200), (930201, 1, 21, 100), (930202, 1, 21, 7)");
		st.close();
		db.close();
		assertEquals("[{FEE_TYPE=21, FEE_AMOUNT=300}, {FEE_TYPE=64, FEE_AMOUNT=50}]",
				new AuditBean().getTotalExpense(930201).toString());
	}
}
