/*
 * Expression function that returns how many tasks of the current activity instance are complete.
 * It ignores its arguments and gets a connection from DBHelper and the store from TaskDAO. It then
 * asks getCompleteTaskCountOfActIns for the count by activity instance id and returns the int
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

/**
 * 获取已完成任务数
 */
public class GetCompleteTaskNumberOfActInsFunction extends AbstractBpelFunction  implements IFunction{

	private static final String INVALID_ARGS = "AeAbstractBpelObject.ERROR_27";
	
	public Object call(IFunctionExecutionContext aContext, List aArgs)
			throws FunctionCallException {
		AbstractExecutor curExecutor = aContext.getAbstractExecutor();
		ActivityInstance actIns = curExecutor.getActivityInstance();
		String sessionId = curExecutor.getSessionId();
		
		Connection conn = DBHelper.getConnection();
		TaskStore store = TaskDAO.getTaskStore();
		// This works the same way as the all-task count but calls the completed-task query, so
		// comparing the two results shows how many tasks are still open, e.g. 5 total and 3
		// complete leaves 2.
		int count = store.getCompleteTaskCountOfActIns(actIns.getAiid(), conn);
		return count;
	}

	
}
