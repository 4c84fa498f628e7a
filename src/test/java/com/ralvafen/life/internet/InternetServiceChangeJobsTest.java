/*
 * Tests drive the policy-change jobs of InternetServiceImpl, mostly by direct calls and once
 * through a Hessian proxy served by TestServer. Before each test the fixture policy is built and
 * channels() runs. Each test seeds rows with TestDb, sends a request map built by the
 * ChangeRequests helpers (request, bank, channel20, list, map), then checks the answer map and the
 * rows the job wrote. applied() is the shared check for an accepted change and returns its change
 * id for later queries. refused() is the check for a rejection, and fees() turns the new fee log
 * into a short string that can be compared.
 */
package com.ralvafen.life.internet;

import static com.ralvafen.life.internet.ChangeRequests.bank;
import static com.ralvafen.life.internet.ChangeRequests.channel20;
import static com.ralvafen.life.internet.ChangeRequests.channels;
import static com.ralvafen.life.internet.ChangeRequests.list;
import static com.ralvafen.life.internet.ChangeRequests.map;
import static com.ralvafen.life.internet.ChangeRequests.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralvafen.life.Fixture;
import com.ralvafen.life.TestDb;
import com.ralvafen.life.TestServer;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

/**
 * The InternetService change jobs transAccount to assignInvestRate (channel 15, the ECS channel,
 * unless a test says otherwise), then the rules they rest on.
 */
public class InternetServiceChangeJobsTest {
	/**
	 * JUnit 4 creates a new test instance for each test method, so every test gets its own service
	 * object.
	 */
	private final InternetServiceImpl service = new InternetServiceImpl();

	/**
	 * Runs before every test, so each test starts from the policy that Fixture.policy() builds and
	 * the channel rows that channels() adds.
	 */
	@Before
	public void policy() throws Exception {
		Fixture.policy();
		channels();
	}

	/**
	 * Asserts the answer "0" with the change the job applied for: its change row of the policy
	 * and the service, a record naming them, and the request's log row holding the answer.
	 * @return the change id
	 */
	private static long applied(Map<String, Object> answer, long serviceId) throws Exception {
		// The whole answer is the failure message, so a failing test shows the job's own
		// RETURN_MESSAGE.
		assertEquals(answer.toString(), "0", answer.get("RETURN_FLAG"));
		// The id is read through Number because the answer map may hold any numeric type;
		// longValue() normalises it for the SQL parameters below.
		long changeId = ((Number) answer.get("CHANGE_ID")).longValue();
		// The change row must belong to both the fixture policy and the expected service, so a job
		// that files its change under the wrong service id fails here.
		assertEquals(serviceId, ((Number) TestDb.value("SELECT SERVICE_ID FROM T_POLICY_CHANGE WHERE CHANGE_ID = ?"
				+ " AND POLICY_ID = ?", changeId, Fixture.POLICY_ID)).longValue());
		String record = (String) answer.get("RETURN_MESSAGE");
		// The receipt must start with the policy code and then the service's name, taken from
		// T_SERVICE. A service row without a name, or a renamed one, therefore breaks every
		// applied() check for that service.
		assertTrue(record, record.startsWith("保单号P2001 变更项目"
				+ TestDb.value("SELECT SERVICE_NAME FROM T_SERVICE WHERE SERVICE_ID = ?", serviceId)));
		// The request's log row with flag '0' must hold exactly the receipt the caller got back.
		assertEquals(record, TestDb.value("SELECT RE_DESC FROM T_INTERNET_CS_LOG WHERE CHANGE_ID = ? AND"
				+ " SERVICE_ID = ? AND RETURN_FLG = '0'", changeId, serviceId));
		return changeId;
	}

	/**
	 * Asserts the answer "1" with the message and that no change was applied for.
	 */
	private static void refused(Map<String, Object> answer, String message) throws Exception {
		assertEquals(answer.toString(), "1", answer.get("RETURN_FLAG"));
		// String.valueOf turns a null message into "null", so a call such as refused(x, "")
		// accepts any message, even a missing one.
		assertTrue(answer.toString(), String.valueOf(answer.get("RETURN_MESSAGE")).contains(message));
		// Counts every T_POLICY_CHANGE row, not only this job's rows. A test that has already
		// inserted a change row therefore cannot use refused() and must check the flag itself, as
		// overdueApproachOnceAYear does.
		assertEquals(0L, ((Number) TestDb.value("SELECT COUNT(*) FROM T_POLICY_CHANGE")).longValue());
	}

	/**
	 * @return the amounts of the change's new fee log by fee type, e.g. "152:1500.00"
	 */
	private static String fees(long changeId) throws Exception {
		StringBuilder fees = new StringBuilder();
		// Only the new-side rows (OLD_NEW '2') are read, ordered by FEE_ID, so the string follows
		// the order in which the fees were created.
		for (Map<String, Object> row : TestDb.rows("SELECT FEE_TYPE, FEE_AMOUNT FROM T_POLICY_FEE_LOG"
				+ " WHERE CHANGE_ID = ? AND OLD_NEW = '2' ORDER BY FEE_ID", changeId)) {
			// A space goes before every entry but the first. Each amount is read through toString
			// and forced to two decimals, so 1500 gives "152:1500.00". An amount with more than
			// two decimals would make setScale throw ArithmeticException.
			fees.append(fees.length() == 0 ? "" : " ").append(row.get("FEE_TYPE")).append(':')
					.append(new BigDecimal(row.get("FEE_AMOUNT").toString()).setScale(2));
		}
		return fees.toString();
	}

