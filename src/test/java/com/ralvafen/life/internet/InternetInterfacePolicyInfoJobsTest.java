/*
 * JUnit tests of InternetInterfaceImpl's policy information jobs. They cover claim results and
 * payments, bonus, unit-linked and universal accounts, the annual report, and the data for the
 * cancellation, premium, reduce-paidup, auto-premium, partial-withdrawal, top-up and
 * premium-holiday pages. policy() gives the fixture policy loan status 0 and no suspended product
 * before each test. claimCase, invest, universal and bonus add the rows a group of tests needs.
 * Several answers are lists whose first entry carries RETURN_FLAG and RETURN_MESSAGE and whose
 * later entries carry data, read through head and row.
 */
package com.ralvafen.life.internet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.ralvafen.life.Fixture;
import com.ralvafen.life.TestDb;
import com.ralvafen.life.TestServer;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

/**
 * The InternetInterface jobs that show one policy's claims, accounts, reports and the data of its
 * change pages (keys POLICY_CODE, CASE_ID, PRODUCT_ID …).
 */
public class InternetInterfacePolicyInfoJobsTest {
	private final InternetInterfaceImpl service = new InternetInterfaceImpl();

	@Before
	public void policy() throws Exception {
		Fixture.policy();
		// Loan status 0 and SUSPEND 'N' on every product row are the starting state each test
		// builds on.
		TestDb.exec("UPDATE T_CONTRACT_MASTER SET LOAN_STATUS = 0");
		TestDb.exec("UPDATE T_CONTRACT_PRODUCT SET SUSPEND = 'N'");
	}

	/**
	 * Same pairing as the fee tests but with String values; an odd count throws on the missing
	 * value.
	 */
	private static Map<String, String> request(String... keysAndValues) {
		Map<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			map.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		return map;
	}

	private static Map row(List list, int index) {
		return (Map) list.get(index);
	}

	/**
	 * First entry of an answer, where the jobs put RETURN_FLAG and RETURN_MESSAGE.
	 */
	private static Map head(List list) {
		return (Map) list.get(0);
	}

	/**
	 * java.sql.Date prints today as yyyy-mm-dd, and TestDb.date turns that string into a
	 * Timestamp, so balance dates carry no time of day.
	 */
	private static Timestamp today() {
		return TestDb.date(new java.sql.Date(System.currentTimeMillis()).toString());
	}

	/**
	 * Claim case 20001 of the insured on P2001: one product paid, adjustments 8000, 300 owed premium
	 * (type 21), 20 bonus and 5 interest.
	 */
	private static void claimCase() throws Exception {
		TestDb.insert("T_AGENT", "AGENT_ID, REAL_NAME", 20001L, "王五");
		// Agent 20001 set on the policy is what the claim head reports as AGENT_NAME.
		TestDb.exec("UPDATE T_CONTRACT_MASTER SET AGENT_ID = 20001");
		TestDb.insert("T_CLAIM_CASE", "CASE_ID, CASE_NO, INSURED_ID, ORGAN_ID, APPLY_NAME, APPLY_CELLPHONE,"
				+ " CASE_STATUS", 20001L, "C20001", Fixture.INSURED_ID, 86L, "李四", "13900000002", 10L);
		TestDb.insert("T_CLAIM_POLICY", "CASE_ID, POLICY_ID", 20001L, Fixture.POLICY_ID);
		TestDb.insert("T_AUDIT_CONCLUSION", "AUDIT_CONCLUSION, CONCLUSION_DESC", 1L, "正常给付");
		TestDb.insert("T_CLAIM_PRODUCT", "CASE_ID, POLICY_ID, ITEM_ID, PRODUCT_ID, AUDIT_CONCLUSION, AUDIT_ACCORDING,"
				+ " RETURN_AMOUNT, RB_BONUS_AMOUNT, REGISTER_CONCLUSION", 20001L, Fixture.POLICY_ID, Fixture.ITEM_ID,
				101L, 1L, "条款第五条", 100, 50, 1L);
		TestDb.insert("T_LIABILITY_PAY", "CASE_ID, ITEM_ID, LIAB_ID, PAY_AMOUNT", 20001L, Fixture.ITEM_ID, 301L, 8000);
		// Four adjustment rows; the expected PAY_SUM 7725 equals 8000 - 300 + 20 + 5, the owed
		// premium taken off and bonus and interest added, and FEE_INFO lists all four.
		long[] types = { 1, 21, 63, 117 };
		int[] amounts = { 8000, 300, 20, 5 };
		for (int i = 0; i < types.length; i++) {
			TestDb.insert("T_CLAIM_ADJUST", "CASE_ID, POLICY_ID, FEE_TYPE, FEE_AMOUNT", 20001L, Fixture.POLICY_ID,
					types[i], amounts[i]);
		}
	}

