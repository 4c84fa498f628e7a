/*
 * Stand-in for the free-look cancellation refund calculation of the larger system's policy
 * service module (its actuarial rules are not part of this project): the refund is worked out in
 * the plainest form from the policy's rows.
 */
package com.ralvafen.life.ps.alter.hesitate.cancel;

import com.ralvafen.life.bean.pub.common.DBean;
import com.ralvafen.life.bean.pub.common.ExceptionFactory;
import com.ralvafen.life.bean.pub.common.GenericException;
import com.ralvafen.life.bean.pub.common.Tools;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * 犹豫期退保退费计算.
 */
public class HesitateCancelDAO {

	/**
	 * The refund of a whole-policy free-look cancellation: the premiums paid and the account
	 * balance, less the medical check fee and the cost fee the change keeps on the policy's row
	 * after the change (HesitateCancelBean.alterPolicy).
	 * @param changeId 变更ID
	 * @param policyId 保单ID
	 * @param flag not used by the stand-in
	 * @param balancePrem 保单账户余额
	 * @return 退费金额
	 * @throws GenericException
	 */
	public double getWholePolicyCancelFee(long changeId, long policyId, boolean flag,
			double balancePrem) throws GenericException {
		DBean db = new DBean();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			db.connect();
			ps = db.getConnection().prepareStatement("SELECT NVL((SELECT SUM(ACTUAL_PREM) FROM "
					+ "T_POLICY_PREM WHERE POLICY_ID = ? AND FEE_STATUS = 1), 0) - NVL((SELECT "
					+ "SUM(NVL(CHECK_FEE, 0) + NVL(COST_FEE, 0)) FROM T_CONTRACT_LOG WHERE CHANGE_ID = ? "
					+ "AND OLD_NEW = '2'), 0) FROM DUAL");
			ps.setLong(1, policyId);
			ps.setLong(2, changeId);
			rs = ps.executeQuery();
			rs.next();
			return rs.getDouble(1) + balancePrem;
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			Tools.clear(rs, ps, db);
		}
	}
}