	@Test
	public void transAccount() throws Exception {
		// Account A1 holds 100 units and none applied for yet; APPLY_UNITS is checked below.
		TestDb.insert("T_CONTRACT_INVEST", "ITEM_ID, POLICY_ID, PRODUCT_ID, ACCOUNT_CODE, ACCUM_UNITS, APPLY_UNITS",
				Fixture.ITEM_ID, Fixture.POLICY_ID, 101L, "A1", 100, 0);
		// Two configuration rows for product 101: one with only IS_LAST_VALID 'N', and one giving
		// fund A1 a minimum of 10 units that must remain.
		TestDb.insert("T_CS_PROD_OPER_CFG", "PRODUCT_ID, IS_LAST_VALID", 101L, "N");
		TestDb.insert("T_CS_PROD_OPER_CFG", "PRODUCT_ID, FUND_CODE, MIN_REMAIN_UNITS", 101L, "A1", 10);
		// Asks to move 95 of the 100 units from A1 to A2.
		long changeId = applied(service.transAccount(request("PRODUCT_ID", "101", "ACC_LIST",
				list(map("FROM_ACCOUNT_CODE", "A1", "TO_ACCOUNT_CODE", "A2", "UNIT", "95")))), 123L);
		// 5 units would stay, fewer than the 10 to keep: all 100 move
		assertEquals("[{ITEM_ID=3001, FROM_ACCOUNT_CODE=A1, TO_ACCOUNT_CODE=A2, TRANS_UNITS=100.0}]", TestDb.rows(
				"SELECT ITEM_ID, FROM_ACCOUNT_CODE, TO_ACCOUNT_CODE, TRANS_UNITS FROM T_INVEST_ACCOUNT_TRANS"
				+ " WHERE CHANGE_ID = ?", changeId).toString());
		// APPLY_UNITS goes from 0 to 100, the full transfer rather than the 95 requested.
		assertEquals(100.0, ((Number) TestDb.value("SELECT APPLY_UNITS FROM T_CONTRACT_INVEST")).doubleValue(), 0);
		// An operator row named E01 is expected for the change.
		assertEquals("E01", TestDb.value("SELECT USER_NAME FROM T_ECS_OPERATOR WHERE CHANGE_ID = ?", changeId));
	}

	@Test
	public void updateAuthorizeTrans() throws Exception {
		// Bank authorisation data for the policy: the account, account type, holder name,
		// certificate and issuing bank.
		long changeId = applied(service.updateAuthorizeTrans(request("AUTH_DRAW", "2", "AUTH_BANK_CODE", "01",
				"AUTH_BANK_ACCOUNT", "6222000033334444", "ACCOUNT_TYPE", "7", "ACCO_NAME", "张三", "AUTH_CERTI_TYPE",
				"1", "AUTH_CERTI_CODE", "110101198001010010", "ISSUE_BANK_NAME", "工行东城支行", "ORGAN_ID", "86")), 281L);
		// Only a new-side auth log row is expected, holding the requested draw mode and account.
		assertEquals("[{OLD_NEW=2, AUTH_DRAW=2, BANK_ACCOUNT=6222000033334444}]", TestDb.rows("SELECT OLD_NEW,"
				+ " AUTH_DRAW, BANK_ACCOUNT FROM T_BONUS_AUTH_LOG WHERE CHANGE_ID = ?", changeId).toString());
		// The account's holder name is saved to T_BANK_ACCOUNT.
		assertEquals("张三", TestDb.value("SELECT ACCO_NAME FROM T_BANK_ACCOUNT WHERE BANK_ACCOUNT = ?",
				"6222000033334444"));
	}

	@Test
	public void updateBonusSelectMode() throws Exception {
		// Product 101 is configured with bonus mode 2, the mode requested below.
		TestDb.insert("T_PRODUCT_BONUS", "PRODUCT_ID, MODE_ID", 101L, 2L);
		// The current choice is 1, so the receipt can show the step from 1 to 2.
		TestDb.exec("UPDATE T_CONTRACT_PRODUCT SET DIVIDEND_CHOICE = 1");
		Map<String, Object> answer = service.updateBonusSelectMode(request("BONUS_LIST",
				list(map("PRODUCT_ID", "101", "BONUS_TYPE", "2"))));
		applied(answer, 105L);
		// The receipt ends with the item entry: item 3001, DIVIDEND_CHOICE, old 1, new 2.
		assertTrue(answer.toString(), answer.get("RETURN_MESSAGE").toString().endsWith(
				"险种3001 DIVIDEND_CHOICE 原1 新2"));
		assertEquals(2, ((Number) TestDb.value("SELECT DIVIDEND_CHOICE FROM T_CONTRACT_PRODUCT")).intValue());
	}

