/* Stand-in for the workflow engine (not in this repository): OracleSQLFunction, written from its callers. */
package com.gallarel.engine.statistics.sql;

public class OracleSQLFunction extends AbstractSQLFunction {
	public String getCurrentTime() {
		return " SYSDATE ";
	}

	public String toDate(String date) {
		return " TO_DATE('" + date + "','YYYY-MM-DD HH24:MI:SS') ";
	}
}
