package com.ralvafen.life.ps.alter.alterbonustype;

import com.ralvafen.life.bean.pub.common.DBean;
import com.ralvafen.life.bean.pub.common.ExceptionFactory;
import com.ralvafen.life.bean.pub.common.GenericException;
import com.ralvafen.life.bean.pub.common.Tools;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * 红利领取方式变更: the bonus type (DIVIDEND_CHOICE) of a policy's products. A product whose type
 * changes is logged in T_CONTRACT_PRODUCT_LOG before ('1') and after ('2') the change.
 */
public class AlterBonusTypeBean {

	/**
	 * @param policyId 保单ID
	 * @param changeId 变更ID; the products are read as they stand
	 * @return one model per product of the policy, by item id
	 * @throws GenericException
	 */
	public BonusTypeChangeModel[] getSingleBonusType(long policyId, long changeId)
			throws GenericException {
		DBean db = new DBean();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			db.connect();
			ps = db.getConnection().prepareStatement("SELECT P.ITEM_ID, P.PRODUCT_ID, P.SUSPEND, "
					+ "P.LIABILITY_STATE, (SELECT COUNT(*) FROM T_PRODUCT_BONUS B WHERE B.PRODUCT_ID = "
					+ "P.PRODUCT_ID) BONUS_TYPES FROM T_CONTRACT_PRODUCT P WHERE P.POLICY_ID = ? "
					+ "ORDER BY P.ITEM_ID");
			ps.setLong(1, policyId);
			rs = ps.executeQuery();
			List<BonusTypeChangeModel> models = new ArrayList<BonusTypeChangeModel>();
			while (rs.next()) {
				BonusTypeChangeModel model = new BonusTypeChangeModel();
				model.itemId = rs.getLong("ITEM_ID");
				model.productId = rs.getBigDecimal("PRODUCT_ID");
				model.isSuspend = "Y".equals(rs.getString("SUSPEND"));
				model.isTerminal = rs.getInt("LIABILITY_STATE") == 3;
				model.hasBonusProduct = rs.getInt("BONUS_TYPES") > 0;
				models.add(model);
			}
			return models.toArray(new BonusTypeChangeModel[models.size()]);
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			Tools.clear(rs, ps, db);
		}
	}

	/**
	 * Gives each product with a new bonus type that type, logging it.
	 * @param changeId 变更ID
	 * @param policyId 保单ID
	 * @param models the products, as getSingleBonusType gave them
	 * @throws GenericException
	 */
	public void updateBonusType(long changeId, long policyId, BonusTypeChangeModel[] models)
			throws GenericException {
		DBean db = new DBean();
		PreparedStatement ps = null;
		try {
			db.connect();
			Connection conn = db.getConnection();
			for (int i = 0; i < models.length; i++) {
				if (models[i].newBonusType == null) {
					continue;
				}
				ps = conn.prepareStatement("INSERT INTO T_CONTRACT_PRODUCT_LOG (CHANGE_ID, OLD_NEW, "
						+ "ITEM_ID, POLICY_ID, DIVIDEND_CHOICE) SELECT ?, ?, ITEM_ID, POLICY_ID, "
						+ "NVL(?, DIVIDEND_CHOICE) FROM T_CONTRACT_PRODUCT WHERE ITEM_ID = ? AND POLICY_ID = ?");
				ps.setLong(1, changeId);
				ps.setString(2, "1");
				ps.setNull(3, Types.NUMERIC);
				ps.setLong(4, models[i].itemId);
				ps.setLong(5, policyId);
				ps.addBatch();
				ps.setString(2, "2");
				ps.setBigDecimal(3, models[i].newBonusType);
				ps.addBatch();
				ps.executeBatch();
				ps.close();
				ps = conn.prepareStatement("UPDATE T_CONTRACT_PRODUCT SET DIVIDEND_CHOICE = ? "
						+ "WHERE ITEM_ID = ? AND POLICY_ID = ?");
				ps.setBigDecimal(1, models[i].newBonusType);
				ps.setLong(2, models[i].itemId);
				ps.setLong(3, policyId);
				ps.executeUpdate();
				ps.close();
			}
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			Tools.clear(null, ps, db);
		}
	}
}
