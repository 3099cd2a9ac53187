package com.gallarel.servlet;

import com.gallarel.commonservice.data.DataSourceSettings;

import java.sql.Connection;
import java.sql.ResultSet;

/** The database of the settings file, as the tests read and prepare it. */
public final class TestDatabase {

	private TestDatabase() {
	}

	/** The first value of the first row the query gives, as text; null when there is none. */
	public static String value(String sql) throws Exception {
		Connection conn = DataSourceSettings.getConnection();
		try {
			ResultSet rs = conn.createStatement().executeQuery(sql);
			return rs.next() ? rs.getString(1) : null;
		} finally {
			conn.close();
		}
	}

	public static void execute(String sql) throws Exception {
		Connection conn = DataSourceSettings.getConnection();
		try {
			conn.createStatement().execute(sql);
		} finally {
			conn.close();
		}
	}
}
