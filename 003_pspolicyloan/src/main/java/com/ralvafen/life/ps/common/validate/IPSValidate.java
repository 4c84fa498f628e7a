package com.ralvafen.life.ps.common.validate;

import com.ralvafen.life.bean.pub.common.GenericException;

/**
 * Validations of a change that ValidateBeanFactory gives for a policy.
 */
public interface IPSValidate {
	/**
	 * @throws GenericException when a product of the policy has been claimed
	 */
	public void checkProductsClaimed(long changeId, long policyId) throws GenericException;

	/**
	 * @throws GenericException when one of the products (items) has been claimed
	 */
	public void checkProductsClaimedNew(long changeId, long[] itemIds) throws GenericException;
}
