/*
 * Stand-in for the reduced paid-up engine (减额缴清) of the larger system's policy service module
 * (its product rules are not part of this project): a product stops its premiums and keeps the
 * sum assured that the premiums paid buy, as PKG_LIFE_PS_CALC_CI.P_REDUCE_PAIDUP computes it.
 */
package com.ralvafen.life.ps.alter.reducepaidup;

import com.ralvafen.life.bean.pub.common.DBean;
import com.ralvafen.life.bean.pub.common.ExceptionFactory;
import com.ralvafen.life.bean.pub.common.GenericException;
import com.ralvafen.life.bean.pub.common.Tools;
import com.ralvafen.life.internet.InternetServiceDao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Types;

/**
 * 减额缴清. The products are logged in T_CONTRACT_PRODUCT_LOG before ('1') and after ('2') the
 * change.
 */
public class ReducePaidUpDAO {

	/**
	 * Logs each product as it is and as the change leaves it: its reduced sum assured, no period
	 * premium.
	 * @param changeId 变更ID
	 * @param items 险种ID
	 * @throws GenericException
	 */
	public void doPaidUp(long changeId, long[] items) throws GenericException {
		InternetServiceDao calc = new InternetServiceDao();
		DBean db = new DBean();
		PreparedStatement ps = null;
		try {
			db.connect();
			Connection conn = db.getConnection();
			ps = conn.prepareStatement("INSERT INTO T_CONTRACT_PRODUCT_LOG (CHANGE_ID, OLD_NEW, ITEM_ID, "
					+ "POLICY_ID, AMOUNT, PERIOD_PREM) SELECT ?, ?, ITEM_ID, POLICY_ID, NVL(?, AMOUNT), "
					+ "NVL(?, PERIOD_PREM) FROM T_CONTRACT_PRODUCT WHERE ITEM_ID = ?");
			for (int i = 0; i < items.length; i++) {
				ps.setLong(1, changeId);
				ps.setString(2, "1");
				ps.setNull(3, Types.NUMERIC);
				ps.setNull(4, Types.NUMERIC);
				ps.setLong(5, items[i]);
				ps.addBatch();
				ps.setString(2, "2");
				ps.setBigDecimal(3, calc.calcReducePaidup(items[i], 0));
				ps.setInt(4, 0);
				ps.addBatch();
			}
			ps.executeBatch();
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			Tools.clear(null, ps, db);
		}
	}

	/**
	 * Gives the products the change logged their values after the change.
	 * @param changeId 变更ID
	 * @throws GenericException
	 */
	public void savePaidUp(long changeId) throws GenericException {
		DBean db = new DBean();
		PreparedStatement ps = null;
		try {
			db.connect();
			String after = "FROM T_CONTRACT_PRODUCT_LOG L WHERE L.CHANGE_ID = ? AND L.OLD_NEW = '2' "
					+ "AND L.ITEM_ID = P.ITEM_ID";
			ps = db.getConnection().prepareStatement("UPDATE T_CONTRACT_PRODUCT P SET AMOUNT = (SELECT "
					+ "L.AMOUNT " + after + "), PERIOD_PREM = (SELECT L.PERIOD_PREM " + after
					+ ") WHERE EXISTS (SELECT 1 " + after + ")");
			ps.setLong(1, changeId);
			ps.setLong(2, changeId);
			ps.setLong(3, changeId);
			ps.executeUpdate();
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			Tools.clear(null, ps, db);
		}
	}
}