	@Test
	public void updateCustomerBasicInfo() throws Exception {
		// A two-digit mobile number is refused with the mobile-number segment error, and no change
		// row is created.
		refused(service.updateCustomerBasicInfo(request("CUSTOMER_ID", "1001", "CELLER", "13")), "移动电话号段录入错误");
		long changeId = applied(service.updateCustomerBasicInfo(request("CUSTOMER_ID", "1001", "CELLER",
				"13911112222", "ZIP_1", "100020")), 102L);
		// The old-side log row keeps the previous mobile number and an empty ZIP_1; the new-side
		// row holds both requested values.
		assertEquals("[{OLD_NEW=1, CELLER=13900000001, ZIP_1=null}, {OLD_NEW=2, CELLER=13911112222, ZIP_1=100020}]",
				TestDb.rows("SELECT OLD_NEW, CELLER, ZIP_1 FROM T_CUSTOMER_LOG WHERE CHANGE_ID = ? ORDER BY OLD_NEW",
						changeId).toString());
		assertEquals("13911112222", TestDb.value("SELECT CELLER FROM T_CUSTOMER WHERE CUSTOMER_ID = 1001"));
	}

	/**
	 * Through a Hessian proxy, on channel 6, whose rule check reads the servlet's request.
	 */
	@Test
	public void updateNoticeWayThroughHessian() throws Exception {
		// Gives channel 6 a configuration row with the privilege, which the channel check requires
		// (see channelCheck).
		TestDb.insert("T_CS_CHANNEL_CONFIG", "CS_BIZ_CHANNEL, HAVE_PRIVILEGE", 6L, "Y");
		// TestServer exposes InternetServiceImpl under the InternetService interface and hands
		// run() a proxy for it, so the request and answer maps are serialised both ways.
		TestServer.serve(InternetServiceImpl.class, InternetService.class, new TestServer.Call<InternetService>() {
			public void run(InternetService proxy) throws Exception {
				// The channel is given under both BIZ_CHANNEL and bizChannel.
				long changeId = applied(proxy.updateNoticeWay(request("BIZ_CHANNEL", "6", "bizChannel", "6",
						"NOTICE_WAY", "2", "NOTICE_TYPE", "1")), 460L);
				assertEquals("[{NOTICE_TYPE=1, NOTICE_WAY=2}]", TestDb.rows("SELECT NOTICE_TYPE, NOTICE_WAY"
						+ " FROM T_POLICY_NOTICE_WAY_LOG WHERE CHANGE_ID = ? AND POLICY_ID = 2001", changeId).toString());
			}
		});
	}

	@Test
	public void updateOverdueApproach() throws Exception {
		// Sets the current handling to '1' so that the request for '2' is a real change (see
		// overdueApproachOnceAYear).
		TestDb.exec("UPDATE T_CONTRACT_MASTER SET OVERDUE_MANAGE = '1'");
		Map<String, Object> answer = service.updateOverdueApproach(request("OVERDUE_MANAGE", "2"));
		applied(answer, 111L);
		assertTrue(answer.toString(), answer.get("RETURN_MESSAGE").toString().endsWith("OVERDUE_MANAGE 原1 新2"));
		assertEquals("2", TestDb.value("SELECT OVERDUE_MANAGE FROM T_CONTRACT_MASTER"));
	}

	@Test
	public void updatePolicyBasicInfo() throws Exception {
		// No CS_APPLY_NO is passed here; the answer's apply number comes back as "0". Channel 20
		// echoes its own number instead.
		Map<String, Object> answer = service.updatePolicyBasicInfo(bank("BANK_ACCOUNT", "6222000055556666",
				"ADDRESS_FEE", "北京市西城区2号", "ZIP_LINK", "100032"));
		applied(answer, 104L);
		assertEquals("0", answer.get("CS_APPLY_NO"));
		assertEquals("{BANK_ACCOUNT=6222000055556666, ADDRESS_FEE=北京市西城区2号, ZIP_LINK=100032}",
				TestDb.rows("SELECT BANK_ACCOUNT, ADDRESS_FEE, ZIP_LINK FROM T_CONTRACT_MASTER").get(0).toString());
	}

	/**
	 * Channel 20 checks the application, saves it and confirms the change at once.
	 */
	@Test
	public void updatePolicyBasicInfoOfChannel20() throws Exception {
		// A channel-20 application with its own apply number 40001, which the answer must echo.
		Map<String, Object> answer = service.updatePolicyBasicInfo(channel20(104L, "CS_APPLY_NO", "40001",
				"PAY_MODE", "1", "LINK_CELLER", "13900000009"));
		long changeId = applied(answer, 104L);
		assertEquals("40001", answer.get("CS_APPLY_NO"));
		// The change is confirmed in the same call: status 3, with apply type 1 and service type
		// 7.
		assertEquals("{CHANGE_STATUS=3, APPLY_TYPE=1, SERVICE_TYPE=7}", TestDb.rows("SELECT CHANGE_STATUS,"
				+ " APPLY_TYPE, SERVICE_TYPE FROM T_POLICY_CHANGE WHERE CHANGE_ID = ?", changeId).get(0).toString());
		assertEquals("{PAY_MODE=1, LINK_CELLER=13900000009}", TestDb.rows("SELECT PAY_MODE, LINK_CELLER"
				+ " FROM T_CONTRACT_MASTER").get(0).toString());
	}

