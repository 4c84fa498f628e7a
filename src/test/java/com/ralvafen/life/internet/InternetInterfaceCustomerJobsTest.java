/*
 * Calls InternetInterfaceImpl directly, and once through a Hessian proxy served by TestServer, on
 * the fixture policy rebuilt before each test. Helpers insert the rows behind each job: transfer
 * adds a renewal premium and the fee that collected it, lapse adds a problem row and its printed
 * notice, and loan adds a loan account, the change that made it, its channel and an interest rate.
 * Most checks read the first row of a job's result list. Refusals come back as a row with
 * RETURN_FLAG "1", while lapseDetail puts a "0" flag row ahead of its data.
 */
package com.ralvafen.life.internet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.ralvafen.life.Fixture;
import com.ralvafen.life.TestDb;
import com.ralvafen.life.TestServer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

/**
 * The InternetInterface jobs that list a customer's policies (key CUSTOMER_IDS) with their
 * transfers, lapses and loans, the jobs on one policy's transfers and lapses, and the rules they
 * rest on: required keys, customer-id lists, date filters.
 */
public class InternetInterfaceCustomerJobsTest {
	private final InternetInterfaceImpl service = new InternetInterfaceImpl();

	@Before
	public void policy() throws Exception {
		Fixture.policy();
	}

	/**
	 * Arguments alternate key and value; an odd count throws ArrayIndexOutOfBoundsException on the
	 * last key.
	 */
	static Map<String, String> request(String... keysAndValues) {
		Map<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			map.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		return map;
	}

	/** Renewal premium 10000+n due on the date, collected by transfer (fee 10000+n) on finishTime. */
	private static void transfer(long n, String due, String finishTime) throws Exception {
		// Premium and fee share the id 10000+n so the fee points at its premium; n=2 gives 10002
		// for both.
		TestDb.insert("T_POLICY_PREM", "PREM_ID, POLICY_ID, DUE_TIME, FEE_TYPE, FEE_STATUS", 10000 + n,
				Fixture.POLICY_ID, TestDb.date(due), 24L, 1L);
		// FINISH_TIME and CHECK_ENTER_TIME both take finishTime, so the date filters see the
		// collection day whichever of the two they read.
		TestDb.insert("T_POLICY_FEE", "FEE_ID, POLICY_ID, PREM_ID, FEE_TYPE, FEE_STATUS, PAY_MODE, FEE_AMOUNT,"
				+ " FINISH_TIME, CHECK_ENTER_TIME, BANK_CODE, BANK_ACCOUNT", 10000 + n, Fixture.POLICY_ID,
				10000 + n, 21L, 1L, 3L, 5000, TestDb.date(finishTime), TestDb.date(finishTime), "01",
				Fixture.BANK_ACCOUNT);
	}

	/** Lapse notice 10000+n of the main product, recorded on the date. */
	private static void lapse(long n, String date) throws Exception {
		// Problem, item and letter ids all use 10000+n, so for n=1 the receiver and parameter rows
		// that lapseDetail joins must use 10001.
		TestDb.insert("T_POLICY_PROBLEM", "ITEM_ID, POLICY_ID, CATEGORY_ID, BATCH_ID, TREAT_STATUS, INSERT_TIME",
				10000 + n, Fixture.POLICY_ID, 140102L, 1L, 2L, TestDb.date(date));
		TestDb.insert("T_LETTER_PRINT_MAIN", "LETTER_PRINT_ID, ITEM_ID, POLICY_CODE, CATEGORY_ID, END_DATE,"
				+ " TXT_CONTENT, INTEREST_SUM", 10000 + n, 10000 + n, Fixture.POLICY_CODE, 140102L,
				TestDb.date("2021-05-01"), "未按期交费", 12.5);
	}

	/** A policy loan of 3000 taken on 2020-07-01 over the internet (channel 5), settled 2021-01-01. */
	private static void loan() throws Exception {
		// Account, change and loan share id 10001 and point at each other. The SETTLED_TIME
		// getLoanAmount reports differs from the one stored here, so that column does not come
		// straight from this row.
		TestDb.insert("T_LOAN_ACCOUNT", "ACCOUNT_ID, POLICY_ID, ACCOUNT_TYPE, SETTLED_TIME", 10001L,
				Fixture.POLICY_ID, 1L, TestDb.date("2021-01-01"));
		// Service 204 is ServiceConfig.POLICY_LOAN; the channel row below supplies the
		// CHANNEL_DESC the job reports.
		TestDb.insert("T_POLICY_CHANGE", "CHANGE_ID, POLICY_ID, SERVICE_ID, BIZ_CHANNEL", 10001L,
				Fixture.POLICY_ID, 204L, 5L);
		TestDb.insert("T_CS_BIZ_CHANNEL", "BIZ_CHANNEL, CHANNEL_DESC", 5L, "网销");
		TestDb.insert("T_LOAN_LIST", "LOAN_ID, ACCOUNT_ID, CHANGE_ID, LOAN_CODE, LOAN_AMOUNT, LOAN_TIME", 10001L,
				10001L, 10001L, 1L, 3000, TestDb.date("2020-07-01"));
		// This rate row is the source of the INTEREST_RATE of 0.05 the job reports.
		TestDb.insert("T_SERVICE_RATE", "RATE_TYPE, MONEY_ID, START_DATE, INTEREST_RATE", 2L, 1L,
				TestDb.date("2020-01-01"), 0.05);
	}

