package com.ralvafen.life.ejb.entity.contractmaster;

import com.ralvafen.life.bean.pub.common.GenericException;

/**
 * Finders of T_CONTRACT_MASTER. A finder that matches no row throws.
 */
public interface ContractMasterDAO {
	ContractMasterModel findModelByPolicyId(long policyId) throws GenericException;

	ContractMasterModel findModelByPolicyCode(String policyCode) throws GenericException;

	/**
	 * @param sendCode proposal number
	 */
	ContractMasterModel findModelBySendCode(String sendCode) throws GenericException;
}
