package com.gallarel.extention;

import com.gallarel.commonservice.data.DataSourceSettings;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * JDBC connections to the program's database, one per thread: getConnection hands out the thread's
 * connection (opening it when there is none or it was closed), initConnection opens a fresh one and
 * closeConnection closes it. The database is the one of the settings file (DataSourceSettings).
 */
public class DBHelper {
	private static final ThreadLocal<Connection> CONNECTION = new ThreadLocal<Connection>();

	private static Connection open() {
		try {
			return DataSourceSettings.getConnection();
		} catch (SQLException e) {
			throw new IllegalStateException("unable to connect to the database", e);
		}
	}

	public static Connection getConnection() {
		Connection conn = CONNECTION.get();
		try {
			if (conn == null || conn.isClosed()) {
				conn = open();
				CONNECTION.set(conn);
			}
		} catch (SQLException e) {
			conn = open();
			CONNECTION.set(conn);
		}
		return conn;
	}

	/** The organization tables lie in the same database. */
	public static Connection getOrgConnection() {
		return getConnection();
	}

	public static void initConnection() {
		closeConnection();
		CONNECTION.set(open());
	}

	public static void closeConnection() {
		Connection conn = CONNECTION.get();
		CONNECTION.remove();
		if (conn != null) {
			try {
				conn.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
}
