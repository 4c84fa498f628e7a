/*
 * Reads the next value of a named database sequence over the calling thread's connection, taking
 * it through a DBean that the finally block closes on every path.
 */
package com.ralvafen.life.bean.pub.common;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * Database sequences.
 */
public class Sequ {

	/**
	 * @param sequenceName name of the sequence
	 * @return its next value
	 * @throws GenericException
	 */
	public static long getSequence(String sequenceName) throws GenericException {
		DBean db = new DBean();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			// The name is put into the SQL text, not bound, so only a letter followed by letters,
			// digits, _, $ or # passes; "S_DOC_SEQ" passes, while "S DOC" throws and leaves as a
			// SysException.
			if (!sequenceName.matches("[A-Za-z][A-Za-z0-9_$#]*")) {
				throw new IllegalArgumentException("Not a sequence name: " + sequenceName);
			}
			db.connect();
			ps = db.getConnection().prepareStatement("SELECT " + sequenceName + ".NEXTVAL FROM DUAL");
			rs = ps.executeQuery();
			rs.next();
			return rs.getLong(1);
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			Tools.clear(rs, ps, db);
		}
	}
}
