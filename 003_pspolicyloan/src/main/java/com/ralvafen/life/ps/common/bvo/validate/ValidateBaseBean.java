package com.ralvafen.life.ps.common.bvo.validate;

import com.ralvafen.life.bean.pub.common.AppException;
import com.ralvafen.life.bean.pub.common.GenericException;
import com.ralvafen.life.ejb.entity.contractmaster.ContractMasterModel;
import com.ralvafen.life.ejb.entity.policychange.PolicyChangeModel;

/**
 * The older name of com.ralvafen.life.ps.common.validate.ValidateBaseBean, with its names of
 * two checks.
 */
public class ValidateBaseBean extends com.ralvafen.life.ps.common.validate.ValidateBaseBean {

	public ValidateBaseBean(ContractMasterModel contractMasterModel,
			PolicyChangeModel policyChangeModel, Object event) {
		super(contractMasterModel, policyChangeModel, event);
	}

	/**
	 * @throws GenericException when the policy is not in force (liability state 1)
	 */
	public void isPolicyValid() throws GenericException {
		if (contractMasterModel.getLiabilityState() == null
				|| contractMasterModel.getLiabilityState().intValue() != 1) {
			throw new AppException(1000043L, "该保单不是有效状态，不能进行此项保全操作");
		}
	}

	/**
	 * Same as queryIsPolicyPause.
	 */
	public void isPolicyPause() throws GenericException {
		queryIsPolicyPause();
	}
}
