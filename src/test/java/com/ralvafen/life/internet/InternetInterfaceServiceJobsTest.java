/*
 * Tests of the InternetInterfaceImpl jobs for policy changes and services, plus two
 * InternetInterfaceDisposal queries called directly. policy() loads the fixture before each test,
 * and each test inserts the lookup and configuration rows its job reads. Most jobs answer with a
 * list whose first map is a header; for a refusal, its RETURN_MESSAGE is the check text wrapped by
 * refusal(), and message() reads it. getNormalCancel instead returns one map, and
 * updatePolicyDownLoadInfo puts the refusal behind an "ERR_1000043:" prefix in REJECT_DESC. Two
 * jobs are also called through the TestServer proxy.
 */
package com.ralvafen.life.internet;

import static org.junit.Assert.assertEquals;

import com.ralvafen.life.Fixture;
import com.ralvafen.life.TestDb;
import com.ralvafen.life.TestServer;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

/**
 * The InternetInterface jobs of policy changes and services: change status, trade password,
 * download time, surrender trial, bound accounts, notice ways, the queries of an action and the
 * policy-loan trial.
 */
public class InternetInterfaceServiceJobsTest {
	/**
	 * JUnit 4 builds a new test object for each test method, so every test gets its own service
	 * instance.
	 */
	private final InternetInterfaceImpl service = new InternetInterfaceImpl();

	@Before
	public void policy() throws Exception {
		Fixture.policy();
	}

	/**
	 * Arguments alternate key and value. A later duplicate key replaces the earlier one, and an
	 * odd count fails with ArrayIndexOutOfBoundsException.
	 */
	private static Map<String, String> request(String... keysAndValues) {
		Map<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			map.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		return map;
	}

	/** The answer's text of a refused request (error 1000043). */
	private static String refusal(String text) {
		// The tests compare with this text in full, so the brackets and the wording of each check
		// must match exactly.
		return "校验不通过(" + text + ")";
	}

	private static Object message(List answer) {
		// Also used on successful answers, where the header's RETURN_MESSAGE holds the success
		// text.
		return ((Map) answer.get(0)).get("RETURN_MESSAGE");
	}

	@Test
	public void getChangeStatusList() throws Exception {
		TestDb.insert("T_CHANGE_STATUS", "CHANGE_STATUS, STATUS_DESC", "3", "生效");
		TestDb.insert("T_POLICY_CHANGE", "CHANGE_ID, POLICY_ID, CHANGE_STATUS", 30101L, Fixture.POLICY_ID, "3");
		// CHANGE_IDS is a comma-separated list. Unknown id 30102 is skipped while 30101 matches,
		// giving one row; sent alone it is refused.
		List answer = service.getChangeStatusList(request("CHANGE_IDS", "30101,30102"));
		assertEquals(1, answer.size());
		assertEquals("生效", ((Map) answer.get(0)).get("STATUS_NAME"));
		assertEquals(refusal("保全ID为空或不正确"),
				message(service.getChangeStatusList(request("CHANGE_IDS", "30102"))));
	}

	@Test
	public void getServicePswList() throws Exception {
		TestDb.insert("T_INSUR_SERV_TRAN_REPO", "CUSTOMER_ID, TRANS_PWD, PHONE_NUM", Fixture.APPLICANT_ID, "p1",
				13900000001L);
		// The matching password returns the header and one row with QUERY_RESULT "Y" and the
		// stored phone number as text.
		List answer = service.getServicePswList(request("CUSTOMER_ID", "1001", "SERVICE_PSW", "p1"));
		assertEquals("0", ((Map) answer.get(0)).get("RETURN_FLAG"));
		assertEquals("Y", ((Map) answer.get(1)).get("QUERY_RESULT"));
		assertEquals("13900000001", ((Map) answer.get(1)).get("PHONE_NUM"));
		// A wrong password returns only the header row.
		assertEquals(1, service.getServicePswList(request("CUSTOMER_ID", "1001", "SERVICE_PSW", "p2")).size());
	}

