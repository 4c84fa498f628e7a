package com.ralvafen.life.ps.common.bvo.policy;

import com.ralvafen.life.bean.pub.common.GenericException;

/**
 * Locks policies for changes.
 */
public class PolicyLockBean {

	/**
	 * Locks the policy for the change (PolicyLockDAO).
	 * @throws GenericException when an unfinished other change holds the policy
	 */
	public void lockPolicy(long policyId, long changeId, long empId) throws GenericException {
		new PolicyLockDAO().lockPolicy(policyId, changeId, empId);
	}
}