	/**
	 * A change that keeps the policy's pay mode leaves the products' own pay modes.
	 */
	@Test
	public void updatePolicyBasicInfoKeepingThePayMode() throws Exception {
		// The policy's pay mode is already 1, the value requested below, while the product row
		// holds 3.
		TestDb.exec("UPDATE T_CONTRACT_MASTER SET PAY_MODE = 1");
		TestDb.exec("UPDATE T_CONTRACT_PRODUCT SET PAY_MODE = 3");
		applied(service.updatePolicyBasicInfo(channel20(104L, "PAY_MODE", "1", "LINK_CELLER", "13900000009")), 104L);
		// The product keeps 3 because the policy's pay mode did not change.
		assertEquals("3", String.valueOf(TestDb.value("SELECT PAY_MODE FROM T_CONTRACT_PRODUCT")));
	}

	@Test
	public void bonusPay() throws Exception {
		// A deposit with 800 of interest capital, from which the draw is taken.
		TestDb.insert("T_CUST_DEPOSIT", "POLICY_ID, ITEM_ID, ACCOUNT_CODE, DEPOSIT_TYPE, INTEREST_CAPITAL",
				Fixture.POLICY_ID, Fixture.ITEM_ID, "B1", 10L, 800);
		// Draws 300.
		long changeId = applied(service.bonusPay(bank("CASH_BONUS_SA", "300")), 205L);
		// The new fee log has one fee: type 153, 300.00.
		assertEquals("153:300.00", fees(changeId));
		// The remaining capital is 800 - 300 = 500.
		assertEquals(500.0, ((Number) TestDb.value("SELECT INTEREST_CAPITAL FROM T_CUST_DEPOSIT")).doubleValue(), 0);
	}

	@Test
	public void survivalPayingCollection() throws Exception {
		// One unpaid pay-due row (FEE_STATUS 0) of 1500.
		TestDb.insert("T_PAY_DUE", "PAY_ID, POLICY_ID, ITEM_ID, LIAB_ID, FEE_STATUS, PAY_DUE_DATE, FEE_AMOUNT", 40001L,
				Fixture.POLICY_ID, Fixture.ITEM_ID, 301L, 0L, TestDb.date("2025-01-01"), 1500);
		long changeId = applied(service.survivalPayingCollection(bank()), 421L);
		assertEquals("152:1500.00", fees(changeId));
		// The pay-due row moves to status 1 and records the id of this change.
		assertEquals(changeId, ((Number) TestDb.value("SELECT CHANGE_ID FROM T_PAY_DUE WHERE FEE_STATUS = 1"))
				.longValue());
	}

	@Test
	public void survivalPayingCollectionOfChannel20() throws Exception {
		TestDb.insert("T_PAY_DUE", "PAY_ID, POLICY_ID, ITEM_ID, LIAB_ID, FEE_STATUS, PAY_DUE_DATE, FEE_AMOUNT", 40001L,
				Fixture.POLICY_ID, Fixture.ITEM_ID, 301L, 0L, TestDb.date("2025-01-01"), 1500);
		// Bank transfer configuration for organ 86, bank 01 and account type 7, with trans types 9
		// and 1. The channel-20 bank payout is checked against these rows.
		TestDb.insert("T_BANK_TRANS_CONFIG", "ORGAN_ID, BANK_CODE, ACCOUNT_TYPE, TRANS_TYPE", 86L, "01", 7L, 9L);
		TestDb.insert("T_BANK_TRANS_CONFIG", "ORGAN_ID, BANK_CODE, ACCOUNT_TYPE, TRANS_TYPE", 86L, "01", 7L, 1L);
		Map<String, Object> answer = service.survivalPayingCollection(channel20(421L, "CS_APPLY_NO", "40001",
				"PAY_MODE", "3", "BANK_CODE", "01", "BANK_ACCOUNT", "6222000055556666", "BANK_ACCOUNT_CFM",
				"6222000055556666", "ACCOUNT_TYPE", "7", "ACCO_OWNER_NAME", "张三", "ACCOUNT_OWNER_CERTI_TYPE", "1",
				"ACCOUNT_OWNER_CERTI_CODE", "110101198001010010", "ORGAN_ID", "86"));
		long changeId = applied(answer, 421L);
		assertEquals("40001", answer.get("CS_APPLY_NO"));
		assertEquals("3", TestDb.value("SELECT CHANGE_STATUS FROM T_POLICY_CHANGE WHERE CHANGE_ID = ?", changeId));
		assertEquals("152:1500.00", fees(changeId));
		// The fee log carries the payee account from the request.
		assertEquals("6222000055556666", TestDb.value("SELECT BANK_ACCOUNT FROM T_POLICY_FEE_LOG"));
	}

