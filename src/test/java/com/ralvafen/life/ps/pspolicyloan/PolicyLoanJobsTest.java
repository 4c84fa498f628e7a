/*
 * Runs the loan, repayment, query, cancellation and fee jobs end to end against a test database.
 * Each test starts from the fixture's policy and the rows that policy() adds. It builds request
 * maps with the helpers, calls the endpoint or PolicyLoanImpl directly, and checks both the answer
 * map and the rows the job wrote. Many tests lend 5000 on 2024-01-01 and act on 2024-04-10, so 100
 * days of interest drive most expected amounts. Refusals are checked through refused(), which
 * expects no policy change, so a test makes its loans only after its refusals. A few tests read
 * the clock to build today's or a future date.
 */
package com.ralvafen.life.ps.pspolicyloan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ralvafen.life.Fixture;
import com.ralvafen.life.TestDb;
import com.ralvafen.life.TestServer;
import com.ralvafen.life.bean.pub.common.AppException;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

/**
 * The policy-loan jobs through their endpoint, PolicyLoanQueryHessianProxyImpl: a loan on the
 * product's cash value (20000) at the loan rate of 5%, what it owes, what more the product can
 * lend, its repayment, its cancellation, the customer's loan history, and the channels' work on
 * the fees of a loan; then the scalar jobs of PolicyLoanImpl. Then the rules they rest on: the keys
 * a request needs, the lighter ones of channel 20, the amounts and dates a loan or repayment may
 * have, the period of a customer's loan history, the channel's limit on what a day lends, and the
 * states a change must be in for its fees.
 */
public class PolicyLoanJobsTest {
	/**
	 * JUnit makes a new test instance for each test method, so each test gets its own endpoint and
	 * implementation objects.
	 */
	private final PolicyLoanQueryHessianInterface proxy = new PolicyLoanQueryHessianProxyImpl();
	/**
	 * Called directly for the scalar jobs that the endpoint's request maps do not reach: the
	 * status-9 confirmation and the two-step repayment through an audit lock.
	 */
	private final PolicyLoanImpl loans = new PolicyLoanImpl();

	/**
	 * The fixture's policy with what a loan on it reads: a whole-life product in force, internet
	 * channel 5, change cause 1, the loan rate of 5% since 2019 and the bank's transfers in organ 86.
	 */
	@Before
	public void policy() throws Exception {
		Fixture.policy();
		// There is no WHERE clause, so every product row of the fixture changes, not only the main
		// product.
		TestDb.exec("UPDATE T_CONTRACT_PRODUCT SET COVERAGE_PERIOD = 1, COVERAGE_YEAR = 100, SUSPEND = 'N'");
		// Channel 5 is the one request() sends. Tests that use channels 9, 10 or 20 insert their
		// own rows first.
		TestDb.insert("T_CS_OUTENTRY_BIZCHANNEL", "BIZ_CHANNEL", 5L);
		TestDb.insert("T_CHANGE_CAUSE", "CAUSE_ID, CAUSE_NAME", 1L, "客户申请");
		// Rate type 2 holds the rate behind each expected amount: 5% a year, for example 5000 *
		// 0.05 * 100 / 365 = 68.49 over 100 days.
		TestDb.insert("T_SERVICE_RATE", "RATE_TYPE, MONEY_ID, START_DATE, INTEREST_RATE", 2L, 1L,
				TestDb.date("2019-01-01"), 0.05);
		// Writes two rows, trans types 0 and 1. Their organ 86, bank "01" and account type 7 are
		// the values request() sends as organId, accBank and accType.
		for (long transType = 0; transType < 2; transType++) {
			TestDb.insert("T_BANK_TRANS_CONFIG", "ORGAN_ID, BANK_CODE, ACCOUNT_TYPE, TRANS_TYPE", 86L, "01", 7L,
					transType);
		}
	}

	/** A request of the applicant over the internet (channel 5) on the main product, paid by transfer. */
	private static Map request(String amount, String date) {
		// The applicant's entry must agree with the recorded customer.
		// customInfoMustBeTheApplicantAsRecorded changes one key at a time to show the check
		// behind each key.
		Map customer = new HashMap();
		customer.put("applicantId", String.valueOf(Fixture.APPLICANT_ID));
		customer.put("certType", "1");
		customer.put("certCode", "110101198001010010");
		customer.put("gender", "M");
		customer.put("birthday", "1980-01-01");
		Map product = new HashMap();
		// The product and customer entries each go in a one-element list, because the endpoint
		// reads both keys as lists.
		product.put("product_num", "100");
		product.put("apply_amount", amount);
		// Every value is a String except transDate, which is a Date. The transfer keys (accType to
		// accOrganId) match the T_BANK_TRANS_CONFIG rows set up in policy().
		Map map = new HashMap();
		map.put("custom_info", list(customer));
		map.put("policyProductInfo", list(product));
		map.put("bizChannel", "5");
		map.put("serviceType", "7");
		map.put("accType", "7");
		map.put("organId", "86");
		map.put("accCode", Fixture.BANK_ACCOUNT);
		map.put("accBank", "01");
		map.put("accOrganId", "86");
		map.put("transDate", TestDb.date(date));
		map.put("policyCode", Fixture.POLICY_CODE);
		map.put("payMode", "3");
		return map;
	}

	private static List list(Object element) {
		List list = new ArrayList();
		list.add(element);
		return list;
	}

	/**
	 * The key set that checkPolicyloan and undischargedLoanQuery read: policyId as a Long and
	 * calcDate as a Date.
	 */
	private static Map query(String date) {
		Map map = new HashMap();
		map.put("policyId", Long.valueOf(Fixture.POLICY_ID));
		map.put("calcDate", TestDb.date(date));
		return map;
	}

	/** The applicant as the customer queries name him. */
	private static Map customer() {
		// Uses snake_case keys, which customerLoanInfoQueryList reads. cmbUnionQuery takes the
		// same person with camelCase keys.
		Map map = new HashMap();
		map.put("rela_name", "张三");
		map.put("gender", "M");
		map.put("birth", "1980-01-01");
		map.put("cert_type", "1");
		map.put("cert_code", "110101198001010010");
		return map;
	}

	/**
	 * Fails with a cast or index exception when the key is missing, holds no list, or the list is
	 * empty.
	 */
	private static Map first(Map answer, String key) {
		return (Map) ((List) answer.get(key)).get(0);
	}

