/*
 * Looks up the parent department ID of a department through the identity service of the shared
 * execution service. It first restores the logon for the session ID taken from the context's
 * executor, then asks for the parent and returns the answer unchanged.
 */
package com.gallarel.form.expr.function.impl.org;

import com.gallarel.api.MFExecutionAgent;
import com.gallarel.api.MFExecutionService;
import com.gallarel.form.expr.AbstractExecutor;
import com.gallarel.form.expr.function.FunctionCallException;
import com.gallarel.form.expr.function.IFunction;
import com.gallarel.form.expr.function.IFunctionExecutionContext;
import com.gallarel.form.expr.function.impl.AbstractBpelFunction;

import java.util.List;

/**
 * 获取部门的上级部门ID
 */
public class GetParentDepIdByDepFunction extends AbstractBpelFunction implements
		IFunction {

	private final static String INVALID_ARGS = "AeAbstractBpelObject.ERROR_27";
	private final static String GET_ORG_PARENTID_BYLEVEL_ERROR = "AeAbstractBpelObject.ERROR_28";

	@Override
	public Object call(IFunctionExecutionContext context, List args)
			throws FunctionCallException {
		Object result = null;
		int numArgs = args.size();
		// Exactly one argument, the department ID, is accepted; its toString value is used.
		if (numArgs != 1) {
			throw new FunctionCallException(INVALID_ARGS);
		}

		String depId = args.get(0).toString();
		AbstractExecutor executor = context.getAbstractExecutor();
		String sessionId = executor.getSessionId();
		MFExecutionService service = MFExecutionAgent.getExecutionService();
		// The logon is restored before the identity lookup below, so that lookup runs after the
		// executor's session has been set on the service.
		service.restoreLogon(sessionId);
		String parentId = service.getIdentityService().getParentDepIdOfDep(depId);
		return parentId;

	}

}
