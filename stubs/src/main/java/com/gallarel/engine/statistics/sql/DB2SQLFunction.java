/* Stand-in for the workflow engine (not in this repository): DB2SQLFunction, written from its callers. */
package com.gallarel.engine.statistics.sql;

public class DB2SQLFunction extends AbstractSQLFunction {
	public String getCurrentTime() {
		return " CURRENT TIMESTAMP ";
	}

	public String toDate(String date) {
		return " TIMESTAMP('" + date + "') ";
	}
}
