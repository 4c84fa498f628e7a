package com.ralvafen.life.letters.io;

import com.ralvafen.life.bean.pub.common.DBean;
import com.ralvafen.life.bean.pub.common.ExceptionFactory;
import com.ralvafen.life.bean.pub.common.GenericException;
import com.ralvafen.life.bean.pub.common.Tools;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * What the letters module offers other modules.
 */
public class LetterCI {

	/**
	 * The medical check fee of a policy: the charges of its checks whose problem has TREAT_STATUS
	 * 4, as PHYSICAL_FEE in InternetInterfaceDao.getCancelAmountInfo.
	 * @return the fee, 0 when there is none
	 */
	public static BigDecimal getCheckFeeAmount(BigDecimal policyId) throws GenericException {
		DBean db = new DBean();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			db.connect();
			ps = db.getConnection().prepareStatement("SELECT NVL(SUM(PC.CHARGE_SUM), 0)"
					+ " FROM T_POLICY_CHECK PC, T_POLICY_PROBLEM PP WHERE PP.ITEM_ID = PC.ITEM_ID"
					+ " AND PP.TREAT_STATUS = 4 AND PP.POLICY_ID = ?");
			ps.setBigDecimal(1, policyId);
			rs = ps.executeQuery();
			rs.next();
			return rs.getBigDecimal(1);
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			Tools.clear(rs, ps, db);
		}
	}
}
