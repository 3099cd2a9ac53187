package com.gallarel.form.expr.bsf.impl;

import com.gallarel.form.expr.IExpressionRunnerContext;

import java.util.List;

/**
 * Exposes the BPEL4WS functions to BSF scripts.
 * 
 */
public class BSFBpelExtensionFunctionBean extends BSFAbstractExtensionFunctionBean {

	/**
	 * Creates a new BSFBpelExtensionFunctionBean object.
	 * 
	 * @param aRunnerContext
	 *            the expression runner context to be used
	 * @param aTypeConverter
	 *            the type converter
	 */
	public BSFBpelExtensionFunctionBean(IExpressionRunnerContext aRunnerContext,
			IBSFTypeConverter aTypeConverter) {
		super(aRunnerContext, aTypeConverter);
	}

	/**
	 * Returns "http://schemas.xmlsoap.org/ws/2003/03/business-process/".
	 * 
	 * @return "http://schemas.xmlsoap.org/ws/2003/03/business-process/"
	 */
	protected String getNamespace() {
		return "http://schemas.xmlsoap.org/ws/2003/03/business-process/";
	}

	/**
	 * Wrapper for getVariableData.
	 * 
	 * @param aArg1
	 *            argument 1
	 * @return result data
	 */
	public java.lang.Object getVariableData(java.lang.Object aArg1) {
		return getVariableData(aArg1, (java.lang.Object) null, (java.lang.Object) null);
	}

	/**
	 * Wrapper for getVariableData.
	 * 
	 * @param aArg1
	 *            argument 1
	 * @param aArg2
	 *            argument 2
	 * @return result data
	 */
	public java.lang.Object getVariableData(java.lang.Object aArg1, java.lang.Object aArg2) {
		return getVariableData(aArg1, aArg2, (java.lang.Object) null);
	}

	/**
	 * Wrapper for getVariableData. Null arguments are left out.
	 * 
	 * @param aArg1
	 *            argument 1
	 * @param aArg2
	 *            argument 2
	 * @param aArg3
	 *            argument 3
	 * @return result data
	 */
	public java.lang.Object getVariableData(java.lang.Object aArg1, java.lang.Object aArg2,
			java.lang.Object aArg3) {
		List args = new java.util.ArrayList();
		if (aArg1 != null) {
			args.add(aArg1);
		}
		if (aArg2 != null) {
			args.add(aArg2);
		}
		if (aArg3 != null) {
			args.add(aArg3);
		}
		return this.callFunction("getVariableData", args);
	}

	/**
	 * Wrapper for setVariableData.
	 * 
	 * @param aArg1
	 *            argument 1
	 * @param aArg2
	 *            argument 2
	 * @return result data
	 */
	public java.lang.Object setVariableData(java.lang.Object aArg1, java.lang.Object aArg2) {
		return setVariableData(aArg1, aArg2, (java.lang.Object) null);
	}

	/**
	 * Wrapper for setVariableData. Null arguments are left out.
	 * 
	 * @param aArg1
	 *            argument 1
	 * @param aArg2
	 *            argument 2
	 * @param aArg3
	 *            argument 3
	 * @return result data
	 */
	public java.lang.Object setVariableData(java.lang.Object aArg1, java.lang.Object aArg2,
			java.lang.Object aArg3) {
		java.util.List args = new java.util.ArrayList();
		if (aArg1 != null) {
			args.add(aArg1);
		}
		if (aArg2 != null) {
			args.add(aArg2);
		}
		if (aArg3 != null) {
			args.add(aArg3);
		}
		return this.callFunction("setVariableData", args);
	}

	/**
	 * Wrapper for getVariableProperty.
	 * 
	 * @param aArg1
	 *            argument 1
	 * @param aArg2
	 *            argument 2
	 * @return result data
	 */
	public java.lang.Object getVariableProperty(java.lang.Object aArg1, java.lang.Object aArg2) {
		try {
			java.util.List args = new java.util.ArrayList();
			args.add(aArg1);
			args.add(aArg2);
			return this.callFunction("getVariableProperty", args);
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}

	/**
	 * Gets the number of the current for each iteration.
	 * 
	 * @return index of current iteration
	 */
	public java.lang.Object getCurNumberOfForEach() {
		java.util.List args = new java.util.ArrayList();
		return this.callFunction("getCurNumberOfForEach", args);
	}
}
