package com.ralvafen.life.ps.alter.loan.dischargeloan;

import com.ralvafen.life.bean.pub.common.DBean;
import com.ralvafen.life.bean.pub.common.ExceptionFactory;
import com.ralvafen.life.bean.pub.common.GenericException;
import com.ralvafen.life.bean.pub.common.Tools;

import java.sql.PreparedStatement;

/**
 * 保单贷款还款
 */
public class DischargeLoanDAO {
	/**
	 * 清除上次计算的费用: deletes the fee log the change calculated for the policy.
	 * @param changeId
	 * @param policyId
	 * @throws GenericException
	 */
	public static void clearPolicyFeeLog(long changeId, long policyId) throws GenericException {
		DBean db = new DBean();
		PreparedStatement ps = null;
		try {
			db.connect();
			ps = db.getConnection().prepareStatement(
					"DELETE FROM T_POLICY_FEE_LOG WHERE CHANGE_ID = ? AND POLICY_ID = ?");
			ps.setLong(1, changeId);
			ps.setLong(2, policyId);
			ps.executeUpdate();
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			Tools.clear(null, ps, db);
		}
	}
}
