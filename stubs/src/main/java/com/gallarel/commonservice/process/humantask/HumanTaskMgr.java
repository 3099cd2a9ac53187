// Stand-in for the platform's human task service: the current user's tasks of the workflow engine.
package com.gallarel.commonservice.process.humantask;

import com.gallarel.app.api.Page;

import java.util.List;

public interface HumanTaskMgr {

	/** condition: SQL over WF_INS_TASK's columns; order: an "ORDER BY ..." clause or null; startRow 1-based. */
	Page queryTasksPage(String condition, String order, int startRow, int rowCount);

	List queryTasks(String condition, String order);

	void claimTask(String taskId);

	void completeTask(String taskId);
}