	@Test
	public void getServicePswListRefusals() throws Exception {
		// With no CUSTOMER_ID, and then with customer 1009, who is not in the fixture, the request
		// is refused.
		assertEquals(refusal("客户ID为空或不正确"), message(service.getServicePswList(request())));
		assertEquals(refusal("您暂非我司客户不允许进行此项操作"),
				message(service.getServicePswList(request("CUSTOMER_ID", "1009"))));
		// A known customer without a password row gets QUERY_RESULT "N".
		assertEquals("N", ((Map) service.getServicePswList(request("CUSTOMER_ID", "1001")).get(1)).get("QUERY_RESULT"));
		TestDb.insert("T_INSUR_SERV_TRAN_REPO", "CUSTOMER_ID, TRANS_PWD, LOCK_TIME", Fixture.APPLICANT_ID, "p1",
				TestDb.date("2021-01-01"));
		// A password row with LOCK_TIME set makes the header's RETURN_FLAG "2".
		assertEquals("2", ((Map) service.getServicePswList(request("CUSTOMER_ID", "1001")).get(0)).get("RETURN_FLAG"));
	}

	@Test
	public void updatePolicyDownLoadInfo() throws Exception {
		// A DM_APPLICATION row for the policy number is where the download times go for this
		// policy.
		TestDb.insert("DM_APPLICATION", "POLNO", "P2001");
		Map answer = (Map) service.updatePolicyDownLoadInfo(request("POLICY_CODE", "P2001", "DOWNLOAD_TIME",
				"2021-03-04 05:06:07")).get(0);
		// REJECT_CODE is an Integer, not text like the other flags.
		assertEquals(0, answer.get("REJECT_CODE"));
		// A second download only moves LATEST_DOWNLOAD_TIME; FIRST_DOWNLOAD_TIME keeps the first
		// call's value.
		service.updatePolicyDownLoadInfo(request("POLICY_CODE", "P2001", "DOWNLOAD_TIME", "2021-03-05 00:00:00"));
		Map row = TestDb.rows("SELECT FIRST_DOWNLOAD_TIME, LATEST_DOWNLOAD_TIME FROM DM_APPLICATION").get(0);
		// Timestamp.toString() adds the ".0" fraction.
		assertEquals("2021-03-04 05:06:07.0", row.get("FIRST_DOWNLOAD_TIME").toString());
		assertEquals("2021-03-05 00:00:00.0", row.get("LATEST_DOWNLOAD_TIME").toString());
	}

	@Test
	public void updatePolicyDownLoadInfoOfElectronicPolicyAndRefusals() throws Exception {
		// With ISSUE_WAY 5 and no DM_APPLICATION row, the first download time is expected in
		// T_CONTRACT_MASTER_ATTACH.
		TestDb.exec("UPDATE T_CONTRACT_MASTER SET ISSUE_WAY = 5 WHERE POLICY_ID = 2001");
		service.updatePolicyDownLoadInfo(request("POLICY_CODE", "P2001", "DOWNLOAD_TIME", "2021-03-04 05:06:07"));
		assertEquals("2021-03-04 05:06:07.0", TestDb.value("SELECT FIRST_DOWNLOAD_TIME FROM T_CONTRACT_MASTER_ATTACH")
				.toString());
		// The month is written with the letter O instead of zero, so the time fails the format
		// check.
		assertEquals("ERR_1000043:" + refusal("下载时间格式不正确！"), ((Map) service.updatePolicyDownLoadInfo(
				request("POLICY_CODE", "P2001", "DOWNLOAD_TIME", "2021-O3-04 05:06:07")).get(0)).get("REJECT_DESC"));
		Map answer = (Map) service.updatePolicyDownLoadInfo(request("POLICY_CODE", "P9", "DOWNLOAD_TIME",
				"2021-03-04 05:06:07")).get(0);
		assertEquals(1, answer.get("REJECT_CODE"));
		assertEquals("ERR_1000043:" + refusal("保单号不正确！"), answer.get("REJECT_DESC"));
	}

