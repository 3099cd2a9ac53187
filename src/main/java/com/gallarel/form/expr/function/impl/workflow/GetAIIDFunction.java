/*
 * Expression function that returns the id of the activity instance the current executor holds,
 * read through getAiid. It ignores any arguments and makes no logon or service call.
 */
package com.gallarel.form.expr.function.impl.workflow;

import com.gallarel.api.instance.activity.ActivityInstance;
import com.gallarel.form.expr.AbstractExecutor;
import com.gallarel.form.expr.function.FunctionCallException;
import com.gallarel.form.expr.function.IFunction;
import com.gallarel.form.expr.function.IFunctionExecutionContext;
import com.gallarel.form.expr.function.impl.AbstractBpelFunction;

import java.util.List;

public class GetAIIDFunction extends AbstractBpelFunction  implements IFunction{

	private static final String INVALID_ARGS = "AeAbstractBpelObject.ERROR_27";
	
	public Object call(IFunctionExecutionContext aContext, List aArgs)
			throws FunctionCallException {
		AbstractExecutor curExecutor = aContext.getAbstractExecutor();
		
		// If the executor holds no activity instance, the next line throws NullPointerException
		// rather than FunctionCallException.
		ActivityInstance actIns = curExecutor.getActivityInstance();
		String aiid = actIns.getAiid();
		return aiid;
	}

}
