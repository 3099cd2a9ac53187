package com.gallarel.form.render.support.db;

/**
 * 不同数据库下数据库函数转换接口
 *
 */
public interface DBFunctionAdapter {

	/**
	 * 将日期转换为数据库查询用的日期
	 * @param date 日期字符串
	 * @param isStart 是否是开始日期
	 * @return 数据库查询用的日期字符串
	 */
	public String getDateTime(String date, boolean isStart);
	
	/**
	 * 获取boolean类型值在数据库中对应的值
	 * @param value boolean类型的值
	 * @return 数据库中对应的值
	 */
	public String getBoolean(Boolean value);
	
}
