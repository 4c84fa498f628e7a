package com.ralvafen.life.ps.pspolicyloanagreement;

/**
 * The loan-agreement DAO under the name PolicyLoanImpl.applyPolicyDischargeLoan gives it; it is
 * ps.alter.policyloanagreement.PolicyLoanAgreementDao.
 */
public class PolicyLoanAgreementDao extends
		com.ralvafen.life.ps.alter.policyloanagreement.PolicyLoanAgreementDao {
}