	/** Unit-linked product 20101 (item 20001) of P2001 with 100 units, 30 applied for, of fund F1. */
	private static void invest() throws Exception {
		TestDb.insert("T_PRODUCT_LIFE", "PRODUCT_ID, INTERNAL_ID, PRODUCT_NAME, BUSI_TYPE, ADD_PERMIT, REDUCE_PAIDUP",
				20101L, "201", "投连险", 3L, "Y", "Y");
		TestDb.insert("T_CONTRACT_PRODUCT", "ITEM_ID, POLICY_ID, PRODUCT_ID, PRODUCT_NUM, LIABILITY_STATE, SUSPEND",
				20001L, Fixture.POLICY_ID, 20101L, "101", 1L, "N");
		TestDb.insert("T_FUND", "FUND_CODE, FUND_NAME", "F1", "稳健账户");
		// 100 accumulated units with 30 applied for; the account job expects 70 units out (100 -
		// 30), and the partial-withdrawal page shows the 30 as 30.0000.
		TestDb.insert("T_CONTRACT_INVEST", "POLICY_ID, ITEM_ID, PRODUCT_ID, ACCOUNT_CODE, ACCUM_UNITS, APPLY_UNITS,"
				+ " ASSIGN_RATE", Fixture.POLICY_ID, 20001L, 20101L, "F1", 100, 30, 1);
	}

	/** Universal product 20201 (item 20002) of P2001 holding 10000 since today, rate 0.0001 a day. */
	private static void universal() throws Exception {
		TestDb.insert("T_PRODUCT_LIFE", "PRODUCT_ID, INTERNAL_ID, PRODUCT_NAME, BUSI_TYPE, BENEFIT_TYPE, ADD_PERMIT",
				20201L, "202", "万能险", 4L, "41", "Y");
		TestDb.insert("T_CONTRACT_PRODUCT", "ITEM_ID, POLICY_ID, PRODUCT_ID, PRODUCT_NUM, LIABILITY_STATE, SUSPEND",
				20002L, Fixture.POLICY_ID, 20201L, "102", 1L, "N");
		// Balance date today with capital 10000, which is the capital and account value the
		// universal tests expect.
		TestDb.insert("T_CUST_DEPOSIT", "POLICY_ID, ITEM_ID, ACCOUNT_CODE, DEPOSIT_TYPE, INTEREST_CAPITAL,"
				+ " BALANCE_DATE", Fixture.POLICY_ID, 20002L, "U1", 13L, 10000, today());
		// Two schemes for the same product and interest type: 0.0002 from 2020 and 0.0001 from
		// 2021.
		TestDb.insert("T_ACC_INT_SCHEME", "PRODUCT_ID, INT_TYPE, INT_RATE, START_DATE", 20201L, "5", 0.0002,
				TestDb.date("2020-01-01"));
		TestDb.insert("T_ACC_INT_SCHEME", "PRODUCT_ID, INT_TYPE, INT_RATE, START_DATE", 20201L, "5", 0.0001,
				TestDb.date("2021-01-01"));
	}

	/** The main product pays cash bonus (mode 1). */
	private static void bonus() throws Exception {
		// Sets dividend choice 1 on every product row, names mode 1 and links product 101 to it.
		TestDb.exec("UPDATE T_CONTRACT_PRODUCT SET DIVIDEND_CHOICE = 1");
		TestDb.insert("T_BONUS_MODE", "MODE_ID, MODE_NAME", 1L, "现金领取");
		TestDb.insert("T_PRODUCT_BONUS", "PRODUCT_ID, MODE_ID", 101L, 1L);
	}

