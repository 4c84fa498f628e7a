package com.ralvafen.life.ejb.entity.policychange;

import com.ralvafen.life.bean.pub.common.GenericException;

public interface PolicyChangeDAO {
	/**
	 * Inserts the change under a new change id, which is also set on the model.
	 */
	PolicyChangePK create(PolicyChangeModel model) throws GenericException;

	/**
	 * Loads the change; throws when there is no such row.
	 */
	PolicyChangeModel load(PolicyChangePK pk) throws GenericException;

	/**
	 * Loads the change like load and locks its row until the transaction ends.
	 */
	PolicyChangeModel loadForUpdate(PolicyChangePK pk) throws GenericException;

	/**
	 * Writes every field of the model back to its row.
	 */
	void store(PolicyChangeModel model) throws GenericException;
}
