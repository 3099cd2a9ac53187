package com.gallarel.extention;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

/**
 * JDBC connections to the program's database, one per thread: getConnection hands out the thread's
 * connection (opening it when there is none or it was closed), initConnection opens a fresh one and
 * closeConnection closes it. Settings come from form.properties (db.url, db.user, db.password,
 * db.driver).
 */
public class DBHelper {
	private static final ThreadLocal<Connection> CONNECTION = new ThreadLocal<Connection>();
	private static Properties settings;

	private static synchronized Properties settings() {
		if (settings == null) {
			Properties p = new Properties();
			InputStream in = DBHelper.class.getClassLoader().getResourceAsStream("form.properties");
			try {
				if (in != null) {
					p.load(in);
					in.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			settings = p;
		}
		return settings;
	}

	private static Connection open() {
		Properties p = settings();
		try {
			Class.forName(p.getProperty("db.driver", "org.mariadb.jdbc.Driver"));
			return DriverManager.getConnection(p.getProperty("db.url", "jdbc:mariadb://127.0.0.1:3306/test"),
					p.getProperty("db.user", "root"), p.getProperty("db.password", ""));
		} catch (Exception e) {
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
