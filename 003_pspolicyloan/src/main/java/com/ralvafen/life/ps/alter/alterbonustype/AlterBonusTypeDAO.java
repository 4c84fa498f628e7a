package com.ralvafen.life.ps.alter.alterbonustype;

import com.ralvafen.life.bean.pub.common.DBean;
import com.ralvafen.life.bean.pub.common.ExceptionFactory;
import com.ralvafen.life.bean.pub.common.GenericException;
import com.ralvafen.life.bean.pub.common.Tools;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * 红利领取方式变更: the bonus types a product offers (T_PRODUCT_BONUS).
 */
public class AlterBonusTypeDAO {

	/**
	 * @param productId 险种
	 * @param bonusType 红利领取方式
	 * @return how many times the product offers the bonus type, 0 when it does not
	 * @throws GenericException
	 */
	public int checkProductBonusType(long productId, long bonusType) throws GenericException {
		DBean db = new DBean();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			db.connect();
			ps = db.getConnection().prepareStatement(
					"SELECT COUNT(*) FROM T_PRODUCT_BONUS WHERE PRODUCT_ID = ? AND MODE_ID = ?");
			ps.setLong(1, productId);
			ps.setLong(2, bonusType);
			rs = ps.executeQuery();
			rs.next();
			return rs.getInt(1);
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			Tools.clear(rs, ps, db);
		}
	}
}