	private static Map row(List rows, int index) {
		return (Map) rows.get(index);
	}

	@Test
	public void getTransSuccPolicysThroughHessian() throws Exception {
		TestDb.insert("T_POLICY_PREM", "PREM_ID, POLICY_ID, DUE_TIME, FEE_TYPE, FEE_STATUS", 5001L,
				Fixture.POLICY_ID, TestDb.date("2021-01-01"), 24L, 1L);
		TestDb.insert("T_POLICY_FEE", "FEE_ID, POLICY_ID, PREM_ID, FEE_TYPE, FEE_STATUS, PAY_MODE, FEE_AMOUNT,"
				+ " FINISH_TIME", 900001L, Fixture.POLICY_ID, 5001L, 21L, 1L, 3L, 5000, TestDb.date("2021-01-02"));
		// Serves the implementation as its own servlet, the way web.xml maps it, so arguments and
		// results pass through Hessian serialization.
		TestServer.serve(InternetInterfaceImpl.class, InternetInterface.class,
				new TestServer.Call<InternetInterface>() {
					public void run(InternetInterface proxy) throws Exception {
						// The id arrives quoted and the job strips the quotes before matching the
						// applicant.
						List rows = proxy.getTransSuccPolicys(request("CUSTOMER_IDS", "'1001'"));
						assertEquals(1, rows.size());
						Map row = (Map) rows.get(0);
						assertEquals("P2001", row.get("POLICY_CODE"));
						assertEquals("李四", row.get("INSURED_NAME"));
						// Through this job DUE_TIME is a bare day, while transSuccOfPolicy gives a
						// full timestamp.
						assertEquals("2021-01-01", row.get("DUE_TIME"));
						// Without CUSTOMER_IDS the job answers a flag row instead of throwing, and
						// that row crosses Hessian like any other.
						assertEquals("1", ((Map) proxy.getTransSuccPolicys(request()).get(0)).get("RETURN_FLAG"));
					}
				});
	}

	@Test
	public void transSuccOfPolicy() throws Exception {
		// Charge-mode row 1 supplies the name reported as RENEWAL_NAME here and as CHARGE_TYPE in
		// transSuccDetail.
		TestDb.insert("T_CHARGE_MODE", "CHARGE_TYPE, CHARGE_NAME", 1L, "年交");
		transfer(1, "2021-01-01", "2021-01-02");
		Map row = row(service.transSuccOfPolicy(request("POLICY_CODE", "P2001")), 0);
		assertEquals("P2001", row.get("POLICY_CODE"));
		assertEquals("年交", row.get("RENEWAL_NAME"));
		assertEquals("2021-01-01 00:00:00", row.get("DUE_TIME"));
	}

	@Test
	public void transSuccDetail() throws Exception {
		TestDb.insert("T_CHARGE_MODE", "CHARGE_TYPE, CHARGE_NAME", 1L, "年交");
		// The job builds TELEPHONE as the area code in parentheses followed by the number.
		TestDb.exec("UPDATE T_COMPANY_ORGAN SET AREA_CODE = '010', TELEPHONE = '95500'");
		transfer(1, "2021-01-01", "2021-01-02");
		Map row = row(service.transSuccDetail(request("APPLICANT_ID", "1001", "POLICY_CODE", "P2001", "DUE_TIME",
				"2021-01-01")), 0);
		assertEquals("张三", row.get("REAL_NAME"));
		// Paid-to date is one year on from the due day, less one day.
		assertEquals("2021-12-31", row.get("PREMIUM_PAID_TO_DATE"));
		// Amounts come back as text with two decimals.
		assertEquals("5000.00", row.get("FEE_AMOUNT"));
		// This job reports the bank's short name, while getAuthorizeTransPolicy and
		// getPolicyListInfo report the full name.
		assertEquals("工行", row.get("BANK_NAME"));
		assertEquals("年交", row.get("CHARGE_TYPE"));
		assertEquals("(010)95500", row.get("TELEPHONE"));
		assertEquals("总公司", row.get("ABBR_NAME"));
	}

