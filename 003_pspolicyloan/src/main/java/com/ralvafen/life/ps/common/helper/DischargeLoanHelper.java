package com.ralvafen.life.ps.common.helper;

import com.ralvafen.life.bean.pub.common.AppException;
import com.ralvafen.life.bean.pub.common.GenericException;
import com.ralvafen.life.ejb.entity.contractmaster.ContractMasterModel;
import com.ralvafen.life.ejb.entity.policychange.PolicyChangeModel;
import com.ralvafen.life.internet.InternetServiceDao;

/**
 * Helper of 保单贷款还款 (service 302).
 */
public class DischargeLoanHelper extends GenericServiceHelper {
	/**
	 * A repayment needs a policy with an outstanding loan.
	 * @param contractMasterModel the policy
	 * @param policyChangeModel the change, or a new model when none exists yet
	 * @param eqPolicyId not used by this check
	 * @throws GenericException when the policy has no loan
	 */
	public void checkDetail(ContractMasterModel contractMasterModel,
			PolicyChangeModel policyChangeModel, Long eqPolicyId) throws GenericException {
		if (!new InternetServiceDao().isPolicyHasLoan(contractMasterModel.getPolicyId())) {
			throw new AppException(1000043L, "该保单没有未还清的贷款");
		}
	}
}
