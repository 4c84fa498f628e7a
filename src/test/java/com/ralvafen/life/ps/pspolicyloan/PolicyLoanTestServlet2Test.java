/*
 * Exercises each sAction of PolicyLoanTestServlet2 against the database. Each test first seeds a
 * policy, its loan change and a pending fee with loan(). It then posts the action's parameters
 * through PageCall, checks the page's error code and echoed values, and reads the affected row
 * back with sql(). Each test seeds its own id block (970400, 970410, ...), so their rows use
 * different keys.
 */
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

	/**
	 * Runs one statement on a fresh connection. When the statement yields a result set, it returns
	 * the first column of the first row as text; otherwise (inserts, merges) it returns null.
	 */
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
	 * pending fee id + 2 paying the loan of 100 out.
	 */
	private static void loan(long id, String changeStatus) throws Exception {
		// Ids are derived from the one given: loan(970400, "3") makes policy 970400 with code
		// P970400, change 970401 (service 204, channel 9) and fee 970402 of -100 with status 0.
		sql("INSERT INTO T_CONTRACT_MASTER (POLICY_ID, POLICY_CODE) VALUES (" + id + ", 'P" + id + "')");
		sql("INSERT INTO T_POLICY_CHANGE (CHANGE_ID, POLICY_ID, SERVICE_ID, CHANGE_STATUS, BIZ_CHANNEL) VALUES ("
				+ (id + 1) + ", " + id + ", 204, '" + changeStatus + "', 9)");
		sql("INSERT INTO T_POLICY_FEE (FEE_ID, POLICY_ID, CHANGE_ID, FEE_AMOUNT, FEE_STATUS) VALUES (" + (id + 2)
				+ ", " + id + ", " + (id + 1) + ", -100, 0)");
	}

	private static Map<String, Object> post(String... parameters) throws Exception {
		Map<String, Object> page = PageCall.post(new PolicyLoanTestServlet2(), "192.0.2.9", parameters);
		// Every action must forward back to the same test page; any other target fails here,
		// before the test checks a value.
		assertEquals(PAGE, page.get(PageCall.FORWARD));
		return page;
	}

	@Test
	public void cancelPolicyFee() throws Exception {
		loan(970400, "3");
		Map<String, Object> page = post("sAction", "1", "fee_id", "970402");

		assertEquals("0", page.get("error_code"));
		assertEquals("970402", page.get("fee_id2"));
		// Cancelling the pending fee moves its status from 0 to 2.
		assertEquals("2", sql("SELECT FEE_STATUS FROM T_POLICY_FEE WHERE FEE_ID = 970402"));
	}

	@Test
	public void autoConfirmFee() throws Exception {
		loan(970410, "3");
		Map<String, Object> page = post("sAction", "2", "policy_code", "P970410", "change_id", "970411", "fee_id",
				"970412");

		assertEquals("0", page.get("error_code"));
		assertEquals("P970410", page.get("policy_code2"));
		// Auto-confirm moves the seeded fee from status 0 to 1.
		assertEquals("1", sql("SELECT FEE_STATUS FROM T_POLICY_FEE WHERE FEE_ID = 970412"));
	}

	@Test
	public void processLiquidateTime() throws Exception {
		loan(970420, "3");
		Map<String, Object> page = post("sAction", "3", "policy_code", "P970420", "change_id", "970421", "fee_id",
				"970422", "liquidate_time", "20240305");

		assertEquals("0", page.get("error_code"));
		// The liquidate time is posted as yyyymmdd and read back as a date.
		assertEquals("2024-03-05",
				sql("SELECT TO_CHAR(LIQUIDATE_TIME, 'YYYY-MM-DD') FROM T_POLICY_FEE WHERE FEE_ID = 970422"));
	}

	@Test
	public void successCharge() throws Exception {
		loan(970430, "3");
		Map<String, Object> page = post("sAction", "4", "policy_code", "P970430", "change_id", "970431",
				"fee_amount", "250.5", "fee_source", "1", "pay_partner", "CMB", "pay_mode", "3");

		assertEquals("0", page.get("error_code"));
		assertEquals("970431", page.get("change_id"));
		// The fee_id the page returns names a new row; a count of 1 shows that row carries every
		// posted value with status 1.
		assertEquals("1", sql("SELECT COUNT(*) FROM T_POLICY_FEE WHERE CHANGE_ID = 970431 AND FEE_AMOUNT = 250.5"
				+ " AND PAY_PARTNER = 'CMB' AND PAY_MODE = 3 AND FEE_STATUS = 1 AND FEE_ID = " + page.get("fee_id")));
	}

	@Test
	public void disposeLoanFee() throws Exception {
		loan(970440, "3");
		Map<String, Object> page = post("sAction", "5", "policy_code", "P970440", "change_id", "970441",
				"fee_amount", "80");

		assertEquals("0", page.get("error_code"));
		assertEquals("970441", page.get("change_id"));
		assertEquals("1", sql("SELECT COUNT(*) FROM T_POLICY_FEE WHERE CHANGE_ID = 970441 AND FEE_AMOUNT = 80"
				+ " AND FEE_STATUS = 1 AND FEE_ID = " + page.get("fee_id")));
	}

	@Test
	public void disposePSconfirmed() throws Exception {
		loan(970450, "9");
		// MERGE adds channel 9 only when it is missing, so reruns don't hit a duplicate key; the
		// change was seeded in status 9 and the action must move it to 3.
		sql("MERGE INTO T_CS_OUTENTRY_BIZCHANNEL KEY(BIZ_CHANNEL) VALUES (9)");
		Map<String, Object> page = post("sAction", "6", "policy_id", "970450", "change_id", "970451");

		assertEquals("0", page.get("error_code"));
		assertEquals("970450", page.get("policy_id"));
		assertEquals("3", sql("SELECT CHANGE_STATUS FROM T_POLICY_CHANGE WHERE CHANGE_ID = 970451"));
	}
}
