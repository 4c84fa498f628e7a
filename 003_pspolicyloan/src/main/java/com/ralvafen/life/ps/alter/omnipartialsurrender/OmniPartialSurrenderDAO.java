package com.ralvafen.life.ps.alter.omnipartialsurrender;

import com.ralvafen.life.bean.pub.common.DBean;
import com.ralvafen.life.bean.pub.common.ExceptionFactory;
import com.ralvafen.life.bean.pub.common.GenericException;
import com.ralvafen.life.bean.pub.common.Tools;
import com.ralvafen.life.ejb.entity.policychange.PolicyChangeModel;
import com.ralvafen.life.internet.InternetInterfaceDao;
import com.ralvafen.life.ps.common.framework.UnitsData;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * 万能险部分领取: look-ups of a partial withdrawal from a universal account.
 */
public class OmniPartialSurrenderDAO {

	/**
	 * @param changeId 变更ID
	 * @return 0 when the change was applied for in the free-look period (犹豫期) of its policy, else
	 *         1
	 * @throws GenericException
	 */
	public int ifInHesitatePeriod(long changeId) throws GenericException {
		PolicyChangeModel change = UnitsData.getPolicyChangeModel(changeId);
		return InternetInterfaceDao.isHesitatePeriod(change.getPolicyId().longValue(), change.getApplyTime())
				? 0 : 1;
	}

	/**
	 * @param policyId 保单ID
	 * @return the renewal premium the policy's universal account keeps for its next installment:
	 *         the period premium of the in-force products still paying regular premiums
	 * @throws GenericException
	 */
	public BigDecimal getRenewPremForUniversal(long policyId) throws GenericException {
		DBean db = new DBean();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			db.connect();
			ps = db.getConnection().prepareStatement("SELECT NVL(SUM(PERIOD_PREM), 0) FROM T_CONTRACT_PRODUCT "
					+ "WHERE POLICY_ID = ? AND LIABILITY_STATE = 1 AND RENEWAL_TYPE IN (1, 2, 3, 4) "
					+ "AND PAIDUP_DATE > PAY_TO_DATE");
			ps.setLong(1, policyId);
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
