package com.gallarel.form.expr.bsf.impl;

import com.gallarel.form.expr.IExpressionRunnerContext;

/**
 * Exposes the database functions to BSF scripts.
 * 
 */
public class BSFDBFunctionBean extends BSFAbstractExtensionFunctionBean {

	/**
	 * Creates a new BSFDBFunctionBean object.
	 * 
	 * @param aRunnerContext
	 *            the expression runner context to be used
	 * @param aTypeConverter
	 *            the type converter
	 */
	public BSFDBFunctionBean(IExpressionRunnerContext aRunnerContext,
			com.gallarel.form.expr.bsf.impl.IBSFTypeConverter aTypeConverter) {
		super(aRunnerContext, aTypeConverter);
	}

	/**
	 * Returns the namespace of the database functions.
	 * 
	 * @return the database function namespace
	 */
	protected java.lang.String getNamespace() {
		return "http://www.huachuangpower.com/db";
	}

	/**
	 * Wrapper for executeSql.
	 * 
	 * @return result data
	 */
	public java.lang.Object executeSql(Object arg) {
		java.util.List args = new java.util.ArrayList();
		args.add(arg);
		return this.callFunction("executeSql", args);
	}

	/**
	 * Wrapper for executeHql.
	 * 
	 * @return result data
	 */
	public java.lang.Object executeHql(Object arg) {
		java.util.List args = new java.util.ArrayList();
		args.add(arg);
		return this.callFunction("executeHql", args);
	}
}
