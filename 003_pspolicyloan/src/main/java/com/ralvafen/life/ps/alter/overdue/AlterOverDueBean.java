package com.ralvafen.life.ps.alter.overdue;

import com.ralvafen.life.bean.pub.common.DBean;
import com.ralvafen.life.bean.pub.common.ExceptionFactory;
import com.ralvafen.life.bean.pub.common.GenericException;
import com.ralvafen.life.bean.pub.common.Tools;

import java.sql.Connection;
import java.sql.PreparedStatement;

/**
 * 保费逾期处理方式变更: how the policy's overdue premium is handled.
 */
public class AlterOverDueBean {

	/**
	 * Logs the policy's handling before ('1') and after ('2') the change in T_CONTRACT_LOG and
	 * sets the new one on the policy.
	 * @param changeId 变更ID
	 * @param policyId 保单ID
	 * @param overdueManage 逾期处理方式
	 * @throws GenericException
	 */
	public void alterOverdueManage(long changeId, long policyId, String overdueManage)
			throws GenericException {
		DBean db = new DBean();
		PreparedStatement ps = null;
		try {
			db.connect();
			Connection conn = db.getConnection();
			ps = conn.prepareStatement("INSERT INTO T_CONTRACT_LOG (CHANGE_ID, POLICY_ID, OLD_NEW, "
					+ "OVERDUE_MANAGE) SELECT ?, POLICY_ID, '1', OVERDUE_MANAGE FROM T_CONTRACT_MASTER "
					+ "WHERE POLICY_ID = ?");
			ps.setLong(1, changeId);
			ps.setLong(2, policyId);
			ps.executeUpdate();
			ps.close();
			ps = conn.prepareStatement("INSERT INTO T_CONTRACT_LOG (CHANGE_ID, POLICY_ID, OLD_NEW, "
					+ "OVERDUE_MANAGE) VALUES (?, ?, '2', ?)");
			ps.setLong(1, changeId);
			ps.setLong(2, policyId);
			ps.setString(3, overdueManage);
			ps.executeUpdate();
			ps.close();
			ps = conn.prepareStatement(
					"UPDATE T_CONTRACT_MASTER SET OVERDUE_MANAGE = ? WHERE POLICY_ID = ?");
			ps.setString(1, overdueManage);
			ps.setLong(2, policyId);
			ps.executeUpdate();
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			Tools.clear(null, ps, db);
		}
	}
}
