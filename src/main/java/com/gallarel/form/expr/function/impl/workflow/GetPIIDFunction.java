/*
 * Expression function that returns the current process instance's id, taken from the executor's
 * ProcessInstance through getPiid. Arguments are ignored, and no logon or service call happens.
 */
package com.gallarel.form.expr.function.impl.workflow;

import com.gallarel.api.instance.process.ProcessInstance;
import com.gallarel.form.expr.AbstractExecutor;
import com.gallarel.form.expr.function.FunctionCallException;
import com.gallarel.form.expr.function.IFunction;
import com.gallarel.form.expr.function.IFunctionExecutionContext;
import com.gallarel.form.expr.function.impl.AbstractBpelFunction;

import java.util.List;

/**
 * 获取流程实例ID
 */
public class GetPIIDFunction extends AbstractBpelFunction  implements IFunction{
	private static final String INVALID_ARGS = "AeAbstractBpelObject.ERROR_27";
	
	public Object call(IFunctionExecutionContext aContext, List aArgs)
			throws FunctionCallException {
		AbstractExecutor curExecutor = aContext.getAbstractExecutor();
		
		// If the executor has no process instance, the next line throws NullPointerException
		// rather than FunctionCallException.
		ProcessInstance processIns = curExecutor.getProcessInstance();
		String piid = processIns.getPiid();
		return piid;
	}
}
