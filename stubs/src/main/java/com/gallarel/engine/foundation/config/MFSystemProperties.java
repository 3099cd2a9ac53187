/* Stand-in for the workflow engine (not in this repository): MFSystemProperties, written from its callers. */
package com.gallarel.engine.foundation.config;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

/**
 * Engine settings. The database is read from form.properties on the classpath (db.url, db.user,
 * db.password, db.driver), with the local MariaDB as default.
 */
public class MFSystemProperties {
	private static MFSystemProperties instance;

	private final Properties props = new Properties();
	private OrganizationTable organizationTable;

	private MFSystemProperties() {
		InputStream in = MFSystemProperties.class.getClassLoader().getResourceAsStream("form.properties");
		if (in != null) {
			try {
				props.load(in);
			} catch (IOException e) {
				throw new IllegalStateException("form.properties cannot be read", e);
			} finally {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	public static synchronized MFSystemProperties getInstance() {
		if (instance == null) {
			instance = new MFSystemProperties();
		}
		return instance;
	}

	public String getProperty(String key, String defaultValue) {
		String value = props.getProperty(key);
		return value == null || value.trim().length() == 0 ? defaultValue : value.trim();
	}

	/** A new JDBC connection to the engine's database; the caller closes it. */
	public Connection getConnection() throws SQLException {
		try {
			Class.forName(getProperty("db.driver", "org.mariadb.jdbc.Driver"));
		} catch (ClassNotFoundException e) {
			throw new SQLException("JDBC driver not found", e);
		}
		String password = props.getProperty("db.password");
		return DriverManager.getConnection(getProperty("db.url", "jdbc:mariadb://127.0.0.1:3306/test"),
				getProperty("db.user", "root"), password == null ? "" : password.trim());
	}

	public RDBMSType getRDBMSType() {
		return RDBMSType.MYSQL;
	}

	public String getSchema() {
		return "";
	}

	public String getOrgSchema() {
		return "";
	}

	public String getDepRootValue() {
		return "root";
	}

	public String getRoleRootValue() {
		return "root";
	}

	public String getSystemAdmin() {
		return "SysAdmin";
	}

	public boolean isLocalTX() {
		return true;
	}

	public synchronized OrganizationTable getOrganizationTable() {
		if (organizationTable == null) {
			organizationTable = new OrganizationTable("org_mapping.xml");
		}
		return organizationTable;
	}
}
