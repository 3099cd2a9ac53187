/*
 * Expression function that sets a named extended attribute on the current process instance. The
 * first two arguments, cast to String, are the attribute name and its value. After restoring the
 * executor's session logon, it passes the process instance's piid with them to
 * updateProcessInsExAttribute and returns an empty string, or rethrows a service error as
 * FunctionCallException.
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

public class UpdateProcessInsExAttribute extends AbstractBpelFunction
		implements IFunction {

	private static final String INVALID_ARGS = "AeAbstractBpelObject.ERROR_27";

		
	public Object call(IFunctionExecutionContext aContext, List aArgs)
		throws FunctionCallException {	
		AbstractExecutor curExecutor = aContext.getAbstractExecutor();
		ProcessInstance processIns = curExecutor.getProcessInstance();
		String sessionId = curExecutor.getSessionId();
		
		// The arguments are read by position with no size check, so fewer than two arguments, or
		// values that are not Strings, fail before the service is reached.
		String extName = (String)aArgs.get(0);
		String value = (String)aArgs.get(1);
		
		MFExecutionService service = MFExecutionAgent.getExecutionService();
		service.restoreLogon(sessionId);
		try{
			service.updateProcessInsExAttribute(processIns.getPiid(),extName,value);
		}catch(Exception e){
			e.printStackTrace();
			// toString puts the exception's class name in the message along with its text.
			throw new FunctionCallException(e.toString());
		}
			
		// Returns an empty string on success; a failed update raises a FunctionCallException.
		return "";
	}

}
