/*
 * Expression function that reads one process variable of the current process instance by name. It
 * needs exactly one argument and turns it into a string to use as the variable name. It restores
 * the executor's session logon, then asks getProcessInsVariable for the value under the instance's
 * piid. Service errors are printed and rethrown as FunctionCallException built from the
 * exception's toString.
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

/**
 * getVariableData
 */
public class GetVariableDataFunction extends AbstractBpelFunction  implements IFunction{

	private static final String INVALID_ARGS = "AeAbstractBpelObject.ERROR_27";
	
	public Object call(IFunctionExecutionContext aContext, List aArgs)
			throws FunctionCallException {
		Object result = null;
		int numArgs = 0;
		
		//检查表达式方法的参数的个数
		numArgs = aArgs.size();
		// Zero arguments and two arguments both fail here, with the INVALID_ARGS key as the
		// message, before the executor or the service is touched.
		if (numArgs != 1) {
			//not exactly one argument either-or fault
			throw new FunctionCallException(INVALID_ARGS);
		}
		
		//获取流程实例
		AbstractExecutor curExecutor = aContext.getAbstractExecutor();
		ProcessInstance processIns = curExecutor.getProcessInstance();
		String sessionId = curExecutor.getSessionId();
		
		// toString accepts any argument type, so an Integer 5 becomes the name "5". A null
		// argument throws NullPointerException here.
		String vName = aArgs.get(0).toString();
		
		MFExecutionService service = MFExecutionAgent.getExecutionService();
		service.restoreLogon(sessionId);
		try{
			result = service.getProcessInsVariable(processIns.getPiid(), vName);
		}catch(Exception e){
			e.printStackTrace();
			throw new FunctionCallException(e.toString());
		}
		
		// A failed lookup raises FunctionCallException rather than returning null.
		return result;
	}

}
