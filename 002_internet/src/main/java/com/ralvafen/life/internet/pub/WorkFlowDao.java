package com.ralvafen.life.internet.pub;

import com.ralvafen.life.bean.pub.common.AppException;
import com.ralvafen.life.bean.pub.common.DBean;
import com.ralvafen.life.bean.pub.common.ExceptionFactory;
import com.ralvafen.life.bean.pub.common.GenericException;
import com.ralvafen.life.bean.pub.common.Tools;

import java.sql.PreparedStatement;
import java.util.Map;

/**
 * Persistence of the work flow (WorkFlow): the flow numbers of T_CS_FLOW_NO.
 */
public class WorkFlowDao {

	/**
	 * Ends the flow number with the change applied for under it.
	 * @param policyId the policy the flow number was issued for
	 * @param map not read
	 * @throws GenericException AppException 1000043 when the channel issued no such open flow
	 *             number for the policy
	 */
	public static void endFlowNo(long policyId, long flowNo, long bizChannel, long changeId,
			Map<String, Object> map) throws GenericException {
		DBean db = new DBean();
		PreparedStatement ps = null;
		try {
			db.connect();
			ps = db.getConnection().prepareStatement("UPDATE T_CS_FLOW_NO SET CHANGE_ID = ? "
					+ "WHERE FLOW_NO = ? AND BIZ_CHANNEL = ? AND POLICY_ID = ? AND CHANGE_ID IS NULL");
			ps.setLong(1, changeId);
			ps.setLong(2, flowNo);
			ps.setLong(3, bizChannel);
			ps.setLong(4, policyId);
			if (ps.executeUpdate() == 0) {
				throw new AppException(1000043L, "流水号与保单不符！");
			}
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			Tools.clear(null, ps, db);
		}
	}
}
