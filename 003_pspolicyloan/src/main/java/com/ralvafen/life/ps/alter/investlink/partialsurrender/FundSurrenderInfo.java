package com.ralvafen.life.ps.alter.investlink.partialsurrender;

import java.math.BigDecimal;

/**
 * An invest account of a product in a partial surrender (投连险部分领取), filled from the
 * account's record (ContractInvest).
 */
public class FundSurrenderInfo {
	private String accountCode;
	private BigDecimal accumUnits;
	private BigDecimal applyUnits;

	public String getAccountCode() {
		return accountCode;
	}

	public void setAccountCode(String accountCode) {
		this.accountCode = accountCode;
	}

	public BigDecimal getAccumUnits() {
		return accumUnits;
	}

	public void setAccumUnits(BigDecimal accumUnits) {
		this.accumUnits = accumUnits;
	}

	/** @return units already applied for but not dealt yet */
	public BigDecimal getApplyUnits() {
		return applyUnits;
	}

	public void setApplyUnits(BigDecimal applyUnits) {
		this.applyUnits = applyUnits;
	}
}