	/**
	 * Goes through toString, so a Double, a BigDecimal or a String compares the same way. For
	 * example 5000 gives "5000.00" and 68.4931 gives "68.49". A null amount throws.
	 */
	private static String cents(Object amount) {
		return new BigDecimal(amount.toString()).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
	}

	/**
	 * Also reads single-row values that are not counts, such as a FEE_STATUS, a CHANGE_ID or a
	 * CAPITAL_BALANCE. The caller then compares the value itself.
	 */
	private static long count(String sql, Object... values) throws Exception {
		return ((Number) TestDb.value(sql, values)).longValue();
	}

	/**
	 * Lends the amount on 2024-01-01.
	 * @return the loan's change id
	 */
	private long loan(String amount) {
		// The answer map is the assertion's message, so a refused loan shows its code and text.
		Map answer = proxy.applyPolicyLoan(request(amount, "2024-01-01"));
		assertEquals(answer.toString(), "0", answer.get("error_code"));
		// change_id comes back as a String.
		return Long.parseLong((String) answer.get("change_id"));
	}

	/**
	 * Lends 5000 on 2024-01-01 and repays 1000 of it on 2024-04-10.
	 * @return the repayment's change id
	 */
	private long repaid() {
		// The repayment date is 100 days after the loan (31 + 29 + 31 + 9), which gives the 68.49
		// of interest that the repayment clears first.
		loan("5000");
		Map answer = proxy.applyPolicyDischargeLoan(request("1000", "2024-04-10"));
		assertEquals(answer.toString(), "0", answer.get("error_code"));
		return Long.parseLong((String) answer.get("change_id"));
	}

