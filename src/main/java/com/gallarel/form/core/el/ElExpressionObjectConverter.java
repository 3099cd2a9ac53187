/*
 * Reads an EL expression into a Java object and writes a value through one.
 */
package com.gallarel.form.core.el;

public interface ElExpressionObjectConverter {

	/**
	 * 将el表达式解析为java对象
	 * 
	 * @param elExpression
	 * @return
	 */
	Object toObject(String elExpression);

	void setValue(Object value, String toExpression);
}
