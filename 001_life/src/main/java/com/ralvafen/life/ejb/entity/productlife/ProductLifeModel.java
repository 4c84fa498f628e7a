package com.ralvafen.life.ejb.entity.productlife;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

/**
 * One T_PRODUCT_LIFE row: a product's names and sale window.
 */
public class ProductLifeModel {
	private String productName;
	private String productAbbr;
	private Timestamp startDate;
	private Timestamp endDate;

	/**
	 * Reads the current row of a query over T_PRODUCT_LIFE.
	 * @param rs result set positioned on the row
	 * @throws SQLException
	 */
	public ProductLifeModel(ResultSet rs) throws SQLException {
		productName = rs.getString("PRODUCT_NAME");
		productAbbr = rs.getString("PRODUCT_ABBR");
		startDate = rs.getTimestamp("START_DATE");
		endDate = rs.getTimestamp("END_DATE");
	}

	public String getProductName() {
		return productName;
	}

	public String getProductAbbr() {
		return productAbbr;
	}

	/** First day of sale; null when not set. */
	public Timestamp getStartDate() {
		return startDate;
	}

	/** Last day of sale; null while on sale. */
	public Timestamp getEndDate() {
		return endDate;
	}
}
