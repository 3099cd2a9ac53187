/*
 * Builds MySQL SQL fragments as plain strings for the statistics engine: the current time,
 * datetime and decimal conversions, IFNULL, and CASE bucketing. Arguments are concatenated
 * unchanged, so callers must pass text that is already valid where it lands.
 */
package com.gallarel.statistic.admin.sql;

import com.gallarel.statistic.admin.StatisticsVars;
import com.gallarel.engine.statistics.sql.AbstractSQLFunction;

import java.util.List;

/**
 *
 * MySQL数据库的函数定义类
 *
 */
public class MYSQLFunction extends AbstractSQLFunction {



	@Override
	public String getCurrentTime() {
		return " now() ";
	}

	/**
	 * Wraps the value in quotes and converts it, e.g. toDate("x") gives " convert('x',datetime) ";
	 * toTime and toTimeVariable build the same expression.
	 */
	@Override
	public String toDate(String date){
		StringBuffer sb = new StringBuffer();
		sb.append(" convert('");
		sb.append(date);
		sb.append("',datetime) ");
		return sb.toString();
	}



	public String toTime(String time){
		StringBuffer sb = new StringBuffer();
		sb.append(" convert('");
		sb.append(time);
		sb.append("',datetime) ");
		return sb.toString();
	}


	public String nvl(String value1, String value2) {

		return "IFNULL(" + value1 + ","
				+ value2 + ")";
	}

	/**
	 * Condition i pairs with result i, so results needs at least as many entries as conditions;
	 * each result is quoted, and unmatched rows fall into the ELSE bucket named by
	 * StatisticsVars.dimension_item_advanced_others.
	 */
	@Override
	public String sqlcase(List<String> condions,List<String> results){
		StringBuffer sb = new StringBuffer();

		sb.append(" (CASE");
		for(int i=0;i<condions.size();i++){
			sb.append(" WHEN ");
			sb.append(condions.get(i));
			sb.append(" THEN '");
			sb.append(results.get(i));
			sb.append("'");
		}
		sb.append(" ELSE '");
		sb.append(StatisticsVars.dimension_item_advanced_others);
		sb.append("' END) ");
		return sb.toString();
	}

	/**
	 * Unlike the date helpers, the argument stays unquoted, so it can be a column or expression;
	 * the result has two decimal places.
	 */
	public String toNumberVariable(String numberVariable){
		StringBuffer sb = new StringBuffer();

		sb.append(" convert(");
		sb.append(numberVariable);
		sb.append(",decimal(18,2)) ");
		return sb.toString();
	}

	public String toTimeVariable(String timeVariable){
		StringBuffer sb = new StringBuffer();

		sb.append(" convert('");
		sb.append(timeVariable);
		sb.append("',datetime) ");
		return sb.toString();
	}



}
