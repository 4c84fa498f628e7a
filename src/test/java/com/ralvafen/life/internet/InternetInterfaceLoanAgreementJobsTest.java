/*
 * JUnit tests of InternetInterfaceImpl's policy-loan agreement jobs on the fixture policy P2001,
 * always for one fixed applicant identity. applicant() fills each request map with that identity
 * before adding job keys, and sign() adds an agreement for P2001 under an outside-system request
 * code. Sign, change and cancel requests each carry exo_system and exo_unique_code, and
 * doAgreeementRollBack undoes the request named by that pair. The chain test therefore signs,
 * changes and cancels in order, then rolls back the last two steps newest first, reading the state
 * through agreements() after each step.
 */
package com.ralvafen.life.internet;

import static org.junit.Assert.assertEquals;

import com.ralvafen.life.Fixture;
import com.ralvafen.life.TestServer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

/**
 * The InternetInterface jobs on policy-loan agreements: which policies the applicant can sign for,
 * signing, changing and cancelling an agreement, rolling a request back, and the queries.
 */
public class InternetInterfaceLoanAgreementJobsTest {
	private final InternetInterfaceImpl service = new InternetInterfaceImpl();

	@Before
	public void policy() throws Exception {
		Fixture.policy();
	}

	/** The applicant 张三 and the given keys. */
	private static Map<String, String> applicant(String... keysAndValues) {
		// Identity keys go in first so that a caller's pairs override them; the refusal test swaps
		// certi_code this way.
		Map<String, String> map = new HashMap<String, String>();
		map.put("real_name", "张三");
		map.put("applicant_name", "张三");
		map.put("certi_type", "1");
		map.put("certi_code", "110101198001010010");
		map.put("gender", "M");
		map.put("birthday", "1980-01-01");
		for (int i = 0; i < keysAndValues.length; i += 2) {
			map.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		return map;
	}

	/**
	 * Sign request for P2001 applied for on 20240101; the query later shows that date as
	 * 2024-01-01.
	 */
	private static Map<String, String> sign(String agreementCode, String exoUniqueCode) {
		return applicant("agreement_code", agreementCode, "policy_code", "P2001", "exo_system", "3",
				"exo_unique_code", exoUniqueCode, "apply_date", "20240101");
	}

	/** The agreement codes the applicant's query lists. */
	private String agreements() throws Exception {
		// Space-separated codes from the applicant's query with no agreement filter; an empty
		// string when none are listed.
		StringBuilder codes = new StringBuilder();
		for (Object agreement : (List) service.policyLoanAgreementQuery(applicant()).get("agreement_list")) {
			codes.append(((Map) agreement).get("agreement_code")).append(' ');
		}
		return codes.toString().trim();
	}

	@Test
	public void policyLoanAgreementSignThroughHessian() throws Exception {
		// Before signing, P2001 is offered as signable; after signing, checkApplicantHasSigned
		// says Y and the signable list is empty.
		assertEquals("P2001", ((Map) ((List) service.canSignPolicyList(applicant()).get("policy_list")).get(0))
				.get("policy_code"));
		TestServer.serve(InternetInterfaceImpl.class, InternetInterface.class,
				new TestServer.Call<InternetInterface>() {
					public void run(InternetInterface proxy) throws Exception {
						Map answer = proxy.policyLoanAgreementSign(sign("AG1", "X1"));
						assertEquals("0", answer.get("error_code"));
						assertEquals("AG1", answer.get("agreement_code"));
					}
				});
		assertEquals("Y", service.checkApplicantHasSigned(applicant()).get("is_signed"));
		Map agreement = (Map) ((List) service.policyLoanAgreementQuery(applicant("agreement_code", "AG1"))
				.get("agreement_list")).get(0);
		assertEquals("P2001", agreement.get("policy_code"));
		assertEquals("2024-01-01", agreement.get("apply_date"));
		assertEquals(0, ((List) service.canSignPolicyList(applicant()).get("policy_list")).size());
	}

	@Test
	public void changeCancelAndRollBack() throws Exception {
		// Change replaces AG1 with AG2 under request X2, and cancel under X3 leaves nothing
		// signed; rolling back X3 brings AG2 back, then rolling back X2 brings AG1 back.
		service.policyLoanAgreementSign(sign("AG1", "X1"));
		assertEquals("AG2", service.policyLoanAgreementChg(applicant("old_agreement_code", "AG1",
				"new_agreement_code", "AG2", "exo_system", "3", "exo_unique_code", "X2")).get("agreement_code"));
		assertEquals("AG2", agreements());
		assertEquals("0", service.policyLoanAgreementCancel(applicant("agreement_code", "AG2", "exo_system", "3",
				"exo_unique_code", "X3")).get("error_code"));
		assertEquals("N", service.checkApplicantHasSigned(applicant()).get("is_signed"));
		assertEquals("0", service.doAgreeementRollBack(applicant("exo_system", "3", "exo_unique_code", "X3"))
				.get("error_code"));
		assertEquals("AG2", agreements());
		service.doAgreeementRollBack(applicant("exo_system", "3", "exo_unique_code", "X2"));
		assertEquals("AG1", agreements());
	}

	@Test
	public void refusals() throws Exception {
		// A certificate code other than the applicant's is refused as a missing policy or wrong
		// applicant.
		assertEquals("校验不通过(保单不存在或投保人不符)", service.policyLoanAgreementSign(applicant(
				"agreement_code", "AG1", "policy_code", "P2001", "certi_code", "110101198506150027"))
				.get("error_desc"));
		service.policyLoanAgreementSign(sign("AG1", "X1"));
		// A second agreement on the same policy is refused while AG1 stands.
		assertEquals("校验不通过(保单已签署贷款协议)", service.policyLoanAgreementSign(sign("AG2", "X2"))
				.get("error_desc"));
		assertEquals("校验不通过(协议不存在或投保人不符)", service.policyLoanAgreementCancel(applicant(
				"agreement_code", "AG9")).get("error_desc"));
		// Rolling back an unknown request code answers error code 1000043, the number the fee jobs
		// put in their refusal text.
		assertEquals("1000043", service.doAgreeementRollBack(applicant("exo_system", "3", "exo_unique_code",
				"X9")).get("error_code"));
	}
}
