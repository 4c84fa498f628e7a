package com.ralvafen.life.ps.common.bvo.policy;

import com.ralvafen.life.bean.pub.common.AppException;
import com.ralvafen.life.bean.pub.common.DBean;
import com.ralvafen.life.bean.pub.common.ExceptionFactory;
import com.ralvafen.life.bean.pub.common.GenericException;
import com.ralvafen.life.bean.pub.common.Tools;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * The policy lock (T_POLICY_LOCK): the change that holds a policy. A lock holds while its change
 * is unfinished, that is in none of the statuses -1 (withdrawn), 3 (effective), 4, 6 and 11.
 */
public class PolicyLockDAO {

	/**
	 * Locks the policy for the change.
	 * @param policyId the policy
	 * @param changeId the change
	 * @param empId the employee who locks
	 * @throws GenericException when an unfinished other change holds the policy
	 */
	public void lockPolicy(long policyId, long changeId, long empId) throws GenericException {
		DBean db = new DBean();
		PreparedStatement ps = null;
		PreparedStatement psDelete = null;
		PreparedStatement psInsert = null;
		ResultSet rs = null;
		try {
			db.connect();
			Connection conn = db.getConnection();
			ps = conn.prepareStatement("SELECT L.CHANGE_ID FROM T_POLICY_LOCK L, T_POLICY_CHANGE C"
					+ " WHERE L.POLICY_ID = ? AND L.CHANGE_ID <> ? AND C.CHANGE_ID = L.CHANGE_ID"
					+ "   AND C.CHANGE_STATUS NOT IN ('-1', '3', '4', '6', '11')");
			ps.setLong(1, policyId);
			ps.setLong(2, changeId);
			rs = ps.executeQuery();
			if (rs.next()) {
				throw new AppException(1000043L, "保单已被保全变更" + rs.getLong(1) + "锁定");
			}
			psDelete = conn.prepareStatement("DELETE FROM T_POLICY_LOCK L WHERE L.POLICY_ID = ? AND (L.CHANGE_ID = ? OR NOT EXISTS"
					+ " (SELECT 1 FROM T_POLICY_CHANGE C WHERE C.CHANGE_ID = L.CHANGE_ID"
					+ "   AND C.CHANGE_STATUS NOT IN ('-1', '3', '4', '6', '11')))");
			psDelete.setLong(1, policyId);
			psDelete.setLong(2, changeId);
			psDelete.executeUpdate();
			psInsert = conn.prepareStatement("INSERT INTO T_POLICY_LOCK (POLICY_ID, CHANGE_ID, LOCK_EMP, LOCK_TIME)"
					+ " VALUES (?, ?, ?, SYSDATE)");
			psInsert.setLong(1, policyId);
			psInsert.setLong(2, changeId);
			psInsert.setLong(3, empId);
			psInsert.executeUpdate();
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			Tools.clear(null, psInsert, null);
			Tools.clear(null, psDelete, null);
			Tools.clear(rs, ps, db);
		}
	}
}
