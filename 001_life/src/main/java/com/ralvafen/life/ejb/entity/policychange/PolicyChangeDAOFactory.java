/*
 * Supplies a new PolicyChangeDAOOracleImp from every getDAO call.
 */
package com.ralvafen.life.ejb.entity.policychange;

public class PolicyChangeDAOFactory {
	public static PolicyChangeDAO getDAO() {
		return new PolicyChangeDAOOracleImp();
	}
}
