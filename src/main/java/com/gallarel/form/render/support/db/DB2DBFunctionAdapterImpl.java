/*
 * Wraps the padded datetime in TIMESTAMP(...); a ten-character date gains 00:00:00 or 23:59:59
 * depending on isStart, and single quotes are doubled.
 */
package com.gallarel.form.render.support.db;

/**
 * 不同数据库下数据库函数转换对象
 *
 */
public class DB2DBFunctionAdapterImpl extends AbstractDBFunctionAdapter {

	@Override
	public String getDateTime(String date, boolean isStart) {
		if(date.length()==10){
			if(isStart){
				date+=" 00:00:00";
			}else{
				date+=" 23:59:59";
			}
		}
		return "TIMESTAMP('"+quoteLiteral(date)+"')";
	}

	private static String quoteLiteral(String value) {
		return value.replace("'", "''");
	}
}