	@Test
	public void getResultsOfClaimThroughHessian() throws Exception {
		claimCase();
		TestServer.serve(InternetInterfaceImpl.class, InternetInterface.class,
				new TestServer.Call<InternetInterface>() {
					public void run(InternetInterface proxy) throws Exception {
						List result = proxy.getResultsOfClaim(request("CASE_ID", "20001", "INSURED_ID", "1002"));
						assertEquals("0", head(result).get("RETURN_FLAG"));
						Map headMap = (Map) row(result, 1).get("HEAD_MAP");
						// INSRUE_NAME and LIB_PAYA_MOUNT are the keys as the service spells them.
						assertEquals("李四", headMap.get("INSRUE_NAME"));
						assertEquals("王五", headMap.get("AGENT_NAME"));
						assertEquals("7725", headMap.get("PAY_SUM"));
						assertEquals(4, ((List) headMap.get("FEE_INFO")).size());
						Map policy = row((List) row(result, 1).get("POLICYINFO_LIST"), 0);
						assertEquals("300", policy.get("NON_PAYMENT_PREMIUMS"));
						assertEquals("70", policy.get("POLICY_BONUS"));
						Map item = row((List) policy.get("ITEM_INFO"), 0);
						assertEquals("正常给付", item.get("AUDIT_CONCLUSION"));
						Map liability = row((List) item.get("LIB_INFO"), 0);
						assertEquals("生存金", liability.get("LIAB_NAME"));
						assertEquals("8000", liability.get("LIB_PAYA_MOUNT"));
					}
				});
	}

	@Test
	public void getClaimsPaymentInformation() throws Exception {
		claimCase();
		TestDb.insert("T_CLAIM_PAY", "CASE_ID, POLICY_ID, BANK_CODE, BANK_ACCOUNT, ACCO_NAME, ACCO_CERTI_CODE,"
				+ " FEE_AMOUNT", 20001L, Fixture.POLICY_ID, "01", "6222000033334444", "李四", "110101198506150027", 7725);
		// Same case with its pay row; the pay list shows the amount as digits and in Chinese
		// capital numerals, and HEAD_MAP here has no PAY_SUM.
		List result = service.getClaimsPaymentInformation(request("CASE_ID", "20001", "INSURED_ID", "1002"));
		Map pay = row((List) row(result, 1).get("PAYINFO_LIST"), 0);
		assertEquals("工商银行", pay.get("BANK_NAME"));
		assertEquals("7725", pay.get("FEE_AMOUNT"));
		assertEquals("柒仟柒佰贰拾伍元整", pay.get("FEE_AMOUNT_CAPITAL"));
		assertFalse(((Map) row(result, 1).get("HEAD_MAP")).containsKey("PAY_SUM"));
	}

	@Test
	public void claimJobsNeedCaseAndInsured() throws Exception {
		claimCase();
		// Without INSURED_ID the job refuses with flag 1; with another insured ID, 1001, the pay
		// list is empty instead.
		assertEquals("1", head(service.getResultsOfClaim(request("CASE_ID", "20001"))).get("RETURN_FLAG"));
		List other = service.getClaimsPaymentInformation(request("CASE_ID", "20001", "INSURED_ID", "1001"));
		assertEquals(0, ((List) row(other, 1).get("PAYINFO_LIST")).size());
	}

	@Test
	public void getBonusAccountInformation() throws Exception {
		bonus();
		TestDb.insert("T_AUTH_DRAW", "AUTH_DRAW, AUTH_NAME", 1L, "银行转账");
		TestDb.insert("T_BONUS_AUTH", "POLICY_ID, AUTH_DRAW", Fixture.POLICY_ID, 1L);
		// Distribution rows on 1 January 2021 and 2022 with amounts 21 and 22; START_DATE
		// 2021-06-01 leaves only the 2022 row, hence one row with 22.
		for (int year = 2021; year <= 2022; year++) {
			TestDb.insert("T_CAPITAL_DISTRIBUTE", "POLICY_ID, ITEM_ID, DISTRI_TYPE, REALLO_DATE, BONUS_SA,"
					+ " DISTRI_AMOUNT", Fixture.POLICY_ID, Fixture.ITEM_ID, "11", TestDb.date(year + "-01-01"),
					100, year - 2000);
		}
		List rows = service.getBonusAccountInformation(request("CUSTOMER_ID", "1001", "POLICY_CODE", "P2001",
				"START_DATE", "2021-06-01"));
		assertEquals(1, rows.size());
		assertEquals("现金领取", row(rows, 0).get("MODE_NAME"));
		assertEquals("银行转账", row(rows, 0).get("AUTH_NAME"));
		assertEquals("22", row(rows, 0).get("DISTRI_AMOUNT"));
	}

