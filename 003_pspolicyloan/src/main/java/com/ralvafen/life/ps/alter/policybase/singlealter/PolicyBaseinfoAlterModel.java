package com.ralvafen.life.ps.alter.policybase.singlealter;

import com.ralvafen.life.bean.pub.common.GenericException;
import com.ralvafen.life.ejb.entity.contractmaster.ContractMasterModel;
import com.ralvafen.life.ps.common.framework.UnitsData;

/**
 * 保单基本信息变更: the change's new base information with its policy as it was when the model
 * was made.
 */
public class PolicyBaseinfoAlterModel {
	private PolicyBaseinfoAlterEvent event;
	private ContractMasterModel contractMasterModel;

	/**
	 * @param event the new base information of the event's change
	 * @throws GenericException when the change or its policy does not exist
	 */
	public PolicyBaseinfoAlterModel(PolicyBaseinfoAlterEvent event) throws GenericException {
		this.event = event;
		contractMasterModel = UnitsData.getContractMasterModel(UnitsData
				.getPolicyChangeModel(event.getChangeID()).getPolicyId().longValue());
	}

	public long getChangeID() {
		return event.getChangeID();
	}

	public PolicyBaseinfoAlterEvent getEvent() {
		return event;
	}

	public ContractMasterModel getContractMasterModel() {
		return contractMasterModel;
	}
}
