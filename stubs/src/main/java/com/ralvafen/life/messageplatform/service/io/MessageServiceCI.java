/*
 * Stand-in for the message platform of the larger system (its SMS and mail gateways are not part
 * of this project): each message it is asked to send is recorded (T_PS_MESSAGE) with the status
 * the change has then, which tells whether it took effect or was withdrawn.
 */
package com.ralvafen.life.messageplatform.service.io;

import com.ralvafen.life.bean.pub.common.DBean;
import com.ralvafen.life.bean.pub.common.ExceptionFactory;
import com.ralvafen.life.bean.pub.common.GenericException;
import com.ralvafen.life.bean.pub.common.Tools;

import java.math.BigDecimal;
import java.sql.PreparedStatement;

/**
 * 消息平台.
 */
public class MessageServiceCI {

	/**
	 * 生成保全消息.
	 * @param changeId 变更ID
	 * @param empId the employee
	 * @throws GenericException
	 */
	public static void generatePSEffectMessage(BigDecimal changeId, BigDecimal empId) throws GenericException {
		DBean db = new DBean();
		PreparedStatement ps = null;
		try {
			db.connect();
			ps = db.getConnection().prepareStatement("INSERT INTO T_PS_MESSAGE (CHANGE_ID, CHANGE_STATUS,"
					+ " EMP_ID, INSERT_TIME) SELECT CHANGE_ID, CHANGE_STATUS, ?, SYSDATE FROM T_POLICY_CHANGE"
					+ " WHERE CHANGE_ID = ?");
			ps.setBigDecimal(1, empId);
			ps.setBigDecimal(2, changeId);
			ps.executeUpdate();
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			Tools.clear(null, ps, db);
		}
	}
}
