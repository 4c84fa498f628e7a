/*
 * Tests the InternetServiceImpl jobs from reducePaidup through modifyAccoBind, and the public
 * channel, applicant and fee checks, on the same fixture policy and channel setup as the
 * change-job tests. Each test seeds rows with TestDb, calls one job or check, and asserts the
 * answer's flag key and the rows written. The flag key differs from job to job: RETURN_FLAG,
 * RESULT or error_code. m20() builds a channel-20 surrender request and also inserts the bank
 * transfer configuration it needs, so each test calls it at most once. The last test shows a rule
 * refusal after a change has been entered, which withdraws the change.
 */
package com.ralvafen.life.internet;

import static com.ralvafen.life.internet.ChangeRequests.bank;
import static com.ralvafen.life.internet.ChangeRequests.channel20;
import static com.ralvafen.life.internet.ChangeRequests.channels;
import static com.ralvafen.life.internet.ChangeRequests.list;
import static com.ralvafen.life.internet.ChangeRequests.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ralvafen.life.Fixture;
import com.ralvafen.life.TestDb;
import com.ralvafen.life.TestServer;
import com.ralvafen.life.bean.pub.common.AppException;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

/**
 * The InternetService jobs 18-35 (reducePaidup to modifyAccoBind) and the rule check they rest on.
 */
public class InternetServiceMoreJobsTest {
	/**
	 * JUnit 4 creates a new test instance, and with it a new service, for every test method.
	 */
	private final InternetServiceImpl service = new InternetServiceImpl();

	/**
	 * Builds the fixture policy and runs channels() before every test.
	 */
	@Before
	public void policy() throws Exception {
		Fixture.policy();
		channels();
	}

	/**
	 * A channel-20 (M20) surrender request of the applicant on the fixture's policy, paid to the
	 * applicant's bank account, with the code and configuration rows it is checked against.
	 */
	private static Map<String, Object> m20(Object... keysAndValues) throws Exception {
		// These configuration rows are inserted on every call, so a second m20() call in the same
		// test would add duplicate rows.
		TestDb.insert("T_BANK_TRANS_CONFIG", "ORGAN_ID, BANK_CODE, ACCOUNT_TYPE, TRANS_TYPE", 86L, "01", 7L, 9L);
		TestDb.insert("T_BANK_TRANS_CONFIG", "ORGAN_ID, BANK_CODE, ACCOUNT_TYPE, TRANS_TYPE", 86L, "01", 7L, 1L);
		// Service 202, paid by mode 3 to Fixture.BANK_ACCOUNT, with the confirmation account equal
		// to the account itself.
		Map<String, Object> map = channel20(202L, "SERVICE_ID", "202", "PAY_MODE", "3", "ACCO_NAME", "张三",
				"BANK_ACCOUNT_CFM", Fixture.BANK_ACCOUNT, "ACCOUNT_OWNER_CERTI_TYPE", "1",
				"ACCOUNT_OWNER_CERTI_CODE", "110101198001010010", "BANK_CODE", "01", "BANK_ACCOUNT",
				Fixture.BANK_ACCOUNT, "ACCOUNT_TYPE", "7", "ORGAN_ID", "86");
		// Applied last, so the caller's pairs override the defaults above.
		map.putAll(map(keysAndValues));
		return map;
	}

	private static void universalProduct() throws Exception {
		// Adds product 1192 with BUSI_TYPE 4, used by the universal-product jobs.
		TestDb.insert("T_PRODUCT_LIFE", "PRODUCT_ID, INTERNAL_ID, PRODUCT_NAME, PRODUCT_ABBR, BUSI_TYPE", 1192L,
				"1192", "万能账户", "万能", 4L);
	}

	private static Object value(String sql, Object... values) throws Exception {
		return TestDb.value(sql, values);
	}

