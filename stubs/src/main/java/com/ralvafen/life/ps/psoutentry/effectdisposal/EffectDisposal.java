/*
 * Stand-in for the effect disposal of the larger system's policy service module (its
 * underwriting is not part of this project): applying for underwriting puts the change under
 * underwriting (CHANGE_STATUS 13).
 */
package com.ralvafen.life.ps.psoutentry.effectdisposal;

import com.ralvafen.life.bean.pub.common.GenericException;
import com.ralvafen.life.ejb.entity.policychange.PolicyChangeModel;
import com.ralvafen.life.ps.common.framework.UnitsData;

/**
 * 生效处理.
 */
public class EffectDisposal {

	/**
	 * 核保申请.
	 * @param changeId 变更ID
	 * @param uwSource who applies, not needed here
	 * @throws GenericException
	 */
	public void UwApplyDisposal(long changeId, String uwSource) throws GenericException {
		PolicyChangeModel model = UnitsData.getPolicyChangeModel(changeId);
		model.setChangeStatus("13");
		UnitsData.storePolicyChangeModel(model);
	}
}
