/*
 * JUnit tests that drive InternetInterfaceImpl's online renewal-premium jobs against the test
 * database. The jobs covered are: checking whether a premium may be paid, recording a charge,
 * reconciling a fee per request and per day, setting the liquidation time, listing renewal
 * records, and answering electronic-invoice queries. Each test starts from the rows premium()
 * writes before it and adds its own rows with TestDb. It then calls the service directly or
 * through the proxy TestServer supplies, and asserts on the returned maps and on rows read back.
 * collected() must run before any job that expects a fee already waiting for reconciliation.
 */
package com.ralvafen.life.internet;

import static org.junit.Assert.assertEquals;

import com.ralvafen.life.Fixture;
import com.ralvafen.life.TestDb;
import com.ralvafen.life.TestServer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Test;

/**
 * The InternetInterface jobs of renewal premiums collected online, their reconciliation and the
 * policy's electronic invoices.
 */
public class InternetInterfaceFeeJobsTest {
	/**
	 * JUnit builds a new test object for each test method, so each test gets its own service
	 * instance.
	 */
	private final InternetInterfaceImpl service = new InternetInterfaceImpl();

	/**
	 * P2001 with its second-year renewal premium 20001 (due 2021-01-01, 5000) unpaid, and the
	 * internet fee source 1.
	 */
	@Before
	public void premium() throws Exception {
		Fixture.policy();
		// Premium row due 2021-01-01 with status 0 and period and actual premium both 5000; the
		// charge tests treat 5000 as the right amount and 4000 as wrong.
		TestDb.insert("T_POLICY_PREM", "PREM_ID, POLICY_ID, DUE_TIME, FEE_TYPE, FEE_STATUS, PERIOD_PREM, ACTUAL_PREM,"
				+ " POLICY_PERIOD", 20001L, Fixture.POLICY_ID, TestDb.date("2021-01-01"), 24L, 0L, 5000, 5000, 2L);
		// Fee source 1 and its name, which renewalPayRecord reports as FEE_SOURCE_NAME.
		TestDb.insert("T_POLICY_FEE_SOURCE", "FEE_SOURCE, FEE_SOURCE_NAME", "1", "官网");
	}

	/**
	 * Pairs alternating keys and values into a map; an odd count throws
	 * ArrayIndexOutOfBoundsException on the missing value, and a repeated key keeps its last
	 * value.
	 */
	private static Map<String, Object> request(String... keysAndValues) {
		Map<String, Object> map = new HashMap<String, Object>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			map.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		return map;
	}

	/**
	 * Casts one answer row to a raw Map; an index past the end throws IndexOutOfBoundsException.
	 */
	private static Map row(List list, int index) {
		return (Map) list.get(index);
	}

	/** The premium collected online: fee 20001 of source 1 waiting for the reconciliation. */
	private static void collected() throws Exception {
		// Sets every premium row to status 1 and then adds fee 20001 with status 6, the status the
		// reconciliation answer echoes.
		TestDb.exec("UPDATE T_POLICY_PREM SET FEE_STATUS = 1");
		TestDb.insert("T_POLICY_FEE", "FEE_ID, POLICY_ID, PREM_ID, FEE_TYPE, FEE_STATUS, PAY_MODE, FEE_AMOUNT,"
				+ " FEE_SOURCE", 20001L, Fixture.POLICY_ID, 20001L, 21L, 6L, 40L, 5000, "1");
	}

	/**
	 * Fixed charge for premium 20001 of P2001, acted on 2021-01-02; only pay mode and amount vary,
	 * so each refusal test changes one of them.
	 */
	private static Map<String, Object> charge(String payMode, String amount) {
		return request("PREM_ID", "20001", "TX_ACC", Fixture.BANK_ACCOUNT, "TX_BANK", "01", "FIELD_1", "P2001",
				"BATCH_ID", "B1", "FEE_TYPE", "21", "FEE_SOURCE", "1", "PAY_MODE", payMode, "TX_DUE", "2021-01-01",
				"FEE_AMOUNT", amount, "ACT_DATE", "2021-01-02");
	}

	@Test
	public void judgePolicyPayment() throws Exception {
		// With the premium unpaid and no fee rows, the first answer row allows payment.
		List rows = service.judgePolicyPayment(request("FIELD_1", "P2001", "PREM_ID", "20001"));
		assertEquals("Y", row(rows, 0).get("IS_CAN_PAY"));
	}

