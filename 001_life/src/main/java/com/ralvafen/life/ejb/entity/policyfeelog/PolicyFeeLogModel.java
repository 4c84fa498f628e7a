package com.ralvafen.life.ejb.entity.policyfeelog;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * One T_POLICY_FEE_LOG row: a fee (receivable or payable) of a policy change. Callers may change
 * how it is paid: pay mode and bank details.
 */
public class PolicyFeeLogModel {
	private long feeId;
	private BigDecimal moneyId;
	private BigDecimal payMode;
	private String bankCode;
	private String bankAccount;

	/**
	 * Reads the current row of a query over T_POLICY_FEE_LOG.
	 * @param rs result set positioned on the row
	 * @throws SQLException
	 */
	public PolicyFeeLogModel(ResultSet rs) throws SQLException {
		feeId = rs.getLong("FEE_ID");
		moneyId = rs.getBigDecimal("MONEY_ID");
		payMode = rs.getBigDecimal("PAY_MODE");
		bankCode = rs.getString("BANK_CODE");
		bankAccount = rs.getString("BANK_ACCOUNT");
	}

	public long getFeeId() {
		return feeId;
	}

	public BigDecimal getMoneyId() {
		return moneyId;
	}

	public BigDecimal getPayMode() {
		return payMode;
	}

	public void setPayMode(BigDecimal payMode) {
		this.payMode = payMode;
	}

	public String getBankCode() {
		return bankCode;
	}

	public void setBankCode(String bankCode) {
		this.bankCode = bankCode;
	}

	public String getBankAccount() {
		return bankAccount;
	}

	public void setBankAccount(String bankAccount) {
		this.bankAccount = bankAccount;
	}
}
