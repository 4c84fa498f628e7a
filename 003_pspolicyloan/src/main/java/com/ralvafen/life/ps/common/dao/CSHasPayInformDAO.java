package com.ralvafen.life.ps.common.dao;

import com.ralvafen.life.bean.pub.common.DBean;
import com.ralvafen.life.bean.pub.common.ExceptionFactory;
import com.ralvafen.life.bean.pub.common.GenericException;
import com.ralvafen.life.bean.pub.common.Tools;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * Payments due to policyholders.
 */
public class CSHasPayInformDAO {

	/**
	 * 是否存在未支付记录: a payment of the item is due and not yet paid (T_PAY_DUE.FEE_STATUS 0).
	 * @param itemId the product (item)
	 * @return true when there is one
	 * @throws GenericException
	 */
	public static boolean IsUnPay(long itemId) throws GenericException {
		DBean db = new DBean();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			db.connect();
			ps = db.getConnection().prepareStatement("SELECT COUNT(*) FROM T_PAY_DUE"
					+ " WHERE ITEM_ID = ? AND FEE_STATUS = 0");
			ps.setLong(1, itemId);
			rs = ps.executeQuery();
			return rs.next() && rs.getInt(1) > 0;
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			Tools.clear(rs, ps, db);
		}
	}
}
