package com.ralvafen.life.internet.pub;

import com.ralvafen.life.bean.pub.common.DBean;
import com.ralvafen.life.bean.pub.common.ExceptionFactory;
import com.ralvafen.life.bean.pub.common.GenericException;
import com.ralvafen.life.bean.pub.common.Tools;
import com.ralvafen.life.bean.pub.common.Trans;
import com.ralvafen.life.internet.ServicePub;
import com.ralvafen.life.ps.common.bvo.policy.PolicyLockBean;
import com.ralvafen.life.ps.wizard.rollback.PSRollbackBean;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;

import javax.transaction.UserTransaction;

/**
 * Work flow of the internet policy changes: the policy lock and the flow numbers (流水号) of
 * T_CS_FLOW_NO. A channel's work flow issues a flow number for a policy and a service; a change
 * the channel applies for then names it (FLOW_NO), and the flow number ends with that change.
 */
public class WorkFlow {

	/**
	 * Applies for a change of the policy POLICY_CODE, service SERVICE_ID, channel BIZ_CHANNEL
	 * (ServicePub.applyChange, which checks the flow number), in a transaction of its own.
	 * @return {RESULT:"0", CHANGE_ID, FAIL_MESSAGE:""}
	 */
	public static Map<String, Object> applyFlowCheckChange(Map map) throws Exception {
		UserTransaction trans = Trans.getUserTransaction();
		trans.begin();
		try {
			long changeId = new ServicePub().applyChange(ServicePub.getPolicyId((String) map
					.get("POLICY_CODE")), Tools.toLong((String) map.get("SERVICE_ID")), Tools
					.toLong((String) map.get("BIZ_CHANNEL")), map);
			trans.commit();
			Map<String, Object> resultMap = new HashMap<String, Object>();
			resultMap.put("RESULT", "0");
			resultMap.put("CHANGE_ID", String.valueOf(changeId));
			resultMap.put("FAIL_MESSAGE", "");
			return resultMap;
		} catch (Exception e) {
			trans.rollback();
			throw e;
		}
	}

	/**
	 * 锁定保单 for the change about to be applied (PolicyLockBean).
	 * @throws GenericException when an unfinished change holds the policy
	 */
	public static void doLockById(long policyId) throws GenericException {
		new PolicyLockBean().lockPolicy(policyId, 0L, 0L);
	}

	/**
	 * @return true when the channel's work flow issues flow numbers for the service
	 */
	public static boolean needCheckFlow(long serviceId, long bizChannel) throws GenericException {
		return count("SELECT COUNT(*) FROM T_CS_FLOW_NO WHERE SERVICE_ID = ? AND BIZ_CHANNEL = ?",
				serviceId, bizChannel) > 0;
	}

	/**
	 * @return "1" when the flow number is one of the channel's that no change has ended, else "0"
	 */
	public static String checkFlowNo(long flowNo, long bizChannel) throws GenericException {
		return count("SELECT COUNT(*) FROM T_CS_FLOW_NO WHERE FLOW_NO = ? AND BIZ_CHANNEL = ? "
				+ "AND CHANGE_ID IS NULL", flowNo, bizChannel) > 0 ? "1" : "0";
	}

	private static int count(String sql, long... keys) throws GenericException {
		DBean db = new DBean();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			db.connect();
			ps = db.getConnection().prepareStatement(sql);
			for (int i = 0; i < keys.length; i++) {
				ps.setLong(i + 1, keys[i]);
			}
			rs = ps.executeQuery();
			rs.next();
			return rs.getInt(1);
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			Tools.clear(rs, ps, db);
		}
	}

	/**
	 * After a failed application: the flow number the change ended is open again, and the change,
	 * if it was kept, is rolled back (PSRollbackBean).
	 * @throws GenericException
	 */
	public static void clearAndRollBack(long changeId, long bizChannel) throws GenericException {
		DBean db = new DBean();
		PreparedStatement ps = null;
		try {
			db.connect();
			ps = db.getConnection().prepareStatement("UPDATE T_CS_FLOW_NO SET CHANGE_ID = NULL WHERE CHANGE_ID = ? "
					+ "AND BIZ_CHANNEL = ?");
			ps.setLong(1, changeId);
			ps.setLong(2, bizChannel);
			ps.executeUpdate();
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			Tools.clear(null, ps, db);
		}
		if (count("SELECT COUNT(*) FROM T_POLICY_CHANGE WHERE CHANGE_ID = ?", changeId) > 0) {
			new PSRollbackBean().rollbackChange(changeId, 0L);
		}
	}
}
