package com.ralvafen.life.ps.alter.annuitypaytype;

import com.ralvafen.life.bean.pub.common.DBean;
import com.ralvafen.life.bean.pub.common.ExceptionFactory;
import com.ralvafen.life.bean.pub.common.GenericException;
import com.ralvafen.life.bean.pub.common.Tools;

import java.sql.Connection;
import java.sql.PreparedStatement;

/**
 * 年金领取方式变更: how a product pays a liability (T_PRODUCT_PAY_TYPE). The way is logged in
 * T_PRODUCT_PAY_TYPE_LOG before ('1') and after ('2') the change.
 */
public class AnnuityPayTypeAlterBean {
	private final long changeId;

	/**
	 * @param changeId 变更ID
	 */
	public AnnuityPayTypeAlterBean(long changeId) {
		this.changeId = changeId;
	}

	/**
	 * Gives the product's liability the pay type and years, logging them.
	 * @param itemId 险种ID
	 * @param payType 领取方式
	 * @param payYears 领取年限
	 * @param liabId 责任
	 * @throws GenericException
	 */
	public void saveAlterToLog(long itemId, long payType, long payYears, long liabId)
			throws GenericException {
		DBean db = new DBean();
		PreparedStatement ps = null;
		try {
			db.connect();
			Connection conn = db.getConnection();
			ps = conn.prepareStatement("INSERT INTO T_PRODUCT_PAY_TYPE_LOG (CHANGE_ID, OLD_NEW, "
					+ "ITEM_ID, LIAB_ID, PAY_TYPE, PAY_ENSURE) SELECT ?, '1', ITEM_ID, LIAB_ID, PAY_TYPE, "
					+ "PAY_ENSURE FROM T_PRODUCT_PAY_TYPE WHERE ITEM_ID = ? AND LIAB_ID = ?");
			ps.setLong(1, changeId);
			ps.setLong(2, itemId);
			ps.setLong(3, liabId);
			ps.executeUpdate();
			ps.close();
			ps = conn.prepareStatement(
					"DELETE FROM T_PRODUCT_PAY_TYPE WHERE ITEM_ID = ? AND LIAB_ID = ?");
			ps.setLong(1, itemId);
			ps.setLong(2, liabId);
			ps.executeUpdate();
			ps.close();
			ps = conn.prepareStatement("INSERT INTO T_PRODUCT_PAY_TYPE (ITEM_ID, LIAB_ID, PAY_TYPE, "
					+ "PAY_ENSURE) VALUES (?, ?, ?, ?)");
			ps.setLong(1, itemId);
			ps.setLong(2, liabId);
			ps.setLong(3, payType);
			ps.setLong(4, payYears);
			ps.executeUpdate();
			ps.close();
			ps = conn.prepareStatement("INSERT INTO T_PRODUCT_PAY_TYPE_LOG (CHANGE_ID, OLD_NEW, "
					+ "ITEM_ID, LIAB_ID, PAY_TYPE, PAY_ENSURE) VALUES (?, '2', ?, ?, ?, ?)");
			ps.setLong(1, changeId);
			ps.setLong(2, itemId);
			ps.setLong(3, liabId);
			ps.setLong(4, payType);
			ps.setLong(5, payYears);
			ps.executeUpdate();
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			Tools.clear(null, ps, db);
		}
	}
}
