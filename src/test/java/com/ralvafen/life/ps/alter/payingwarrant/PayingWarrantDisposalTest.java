package com.ralvafen.life.ps.alter.payingwarrant;

import static org.junit.Assert.assertEquals;

import com.ralvafen.life.bean.pub.common.DBean;
import com.ralvafen.life.ps.common.framework.PSEvent;
import com.ralvafen.life.ps.psoutentry.event.CSHttpServletRequest;

import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.Test;

/**
 * 给付授权变更: every pay plan of the policy is authorised the request's way, with the draws
 * before and after logged under the change.
 */
public class PayingWarrantDisposalTest {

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
	public void everyPayPlanIsAuthorised() throws Exception {
		sql("INSERT INTO T_PAY_PLAN (PLAN_ID, POLICY_ID, LIAB_ID) VALUES (950431, 950401, 301)");
		sql("INSERT INTO T_PAY_PLAN (PLAN_ID, POLICY_ID, LIAB_ID) VALUES (950432, 950401, 303)");
		sql("INSERT INTO T_PAY_AUTH (PLAN_ID, AUTH_DRAW, UNIV_POLICY_CODE) VALUES (950431, 1, 'U1')");
		CSHttpServletRequest request = new CSHttpServletRequest();
		request.setAttribute("policy_id", Long.valueOf(950401L));
		request.setAttribute("change_id", Long.valueOf(950421L));
		request.setAttribute("AUTH_DRAW", "2");
		request.setAttribute("BANK_CODE", "0004");
		request.setAttribute("BANK_ACCOUNT", "6222");
		request.setAttribute("ACCO_OWNER_NAME", "张三");
		PayingWarrantDisposal disposal = new PayingWarrantDisposal(new PSEvent(request, null));

		disposal.DisposalShowMainPage();
		disposal.disposeConfirmAlter();
		assertEquals("2", sql("SELECT COUNT(*) FROM T_PAY_AUTH WHERE PLAN_ID IN (950431, 950432) AND AUTH_DRAW = 2 AND BANK_ACCOUNT = '6222' AND ASSIGNEE_NAME = '张三'"));
		assertEquals("U1", sql("SELECT UNIV_POLICY_CODE FROM T_PAY_AUTH WHERE PLAN_ID = 950431"));
		assertEquals("1", sql("SELECT AUTH_DRAW FROM T_PAY_AUTH_LOG WHERE CHANGE_ID = 950421 AND PLAN_ID = 950431 AND OLD_NEW = '1'"));
		assertEquals("2", sql("SELECT COUNT(*) FROM T_PAY_AUTH_LOG WHERE CHANGE_ID = 950421 AND AUTH_DRAW = 2 AND OLD_NEW = '2'"));
	}
}