	@Test
	public void getLapsePolicys() throws Exception {
		lapse(1, "2021-03-01");
		Map row = row(service.getLapsePolicys(request("CUSTOMER_IDS", "1001")), 0);
		assertEquals("P2001", row.get("POLICY_CODE"));
		assertEquals("李四", row.get("INSURED_NAME"));
		// CREATE_DATE is the problem row's insert day and END_DATE the notice's end date, both cut
		// to days.
		assertEquals("2021-03-01", row.get("CREATE_DATE"));
		assertEquals("2021-05-01", row.get("END_DATE"));
	}

	@Test
	public void lapseOfPolicy() throws Exception {
		lapse(1, "2021-03-01");
		Map row = row(service.lapseOfPolicy(request("POLICY_CODE", "P2001")), 0);
		assertEquals("P2001", row.get("POLICY_CODE"));
		// Unlike getLapsePolicys, this job keeps the insert time as a full timestamp.
		assertEquals("2021-03-01 00:00:00", row.get("INSERT_TIME"));
	}

	@Test
	public void lapseDetail() throws Exception {
		lapse(1, "2021-03-01");
		TestDb.insert("T_LETTER_RECEIVER", "ITEM_ID, MAIN_RECEIVER", 10001L, "Y");
		TestDb.insert("T_LETTER_PRINT_LIST_PARAMETER", "LETTER_PRINT_ID, LETTER_LIST_ID, COLUMN_1, COLUMN_2",
				10001L, 1L, "终身寿险", "5000.00");
		List rows = service.lapseDetail(request("CUSTOMER_ID", "1001", "POLICY_CODE", "P2001", "DUE_TIME",
				"2021-03-01"));
		// Row 0 is the flag row; the data starts at row 1.
		assertEquals("0", row(rows, 0).get("RETURN_FLAG"));
		Map row = row(rows, 1);
		assertEquals("张三", row.get("REAL_NAME"));
		assertEquals("未按期交费", row.get("TXT_CONTENT"));
		// The stored 12.5 is padded to two decimals.
		assertEquals("12.50", row.get("INTEREST_SUM"));
		// PRODUCT is a nested list built from the letter parameter row: COLUMN_1 becomes the name
		// and COLUMN_2 the premium.
		Map product = row((List) row.get("PRODUCT"), 0);
		assertEquals("终身寿险", product.get("PRODUCT_NAME"));
		assertEquals("5000.00", product.get("PRODUCT_PREM"));
	}

	@Test
	public void getLoanAmount() throws Exception {
		loan();
		Map row = row(service.getLoanAmount(request("CUSTOMER_IDS", "1001")), 0);
		assertEquals("P2001", row.get("POLICY_CODE"));
		// No repayment rows exist, so REPAY_AMOUNT is zero.
		assertEquals("3000", row.get("CAPITAL_AMOUNT"));
		assertEquals("0", row.get("REPAY_AMOUNT"));
		assertEquals("0.05", row.get("INTEREST_RATE"));
		assertEquals("2021-07-01 00:00:00", row.get("SETTLED_TIME"));
		assertEquals("网销", row.get("CHANNEL_DESC"));
	}

	@Test
	public void getAuthorizePolicyList() throws Exception {
		// The fixture's business type and dividend choice are changed so the policy shows up in
		// this job with a named bonus mode.
		TestDb.exec("UPDATE T_PRODUCT_LIFE SET BUSI_TYPE = 2");
		TestDb.exec("UPDATE T_CONTRACT_PRODUCT SET DIVIDEND_CHOICE = 4");
		TestDb.insert("T_BONUS_MODE", "MODE_ID, MODE_NAME", 4L, "累积生息");
		Map row = row(service.getAuthorizePolicyList(request("CUSTOMER_IDS", "1001")), 0);
		assertEquals("P2001", row.get("POLICY_CODE"));
		assertEquals("终身寿险", row.get("MASTER_PRODUCT_NAME"));
		assertEquals("累积生息", row.get("BONUS_MODE_NAME"));
	}

