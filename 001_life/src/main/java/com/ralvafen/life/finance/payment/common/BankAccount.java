package com.ralvafen.life.finance.payment.common;

import com.ralvafen.life.ejb.entity.bankaccount.BankAccountModel;
import com.ralvafen.life.ps.pspolicyloan.PolicyLoanDAO;

/**
 * Bank accounts of the payment module.
 */
public class BankAccount {

	/**
	 * @return the account of the bank, null when there is none
	 */
	public static BankAccountModel getBankAccount(String bankCode, String accountNo)
			throws Exception {
		return new PolicyLoanDAO().getBankAccountInfo(bankCode, accountNo);
	}
}
