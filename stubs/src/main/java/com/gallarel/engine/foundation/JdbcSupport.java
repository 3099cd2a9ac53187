/* Stand-in for the workflow engine (not in this repository): JdbcSupport, the plain JDBC helpers its stores share. */
package com.gallarel.engine.foundation;

import com.gallarel.engine.foundation.config.MFSystemProperties;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JdbcSupport {
	public static Connection open() throws MFFoundationException {
		try {
			Connection conn = MFSystemProperties.getInstance().getConnection();
			conn.setAutoCommit(false);
			return conn;
		} catch (SQLException e) {
			throw new MFFoundationException("Unable to open the engine database", e);
		}
	}

	public static void commit(Connection conn) throws MFFoundationException {
		try {
			conn.commit();
		} catch (SQLException e) {
			throw new MFFoundationException("Unable to commit", e);
		}
	}

	public static void close(Connection conn) {
		if (conn == null) {
			return;
		}
		try {
			if (!conn.getAutoCommit()) {
				conn.rollback();
			}
			conn.close();
		} catch (SQLException e) {
		}
	}

	public static int update(Connection conn, String sql, Object... params) throws MFFoundationException {
		PreparedStatement stmt = null;
		try {
			stmt = conn.prepareStatement(sql);
			for (int i = 0; i < params.length; i++) {
				stmt.setObject(i + 1, params[i]);
			}
			return stmt.executeUpdate();
		} catch (SQLException e) {
			throw new MFFoundationException("SQL failed: " + sql, e);
		} finally {
			closeQuietly(stmt, null);
		}
	}

	/** Rows as maps keyed by upper-case column label. */
	public static List<Map<String, Object>> query(Connection conn, String sql, Object... params) throws MFFoundationException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = conn.prepareStatement(sql);
			for (int i = 0; i < params.length; i++) {
				stmt.setObject(i + 1, params[i]);
			}
			rs = stmt.executeQuery();
			ResultSetMetaData md = rs.getMetaData();
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			while (rs.next()) {
				Map<String, Object> row = new HashMap<String, Object>();
				for (int i = 1; i <= md.getColumnCount(); i++) {
					row.put(md.getColumnLabel(i).toUpperCase(), rs.getObject(i));
				}
				rows.add(row);
			}
			return rows;
		} catch (SQLException e) {
			throw new MFFoundationException("SQL failed: " + sql, e);
		} finally {
			closeQuietly(stmt, rs);
		}
	}

	public static Object value(Connection conn, String sql, Object... params) throws MFFoundationException {
		List<Map<String, Object>> rows = query(conn, sql, params);
		if (rows.isEmpty() || rows.get(0).isEmpty()) {
			return null;
		}
		return rows.get(0).values().iterator().next();
	}

	public static int count(Connection conn, String sql, Object... params) throws MFFoundationException {
		Object v = value(conn, sql, params);
		return v == null ? 0 : ((Number) v).intValue();
	}

	private static void closeQuietly(PreparedStatement stmt, ResultSet rs) {
		try {
			if (rs != null) {
				rs.close();
			}
			if (stmt != null) {
				stmt.close();
			}
		} catch (SQLException e) {
		}
	}
}
