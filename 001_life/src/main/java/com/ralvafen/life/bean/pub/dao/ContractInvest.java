/*
 * Loads the investment account rows of one policy item from T_CONTRACT_INVEST into read-only
 * objects, one per row. The DBean is closed on every path. Any failure, JDBC or otherwise, reaches
 * the caller as a GenericException through ExceptionFactory.parse.
 */
package com.ralvafen.life.bean.pub.dao;

import com.ralvafen.life.bean.pub.common.DBean;
import com.ralvafen.life.bean.pub.common.ExceptionFactory;
import com.ralvafen.life.bean.pub.common.GenericException;
import com.ralvafen.life.bean.pub.common.Tools;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

/**
 * Investment account record of a policy item (T_CONTRACT_INVEST).
 */
public class ContractInvest {
	/**
	 * Filled only by findByItemId, and there are no setters. The unit fields may be null, since
	 * getBigDecimal returns null for SQL NULL.
	 */
	private String accountCode;
	private BigDecimal accumUnits;
	private BigDecimal applyUnits;

	/**
	 * @param itemId item id
	 * @return the item's accounts by account code, empty when it has none
	 * @throws GenericException
	 */
	public static ContractInvest[] findByItemId(long itemId) throws GenericException {
		DBean db = new DBean();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			db.connect();
			ps = db.getConnection().prepareStatement(
					"SELECT ACCOUNT_CODE, ACCUM_UNITS, APPLY_UNITS FROM T_CONTRACT_INVEST WHERE ITEM_ID = ? ORDER BY ACCOUNT_CODE");
			ps.setLong(1, itemId);
			rs = ps.executeQuery();
			List<ContractInvest> invests = new ArrayList<ContractInvest>();
			while (rs.next()) {
				ContractInvest invest = new ContractInvest();
				invest.accountCode = rs.getString("ACCOUNT_CODE");
				invest.accumUnits = rs.getBigDecimal("ACCUM_UNITS");
				invest.applyUnits = rs.getBigDecimal("APPLY_UNITS");
				invests.add(invest);
			}
			// An item with no rows gives a zero-length array, not null; rows with codes B and A
			// come back as [A, B] because of the ORDER BY.
			return invests.toArray(new ContractInvest[invests.size()]);
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			Tools.clear(rs, ps, db);
		}
	}

	public String getAccountCode() {
		return accountCode;
	}

	public BigDecimal getAccumUnits() {
		return accumUnits;
	}

	public BigDecimal getApplyUnits() {
		return applyUnits;
	}
}