	/** Channel 30 may do surrenders (service 202) and shows the fields flagged. */
	private static void surrenderChannel(String... symbolsAndFlags) throws Exception {
		// Every call adds the channel and its service 202; each symbol and flag pair then adds one
		// field-display row, so a call without pairs leaves the channel with no field
		// configuration.
		TestDb.insert("T_CS_BIZ_CHANNEL", "BIZ_CHANNEL, CHANNEL_DESC", 30L, "网销");
		TestDb.insert("T_CS_OUT_CHANNEL_SERV", "BIZ_CHANNEL, SERVICE_ID", 30L, 202L);
		for (int i = 0; i < symbolsAndFlags.length; i += 2) {
			TestDb.insert("T_CS_OUT_CHANNEL_CFG", "BIZ_CHANNEL, SERVICE_ID, ITEM_SYMBOL, IF_DISPLAY", 30L, 202L,
					symbolsAndFlags[i], symbolsAndFlags[i + 1]);
		}
	}

	@Test
	public void getNormalCancelAddsEachProductsOwnValues() throws Exception {
		// SURR_VALUE is flagged "N", so the product rows are expected to show it as an empty
		// string.
		surrenderChannel("TOTAL_CANCEL", "Y", "BONUS_BALANCE", "Y", "C_SURVIVAL_VALUE", "Y", "CANCEL_PRODUCT", "Y",
				"SURR_VALUE", "N");
		TestDb.insert("T_PRODUCT_LIFE", "PRODUCT_ID, INTERNAL_ID, PRODUCT_NAME, PRODUCT_ABBR", 102L, "102", "附加险",
				"附加");
		// Rider item 30111 of product 102 has a cash value of 3000 and liability state 1.
		TestDb.insert("T_CONTRACT_PRODUCT", "ITEM_ID, POLICY_ID, PRODUCT_ID, PRODUCT_NUM, INSURED_1, LIABILITY_STATE,"
				+ " CASH_VALUE", 30111L, Fixture.POLICY_ID, 102L, "101", Fixture.INSURED_ID, 1L, 3000);
		// A bonus deposit of 100 and an unpaid survival payment of 500 on the main item.
		TestDb.insert("T_CUST_DEPOSIT", "ACCOUNT_CODE, POLICY_ID, ITEM_ID, DEPOSIT_TYPE, INTEREST_CAPITAL", "A30112",
				Fixture.POLICY_ID, Fixture.ITEM_ID, 10L, 100);
		TestDb.insert("T_PAY_DUE", "PAY_ID, POLICY_ID, ITEM_ID, LIAB_ID, FEE_STATUS, FEE_AMOUNT, PAY_DUE_DATE", 30113L,
				Fixture.POLICY_ID, Fixture.ITEM_ID, 301L, 0L, 500, TestDb.date("2021-01-01"));
		Map answer = service.getNormalCancel(request("BIZ_CHANNEL", "30", "POLICY_CODE", "P2001"));
		// RETURN_FLAG here is the Integer 0, unlike the text flags of the list jobs.
		assertEquals(0, answer.get("RETURN_FLAG"));
		// 20000 + 100 bonus + 500 survival benefit of the main product, 3000 of the rider
		assertEquals(new BigDecimal("23600.00"), answer.get("TOTAL_CANCEL"));
		assertEquals(new BigDecimal("100.00"), answer.get("BONUS_BALANCE"));
		assertEquals(new BigDecimal("500.00"), answer.get("CANCEL_SURVIVAL_VALUE"));
		// 20000 + 100 bonus of the main product, 3000 of the rider
		assertEquals(new BigDecimal("23100.00"), answer.get("CANCEL_PRODUCT"));
		// TERMINAL_BONUS_BALANCE has no display row, so it is left out of the answer rather than
		// given as zero.
		assertEquals(false, answer.containsKey("TERMINAL_BONUS_BALANCE"));
		List products = (List) answer.get("product_list");
		// One row for the main product and one for the rider, in that order.
		assertEquals(2, products.size());
		Map rider = (Map) products.get(1);
		assertEquals("附加", rider.get("PRODUCT_NAME"));
		assertEquals("", rider.get("SURR_VALUE"));
		assertEquals("有效", rider.get("LIA_STATE_NAME"));
	}

	private Object normalCancelMessage(String... keysAndValues) throws Exception {
		return service.getNormalCancel(request(keysAndValues)).get("RETURN_MESSAGE");
	}

