/*
 * Tests of the InternetInterfaceImpl list queries that return the policies of a customer to which
 * one policy service can be applied. Before each test, policy() loads the fixture and resets it to
 * no loan, the applicant 1001 as first insured and nothing suspended. Each test then changes a few
 * columns or inserts rows so that the queried list holds the fixture's main product, and asserts
 * the fields the query derives. Some lists open with a header row carrying RETURN_FLAG, which puts
 * the product at index 1; mainProduct takes that offset. Requests are built with the request
 * helper of InternetInterfaceCustomerJobsTest.
 */
package com.ralvafen.life.internet;

import static com.ralvafen.life.internet.InternetInterfaceCustomerJobsTest.request;
import static org.junit.Assert.assertEquals;

import com.ralvafen.life.Fixture;
import com.ralvafen.life.TestDb;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

/**
 * The InternetInterface jobs that list the policies of customers (key CUSTOMER_IDS, PARTY_NO for
 * getCanAddPolicyList) on which a policy service can be applied for.
 */
public class InternetInterfacePolicyListJobsTest {
	/**
	 * JUnit 4 builds a new test object for each test method, so every test gets its own service
	 * instance.
	 */
	private final InternetInterfaceImpl service = new InternetInterfaceImpl();

	/**
	 * Shared by all tests and never modified, so making it static is harmless. It carries only the
	 * customer id that policy() sets as the first insured.
	 */
	private static final Map<String, String> APPLICANT = request("CUSTOMER_IDS", "1001");

	/**
	 * The fixture's policy, its applicant insuring himself, without a loan, nothing suspended.
	 */
	@Before
	public void policy() throws Exception {
		// The fixture has to exist before the UPDATEs below, which carry no WHERE clause and so
		// change every row it inserted.
		Fixture.policy();
		TestDb.exec("UPDATE T_CONTRACT_MASTER SET LOAN_STATUS = 0");
		// Making 1001 the first insured of every product item ties the fixture's products to the
		// customer queried through APPLICANT.
		TestDb.exec("UPDATE T_CONTRACT_PRODUCT SET INSURED_1 = 1001, SUSPEND = 'N'");
	}

	/**
	 * Lists and rows are raw types, so this cast is the one place each test reads a row as a map.
	 */
	private static Map row(List rows, int index) {
		return (Map) rows.get(index);
	}

	/** Asserts a list of one row for the fixture's main product, after the header if any. */
	private static void mainProduct(List rows, int header) {
		// header + 1 demands exactly one product row; with header 1 the list must hold two rows,
		// the header and then the product.
		assertEquals(header + 1, rows.size());
		assertEquals("P2001", row(rows, header).get("POLICY_CODE"));
		assertEquals("终身寿险", row(rows, header).get("PRODUCT_NAME"));
	}

	@Test
	public void getBonusPolicyList() throws Exception {
		// With DIVIDEND_CHOICE 1 and a deposit row of type 10 on the fixture item, the test
		// expects the deposit's INTEREST_CAPITAL of 88.5 to come back as CASH_BONUS_SA, as a
		// number and not as text.
		TestDb.exec("UPDATE T_CONTRACT_PRODUCT SET DIVIDEND_CHOICE = 1");
		TestDb.insert("T_CUST_DEPOSIT", "POLICY_ID, ITEM_ID, DEPOSIT_TYPE, INTEREST_CAPITAL", Fixture.POLICY_ID,
				Fixture.ITEM_ID, 10L, 88.5);
		List rows = service.getBonusPolicyList(APPLICANT);
		// Row 0 is the header with RETURN_FLAG "0", so the policy row is read at index 1.
		assertEquals("0", row(rows, 0).get("RETURN_FLAG"));
		assertEquals("P2001", row(rows, 1).get("POLICY_CODE"));
		assertEquals(88.5, row(rows, 1).get("CASH_BONUS_SA"));
	}

	@Test
	public void getSurvivalPolicyList() throws Exception {
		// BALANCE_PREM, the unpaid pay due of 1000 (fee status 0) and the deposit of 3.25 together
		// make up PAYING_FEE below.
		TestDb.exec("UPDATE T_CONTRACT_MASTER SET BALANCE_PREM = 20.5");
		TestDb.insert("T_PAY_DUE", "PAY_ID, POLICY_ID, ITEM_ID, LIAB_ID, FEE_AMOUNT, FEE_STATUS, PAY_DUE_DATE",
				10001L, Fixture.POLICY_ID, Fixture.ITEM_ID, 301L, 1000, 0L, TestDb.date("2021-01-01"));
		TestDb.insert("T_CUST_DEPOSIT", "POLICY_ID, ITEM_ID, DEPOSIT_TYPE, INTEREST_CAPITAL", Fixture.POLICY_ID,
				Fixture.ITEM_ID, 10L, 3.25);
		// Index 1 skips the header row of this list.
		Map row = row(service.getSurvivalPolicyList(APPLICANT), 1);
		assertEquals("P2001", row.get("POLICY_CODE"));
		assertEquals("1000", row.get("SURVIVAL_INTEREST"));
		assertEquals("3.25", row.get("CASH_BONUS"));
		// PAYING_FEE is the text of 1000 + 3.25 + 20.5 = 1023.75, so the due amount, the cash
		// bonus and the balance premium are all added.
		assertEquals("1023.75", row.get("PAYING_FEE"));
	}

