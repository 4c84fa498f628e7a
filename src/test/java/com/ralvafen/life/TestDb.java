package com.ralvafen.life;

import com.ralvafen.life.bean.pub.common.DBean;
import com.ralvafen.life.bean.pub.common.Tools;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

/**
 * The tests' access to the in-memory database: every test starts from empty tables holding only
 * the schema's code rows, then inserts the rows its job reads.
 */
public final class TestDb {

	private TestDb() {
	}

	/**
	 * Empties every table and puts the schema's code rows (its MERGE statements) back.
	 */
	public static void reset() throws Exception {
		List<Map<String, Object>> tables = rows("SELECT TABLE_NAME FROM INFORMATION_SCHEMA.TABLES"
				+ " WHERE TABLE_SCHEMA = 'PUBLIC' AND TABLE_TYPE = 'BASE TABLE'");
		for (Map<String, Object> table : tables) {
			exec("TRUNCATE TABLE " + table.get("TABLE_NAME"));
		}
		InputStream in = TestDb.class.getResourceAsStream("/schema.sql");
		String script = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		in.close();
		for (String sql : script.split("(?m);[ \\t]*$")) {
			if (sql.trim().startsWith("MERGE")) {
				exec(sql);
			}
		}
	}

	/**
	 * Inserts one row, e.g. insert("T_BANK", "BANK_CODE, BANK_NAME", "01", "工商银行").
	 */
	public static void insert(String table, String columns, Object... values) throws Exception {
		StringBuilder marks = new StringBuilder();
		for (int i = 0; i < values.length; i++) {
			marks.append(i == 0 ? "?" : ", ?");
		}
		exec("INSERT INTO " + table + " (" + columns + ") VALUES (" + marks + ")", values);
	}

	/**
	 * Runs one statement with bound values.
	 * @return the number of rows changed
	 */
	public static int exec(String sql, Object... values) throws Exception {
		DBean db = new DBean();
		PreparedStatement ps = null;
		try {
			ps = prepare(db, sql, values);
			return ps.executeUpdate();
		} finally {
			Tools.clear(null, ps, db);
		}
	}

	/**
	 * @return the first column of the first row, null without rows
	 */
	public static Object value(String sql, Object... values) throws Exception {
		List<Map<String, Object>> rows = rows(sql, values);
		return rows.isEmpty() ? null : rows.get(0).values().iterator().next();
	}

	/**
	 * @return every row, as a map keyed by column label in select order
	 */
	public static List<Map<String, Object>> rows(String sql, Object... values) throws Exception {
		DBean db = new DBean();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = prepare(db, sql, values);
			rs = ps.executeQuery();
			ResultSetMetaData meta = rs.getMetaData();
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			while (rs.next()) {
				Map<String, Object> row = new LinkedHashMap<String, Object>();
				for (int i = 1; i <= meta.getColumnCount(); i++) {
					row.put(meta.getColumnLabel(i), rs.getObject(i));
				}
				rows.add(row);
			}
			return rows;
		} finally {
			Tools.clear(rs, ps, db);
		}
	}

	/**
	 * @param text yyyy-MM-dd
	 */
	public static Timestamp date(String text) {
		return Timestamp.valueOf(text + " 00:00:00");
	}

	private static PreparedStatement prepare(DBean db, String sql, Object[] values) throws Exception {
		db.connect();
		Connection conn = db.getConnection();
		PreparedStatement ps = conn.prepareStatement(sql);
		for (int i = 0; i < values.length; i++) {
			ps.setObject(i + 1, values[i]);
		}
		return ps;
	}
}
