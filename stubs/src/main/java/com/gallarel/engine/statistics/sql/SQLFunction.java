/* Stand-in for the workflow engine (not in this repository): SQLFunction, written from its callers. */
package com.gallarel.engine.statistics.sql;

import java.util.List;

/** SQL pieces that differ between databases, for the statistics queries. */
public interface SQLFunction {
	String getCurrentTime();

	String toDate(String date);

	String sum(String column);

	String count(String column);

	String average(String column);

	String min(String column);

	String max(String column);

	String unequal();

	String isNull();

	String isNotNull();

	String getWildCard();

	String getOneCharWildCard();

	String sqlcase(List<String> conditions, List<String> results);
}
