package standin.oracle.plsql;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.h2.tools.SimpleResultSet;

/**
 * Part of the stand-in for the Oracle PL/SQL packages of the larger system's database (no package of
 * its own): what the package classes of this folder share. Statements run on the connection H2 hands
 * the routine, so they join the caller's transaction, and take their values as bind parameters. A
 * CALL reads its OUT parameters from the routine's result set: one row, column i holding parameter i.
 */
final class Sql {

	/** URL of the connection H2 passes when it only asks a routine for its result columns. */
	private static final String COLUMN_LIST = "jdbc:columnlist:connection";

	private Sql() {
	}

	/**
	 * The result columns P1..Pn of a CALL, of the given java.sql.Types, without a row.
	 */
	static SimpleResultSet out(int... types) {
		SimpleResultSet rs = new SimpleResultSet();
		for (int i = 0; i < types.length; i++) {
			rs.addColumn("P" + (i + 1), types[i], 38, 10);
		}
		return rs;
	}

	/**
	 * True on H2's column-list pass, when the routine must only return its columns and do nothing
	 * else.
	 */
	static boolean columnList(Connection conn) throws SQLException {
		return COLUMN_LIST.equals(conn.getMetaData().getURL());
	}

	/**
	 * Runs an INSERT, UPDATE or DELETE and returns the number of rows it touched.
	 */
	static int update(Connection conn, String sql, Object... params) throws SQLException {
		PreparedStatement ps = prepare(conn, sql, params);
		try {
			return ps.executeUpdate();
		} finally {
			ps.close();
		}
	}

	/**
	 * The first row of a query, or null when it has none.
	 */
	static Object[] row(Connection conn, String sql, Object... params) throws SQLException {
		PreparedStatement ps = prepare(conn, sql, params);
		try {
			ResultSet rs = ps.executeQuery();
			if (!rs.next()) {
				return null;
			}
			Object[] row = new Object[rs.getMetaData().getColumnCount()];
			for (int i = 0; i < row.length; i++) {
				row[i] = rs.getObject(i + 1);
			}
			return row;
		} finally {
			ps.close();
		}
	}

	private static PreparedStatement prepare(Connection conn, String sql, Object... params) throws SQLException {
		PreparedStatement ps = conn.prepareStatement(sql);
		for (int i = 0; i < params.length; i++) {
			ps.setObject(i + 1, params[i]);
		}
		return ps;
	}
}
