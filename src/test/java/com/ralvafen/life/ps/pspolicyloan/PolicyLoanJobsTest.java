package com.ralvafen.life.ps.pspolicyloan;

import static org.junit.Assert.assertEquals;

import com.ralvafen.life.Fixture;
import com.ralvafen.life.TestDb;
import com.ralvafen.life.TestServer;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

/**
 * The policy-loan jobs: a loan on the product's cash value (20000) at the loan rate of 5%, what it
 * owes, what more the product can lend, its repayment, its cancellation, and the customer's loan
 * history.
 */
public class PolicyLoanJobsTest {
	private final PolicyLoanImpl loans = new PolicyLoanImpl();
	private final PolicyLoanQueryImpl queries = new PolicyLoanQueryImpl();

	@Before
	public void policy() throws Exception {
		Fixture.policy();
		TestDb.exec("UPDATE T_CONTRACT_PRODUCT SET COVERAGE_PERIOD = 1, COVERAGE_YEAR = 100, SUSPEND = 'N'");
		TestDb.insert("T_CS_OUTENTRY_BIZCHANNEL", "BIZ_CHANNEL", 5L);
		TestDb.insert("T_CHANGE_CAUSE", "CAUSE_ID, CAUSE_NAME", 1L, "客户申请");
		TestDb.insert("T_SERVICE_RATE", "RATE_TYPE, MONEY_ID, START_DATE, INTEREST_RATE", 2L, 1L,
				TestDb.date("2019-01-01"), 0.05);
		for (long transType = 0; transType < 2; transType++) {
			TestDb.insert("T_BANK_TRANS_CONFIG", "ORGAN_ID, BANK_CODE, ACCOUNT_TYPE, TRANS_TYPE", 86L, "01", 7L,
					transType);
		}
	}

