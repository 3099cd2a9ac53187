/*
 * Writes Booleans as the text true or false instead of 1 or 0.
 */
package com.gallarel.form.render.support.db;

/**
 * 不同数据库下数据库函数转换对象
 *
 */
public class HSQLDBFunctionAdapterImpl extends AbstractDBFunctionAdapter {
	
	@Override
	public String getBoolean(Boolean value) {
		return value.toString();
	}
}
