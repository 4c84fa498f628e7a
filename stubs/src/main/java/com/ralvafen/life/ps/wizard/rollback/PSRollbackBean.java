/*
 * Stand-in for the rollback (撤销) of the change wizard of the larger system's policy service
 * module: the change is withdrawn (CHANGE_STATUS 4) by the employee and its fees not yet
 * confirmed are cancelled (T_POLICY_FEE, FEE_STATUS 2).
 */
package com.ralvafen.life.ps.wizard.rollback;

import com.ralvafen.life.bean.pub.common.DBean;
import com.ralvafen.life.bean.pub.common.ExceptionFactory;
import com.ralvafen.life.bean.pub.common.GenericException;
import com.ralvafen.life.bean.pub.common.Tools;
import com.ralvafen.life.ps.common.framework.UnitsData;

import java.sql.PreparedStatement;

/**
 * 保全撤销.
 */
public class PSRollbackBean {

	/**
	 * @param changeId 变更ID
	 * @param empId the employee
	 * @throws GenericException
	 */
	public void rollbackChange(long changeId, long empId) throws GenericException {
		UnitsData.setPolicyChangeStatus(changeId, "4", empId);
		DBean db = new DBean();
		PreparedStatement ps = null;
		try {
			db.connect();
			ps = db.getConnection().prepareStatement("UPDATE T_POLICY_FEE SET FEE_STATUS = 2,"
					+ " CANCEL_DATE = SYSDATE, CANCEL_ID = ? WHERE CHANGE_ID = ? AND FEE_STATUS NOT IN (1, 2)");
			ps.setLong(1, empId);
			ps.setLong(2, changeId);
			ps.executeUpdate();
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			Tools.clear(null, ps, db);
		}
	}
}
