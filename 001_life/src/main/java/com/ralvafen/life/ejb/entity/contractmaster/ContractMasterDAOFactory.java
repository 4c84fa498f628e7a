/*
 * Returns a new ContractMasterDAOOracleImp on each call to getDAO.
 */
package com.ralvafen.life.ejb.entity.contractmaster;

public class ContractMasterDAOFactory {
	public static ContractMasterDAO getDAO() {
		return new ContractMasterDAOOracleImp();
	}
}
