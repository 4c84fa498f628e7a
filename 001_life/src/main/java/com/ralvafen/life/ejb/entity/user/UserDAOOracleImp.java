/*
 * Loads a staff user by employee id from T_EMPLOYEE, turning every failure into a
 * GenericException.
 */
package com.ralvafen.life.ejb.entity.user;

import com.ralvafen.life.bean.pub.common.DBean;
import com.ralvafen.life.bean.pub.common.ExceptionFactory;
import com.ralvafen.life.bean.pub.common.GenericException;
import com.ralvafen.life.bean.pub.common.Tools;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.ejb.ObjectNotFoundException;

public class UserDAOOracleImp implements UserDAO {

	public UserModel load(UserPK pk) throws GenericException {
		DBean db = new DBean();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			db.connect();
			ps = db.getConnection().prepareStatement("SELECT * FROM T_EMPLOYEE WHERE EMP_ID = ?");
			ps.setLong(1, pk.getUserId());
			rs = ps.executeQuery();
			// No row means no such employee. The ObjectNotFoundException thrown here goes through
			// the same catch and ExceptionFactory.parse as any SQL error.
			if (!rs.next()) {
				throw new ObjectNotFoundException("T_EMPLOYEE " + pk.getUserId());
			}
			return new UserModel(rs);
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			// The UserModel is built from rs before this runs, so closing the result set,
			// statement and connection is done only after the row has been read.
			Tools.clear(rs, ps, db);
		}
	}
}
