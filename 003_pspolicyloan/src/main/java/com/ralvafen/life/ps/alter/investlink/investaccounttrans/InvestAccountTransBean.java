package com.ralvafen.life.ps.alter.investlink.investaccounttrans;

import com.ralvafen.life.bean.pub.common.DBean;
import com.ralvafen.life.bean.pub.common.ExceptionFactory;
import com.ralvafen.life.bean.pub.common.GenericException;
import com.ralvafen.life.bean.pub.common.Tools;

import java.sql.Connection;
import java.sql.PreparedStatement;

/**
 * 投连险账户转换: switches of units between the invest accounts of a product. A switch is applied
 * for (T_INVEST_ACCOUNT_TRANS) and its units are held in the account switched from
 * (T_CONTRACT_INVEST.APPLY_UNITS) until the fund prices deal it.
 */
public class InvestAccountTransBean {

	/**
	 * Applies for a switch of the units from one account of the product to another.
	 * @param changeId 变更ID
	 * @param itemId 险种ID
	 * @param fromAccountCode 转出账户
	 * @param toAccountCode 转入账户
	 * @param units 转出单位数
	 * @param empId 操作员
	 * @throws GenericException
	 */
	public void addAccountTrans(long changeId, long itemId, String fromAccountCode,
			String toAccountCode, double units, long empId) throws GenericException {
		DBean db = new DBean();
		PreparedStatement ps = null;
		try {
			db.connect();
			Connection conn = db.getConnection();
			ps = conn.prepareStatement("INSERT INTO T_INVEST_ACCOUNT_TRANS (CHANGE_ID, ITEM_ID, "
					+ "FROM_ACCOUNT_CODE, TO_ACCOUNT_CODE, TRANS_UNITS) VALUES (?, ?, ?, ?, ?)");
			ps.setLong(1, changeId);
			ps.setLong(2, itemId);
			ps.setString(3, fromAccountCode);
			ps.setString(4, toAccountCode);
			ps.setDouble(5, units);
			ps.executeUpdate();
			ps.close();
			ps = conn.prepareStatement("UPDATE T_CONTRACT_INVEST SET APPLY_UNITS = NVL(APPLY_UNITS, 0) + ? "
					+ "WHERE ITEM_ID = ? AND ACCOUNT_CODE = ?");
			ps.setDouble(1, units);
			ps.setLong(2, itemId);
			ps.setString(3, fromAccountCode);
			ps.executeUpdate();
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			Tools.clear(null, ps, db);
		}
	}

	/**
	 * Withdraws the switches out of the account applied for before and not dealt yet, so that the
	 * switches the change applies for next are the only ones (the product's rule that the last
	 * application is valid).
	 * @param itemId 险种ID
	 * @param changeId 变更ID of the switches to come
	 * @param accountCode 账户
	 * @throws GenericException
	 */
	public void disposeLastAccountTrans(long itemId, long changeId, String accountCode)
			throws GenericException {
		DBean db = new DBean();
		PreparedStatement ps = null;
		try {
			db.connect();
			Connection conn = db.getConnection();
			ps = conn.prepareStatement("UPDATE T_CONTRACT_INVEST SET APPLY_UNITS = APPLY_UNITS - (SELECT "
					+ "NVL(SUM(T.TRANS_UNITS), 0) FROM T_INVEST_ACCOUNT_TRANS T WHERE T.ITEM_ID = ? "
					+ "AND T.FROM_ACCOUNT_CODE = ?) WHERE ITEM_ID = ? AND ACCOUNT_CODE = ?");
			ps.setLong(1, itemId);
			ps.setString(2, accountCode);
			ps.setLong(3, itemId);
			ps.setString(4, accountCode);
			ps.executeUpdate();
			ps.close();
			ps = conn.prepareStatement(
					"DELETE FROM T_INVEST_ACCOUNT_TRANS WHERE ITEM_ID = ? AND FROM_ACCOUNT_CODE = ?");
			ps.setLong(1, itemId);
			ps.setString(2, accountCode);
			ps.executeUpdate();
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			Tools.clear(null, ps, db);
		}
	}
}