	@Test
	public void payingWarrant() throws Exception {
		// A pay plan for liability 301 that has no authorisation yet.
		TestDb.insert("T_PAY_PLAN", "PLAN_ID, POLICY_ID, ITEM_ID, LIAB_ID", 40001L, Fixture.POLICY_ID, Fixture.ITEM_ID,
				301L);
		long changeId = applied(service.payingWarrant(bank("AUTH_DRAW", "2")), 419L);
		// The old-side log row has no AUTH_DRAW value, and the new-side row has the requested 2.
		assertEquals("[{OLD_NEW=1, AUTH_DRAW=null}, {OLD_NEW=2, AUTH_DRAW=2}]", TestDb.rows("SELECT OLD_NEW,"
				+ " AUTH_DRAW FROM T_PAY_AUTH_LOG WHERE CHANGE_ID = ? AND PLAN_ID = 40001 ORDER BY OLD_NEW", changeId)
				.toString());
		// The plan's authorisation takes Fixture.BANK_ACCOUNT.
		assertEquals(Fixture.BANK_ACCOUNT, TestDb.value("SELECT BANK_ACCOUNT FROM T_PAY_AUTH WHERE PLAN_ID = 40001"));
	}

	@Test
	public void balancePremPaying() throws Exception {
		// A balance premium of 1200 waits on the policy.
		TestDb.exec("UPDATE T_CONTRACT_MASTER SET BALANCE_PREM = 1200");
		long changeId = applied(service.balancePremPaying(request()), 138L);
		// The whole balance becomes one type-152 fee.
		assertEquals("152:1200.00", fees(changeId));
		// The balance is cleared to 0 after the fee is raised.
		assertEquals(0, ((Number) TestDb.value("SELECT BALANCE_PREM FROM T_CONTRACT_MASTER")).intValue());
	}

	@Test
	public void investTopUp() throws Exception {
		investAccounts();
		// 6000 split 0.5 / 0.5 should give two type-11 fees of 3000.00, one for each account.
		long changeId = applied(service.investTopUp(bank("INTERNAL_ID", "101", "TOPUP_AMOUNT", "6000", "ACCOUNT_LIST",
				list(map("ACCOUNT_CODE", "A1", "TOPUP_PERCENT", "0.5"), map("ACCOUNT_CODE", "A2", "TOPUP_PERCENT",
						"0.5")))), 131L);
		assertEquals("[{ACCOUNT_CODE=A1, FEE_AMOUNT=3000.00}, {ACCOUNT_CODE=A2, FEE_AMOUNT=3000.00}]", TestDb.rows(
				"SELECT ACCOUNT_CODE, FEE_AMOUNT FROM T_POLICY_FEE_LOG WHERE CHANGE_ID = ? AND FEE_TYPE = 11"
				+ " ORDER BY ACCOUNT_CODE", changeId).toString());
	}

	/**
	 * Product 101 becomes an investment-linked one with accounts A1 and A2.
	 */
	private static void investAccounts() throws Exception {
		// Changes every T_PRODUCT_LIFE row, which makes product 101 investment-linked.
		TestDb.exec("UPDATE T_PRODUCT_LIFE SET BUSI_TYPE = 3");
		// Each account starts with an assign rate of 0.5. assignInvestRate relies on these rates
		// being the old values.
		for (String account : new String[] { "A1", "A2" }) {
			TestDb.insert("T_CONTRACT_INVEST", "ITEM_ID, POLICY_ID, PRODUCT_ID, ACCOUNT_CODE, ASSIGN_RATE, START_TIME",
					Fixture.ITEM_ID, Fixture.POLICY_ID, 101L, account, 0.5, TestDb.date("2020-01-01"));
		}
	}

	@Test
	public void universalTopUp() throws Exception {
		// Product 101 takes internal id 1089 and benefit type 41, which the universal top-up is
		// checked against.
		TestDb.exec("UPDATE T_PRODUCT_LIFE SET INTERNAL_ID = '1089', BENEFIT_TYPE = '41'");
		long changeId = applied(service.universalTopUp(bank("INTERNAL_ID", "1089", "TOPUP_AMOUNT", "2000")), 131L);
		assertEquals("11:2000.00", fees(changeId));
	}

	@Test
	public void policyReissue() throws Exception {
		// The print count starts at 1.
		TestDb.exec("UPDATE T_CONTRACT_MASTER SET POLICY_PRINT = 1");
		// A cost row for money id 1 with a fee of 10, matching the REPRINT_FEE sent below.
		TestDb.insert("T_COST_FEE", "MONEY_ID, COST_FEE", 1L, 10);
		long changeId = applied(service.policyReissue(bank("REPRINT_FEE", "10")), 115L);
		// The reprint fee is one type-5 fee of 10.00.
		assertEquals("5:10.00", fees(changeId));
		// The print count goes from 1 to 2.
		assertEquals(2, ((Number) TestDb.value("SELECT POLICY_PRINT FROM T_CONTRACT_MASTER")).intValue());
	}

