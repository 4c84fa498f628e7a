package com.ralvafen.life.ps.wizard.changerecordentry;

import com.ralvafen.life.bean.pub.common.GenericException;
import com.ralvafen.life.ejb.entity.policychange.PolicyChangeModel;
import com.ralvafen.life.ps.common.framework.UnitsData;

/**
 * A change being entered, loaded by its id.
 */
public class ChangeRecordEntryModel {
	private PolicyChangeModel policyChangeModel;

	/**
	 * @param changeId the change
	 * @throws GenericException when the change does not exist
	 */
	public ChangeRecordEntryModel(long changeId) throws GenericException {
		policyChangeModel = UnitsData.getPolicyChangeModel(changeId);
	}

	public PolicyChangeModel getPolicyChangeModel() {
		return policyChangeModel;
	}
}
