/*
 * Looks up the text value of one system parameter by its numeric id. Each call runs one query, and
 * nothing is kept between calls.
 */
package com.ralvafen.life.system.paraadmin.entity;

import com.ralvafen.life.bean.pub.common.DBean;
import com.ralvafen.life.bean.pub.common.ExceptionFactory;
import com.ralvafen.life.bean.pub.common.GenericException;
import com.ralvafen.life.bean.pub.common.Tools;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.ejb.ObjectNotFoundException;

/**
 * Reads the system parameters.
 */
public class ParaDAOImpl {

	/**
	 * @param paraId id of the parameter
	 * @return the parameter; throws when it is not defined
	 */
	public ParaModel getValue(int paraId) throws GenericException {
		DBean db = new DBean();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			db.connect();
			ps = db.getConnection().prepareStatement(
					"SELECT PARA_VALUE FROM T_PARA_DEFINE WHERE PARA_ID = ?");
			ps.setInt(1, paraId);
			rs = ps.executeQuery();
			// A missing id raises ObjectNotFoundException, which goes through the same
			// ExceptionFactory.parse as any SQL error.
			if (!rs.next()) {
				throw new ObjectNotFoundException("T_PARA_DEFINE " + paraId);
			}
			// Only the first matching row is read. A NULL PARA_VALUE is passed on as null.
			return new ParaModel(rs.getString("PARA_VALUE"));
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			// Runs after the value has been copied out of rs, so closing it loses nothing.
			Tools.clear(rs, ps, db);
		}
	}
}
