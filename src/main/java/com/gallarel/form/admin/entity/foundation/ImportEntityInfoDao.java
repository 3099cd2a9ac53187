package com.gallarel.form.admin.entity.foundation;

import java.sql.Connection;
import java.sql.SQLException;

import org.springframework.stereotype.Repository;

/**
 * Connection handling for importing entities from a data source's tables.
 */
@Repository
public class ImportEntityInfoDao {
	/** Closes the connection; a null connection (none was opened) is left alone. */
	public void closeConnection(Connection conn) {
		if (conn == null) {
			return;
		}
		try {
			conn.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
