/* Stand-in for the workflow engine (not in this repository): AbstractSQLFunction, written from its callers. */
package com.gallarel.engine.statistics.sql;

import com.gallarel.engine.statistics.StatisticsVars;
import java.util.List;

/** Standard SQL; the database classes change what differs. */
public abstract class AbstractSQLFunction implements SQLFunction {
	public String getCurrentTime() {
		return " CURRENT_TIMESTAMP ";
	}

	public String toDate(String date) {
		return " DATE '" + date + "' ";
	}

	public String sum(String column) {
		return " SUM(" + column + ") ";
	}

	public String count(String column) {
		return " COUNT(" + column + ") ";
	}

	public String average(String column) {
		return " AVG(" + column + ") ";
	}

	public String min(String column) {
		return " MIN(" + column + ") ";
	}

	public String max(String column) {
		return " MAX(" + column + ") ";
	}

	public String unequal() {
		return " <> ";
	}

	public String isNull() {
		return " IS NULL ";
	}

	public String isNotNull() {
		return " IS NOT NULL ";
	}

	public String getWildCard() {
		return "%";
	}

	public String getOneCharWildCard() {
		return "_";
	}

	public String sqlcase(List<String> conditions, List<String> results) {
		StringBuffer sb = new StringBuffer(" (CASE");
		for (int i = 0; i < conditions.size(); i++) {
			sb.append(" WHEN ").append(conditions.get(i)).append(" THEN '").append(results.get(i)).append("'");
		}
		sb.append(" ELSE '").append(StatisticsVars.dimension_item_advanced_others).append("' END) ");
		return sb.toString();
	}
}
