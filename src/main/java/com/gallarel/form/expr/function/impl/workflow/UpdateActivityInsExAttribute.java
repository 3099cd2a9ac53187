/*
 * Expression function that sets a named extended attribute on the current activity instance and
 * returns an empty string. The first two arguments, cast to String, are the attribute name and its
 * value. After restoring the executor's session logon, it passes the activity instance id together
 * with them to updateActivityInsExAttribute, and rethrows any service error as
 * FunctionCallException.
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

public class UpdateActivityInsExAttribute extends AbstractBpelFunction
		implements IFunction {

	private static final String INVALID_ARGS = "AeAbstractBpelObject.ERROR_27";

		
	public Object call(IFunctionExecutionContext aContext, List aArgs)
		throws FunctionCallException {	
		AbstractExecutor curExecutor = aContext.getAbstractExecutor();
		ActivityInstance actIns = curExecutor.getActivityInstance();
		String sessionId = curExecutor.getSessionId();
		
		// No size check comes before these casts, so fewer than two arguments, or values that are
		// not Strings, fail with the List or cast exception instead of FunctionCallException.
		String extName = (String)aArgs.get(0);
		String value = (String)aArgs.get(1);
		
		MFExecutionService service = MFExecutionAgent.getExecutionService();
		service.restoreLogon(sessionId);
		try{
			service.updateActivityInsExAttribute(actIns.getAiid(),extName,value);
		}catch(Exception e){
			e.printStackTrace();
			// String.valueOf turns a null exception message into the text "null" for the
			// FunctionCallException.
			throw new FunctionCallException(String.valueOf(e.getMessage()));
		}
			
		// Returns an empty string once the update has succeeded; a failed update throws FunctionCallException.
		return "";
	}

}
