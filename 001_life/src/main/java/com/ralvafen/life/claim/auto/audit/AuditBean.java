package com.ralvafen.life.claim.auto.audit;

import com.ralvafen.life.bean.pub.common.DBean;
import com.ralvafen.life.bean.pub.common.ExceptionFactory;
import com.ralvafen.life.bean.pub.common.GenericException;
import com.ralvafen.life.bean.pub.common.Tools;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Claim audit.
 */
public class AuditBean {

	/**
	 * The expenses of a claim case: its adjustments summed by fee type.
	 * @return one HashMap {FEE_TYPE, FEE_AMOUNT} (both text) per fee type, by fee type
	 */
	public ArrayList getTotalExpense(long caseId) throws GenericException {
		DBean db = new DBean();
		PreparedStatement ps = null;
		ResultSet rs = null;
		ArrayList expenses = new ArrayList();
		try {
			db.connect();
			ps = db.getConnection().prepareStatement("SELECT FEE_TYPE, SUM(FEE_AMOUNT) FEE_AMOUNT "
					+ "FROM T_CLAIM_ADJUST WHERE CASE_ID = ? GROUP BY FEE_TYPE ORDER BY FEE_TYPE");
			ps.setLong(1, caseId);
			rs = ps.executeQuery();
			while (rs.next()) {
				HashMap expense = new HashMap();
				expense.put("FEE_TYPE", rs.getString("FEE_TYPE"));
				expense.put("FEE_AMOUNT", rs.getString("FEE_AMOUNT"));
				expenses.add(expense);
			}
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			Tools.clear(rs, ps, db);
		}
		return expenses;
	}
}
