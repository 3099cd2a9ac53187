/*
 * Expression function that counts every task of the current activity instance. It ignores its
 * arguments and takes a connection from DBHelper and the TaskStore from TaskDAO. It passes the
 * activity instance id and that connection to getAllTaskCountOfActIns, and returns the int count
 * autoboxed to Integer.
 */
package com.gallarel.form.expr.function.impl.workflow;

import com.gallarel.api.instance.activity.ActivityInstance;
import com.gallarel.engine.foundation.task.TaskDAO;
import com.gallarel.engine.foundation.task.TaskStore;
import com.gallarel.extention.DBHelper;
import com.gallarel.form.expr.AbstractExecutor;
import com.gallarel.form.expr.function.FunctionCallException;
import com.gallarel.form.expr.function.IFunction;
import com.gallarel.form.expr.function.IFunctionExecutionContext;
import com.gallarel.form.expr.function.impl.AbstractBpelFunction;

import java.sql.Connection;
import java.util.List;

public class GetAllTaskNumberOfActInsFunction extends AbstractBpelFunction  implements IFunction{

	private static final String INVALID_ARGS = "AeAbstractBpelObject.ERROR_27";
	
	public Object call(IFunctionExecutionContext aContext, List aArgs)
			throws FunctionCallException {
		AbstractExecutor curExecutor = aContext.getAbstractExecutor();
		ActivityInstance actIns = curExecutor.getActivityInstance();
		String sessionId = curExecutor.getSessionId();
		
		Connection conn = DBHelper.getConnection();
		TaskStore store = TaskDAO.getTaskStore();
		// The count query is keyed only by the activity instance id and runs on the connection
		// obtained above. No logon is restored first, unlike the functions that go through the
		// execution service.
		int count = store.getAllTaskCountOfActIns(actIns.getAiid(), conn);
		return count;
	}
}
