/*
 * Expression function that raises the current activity instance's priority by one and returns an
 * empty string. It ignores its arguments and restores the executor's session logon. It then calls
 * updateActInsPriority with the activity instance id and getPriority()+1, so a priority of 3 is
 * written back as 4.
 */
package com.gallarel.form.expr.function.impl.workflow;

import com.gallarel.api.MFExecutionAgent;
import com.gallarel.api.MFExecutionService;
import com.gallarel.api.instance.activity.ActivityInstance;
import com.gallarel.form.expr.AbstractExecutor;
import com.gallarel.form.expr.function.FunctionCallException;
import com.gallarel.form.expr.function.IFunction;
import com.gallarel.form.expr.function.IFunctionExecutionContext;
import com.gallarel.form.expr.function.impl.AbstractBpelFunction;

import java.util.List;

public class UpdateActivityInsPriorityFunction extends AbstractBpelFunction
		implements IFunction {

	private static final String INVALID_ARGS = "AeAbstractBpelObject.ERROR_27";

		
	public Object call(IFunctionExecutionContext aContext, List aArgs)
		throws FunctionCallException {	
		AbstractExecutor curExecutor = aContext.getAbstractExecutor();
		ActivityInstance actIns = curExecutor.getActivityInstance();
		String sessionId = curExecutor.getSessionId();
		
		MFExecutionService service = MFExecutionAgent.getExecutionService();
		service.restoreLogon(sessionId);
		// The new value comes from the priority held on the executor's activity instance. There is
		// no try block here, so any unchecked exception from the service reaches the caller
		// unwrapped.
		service.updateActInsPriority(actIns.getAiid(),actIns.getPriority()+1);
			
		return "";
	}

}
