/*
 * Expression function that writes a process variable and returns null. The first argument, turned
 * into a string, is the variable name and the second is the value. After restoring the executor's
 * session logon, it updates the variable through the execution service using the instance's piid
 * and ptid. It then mirrors the value into the executor's in-memory ProcessData when one is
 * present.
 */
package com.gallarel.form.expr.function.impl.workflow;

import com.gallarel.api.MFExecutionAgent;
import com.gallarel.api.MFExecutionService;
import com.gallarel.api.data.ProcessData;
import com.gallarel.api.instance.process.ProcessInstance;
import com.gallarel.form.expr.AbstractExecutor;
import com.gallarel.form.expr.function.FunctionCallException;
import com.gallarel.form.expr.function.IFunction;
import com.gallarel.form.expr.function.IFunctionExecutionContext;
import com.gallarel.form.expr.function.impl.AbstractBpelFunction;

import java.util.List;

/**
 * setVariableData
 */
public class SetVariableDataFunction extends AbstractBpelFunction  implements IFunction{

	private static final String INVALID_ARGS = "invalid arguments";
	public Object call(IFunctionExecutionContext aContext, List aArgs)
			throws FunctionCallException {
		Object result = null;
		int numArgs = 0;
	
		numArgs = aArgs.size();
		// 需要变量名和数据两个参数
		if (numArgs<2) {
			// Only fewer than two arguments is rejected; any arguments after the second are
			// ignored.
			throw new FunctionCallException(INVALID_ARGS);
		}
		
		AbstractExecutor curExecutor = aContext.getAbstractExecutor();
		ProcessInstance processIns = curExecutor.getProcessInstance();
		ProcessData processData = curExecutor.getProcessData();
		String sessionId = curExecutor.getSessionId();
		
		String vName = aArgs.get(0).toString();
		
		Object data = aArgs.get(1);
		
		MFExecutionService service = MFExecutionAgent.getExecutionService();
		service.restoreLogon(sessionId);
		try{
			String piid = processIns.getPiid();
			String ptid = processIns.getPtid();
			service.updateProcessInsVariable(piid, ptid, vName, data);
			//更新本次流程实例的数据
			if(processData != null){
				// The local copy is updated only after the service update returns, so a failed
				// update leaves ProcessData untouched. A null ProcessData simply skips this step.
				processData.setAsActualType(vName, data);
			}
		}catch(Exception e){
			// initCause attaches the service exception, so its stack trace travels with the
			// FunctionCallException instead of being printed here.
			FunctionCallException fce = new FunctionCallException(e.toString());
			fce.initCause(e);
			throw fce;
		}
		
		return result;
		
	}

}
