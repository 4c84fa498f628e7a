package com.ralvafen.life.ps.common.config.access;

import com.ralvafen.life.bean.pub.common.AppException;
import com.ralvafen.life.bean.pub.common.GenericException;
import com.ralvafen.life.bean.system.login.LifeUser;
import com.ralvafen.life.ps.common.framework.UnitsData;

/**
 * Access of users to policy changes.
 */
public class ServiceAccessBean {

	/**
	 * A user may act on the changes of the policies of the user's head organisation; the system
	 * user, of no head organisation (0), on every change.
	 * @param user the user
	 * @param changeId the change
	 * @throws GenericException when the policy belongs to another head organisation
	 */
	public static void checkUserAccess(LifeUser user, long changeId) throws GenericException {
		long policyId = UnitsData.getPolicyChangeModel(changeId).getPolicyId().longValue();
		if (user.getHeadId() != 0 && UnitsData.getContractMasterModel(policyId).getHeadId() != user.getHeadId()) {
			throw new AppException(1000043L, "操作人员无权处理该保全变更:" + changeId);
		}
	}
}
