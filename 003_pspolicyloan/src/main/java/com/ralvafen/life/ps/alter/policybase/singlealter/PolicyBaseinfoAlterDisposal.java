package com.ralvafen.life.ps.alter.policybase.singlealter;

import com.ralvafen.life.bean.pub.common.GenericException;
import com.ralvafen.life.bean.pub.common.Tools;
import com.ralvafen.life.ejb.entity.contractmaster.ContractMasterModel;
import com.ralvafen.life.ejb.entity.contractproduct.ContractProductModel;
import com.ralvafen.life.ps.common.framework.UnitsData;

/**
 * 保单基本信息变更 of an event: saves the event's new base information under its change.
 */
public class PolicyBaseinfoAlterDisposal {
	private PolicyBaseinfoAlterEvent event;

	/**
	 * @param event the change and its new base information
	 */
	public PolicyBaseinfoAlterDisposal(PolicyBaseinfoAlterEvent event) {
		this.event = event;
	}

	/**
	 * Replaces what an earlier save of the change logged, then gives the policy and its
	 * products the new base information (and the bank account, when one is given); the draws
	 * of the policy's benefits follow a new pay mode.
	 * @throws GenericException
	 */
	public void saveInsuredNumAlter() throws GenericException {
		PolicyBaseinfoAlterBean bean = new PolicyBaseinfoAlterBean();
		PolicyBaseinfoAlterModel data = new PolicyBaseinfoAlterModel(event);
		ContractMasterModel policy = data.getContractMasterModel();
		bean.clearLog(data.getChangeID(), policy.getPolicyId());
		if (Tools.emptyStringToNull(event.getBankCode()) != null
				|| Tools.emptyStringToNull(event.getBankAccount()) != null) {
			bean.updateBankInfoLog(data.getChangeID(), event.getBankCode(), event.getBankAccount(),
					event.getAccountType(), event.getBankOrganId(), event.getAccountOwner(),
					event.getBankProvince(), event.getBankCity(), event.getBankName(),
					event.getCertiType(), event.getCertiCode(), 0);
		}
		bean.storePolicyBaseinfoToLog(data, event.getAccountDeduct(), event.getDeductTimeType());
		bean.storeContractMasterAttach(data);
		ContractProductModel[] products = UnitsData.getContractProductModelByPolicyID(policy.getPolicyId());
		for (int i = 0; i < products.length; i++) {
			bean.storeProductBaseinfoToLog(data.getChangeID(), products[i].getItemId());
		}
		bean.setProductPaymode(data);
		if (event.getPayMode() != null
				&& event.getPayMode().longValue() != policy.getPayMode().longValue()) {
			bean.storeAssigneeInfo(UnitsData.getPayModeModel(policy.getPayMode().longValue()), data);
		}
	}
}
