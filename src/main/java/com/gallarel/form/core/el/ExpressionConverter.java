/*
 * Reads values from expression strings and writes values into target expressions.
 */
package com.gallarel.form.core.el;

public interface ExpressionConverter {
	public Object getValue(String expression);
	public void setValue(Object value, String toExpression);
}
