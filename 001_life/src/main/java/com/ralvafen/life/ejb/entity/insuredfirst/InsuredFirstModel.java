package com.ralvafen.life.ejb.entity.insuredfirst;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * One T_INSURED_FIRST row: an insured of a policy.
 */
public class InsuredFirstModel {
	private long insuredId;

	/**
	 * Reads the current row of a query over T_INSURED_FIRST.
	 * @param rs result set positioned on the row
	 * @throws SQLException
	 */
	public InsuredFirstModel(ResultSet rs) throws SQLException {
		insuredId = rs.getLong("INSURED_ID");
	}

	/** Customer id of the insured. */
	public long getInsuredId() {
		return insuredId;
	}
}
