package com.ralvafen.life.ejb.entity.bankaccount;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * One T_BANK_ACCOUNT row: the holder of a bank account.
 */
public class BankAccountModel {
	private String accoName;
	private BigDecimal certiType;
	private String certiCode;

	/**
	 * Reads the current row of a query over T_BANK_ACCOUNT.
	 * @param rs result set positioned on the row
	 * @throws SQLException
	 */
	public BankAccountModel(ResultSet rs) throws SQLException {
		accoName = rs.getString("ACCO_NAME");
		certiType = rs.getBigDecimal("CERTI_TYPE");
		certiCode = rs.getString("CERTI_CODE");
	}

	/** Name of the account holder. */
	public String getAccoName() {
		return accoName;
	}

	public BigDecimal getCertiType() {
		return certiType;
	}

	public String getCertiCode() {
		return certiCode;
	}
}
