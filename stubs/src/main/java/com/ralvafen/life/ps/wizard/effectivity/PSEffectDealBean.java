/*
 * Stand-in for the effect processing (生效) of the change wizard of the larger system's policy
 * service module; the alteration beans have already applied the change to the policy. A change
 * whose pending fees ask the customer to pay waits for the payment (CHANGE_STATUS 10); any other
 * takes effect (3). Its validate time stays when set, else it is now; the operator becomes its
 * handler.
 */
package com.ralvafen.life.ps.wizard.effectivity;

import com.ralvafen.life.bean.pub.common.GenericException;
import com.ralvafen.life.bean.pub.common.Tools;
import com.ralvafen.life.bean.system.login.LifeUser;
import com.ralvafen.life.ejb.entity.policychange.PolicyChangeModel;
import com.ralvafen.life.ps.common.framework.UnitsData;
import com.ralvafen.life.ps.wizard.feedisposal.FeeDisposalBean;

import java.math.BigDecimal;

/**
 * 保全生效.
 */
public class PSEffectDealBean {

	/**
	 * @param changeId 变更ID
	 * @param user the operator
	 * @throws GenericException
	 */
	public void confirmAlteration(long changeId, LifeUser user) throws GenericException {
		PolicyChangeModel model = UnitsData.getPolicyChangeModel(changeId);
		boolean customerPays = new FeeDisposalBean().getWithdrawFeeAmount(changeId).signum() < 0;
		model.setChangeStatus(customerPays ? "10" : "3");
		if (model.getValidateTime() == null) {
			model.setValidateTime(Tools.getDBTime());
		}
		model.setHandlerId(BigDecimal.valueOf(user.getEmpId()));
		UnitsData.storePolicyChangeModel(model);
	}
}
