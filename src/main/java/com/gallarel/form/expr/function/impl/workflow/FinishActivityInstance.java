/*
 * Expression function that force-finishes the activity instance the current executor is working
 * on. It reads the activity instance id and the session id from the executor, and takes
 * followingTdid, targetAdid and the potential owners from the first three arguments. It then
 * restores that session's logon on the execution service and calls forceFinishActIns. Errors from
 * the finish call are printed and rethrown as FunctionCallException with the original exception's
 * message.
 */
package com.gallarel.form.expr.function.impl.workflow;

import com.gallarel.api.MFExecutionAgent;
import com.gallarel.api.MFExecutionService;
import com.gallarel.api.instance.activity.ActivityInstance;
import com.gallarel.api.security.PotentialOwners;
import com.gallarel.form.expr.AbstractExecutor;
import com.gallarel.form.expr.function.FunctionCallException;
import com.gallarel.form.expr.function.IFunction;
import com.gallarel.form.expr.function.IFunctionExecutionContext;
import com.gallarel.form.expr.function.impl.AbstractBpelFunction;

import java.util.List;

public class FinishActivityInstance extends AbstractBpelFunction implements IFunction{
	
	private static final String INVALID_ARGS = "AeAbstractBpelObject.ERROR_27";

	public Object call(IFunctionExecutionContext aContext, List aArgs)
			throws FunctionCallException {
		AbstractExecutor executor = aContext.getAbstractExecutor();
		ActivityInstance actIns = executor.getActivityInstance();
		String sessionId = executor.getSessionId();
		
		String aiid = actIns.getAiid();
		// Arguments are read by position with no size check, so fewer than three arguments ends in
		// the List's IndexOutOfBoundsException and a wrong type ends in ClassCastException,
		// neither of them wrapped as FunctionCallException.
		String followingTdid = (String)aArgs.get(0);
		String targetAdid = (String)aArgs.get(1);
		PotentialOwners potentialOwners = (PotentialOwners)aArgs.get(2);
		
		MFExecutionService service = MFExecutionAgent.getExecutionService();
		// The logon is restored first so that the finish runs under the caller's session. This
		// call sits outside the try, so anything it throws is not converted.
		service.restoreLogon(sessionId);
		try{
			service.forceFinishActIns(aiid, followingTdid, targetAdid, potentialOwners);
		}catch(Exception e){
			e.printStackTrace();
			throw new FunctionCallException(e.getMessage());
		}
		
		// Returns an empty string once the finish succeeded; failures are thrown to the caller.
		return "";
	}

}
