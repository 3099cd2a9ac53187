/* Stand-in for the workflow engine (not in this repository): SQLServerSQLFunction, written from its callers. */
package com.gallarel.engine.statistics.sql;

public class SQLServerSQLFunction extends AbstractSQLFunction {
	public String getCurrentTime() {
		return " GETDATE() ";
	}

	public String toDate(String date) {
		return " CONVERT(datetime,'" + date + "') ";
	}
}