	@Test
	public void getNormalCancelRefusals() throws Exception {
		// The checks are reached one by one: the channel is missing, then it is not yet
		// configured, then the policy is unknown, then the field configuration is empty.
		assertEquals(refusal("保全渠道不能为空。"), normalCancelMessage("POLICY_CODE", "P2001"));
		assertEquals(refusal("保全渠道不存在。"), normalCancelMessage("BIZ_CHANNEL", "30", "POLICY_CODE", "P2001"));
		surrenderChannel();
		assertEquals(refusal("保单号码不存在。"), normalCancelMessage("BIZ_CHANNEL", "30", "POLICY_CODE", "P9"));
		assertEquals(refusal("外围渠道保全项目字段管理配置不支持。"), normalCancelMessage("BIZ_CHANNEL", "30",
				"POLICY_CODE", "P2001"));
		// With the pledge set, the pledge message replaces the empty-configuration message, so the
		// pledge check runs before the field-configuration check.
		TestDb.exec("UPDATE T_CONTRACT_MASTER SET LOAN_STATUS = 1 WHERE POLICY_ID = 2001");
		assertEquals(refusal("该保单处于质押，不能进行此项保全操作"), normalCancelMessage("BIZ_CHANNEL", "30",
				"POLICY_CODE", "P2001"));
	}

	private static Map<String, String> identity(String certiType, String certiCode) {
		// Name, gender and birthday match the fixture's applicant, and only the certificate type
		// and code vary between calls.
		return request("REAL_NAME", "张三", "GENDER", "1", "BIRTHDAY", "1980年01月01日", "CERTI_TYPE", certiType,
				"CERTI_CODE", certiCode);
	}

	@Test
	public void getAccoBind() throws Exception {
		// A bind row for the applicant with certificate type 1, account status 1, the fixture's
		// bank account and channel 30.
		TestDb.insert("T_ACCO_BIND", "LIST_ID, CUSTOMER_ID, REAL_NAME, GENDER, BIRTHDAY, CERTI_TYPE, CERTI_CODE,"
				+ " ACCOUNT_STATUS, BANK_CODE, BANK_ACCOUNT, ACCO_NAME, BIZ_CHANNEL", 30121L, Fixture.APPLICANT_ID, "张三",
				"1", TestDb.date("1980-01-01"), 1L, "110101198001010010", 1L, "01", Fixture.BANK_ACCOUNT, "张三", 30L);
		// CUSTOMER_ID and BIZ_CHANNEL come back as text.
		List<Map> answer = service.getAccoBind(identity("1", "110101198001010010"));
		assertEquals(1, answer.size());
		assertEquals("1001", answer.get(0).get("CUSTOMER_ID"));
		assertEquals(Fixture.BANK_ACCOUNT, answer.get(0).get("BANK_ACCOUNT"));
		assertEquals("30", answer.get(0).get("BIZ_CHANNEL"));
		// A second certificate type is registered, and both the bind row and the customer are
		// moved to it, so the lookup is expected to work for a type other than 1.
		TestDb.insert("T_CERTI_TYPE", "TYPE_ID, TYPE", 2L, "护照");
		TestDb.exec("UPDATE T_ACCO_BIND SET CERTI_TYPE = 2, CERTI_CODE = 'E12345678'");
		TestDb.exec("UPDATE T_CUSTOMER SET CERTI_TYPE = 2, CERTI_CODE = 'E12345678' WHERE CUSTOMER_ID = 1001");
		answer = service.getAccoBind(identity("2", "E12345678"));
		assertEquals(answer.toString(), "1001", answer.get(0).get("CUSTOMER_ID"));
	}

	@Test
	public void getAccoBindRefusals() throws Exception {
		// An unknown certificate type 9 is refused by its own check.
		assertEquals(refusal("证件类型为空或代码不正确"),
				message(service.getAccoBind(identity("9", "110101198001010010"))));
		// A code that differs only in its last digit gets the certificate-number message.
		assertEquals(refusal("证件号码为空"), message(service.getAccoBind(identity("1", "110101198001010011"))));
		// The valid code without any bind row is refused as no valid customer or bound account.
		assertEquals(refusal("输入的客户非核心系统有效客户或无有效绑定账号，请核实"), message(service.getAccoBind(identity("1",
				"110101198001010010"))));
		Map<String, String> input = identity("1", "110101198001010010");
		input.put("BIRTHDAY", "80-01-01");
		// BIRTHDAY must be written in the job's full date form.
		assertEquals(refusal("出生日期为空或格式不正确"), message(service.getAccoBind(input)));
		// With both gender and birthday invalid, the gender message is returned, so gender is
		// checked before the birthday.
		input.put("GENDER", "M");
		assertEquals(refusal("性别为空或代码不正确"), message(service.getAccoBind(input)));
	}

