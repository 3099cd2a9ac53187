/*
 * Default SQL literal conversions: a datetime string becomes a quoted literal and a Boolean
 * becomes 1 or 0; some dialect subclasses override one or the other.
 */
package com.gallarel.form.render.support.db;

/**
 * 不同数据库下数据库函数转换对象
 *
 */
public class AbstractDBFunctionAdapter implements DBFunctionAdapter {

	@Override
	public String getDateTime(String date, boolean isStart) {
		if(date.length()==10){
			if(isStart){
				date+=" 00:00:00";
			}else{
				date+=" 23:59:59";
			}
		}
		return "'"+quoteLiteral(date)+"'";
	}

	private static String quoteLiteral(String value) {
		return value.replace("\\", "\\\\").replace("'", "''");
	}

	@Override
	public String getBoolean(Boolean value) {
		if(value){
			return "1";
		}else{
			return "0";
		}
	}
}