	@Test
	public void getInvestDetail() throws Exception {
		invest();
		// Two prices, status 1 on 2021-01-01 and status 3 on 2021-02-01; the expected sell price
		// 1.2 is the later row's.
		TestDb.insert("T_FUND_PRICE", "FUND_CODE, FUND_PRICE_STATUS, PRICING_DATE, FUND_PURC_PRICE, FUND_SELL_PRICE",
				"F1", 1L, TestDb.date("2021-01-01"), 1.1, 1.0);
		TestDb.insert("T_FUND_PRICE", "FUND_CODE, FUND_PRICE_STATUS, PRICING_DATE, FUND_PURC_PRICE, FUND_SELL_PRICE",
				"F1", 3L, TestDb.date("2021-02-01"), 1.3, 1.2);
		List rows = service.getInvestDetail(request("POLICY_CODE", "P2001", "PRODUCT_ID", "20101"));
		assertEquals(1, rows.size());
		assertEquals("稳健账户", row(rows, 0).get("FUND_NAME"));
		assertEquals("1.2", row(rows, 0).get("FUND_SELL_PRICE"));
	}

	@Test
	public void getUniversalDetail() throws Exception {
		universal();
		List rows = service.getUniversalDetail(request("POLICY_CODE", "P2001", "PRODUCT_ID", "20201"));
		assertEquals(1, rows.size());
		assertEquals("0.037117", row(rows, 0).get("INTEREST_RATE"));
		assertEquals("10000", row(rows, 0).get("INTEREST_CAPITAL"));
	}

	@Test
	public void getInvestAccountInfo() throws Exception {
		invest();
		List rows = service.getInvestAccountInfo(request("POLICY_CODE", "P2001", "PRODUCT_ID", "20101"));
		assertEquals("70", row(rows, 0).get("OUT_UNITS"));
	}

	@Test
	public void productJobsNeedProductId() throws Exception {
		invest();
		// Without PRODUCT_ID the job answers flag 1.
		assertEquals("1", head(service.getInvestAccountInfo(request("POLICY_CODE", "P2001"))).get("RETURN_FLAG"));
	}

	@Test
	public void getBonusSelectMode() throws Exception {
		bonus();
		// BUSI_TYPE 2 on all products is the setup under which IS_BONUS comes back Y.
		TestDb.exec("UPDATE T_PRODUCT_LIFE SET BUSI_TYPE = 2");
		List rows = service.getBonusSelectMode(request("POLICY_CODE", "P2001", "CUSTOMER_ID", "1001"));
		assertEquals("Y", row(rows, 0).get("IS_BONUS"));
		assertEquals("现金领取", row(rows, 0).get("MODE_NAME"));
	}

