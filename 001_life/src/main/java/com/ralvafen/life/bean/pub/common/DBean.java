package com.ralvafen.life.bean.pub.common;

import com.ralvafen.life.bean.pub.common.internal.DBConnection;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;

/**
 * Access to the database connection of the current thread (DBConnection): connect, then
 * getConnection, and close (Tools.clear) when done. The DBeans of a thread share one
 * connection, which stays open while one of them is connected or a transaction runs.
 */
public class DBean {
	private Connection connection = null;

	/**
	 * Takes the thread's connection, opening it if needed.
	 * @throws SQLException
	 * @throws IOException when db.properties cannot be read
	 */
	public void connect() throws SQLException, IOException {
		if (connection == null) {
			connection = DBConnection.use();
		}
	}

	/**
	 * @return the connection taken by connect, null before it
	 */
	public Connection getConnection() {
		return connection;
	}

	/**
	 * Gives the connection back; the last DBean closes it unless a transaction runs.
	 */
	public void close() {
		if (connection != null) {
			DBConnection.release(connection);
			connection = null;
		}
	}

	/**
	 * Releases the thread's connection if no DBean uses it and no transaction runs.
	 */
	public static void destroyConnection() {
		DBConnection.closeIfIdle();
	}
}
