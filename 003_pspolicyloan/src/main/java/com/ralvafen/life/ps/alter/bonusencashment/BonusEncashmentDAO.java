package com.ralvafen.life.ps.alter.bonusencashment;

import com.ralvafen.life.bean.pub.common.DBean;
import com.ralvafen.life.bean.pub.common.ExceptionFactory;
import com.ralvafen.life.bean.pub.common.GenericException;
import com.ralvafen.life.bean.pub.common.Tools;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

/**
 * 红利领取: the products of a policy that carry bonus.
 */
public class BonusEncashmentDAO {

	/**
	 * @param policyId 保单ID
	 * @return BonusEncashmentProductModel of each product of the policy that offers a bonus type
	 *         (T_PRODUCT_BONUS), by item id
	 * @throws GenericException
	 */
	public ArrayList getProductList(long policyId) throws GenericException {
		DBean db = new DBean();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			db.connect();
			ps = db.getConnection().prepareStatement("SELECT P.ITEM_ID, L.INTERNAL_ID, L.PRODUCT_NAME "
					+ "FROM T_CONTRACT_PRODUCT P, T_PRODUCT_LIFE L WHERE P.POLICY_ID = ? "
					+ "AND L.PRODUCT_ID = P.PRODUCT_ID AND EXISTS (SELECT 1 FROM T_PRODUCT_BONUS B "
					+ "WHERE B.PRODUCT_ID = P.PRODUCT_ID) ORDER BY P.ITEM_ID");
			ps.setLong(1, policyId);
			rs = ps.executeQuery();
			ArrayList products = new ArrayList();
			while (rs.next()) {
				BonusEncashmentProductModel model = new BonusEncashmentProductModel();
				model.itemId = rs.getString("ITEM_ID");
				model.internalId = rs.getString("INTERNAL_ID");
				model.productName = rs.getString("PRODUCT_NAME");
				products.add(model);
			}
			return products;
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			Tools.clear(rs, ps, db);
		}
	}
}