	@Test
	public void getAnnualReport() throws Exception {
		TestDb.insert("T_LETTER_YEAR_REPORT", "POLICY_ID, ITEM_ID, POLICY_YEAR", Fixture.POLICY_ID, 20001L, 2L);
		TestDb.insert("T_POLICY_PROBLEM", "POLICY_ID, ITEM_ID, CATEGORY_ID", Fixture.POLICY_ID, 20001L, 100009L);
		TestDb.insert("T_LETTER_RECEIVER", "ITEM_ID, ADDRESS_1, REAL_NAME", 20001L, "北京市东城区1号", "张三");
		TestDb.insert("T_LETTER_PRINT_MAIN", "LETTER_PRINT_ID, ITEM_ID, SENDER_NAME, HOLDER_NAME, DUE_TIME",
				20001L, 20001L, "客服中心", "张三", TestDb.date("2021-01-01"));
		// Three list-parameter rows numbered 3, 3 and 1; the product row feeds PRODUCT_LIST in
		// entry 2 and the bonus row feeds BONUS_LIST in entry 3.
		String[][] lists = { { "3", "6222000011112222", "工商银行" }, { "3", "", "终身寿险" }, { "1", "终身寿险", "现金领取" } };
		for (int i = 0; i < lists.length; i++) {
			TestDb.insert("T_LETTER_PRINT_LIST_PARAMETER", "LETTER_PRINT_ID, LETTER_LIST_ID, LETTER_LIST_NUM,"
					+ " COLUMN_1, COLUMN_2", 20001L, (long) i, Long.valueOf(lists[i][0]), lists[i][1], lists[i][2]);
		}
		List report = service.getAnnualReport(request("POLICY_CODE", "P2001", "POLICY_YEAR", "2"));
		assertEquals("1", row(report, 1).get("REPORT_TYPE"));
		assertEquals("2021-01-01", row(report, 1).get("DUE_TIME"));
		assertEquals("李四", row(report, 2).get("INSURED_NAME"));
		assertEquals("终身寿险", row((List) row(report, 2).get("PRODUCT_LIST"), 0).get("PRODUCT_NAME"));
		assertEquals("现金领取", row((List) row(report, 3).get("BONUS_LIST"), 0).get("AUTH_DRAW"));
		// The fifth entry exists but is null; get(4) would throw if the list were shorter.
		assertNull(report.get(4));
		// An empty POLICY_YEAR counts as missing and gives flag 1 with the empty-key refusal.
		Map noYear = head(service.getAnnualReport(request("POLICY_CODE", "P2001", "POLICY_YEAR", "")));
		assertEquals("1 校验不通过(保单号，保单年度不能为空)",
				noYear.get("RETURN_FLAG") + " " + noYear.get("RETURN_MESSAGE"));
	}

	@Test
	public void getPolicyBonusInfo() throws Exception {
		bonus();
		// Deposit type 10 of 123.45 on the main item; CASH_BONUS_SA comes back as a Double and
		// PRO_BONUS_SA as a string.
		TestDb.insert("T_CUST_DEPOSIT", "POLICY_ID, ITEM_ID, DEPOSIT_TYPE, INTEREST_CAPITAL", Fixture.POLICY_ID,
				Fixture.ITEM_ID, 10L, 123.45);
		List result = service.getPolicyBonusInfo(request("POLICY_CODE", "P2001"));
		assertEquals(123.45, row(result, 1).get("CASH_BONUS_SA"));
		Map product = row((List) row(result, 1).get("PRODUCT_LIST"), 0);
		assertEquals("终身寿险", product.get("PRODUCT_NAME"));
		assertEquals("123.45", product.get("PRO_BONUS_SA"));
	}

	@Test
	public void getBalancePolicyInfo() throws Exception {
		TestDb.exec("UPDATE T_CONTRACT_MASTER SET BALANCE_PREM = 250.5");
		List result = service.getBalancePolicyInfo(request("POLICY_CODE", "P2001"));
		assertEquals("250.5", row(result, 1).get("BALANCE_PREM"));
		assertEquals("工商银行", row(result, 1).get("BANK_NAME"));
		assertEquals("普通卡", row(result, 1).get("ACCOUNT_NAME"));
		// With no bank account row, BANK_ACCOUNT is an empty string, not null.
		TestDb.exec("DELETE FROM T_BANK_ACCOUNT");
		assertEquals("", row(service.getBalancePolicyInfo(request("POLICY_CODE", "P2001")), 1).get("BANK_ACCOUNT"));
	}

	@Test
	public void getInvestPolicyInfo() throws Exception {
		invest();
		List result = service.getInvestPolicyInfo(request("POLICY_CODE", "P2001"));
		// A header entry plus one data entry.
		assertEquals(2, result.size());
		Map account = row((List) row(result, 1).get("ACCOUNT_LIST"), 0);
		assertEquals("稳健账户", account.get("ACCOUNT_NAME"));
		assertEquals("100", account.get("ACCUM_UNITS"));
	}

