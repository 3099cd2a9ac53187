// Stand-in for the platform's human task service, registered in Spring as "HumanTaskMgr": reads the
// workflow engine's task table for the current user; claiming and completing are handed to the
// engine's execution service of the session.
package com.gallarel.commonservice.process.humantask;

import com.gallarel.api.MFExecutionService;
import com.gallarel.app.api.Page;
import com.gallarel.commonservice.process.WorkflowRows;
import com.gallarel.engine.foundation.task.TaskStore;
import com.gallarel.extention.SessionContextHolder;
import com.gallarel.form.api.MFormContext;

import java.util.List;

import org.springframework.stereotype.Service;

@Service("HumanTaskMgr")
public class HumanTaskMgrImpl implements HumanTaskMgr {
	/** The task table with the columns that the task lists name: STARTER (its STARTER_ID) and the starter's name. */
	private static final String TASKS = "(SELECT t.*, STARTER_ID STARTER, " + TaskStore.STARTER_NAME + " FROM WF_INS_TASK t) t";

	private static Object[] user() {
		return new Object[] { MFormContext.getUser().getUserId() };
	}

	public Page queryTasksPage(String condition, String order, int startRow, int rowCount) {
		return WorkflowRows.page(TASKS, condition, order, new String[] { "USER_ID" }, user(), startRow - 1, rowCount);
	}

	public List queryTasks(String condition, String order) {
		return WorkflowRows.query(TASKS, condition, order, new String[] { "USER_ID" }, user(), 0, 0);
	}

	private static MFExecutionService executionService() {
		return (MFExecutionService) SessionContextHolder.getSession().getAttribute("ExecutionService");
	}

	public void claimTask(String taskId) {
		try {
			executionService().claimTask(taskId);
		} catch (Exception e) {
			throw new IllegalStateException("unable to claim task " + taskId, e);
		}
	}

	public void completeTask(String taskId) {
		try {
			executionService().completeTask(taskId);
		} catch (Exception e) {
			throw new IllegalStateException("unable to complete task " + taskId, e);
		}
	}
}
