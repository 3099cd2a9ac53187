// Stand-in for the platform's entity SQL helper: the alias a table's root row has in generated SQL,
// which is the table's own name.
package com.gallarel.commonservice.extra.table;

public class MatrixEntitySqlUtil {

	private static final MatrixEntitySqlUtil INSTANCE = new MatrixEntitySqlUtil();

	/** The helper for a data source; there is only the default one (null). */
	public static MatrixEntitySqlUtil getInstance(String dsName) {
		return INSTANCE;
	}

	public String getRootAlias(String tableName) {
		return tableName;
	}
}
