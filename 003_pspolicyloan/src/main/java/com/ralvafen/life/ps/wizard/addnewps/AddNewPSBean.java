package com.ralvafen.life.ps.wizard.addnewps;

import com.ralvafen.life.bean.pub.common.AppException;
import com.ralvafen.life.bean.pub.common.DBean;
import com.ralvafen.life.bean.pub.common.ExceptionFactory;
import com.ralvafen.life.bean.pub.common.GenericException;
import com.ralvafen.life.bean.pub.common.Tools;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * Application of new policy changes.
 */
public class AddNewPSBean {

	/**
	 * A policy takes one change of a service at a time: none of its changes of the service may be
	 * unfinished, that is in none of the statuses -1 (withdrawn), 3 (effective), 4, 6 and 11.
	 * @param policyId the policy
	 * @param serviceId the service applied for
	 * @throws GenericException when one is
	 */
	public void checkExistPS(long policyId, long serviceId) throws GenericException {
		DBean db = new DBean();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			db.connect();
			ps = db.getConnection().prepareStatement("SELECT MIN(CHANGE_ID) FROM T_POLICY_CHANGE"
					+ " WHERE POLICY_ID = ? AND SERVICE_ID = ?"
					+ "   AND CHANGE_STATUS NOT IN ('-1', '3', '4', '6', '11')");
			ps.setLong(1, policyId);
			ps.setLong(2, serviceId);
			rs = ps.executeQuery();
			if (rs.next() && rs.getString(1) != null) {
				throw new AppException(1000043L, "该保单存在未完成的同类保全申请:" + rs.getString(1));
			}
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			Tools.clear(rs, ps, db);
		}
	}
}
