package com.ralvafen.life.ejb.entity.contractproduct;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * One T_CONTRACT_PRODUCT row: a product (coverage item) of a policy. A rider points to its main
 * product through masterId; a main product has none.
 */
public class ContractProductModel {
	private long itemId;
	private BigDecimal masterId;
	private BigDecimal productId;
	private BigDecimal liabilityState;
	private String coveragePeriod;
	private BigDecimal coverageYear;
	private BigDecimal age1;

	/**
	 * Reads the current row of a query over T_CONTRACT_PRODUCT.
	 * @param rs result set positioned on the row
	 * @throws SQLException
	 */
	public ContractProductModel(ResultSet rs) throws SQLException {
		itemId = rs.getLong("ITEM_ID");
		masterId = rs.getBigDecimal("MASTER_ID");
		productId = rs.getBigDecimal("PRODUCT_ID");
		liabilityState = rs.getBigDecimal("LIABILITY_STATE");
		coveragePeriod = rs.getString("COVERAGE_PERIOD");
		coverageYear = rs.getBigDecimal("COVERAGE_YEAR");
		age1 = rs.getBigDecimal("AGE_1");
	}

	public long getItemId() {
		return itemId;
	}

	public BigDecimal getMasterId() {
		return masterId;
	}

	public BigDecimal getProductId() {
		return productId;
	}

	/** Scale 0, so it equals new BigDecimal(3) when terminated. */
	public BigDecimal getLiabilityState() {
		return liabilityState;
	}

	public void setLiabilityState(BigDecimal liabilityState) {
		this.liabilityState = liabilityState;
	}

	public String getCoveragePeriod() {
		return coveragePeriod;
	}

	public BigDecimal getCoverageYear() {
		return coverageYear;
	}

	/** Age of the first insured at issue. */
	public BigDecimal getAge1() {
		return age1;
	}
}
