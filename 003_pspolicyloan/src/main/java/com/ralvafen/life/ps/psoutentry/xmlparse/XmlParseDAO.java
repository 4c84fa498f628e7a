package com.ralvafen.life.ps.psoutentry.xmlparse;

import com.ralvafen.life.bean.pub.common.DBean;
import com.ralvafen.life.bean.pub.common.ExceptionFactory;
import com.ralvafen.life.bean.pub.common.GenericException;
import com.ralvafen.life.bean.pub.common.Tools;
import com.ralvafen.life.bean.system.login.LifeUser;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.ejb.ObjectNotFoundException;

/**
 * Data access of the policy-service out-entry (interface) calls.
 */
public class XmlParseDAO {

	/**
	 * @param empId employee id of the operator, as text
	 * @return the operator; throws when there is no such employee
	 */
	public LifeUser getLifeUser(String empId) throws GenericException {
		DBean db = new DBean();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			db.connect();
			ps = db.getConnection().prepareStatement(
					"SELECT EMP_ID, HEAD_ID, EMP_CODE FROM T_EMPLOYEE WHERE EMP_ID = ?");
			ps.setLong(1, Long.parseLong(empId));
			rs = ps.executeQuery();
			if (!rs.next()) {
				throw new ObjectNotFoundException("T_EMPLOYEE " + empId);
			}
			return new LifeUser(rs.getLong("EMP_ID"), rs.getLong("HEAD_ID"), rs.getString("EMP_CODE"),
					null, null, null, null, null, null);
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			Tools.clear(rs, ps, db);
		}
	}
}