	@Test
	public void reducePaidup() throws Exception {
		// Loan status '0' and policy year 5 on the policy.
		TestDb.exec("UPDATE T_CONTRACT_MASTER SET LOAN_STATUS = '0', POLICY_YEAR = 5");
		TestDb.exec("UPDATE T_CONTRACT_PRODUCT SET SUSPEND = 'N'");
		// The decision row for item 3001 and product 101.
		TestDb.insert("T_POLICY_PRODUCT", "POLICY_ID, ITEM_ID, PRODUCT_ID, DECISION_ID", Fixture.POLICY_ID,
				Fixture.ITEM_ID, 101L, 1L);
		Map<String, Object> answer = service.reducePaidup(bank("ITEM_LIST", list(map("ITEM_ID", "3001"))));
		assertEquals(answer.toString(), "0", answer.get("RETURN_FLAG"));
		// The amount goes from 100000 to 70000.00, and the period premium drops from 5000 to 0.
		assertEquals("保单号P2001 变更项目减额缴清: 险种3001 AMOUNT 原100000 新70000.00 PERIOD_PREM 原5000 新0",
				answer.get("RETURN_MESSAGE"));
		Object changeId = answer.get("CHANGE_ID");
		assertEquals("3", value("SELECT CHANGE_STATUS FROM T_POLICY_CHANGE WHERE CHANGE_ID = ? AND SERVICE_ID = 112",
				changeId));
		// compareTo ignores scale, so a stored 70000.00 still equals 70000.
		assertEquals(0, new BigDecimal("70000").compareTo((BigDecimal) value("SELECT AMOUNT FROM T_CONTRACT_PRODUCT")));
		// assertEquals(Object, Object) boxes the long into a Long, so this passes only if the
		// answer's CHANGE_ID is itself a Long.
		assertEquals(changeId, ((Number) value("SELECT CHANGE_ID FROM T_INTERNET_CS_LOG")).longValue());
	}

	@Test
	public void applyFlowCheckChange() throws Exception {
		// A flow number 50001 registered for service 112 on channel 15.
		TestDb.insert("T_CS_FLOW_NO", "FLOW_NO, SERVICE_ID, BIZ_CHANNEL, POLICY_ID", 50001L, 112L, 15L,
				Fixture.POLICY_ID);
		Map answer = service.applyFlowCheckChange(bank("SERVICE_ID", "112", "FLOW_NO", "50001"));
		// This job reports its outcome under RESULT, not RETURN_FLAG.
		assertEquals(answer.toString(), "0", answer.get("RESULT"));
		// The answer holds the change id as a String, which must equal the id now written to the
		// flow row.
		assertEquals(answer.get("CHANGE_ID"), value("SELECT CHANGE_ID FROM T_CS_FLOW_NO").toString());
		// The change is only entered (status "0"), not confirmed.
		assertEquals("0", value("SELECT CHANGE_STATUS FROM T_POLICY_CHANGE WHERE SERVICE_ID = 112"));
	}

	@Test
	public void endAutoPrem() throws Exception {
		// The policy and the product both start at premium status 7.
		TestDb.exec("UPDATE T_CONTRACT_MASTER SET PREM_STATUS = 7");
		TestDb.exec("UPDATE T_CONTRACT_PRODUCT SET PREM_STATUS = 7");
		// A type-2 loan account with a capital balance of 5000.
		TestDb.insert("T_LOAN_ACCOUNT", "ACCOUNT_ID, ACCOUNT_TYPE, POLICY_ID, ITEM_ID, CAPITAL_BALANCE, LOAN_RATE,"
				+ " CREATE_TIME", 50001L, 2L, Fixture.POLICY_ID, Fixture.ITEM_ID, 5000, 0, TestDb.date("2024-01-01"));
		Map<String, Object> answer = service.endAutoPrem(bank());
		assertEquals(answer.toString(), "0", answer.get("RETURN_FLAG"));
		// The policy's premium status returns to 1.
		assertEquals(1L, ((Number) value("SELECT PREM_STATUS FROM T_CONTRACT_MASTER")).longValue());
		// The 5000 balance becomes an open type-46 fee (status 0) on the change.
		assertEquals(0, new BigDecimal("5000").compareTo((BigDecimal) value("SELECT FEE_AMOUNT FROM T_POLICY_FEE"
				+ " WHERE CHANGE_ID = ? AND FEE_TYPE = 46 AND FEE_STATUS = 0", answer.get("CHANGE_ID"))));
	}

