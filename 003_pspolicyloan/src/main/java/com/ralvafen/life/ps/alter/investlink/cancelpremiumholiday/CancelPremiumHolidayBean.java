package com.ralvafen.life.ps.alter.investlink.cancelpremiumholiday;

import com.ralvafen.life.bean.pub.common.DBean;
import com.ralvafen.life.bean.pub.common.ExceptionFactory;
import com.ralvafen.life.bean.pub.common.GenericException;
import com.ralvafen.life.bean.pub.common.Tools;

import java.sql.Connection;
import java.sql.PreparedStatement;

/**
 * 终止保费假期: ends the premium holiday of a policy (HOLIDAY_INDI 'Y').
 */
public class CancelPremiumHolidayBean {

	/**
	 * Logs the policy's holiday flag before ('1') and after ('2') the change in T_CONTRACT_LOG and
	 * ends the holiday.
	 * @param changeId 变更ID
	 * @param policyId 保单ID
	 * @throws GenericException
	 */
	public void endPremHoliday(long changeId, long policyId) throws GenericException {
		DBean db = new DBean();
		PreparedStatement ps = null;
		try {
			db.connect();
			Connection conn = db.getConnection();
			ps = conn.prepareStatement("INSERT INTO T_CONTRACT_LOG (CHANGE_ID, POLICY_ID, OLD_NEW, "
					+ "HOLIDAY_INDI) SELECT ?, POLICY_ID, ?, NVL(?, HOLIDAY_INDI) FROM T_CONTRACT_MASTER "
					+ "WHERE POLICY_ID = ?");
			ps.setLong(1, changeId);
			ps.setString(2, "1");
			ps.setString(3, null);
			ps.setLong(4, policyId);
			ps.addBatch();
			ps.setString(2, "2");
			ps.setString(3, "N");
			ps.addBatch();
			ps.executeBatch();
			ps.close();
			ps = conn.prepareStatement("UPDATE T_CONTRACT_MASTER SET HOLIDAY_INDI = 'N' WHERE POLICY_ID = ?");
			ps.setLong(1, policyId);
			ps.executeUpdate();
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			Tools.clear(null, ps, db);
		}
	}
}
