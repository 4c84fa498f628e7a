/*
 * Hands one policy code to a stored procedure and returns the number the procedure sets in its
 * second, output parameter.
 */
package com.ralvafen.life.renew.turn;

import com.ralvafen.life.bean.pub.common.DBean;
import com.ralvafen.life.bean.pub.common.ExceptionFactory;
import com.ralvafen.life.bean.pub.common.GenericException;
import com.ralvafen.life.bean.pub.common.Tools;

import java.sql.CallableStatement;
import java.sql.Types;

/**
 * Turns renewal premiums through the database routine PKG_LIFE_RENEW.P_MASS_TURN_REAL_DETAIL.
 */
public class TurnRealImpl implements TurnReal {

	public long singleTurn(String policyCode) throws GenericException {
		DBean db = new DBean();
		CallableStatement cs = null;
		try {
			db.connect();
			cs = db.getConnection().prepareCall("{call PKG_LIFE_RENEW.P_MASS_TURN_REAL_DETAIL(?, ?)}");
			cs.setString(1, policyCode);
			// The output must be registered before execute, or getLong below cannot read it.
			cs.registerOutParameter(2, Types.NUMERIC);
			cs.execute();
			// getLong returns 0 when the procedure leaves the output NULL.
			return cs.getLong(2);
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			// No result set is opened, so only the statement and connection are released.
			Tools.clear(null, cs, db);
		}
	}
}
