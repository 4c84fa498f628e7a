/*
 * Hands out a new Oracle-backed BankAccountDAO on each getDAO call.
 */
package com.ralvafen.life.ejb.entity.bankaccount;

public class BankAccountDAOFactory {
	public static BankAccountDAO getDAO() {
		return new BankAccountDAOOracleImp();
	}
}