	@Test
	public void policyCancelBooking() throws Exception {
		// A renewable rider product, 40001, with period type 2.
		TestDb.insert("T_PRODUCT_LIFE", "PRODUCT_ID, INTERNAL_ID, PRODUCT_NAME, RENEW, PERIOD_TYPE", 40001L, "401",
				"意外附加险", "Y", 2L);
		// Item 40001 of product 40001 is attached to master item 3001, is in force (state 1) and
		// is not suspended.
		TestDb.insert("T_CONTRACT_PRODUCT", "ITEM_ID, POLICY_ID, PRODUCT_ID, MASTER_ID, LIABILITY_STATE, SUSPEND,"
				+ " PAY_TO_DATE, END_DATE, CASH_VALUE", 40001L, Fixture.POLICY_ID, 40001L, Fixture.ITEM_ID, 1L, "N",
				TestDb.date("2027-01-01"), TestDb.date("2030-01-01"), 0);
		// item 50001 of another policy is neither cancelled nor logged
		TestDb.insert("T_CONTRACT_PRODUCT", "ITEM_ID, POLICY_ID, PRODUCT_ID, LIABILITY_STATE", 50001L, 2002L, 101L, 1L);
		// Requests both items, 40001 and 50001, in the same call.
		Map<String, Object> answer = service.policyCancelBooking(request("ITEM_LIST", list(map("ITEM_ID", "40001"),
				map("ITEM_ID", "50001"))));
		applied(answer, 109L);
		// The receipt ends with item 40001 going from state 1 to 3.
		assertTrue(answer.toString(), answer.get("RETURN_MESSAGE").toString().endsWith(
				"险种40001 LIABILITY_STATE 原1 新3"));
		// Only item 40001 moves to state 3; master item 3001 and the other policy's item 50001
		// stay at 1.
		assertEquals("[{ITEM_ID=3001, LIABILITY_STATE=1}, {ITEM_ID=40001, LIABILITY_STATE=3}, {ITEM_ID=50001,"
				+ " LIABILITY_STATE=1}]", TestDb.rows(
				"SELECT ITEM_ID, LIABILITY_STATE FROM T_CONTRACT_PRODUCT ORDER BY ITEM_ID").toString());
	}

	@Test
	public void policyPayAlter() throws Exception {
		// Turns the fixture item into product 127 and marks it not suspended.
		TestDb.exec("UPDATE T_CONTRACT_PRODUCT SET PRODUCT_ID = 127, SUSPEND = 'N'");
		// The current pay type row: type 1 with PAY_ENSURE 10.
		TestDb.insert("T_PRODUCT_PAY_TYPE", "ITEM_ID, LIAB_ID, PAY_TYPE, PAY_ENSURE", Fixture.ITEM_ID, 303L, 1L, 10L);
		// Requests pay type 4 over 20 years.
		long changeId = applied(service.policyPayAlter(request("ITEM_PAY_LIST", list(map("ITEM_ID", "3001",
				"PAY_YEARS", "20", "PAY_TYPE", "4")))), 116L);
		// The requested 20 years is stored in PAY_ENSURE on the new-side row, next to the old
		// row's 10.
		assertEquals("[{OLD_NEW=1, PAY_TYPE=1, PAY_ENSURE=10}, {OLD_NEW=2, PAY_TYPE=4, PAY_ENSURE=20}]", TestDb.rows(
				"SELECT OLD_NEW, PAY_TYPE, PAY_ENSURE FROM T_PRODUCT_PAY_TYPE_LOG WHERE CHANGE_ID = ? ORDER BY OLD_NEW",
				changeId).toString());
	}

	@Test
	public void assignInvestRate() throws Exception {
		investAccounts();
		// Leaves the item with only A1, so the request below also gives it A2.
		TestDb.exec("DELETE FROM T_CONTRACT_INVEST WHERE ACCOUNT_CODE = 'A2'");
		// the products' pay types join the account checks' queries
		TestDb.insert("T_PRODUCT_PAY_TYPE", "ITEM_ID, LIAB_ID, PAY_TYPE, PAY_ENSURE", Fixture.ITEM_ID, 303L, 1L, 10L);
		// Both funds are registered for product 101; the accounts are checked against these rows.
		TestDb.insert("T_PRODUCT_FUND", "PRODUCT_ID, FUND_CODE", 101L, "A1");
		TestDb.insert("T_PRODUCT_FUND", "PRODUCT_ID, FUND_CODE", 101L, "A2");
		// A1 is sent with ACCO_PRO_TYPE 1 and rate 0.4, and A2 with type 0 and rate 0.6. Together
		// they add up to 1.
		applied(service.assignInvestRate(request("PRODUCT_ACCOUNT_LIST", list(map("ITEM_ID", "3001",
				"ACCOUNT_OWN_LIST", list(map("ACCOUNT_CODE", "A1", "ACCO_PRO_TYPE", "1", "ACCO_PERCENT", "0.4"),
						map("ACCOUNT_CODE", "A2", "ACCO_PRO_TYPE", "0", "ACCO_PERCENT", "0.6")))))), 122L);
		// A2, which the item did not hold before, ends with a row at 0.6, and A1's rate moves from
		// 0.5 to 0.4.
		assertEquals("[{ACCOUNT_CODE=A1, ASSIGN_RATE=0.4}, {ACCOUNT_CODE=A2, ASSIGN_RATE=0.6}]", TestDb.rows(
				"SELECT ACCOUNT_CODE, ASSIGN_RATE FROM T_CONTRACT_INVEST ORDER BY ACCOUNT_CODE").toString());
	}