	@Test
	public void investPartialSurrender() throws Exception {
		// 1200 units held, 200 of them already applied for.
		TestDb.insert("T_CONTRACT_INVEST", "ITEM_ID, POLICY_ID, PRODUCT_ID, ACCOUNT_CODE, ACCUM_UNITS, APPLY_UNITS",
				Fixture.ITEM_ID, Fixture.POLICY_ID, 101L, "A1", 1200, 200);
		Map<String, Object> answer = service.investPartialSurrender(bank("PRODUCT_ACCOUNT_LIST", list(map("ITEM_ID",
				"3001", "ACCOUNT_OWN_LIST", list(map("ACCOUNT_CODE", "A1", "APPLY_UNITS", "600"))))));
		assertEquals(answer.toString(), "0", answer.get("RETURN_FLAG"));
		// 600 requested on top of the existing 200 gives 800.
		assertEquals("保单号P2001 变更项目投连险部分领取: 投资账户A1 APPLY_UNITS 原200 新800", answer.get("RETURN_MESSAGE"));
		assertEquals(0, new BigDecimal("800").compareTo((BigDecimal) value("SELECT APPLY_UNITS FROM T_CONTRACT_INVEST")));
		// Two log rows are written for the change.
		assertEquals(2L, ((Number) value("SELECT COUNT(*) FROM T_CONTRACT_INVEST_LOG WHERE CHANGE_ID = ?",
				answer.get("CHANGE_ID"))).longValue());
	}

	/** Item 3002 holds GF01 too, but sells only the GF02 units asked for it. */
	@Test
	public void investPartialSurrenderOfTwoItems() throws Exception {
		TestDb.insert("T_CONTRACT_PRODUCT", "ITEM_ID, POLICY_ID, PRODUCT_ID, LIABILITY_STATE", 3002L, Fixture.POLICY_ID,
				101L, 1L);
		// Item 3001 holds GF01, while item 3002 holds both GF01 and GF02, each with 1000 units.
		Object[][] accounts = { { Fixture.ITEM_ID, "GF01" }, { 3002L, "GF01" }, { 3002L, "GF02" } };
		for (Object[] account : accounts) {
			TestDb.insert("T_CONTRACT_INVEST", "ITEM_ID, POLICY_ID, PRODUCT_ID, ACCOUNT_CODE, ACCUM_UNITS, APPLY_UNITS",
					account[0], Fixture.POLICY_ID, 101L, account[1], 1000, 0);
		}
		Map<String, Object> answer = service.investPartialSurrender(bank("PRODUCT_ACCOUNT_LIST", list(map("ITEM_ID",
				"3001", "ACCOUNT_OWN_LIST", list(map("ACCOUNT_CODE", "GF01", "APPLY_UNITS", "300"))), map("ITEM_ID",
				"3002", "ACCOUNT_OWN_LIST", list(map("ACCOUNT_CODE", "GF02", "APPLY_UNITS", "100"))))));
		assertEquals(answer.toString(), "0", answer.get("RETURN_FLAG"));
		// In order of item and account: 3001 GF01 gets 300, 3002 GF01 keeps 0, and 3002 GF02 gets
		// 100. CAST keeps the printed values free of decimals.
		assertEquals("[{APPLY_UNITS=300}, {APPLY_UNITS=0}, {APPLY_UNITS=100}]", TestDb.rows("SELECT CAST(APPLY_UNITS"
				+ " AS INT) APPLY_UNITS FROM T_CONTRACT_INVEST ORDER BY ITEM_ID, ACCOUNT_CODE").toString());
	}

