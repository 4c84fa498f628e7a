/*
 * Stands in for the higher-grade loan (高档贷款) of the larger system's policy-loan module (a plain
 * stand-in): a policy loan of a special loan type, lent as PolicyLoanDAO lends.
 */
package com.ralvafen.life.ps.alter.loan.highergradeloan;

import com.ralvafen.life.bean.pub.common.GenericException;
import com.ralvafen.life.ps.alter.loan.PolicyLoanDAO;

import java.math.BigDecimal;
import java.sql.Date;

/**
 * 高档贷款.
 */
public class HigherGradeLoanBean {
	/**
	 * @param specialLoanType the special loan type of the higher-grade loan
	 * @return what the policy can lend now as a higher-grade loan
	 */
	public BigDecimal getLoanHighergardeAllowed(Long policyId, Date date, String specialLoanType)
			throws GenericException {
		return new PolicyLoanDAO().getNowLoanPolicyAllowed(policyId, null, Long.valueOf(specialLoanType), date);
	}
}
