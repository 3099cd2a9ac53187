/*
 * Converts datetime strings through to_date with a 24-hour format mask, padding ten-character
 * dates to the start or end of the day and doubling single quotes.
 */
package com.gallarel.form.render.support.db;

/**
 * 不同数据库下数据库函数转换对象
 *
 */
public class OracleDBFunctionAdapterImpl extends AbstractDBFunctionAdapter {

	@Override
	public String getDateTime(String date, boolean isStart) {
		if(date.length()==10){
			if(isStart){
				date+=" 00:00:00";
			}else{
				date+=" 23:59:59";
			}
		}
		return "to_date('"+quoteLiteral(date)+"','yyyy-mm-dd hh24:mi:ss')";
	}

	private static String quoteLiteral(String value) {
		return value.replace("'", "''");
	}
	
}
