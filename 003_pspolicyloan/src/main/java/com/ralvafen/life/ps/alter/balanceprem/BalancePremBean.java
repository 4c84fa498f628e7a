package com.ralvafen.life.ps.alter.balanceprem;

import com.ralvafen.life.bean.pub.common.GenericException;
import com.ralvafen.life.ejb.entity.policychange.PolicyChangeModel;
import com.ralvafen.life.ps.alter.payingcollection.PayingCollectionBean;

import java.math.BigDecimal;

/**
 * 保单账户余额退还: pays the policy's account balance back to the policyholder.
 */
public class BalancePremBean {

	/**
	 * Pays out the balance under the change, as the survival-benefit payment pays a balance: the
	 * balance is logged, lowered and becomes a payable of the change.
	 * @param policyChangeModel the change
	 * @param policyId 保单ID
	 * @param balancePrem 退还金额
	 * @throws GenericException
	 */
	public void refundPolicyBalance(PolicyChangeModel policyChangeModel, long policyId,
			BigDecimal balancePrem) throws GenericException {
		new PayingCollectionBean().doDisposeBalancePrem(policyChangeModel.getChangeId().longValue(),
				policyId, balancePrem.doubleValue());
	}
}
