/*
 * Loads one T_POLICY_CHANGE row by change id and exposes the change id and the policy id it
 * belongs to. The static finder opens its own DBean connection for each call, selects POLICY_ID
 * and fills a new instance. A missing row becomes an ObjectNotFoundException, which the catch
 * passes through ExceptionFactory.parse like any other failure.
 */
package com.ralvafen.life.bean.pub.dao;

import com.ralvafen.life.bean.pub.common.DBean;
import com.ralvafen.life.bean.pub.common.ExceptionFactory;
import com.ralvafen.life.bean.pub.common.GenericException;
import com.ralvafen.life.bean.pub.common.Tools;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.ejb.ObjectNotFoundException;

/**
 * Policy change record (T_POLICY_CHANGE).
 */
public class PolicyChange {
	private long changeId;
	private long policyId;

	/**
	 * @param changeId change id
	 * @return the change's record
	 * @throws GenericException also when the change does not exist
	 */
	public static PolicyChange findByPrimaryKey(long changeId) throws GenericException {
		DBean db = new DBean();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			db.connect();
			ps = db.getConnection().prepareStatement(
					"SELECT POLICY_ID FROM T_POLICY_CHANGE WHERE CHANGE_ID = ?");
			ps.setLong(1, changeId);
			rs = ps.executeQuery();
			if (!rs.next()) {
				throw new ObjectNotFoundException("T_POLICY_CHANGE CHANGE_ID = " + changeId);
			}
			PolicyChange change = new PolicyChange();
			// The change id is copied from the argument, not read from the row, because the query
			// selects only POLICY_ID.
			change.changeId = changeId;
			change.policyId = rs.getLong("POLICY_ID");
			return change;
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			Tools.clear(rs, ps, db);
		}
	}

	public long getChangeId() {
		return changeId;
	}

	public long getPolicyId() {
		return policyId;
	}
}
