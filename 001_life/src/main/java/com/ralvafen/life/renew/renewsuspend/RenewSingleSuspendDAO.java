package com.ralvafen.life.renew.renewsuspend;

import com.ralvafen.life.bean.pub.common.DBean;
import com.ralvafen.life.bean.pub.common.ExceptionFactory;
import com.ralvafen.life.bean.pub.common.GenericException;
import com.ralvafen.life.bean.pub.common.Tools;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Suspends the renewal collection of single policies.
 */
public class RenewSingleSuspendDAO {
	/** Suspend cause of a lock set by another system. */
	private static final String SYSTEM_CAUSE = "5";

	/**
	 * Suspends the policy for one renewal premium on behalf of a system, or lifts that suspension.
	 * The policy gets SUSPEND and the system cause; its attach row keeps the system
	 * (SUSPEND_SOURCE) and the premium (SUSPEND_PD_ID), both cleared on unlock.
	 * @param suspend "Y" to suspend, "N" to unlock
	 * @param suspendSource the system that asks
	 * @return "0" when done, "1" when there is no such policy
	 */
	public String lockRecord(String policyId, String premId, String suspend, String suspendSource)
			throws GenericException {
		boolean lock = "Y".equals(suspend);
		String source = lock ? suspendSource : null;
		String pdId = lock ? premId : null;
		DBean db = new DBean();
		try {
			db.connect();
			Connection conn = db.getConnection();
			if (update(conn, "UPDATE T_CONTRACT_MASTER SET SUSPEND = ?, SUSPEND_CAUSE = ? WHERE POLICY_ID = ?",
					suspend, lock ? SYSTEM_CAUSE : null, policyId) == 0) {
				return "1";
			}
			if (update(conn, "UPDATE T_CONTRACT_MASTER_ATTACH SET SUSPEND_SOURCE = ?, SUSPEND_PD_ID = ?"
					+ " WHERE POLICY_ID = ?", source, pdId, policyId) == 0 && lock) {
				update(conn, "INSERT INTO T_CONTRACT_MASTER_ATTACH (SUSPEND_SOURCE, SUSPEND_PD_ID, POLICY_ID)"
						+ " VALUES (?, ?, ?)", source, pdId, policyId);
			}
			return "0";
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			Tools.clear(null, null, db);
		}
	}

	/**
	 * @return the number of rows the statement changed
	 */
	private static int update(Connection conn, String sql, String... params) throws SQLException {
		PreparedStatement ps = conn.prepareStatement(sql);
		try {
			for (int i = 0; i < params.length; i++) {
				ps.setString(i + 1, params[i]);
			}
			return ps.executeUpdate();
		} finally {
			ps.close();
		}
	}
}
