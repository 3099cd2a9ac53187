/* Stand-in for the workflow engine (not in this repository): MFSystemProperties, written from its callers. */
package com.gallarel.engine.foundation.config;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

import com.gallarel.commonservice.data.DataSourceSettings;

/**
 * Engine settings: the database of the settings file (DataSourceSettings: db.url, db.user,
 * db.password, db.driver).
 */
public class MFSystemProperties {
	private static MFSystemProperties instance;

	private final Properties props = new Properties();
	private OrganizationTable organizationTable;

	private MFSystemProperties() {
		props.putAll(DataSourceSettings.load());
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
		return DataSourceSettings.getConnection();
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

	/** The role catalog at the top of the role trees, the one the console's role selection lists (rolemgr). */
	public String getRoleRootValue() {
		return "rolemgr";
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
