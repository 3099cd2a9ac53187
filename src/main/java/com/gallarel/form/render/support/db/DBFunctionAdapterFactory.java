/*
 * Chooses a DBFunctionAdapter for an entity by resolving its data source, then that source's
 * database type. One adapter per dialect is cached in a static map that is seeded with the Common
 * adapter. Unrecognised dialects and any class-loading failure fall back to the Common adapter.
 */
package com.gallarel.form.render.support.db;

import com.gallarel.form.api.MFormContext;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * 获取数据库函数转换对象
 *
 */
public class DBFunctionAdapterFactory {

	private static Properties properties = null;

	private static Map instances = Collections.synchronizedMap(new HashMap());
	static {
		if (properties == null) {
			try {
				instances.put("Common",
						(DBFunctionAdapter) Class.forName("com.gallarel.form.render.support.db.CommonDBFunctionAdapterImpl").newInstance());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static DBFunctionAdapter getDBFunctionAdapter(String entityName) {
		DBFunctionAdapter adapter = null;
		String dsName = MFormContext.getFormProperties().getDSNameByEntity(entityName);
		if (dsName == null || dsName.trim().length() == 0) {
			dsName = MFormContext.getFormProperties().getDSName();
		}
		String dialect = MFormContext.getFormProperties().getDBTypeByDsName(dsName);
		// An empty per-source type falls back to the global type; only a null global type becomes
		// HSQL, so an empty one ends up as Common.
		if (dialect == null || dialect.trim().length() == 0) {
			dialect = MFormContext.getFormProperties().getDbType();
		}
		if (dialect == null) {
			dialect = "HSQL";
		}
		// Matching ignores case and yields the class name prefix, e.g. oracle gives Oracle and
		// loads OracleDBFunctionAdapterImpl.
		String db = "Common";
		if (dialect.equalsIgnoreCase("Oracle")) {
			db = "Oracle";
		} else if (dialect.equalsIgnoreCase("DB2")) {
			db = "DB2";
		} else if (dialect.equalsIgnoreCase("SQLServer")) {
			db = "SQLServer";
		} else if (dialect.equalsIgnoreCase("MySQL")) {
			db = "MySQL";
		} else if (dialect.equalsIgnoreCase("PointBase")) {
			db = "PointBase";
		} else if (dialect.equalsIgnoreCase("Sybase")) {
			db = "Sybase";
		} else if (dialect.equalsIgnoreCase("HSQL")) {
			db = "HSQL";
		}
		try {
			// Adapters are cached per dialect in a synchronised map.
			if (instances.get(db) != null) {
				adapter = (DBFunctionAdapter) instances.get(db);
			} else {
				adapter = (DBFunctionAdapter) Class
						.forName("com.gallarel.form.render.support.db." + db + "DBFunctionAdapterImpl").newInstance();
				instances.put(db, adapter);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Reached when instantiation threw and left adapter null; the seeded Common entry is
		// returned instead.
		if (adapter == null) {
			adapter = (DBFunctionAdapter) instances.get("Common");
		}
		return adapter;
	}

}