	@Test
	public void addUniversal() throws Exception {
		universalProduct();
		// Adds product 1192 to the policy with a first premium of 3000.
		Map<String, Object> answer = service.addUniversal(bank("INTERNAL_ID", "1192", "FIRST_PREM", "3000"));
		assertEquals(answer.toString(), "0", answer.get("RETURN_FLAG"));
		assertEquals("保单号P2001 变更项目增加万能险: 费用类型11 金额3000.00", answer.get("RETURN_MESSAGE"));
		// The new item is attached to master item 3001 with liability state 0.
		assertEquals(0L, ((Number) value("SELECT LIABILITY_STATE FROM T_CONTRACT_PRODUCT WHERE PRODUCT_ID = 1192"
				+ " AND MASTER_ID = 3001")).longValue());
		assertEquals(0, new BigDecimal("3000").compareTo((BigDecimal) value("SELECT FEE_AMOUNT FROM T_POLICY_FEE"
				+ " WHERE CHANGE_ID = ? AND FEE_TYPE = 11", answer.get("CHANGE_ID"))));
		// The first premium is also logged as the new item's period premium.
		assertEquals(0, new BigDecimal("3000").compareTo((BigDecimal) value("SELECT PERIOD_PREM FROM T_PRODUCT_FEE_LOG"
				+ " WHERE CHANGE_ID = ?", answer.get("CHANGE_ID"))));
	}

	@Test
	public void universalPartialSurrender() throws Exception {
		// A type-13 deposit holding 20000.
		TestDb.insert("T_CUST_DEPOSIT", "ITEM_ID, POLICY_ID, ACCOUNT_CODE, ACCOUNT_NAME, INTEREST_CAPITAL, DEPOSIT_TYPE",
				Fixture.ITEM_ID, Fixture.POLICY_ID, "U1", "万能账户", 20000, 13L);
		Map<String, Object> answer = service.universalPartialSurrender(bank("PRODUCT_ACCOUNT_LIST",
				list(map("ITEM_ID", "3001", "APPLY_VALUE", "10000"))));
		assertEquals(answer.toString(), "0", answer.get("RETURN_FLAG"));
		// 20000 - 10000 leaves 10000.
		assertEquals(0, new BigDecimal("10000").compareTo((BigDecimal) value("SELECT INTEREST_CAPITAL FROM T_CUST_DEPOSIT")));
		// The withdrawal is a negative type-154 fee of -10000.
		assertEquals(0, new BigDecimal("-10000").compareTo((BigDecimal) value("SELECT FEE_AMOUNT FROM T_POLICY_FEE"
				+ " WHERE CHANGE_ID = ? AND FEE_TYPE = 154", answer.get("CHANGE_ID"))));
	}

	@Test
	public void doCsProcess() throws Exception {
		// NORMAL_CANCEL; NOT_1 becomes the apply document number of the change.
		Map answer = service.doCsProcess(bank("ACTION_ID", "NORMAL_CANCEL", "NOT_1", "N50001"));
		assertEquals(answer.toString(), "0", answer.get("RETURN_FLAG"));
		assertEquals("N50001", value("SELECT APPLY_DOC_NO FROM T_POLICY_CHANGE WHERE CHANGE_ID = ? AND SERVICE_ID = 202",
				answer.get("CHANGE_ID")));
		// The policy moves to liability state 3.
		assertEquals(3L, ((Number) value("SELECT LIABILITY_STATE FROM T_CONTRACT_MASTER")).longValue());
		// The refund is a negative type-40 fee.
		assertEquals(0, new BigDecimal("-20000").compareTo((BigDecimal) value("SELECT FEE_AMOUNT FROM T_POLICY_FEE"
				+ " WHERE CHANGE_ID = ? AND FEE_TYPE = 40", answer.get("CHANGE_ID"))));
	}