	/** Items 3001 and 3002 both hold A1 and A2; the receipt pairs each item's own rows. */
	@Test
	public void assignInvestRateOfTwoItems() throws Exception {
		investAccounts();
		TestDb.insert("T_CONTRACT_PRODUCT", "ITEM_ID, POLICY_ID, PRODUCT_ID, LIABILITY_STATE", 3002L, Fixture.POLICY_ID,
				101L, 1L);
		// Copies both of item 3001's account rows to item 3002.
		TestDb.exec("INSERT INTO T_CONTRACT_INVEST (ITEM_ID, POLICY_ID, PRODUCT_ID, ACCOUNT_CODE, ASSIGN_RATE,"
				+ " START_TIME) SELECT 3002, POLICY_ID, PRODUCT_ID, ACCOUNT_CODE, ASSIGN_RATE, START_TIME"
				+ " FROM T_CONTRACT_INVEST");
		TestDb.insert("T_PRODUCT_PAY_TYPE", "ITEM_ID, LIAB_ID, PAY_TYPE, PAY_ENSURE", Fixture.ITEM_ID, 303L, 1L, 10L);
		TestDb.insert("T_PRODUCT_FUND", "PRODUCT_ID, FUND_CODE", 101L, "A1");
		TestDb.insert("T_PRODUCT_FUND", "PRODUCT_ID, FUND_CODE", 101L, "A2");
		Map<String, Object> answer = service.assignInvestRate(request("PRODUCT_ACCOUNT_LIST", list(map("ITEM_ID",
				"3001", "ACCOUNT_OWN_LIST", list(map("ACCOUNT_CODE", "A1", "ACCO_PRO_TYPE", "1", "ACCO_PERCENT", "0.4"),
						map("ACCOUNT_CODE", "A2", "ACCO_PRO_TYPE", "1", "ACCO_PERCENT", "0.6"))), map("ITEM_ID", "3002",
				"ACCOUNT_OWN_LIST", list(map("ACCOUNT_CODE", "A1", "ACCO_PRO_TYPE", "1", "ACCO_PERCENT", "0.3"),
						map("ACCOUNT_CODE", "A2", "ACCO_PRO_TYPE", "1", "ACCO_PERCENT", "0.7"))))));
		applied(answer, 122L);
		// The receipt follows the request order, 3001's A1 and A2 first and then 3002's. Every
		// entry shows the old rate 0.5, taken from that item's own row.
		assertEquals("保单号P2001 变更项目投连险账户分配比例变更: 投资账户A1 ASSIGN_RATE 原0.5 新0.4 投资账户A2 ASSIGN_RATE 原0.5"
				+ " 新0.6 投资账户A1 ASSIGN_RATE 原0.5 新0.3 投资账户A2 ASSIGN_RATE 原0.5 新0.7", answer.get("RETURN_MESSAGE"));
	}

	/**
	 * The channel must be one of T_CS_CHANNEL_CONFIG with the privilege.
	 */
	@Test
	public void channelCheck() throws Exception {
		// Channel 16 has no configuration row and is refused with the message that the channel
		// code does not exist.
		refused(service.updateNoticeWay(request("BIZ_CHANNEL", "16", "NOTICE_WAY", "2", "NOTICE_TYPE", "1")),
				"渠道类型代码不存在");
		// A row without the privilege ('N') is refused with the same message.
		TestDb.insert("T_CS_CHANNEL_CONFIG", "CS_BIZ_CHANNEL, HAVE_PRIVILEGE", 16L, "N");
		refused(service.updateNoticeWay(request("BIZ_CHANNEL", "16", "NOTICE_WAY", "2", "NOTICE_TYPE", "1")),
				"渠道类型代码不存在");
		// without a channel the check fails on its trim, answering "1" with that failure
		Map<String, Object> noChannel = request("NOTICE_WAY", "2", "NOTICE_TYPE", "1");
		// Removing the key means request() sets BIZ_CHANNEL by default.
		noChannel.remove("BIZ_CHANNEL");
		// The empty fragment accepts any message; only the flag "1" and the absence of a change
		// row are checked.
		refused(service.updateNoticeWay(noChannel), "");
	}

