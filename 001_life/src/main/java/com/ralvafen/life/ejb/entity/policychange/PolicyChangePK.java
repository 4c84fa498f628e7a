/*
 * Holds a change id as a primitive long, so it is never null.
 */
package com.ralvafen.life.ejb.entity.policychange;

/**
 * Primary key of T_POLICY_CHANGE.
 */
public class PolicyChangePK {
	private long changeId;

	public PolicyChangePK(long changeId) {
		this.changeId = changeId;
	}

	public long getChangeId() {
		return changeId;
	}
}