	@Test
	public void finalConfirm() throws Exception {
		// Service 202 is configured for channel 5.
		TestDb.insert("T_SERVICE_CHANNEL_CFG", "SERVICE_ID, BIZ_CHANNEL", 202L, 5L);
		// An entered but unconfirmed change (status "0") on channel 15.
		TestDb.insert("T_POLICY_CHANGE", "CHANGE_ID, POLICY_ID, SERVICE_ID, CHANGE_STATUS, BIZ_CHANNEL", 50001L,
				Fixture.POLICY_ID, 202L, "0", 15L);
		// A new-side fee log row: type 5, 10, paid by mode 3.
		TestDb.insert("T_POLICY_FEE_LOG", "FEE_ID, CHANGE_ID, POLICY_ID, OLD_NEW, FEE_TYPE, FEE_AMOUNT, MONEY_ID,"
				+ " PAY_MODE", 50001L, 50001L, Fixture.POLICY_ID, "2", 5L, 10, 1L, 3L);
		// PERSUADE_FLAG "1" confirms the change; the next test sends "0".
		Map answer = service.finalConfirm(bank("ACTION_ID", "NORMAL_CANCEL", "CHANGE_ID", "50001",
				"PERSUADE_FLAG", "1"));
		assertEquals(answer.toString(), "0", answer.get("RESULT"));
		// The logged fee turns into an open T_POLICY_FEE row of 10.
		assertEquals(0, BigDecimal.TEN.compareTo((BigDecimal) value("SELECT FEE_AMOUNT FROM T_POLICY_FEE"
				+ " WHERE CHANGE_ID = 50001 AND FEE_TYPE = 5 AND FEE_STATUS = 0")));
	}

	/**
	 * The customer keeps the policy (PERSUADE_FLAG "0") after its free-look cancellation was
	 * entered: the change is withdrawn and the policy and both its products are in force again.
	 */
	@Test
	public void finalConfirmKeepingThePolicy() throws Exception {
		// Service 201 is configured for channel 5 with sell channel 1.
		TestDb.insert("T_SERVICE_CHANNEL_CFG", "SERVICE_ID, BIZ_CHANNEL, SELL_CHANNEL", 201L, 5L, 1L);
		// The policy is accepted and received today.
		TestDb.exec("UPDATE T_CONTRACT_MASTER SET ACCEPT_DATE = SYSDATE, RECEIVED_DATE = SYSDATE");
		// A second in-force item, 3002, so the check below covers both products.
		TestDb.insert("T_CONTRACT_PRODUCT", "ITEM_ID, POLICY_ID, PRODUCT_ID, LIABILITY_STATE", 3002L,
				Fixture.POLICY_ID, 101L, 1L);
		Map answer = service.doCsProcess(bank("ACTION_ID", "HESITATE_CANCEL", "NOT_1", "N50002"));
		assertEquals(answer.toString(), "0", answer.get("RETURN_FLAG"));
		// The change id goes back as a String, as the job reads it from the request.
		answer = service.finalConfirm(bank("ACTION_ID", "HESITATE_CANCEL", "CHANGE_ID",
				String.valueOf(answer.get("CHANGE_ID")), "PERSUADE_FLAG", "0"));
		assertEquals(answer.toString(), "0", answer.get("RESULT"));
		// Status "4" marks the change as withdrawn.
		assertEquals("4", value("SELECT CHANGE_STATUS FROM T_POLICY_CHANGE"));
		assertEquals(1L, ((Number) value("SELECT LIABILITY_STATE FROM T_CONTRACT_MASTER")).longValue());
		// Both items, 3001 and 3002, are in force again.
		assertEquals(2L, ((Number) value("SELECT COUNT(*) FROM T_CONTRACT_PRODUCT WHERE LIABILITY_STATE = 1"))
				.longValue());
	}

	@Test
	public void endPremHoliday() throws Exception {
		// Makes the products investment-linked, with INITIAL_TYPE 1 and a premium holiday in
		// force.
		TestDb.exec("UPDATE T_PRODUCT_LIFE SET BUSI_TYPE = 3");
		TestDb.exec("UPDATE T_CONTRACT_PRODUCT SET INITIAL_TYPE = 1");
		TestDb.exec("UPDATE T_CONTRACT_MASTER SET HOLIDAY_INDI = 'Y'");
		Map<String, Object> answer = service.endPremHoliday(bank());
		assertEquals(answer.toString(), "0", answer.get("RETURN_FLAG"));
		assertEquals("保单号P2001 变更项目终止保费假期: HOLIDAY_INDI 原Y 新N", answer.get("RETURN_MESSAGE"));
		assertEquals("N", value("SELECT HOLIDAY_INDI FROM T_CONTRACT_MASTER"));
	}

