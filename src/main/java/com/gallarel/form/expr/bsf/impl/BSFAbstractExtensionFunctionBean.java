package com.gallarel.form.expr.bsf.impl;

import com.gallarel.form.expr.ExprFunctionExecutionContext;
import com.gallarel.form.expr.IExpressionRunnerContext;
import com.gallarel.form.expr.function.IFunction;

import java.util.List;

/**
 * Base class for beans that expose the functions of one namespace to BSF
 * scripts.
 * 
 */
public abstract class BSFAbstractExtensionFunctionBean {

	private IExpressionRunnerContext mRunnerContext;

	private IBSFTypeConverter mTypeConverter;

	public BSFAbstractExtensionFunctionBean(
			IExpressionRunnerContext aRunnerContext,
			IBSFTypeConverter aTypeConverter) {
		setRunnerContext(aRunnerContext);
		setTypeConverter(aTypeConverter);
	}

	protected IExpressionRunnerContext getRunnerContext() {
		return this.mRunnerContext;
	}

	protected void setRunnerContext(IExpressionRunnerContext aRunnerContext) {
		this.mRunnerContext = aRunnerContext;
	}

	/**
	 * A subclass must implement this method, which should return the used
	 * namespace uri.
	 * 
	 * @return a namespace string
	 */
	protected abstract String getNamespace();

	/**
	 * Calls the function with the specified name.
	 * 
	 * @param aFunctionName
	 *            the function name
	 * @param aArgs
	 *            the function arguments
	 * @return the function execution result
	 */
	protected java.lang.Object callFunction(java.lang.String aFunctionName,
			java.util.List aArgs) {
		String namespace = getNamespace();
		return callFunction(namespace, aFunctionName, aArgs);
	}

	/**
	 * Calls the function with the specified namespace uri and name.
	 * 
	 * @param aNamespace
	 *            the namespace uri
	 * @param aFunctionName
	 *            the function name
	 * @param aArgs
	 *            the function arguments
	 * @return the function execution result
	 */
	protected java.lang.Object callFunction(java.lang.String aNamespace,
			java.lang.String aFunctionName, java.util.List aArgs) {
		try {
			IFunction function = getRunnerContext().getFunctionContext()
					.getFunction(aNamespace, aFunctionName);
			Object rval = function.call(new ExprFunctionExecutionContext(
					getRunnerContext()), aArgs);
			rval = getTypeConverter()
					.convertToBSFType(rval, getRunnerContext());
			return rval;
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new RuntimeException(ex);
		}
	}

	protected com.gallarel.form.expr.bsf.impl.IBSFTypeConverter getTypeConverter() {
		return this.mTypeConverter;
	}

	protected void setTypeConverter(
			com.gallarel.form.expr.bsf.impl.IBSFTypeConverter aTypeConverter) {
		this.mTypeConverter = aTypeConverter;
	}
}