	@Test
	public void paymentIsRefusedWhilePaidOrCollectedByTheBank() throws Exception {
		// Three refusals in turn: the premium already at status 1, then the premium reopened but
		// carrying a type 31 fee at status 4, then a policy code that does not own the premium.
		TestDb.exec("UPDATE T_POLICY_PREM SET FEE_STATUS = 1");
		assertEquals("N", row(service.judgePolicyPayment(request("FIELD_1", "P2001", "PREM_ID", "20001")), 0)
				.get("IS_CAN_PAY"));
		TestDb.exec("UPDATE T_POLICY_PREM SET FEE_STATUS = 0");
		TestDb.insert("T_POLICY_FEE", "FEE_ID, POLICY_ID, PREM_ID, FEE_TYPE, FEE_STATUS", 20002L, Fixture.POLICY_ID,
				20001L, 31L, 4L);
		assertEquals("N", row(service.judgePolicyPayment(request("FIELD_1", "P2001", "PREM_ID", "20001")), 0)
				.get("IS_CAN_PAY"));
		// A real second policy, so the last refusal comes from the mismatch and not from an
		// unknown code.
		TestDb.insert("T_CONTRACT_MASTER", "POLICY_ID, POLICY_CODE", 20002L, "P20002");
		assertEquals("校验不通过(保单号与应缴费用ID不匹配！)", row(service.judgePolicyPayment(request("FIELD_1",
				"P20002", "PREM_ID", "20001")), 0).get("RETURN_MESSAGE"));
	}

	@Test
	public void successCharge() throws Exception {
		// Success answers ERR_CODE as the string "0" and FEE_ID as the text of the new fee's key.
		Map answer = row(service.successCharge(charge("40", "5000")), 0);
		assertEquals("0", answer.get("ERR_CODE"));
		Map fee = TestDb.rows("SELECT FEE_ID, FEE_STATUS, PAY_PARTNER FROM T_POLICY_FEE WHERE PREM_ID = 20001")
				.get(0);
		assertEquals(fee.get("FEE_ID").toString(), answer.get("FEE_ID"));
		// The new fee ends with status 6 and partner 9003, and the premium moves to status 1.
		assertEquals("6 9003", fee.get("FEE_STATUS") + " " + fee.get("PAY_PARTNER"));
		assertEquals("1", TestDb.value("SELECT FEE_STATUS FROM T_POLICY_PREM WHERE PREM_ID = 20001").toString());
	}

	@Test
	public void successChargeChecksModeAmountAndEarlierPremiums() throws Exception {
		// Shared prefix of every refusal; the bracketed reason tells which check failed.
		String refused = "失败 ERR_1000043:校验不通过(";
		assertEquals(refused + "支付方式代码不正确！)", row(service.successCharge(charge("15", "5000")), 0)
				.get("ERR_DESC"));
		Map wrongAmount = row(service.successCharge(charge("40", "4000")), 0);
		// On refusal ERR_CODE is the Integer 1, not a string, so the assertion compares boxed
		// integers.
		assertEquals(1, wrongAmount.get("ERR_CODE"));
		assertEquals(refused + "当期缴费金额不正确！)", wrongAmount.get("ERR_DESC"));
		// An earlier-period premium (period 1, status 3) gets the charge refused even with a valid
		// mode and amount.
		TestDb.insert("T_POLICY_PREM", "PREM_ID, POLICY_ID, FEE_TYPE, FEE_STATUS, POLICY_PERIOD", 20000L,
				Fixture.POLICY_ID, 24L, 3L, 1L);
		assertEquals(refused + "保单上有未成功的缴费记录)", row(service.successCharge(charge("40", "5000")), 0)
				.get("ERR_DESC"));
		// None of the three refusals wrote a fee row.
		assertEquals(0L, TestDb.value("SELECT COUNT(*) FROM T_POLICY_FEE"));
	}

	@Test
	public void reconciliation() throws Exception {
		// Before collected() no fee exists, and FEE_STATUS comes back as "-1".
		assertEquals("-1", row(service.Reconciliation(request("FIELD_1", "P2001", "PREM_ID", "20001")), 0)
				.get("FEE_STATUS"));
		collected();
		Map row = row(service.Reconciliation(request("FIELD_1", "P2001", "PREM_ID", "20001")), 0);
		assertEquals("Y", row.get("IS_SUCCESS"));
		assertEquals("6", row.get("FEE_STATUS"));
	}

