/*
 * Expression function that hands the execution service itself back to the expression, after
 * restoring the logon for the current executor's session. It ignores its arguments. Methods the
 * expression then calls on the returned service run after that logon restore.
 */
package com.gallarel.form.expr.function.impl.workflow;

import com.gallarel.api.MFExecutionAgent;
import com.gallarel.api.MFExecutionService;
import com.gallarel.form.expr.AbstractExecutor;
import com.gallarel.form.expr.function.FunctionCallException;
import com.gallarel.form.expr.function.IFunction;
import com.gallarel.form.expr.function.IFunctionExecutionContext;
import com.gallarel.form.expr.function.impl.AbstractBpelFunction;

import java.util.List;

/**
 * 开发领域与表达式之间的桥梁
 */
public class GetExecutionServiceFunction extends AbstractBpelFunction  implements IFunction{
	private static final String INVALID_ARGS = "InvalidArgs.ERROR_27";
	
	public Object call(IFunctionExecutionContext aContext, List aArgs)
			throws FunctionCallException {
		Object result = null;
		
		AbstractExecutor curExecutor = aContext.getAbstractExecutor();
		String sessionId = curExecutor.getSessionId();
		MFExecutionService service = MFExecutionAgent.getExecutionService();
		// The logon must be restored before returning, so that the caller receives a service
		// already tied to this session id.
		service.restoreLogon(sessionId);
		return service;
		
	}

}