	/**
	 * A job names the required keys it misses; the request's log row keeps the answer.
	 */
	@Test
	public void missingRequiredKeys() throws Exception {
		// NOTICE_TYPE is missing.
		Map<String, Object> answer = service.updateNoticeWay(request("NOTICE_WAY", "2"));
		refused(answer, "信件类型代码为空");
		// The refusal is logged too: service 460's row with flag '1' holds the same message.
		assertEquals(answer.get("RETURN_MESSAGE"), TestDb.value("SELECT RE_DESC FROM T_INTERNET_CS_LOG"
				+ " WHERE SERVICE_ID = 460 AND RETURN_FLG = '1'"));
		// An empty ORGAN_ID and an account without a TOPUP_PERCENT are reported in a single
		// combined message.
		refused(service.investTopUp(bank("INTERNAL_ID", "101", "ORGAN_ID", "", "ACCOUNT_LIST",
				list(map("ACCOUNT_CODE", "A1")))), "账户所属机构/追加金额/分配比例为空");
		// bonusPay without CASH_BONUS_SA is refused for the missing amount.
		refused(service.bonusPay(bank()), "本次领取金额为空");
		refused(service.updateOverdueApproach(request()), "逾期未付处理方式为空");
	}

	/**
	 * The overdue handling changes to another one, at most once a year.
	 */
	@Test
	public void overdueApproachOnceAYear() throws Exception {
		// Sets the current handling to '1'.
		TestDb.exec("UPDATE T_CONTRACT_MASTER SET OVERDUE_MANAGE = '1'");
		// Asking for the value already in place is refused, because the new handling must differ
		// from the old one.
		refused(service.updateOverdueApproach(request("OVERDUE_MANAGE", "1")), "要不相同");
		// A confirmed earlier change of the same service (111), validated 100 days ago (100 *
		// 86400000 ms).
		TestDb.insert("T_POLICY_CHANGE", "CHANGE_ID, POLICY_ID, SERVICE_ID, CHANGE_STATUS, VALIDATE_TIME", 40001L,
				Fixture.POLICY_ID, 111L, "3", new Timestamp(System.currentTimeMillis() - 100 * 86400000L));
		Map<String, Object> answer = service.updateOverdueApproach(request("OVERDUE_MANAGE", "2"));
		// The flag is checked directly because refused() would fail on the T_POLICY_CHANGE row
		// inserted above.
		assertEquals("1", answer.get("RETURN_FLAG"));
		assertTrue(answer.toString(), answer.get("RETURN_MESSAGE").toString().contains("每保单年度只允许变更一次"));
		// Moves that earlier change back 400 days, past a year, so the next request is allowed.
		TestDb.exec("UPDATE T_POLICY_CHANGE SET VALIDATE_TIME = ?", new Timestamp(System.currentTimeMillis()
				- 400 * 86400000L));
		applied(service.updateOverdueApproach(request("OVERDUE_MANAGE", "2")), 111L);
	}

	/**
	 * Top-ups of at least 5000 (1000 for product 1088) in steps of 1000, split over the product's
	 * accounts in shares adding up to 1.
	 */
	@Test
	public void investTopUpAmounts() throws Exception {
		investAccounts();
		List<Map<String, Object>> halves = list(map("ACCOUNT_CODE", "A1", "TOPUP_PERCENT", "0.5"),
				map("ACCOUNT_CODE", "A2", "TOPUP_PERCENT", "0.5"));
		// 4000 is below the minimum of 5000.
		refused(service.investTopUp(bank("INTERNAL_ID", "101", "TOPUP_AMOUNT", "4000", "ACCOUNT_LIST", halves)),
				"不能小于最小金额5000");
		// 5500 is above the minimum but not a multiple of 1000.
		refused(service.investTopUp(bank("INTERNAL_ID", "101", "TOPUP_AMOUNT", "5500", "ACCOUNT_LIST", halves)),
				"必须为1000元的整数倍");
		// The shares add up to 0.9, not 1.
		refused(service.investTopUp(bank("INTERNAL_ID", "101", "TOPUP_AMOUNT", "5000", "ACCOUNT_LIST", list(map(
				"ACCOUNT_CODE", "A1", "TOPUP_PERCENT", "0.5"), map("ACCOUNT_CODE", "A2", "TOPUP_PERCENT", "0.4")))),
				"分配比率之和必须为1");
		// These shares add up to 1, but 1.5 and -0.5 are each outside the allowed range, a
		// positive value no greater than 1.
		refused(service.investTopUp(bank("INTERNAL_ID", "101", "TOPUP_AMOUNT", "5000", "ACCOUNT_LIST", list(map(
				"ACCOUNT_CODE", "A1", "TOPUP_PERCENT", "1.5"), map("ACCOUNT_CODE", "A2", "TOPUP_PERCENT", "-0.5")))),
				"不大于1的正值");
		// Product 1088 has a lower minimum, 1000.
		TestDb.exec("UPDATE T_PRODUCT_LIFE SET INTERNAL_ID = '1088'");
		// 500 is below that lower minimum.
		refused(service.investTopUp(bank("INTERNAL_ID", "1088", "TOPUP_AMOUNT", "500", "ACCOUNT_LIST", halves)),
				"不能小于最小金额1000");
		long changeId = applied(service.investTopUp(bank("INTERNAL_ID", "1088", "TOPUP_AMOUNT", "1000",
				"ACCOUNT_LIST", halves)), 131L);
		// 1000 split in halves gives two type-11 fees of 500.00.
		assertEquals("11:500.00 11:500.00", fees(changeId));
	}
}
