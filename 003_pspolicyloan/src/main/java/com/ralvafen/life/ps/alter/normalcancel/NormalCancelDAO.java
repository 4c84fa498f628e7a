package com.ralvafen.life.ps.alter.normalcancel;

import com.ralvafen.life.bean.pub.common.DBean;
import com.ralvafen.life.bean.pub.common.ExceptionFactory;
import com.ralvafen.life.bean.pub.common.GenericException;
import com.ralvafen.life.bean.pub.common.Tools;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.HashMap;

/**
 * 退保: bonus figures of a product.
 */
public class NormalCancelDAO {

	/**
	 * The bonus drawn from the product's bonus accounts (cash bonus 10, premium-offset bonus 12)
	 * until the date, apart from the draws of the change.
	 * @param changeId 变更ID, 0 for every draw
	 * @param itemId 险种ID
	 * @param date 计算日期
	 * @return "bonus": the drawn bonus (BigDecimal)
	 * @throws GenericException
	 */
	public static HashMap getAllBonus(long changeId, Long itemId, Timestamp date)
			throws GenericException {
		HashMap result = new HashMap();
		DBean db = new DBean();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			db.connect();
			ps = db.getConnection().prepareStatement("SELECT NVL(-SUM(L.DEPOSIT_AMOUNT), 0) FROM "
					+ "T_CUST_DEPOSIT D, T_CUST_DEPOSIT_LIST L WHERE D.ITEM_ID = ? AND D.DEPOSIT_TYPE "
					+ "IN (10, 12) AND L.ACCOUNT_CODE = D.ACCOUNT_CODE AND L.DEPOSIT_AMOUNT < 0 AND "
					+ "L.DEPOSIT_DATE <= ? AND (L.CHANGE_ID IS NULL OR L.CHANGE_ID <> ?)");
			ps.setLong(1, itemId.longValue());
			ps.setTimestamp(2, date);
			ps.setLong(3, changeId);
			rs = ps.executeQuery();
			rs.next();
			result.put("bonus", rs.getBigDecimal(1));
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			Tools.clear(rs, ps, db);
		}
		return result;
	}
}
