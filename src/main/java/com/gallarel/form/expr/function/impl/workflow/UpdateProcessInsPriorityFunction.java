/*
 * Expression function that raises the current process instance's priority by one and returns an
 * empty string. It ignores its arguments and restores the executor's session logon. It then calls
 * updateProcessInsPriority with the piid and getPriority()+1, so a process at priority 0 is
 * written back as 1.
 */
package com.gallarel.form.expr.function.impl.workflow;

import com.gallarel.api.MFExecutionAgent;
import com.gallarel.api.MFExecutionService;
import com.gallarel.api.instance.process.ProcessInstance;
import com.gallarel.form.expr.AbstractExecutor;
import com.gallarel.form.expr.function.FunctionCallException;
import com.gallarel.form.expr.function.IFunction;
import com.gallarel.form.expr.function.IFunctionExecutionContext;
import com.gallarel.form.expr.function.impl.AbstractBpelFunction;

import java.util.List;

public class UpdateProcessInsPriorityFunction extends AbstractBpelFunction
		implements IFunction {

	private static final String INVALID_ARGS = "AeAbstractBpelObject.ERROR_27";

		
	public Object call(IFunctionExecutionContext aContext, List aArgs)
		throws FunctionCallException {	
		AbstractExecutor curExecutor = aContext.getAbstractExecutor();
		ProcessInstance processIns = curExecutor.getProcessInstance();
		String sessionId = curExecutor.getSessionId();
		
		MFExecutionService service = MFExecutionAgent.getExecutionService();
		service.restoreLogon(sessionId);
		// The increment is based on the priority held by the executor's ProcessInstance. Nothing
		// here catches exceptions, so anything unchecked from the service reaches the caller as
		// is.
		service.updateProcessInsPriority(processIns.getPiid(),processIns.getPriority()+1);
			
		return "";
	}

}
