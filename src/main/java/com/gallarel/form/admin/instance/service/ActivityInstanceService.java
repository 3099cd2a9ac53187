/*
 * Declares the activity-instance and task operations the admin layer calls. Every method takes the
 * caller's MFExecutionService as its first argument, so an implementation works through whichever
 * engine service is passed in.
 */
package com.gallarel.form.admin.instance.service;

import com.gallarel.api.MFExecutionService;
import com.gallarel.api.instance.activity.ActivityInstance;
import com.gallarel.api.security.PotentialOwners;
import com.gallarel.api.util.Page;

import java.util.List;

public interface ActivityInstanceService {

	/**
	 * In ActivityInstanceServiceImpl a negative pageSize returns every match as one page, and each
	 * row gets its form application location as extended attribute H.
	 */
	public Page queryActivityInses(MFExecutionService orgService, String where, String sortFilter, int pageStartIndex, int pageSize) throws Exception;

	public ActivityInstance getActivityInsById(MFExecutionService orgService, String activityInsId) throws Exception;

	public void forceRestartActIns(MFExecutionService orgService, String aiid) throws Exception;

	public void forceFinishActIns(MFExecutionService orgService, String aiid, String transId, String transCond,
			PotentialOwners potentialOwners) throws Exception;

	public void deleteActIns(MFExecutionService orgService, String actInsId) throws Exception;

	public void updateActInsPriority(MFExecutionService orgService, String actInsId, int newPri) throws Exception;

	public void suspendActIns(MFExecutionService orgService, String actInsId) throws Exception;

	public void resumeActIns(MFExecutionService orgService, String actInsId) throws Exception;

	public void terminateActIns(MFExecutionService orgService, String actInsId) throws Exception;

	public void gobackActIns(MFExecutionService orgService, String actInsId) throws Exception;
	
	public List getAllTransitionsOfAct(MFExecutionService orgService, String procTmplId, String actTmplId, String tranId) throws Exception;

	public List getActivityTmplsByPTID(MFExecutionService orgService, String procTmplId) throws Exception;

	public Page queryHistoryActivityInses(MFExecutionService orgService, String where, String sortFilter, int pageStartIndex, int pageSize) throws Exception;

	public ActivityInstance getHistoryActivityInsById(MFExecutionService orgService, String aiid) throws Exception;
	
	/**
	 * Returns the activity's tasks as JavaScript-style array text with resolved user, owner,
	 * department and role names, or an empty string when there are none.
	 */
	public String queryTasks(MFExecutionService orgService, String actInsId) throws Exception;
	
	public void transferTask(MFExecutionService orgService, String taskId, String toUserId) throws Exception;
	
	/**
	 * Implemented by creating a new task for userId on the activity instance, not by changing
	 * existing tasks.
	 */
	public void reassignTask(MFExecutionService orgService, String activityInsId, String userId) throws Exception;
	
	public boolean isExistOwnerOfActIns(MFExecutionService orgService, String actInsId, String userId) throws Exception;
	
	public void deleteTask(MFExecutionService orgService, String taskId) throws Exception;
	
	/**
	 * Each element's toString is used as a task id, and the tasks are released one by one.
	 */
	public void releaseTask(MFExecutionService orgService, List taskIds) throws Exception;
}