	@Test
	public void getPolicyNoticeWayStatusThroughHessian() throws Exception {
		// A notice-way row for the fixture policy with IS_SUSPEND 'Y'.
		TestDb.insert("T_POLICY_NOTICE_WAY", "POLICY_ID, IS_SUSPEND", Fixture.POLICY_ID, "Y");
		TestServer.serve(InternetInterfaceImpl.class, InternetInterface.class,
				new TestServer.Call<InternetInterface>() {
					public void run(InternetInterface proxy) throws Exception {
						// Querying by policy code returns the success text in the header, with the
						// applicant's id and zip code in row 1.
						List answer = proxy.getPolicyNoticeWayStatus(request("POLICY_CODE", "P2001"));
						assertEquals("成功", message(answer));
						assertEquals("1001", ((Map) answer.get(1)).get("APPLICANT_ID"));
						assertEquals("100010", ((Map) answer.get(1)).get("ZIP_LINK"));
						// the identity with the 15-digit form of the identity card
						Map<String, String> input = request("CUSTOMER_NAME", "张三", "AUTH_CERTI_TYPE", "1",
								"AUTH_CERTI_CODE", "110101800101001", "CUSTOMER_SEX", "M", "BIRTHDAY", "1980-01-01");
						// The five identity items alone find policy P2001.
						assertEquals("P2001", ((Map) proxy.getPolicyNoticeWayStatus(input).get(1)).get("POLICY_CODE"));
						// Certificate type 9 is refused.
						input.put("AUTH_CERTI_TYPE", "9");
						assertEquals(refusal("证件类型错误！"), message(proxy.getPolicyNoticeWayStatus(input)));
						// Without BIRTHDAY the five items are incomplete and neither a customer id
						// nor a policy code is given, so the lookup-key check refuses the request.
						input.remove("BIRTHDAY");
						assertEquals(refusal("客户ID、五项基本信息、保单号码三项中至少一项不能为空！"),
								message(proxy.getPolicyNoticeWayStatus(input)));
					}
				});
	}

	@Test
	public void getCustPolicyList() throws Exception {
		// For NORMAL_CANCEL the policy row carries SURRENDER_FLAG "N" together with the
		// refund-limit message at the fixture's cash value.
		List answer = service.getCustPolicyList(request("CUSTOMER_IDS", "1001", "ACTION_ID", "NORMAL_CANCEL"));
		assertEquals("0", ((Map) answer.get(0)).get("RETURN_FLAG"));
		Map policy = (Map) answer.get(1);
		assertEquals("P2001", policy.get("POLICY_CODE"));
		assertEquals("终身寿险", policy.get("PRODUCT_NAME"));
		assertEquals("N", policy.get("SURRENDER_FLAG"));
		assertEquals("退费金额不小于１万，电话渠道不能进行此项保全操作！", policy.get("MESSAGE"));
		// Lowering item 3001's cash value to 8000 sets the flag to "Y" and clears MESSAGE.
		TestDb.exec("UPDATE T_CONTRACT_PRODUCT SET CASH_VALUE = 8000 WHERE ITEM_ID = 3001");
		policy = (Map) service.getCustPolicyList(request("CUSTOMER_IDS", "1001", "ACTION_ID", "NORMAL_CANCEL")).get(1);
		assertEquals("", policy.get("MESSAGE"));
		assertEquals("Y", policy.get("SURRENDER_FLAG"));
		// For HESITATE_CANCEL this policy gives only the header row.
		assertEquals(1, service.getCustPolicyList(request("CUSTOMER_IDS", "1001", "ACTION_ID", "HESITATE_CANCEL"))
				.size());
	}