	@Test
	public void reconciliationDeal() throws Exception {
		// A confirmed change of service 112.
		TestDb.insert("T_POLICY_CHANGE", "CHANGE_ID, POLICY_ID, SERVICE_ID, CHANGE_STATUS", 50001L, Fixture.POLICY_ID,
				112L, "3");
		// Fee 50001: type 32, status 4, pay mode 39, amount 100.
		TestDb.insert("T_POLICY_FEE", "FEE_ID, POLICY_ID, CHANGE_ID, FEE_TYPE, FEE_STATUS, PAY_MODE, FEE_AMOUNT",
				50001L, Fixture.POLICY_ID, 50001L, 32L, 4L, 39L, 100);
		// This job reads lower-case keys.
		Map answer = service.reconciliationDeal(map("fee_id", "50001", "policy_code", Fixture.POLICY_CODE,
				"change_id", "50001", "check_type", "1", "PROCSTS1", "1", "pay_partner", "P01"));
		// Success here is error_code "00".
		assertEquals(answer.toString(), "00", answer.get("error_code"));
		// The fee moves from status 4 to 6 and records the pay partner.
		assertEquals(6L, ((Number) value("SELECT FEE_STATUS FROM T_POLICY_FEE")).longValue());
		assertEquals("P01", value("SELECT PAY_PARTNER FROM T_POLICY_FEE"));
	}

	@Test
	public void polBatchReprint() throws Exception {
		// The job takes a list of reprint requests rather than a single map.
		Map answer = service.polBatchReprint(list(map("ANSWER_ID", "50001", "FROM_CHANNEL", "15")));
		assertEquals(answer.toString(), "0", answer.get("RESULT"));
		// The reprint row keeps the channel the request came from.
		assertEquals("15", value("SELECT FROM_CHANNEL FROM T_POLICY_REPRINT WHERE ANSWER_ID = 50001"));
	}

	@Test
	public void modifyPolicyNoticeWay() throws Exception {
		// The policy's notice way is suspended ('Y').
		TestDb.insert("T_POLICY_NOTICE_WAY", "POLICY_ID, IS_SUSPEND", Fixture.POLICY_ID, "Y");
		// Two comma-separated codes, one of which, P404, has no notice way.
		Map answer = service.modifyPolicyNoticeWay(map("POLICY_CODE", "P2001,P404", "BIZ_CHANNEL", "15"));
		// One failure makes the whole result "1", but P2001 is still resumed.
		assertEquals(answer.toString(), "1", answer.get("RESULT"));
		assertEquals("P404无通知方式", answer.get("FAIL_MESSAGE"));
		assertEquals("N", value("SELECT IS_SUSPEND FROM T_POLICY_NOTICE_WAY"));
		// Without POLICY_CODE the job answers "1" with an empty-code message.
		answer = service.modifyPolicyNoticeWay(map("BIZ_CHANNEL", "15"));
		assertEquals("1", answer.get("RESULT"));
		assertTrue(answer.toString(), ((String) answer.get("FAIL_MESSAGE")).contains("保单号为空"));
	}

	@Test
	public void checkCsChannelPub() throws Exception {
		Map<String, Object> request = m20();
		// null means the channel check passed.
		assertNull(service.checkCsChannelPub(request));
		// Service 421 has no channel-20 configuration, so the check returns a message instead.
		request.put("SERVICE_ID", "421");
		assertEquals("渠道20未开通保全项目421", service.checkCsChannelPub(request));
	}

