package com.ralvafen.life.bean.pub.dao;

import com.ralvafen.life.bean.pub.common.DBean;
import com.ralvafen.life.bean.pub.common.ExceptionFactory;
import com.ralvafen.life.bean.pub.common.GenericException;
import com.ralvafen.life.bean.pub.common.Tools;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.ejb.ObjectNotFoundException;

/**
 * Policy record: the policy type of the policy master (T_CONTRACT_MASTER).
 */
public class Policy {
	private String policyType;

	/**
	 * @param policyId policy id
	 * @return the policy's record
	 * @throws GenericException also when the policy does not exist
	 */
	public static Policy findByPrimaryKey(long policyId) throws GenericException {
		DBean db = new DBean();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			db.connect();
			ps = db.getConnection().prepareStatement(
					"SELECT POLICY_TYPE FROM T_CONTRACT_MASTER WHERE POLICY_ID = ?");
			ps.setLong(1, policyId);
			rs = ps.executeQuery();
			if (!rs.next()) {
				throw new ObjectNotFoundException("T_CONTRACT_MASTER POLICY_ID = " + policyId);
			}
			Policy policy = new Policy();
			policy.policyType = rs.getString("POLICY_TYPE");
			return policy;
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			Tools.clear(rs, ps, db);
		}
	}

	public String getPolicyType() {
		return policyType;
	}
}