	/** A request of the applicant over the internet (channel 5) on the main product, paid by transfer. */
	private static Map request(String amount, String date) {
		Map customer = new HashMap();
		customer.put("applicantId", String.valueOf(Fixture.APPLICANT_ID));
		customer.put("certType", "1");
		customer.put("certCode", "110101198001010010");
		customer.put("gender", "M");
		customer.put("birthday", "1980-01-01");
		Map product = new HashMap();
		product.put("product_num", "100");
		product.put("apply_amount", amount);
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

	private static Map query(String date) {
		Map map = new HashMap();
		map.put("policyId", Long.valueOf(Fixture.POLICY_ID));
		map.put("calcDate", TestDb.date(date));
		return map;
	}

	private static Map first(Map answer, String key) {
		return (Map) ((List) answer.get(key)).get(0);
	}

	private static String cents(Object amount) {
		return ((BigDecimal) amount).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
	}

	@Test
	public void applyPolicyLoanThroughHessian() throws Exception {
		TestServer.serve(PolicyLoanQueryHessianProxyImpl.class, PolicyLoanQueryHessianInterface.class,
				new TestServer.Call<PolicyLoanQueryHessianInterface>() {
					public void run(PolicyLoanQueryHessianInterface proxy) throws Exception {
						Map answer = proxy.applyPolicyLoan(request("5000", "2024-01-01"));
						assertEquals("0", answer.get("error_code"));
						Map loan = first(answer, "loan_info");
						assertEquals(new BigDecimal("0.0500"), loan.get("product_loan_rate"));
						assertEquals("2024-07-01", loan.get("loan_extension_date"));
					}
				});
		assertEquals("3", TestDb.value("SELECT CHANGE_STATUS FROM T_POLICY_CHANGE WHERE SERVICE_ID = 204"));
		assertEquals("5000.00", cents(TestDb.value("SELECT CAPITAL_BALANCE FROM T_LOAN_ACCOUNT"
				+ " WHERE ITEM_ID = ? AND ACCOUNT_TYPE = 1", Fixture.ITEM_ID)));
		assertEquals("-5000.00", cents(TestDb.value("SELECT FEE_AMOUNT FROM T_POLICY_FEE")));
	}

	@Test
	public void loanOwesInterestAndLendsWhatTheCashValueLeaves() throws Exception {
		Map product = first(queries.checkPolicyloan(query("2024-01-01")), "productLoanList");
		// 20000 / (1 + 5% for half a year)
		assertEquals(new BigDecimal("19512.19"), product.get("product_loan_amount"));
		assertEquals("Y", product.get("is_product_loan_allowed"));

		assertEquals("0", loans.applyPolicyLoan(request("5000", "2024-01-01")).get("error_code"));
		Map owed = first(queries.undischargedLoanQuery(query("2024-04-10")), "undischargedProductList");
		assertEquals("5000.00", cents(owed.get("interest_capital")));
		// 5000 * 5% * 100 / 365
		assertEquals("68.49", cents(owed.get("interest_balance")));
		assertEquals("2024-07-01", owed.get("loan_extension_date").toString());
		Map answer = queries.checkPolicyloan(query("2024-04-10"));
		// (20000 - 5068.49) / 1.025
		assertEquals(new BigDecimal("14567.32"), first(answer, "productLoanList").get("product_loan_amount"));
		Map policy = first(answer, "policyloanlist");
		assertEquals(new BigDecimal("20000"), policy.get("loan_limit_amout"));
		assertEquals(new BigDecimal("14567.32"), policy.get("loan_amount"));
	}

	@Test
	public void aLoanPastWhatTheProductCanLendIsRefused() throws Exception {
		Map answer = loans.applyPolicyLoan(request("19512.20", "2024-01-01"));
		assertEquals("37104", answer.get("error_code"));
		assertEquals(0L, ((Number) TestDb.value("SELECT COUNT(*) FROM T_LOAN_ACCOUNT")).longValue());
	}

	@Test
	public void applyPolicyDischargeLoanPaysInterestFirst() throws Exception {
		loans.applyPolicyLoan(request("5000", "2024-01-01"));
		Map answer = loans.applyPolicyDischargeLoan(request("1000", "2024-04-10"));
		assertEquals("0", answer.get("error_code"));
		Map repaid = first(answer, "discharge_loan_info");
		assertEquals(new BigDecimal("931.51"), repaid.get("discharge_loan_capi"));
		assertEquals(new BigDecimal("68.49"), repaid.get("discharge_loan_inst"));
		assertEquals("4068.49", cents(TestDb.value("SELECT CAPITAL_BALANCE FROM T_LOAN_ACCOUNT")));
		Map owed = first(queries.undischargedLoanQuery(query("2024-04-10")), "undischargedProductList");
		assertEquals("0.00", cents(owed.get("interest_balance")));

		Map customer = new HashMap();
		customer.put("rela_name", "张三");
		customer.put("gender", "M");
		customer.put("birth", "1980-01-01");
		customer.put("cert_type", "1");
		customer.put("cert_code", "110101198001010010");
		List history = (List) queries.customerLoanInfoQueryList(customer).get("customer_loan_info");
		assertEquals(2, history.size());
		assertEquals("5000.00", cents(((Map) history.get(0)).get("loan_amt")));
		assertEquals("1000.00", cents(((Map) history.get(1)).get("discharge_amt")));
		assertEquals("4068.49", cents(((Map) history.get(1)).get("loan_capi_inst")));
	}

	@Test
	public void dischargeByAuditLockThenDisposal() throws Exception {
		loans.applyPolicyLoan(request("5000", "2024-01-01"));
		Map locked = loans.policyDischargeLoanApplyAuditLock(Fixture.POLICY_ID, 1000, 5, null, null, null,
				TestDb.date("2024-04-10"), "1", (int) Fixture.APPLICANT_ID, 1, "110101198001010010", "7", "86", "1");
		assertEquals("0", locked.get("error_code"));
		Map answer = loans.policyDischargeLoanDisposal(Fixture.POLICY_ID, Long.parseLong((String) locked
				.get("change_id")), Fixture.BANK_ACCOUNT, "01", "张三", "7", 1, "110101198001010010", "86", 3);
		assertEquals("0", answer.get("error_code"));
		assertEquals("931.51", cents(answer.get("discharge_capital")));
		assertEquals("68.49", cents(answer.get("discharge_interest")));
	}

	@Test
	public void cancelPolicyLoanDisposalTakesTheLoanBack() throws Exception {
		Map answer = loans.applyPolicyLoan(request("5000", "2024-01-01"));
		Map cancel = new HashMap();
		cancel.put("policy_id", Long.valueOf(Fixture.POLICY_ID));
		cancel.put("change_id", Long.valueOf((String) answer.get("change_id")));
		assertEquals("0", loans.cancelPolicyLoanDisposal(cancel).get("error_code"));
		assertEquals(0L, ((Number) TestDb.value("SELECT COUNT(*) FROM T_LOAN_ACCOUNT")).longValue());
		Map product = first(queries.checkPolicyloan(query("2024-04-10")), "productLoanList");
		assertEquals(new BigDecimal("19512.19"), product.get("product_loan_amount"));
	}
}