	@Test
	public void getUniversalPolicyInfo() throws Exception {
		universal();
		List result = service.getUniversalPolicyInfo(request("POLICY_CODE", "P2001"));
		assertEquals("万能险", row(result, 1).get("PRODUCT_NAME"));
		// ACCOUNT_VALUE is a Double here, while the partial-withdrawal page gives it as a string
		// that the later test parses.
		assertEquals(10000.0, row(result, 1).get("ACCOUNT_VALUE"));
	}

	@Test
	public void getCancelPolicyInfo() throws Exception {
		TestDb.insert("T_PRODUCT_LIFE", "PRODUCT_ID, INTERNAL_ID, PRODUCT_NAME", 20301L, "203", "附加意外险");
		// Rider 20003 tied to the main item by MASTER_ID, in force and not suspended; it is the
		// only row listed.
		TestDb.insert("T_CONTRACT_PRODUCT", "ITEM_ID, POLICY_ID, PRODUCT_ID, MASTER_ID, LIABILITY_STATE, SUSPEND,"
				+ " CASH_VALUE, PAY_TO_DATE, END_DATE", 20003L, Fixture.POLICY_ID, 20301L, Fixture.ITEM_ID, 1L, "N", 0,
				TestDb.date("2027-01-01"), TestDb.date("2040-01-01"));
		List rows = service.getCancelPolicyInfo(request("POLICY_CODE", "P2001"));
		assertEquals(1, rows.size());
		assertEquals("20003", row(rows, 0).get("ITEM_ID"));
		assertEquals("有效", row(rows, 0).get("LIA_STATE_NAME"));
	}

	@Test
	public void getPayAlterPolicyInfo() throws Exception {
		assertEquals("校验不通过(保单号不能为空)", head(service.getPayAlterPolicyInfo(request())).get("RETURN_MESSAGE"));
		TestDb.exec("UPDATE T_PRODUCT_LIFE SET PRODUCT_ID = 1043");
		TestDb.exec("UPDATE T_CONTRACT_PRODUCT SET PRODUCT_ID = 1043");
		// 2020-01-01 to 2080-01-01 is 21915 days, 60 years on top of age 35
		assertEquals("95岁", head(service.getPayAlterPolicyInfo(request("POLICY_CODE", "P2001"))).get("BEGIN_YEAR"));
	}

	@Test
	public void getPolicyInvestRateInfo() throws Exception {
		invest();
		TestDb.insert("T_PRODUCT_FUND", "PRODUCT_ID, FUND_CODE", 20101L, "F1");
		TestDb.insert("T_PRODUCT_PAY_TYPE", "ITEM_ID, LIAB_ID", 20001L, 303L);
		List result = service.getPolicyInvestRateInfo(request("POLICY_CODE", "P2001"));
		assertEquals("稳健账户", row((List) row(result, 1).get("ACCOUNT_LIST"), 0).get("ACCOUNT_NAME"));
		Map own = row((List) row(result, 1).get("ACCOUNT_OWN_LIST"), 0);
		assertEquals("100", own.get("ACCUM_UNITS"));
		// ASSIGN_RATE 1 is shown with two decimals as 1.00.
		assertEquals("1.00", own.get("ACCO_PERCENT"));
	}

	@Test
	public void getPolicyReducePaidup() throws Exception {
		TestDb.exec("UPDATE T_CONTRACT_MASTER SET POLICY_YEAR = 3");
		TestDb.insert("T_POLICY_PRODUCT", "POLICY_ID, ITEM_ID, DECISION_ID", Fixture.POLICY_ID, Fixture.ITEM_ID, 1L);
		TestDb.insert("T_CHARGE_MODE", "CHARGE_TYPE, CHARGE_NAME", 1L, "年交");
		List result = service.getPolicyReducePaidup(request("POLICY_CODE", "P2001"));
		assertEquals("年交", row(result, 1).get("CHARGE_NAME"));
		assertEquals("100000.00/0/1.00", row(result, 1).get("SA_LEVE_UNIT"));
		assertEquals("70000.00", row(result, 1).get("PAIDUP_AMOUNT"));
	}

