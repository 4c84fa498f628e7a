package com.ralvafen.life.ps.common.validate;

import com.ralvafen.life.ejb.entity.contractmaster.ContractMasterModel;
import com.ralvafen.life.ejb.entity.policychange.PolicyChangeModel;

/**
 * Gives the validations of a change.
 */
public class ValidateBeanFactory {
	/**
	 * @return the validations of the policy and change
	 */
	public static IPSValidate getValidateBean(ContractMasterModel contractMasterModel,
			PolicyChangeModel policyChangeModel) {
		return new ValidateBaseBean(contractMasterModel, policyChangeModel, null);
	}
}
