/*
 * Expression function that returns the executor's outTDID value unchanged. It takes no arguments,
 * ignores any that are given and makes no service call, so it returns whatever the executor holds,
 * including null.
 */
package com.gallarel.form.expr.function.impl.workflow;

import com.gallarel.form.expr.AbstractExecutor;
import com.gallarel.form.expr.function.FunctionCallException;
import com.gallarel.form.expr.function.IFunction;
import com.gallarel.form.expr.function.IFunctionExecutionContext;
import com.gallarel.form.expr.function.impl.AbstractBpelFunction;

import java.util.List;

public class GetOutTDIDFunction extends AbstractBpelFunction  implements IFunction{

	private static final String INVALID_ARGS = "AeAbstractBpelObject.ERROR_27";
	
	public Object call(IFunctionExecutionContext aContext, List aArgs)
			throws FunctionCallException {
		AbstractExecutor curExecutor = aContext.getAbstractExecutor();
		
		String outTDID = curExecutor.getOutTDID();
		return outTDID;
	}

}