	@Test
	public void getWarrantPolicyList() throws Exception {
		// Liability 301 is linked to product 101, and PLAN_ID 10001 chains the pay plan to its
		// authorisation row, which in turn points through AUTH_DRAW 1 to the draw's name; bank
		// code "01" is expected to resolve to a bank name.
		TestDb.insert("T_LIABILITY_CONFIG", "PRODUCT_ID, LIAB_ID", 101L, 301L);
		TestDb.insert("T_PAY_PLAN", "PLAN_ID, POLICY_ID, ITEM_ID, LIAB_ID", 10001L, Fixture.POLICY_ID,
				Fixture.ITEM_ID, 301L);
		TestDb.insert("T_PAY_AUTH", "PLAN_ID, AUTH_DRAW, BANK_CODE, BANK_ACCOUNT, ASSIGNEE_NAME", 10001L, 1L, "01",
				Fixture.BANK_ACCOUNT, "张三");
		TestDb.insert("T_AUTH_DRAW", "AUTH_DRAW, AUTH_NAME", 1L, "转账领取");
		// This list also has a header row, so the policy is at index 1.
		Map row = row(service.getWarrantPolicyList(APPLICANT), 1);
		assertEquals("P2001", row.get("POLICY_CODE"));
		assertEquals("转账领取", row.get("AUTH_NAME"));
		assertEquals("工商银行", row.get("BANK_NAME"));
		assertEquals("张三", row.get("ACCO_OWNER_NAME"));
	}

	@Test
	public void getBalancePolicyList() throws Exception {
		TestDb.exec("UPDATE T_CONTRACT_MASTER SET BALANCE_PREM = 20.5");
		// This list has no header row, and BALANCE_PREM comes back as the text "20.5".
		Map row = row(service.getBalancePolicyList(APPLICANT), 0);
		assertEquals("P2001", row.get("POLICY_CODE"));
		assertEquals("20.5", row.get("BALANCE_PREM"));
	}

	@Test
	public void getTopUpPolicyList() throws Exception {
		// The BUSI_TYPE of the request has to match the BENEFIT_TYPE '41' set on the product,
		// together with ADD_PERMIT 'Y'; this list has a header row, hence offset 1.
		TestDb.exec("UPDATE T_PRODUCT_LIFE SET ADD_PERMIT = 'Y', BENEFIT_TYPE = '41'");
		mainProduct(service.getTopUpPolicyList(request("CUSTOMER_IDS", "1001", "BUSI_TYPE", "41")), 1);
	}

	@Test
	public void getReissuePolicyList() throws Exception {
		// POLICY_PRINT 1 puts the policy on the reissue list, and ADDRESS_FEE is expected to carry
		// the fixture's address.
		TestDb.exec("UPDATE T_CONTRACT_MASTER SET POLICY_PRINT = 1");
		List rows = service.getReissuePolicyList(APPLICANT);
		mainProduct(rows, 0);
		assertEquals("北京市东城区1号", row(rows, 0).get("ADDRESS_FEE"));
	}

	@Test
	public void getCancelPolicyList() throws Exception {
		TestDb.exec("UPDATE T_PRODUCT_LIFE SET RENEW = 'Y', PERIOD_TYPE = 2");
		// A renewable product with PERIOD_TYPE 2 and a cash value of 0 qualifies. PAY_DUE_DATE
		// comes back as text with the time part.
		TestDb.exec("UPDATE T_CONTRACT_PRODUCT SET CASH_VALUE = 0");
		List rows = service.getCancelPolicyList(APPLICANT);
		mainProduct(rows, 0);
		assertEquals("2027-01-01 00:00:00", row(rows, 0).get("PAY_DUE_DATE"));
	}