	/** A fee job's request of the keys and values given in turn. */
	private static HashMap fee(Object... keysAndValues) {
		// Takes keys and values in pairs and turns each value into a String, so ids read from the
		// database can be passed as they are. An odd number of arguments throws on the last key.
		HashMap map = new HashMap();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			map.put(keysAndValues[i], String.valueOf(keysAndValues[i + 1]));
		}
		return map;
	}

	/** Asserts that the request log of the PolicyLoanImpl method holds the answer's code. */
	private static void logged(String method, Map answer) throws Exception {
		// The fee jobs write their answer to T_CS_OUTENTRY_LOG under the method's signature text,
		// so the test matches the whole signature, such as "cancelPolicyFee(HashMap map)".
		String out = (String) TestDb.value("SELECT OUT_PARA_STR FROM T_CS_OUTENTRY_LOG WHERE PORT_METHOD = ?", method);
		assertTrue(out, out.contains("<error_code>" + answer.get("error_code") + "</error_code>"));
	}

	/** @return the map with the key set to the value, or removed when the value is null */
	private static Map with(Map map, String key, Object value) {
		// Changes the map in place and returns it, so nested calls on one map add up.
		// aChannelsDayLendsUpToItsLimit uses this to build each request from the last.
		if (value == null) {
			map.remove(key);
		} else {
			map.put(key, value);
		}
		return map;
	}

	/** @return a loan request of 5000 on 2024-01-01 whose customer entry has the key set or removed */
	private static Map applicant(String key, String value) {
		// Only the first (and only) customer entry is changed.
		Map request = request("5000", "2024-01-01");
		with((Map) ((List) request.get("custom_info")).get(0), key, value);
		return request;
	}

	/**
	 * Asserts that the job answered the code with its text and that no change of the policy was
	 * applied for.
	 */
	private static void refused(String code, Map answer) throws Exception {
		assertEquals(answer.toString(), code, answer.get("error_code"));
		// The expected text is the AppException's description under "211". The answer only has to
		// start with it, so a job may append detail.
		String text = new AppException(Long.parseLong(code)).getErrorDescription("211");
		assertTrue(answer.toString(), ((String) answer.get("error_desc")).startsWith(text));
		// Holds only while the fixture policy has no change, so each test makes its refusals
		// before its first loan.
		assertEquals(0L, count("SELECT COUNT(*) FROM T_POLICY_CHANGE WHERE POLICY_ID = ?", Fixture.POLICY_ID));
	}

	@Test
	public void applyPolicyLoanThroughHessian() throws Exception {
		// An agreement of status 1 on the policy makes its code come back as agree_code.
		TestDb.insert("T_POLICY_LOAN_AGREEMENT", "AGREEMENT_ID, AGREEMENT_CODE, POLICY_ID, STATUS", 60001L,
				"JK60001", Fixture.POLICY_ID, "1");
		// The anonymous class can only read final locals, so the answer comes out through a
		// one-element array.
		final Map[] answers = new Map[1];
		// Unlike the other tests, this call goes through a served endpoint and a remote client of
		// the interface rather than the local object.
		TestServer.serve(PolicyLoanQueryHessianProxyImpl.class, PolicyLoanQueryHessianInterface.class,
				new TestServer.Call<PolicyLoanQueryHessianInterface>() {
					public void run(PolicyLoanQueryHessianInterface remote) throws Exception {
						answers[0] = remote.applyPolicyLoan(request("5000", "2024-01-01"));
					}
				});
		Map answer = answers[0];
		assertEquals("0", answer.get("error_code"));
		assertEquals("JK60001", answer.get("agree_code"));
		Map loan = first(answer, "loan_info");
		assertEquals("终身寿", loan.get("product_abbr"));
		assertEquals(new BigDecimal("0.0500"), loan.get("product_loan_rate"));
		// The extension date is half a year after the loan date.
		assertEquals("2024-07-01", loan.get("loan_extension_date"));
		Object changeId = Long.valueOf((String) answer.get("change_id"));
		// The loan takes effect at once (status 3), and the change record holds the same text as
		// error_desc.
		assertEquals("{SERVICE_ID=204, CHANGE_STATUS=3, POLICY_LOAN_AMT=5000, CHANGE_RECORD=" + answer.get("error_desc")
				+ "}", TestDb.rows("SELECT SERVICE_ID, CHANGE_STATUS, POLICY_LOAN_AMT, CHANGE_RECORD FROM T_POLICY_CHANGE"
				+ " WHERE CHANGE_ID = ?", changeId).get(0).toString());
		// The new loan account holds the whole 5000 as capital.
		assertEquals("5000.00", cents(TestDb.value("SELECT CAPITAL_BALANCE FROM T_LOAN_ACCOUNT WHERE ITEM_ID = ?"
				+ " AND ACCOUNT_TYPE = 1 AND CREATE_CHG_ID = ?", Fixture.ITEM_ID, changeId)));
		// The payout is booked as an unconfirmed fee of minus the amount.
		assertEquals("-5000.00", cents(TestDb.value("SELECT FEE_AMOUNT FROM T_POLICY_FEE WHERE CHANGE_ID = ?"
				+ " AND FEE_TYPE = 37 AND FEE_STATUS = 0", changeId)));
	}

	@Test
	public void checkPolicyloanLendsTheCashValueLessTheTermsInterest() throws Exception {
		// The policy has no loan yet, so the whole cash value is behind the limit.
		Map answer = proxy.checkPolicyloan(query("2024-01-01"));
		assertEquals("0", answer.get("error_code"));
		Map product = first(answer, "productLoanList");
		// 20000 / (1 + 5% for half a year)
		assertEquals(new BigDecimal("19512.19"), product.get("product_loan_amount"));
		// The rate comes back with two decimals here, while applyPolicyLoan returns it with four.
		assertEquals(new BigDecimal("0.05"), product.get("product_loan_rate"));
		assertEquals("2024-07-01", product.get("loan_extension_date"));
		assertEquals("Y", product.get("is_product_loan_allowed"));
		Map policy = first(answer, "policyloanlist");
		assertEquals(1, policy.get("loan_type"));
		// loan_limit_amout is the cash value itself. loan_amount is what can be lent after the
		// term's interest: 20000 / 1.025 = 19512.195..., cut to 19512.19 and not rounded up.
		assertEquals("20000.00", cents(policy.get("loan_limit_amout")));
		assertEquals("19512.19", cents(policy.get("loan_amount")));
	}

	@Test
	public void undischargedLoanQueryOwesInterestThatLowersWhatMoreItLends() throws Exception {
		loan("5000");
		// The query date is 100 days after the loan.
		Map answer = proxy.undischargedLoanQuery(query("2024-04-10"));
		assertEquals("0", answer.get("error_code"));
		Map owed = first(answer, "undischargedProductList");
		assertEquals("5000.00", cents(owed.get("interest_capital")));
		// 5000 * 5% * 100 / 365
		assertEquals("68.49", cents(owed.get("interest_balance")));
		// 5000 of capital plus 68.49 of interest.
		assertEquals("5068.49", cents(owed.get("product_total_amount")));
		// The term's end does not move with the query date: still half a year after the loan.
		assertEquals("2024-07-01", owed.get("loan_extension_date").toString());
		// (20000 - 5068.49) / 1.025
		assertEquals(new BigDecimal("14567.32"),
				first(proxy.checkPolicyloan(query("2024-04-10")), "productLoanList").get("product_loan_amount"));
	}

	@Test
	public void applyPolicyDischargeLoanPaysInterestFirst() throws Exception {
		loan("5000");
		// 1000 pays the 68.49 of interest first, leaving 1000 - 68.49 = 931.51 for capital.
		Map answer = proxy.applyPolicyDischargeLoan(request("1000", "2024-04-10"));
		assertEquals("0", answer.get("error_code"));
		Map repaid = first(answer, "discharge_loan_info");
		assertEquals(new BigDecimal("931.51"), repaid.get("discharge_loan_capi"));
		assertEquals(new BigDecimal("68.49"), repaid.get("discharge_loan_inst"));
		Object changeId = Long.valueOf((String) answer.get("change_id"));
		// the customer is to pay: the change waits for the payment
		assertEquals("10", TestDb.value("SELECT CHANGE_STATUS FROM T_POLICY_CHANGE WHERE CHANGE_ID = ?"
				+ " AND SERVICE_ID = 302", changeId));
		// Capital and interest are booked as two unconfirmed fees, ordered here by type.
		assertEquals("[{FEE_TYPE=38, FEE_AMOUNT=931.51}, {FEE_TYPE=146, FEE_AMOUNT=68.49}]", TestDb.rows(
				"SELECT FEE_TYPE, FEE_AMOUNT FROM T_POLICY_FEE WHERE CHANGE_ID = ? AND FEE_STATUS = 0 ORDER BY FEE_TYPE",
				changeId).toString());
		// 5000 - 931.51 = 4068.49 of capital is left.
		assertEquals("4068.49", cents(TestDb.value("SELECT CAPITAL_BALANCE FROM T_LOAN_ACCOUNT")));
		Map owed = first(proxy.undischargedLoanQuery(query("2024-04-10")), "undischargedProductList");
		// Interest up to the repayment day has been paid, so none is owed that day.
		assertEquals("0.00", cents(owed.get("interest_balance")));
	}

	@Test
	public void customerLoanInfoQueryListGivesTheLoansAndRepaymentsOfThePeriod() throws Exception {
		repaid();
		// the account's rate changes on 2024-03-01
		TestDb.exec("INSERT INTO T_LOAN_RATE_HISTORY (HISTORY_ID, ACCOUNT_ID, LOAN_RATE, LOAN_RATE_STATUS, SETTLE_TIME)"
				+ " SELECT S_LOAN_RATE_HISTORY__HISTORY_ID.NEXTVAL, ACCOUNT_ID, 0.06, 1, ? FROM T_LOAN_ACCOUNT",
				TestDb.date("2024-03-01"));
		// The period spans both the loan and the repayment, so the history has one row for each.
		Map customer = customer();
		customer.put("start_date", TestDb.date("2024-01-01"));
		customer.put("end_date", TestDb.date("2024-12-31"));
		Map answer = proxy.customerLoanInfoQueryList(customer);
		assertEquals("0", answer.get("error_code"));
		List history = (List) answer.get("customer_loan_info");
		assertEquals(2, history.size());
		Map lent = (Map) history.get(0);
		assertEquals("P2001", lent.get("policy_code"));
		assertEquals("2024-01-01", lent.get("oper_date").toString());
		assertEquals("5000.00", cents(lent.get("loan_amt")));
		// Each row carries the rate in force on its day: 5% at the loan and 6% at the repayment,
		// after the rate change of 2024-03-01.
		assertEquals("0.05", cents(lent.get("interest_rate")));
		Map repaid = (Map) history.get(1);
		assertEquals("2024-04-10", repaid.get("oper_date").toString());
		assertEquals("0.06", cents(repaid.get("interest_rate")));
		assertEquals("1000.00", cents(repaid.get("discharge_amt")));
		// The capital left after the repayment: 5000 - 931.51.
		assertEquals("4068.49", cents(repaid.get("loan_capi_inst")));
	}

	@Test
	public void cancelPolicyLoanDisposalTakesTheLoanBack() throws Exception {
		long changeId = loan("5000");
		Map cancel = new HashMap();
		cancel.put("policy_id", Long.valueOf(Fixture.POLICY_ID));
		cancel.put("change_id", Long.valueOf(changeId));
		// The cancel request uses snake_case ids as Longs.
		assertEquals("0", proxy.cancelPolicyLoanDisposal(cancel).get("error_code"));
		// The loan account is removed, not zeroed.
		assertEquals(0L, count("SELECT COUNT(*) FROM T_LOAN_ACCOUNT"));
		assertEquals("4", TestDb.value("SELECT CHANGE_STATUS FROM T_POLICY_CHANGE WHERE CHANGE_ID = ?", changeId));
		// Reads the payout fee's status, which becomes 2 when the loan is cancelled.
		assertEquals(2L, count("SELECT FEE_STATUS FROM T_POLICY_FEE WHERE CHANGE_ID = ?", changeId));
		Map product = first(proxy.checkPolicyloan(query("2024-04-10")), "productLoanList");
		// With the loan gone, the limit is 20000 / 1.025 again.
		assertEquals(new BigDecimal("19512.19"), product.get("product_loan_amount"));
	}

	@Test
	public void cancelPolicyLoanDisposalRefusesAnotherPolicysChange() throws Exception {
		long changeId = loan("5000");
		// The other policy exists, so the refusal comes from the change not belonging to it.
		TestDb.insert("T_CONTRACT_MASTER", "POLICY_ID, POLICY_CODE", 2002L, "P2002");
		Map cancel = new HashMap();
		cancel.put("policy_id", Long.valueOf(2002L));
		cancel.put("change_id", Long.valueOf(changeId));
		// 99999 is the code the cancel answers here. The loan list row and the payout fee stay as
		// they were.
		assertEquals("99999", proxy.cancelPolicyLoanDisposal(cancel).get("error_code"));
		assertEquals(1L, count("SELECT COUNT(*) FROM T_LOAN_LIST WHERE CHANGE_ID = ?", changeId));
		assertEquals(0L, count("SELECT COUNT(*) FROM T_POLICY_FEE WHERE CHANGE_ID = ? AND FEE_STATUS = 2", changeId));
	}

	@Test
	public void policyLoanConfirmFeeDisposalConfirmsTheLoansPayoutAndTheRepaymentsPayment() throws Exception {
		// The repayment waits in status 10 with two unconfirmed fees.
		long repayment = repaid();
		Map confirm = new HashMap();
		confirm.put("policyId", Long.valueOf(Fixture.POLICY_ID));
		confirm.put("changeId", Long.valueOf(repayment));
		// The confirm request uses camelCase ids.
		Map answer = proxy.policyLoanConfirmFeeDisposal(confirm);
		assertEquals("0", answer.get("error_code"));
		assertEquals("", answer.get("error_desc"));
		assertEquals(2L, count("SELECT COUNT(*) FROM T_POLICY_FEE WHERE CHANGE_ID = ? AND FEE_STATUS = 1", repayment));
		// paid, the repayment takes effect
		assertEquals("3", TestDb.value("SELECT CHANGE_STATUS FROM T_POLICY_CHANGE WHERE CHANGE_ID = ?", repayment));

		// count() reads the loan change's id. Confirming it confirms the payout fee, so no fee of
		// either change is left unconfirmed.
		confirm.put("changeId", Long.valueOf(count("SELECT CHANGE_ID FROM T_POLICY_CHANGE WHERE SERVICE_ID = 204")));
		assertEquals("0", proxy.policyLoanConfirmFeeDisposal(confirm).get("error_code"));
		assertEquals(0L, count("SELECT COUNT(*) FROM T_POLICY_FEE WHERE FEE_STATUS <> 1"));
	}

	@Test
	public void cmbUnionQueryGivesTheCustomersDetails() throws Exception {
		// The test sets only the country, email and points. The mobile number comes from the
		// fixture.
		TestDb.exec("UPDATE T_CUSTOMER SET COUNTRY_CODE = 'CHN', EMAIL = 'zs@example.com', POLICY_TOTAL_POINTS_GB = 12"
				+ " WHERE CUSTOMER_ID = ?", Fixture.APPLICANT_ID);
		Map customer = new HashMap();
		customer.put("relaName", "张三");
		customer.put("gender", "M");
		customer.put("birth", "1980-01-01");
		customer.put("certType", "1");
		customer.put("certCode", "110101198001010010");
		Map answer = proxy.cmbUnionQuery(customer);
		assertEquals("0", answer.get("error_code"));
		assertEquals("CHN", answer.get("COUNTRYCODE"));
		assertEquals("13900000001", answer.get("CELLER"));
		assertEquals("zs@example.com", answer.get("EMAIL"));
		assertEquals("12", answer.get("POINTGB"));
		// A missing job code comes back as an empty string, not as a missing key.
		assertEquals("", answer.get("JOBCODE"));

		// The same person with another gender does not match the record.
		customer.put("gender", "F");
		answer = proxy.cmbUnionQuery(customer);
		assertEquals("160246", answer.get("error_code"));
	}

	@Test
	public void cancelPolicyFeeCancelsTheLoansPayout() throws Exception {
		long changeId = loan("5000");
		// The loan change has a single fee, its payout, so one FEE_ID comes back.
		Object feeId = TestDb.value("SELECT FEE_ID FROM T_POLICY_FEE WHERE CHANGE_ID = ?", changeId);
		// Only fee_id is needed. feeJobsAnswerWhatTheyCouldNotDo shows the code when it is
		// missing.
		Map answer = proxy.cancelPolicyFee(fee("fee_id", feeId));
		assertEquals("0", answer.get("error_code"));
		// Reads the fee's status, which becomes 2 when cancelled.
		assertEquals(2L, count("SELECT FEE_STATUS FROM T_POLICY_FEE WHERE FEE_ID = ?", feeId));
		logged("cancelPolicyFee(HashMap map)", answer);
	}

	@Test
	public void autoConfirmFeeConfirmsTheLoansPayout() throws Exception {
		long changeId = loan("5000");
		Object feeId = TestDb.value("SELECT FEE_ID FROM T_POLICY_FEE WHERE CHANGE_ID = ?", changeId);
		Map answer = proxy.autoConfirmFee(fee("policy_code", Fixture.POLICY_CODE, "change_id", changeId, "fee_id", feeId));
		assertEquals("0", answer.get("error_code"));
		// Reads the fee's status, which becomes 1 when confirmed.
		assertEquals(1L, count("SELECT FEE_STATUS FROM T_POLICY_FEE WHERE FEE_ID = ?", feeId));
		logged("autoConfirmFee(HashMap map)", answer);
	}

	@Test
	public void processLiquidateTimeDatesTheLoansPayout() throws Exception {
		long changeId = loan("5000");
		Object feeId = TestDb.value("SELECT FEE_ID FROM T_POLICY_FEE WHERE CHANGE_ID = ?", changeId);
		Map answer = proxy.processLiquidateTime(fee("policy_code", Fixture.POLICY_CODE, "change_id", changeId,
				"fee_id", feeId, "liquidate_time", "20240102"));
		assertEquals("0", answer.get("error_code"));
		assertEquals(TestDb.date("2024-01-02"), TestDb.value("SELECT LIQUIDATE_TIME FROM T_POLICY_FEE WHERE FEE_ID = ?",
				feeId));
		logged("processLiquidateTime(HashMap map)", answer);
	}

	@Test
	public void successChargeBooksTheRepaymentCollected() throws Exception {
		long changeId = repaid();
		// Books a new fee for the collected amount rather than confirming the two unconfirmed
		// repayment fees, and answers with that fee's id.
		Map answer = proxy.successCharge(fee("policy_code", Fixture.POLICY_CODE, "change_id", changeId, "fee_amount",
				"1000", "fee_source", "1", "pay_partner", "CMB", "pay_mode", "3"));
		assertEquals("0", answer.get("error_code"));
		assertEquals(String.valueOf(changeId), answer.get("change_id"));
		// The new fee is confirmed (status 1) at the amount collected.
		assertEquals("1000.00", cents(TestDb.value("SELECT FEE_AMOUNT FROM T_POLICY_FEE WHERE FEE_ID = ?"
				+ " AND CHANGE_ID = ? AND FEE_STATUS = 1", Long.valueOf((String) answer.get("fee_id")), changeId)));
		logged("successCharge(HashMap map)", answer);
	}

	@Test
	public void disposeLoanFeeBooksTheRepaymentCollected() throws Exception {
		long changeId = repaid();
		// Books the same way as successCharge, without the source, partner and pay mode keys.
		Map answer = proxy.disposeLoanFee(fee("policy_code", Fixture.POLICY_CODE, "change_id", changeId,
				"fee_amount", "1000"));
		assertEquals("0", answer.get("error_code"));
		assertEquals(String.valueOf(changeId), answer.get("change_id"));
		assertEquals("1000.00", cents(TestDb.value("SELECT FEE_AMOUNT FROM T_POLICY_FEE WHERE FEE_ID = ?"
				+ " AND CHANGE_ID = ? AND FEE_STATUS = 1", Long.valueOf((String) answer.get("fee_id")), changeId)));
		logged("disposeLoanFee(HashMap map)", answer);
	}

	@Test
	public void policyLoanPSConfirmConfirmsALoanChangeInStatus9Once() throws Exception {
		// A loan change written straight to status 9 on channel 5, with no loan account or fee
		// behind it.
		TestDb.insert("T_POLICY_CHANGE", "CHANGE_ID, POLICY_ID, SERVICE_ID, CHANGE_STATUS, BIZ_CHANNEL", 60001L,
				Fixture.POLICY_ID, 204L, "9", 5L);
		assertEquals("0", loans.policyLoanPSConfirm(Fixture.POLICY_ID, 60001L).get("error_code"));
		assertEquals("3", TestDb.value("SELECT CHANGE_STATUS FROM T_POLICY_CHANGE WHERE CHANGE_ID = 60001"));
		// The change is now in status 3, so a second confirmation is refused.
		assertEquals("39745", loans.policyLoanPSConfirm(Fixture.POLICY_ID, 60001L).get("error_code"));
	}

	@Test
	public void dischargeByAuditLockThenDisposal() throws Exception {
		loan("5000");
		// The two-step repayment: this call records a 1000 repayment on 2024-04-10 as a change in
		// status 0, before any amounts are split.
		Map locked = loans.policyDischargeLoanApplyAuditLock(Fixture.POLICY_ID, 1000, 5, null, null, null,
				TestDb.date("2024-04-10"), "1", (int) Fixture.APPLICANT_ID, 1, "110101198001010010", "7", "86", "1");
		assertEquals("0", locked.get("error_code"));
		long changeId = Long.parseLong((String) locked.get("change_id"));
		assertEquals("{SERVICE_ID=302, CHANGE_STATUS=0, POLICY_LOAN_AMT=1000}", TestDb.rows("SELECT SERVICE_ID,"
				+ " CHANGE_STATUS, POLICY_LOAN_AMT FROM T_POLICY_CHANGE WHERE CHANGE_ID = ?", changeId).get(0).toString());
		// The disposal splits the amount, books the fees and moves the change to status 10 to wait
		// for payment, with the same numbers as applyPolicyDischargeLoan.
		Map answer = loans.policyDischargeLoanDisposal(Fixture.POLICY_ID, changeId, Fixture.BANK_ACCOUNT, "01", "张三",
				"7", 1, "110101198001010010", "86", 3);
		assertEquals("0", answer.get("error_code"));
		assertEquals("931.51", cents(answer.get("discharge_capital")));
		assertEquals("68.49", cents(answer.get("discharge_interest")));
		assertEquals("10", TestDb.value("SELECT CHANGE_STATUS FROM T_POLICY_CHANGE WHERE CHANGE_ID = ?", changeId));
		assertEquals("4068.49", cents(TestDb.value("SELECT CAPITAL_BALANCE FROM T_LOAN_ACCOUNT")));
	}

	@Test
	public void applyPolicyLoanNeedsProductsChannelAccountAndDate() throws Exception {
		// Each call changes or removes a single key of a fresh request, so each code belongs to
		// that key alone.
		refused("35304", proxy.applyPolicyLoan(with(request("5000", "2024-01-01"), "policyProductInfo", null)));
		refused("20451", proxy.applyPolicyLoan(with(request("5000", "2024-01-01"), "bizChannel", null)));
		// a channel that does not enter loans
		refused("20451", proxy.applyPolicyLoan(with(request("5000", "2024-01-01"), "bizChannel", "7")));
		refused("39714", proxy.applyPolicyLoan(with(request("5000", "2024-01-01"), "serviceType", "1")));
		refused("68192", proxy.applyPolicyLoan(with(request("5000", "2024-01-01"), "accType", "3")));
		// An empty organId is refused like a missing key.
		refused("39261", proxy.applyPolicyLoan(with(request("5000", "2024-01-01"), "organId", "")));
		refused("39730", proxy.applyPolicyLoan(with(request("5000", "2024-01-01"), "accCode", null)));
		refused("39731", proxy.applyPolicyLoan(with(request("5000", "2024-01-01"), "accBank", null)));
		refused("39286", proxy.applyPolicyLoan(with(request("5000", "2024-01-01"), "accOrganId", null)));
		refused("39278", proxy.applyPolicyLoan(with(request("5000", "2024-01-01"), "transDate", null)));
		// A policy code of no policy is refused.
		refused("91019", proxy.applyPolicyLoan(with(request("5000", "2024-01-01"), "policyCode", "P9999")));
		// the bank outlet of channel 9, the terminal's address of channel 10
		TestDb.insert("T_CS_OUTENTRY_BIZCHANNEL", "BIZ_CHANNEL", 9L);
		TestDb.insert("T_CS_OUTENTRY_BIZCHANNEL", "BIZ_CHANNEL", 10L);
		// Channels 9 and 10 take keys that request() does not send, so each is refused for its own
		// missing key.
		refused("39282", proxy.applyPolicyLoan(with(request("5000", "2024-01-01"), "bizChannel", "9")));
		refused("39707", proxy.applyPolicyLoan(with(request("5000", "2024-01-01"), "bizChannel", "10")));
		// a repayment needs the account on every channel
		TestDb.insert("T_CS_OUTENTRY_BIZCHANNEL", "BIZ_CHANNEL", 20L);
		// accType is removed on channel 20 and refused with the code of a wrong account type.
		refused("68192", proxy.applyPolicyDischargeLoan(with(with(request("1000", "2024-04-10"), "bizChannel", "20"),
				"accType", null)));
		// and its account's organ, not the organ accepting it
		loan("5000");
		assertEquals("39727", proxy.applyPolicyDischargeLoan(with(request("1000", "2024-04-10"), "accOrganId", "99"))
				.get("error_code"));
	}

	@Test
	public void customInfoMustBeTheApplicantAsRecorded() throws Exception {
		// An empty applicantId is refused like a missing one.
		refused("580207", proxy.applyPolicyLoan(applicant("applicantId", "")));
		refused("160238", proxy.applyPolicyLoan(applicant("gender", "X")));
		refused("20183", proxy.applyPolicyLoan(applicant("birthday", "1980/01/01")));
		refused("160237", proxy.applyPolicyLoan(applicant("certType", null)));
		refused("160251", proxy.applyPolicyLoan(applicant("certCode", null)));
		// The four codes from here on compare a well-formed value with the recorded applicant,
		// unlike the format codes above.
		refused("39288", proxy.applyPolicyLoan(applicant("birthday", "1980-01-02")));
		refused("39289", proxy.applyPolicyLoan(applicant("certType", "2")));
		refused("39290", proxy.applyPolicyLoan(applicant("certCode", "110101198001010029")));
		refused("39291", proxy.applyPolicyLoan(applicant("gender", "F")));
		// the 15-digit form of the applicant's identity card number is his
		assertEquals("0", proxy.applyPolicyLoan(applicant("certCode", "110101800101001")).get("error_code"));
	}

	@Test
	public void channel20LendsWholeAmountsWithoutCustomerOrAccountKeys() throws Exception {
		// Channel 20 reads its own lookups: the apply type, service type, submitter type and
		// recording employee named in applyInfo.
		TestDb.insert("T_CS_OUTENTRY_BIZCHANNEL", "BIZ_CHANNEL", 20L);
		TestDb.insert("T_CS_BIZ_CHANNEL", "BIZ_CHANNEL", 20L);
		TestDb.insert("T_SERVICE_APPLY_TYPE", "APPLY_TYPE", "1");
		TestDb.insert("T_SERVICE_TYPE", "SERVICE_TYPE", "7");
		TestDb.insert("T_CS_SUBMITER_TYPE", "CS_SUBMITER_TYPE", "1");
		TestDb.insert("T_EMPLOYEE", "EMP_ID, EMP_CODE", 60001L, "60001");
		// One second in the past, so transDate is not in the future, while the accept and record
		// dates fall on today. The test depends on the clock.
		Date now = new Date(System.currentTimeMillis() - 1000);
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		String today = day.format(now);
		Map apply = new HashMap();
		// VALIDATE_DATE is one day (86400000 ms) after now.
		String[] keysAndValues = { "ACCEPT_CODE", "A01", "ACCEPT_DATE", today, "APPLY_TYPE", "1", "APPLICANT_ID",
				"1001", "APPLICANT_NAME", "张三", "CERTI_TYPE", "1", "CERTI_CODE", "110101198001010010",
				"VALIDATE_DATE", day.format(new Date(now.getTime() + 86400000L)), "SUBMIT_TYPE", "1",
				"MODIFY_CAUSE", "1", "RECORD_CODE", "60001", "RECORD_DATE", today };
		for (int i = 0; i < keysAndValues.length; i += 2) {
			apply.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		// paid in cash to the applicant
		Map fee = new HashMap();
		// DRAW_WAY is read as an array of strings.
		fee.put("DRAW_WAY", new String[] { "1" });
		fee.put("DRAW_NAME", "张三");
		fee.put("DRAW_CERITI_TYPE", "1");
		fee.put("DRAW_CERTI_CODE", "110101198001010010");
		Map request = request("1500.50", today);
		request.put("transDate", now);
		request.put("bizChannel", "20");
		request.put("payMode", "1");
		request.put("applyInfo", apply);
		request.put("csFeeInfo", fee);
		// Channel 20 lends without the customer entry and the account keys that channel 5 needs.
		for (String key : new String[] { "custom_info", "accType", "organId", "accCode", "accBank", "accOrganId" }) {
			request.remove(key);
		}
		Map answer = proxy.applyPolicyLoan(request);
		// An amount with cents is refused on this channel before anything is written, with the
		// text shown.
		assertEquals("1000043", answer.get("error_code"));
		assertEquals("校验不通过(贷款金额必须为大于零的正整数)", answer.get("error_desc"));

		((Map) ((List) request.get("policyProductInfo")).get(0)).put("apply_amount", "1500");
		answer = proxy.applyPolicyLoan(request);
		assertEquals(answer.toString(), "0", answer.get("error_code"));
		// The change records the multi-service apply number that the answer returns as
		// CS_APPLY_NO.
		assertEquals("{BIZ_CHANNEL=20, CHANGE_STATUS=3, APPLY_CODE_FOR_MULTI_CS=" + answer.get("CS_APPLY_NO") + "}",
				TestDb.rows("SELECT BIZ_CHANNEL, CHANGE_STATUS, APPLY_CODE_FOR_MULTI_CS FROM T_POLICY_CHANGE WHERE"
						+ " CHANGE_ID = ?", Long.valueOf((String) answer.get("change_id"))).get(0).toString());
		// Pay mode 1 is stored on the payout, which is minus the whole 1500.
		assertEquals("{FEE_AMOUNT=-1500.0, PAY_MODE=1}",
				TestDb.rows("SELECT FEE_AMOUNT, PAY_MODE FROM T_POLICY_FEE").get(0).toString());
		// one loan a day
		assertEquals("33960", proxy.applyPolicyLoan(request).get("error_code"));
	}

	@Test
	public void amountsMustBeLentOrOwed() throws Exception {
		// 20000 / 1.025 = 19512.195 can be lent
		refused("37104", proxy.applyPolicyLoan(request("19512.20", "2024-01-01")));
		TestDb.exec("UPDATE T_CONTRACT_PRODUCT SET CASH_VALUE = 1000");
		// Two lower cash values refuse the same 500 with different codes.
		refused("39284", proxy.applyPolicyLoan(request("500", "2024-01-01")));
		TestDb.exec("UPDATE T_CONTRACT_PRODUCT SET CASH_VALUE = 900");
		refused("39272", proxy.applyPolicyLoan(request("500", "2024-01-01")));
		// Restores the cash value so the loan below is checked against 20000.
		TestDb.exec("UPDATE T_CONTRACT_PRODUCT SET CASH_VALUE = 20000");

		assertEquals("0", proxy.applyPolicyLoan(request("5000", "2024-01-01")).get("error_code"));
		// 5000 and 68.49 interest are owed on 2024-04-10
		assertEquals("39740", proxy.applyPolicyDischargeLoan(request("5068.50", "2024-04-10")).get("error_code"));
		// One cent over what is owed is refused, while the exact 5068.49 clears the account to a
		// zero balance.
		assertEquals("0", proxy.applyPolicyDischargeLoan(request("5068.49", "2024-04-10")).get("error_code"));
		assertEquals(0L, count("SELECT CAPITAL_BALANCE FROM T_LOAN_ACCOUNT"));

		try {
			// Checked directly, without a request: a zero loan amount and a repayment under one
			// cent are each refused with their own code.
			new DataValidate().amountValid(0);
			fail();
		} catch (AppException e) {
			assertEquals(39703L, e.getErrorCode());
		}
		try {
			new DataValidate().dischargeLoanAmtValid(0.005);
			fail();
		} catch (AppException e) {
			assertEquals(39739L, e.getErrorCode());
		}
	}

	@Test
	public void datesMustBePastWithinTheTermAndAfterTheFreelook() throws Exception {
		// A transDate one hour ahead is refused with the same code as a missing one.
		refused("39278", proxy.applyPolicyLoan(with(request("5000", "2024-01-01"), "transDate",
				new Date(System.currentTimeMillis() + 3600000L))));
		// accepted 2019-12-25, received 2019-12-28: the freelook ends on 2020-01-07
		refused("39273", proxy.applyPolicyLoan(request("5000", "2020-01-06")));
		// The policy ends the day before the loan date.
		TestDb.exec("UPDATE T_CONTRACT_MASTER SET END_DATE = ?", TestDb.date("2023-12-31"));
		refused("39728", proxy.applyPolicyLoan(request("5000", "2024-01-01")));

		// The audit lock is refused for a missing date and for one a day ahead, with codes of its
		// own.
		Map answer = loans.policyDischargeLoanApplyAuditLock(Fixture.POLICY_ID, 1000, 5, null, null, null, null, "1",
				(int) Fixture.APPLICANT_ID, 1, "110101198001010010", "7", "86", "1");
		refused("39708", answer);
		answer = loans.policyDischargeLoanApplyAuditLock(Fixture.POLICY_ID, 1000, 5, null, null, null,
				new Date(System.currentTimeMillis() + 86400000L), "1", (int) Fixture.APPLICANT_ID, 1,
				"110101198001010010", "7", "86", "1");
		refused("39709", answer);
	}

	@Test
	public void queriesNeedAPolicyAndAPastDate() throws Exception {
		// Each call starts from a fresh query with one key removed or changed.
		refused("39201", proxy.checkPolicyloan(with(query("2024-01-01"), "policyId", null)));
		refused("39202", proxy.checkPolicyloan(with(query("2024-01-01"), "calcDate", null)));
		refused("39203", proxy.undischargedLoanQuery(with(query("2024-01-01"), "calcDate",
				new Date(System.currentTimeMillis() + 3600000L))));
		// A policy id with no policy is refused.
		refused("39204", proxy.undischargedLoanQuery(with(query("2024-01-01"), "policyId", Long.valueOf(9999))));
	}

	@Test
	public void customerLoanInfoQueryListNeedsTheCustomerAndAtMost366Days() throws Exception {
		// The codes follow the keys in order, from 39205 for rela_name to 39209 for cert_code.
		String[] keys = { "rela_name", "gender", "birth", "cert_type", "cert_code" };
		for (int i = 0; i < keys.length; i++) {
			refused(String.valueOf(39205 + i), proxy.customerLoanInfoQueryList(with(customer(), keys[i], null)));
		}
		// A start date without an end date is refused.
		refused("39755", proxy.customerLoanInfoQueryList(with(customer(), "start_date", TestDb.date("2024-01-01"))));
		Map customer = with(customer(), "start_date", TestDb.date("2024-01-02"));
		refused("39756", proxy.customerLoanInfoQueryList(with(customer, "end_date", TestDb.date("2024-01-01"))));
		// The map is reused, so end_date from the last call is still set until the next call
		// changes it.
		customer.put("start_date", TestDb.date("2024-01-01"));
		refused("39757", proxy.customerLoanInfoQueryList(with(customer, "end_date", TestDb.date("2025-01-02"))));

		assertEquals("0", proxy.applyPolicyLoan(request("5000", "2024-01-01")).get("error_code"));
		// 2024 has 366 days
		Map answer = proxy.customerLoanInfoQueryList(with(customer, "end_date", TestDb.date("2025-01-01")));
		assertEquals(1, ((List) answer.get("customer_loan_info")).size());
		// Another name matches no customer: the code is still 0, and the history key is missing
		// rather than empty.
		answer = proxy.customerLoanInfoQueryList(with(customer, "rela_name", "李四"));
		assertEquals("0", answer.get("error_code"));
		assertFalse(answer.containsKey("customer_loan_info"));
	}

	@Test
	public void aChannelsDayLendsUpToItsLimit() throws Exception {
		// A daily limit of 6000 for loans (service 204) on channel 5.
		TestDb.insert("T_CS_OUT_CHANNEL_PAY", "SERVICE_ID, BIZ_CHANNEL, PAY_TYPE, LIMIT_TYPE, LIMIT_AMOUNT", 204L, 5L,
				"1", "2", 6000);
		// lent on the channel that day before
		TestDb.insert("T_POLICY_CHANGE", "CHANGE_ID, POLICY_ID, SERVICE_ID, CHANGE_STATUS, BIZ_CHANNEL, INSERT_TIME",
				60001L, 60001L, 204L, "3", 5L, TestDb.date("2024-01-01"));
		// 2000 was lent that day, which leaves 6000 - 2000 = 4000.
		TestDb.insert("T_PRODUCT_FEE_LOG", "CHANGE_ID, INSERT_TIME, OLD_NEW, PERIOD_PREM", 60001L,
				TestDb.date("2024-01-01"), "2", 2000);
		refused("39793", proxy.applyPolicyLoan(request("4000.01", "2024-01-01")));
		// At 4000 the grade keys are checked. A request with only eIdentityGrade is refused.
		refused("39792", proxy.applyPolicyLoan(with(request("4000", "2024-01-01"), "eIdentityGrade", "1")));
		Map request = request("4000", "2024-01-01");
		request.put("eIdentityGrade", "4");
		request.put("accountGrade", "1");
		request.put("contractWayGrade", "1");
		// The request is reused. Each line changes one or two grades and leaves the rest as they
		// were, so each code follows the grade last set to something other than 1.
		refused("39789", proxy.applyPolicyLoan(request));
		refused("39790", proxy.applyPolicyLoan(with(with(request, "eIdentityGrade", "1"), "accountGrade", "0")));
		refused("39791", proxy.applyPolicyLoan(with(with(request, "accountGrade", "1"), "contractWayGrade", "4")));
		// With all three grades at 1, the full 4000 is lent.
		assertEquals("0", proxy.applyPolicyLoan(with(request, "contractWayGrade", "1")).get("error_code"));
	}

	@Test
	public void feesAreConfirmedOnlyOnAChangeThatTookEffectOrAwaitsPayment() throws Exception {
		Map answer = proxy.applyPolicyLoan(request("5000", "2024-01-01"));
		// The repayment change is left in status 0, so confirming its fees is refused.
		Map locked = loans.policyDischargeLoanApplyAuditLock(Fixture.POLICY_ID, 1000, 5, null, null, null,
				TestDb.date("2024-04-10"), "1", (int) Fixture.APPLICANT_ID, 1, "110101198001010010", "7", "86", "1");
		Map confirm = new HashMap();
		confirm.put("policyId", Long.valueOf(Fixture.POLICY_ID));
		confirm.put("changeId", Long.valueOf((String) locked.get("change_id")));
		assertEquals("39759", proxy.policyLoanConfirmFeeDisposal(confirm).get("error_code"));
		// The loan change is forced back to status 0, so its fees are refused too, and no fee's
		// status changes.
		TestDb.exec("UPDATE T_POLICY_CHANGE SET CHANGE_STATUS = '0' WHERE SERVICE_ID = 204");
		confirm.put("changeId", Long.valueOf((String) answer.get("change_id")));
		assertEquals("39741", proxy.policyLoanConfirmFeeDisposal(confirm).get("error_code"));
		assertEquals(0L, count("SELECT COUNT(*) FROM T_POLICY_FEE WHERE FEE_STATUS <> 0"));
		// the loan change of a channel that does not enter loans
		TestDb.exec("UPDATE T_POLICY_CHANGE SET CHANGE_STATUS = '9', BIZ_CHANNEL = 7 WHERE SERVICE_ID = 204");
		assertEquals("39741", loans.policyLoanPSConfirm(Fixture.POLICY_ID, ((Long) confirm.get("changeId"))
				.longValue()).get("error_code"));
	}

	@Test
	public void feeJobsAnswerWhatTheyCouldNotDo() throws Exception {
		// Leaves one fee on the policy: the loan's payout.
		long changeId = Long.parseLong((String) proxy.applyPolicyLoan(request("5000", "2024-01-01")).get("change_id"));
		HashMap fee = new HashMap();
		fee.put("policy_code", Fixture.POLICY_CODE);
		fee.put("fee_amount", "1000");
		Map answer = proxy.disposeLoanFee(fee);
		// The answer holds only the two keys. The missing change_id is checked before the other
		// keys.
		assertEquals("{error_desc=change_id is null!, error_code=99999}", answer.toString());
		fee.put("change_id", String.valueOf(changeId));
		fee.remove("policy_code");
		assertEquals("policy_code is null!", proxy.disposeLoanFee(fee).get("error_desc"));
		fee.put("policy_code", Fixture.POLICY_CODE);
		fee.remove("fee_amount");
		assertEquals("fee_amount is null!", proxy.disposeLoanFee(fee).get("error_desc"));

		// the change is not one of the policy's
		fee.put("fee_amount", "1000");
		fee.put("policy_code", "P9999");
		fee.put("fee_source", "1");
		fee.put("pay_partner", "CMB");
		fee.put("pay_mode", "3");
		// Fails with error_code "1" and fee_id "0", not an exception.
		answer = proxy.successCharge(fee);
		assertEquals("1", answer.get("error_code"));
		assertEquals("0", answer.get("fee_id"));
		// nor the fee one of the change's
		fee.put("policy_code", Fixture.POLICY_CODE);
		// A fee id that is not one of the change's fees, so no fee is confirmed and the payout
		// stays the only fee row.
		fee.put("fee_id", "60001");
		assertEquals("1", proxy.autoConfirmFee(fee).get("error_code"));
		assertEquals(1L, count("SELECT COUNT(*) FROM T_POLICY_FEE"));
		fee.remove("fee_id");
		// Without fee_id the cancel answers 99999.
		assertEquals("99999", proxy.cancelPolicyFee(fee).get("error_code"));
	}
}
