package com.gallarel.form.expr.bsf.impl;

import com.gallarel.form.expr.IExpressionRunnerContext;

import java.util.List;

import org.w3c.dom.Node;

/**
 * This implementation delivers basic converting.
 * 
 */
public class DefaultBSFTypeConverter implements IBSFTypeConverter {

	/**
	 * Converts an object into a java type. This implementation handles the
	 * following types: Integer, Double, String, Boolean, org.w3c.dom.Node and
	 * java.util.List. All other types are handled by calling the toString()
	 * method.
	 * 
	 * @param aValue
	 *            the value which should be converted into a java type
	 * @param aContext
	 *            the calling context
	 * @return a converted value
	 */
	@Override
	public Object convertToJavaType(Object aValue, IExpressionRunnerContext aContext) {
		if (aValue == null) {
			return null;
		}
		if (aValue instanceof Integer) {
			return aValue;
		}
		if (aValue instanceof Double) {
			return aValue;
		}
		if (aValue instanceof String) {
			return aValue;
		}
		if (aValue instanceof java.lang.Boolean) {
			return aValue;
		}
		if ((aValue instanceof Node) || (aValue instanceof List)) {
			return aValue;
		}
		return aValue.toString();
	}

	/**
	 * Converts the specified value into a BSF type. In this implementation it
	 * returns always the specified value.
	 * 
	 * @param aValue
	 *            the value which should be converted
	 * @param aContext
	 *            the calling context
	 * @return a valid BSF type value
	 */
	@Override
	public Object convertToBSFType(Object aValue, IExpressionRunnerContext aContext) {
		return aValue;
	}
}
