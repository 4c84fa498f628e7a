package com.ralvafen.life.ejb.entity.contractinvest;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

/**
 * One T_CONTRACT_INVEST row: an invest account (fund) of a policy item, keyed by item id and
 * account code.
 */
public class ContractInvestModel {
	private long itemId;
	private String accountCode;
	private BigDecimal accumUnits;
	private BigDecimal applyUnits;
	private BigDecimal assignRate;
	private Timestamp startTime;

	public ContractInvestModel() {
	}

	/**
	 * Reads the current row of a query over T_CONTRACT_INVEST.
	 * @param rs result set positioned on the row
	 * @throws SQLException
	 */
	public ContractInvestModel(ResultSet rs) throws SQLException {
		itemId = rs.getLong("ITEM_ID");
		accountCode = rs.getString("ACCOUNT_CODE");
		accumUnits = rs.getBigDecimal("ACCUM_UNITS");
		applyUnits = rs.getBigDecimal("APPLY_UNITS");
		assignRate = rs.getBigDecimal("ASSIGN_RATE");
		startTime = rs.getTimestamp("START_TIME");
	}

	public long getItemId() {
		return itemId;
	}

	public void setItemId(long itemId) {
		this.itemId = itemId;
	}

	public String getAccountCode() {
		return accountCode;
	}

	public void setAccountCode(String accountCode) {
		this.accountCode = accountCode;
	}

	public BigDecimal getAccumUnits() {
		return accumUnits;
	}

	/** Units already applied for but not yet dealt. */
	public BigDecimal getApplyUnits() {
		return applyUnits;
	}

	/** Share of each premium allocated to this account. */
	public BigDecimal getAssignRate() {
		return assignRate;
	}

	public void setAssignRate(BigDecimal assignRate) {
		this.assignRate = assignRate;
	}

	public Timestamp getStartTime() {
		return startTime;
	}
}
