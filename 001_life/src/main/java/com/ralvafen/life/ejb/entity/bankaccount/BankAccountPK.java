/*
 * Holds the two-part key of a bank account; the constructor takes the account before the bank
 * code.
 */
package com.ralvafen.life.ejb.entity.bankaccount;

/**
 * Primary key of T_BANK_ACCOUNT.
 */
public class BankAccountPK {
	private String bankAccount;
	private String bankCode;

	public BankAccountPK(String bankAccount, String bankCode) {
		this.bankAccount = bankAccount;
		this.bankCode = bankCode;
	}

	public String getBankAccount() {
		return bankAccount;
	}

	public String getBankCode() {
		return bankCode;
	}
}