	@Test
	public void getInvestTransPolicy() throws Exception {
		TestDb.exec("UPDATE T_PRODUCT_LIFE SET BUSI_TYPE = 3");
		TestDb.insert("T_FUND", "FUND_CODE, FUND_NAME", "F1", "稳健型");
		TestDb.insert("T_FUND", "FUND_CODE, FUND_NAME", "F2", "进取型");
		TestDb.insert("T_CONTRACT_INVEST", "POLICY_ID, ITEM_ID, PRODUCT_ID, ACCOUNT_CODE, ACCUM_UNITS",
				Fixture.POLICY_ID, Fixture.ITEM_ID, 101L, "F2", 20);
		TestDb.insert("T_CONTRACT_INVEST", "POLICY_ID, ITEM_ID, PRODUCT_ID, ACCOUNT_CODE, ACCUM_UNITS",
				Fixture.POLICY_ID, Fixture.ITEM_ID, 101L, "F1", 100.5);
		Map row = row(service.getInvestTransPolicy(request("CUSTOMER_IDS", "1001")), 0);
		assertEquals("P2001", row.get("POLICY_CODE"));
		assertEquals("终身寿险", row.get("PRODUCT_NAME"));
		// Funds are joined as name:units with ';;'; the F1 entry comes first though it was
		// inserted second, and units are printed without padding.
		assertEquals("稳健型:100.5;;进取型:20", row.get("ACCUM_AMOUNT"));
	}

	@Test
	public void getAuthorizeTransPolicy() throws Exception {
		TestDb.exec("UPDATE T_PRODUCT_LIFE SET BUSI_TYPE = 2");
		TestDb.insert("T_PRODUCT_BONUS", "PRODUCT_ID, MODE_ID", 101L, 1L);
		TestDb.insert("T_CUST_DEPOSIT", "POLICY_ID, ITEM_ID, DEPOSIT_TYPE, INTEREST_CAPITAL", Fixture.POLICY_ID,
				Fixture.ITEM_ID, 10L, 1234.5);
		TestDb.insert("T_BONUS_AUTH", "POLICY_ID, AUTH_DRAW, BANK_CODE, BANK_ACCOUNT", Fixture.POLICY_ID, 1L, "01",
				Fixture.BANK_ACCOUNT);
		TestDb.insert("T_AUTH_DRAW", "AUTH_DRAW, AUTH_NAME", 1L, "转账领取");
		Map row = row(service.getAuthorizeTransPolicy(request("CUSTOMER_IDS", "1001")), 0);
		assertEquals("P2001", row.get("POLICY_CODE"));
		assertEquals("转账领取", row.get("AUTH_NAME"));
		// Here the amount is printed as stored, with no two-decimal padding.
		assertEquals("1234.5", row.get("INTEREST_CAPITAL"));
		assertEquals("工商银行", row.get("BANK_NAME"));
		assertEquals("张三", row.get("ACCO_NAME"));
	}

	@Test
	public void getBonusSelectModePolicy() throws Exception {
		TestDb.exec("UPDATE T_CONTRACT_PRODUCT SET DIVIDEND_CHOICE = 1");
		TestDb.insert("T_PRODUCT_BONUS", "PRODUCT_ID, MODE_ID", 101L, 1L);
		TestDb.insert("T_BONUS_MODE", "MODE_ID, MODE_NAME", 1L, "现金领取");
		Map row = row(service.getBonusSelectModePolicy(request("CUSTOMER_IDS", "1001")), 0);
		assertEquals("P2001", row.get("POLICY_CODE"));
		assertEquals("终身寿险", row.get("PRODUCT_NAME"));
		assertEquals("现金领取", row.get("MODE_NAME"));
	}

	@Test
	public void getPolicyListInfo() throws Exception {
		Map row = row(service.getPolicyListInfo(request("CUSTOMER_IDS", "1001")), 0);
		assertEquals("P2001", row.get("POLICY_CODE"));
		assertEquals("客户银行转账", row.get("MODE_NAME"));
		assertEquals("工商银行", row.get("BANK_NAME"));
		assertEquals("张三", row.get("ACCO_OWNER_NAME"));
		assertEquals("普通卡", row.get("ACCOUNT_NAME"));
		assertEquals("总公司", row.get("ORGAN_NAME"));
	}

