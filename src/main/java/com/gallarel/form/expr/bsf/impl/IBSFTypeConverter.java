package com.gallarel.form.expr.bsf.impl;

import com.gallarel.form.expr.IExpressionRunnerContext;

/**
 * Implementations of this interface define object converter to and from the
 * known BSF types.
 * 
 */
public interface IBSFTypeConverter {

	/**
	 * Converts the specified object into a java type.
	 * 
	 * @param aValue
	 *            the value to be converted
	 * @param aContext
	 *            the calling context
	 * @return a java type object
	 */
	public Object convertToJavaType(Object aValue, IExpressionRunnerContext aContext);

	/**
	 * Converts the specified object into a BSF type.
	 * 
	 * @param aValue
	 *            the value to be converted
	 * @param aContext
	 *            the calling context
	 * @return a valid BSF type
	 */
	public Object convertToBSFType(Object aValue, IExpressionRunnerContext aContext);
}
