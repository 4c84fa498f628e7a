package com.ralvafen.life.ejb.entity.bankaccount;

import com.ralvafen.life.bean.pub.common.GenericException;

public interface BankAccountDAO {
	/**
	 * Loads the account; throws when there is no such row.
	 */
	BankAccountModel load(BankAccountPK pk) throws GenericException;
}
