package com.ralvafen.life.bean.pub.common.internal;

import com.ralvafen.life.bean.pub.common.Log;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;
import java.util.Scanner;

/**
 * The JDBC connection of the current thread, shared by its DBeans and its transaction. It is
 * opened with DriverManager from the classpath file db.properties (db.url, db.user,
 * db.password) and closed when no DBean uses it and no transaction runs. The first connection
 * the JVM opens runs the schema script db.schema names.
 */
public class DBConnection {
	private static final ThreadLocal<DBConnection> CURRENT = new ThreadLocal<DBConnection>();
	private static boolean schemaRun = false;

	private final Connection connection;
	/** Connected DBeans not closed yet. */
	private int users = 0;
	private boolean inTransaction = false;

	private DBConnection(Connection connection) {
		this.connection = connection;
	}

	/**
	 * The thread's connection for one more DBean, opened when the thread has none.
	 * @return the connection
	 * @throws SQLException
	 * @throws IOException when db.properties or the schema script cannot be read
	 */
	public static Connection use() throws SQLException, IOException {
		DBConnection current = current();
		current.users++;
		return current.connection;
	}

	/**
	 * One DBean less on the connection; the last one closes it unless a transaction runs.
	 * @param connection the connection the DBean got from use
	 */
	public static void release(Connection connection) {
		DBConnection current = CURRENT.get();
		if (current != null && current.connection == connection) {
			current.users--;
			closeIfIdle();
		}
	}

	/**
	 * Closes the thread's connection when no DBean uses it and no transaction runs.
	 */
	public static void closeIfIdle() {
		DBConnection current = CURRENT.get();
		if (current != null && current.users <= 0 && !current.inTransaction) {
			destroy();
		}
	}

	/**
	 * @return whether a transaction runs on the thread's connection
	 */
	public static boolean inTransaction() {
		DBConnection current = CURRENT.get();
		return current != null && current.inTransaction;
	}

	/**
	 * Starts a transaction: autocommit is off until end.
	 * @throws SQLException
	 * @throws IOException
	 */
	public static void begin() throws SQLException, IOException {
		DBConnection current = current();
		current.connection.setAutoCommit(false);
		current.inTransaction = true;
	}

	/**
	 * Commits or rolls back the running transaction and turns autocommit back on. When that
	 * fails, the transaction still runs, so the caller can roll it back.
	 * @param commit true to commit, false to roll back
	 * @throws SQLException
	 */
	public static void end(boolean commit) throws SQLException {
		DBConnection current = CURRENT.get();
		try {
			if (commit) {
				current.connection.commit();
			} else {
				current.connection.rollback();
			}
			current.connection.setAutoCommit(true);
			current.inTransaction = false;
		} finally {
			closeIfIdle();
		}
	}

	/**
	 * Releases the thread's connection whoever uses it; a transaction left running is rolled
	 * back.
	 */
	public static void destroy() {
		DBConnection current = CURRENT.get();
		if (current == null) {
			return;
		}
		CURRENT.remove();
		try {
			try {
				if (current.inTransaction) {
					current.connection.rollback();
				}
			} finally {
				current.connection.close();
			}
		} catch (SQLException e) {
			Log.error(e.getMessage());
		}
	}

	private static DBConnection current() throws SQLException, IOException {
		DBConnection current = CURRENT.get();
		if (current == null) {
			Properties settings = new Properties();
			InputStream in = DBConnection.class.getResourceAsStream("/db.properties");
			try {
				settings.load(in);
			} finally {
				in.close();
			}
			Connection connection = DriverManager.getConnection(settings.getProperty("db.url"),
					settings.getProperty("db.user"), settings.getProperty("db.password"));
			try {
				runSchema(connection, settings.getProperty("db.schema"));
			} catch (Exception e) {
				connection.close();
				throw e;
			}
			current = new DBConnection(connection);
			CURRENT.set(current);
		}
		return current;
	}

	/**
	 * Runs the schema script once per JVM: statements end with ';' at line end, chunks holding
	 * only blanks and comment lines are skipped.
	 */
	private static synchronized void runSchema(Connection connection, String script)
			throws SQLException, IOException {
		if (schemaRun) {
			return;
		}
		InputStream in = DBConnection.class.getResourceAsStream("/" + script);
		String text;
		try {
			text = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		} finally {
			in.close();
		}
		Statement st = connection.createStatement();
		try {
			for (String sql : text.split("(?m);[ \\t]*$")) {
				if (sql.replaceAll("(?m)^\\s*--.*$", "").trim().length() > 0) {
					st.execute(sql);
				}
			}
		} finally {
			st.close();
		}
		schemaRun = true;
	}
}
