package com.ralvafen.life.ejb.entity.paymode;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * One T_PAY_MODE row.
 */
public class PayModeModel {
	private long modeId;
	private String cpf;

	/**
	 * Reads the current row of a query over T_PAY_MODE.
	 * @param rs result set positioned on the row
	 * @throws SQLException
	 */
	public PayModeModel(ResultSet rs) throws SQLException {
		modeId = rs.getLong("MODE_ID");
		cpf = rs.getString("CPF");
	}

	public long getModeId() {
		return modeId;
	}

	/** "Y" for a provident-fund pay mode. */
	public String getCpf() {
		return cpf;
	}
}