	@Test
	public void dayReconciliation() throws Exception {
		collected();
		// A bank return with status 3 and its message: the fee stores both, with the message in
		// CHECK_DESC, and the premium takes status 3.
		Map<String, Object> reject = request("POLICY_CODE", "P2001", "FEE_ID", "20001", "FEE_STATUS", "3", "ERR_MSG",
				"银行退回");
		assertEquals("0", row(service.dayReconciliation(reject), 0).get("REJECT_CODE"));
		assertEquals("3 银行退回", TestDb.value("SELECT FEE_STATUS || ' ' || CHECK_DESC FROM T_POLICY_FEE"));
		assertEquals("3", TestDb.value("SELECT FEE_STATUS FROM T_POLICY_PREM").toString());
		// Sending the same reject a second time is refused as a repeated reconciliation.
		assertEquals("失败 ERR_1000043:校验不通过(重复对账或对账数据不正确，请核实)",
				row(service.dayReconciliation(reject), 0).get("REJECT_DESC"));
	}

	@Test
	public void processLiquidateTime() throws Exception {
		collected();
		// LIQUIDATE_TIME arrives as yyyyMMdd; 20210105 is read back as 2021-01-05, and the fee's
		// status becomes 1.
		Map<String, Object> map = request("FEE_ID", "20001", "LIQUIDATE_TIME", "20210105");
		Map answer = row(service.processLiquidateTime(map), 0);
		assertEquals("20001", answer.get("FEE_ID"));
		assertEquals("0", answer.get("ERR_CODE"));
		assertEquals("1 2021-01-05", TestDb.value("SELECT FEE_STATUS || ' ' || TO_CHAR(LIQUIDATE_TIME, 'YYYY-MM-DD')"
				+ " FROM T_POLICY_FEE"));
	}

	@Test
	public void renewalPayRecordThroughHessian() throws Exception {
		// Lookup rows for the names the record joins: charge mode 1 and fee status 0.
		TestDb.insert("T_CHARGE_MODE", "CHARGE_TYPE, CHARGE_NAME", 1L, "年交");
		TestDb.insert("T_FEE_STATUS", "STATUS_ID, STATUS_NAME", 0L, "待缴");
		// Fee 20003 of type 43, pay mode 3 and source 1, plus its product-fee row due 2021-01-01;
		// it comes back as the record's first sub-row with its mode and source names.
		TestDb.insert("T_POLICY_FEE", "FEE_ID, POLICY_ID, FEE_TYPE, FEE_STATUS, PAY_MODE, FEE_AMOUNT, FEE_SOURCE",
				20003L, Fixture.POLICY_ID, 43L, 3L, 3L, 5000, "1");
		TestDb.insert("T_PRODUCT_FEE", "FEE_ID, POLICY_ID, FEE_TYPE, DUE_TIME", 20003L, Fixture.POLICY_ID, 43L,
				TestDb.date("2021-01-01"));
		// Runs the job through the proxy that TestServer passes to the callback, so the nested
		// answer lists are checked on that call path.
		TestServer.serve(InternetInterfaceImpl.class, InternetInterface.class,
				new TestServer.Call<InternetInterface>() {
					public void run(InternetInterface proxy) throws Exception {
						Map answer = proxy.renewalPayRecord(request("POLICY_CODE", "P2001", "FEE_STATUS", "0"));
						Map record = row((List) answer.get("recordInfo"), 0);
						assertEquals("20001", record.get("PREM_ID"));
						assertEquals("有效", record.get("STATUS_NAME"));
						assertEquals("待缴", record.get("FEE_STATUS_NAME"));
						assertEquals("李四", record.get("BBR_NAME"));
						Map fee = row((List) record.get("recordInfoSub"), 0);
						assertEquals("客户银行转账", fee.get("MODE_NAME"));
						assertEquals("官网", fee.get("FEE_SOURCE_NAME"));
					}
				});
	}

