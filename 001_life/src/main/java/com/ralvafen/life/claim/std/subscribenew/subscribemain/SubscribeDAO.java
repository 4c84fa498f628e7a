package com.ralvafen.life.claim.std.subscribenew.subscribemain;

import com.ralvafen.life.internet.InternetInterfaceDao;

import java.math.BigDecimal;

/**
 * Data of the claim settlement (subscribe) step.
 */
public class SubscribeDAO {

	/**
	 * @param feeType the claim fee type of the interest, 117
	 * @return the interest the claim case pays on the policy: its adjustments of the fee type
	 */
	public BigDecimal getClaimInterest(long caseId, long policyId, int feeType) throws Exception {
		return InternetInterfaceDao.getFeeAmountByFeeTyoe(caseId, policyId, feeType);
	}
}