	@Test
	public void getPolicyAutoPremInfo() throws Exception {
		TestDb.exec("UPDATE T_CONTRACT_PRODUCT SET PREM_STATUS = 7");
		TestDb.insert("T_PREM_STATUS", "STATUS_ID, STATUS_NAME", 7L, "自动垫交");
		// Loan account with capital 5000, interest 12.5, rate 0 and balance date today, so END_FEE
		// is 5000 + 12.5 = 5012.50 with no days accrued.
		TestDb.insert("T_LOAN_ACCOUNT", "ACCOUNT_ID, POLICY_ID, ITEM_ID, ACCOUNT_TYPE, CAPITAL_BALANCE,"
				+ " INTEREST_BALANCE, LOAN_RATE, BALANCE_DATE", 20001L, Fixture.POLICY_ID, Fixture.ITEM_ID, 2L, 5000,
				12.5, 0, today());
		List result = service.getPolicyAutoPremInfo(request("POLICY_CODE", "P2001"));
		assertEquals("自动垫交", row(result, 1).get("PREM_STATUS_NAME"));
		assertEquals("5012.50", row(result, 1).get("END_FEE").toString());
	}

	@Test
	public void getPolicyInvestPartialInfo() throws Exception {
		invest();
		List result = service.getPolicyInvestPartialInfo(request("POLICY_CODE", "P2001"));
		assertEquals("投连险", row(result, 1).get("PRODUCT_NAME"));
		assertEquals("30.0000", row((List) row(result, 1).get("ACCOUNT_OWN_LIST"), 0).get("SALE_APPLY"));
	}

	@Test
	public void getPolicyAddUniversalInfo() throws Exception {
		TestDb.insert("T_PRODUCT_LIFE", "PRODUCT_ID, INTERNAL_ID, PRODUCT_NAME", 20401L, "1133", "万能A款");
		// Limits of 1000 and 2000 for product 101; the first internal entry shows 2000 and the
		// third shows 10000.
		TestDb.insert("T_INTERNET_PDT_LIM_CFG", "PRODUCT_ID, PRODUCT_TYPE, LOW_FIRST_PREM_1, LOW_FIRST_PREM_HESI_1",
				101L, 1L, 1000, 2000);
		List result = service.getPolicyAddUniversalInfo(request("POLICY_CODE", "P2001"));
		assertEquals("终身寿险", row(result, 1).get("PRODUCT_NAME"));
		List internal = (List) row(result, 2).get("INTERNAL_LIST");
		assertEquals(5, internal.size());
		assertEquals("万能A款", row(internal, 0).get("PRODUCT_NAME"));
		assertEquals("2000", row(internal, 0).get("FIRST_PREM"));
		assertEquals("10000", row(internal, 2).get("FIRST_PREM"));
	}

	@Test
	public void getPolicyUniversalPartialInfo() throws Exception {
		universal();
		List rows = service.getPolicyUniversalPartialInfo(request("POLICY_CODE", "P2001"));
		assertEquals("万能账户", row(rows, 0).get("ACCOUNT_NAME"));
		assertEquals(10000, Double.parseDouble((String) row(rows, 0).get("ACCOUNT_VALUE")), 0);
	}

	@Test
	public void getEndPremHolidayInfo() throws Exception {
		// The holiday start is bound as a parameter; the answer returns it with a time part,
		// 2022-03-01 00:00:00.
		TestDb.exec("UPDATE T_CONTRACT_MASTER SET HOLIDAY_INDI = 'Y', HOLIDAY_START_DATE = ?",
				TestDb.date("2022-03-01"));
		// Initial type 1 and BUSI_TYPE 3 on every product row set up the holiday page's fee of
		// 5000.
		TestDb.exec("UPDATE T_CONTRACT_PRODUCT SET INITIAL_TYPE = 1");
		TestDb.exec("UPDATE T_PRODUCT_LIFE SET BUSI_TYPE = 3");
		List rows = service.getEndPremHolidayInfo(request("POLICY_CODE", "P2001"));
		assertEquals("5000", row(rows, 0).get("FEE_AMOUNT"));
		assertEquals("2022-03-01 00:00:00", row(rows, 0).get("HOLIDAY_START_DATE"));
	}
}
