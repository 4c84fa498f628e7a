package com.ralvafen.life.ps.alter.investlink.partialsurrender;

import com.ralvafen.life.bean.pub.common.DBean;
import com.ralvafen.life.bean.pub.common.ExceptionFactory;
import com.ralvafen.life.bean.pub.common.GenericException;
import com.ralvafen.life.bean.pub.common.Tools;
import com.ralvafen.life.bean.pub.dao.PolicyChange;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Iterator;
import java.util.Map;

/**
 * 投连险部分领取: units of a product's invest accounts applied for sale; they are held in
 * T_CONTRACT_INVEST.APPLY_UNITS until the fund prices deal them. The accounts are logged in
 * T_CONTRACT_INVEST_LOG before ('1') and after ('2') the change.
 */
public class InvestLinkPartialSurrenderDAO {

	/**
	 * Withdraws what the change applied for on the product: its accounts hold the units they held
	 * before the change, and the change's log of them is deleted.
	 * @param changeId 变更ID
	 * @param itemId 险种ID
	 * @throws GenericException
	 */
	public void clearSurrenderLogInfo(long changeId, long itemId) throws GenericException {
		DBean db = new DBean();
		PreparedStatement ps = null;
		try {
			db.connect();
			Connection conn = db.getConnection();
			String before = "FROM T_CONTRACT_INVEST_LOG L WHERE L.CHANGE_ID = ? AND L.OLD_NEW = '1' "
					+ "AND L.ITEM_ID = I.ITEM_ID AND L.ACCOUNT_CODE = I.ACCOUNT_CODE";
			ps = conn.prepareStatement("UPDATE T_CONTRACT_INVEST I SET APPLY_UNITS = (SELECT L.APPLY_UNITS "
					+ before + ") WHERE I.ITEM_ID = ? AND EXISTS (SELECT 1 " + before + ")");
			ps.setLong(1, changeId);
			ps.setLong(2, itemId);
			ps.setLong(3, changeId);
			ps.executeUpdate();
			ps.close();
			ps = conn.prepareStatement("DELETE FROM T_CONTRACT_INVEST_LOG WHERE CHANGE_ID = ? AND ITEM_ID = ?");
			ps.setLong(1, changeId);
			ps.setLong(2, itemId);
			ps.executeUpdate();
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			Tools.clear(null, ps, db);
		}
	}

	/**
	 * Applies for the sale of the units of the product's accounts; accounts the product does not
	 * have are passed over.
	 * @param policyChange the change
	 * @param itemId 险种ID
	 * @param fundSurrenderInfo units to sell by account code
	 * @throws GenericException
	 */
	public void savePartialSurrender(PolicyChange policyChange, long itemId, Map fundSurrenderInfo)
			throws GenericException {
		DBean db = new DBean();
		PreparedStatement ps = null;
		try {
			db.connect();
			Connection conn = db.getConnection();
			ps = conn.prepareStatement("INSERT INTO T_CONTRACT_INVEST_LOG (CHANGE_ID, OLD_NEW, ITEM_ID, "
					+ "ACCOUNT_CODE, APPLY_UNITS) SELECT ?, '1', ITEM_ID, ACCOUNT_CODE, APPLY_UNITS "
					+ "FROM T_CONTRACT_INVEST WHERE ITEM_ID = ? AND ACCOUNT_CODE = ?");
			for (Iterator it = fundSurrenderInfo.keySet().iterator(); it.hasNext();) {
				ps.setLong(1, policyChange.getChangeId());
				ps.setLong(2, itemId);
				ps.setString(3, (String) it.next());
				ps.addBatch();
			}
			ps.executeBatch();
			ps.close();
			ps = conn.prepareStatement("UPDATE T_CONTRACT_INVEST SET APPLY_UNITS = NVL(APPLY_UNITS, 0) + ? "
					+ "WHERE ITEM_ID = ? AND ACCOUNT_CODE = ?");
			for (Iterator it = fundSurrenderInfo.entrySet().iterator(); it.hasNext();) {
				Map.Entry entry = (Map.Entry) it.next();
				ps.setBigDecimal(1, (BigDecimal) entry.getValue());
				ps.setLong(2, itemId);
				ps.setString(3, (String) entry.getKey());
				ps.addBatch();
			}
			ps.executeBatch();
			ps.close();
			ps = conn.prepareStatement("INSERT INTO T_CONTRACT_INVEST_LOG (CHANGE_ID, OLD_NEW, ITEM_ID, "
					+ "ACCOUNT_CODE, APPLY_UNITS) SELECT L.CHANGE_ID, '2', I.ITEM_ID, I.ACCOUNT_CODE, "
					+ "I.APPLY_UNITS FROM T_CONTRACT_INVEST_LOG L, T_CONTRACT_INVEST I WHERE L.CHANGE_ID = ? "
					+ "AND L.ITEM_ID = ? AND L.OLD_NEW = '1' AND I.ITEM_ID = L.ITEM_ID "
					+ "AND I.ACCOUNT_CODE = L.ACCOUNT_CODE");
			ps.setLong(1, policyChange.getChangeId());
			ps.setLong(2, itemId);
			ps.executeUpdate();
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			Tools.clear(null, ps, db);
		}
	}
}