	@Test
	public void renewalPayRecordTakesTheOrganisationAndItsSubOrganisations() throws Exception {
		TestDb.insert("T_CHARGE_MODE", "CHARGE_TYPE, CHARGE_NAME", 1L, "年交");
		TestDb.insert("T_FEE_STATUS", "STATUS_ID, STATUS_NAME", 0L, "待缴");
		// P2001 in 86, P2002 in its sub-organisation 8601, P2003 in 87
		TestDb.insert("T_COMPANY_ORGAN", "ORGAN_ID, PARENT_ID", 8601L, 86L);
		TestDb.insert("T_COMPANY_ORGAN", "ORGAN_ID, PARENT_ID", 87L, 0L);
		long[] organs = { 8601, 87 };
		for (int i = 0; i < organs.length; i++) {
			// Policies one and two past the fixture ID, coded "P" plus the ID, each get a product
			// and an unpaid premium (20002, 20003) due 2021-01-01.
			long policy = Fixture.POLICY_ID + 1 + i;
			TestDb.insert("T_CONTRACT_MASTER", "POLICY_ID, POLICY_CODE, APPLICANT_ID, LIABILITY_STATE, ORGAN_ID", policy,
					"P" + policy, Fixture.APPLICANT_ID, 1L, organs[i]);
			TestDb.insert("T_CONTRACT_PRODUCT", "ITEM_ID, POLICY_ID, PRODUCT_ID, PRODUCT_NUM, INSURED_1, RENEWAL_TYPE",
					Fixture.ITEM_ID + 1 + i, policy, 101L, "100", Fixture.INSURED_ID, 1L);
			TestDb.insert("T_POLICY_PREM", "PREM_ID, POLICY_ID, DUE_TIME, FEE_TYPE, FEE_STATUS", 20002L + i, policy,
					TestDb.date("2021-01-01"), 24L, 0L);
		}
		List records = (List) service.renewalPayRecord(request("ORGAN_ID", "86", "FEE_STATUS", "0")).get("recordInfo");
		// A TreeSet sorts and drops repeats, so the check holds whatever order or duplicates the
		// records come in.
		Set<Object> codes = new TreeSet<Object>();
		for (Object record : records) {
			codes.add(((Map) record).get("POLICY_CODE"));
		}
		assertEquals("[P2001, P2002]", codes.toString());
	}

	@Test
	public void renewalPayRecordAnswersItsErrors() throws Exception {
		// A missing FEE_STATUS and an unknown organ are answered in RETURN_MESSAGE rather than
		// thrown.
		assertEquals("校验不通过(费用状态不能为空)", service.renewalPayRecord(request("POLICY_CODE", "P2001"))
				.get("RETURN_MESSAGE"));
		assertEquals("校验不通过(机构代码不存在)", service.renewalPayRecord(request("ORGAN_ID", "99", "FEE_STATUS",
				"0")).get("RETURN_MESSAGE"));
	}

	@Test
	public void queryInvoiceInfo() throws Exception {
		// With no invoice, row 0 carries the refusal; once one exists, the invoice data sits in
		// row 1.
		assertEquals("校验不通过(无有效电子发票)", row(service.queryInvoiceInfo(request("POLICY_CODE", "P2001")), 0)
				.get("RETURN_MESSAGE"));
		TestDb.insert("T_POLICY_INVOICE", "INVOICE_ID, POLICY_ID, INVOICE_TYPE, VALID_STATE, OFF_INVOICE_FLAG,"
				+ " INVOICE_CODE, INVOICE_NO, INVOICE_AMOUNT", 20001L, Fixture.POLICY_ID, 1L, 1L, "N", "011001",
				"00012345", 5000);
		// Links fees 2021 and 2022 to invoice 20001, each due on 1 January of its year;
		// POLICY_PERIOD lists those due dates joined by a comma.
		for (int year = 2021; year <= 2022; year++) {
			TestDb.insert("T_POLICY_INVOICE_FEE", "INVOICE_ID, FEE_ID", 20001L, (long) year);
			TestDb.insert("T_PRODUCT_FEE", "FEE_ID, DUE_TIME", (long) year, TestDb.date(year + "-01-01"));
		}
		Map invoice = row(service.queryInvoiceInfo(request("POLICY_CODE", "P2001")), 1);
		assertEquals("00012345", invoice.get("INVOICE_NO"));
		assertEquals("2021-01-01,2022-01-01", invoice.get("POLICY_PERIOD"));
	}

	@Test
	public void queryInvoiceStatus() throws Exception {
		TestDb.insert("T_POLICY_INVOICE", "INVOICE_ID, POLICY_ID, INVOICE_TYPE, VALID_STATE, OFF_INVOICE_FLAG,"
				+ " INVOICE_CODE, INVOICE_NO", 20001L, Fixture.POLICY_ID, 1L, 2L, "N", "011001", "00012345");
		Map<String, Object> map = request("POLICY_CODE", "P2001", "INVOICE_NO", "00012345", "INVOICE_CODE", "011001",
				"HOLDER_CERTI_CODE", "110101198001010010");
		// A matching holder certificate code gives IS_MATCH 1 and status 2, the invoice's
		// VALID_STATE; another code gives status -1.
		assertEquals("1 2", service.queryInvoiceStatus(map).get("IS_MATCH") + " "
				+ service.queryInvoiceStatus(map).get("INVOICE_STATUS"));
		map.put("HOLDER_CERTI_CODE", "110101198506150027");
		assertEquals("-1", service.queryInvoiceStatus(map).get("INVOICE_STATUS"));
	}
}