	@Test
	public void aMissingOrRefusedKeyAnswersFlag1() throws Exception {
		// transSuccDetail without DUE_TIME and lapseDetail without CUSTOMER_ID answer flag 1
		// instead of throwing.
		assertEquals("1", row(service.transSuccDetail(request("APPLICANT_ID", "1001", "POLICY_CODE", "P2001")), 0)
				.get("RETURN_FLAG"));
		assertEquals("1", row(service.lapseDetail(request("POLICY_CODE", "P2001", "DUE_TIME", "2021-03-01")), 0)
				.get("RETURN_FLAG"));
		// An empty list is refused with the validation text of code 1000043 and its reason in
		// parentheses, as GenericExceptionTest shows.
		Map error = row(service.getPolicyListInfo(request("CUSTOMER_IDS", "")), 0);
		assertEquals("1", error.get("RETURN_FLAG"));
		assertEquals("校验不通过(客户id不能为空)", error.get("RETURN_MESSAGE"));
		assertEquals("1", row(service.getLoanAmount(request()), 0).get("RETURN_FLAG"));
		// With only the fixture's rows, these two jobs refuse the customer.
		assertEquals("1", row(service.getCanAddPolicyList(request("CUSTOMER_IDS", "1001")), 0).get("RETURN_FLAG"));
		assertEquals("1", row(service.getTopUpPolicyList(request("CUSTOMER_IDS", "1001", "BUSI_TYPE", "4")), 0)
				.get("RETURN_FLAG"));
	}

	@Test
	public void customerIdListsAreSplitTrimmedAndUnquoted() throws Exception {
		// A second customer with no policy, so every match comes from the fixture's applicant.
		Fixture.customer(10001L, "王五", "M", "1990-01-01", "110101199001010011", "13900000003");
		lapse(1, "2021-03-01");
		loan();
		// Blanks, quotes and the trailing comma are dropped, leaving two ids; only one policy
		// matches.
		List rows = service.getLapsePolicys(request("CUSTOMER_IDS", " '10001', '1001' ,"));
		assertEquals(1, rows.size());
		assertEquals("P2001", row(rows, 0).get("POLICY_CODE"));
		assertEquals("P2001", row(service.getLoanAmount(request("CUSTOMER_IDS", "'10001','1001'")), 0)
				.get("POLICY_CODE"));
		// A list matching no policy gives an empty result, not a flag row.
		assertEquals(0, service.getLoanAmount(request("CUSTOMER_IDS", "10001")).size());
		try {
			// Parentheses, letters and an equals sign make getLoanAmount throw
			// IllegalArgumentException.
			service.getLoanAmount(request("CUSTOMER_IDS", "1001) OR (1=1"));
			fail("an id list with SQL passed");
		} catch (IllegalArgumentException e) {
			// spliced lists accept digits, commas, quotes and blanks only
		}
		// getAuthorizePolicyList refuses the same kind of list with flag 1 instead of throwing.
		assertEquals("1", row(service.getAuthorizePolicyList(request("CUSTOMER_IDS", "1001 OR 1=1")), 0)
				.get("RETURN_FLAG"));
	}

	@Test
	public void dateFiltersKeepTheirDaysWhole() throws Exception {
		transfer(1, "2021-01-01", "2021-01-02");
		transfer(2, "2022-01-01", "2022-01-03");
		// An empty STARTDATE sets no lower bound, so both transfers come back.
		assertEquals(2, service.transSuccOfPolicy(request("POLICY_CODE", "P2001", "STARTDATE", "")).size());
		// With start and end both on the first transfer's collection day, that transfer stays and
		// the one collected a year later is dropped; the returned DUE_TIME shows the match is on
		// collection day, not due day.
		List rows = service.transSuccOfPolicy(request("POLICY_CODE", "P2001", "STARTDATE", "2021-01-02",
				"ENDDATE", "2021-01-02"));
		assertEquals(1, rows.size());
		assertEquals("2021-01-01 00:00:00", row(rows, 0).get("DUE_TIME"));
		lapse(1, "2021-03-01");
		lapse(2, "2021-04-01");
		// An ENDDATE on the first lapse's day includes that whole day, so that lapse stays and the
		// later one goes.
		rows = service.lapseOfPolicy(request("POLICY_CODE", "P2001", "ENDDATE", "2021-03-01"));
		assertEquals(1, rows.size());
		assertEquals("2021-03-01 00:00:00", row(rows, 0).get("INSERT_TIME"));
		// A STARTDATE one day after the first lapse leaves out that lapse and keeps the later one.
		rows = service.lapseOfPolicy(request("POLICY_CODE", "P2001", "STARTDATE", "2021-03-02"));
		assertEquals(1, rows.size());
		assertEquals("2021-04-01 00:00:00", row(rows, 0).get("INSERT_TIME"));
		loan();
		// A loan taken on the filter day counts when start and end are both that day; an end date
		// one day earlier drops it.
		assertEquals(1, service.getLoanAmount(request("CUSTOMER_IDS", "1001", "START_DATE", "2020-07-01",
				"END_DATE", "2020-07-01")).size());
		assertEquals(0, service.getLoanAmount(request("CUSTOMER_IDS", "1001", "END_DATE", "2020-06-30")).size());
	}
}
