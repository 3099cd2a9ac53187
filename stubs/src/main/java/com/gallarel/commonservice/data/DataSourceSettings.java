package com.gallarel.commonservice.data;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * Stand-in part of the platform's data service: reads the database settings (the element
 * "database" of the settings file matrix-form.xml) as the properties db.driver, db.url, db.user,
 * db.password and db.dialect, for Spring's data source and for the stand-ins that use JDBC.
 */
public class DataSourceSettings {

	private static final String SETTINGS_FILE = "matrix-form.xml";

	private static Properties settings;

	public static synchronized Properties load() {
		if (settings == null) {
			Properties props = new Properties();
			ClassLoader loader = Thread.currentThread().getContextClassLoader();
			if (loader == null) {
				loader = DataSourceSettings.class.getClassLoader();
			}
			try (InputStream in = loader.getResourceAsStream(SETTINGS_FILE)) {
				if (in == null) {
					throw new IllegalStateException("settings file not found: " + SETTINGS_FILE);
				}
				Element database = new SAXReader().read(in).getRootElement().element("database");
				if (database == null) {
					throw new IllegalStateException("no database element in " + SETTINGS_FILE);
				}
				for (String key : new String[] { "driver", "url", "user", "password", "dialect" }) {
					String value = database.elementTextTrim(key);
					props.setProperty("db." + key, value == null ? "" : value);
				}
			} catch (RuntimeException e) {
				throw e;
			} catch (Exception e) {
				throw new IllegalStateException("cannot read " + SETTINGS_FILE, e);
			}
			settings = props;
		}
		return settings;
	}

	public static Connection getConnection() throws SQLException {
		Properties props = load();
		try {
			Class.forName(props.getProperty("db.driver"));
		} catch (ClassNotFoundException e) {
			throw new SQLException("database driver not found: " + props.getProperty("db.driver"), e);
		}
		return DriverManager.getConnection(props.getProperty("db.url"), props.getProperty("db.user"),
				props.getProperty("db.password"));
	}
}
