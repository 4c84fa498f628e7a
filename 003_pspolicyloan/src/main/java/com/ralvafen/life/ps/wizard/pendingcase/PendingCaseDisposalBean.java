package com.ralvafen.life.ps.wizard.pendingcase;

import com.ralvafen.life.bean.pub.common.GenericException;
import com.ralvafen.life.ejb.entity.policychange.PolicyChangeModel;
import com.ralvafen.life.ps.common.framework.UnitsData;
import com.ralvafen.life.ps.wizard.changerecordentry.ChangeRecordEntryDAO;

/**
 * Pending cases (未决案件) that hold policy changes.
 */
public class PendingCaseDisposalBean {

	/**
	 * Whether the change's policy has a pending case, i.e. fails ChangeRecordEntryDAO's policy
	 * check, whose one rule is an open claim case.
	 * @param changeId the change
	 * @return true when it has one
	 * @throws GenericException
	 */
	public boolean hasPendingCase(long changeId) throws GenericException {
		PolicyChangeModel change = UnitsData.getPolicyChangeModel(changeId);
		return ChangeRecordEntryDAO.checkPolicyByModel(
				UnitsData.getContractMasterModel(change.getPolicyId().longValue()),
				change.getServiceId().longValue()) != 0;
	}
}
