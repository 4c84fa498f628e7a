package com.ralvafen.life.ps.common.bvo.policy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.ralvafen.life.bean.pub.common.DBean;
import com.ralvafen.life.bean.pub.common.GenericException;
import com.ralvafen.life.ps.wizard.addnewps.AddNewPSBean;

import java.sql.Statement;

import org.junit.Test;

/**
 * A policy takes one unfinished change at a time: the lock of the loan and balance jobs and the
 * same-service check of the loan jobs.
 */
public class PolicyLockDAOTest {

	private static void sql(String text) throws Exception {
		DBean db = new DBean();
		db.connect();
		Statement st = db.getConnection().createStatement();
		st.execute(text);
		st.close();
		db.close();
	}

	@Test
	public void unfinishedChangeHoldsThePolicy() throws Exception {
		sql("INSERT INTO T_POLICY_CHANGE (CHANGE_ID, POLICY_ID, SERVICE_ID, CHANGE_STATUS) VALUES (920021, 920002, 204, '0')");
		sql("INSERT INTO T_POLICY_CHANGE (CHANGE_ID, POLICY_ID, SERVICE_ID, CHANGE_STATUS) VALUES (920022, 920002, 138, '0')");
		PolicyLockDAO dao = new PolicyLockDAO();
		dao.lockPolicy(920002L, 920021L, 0L);
		dao.lockPolicy(920002L, 920021L, 0L);
		try {
			dao.lockPolicy(920002L, 920022L, 0L);
			fail();
		} catch (GenericException e) {
			assertEquals("校验不通过(保单已被保全变更920021锁定)", e.getErrorDescription("211"));
		}
		try {
			new AddNewPSBean().checkExistPS(920002L, 204L);
			fail();
		} catch (GenericException e) {
			assertEquals(1000043L, e.getErrorCode());
		}
		sql("UPDATE T_POLICY_CHANGE SET CHANGE_STATUS = '3' WHERE CHANGE_ID = 920021");
		dao.lockPolicy(920002L, 920022L, 0L);
		new AddNewPSBean().checkExistPS(920002L, 204L);
	}
}
