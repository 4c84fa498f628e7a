package com.ralvafen.life.ps.common.helper;

import com.ralvafen.life.bean.pub.common.GenericException;
import com.ralvafen.life.ejb.entity.contractmaster.ContractMasterModel;
import com.ralvafen.life.ejb.entity.policychange.PolicyChangeModel;
import com.ralvafen.life.ps.common.validate.ValidateBaseBean;

/**
 * Helper of 保单贷款 (service 204).
 */
public class PolicyLoanHelper extends GenericServiceHelper {
	/**
	 * A loan needs a policy that is not terminated, not suspended, not in a renewal transfer and
	 * without unpaid receivable fees.
	 * @param contractMasterModel the policy
	 * @param policyChangeModel the change, or a new model when none exists yet
	 * @param eqPolicyId not used by these checks
	 * @throws GenericException when a check fails
	 */
	public void checkDetail(ContractMasterModel contractMasterModel,
			PolicyChangeModel policyChangeModel, Long eqPolicyId) throws GenericException {
		ValidateBaseBean bean = new ValidateBaseBean(contractMasterModel, policyChangeModel, null);
		bean.isPolicyNotTerminated();
		bean.queryIsPolicyPause();
		bean.isPolicyRenewalLock();
		bean.checkUnpaidReceivableFee();
	}
}