	@Test
	public void getPolicyInfoList() throws Exception {
		TestDb.exec("UPDATE T_CONTRACT_PRODUCT SET CASH_VALUE = 8000 WHERE ITEM_ID = 3001");
		List answer = service.getPolicyInfoList(request("POLICY_CODE", "P2001", "ACTION_ID", "NORMAL_CANCEL"));
		assertEquals("0", ((Map) answer.get(0)).get("RETURN_FLAG"));
		// CANCEL_VALUE is the 8000 cash value as text with two decimals.
		assertEquals("8000.00", ((Map) answer.get(1)).get("CANCEL_VALUE"));
		// An unknown ACTION_ID is refused with the value shown in the message.
		assertEquals(refusal("ACTION_ID不正确:X"), message(service.getPolicyInfoList(request("POLICY_CODE", "P2001",
				"ACTION_ID", "X"))));
		// accepted today: in the hesitation period, its refund goes back to the paying account
		TestDb.exec("UPDATE T_CONTRACT_MASTER SET ACCEPT_DATE = TRUNC(SYSDATE), RECEIVED_DATE = TRUNC(SYSDATE),"
				+ " BALANCE_PREM = 5000 WHERE POLICY_ID = 2001");
		// The hesitation cancel returns BALANCE_PREM as the text "5000" and the fixture's bank
		// account to refund to.
		answer = service.getPolicyInfoList(request("POLICY_CODE", "P2001", "ACTION_ID", "HESITATE_CANCEL"));
		assertEquals("5000", ((Map) answer.get(1)).get("BALANCE_PREM"));
		assertEquals(Fixture.BANK_ACCOUNT, ((Map) answer.get(1)).get("BANK_ACCOUNT"));
	}

	@Test
	public void checkPolicyloanThroughHessian() throws Exception {
		// A product with COVERAGE_PERIOD 1, COVERAGE_YEAR 100 and no suspension is expected to
		// allow a loan of 20000.00.
		TestDb.exec("UPDATE T_CONTRACT_PRODUCT SET COVERAGE_PERIOD = 1, COVERAGE_YEAR = 100, SUSPEND = 'N'");
		TestServer.serve(InternetInterfaceImpl.class, InternetInterface.class,
				new TestServer.Call<InternetInterface>() {
					public void run(InternetInterface proxy) throws Exception {
						// Keys are lower case here, and calc_date is written as yyyyMMdd.
						Map<String, String> input = request("policy_id", "2001", "calc_date", "20240101");
						Map product = (Map) ((List) proxy.checkPolicyloan(input).get("productLoanList")).get(0);
						assertEquals("Y", product.get("is_product_loan_allowed"));
						assertEquals(new BigDecimal("20000.00"), product.get("product_loan_amount"));
						// A calc_date far in the future makes the trial fail with error code
						// 39203.
						input.put("calc_date", "29990101");
						assertEquals("39203", proxy.checkPolicyloan(input).get("error_code"));
					}
				});
	}

	@Test
	public void disposalQueriesNoJobReaches() throws Exception {
		// The password row exists, so HAS_PSW is expected to be "1" even though TRADE_PASSWORD and
		// BIZ_CHANNEL are sent empty.
		TestDb.insert("T_INSUR_SERV_TRAN_REPO", "CUSTOMER_ID, TRANS_PWD, PHONE_NUM", Fixture.APPLICANT_ID, "p1",
				13900000001L);
		// The identity here uses gender "M" and a dashed birthday, while getAccoBind takes
		// different forms of both.
		List answer = new InternetInterfaceDisposal().getServicePwsInfoList(request("CUSTOMER_NAME", "张三",
				"CERTI_TYPE", "1", "CERTI_CODE", "110101198001010010", "GENDER", "M", "BIRTHDAY", "1980-01-01",
				"TRADE_PASSWORD", "", "BIZ_CHANNEL", ""));
		assertEquals("1", ((Map) answer.get(1)).get("HAS_PSW"));
		// An empty INTERNAL_ID is refused by the product-code check.
		assertEquals(refusal("险种代码不能为空"), message(new InternetInterfaceDisposal().getProductLoanInfo(request(
				"POLICY_CODE", "P2001", "INTERNAL_ID", ""))));
	}
}
