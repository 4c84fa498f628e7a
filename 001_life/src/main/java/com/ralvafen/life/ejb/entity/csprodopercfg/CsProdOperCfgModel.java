package com.ralvafen.life.ejb.entity.csprodopercfg;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * One T_CS_PROD_OPER_CFG row: the policy-service rules of an invest product, for one fund or
 * (fund code null) for the product as a whole.
 */
public class CsProdOperCfgModel {
	private BigDecimal minRemainUnits;
	private String isLastValid;

	/**
	 * Reads the current row of a query over T_CS_PROD_OPER_CFG.
	 * @param rs result set positioned on the row
	 * @throws SQLException
	 */
	public CsProdOperCfgModel(ResultSet rs) throws SQLException {
		minRemainUnits = rs.getBigDecimal("MIN_REMAIN_UNITS");
		isLastValid = rs.getString("IS_LAST_VALID");
	}

	/** Units that must stay in the account after a switch-out. */
	public BigDecimal getMinRemainUnits() {
		return minRemainUnits;
	}

	/** "Y" when the last-account switch applies. */
	public String getIsLastValid() {
		return isLastValid;
	}
}