	@Test
	public void getPayAlterPolicyList() throws Exception {
		// A second product item, 127 with PRODUCT_NUM "200", is added for the same insured. The
		// list is still expected to hold one row naming the main product, so the extra item
		// affects whether the policy qualifies and is not listed on its own.
		TestDb.insert("T_PRODUCT_LIFE", "PRODUCT_ID, INTERNAL_ID, PRODUCT_NAME", 127L, "127", "年金险");
		TestDb.insert("T_CONTRACT_PRODUCT", "ITEM_ID, POLICY_ID, PRODUCT_ID, PRODUCT_NUM, INSURED_1, LIABILITY_STATE,"
				+ " SUSPEND", 10001L, Fixture.POLICY_ID, 127L, "200", Fixture.APPLICANT_ID, 1L, "N");
		mainProduct(service.getPayAlterPolicyList(APPLICANT), 0);
	}

	@Test
	public void getAssignRatePolicyList() throws Exception {
		// A BUSI_TYPE of 3 on the product qualifies the policy here, as it does for the invest
		// surrender and premium holiday lists.
		TestDb.exec("UPDATE T_PRODUCT_LIFE SET BUSI_TYPE = 3");
		mainProduct(service.getAssignRatePolicyList(APPLICANT), 0);
	}

	@Test
	public void getReducePaidupPolicyList() throws Exception {
		// Policy year 3, premium status 1 and a T_POLICY_PRODUCT decision row together qualify the
		// policy; NEXT_DISCOUNT_PREM is returned under the key NEXT_DIS_PREM as the text "5000".
		TestDb.exec("UPDATE T_CONTRACT_MASTER SET POLICY_YEAR = 3, PREM_STATUS = 1, NEXT_DISCOUNT_PREM = 5000");
		TestDb.insert("T_POLICY_PRODUCT", "POLICY_ID, ITEM_ID, DECISION_ID", Fixture.POLICY_ID, Fixture.ITEM_ID, 1L);
		List rows = service.getReducePaidupPolicyList(APPLICANT);
		mainProduct(rows, 0);
		assertEquals("5000", row(rows, 0).get("NEXT_DIS_PREM"));
	}

	@Test
	public void getAutoPremPolicyList() throws Exception {
		// The status is set on both the master and the product, and the name row for status 7
		// supplies PREM_STATUS_NAME.
		TestDb.exec("UPDATE T_CONTRACT_MASTER SET PREM_STATUS = 7");
		TestDb.exec("UPDATE T_CONTRACT_PRODUCT SET PREM_STATUS = 7");
		TestDb.insert("T_PREM_STATUS", "STATUS_ID, STATUS_NAME", 7L, "自动垫缴");
		List rows = service.getAutoPremPolicyList(APPLICANT);
		mainProduct(rows, 0);
		assertEquals("自动垫缴", row(rows, 0).get("PREM_STATUS_NAME"));
	}

	@Test
	public void getInvestCansurrPolicyList() throws Exception {
		TestDb.exec("UPDATE T_PRODUCT_LIFE SET BUSI_TYPE = 3");
		mainProduct(service.getInvestCansurrPolicyList(APPLICANT), 0);
	}

	@Test
	public void getUniversalSurrPolicyList() throws Exception {
		TestDb.exec("UPDATE T_PRODUCT_LIFE SET BENEFIT_TYPE = '41'");
		mainProduct(service.getUniversalSurrPolicyList(APPLICANT), 0);
	}

	@Test
	public void getCanAddPolicyList() throws Exception {
		// This job takes the party number "C1001" under PARTY_NO instead of CUSTOMER_IDS.
		// OVERDUE_MANAGE '1' qualifies the policy, and the channel-type row "1" supplies
		// POLICY_TYPE_NAME.
		TestDb.exec("UPDATE T_CONTRACT_MASTER SET OVERDUE_MANAGE = '1'");
		TestDb.insert("T_CHANNEL_TYPE", "INDIVIDUAL_GROUP, TYPE_NAME", "1", "个人");
		List rows = service.getCanAddPolicyList(request("PARTY_NO", "C1001"));
		mainProduct(rows, 0);
		assertEquals("个人", row(rows, 0).get("POLICY_TYPE_NAME"));
	}

	@Test
	public void getEndPremHolidayPolicyList() throws Exception {
		TestDb.exec("UPDATE T_PRODUCT_LIFE SET BUSI_TYPE = 3");
		TestDb.exec("UPDATE T_CONTRACT_PRODUCT SET INITIAL_TYPE = 1");
		// A holiday flag with a start date, together with BUSI_TYPE 3 and INITIAL_TYPE 1,
		// qualifies the policy; the date comes back formatted with a midnight time.
		TestDb.exec("UPDATE T_CONTRACT_MASTER SET HOLIDAY_INDI = 'Y', HOLIDAY_START_DATE = DATE '2021-06-01'");
		List rows = service.getEndPremHolidayPolicyList(APPLICANT);
		mainProduct(rows, 0);
		assertEquals("2021-06-01 00:00:00", row(rows, 0).get("HOLIDAY_START_DATE"));
	}
}