	@Test
	public void checkCsApplyInfoPub() throws Exception {
		Map<String, Object> request = m20();
		// When the applicant matches, the same request map comes back.
		assertEquals(request, service.checkCsApplyInfoPub(request));
		// A different applicant name makes the check throw AppException rather than return a
		// message.
		request.put("APPLICANT_NAME", "李四");
		try {
			service.checkCsApplyInfoPub(request);
			fail();
		} catch (AppException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("保单P2001的投保人信息不符"));
		}
	}

	@Test
	public void checkCsFeeInfoPub() throws Exception {
		// For service 202 on channel 20, POLICY_CODE is configured as not displayed.
		TestDb.insert("T_CS_OUT_CHANNEL_CFG", "BIZ_CHANNEL, SERVICE_ID, ITEM_SYMBOL, IF_DISPLAY", 20L, 202L,
				"POLICY_CODE", "N");
		Map answer = service.checkCsFeeInfoPub(m20());
		// A hidden item comes back as an empty string, while the other fields, such as the bank
		// account, keep their values.
		assertEquals("", answer.get("POLICY_CODE"));
		assertEquals(Fixture.BANK_ACCOUNT, answer.get("BANK_ACCOUNT"));
	}

	@Test
	public void normalCancelThroughHessian() throws Exception {
		// final because the anonymous Call reads it. PRODUCT_NUM is a String array, so the array
		// travels through Hessian too.
		final Map<String, Object> request = m20("PRODUCT_NUM", new String[] {"100"});
		TestServer.serve(InternetServiceImpl.class, InternetService.class, new TestServer.Call<InternetService>() {
			public void run(InternetService proxy) throws Exception {
				Map<String, Object> answer = proxy.normalCancel(request);
				assertEquals(answer.toString(), "0", answer.get("RETURN_FLAG"));
				// The receipt lists the policy going from state 1 to 3, the same for item 3001,
				// and then the type-40 fee.
				assertEquals("保单号P2001 变更项目退保: LIABILITY_STATE 原1 新3 险种3001 LIABILITY_STATE 原1 新3"
						+ " 费用类型40 金额20000.00", answer.get("RETURN_MESSAGE"));
				assertEquals("3", value("SELECT CHANGE_STATUS FROM T_POLICY_CHANGE WHERE CHANGE_ID = ?"
						+ " AND BIZ_CHANNEL = 20", answer.get("CHANGE_ID")));
				// The refund fee is paid to the account the request named.
				assertEquals(0, new BigDecimal("-20000").compareTo((BigDecimal) value("SELECT FEE_AMOUNT"
						+ " FROM T_POLICY_FEE WHERE FEE_TYPE = 40 AND BANK_ACCOUNT = ?", Fixture.BANK_ACCOUNT)));
			}
		});
	}

	@Test
	public void getSurvivalPayingInfo() throws Exception {
		// One unpaid pay-due row (status 0) of 1200.
		TestDb.insert("T_PAY_DUE", "PAY_ID, POLICY_ID, ITEM_ID, LIAB_ID, FEE_AMOUNT, FEE_STATUS, PAY_DUE_DATE", 50001L,
				Fixture.POLICY_ID, Fixture.ITEM_ID, 301L, 1200, 0L, TestDb.date("2025-01-01"));
		Map answer = service.getSurvivalPayingInfo(map("POLICY_CODE", Fixture.POLICY_CODE));
		assertEquals(answer.toString(), "0", answer.get("RETURN_FLAG"));
		// The sum comes back as a string.
		assertEquals("1200", answer.get("SURVIVAL_INTEREST"));
		assertEquals("3001", ((Map) ((List) answer.get("PRODUCT_INFO_LIST")).get(0)).get("ITEM_ID"));
		// An open type-5 fee (status 0) that has not been written off.
		TestDb.insert("T_POLICY_FEE", "FEE_ID, POLICY_ID, FEE_TYPE, FEE_STATUS, FEE_AMOUNT", 50001L, Fixture.POLICY_ID,
				5L, 0L, 10);
		answer = service.getSurvivalPayingInfo(map("POLICY_CODE", Fixture.POLICY_CODE));
		// With the open fee on the policy, the query is refused.
		assertEquals("1", answer.get("RETURN_FLAG"));
		assertTrue(answer.toString(), ((String) answer.get("RETURN_MESSAGE")).contains("保单存在未回销应收数据"));
	}

	@Test
	public void modifyAccoBind() throws Exception {
		// Channel 15 is made a known channel.
		TestDb.insert("T_CS_BIZ_CHANNEL", "BIZ_CHANNEL", 15L);
		TestDb.exec("UPDATE T_CUSTOMER SET UPDATE_TIME = SYSDATE");
		Map answer = service.modifyAccoBind(map("BIZ_CHANNEL", "15", "REAL_NAME", "张三", "GENDER", "1", "BIRTHDAY",
				"1980-01-01", "CERTI_TYPE", "1", "CERTI_CODE", "110101198001010010", "BANK_CODE", "01",
				"BANK_ACCOUNT", Fixture.BANK_ACCOUNT, "ACCO_NAME", "张三", "ACCO_CERTI_TYPE", "1", "ACCO_CERTI_CODE",
				"110101198001010010", "ACCOUNT_GRADE", "2"));
		assertEquals(answer.toString(), "0", answer.get("error_code"));
		// The binding is active (status 1) under the applicant's customer id.
		assertEquals(Fixture.APPLICANT_ID, ((Number) value("SELECT CUSTOMER_ID FROM T_ACCO_BIND"
				+ " WHERE BANK_ACCOUNT = ? AND ACCOUNT_STATUS = 1", Fixture.BANK_ACCOUNT)).longValue());
		// Adds certificate type 2 so that the second binding can use it.
		TestDb.insert("T_CERTI_TYPE", "TYPE_ID, TYPE", 2L, "护照");
		TestDb.exec("UPDATE T_CUSTOMER SET CERTI_TYPE = 2, CERTI_CODE = 'E12345678' WHERE CUSTOMER_ID = 1001");
		// Binds another account using certificate type 2.
		answer = service.modifyAccoBind(map("BIZ_CHANNEL", "15", "REAL_NAME", "张三", "GENDER", "1", "BIRTHDAY",
				"1980-01-01", "CERTI_TYPE", "2", "CERTI_CODE", "E12345678", "BANK_CODE", "01", "BANK_ACCOUNT",
				"6222000033334444", "ACCO_NAME", "张三", "ACCO_CERTI_TYPE", "2", "ACCO_CERTI_CODE", "E12345678",
				"ACCOUNT_GRADE", "2"));
		assertEquals(answer.toString(), "0", answer.get("error_code"));
	}

	/**
	 * The rule check refuses a change of a policy with an untreated problem case after the change
	 * was entered: channel 15 (T15 tail) answers "2" and the job of a cancellation (TX tail) "1",
	 * both with the change withdrawn and its fees cancelled.
	 */
	@Test
	public void ruleRefusalWithdrawsTheChange() throws Exception {
		universalProduct();
		// An untreated problem case (TREAT_STATUS 1) on item 3001.
		TestDb.insert("T_POLICY_PROBLEM", "POLICY_ID, ITEM_ID, CATEGORY_ID, TREAT_STATUS", Fixture.POLICY_ID,
				Fixture.ITEM_ID, 1L, 1L);
		Map answer = service.addUniversal(bank("INTERNAL_ID", "1192", "FIRST_PREM", "3000"));
		// The check runs after the change was entered, and this job answers "2".
		assertEquals(answer.toString(), "2", answer.get("RETURN_FLAG"));
		assertTrue(answer.toString(), ((String) answer.get("RETURN_MESSAGE")).contains("保单存在未处理的问题件"));
		// Service 467's change is withdrawn (status "4").
		assertEquals("4", value("SELECT CHANGE_STATUS FROM T_POLICY_CHANGE WHERE SERVICE_ID = 467"));
		// The change's type-11 fee is cancelled (status 2).
		assertEquals(2L, ((Number) value("SELECT FEE_STATUS FROM T_POLICY_FEE WHERE FEE_TYPE = 11")).longValue());
		// The flow result records outcome 2.
		assertEquals(2L, ((Number) value("SELECT PROCESS_RESULT_ID FROM T_CS_FLOW_RESULT")).longValue());
		answer = service.doCsProcess(bank("ACTION_ID", "NORMAL_CANCEL", "NOT_1", "N50001"));
		// The cancellation job answers "1" for the same rule and likewise withdraws its change and
		// cancels its type-40 fee.
		assertEquals(answer.toString(), "1", answer.get("RETURN_FLAG"));
		assertEquals("4", value("SELECT CHANGE_STATUS FROM T_POLICY_CHANGE WHERE SERVICE_ID = 202"));
		assertEquals(2L, ((Number) value("SELECT FEE_STATUS FROM T_POLICY_FEE WHERE FEE_TYPE = 40")).longValue());
	}
}
