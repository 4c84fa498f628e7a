package com.ralvafen.life.ps.common.validate;

import com.ralvafen.life.bean.pub.common.DBean;
import com.ralvafen.life.bean.pub.common.ExceptionFactory;
import com.ralvafen.life.bean.pub.common.GenericException;
import com.ralvafen.life.bean.pub.common.Tools;
import com.ralvafen.life.internet.InternetInterfaceDao;
import com.ralvafen.life.internet.InternetServiceDao;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;

/**
 * Queries of the validations shared by the policy services.
 */
public class ValidateBaseDAO {

	/**
	 * 判断是否存在未回销的应收费用 (InternetServiceDao.hasUnpaidReceivableFee)
	 */
	public boolean hasUnpaidReceivableFee(long policyId) throws GenericException {
		return new InternetServiceDao().hasUnpaidReceivableFee(policyId);
	}

	/**
	 * 保全生效日之后是否有万能账户操作 (InternetInterfaceDao.hasDepositAccountAfterNormalCancel)
	 */
	public boolean hasDepositAccountAfterNormalCancel(long policyId, Timestamp validateTime)
			throws GenericException {
		return new InternetInterfaceDao().hasDepositAccountAfterNormalCancel(policyId, validateTime);
	}

	/**
	 * 是否在转账途中: a renewal premium of the policy is in transfer (T_POLICY_PREM.FEE_STATUS 4
	 * or 6), the same states that keep a policy out of the bonus-offset list.
	 * @return true when one is
	 * @throws GenericException
	 */
	public static boolean hasPolicyRenewalLock(long policyId) throws GenericException {
		DBean db = new DBean();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			db.connect();
			ps = db.getConnection().prepareStatement("SELECT COUNT(*) FROM T_POLICY_PREM"
					+ " WHERE POLICY_ID = ? AND FEE_STATUS IN (4, 6)");
			ps.setLong(1, policyId);
			rs = ps.executeQuery();
			return rs.next() && rs.getInt(1) > 0;
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			Tools.clear(rs, ps, db);
		}
	}
}
