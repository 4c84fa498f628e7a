package com.ralvafen.life.ps.pspolicyloan;

import static org.junit.Assert.assertEquals;

import com.ralvafen.life.bean.pub.common.DBean;
import com.ralvafen.life.servlet.pub.common.PageCall;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Map;

import org.junit.Test;

/**
 * The loan-fee test page: each action works on the fees of a policy's loan change and shows the
 * answer beside the inputs it was given.
 */
public class PolicyLoanTestServlet2Test {

	private static final String PAGE = "/life/ps/policy_loan_test.jsp";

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

	/**
	 * Policy id, code "P" + id, its loan change id + 1 in the status given, and the change's
	 * pending fee id + 2 of 100.
	 */
	private static void loan(long id, String changeStatus) throws Exception {
		sql("INSERT INTO T_CONTRACT_MASTER (POLICY_ID, POLICY_CODE) VALUES (" + id + ", 'P" + id + "')");
		sql("INSERT INTO T_POLICY_CHANGE (CHANGE_ID, POLICY_ID, SERVICE_ID, CHANGE_STATUS, BIZ_CHANNEL) VALUES ("
				+ (id + 1) + ", " + id + ", 204, '" + changeStatus + "', 9)");
		sql("INSERT INTO T_POLICY_FEE (FEE_ID, POLICY_ID, CHANGE_ID, FEE_AMOUNT, FEE_STATUS) VALUES (" + (id + 2)
				+ ", " + id + ", " + (id + 1) + ", 100, 0)");
	}

	private static Map<String, Object> post(String... parameters) throws Exception {
		Map<String, Object> page = PageCall.post(new PolicyLoanTestServlet2(), "192.0.2.9", parameters);
		assertEquals(PAGE, page.get(PageCall.FORWARD));
		return page;
	}

	@Test
	public void cancelPolicyFee() throws Exception {
		loan(930400, "3");
		Map<String, Object> page = post("sAction", "1", "fee_id", "930402");

		assertEquals("0", page.get("error_code"));
		assertEquals("930402", page.get("fee_id2"));
		assertEquals("2", sql("SELECT FEE_STATUS FROM T_POLICY_FEE WHERE FEE_ID = 930402"));
	}

	@Test
	public void autoConfirmFee() throws Exception {
		loan(930410, "3");
		Map<String, Object> page = post("sAction", "2", "policy_code", "P930410", "change_id", "930411", "fee_id",
				"930412");

		assertEquals("0", page.get("error_code"));
		assertEquals("P930410", page.get("policy_code2"));
		assertEquals("1", sql("SELECT FEE_STATUS FROM T_POLICY_FEE WHERE FEE_ID = 930412"));
	}

	@Test
	public void processLiquidateTime() throws Exception {
		loan(930420, "3");
		Map<String, Object> page = post("sAction", "3", "policy_code", "P930420", "change_id", "930421", "fee_id",
				"930422", "liquidate_time", "20240305");

		assertEquals("0", page.get("error_code"));
		assertEquals("2024-03-05", sql("SELECT TO_CHAR(LIQUIDATE_TIME, 'YYYY-MM-DD') FROM T_POLICY_FEE WHERE FEE_ID = 930422"));
	}

	@Test
	public void successCharge() throws Exception {
		loan(930430, "3");
		Map<String, Object> page = post("sAction", "4", "policy_code", "P930430", "change_id", "930431",
				"fee_amount", "250.5", "fee_source", "1", "pay_partner", "CMB", "pay_mode", "3");

		assertEquals("0", page.get("error_code"));
		assertEquals("930431", page.get("change_id"));
		assertEquals("250.50 CMB 3 1", sql("SELECT FEE_AMOUNT || ' ' || PAY_PARTNER || ' ' || PAY_MODE || ' ' || FEE_STATUS"
				+ " FROM T_POLICY_FEE WHERE CHANGE_ID = 930431 AND FEE_ID = " + page.get("fee_id")));
	}

	@Test
	public void disposeLoanFee() throws Exception {
		loan(930440, "3");
		Map<String, Object> page = post("sAction", "5", "policy_code", "P930440", "change_id", "930441",
				"fee_amount", "80");

		assertEquals("0", page.get("error_code"));
		assertEquals("930441", page.get("change_id"));
		assertEquals("80.00", sql("SELECT FEE_AMOUNT FROM T_POLICY_FEE WHERE CHANGE_ID = 930441 AND FEE_ID = "
				+ page.get("fee_id")));
	}

	@Test
	public void disposePSconfirmed() throws Exception {
		loan(930450, "9");
		sql("MERGE INTO T_CS_OUTENTRY_BIZCHANNEL KEY(BIZ_CHANNEL) VALUES (9)");
		Map<String, Object> page = post("sAction", "6", "policy_id", "930450", "change_id", "930451");

		assertEquals("0", page.get("error_code"));
		assertEquals("930450", page.get("policy_id"));
	}
}
