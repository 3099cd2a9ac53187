/*
 * Reads an attribute of the current session held by SessionContextHolder, naming it by the string
 * form of the only argument, and returns whatever getAttribute gives.
 */
package com.gallarel.form.expr.function.impl.tools;

import com.gallarel.extention.SessionContextHolder;
import com.gallarel.form.expr.function.FunctionCallException;
import com.gallarel.form.expr.function.IFunction;
import com.gallarel.form.expr.function.IFunctionExecutionContext;
import com.gallarel.form.expr.function.impl.AbstractBpelFunction;

import java.util.List;

/**
 * 获取session属性值
 *
 */
public class GetSessionAttributeFunction extends AbstractBpelFunction implements
		IFunction {

	private final static String INVALID_ARGS = "BpelObject.ERROR_27";
	
	@Override
	public Object call(IFunctionExecutionContext context, List args)
			throws FunctionCallException {
		int count = args.size();
		// Exactly one argument, the attribute name, is accepted; any other count fails with
		// INVALID_ARGS.
		if (count != 1) {
			throw new FunctionCallException(INVALID_ARGS);
		}
		String str = args.get(0).toString();
		return SessionContextHolder.getSession().getAttribute(str);
	}

}
