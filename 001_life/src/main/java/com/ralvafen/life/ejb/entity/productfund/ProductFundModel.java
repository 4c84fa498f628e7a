package com.ralvafen.life.ejb.entity.productfund;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * One T_PRODUCT_FUND row: a fund (invest account) a product sells.
 */
public class ProductFundModel {
	private String fundCode;

	/**
	 * Reads the current row of a query over T_PRODUCT_FUND.
	 * @param rs result set positioned on the row
	 * @throws SQLException
	 */
	public ProductFundModel(ResultSet rs) throws SQLException {
		fundCode = rs.getString("FUND_CODE");
	}

	public String getFundCode() {
		return fundCode;
	}
}
