/*
 * Implements the activity-instance and task admin operations mostly by passing each call to the
 * MFExecutionService it receives. History reads go through its instance history service and
 * template lists through its template service. queryActivityInses also wraps unpaged results in a
 * BasicPage and stamps each row with its activity tool's application location. queryTasks resolves
 * task ids to names in batched lookups and renders them as text. The class-level Transactional
 * annotation runs each public method inside a Spring transaction.
 */
package com.gallarel.form.admin.instance.service;

import com.gallarel.api.MFExecutionService;
import com.gallarel.api.instance.activity.ActivityInstance;
import com.gallarel.api.instance.task.Task;
import com.gallarel.api.security.PotentialOwners;
import com.gallarel.api.util.Page;
import com.gallarel.engine.foundation.domain.ActivityInstanceVO;
import com.gallarel.engine.foundation.domain.BasicPage;
import com.gallarel.engine.foundation.domain.ExAttributesVO;
import com.gallarel.engine.foundation.domain.TaskVO;
import com.gallarel.engine.foundation.template.TemplateDAO;
import com.gallarel.engine.foundation.template.memory.TemplateMemoryStore;
import com.gallarel.extention.DBHelper;
import com.gallarel.template.object.activity.Activity;
import com.gallarel.template.object.activity.Tool;
import com.gallarel.template.object.application.Application;
import com.gallarel.template.object.process.WorkflowProcess;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class ActivityInstanceServiceImpl implements ActivityInstanceService {

	public Page queryActivityInses(MFExecutionService orgService,
			String where, String sortFilter, int pageStartIndex, int pageSize)
			throws Exception {
		Page actInsPage = null;
		// A negative pageSize means no paging: the whole result is fetched and wrapped as one
		// page. Zero or more uses the engine's paged query.
		if (pageSize < 0) {
			List insList = orgService.queryActivityInses(where, sortFilter,
					false);
			if (insList == null)
				insList = new ArrayList();
			// The list size is passed for both remaining counts, so 7 rows give BasicPage(list,
			// pageStartIndex, 7, 7). A null result becomes an empty page, so getDataList below
			// still has a list to return.
			actInsPage = new BasicPage(insList, pageStartIndex, insList.size(),
					insList.size());
		} else {
			actInsPage = orgService.queryActivityInses(where, sortFilter,
					false, pageStartIndex, pageSize);
		}

		List actInses = actInsPage.getDataList();
		Iterator iter = actInses.iterator();
		while (iter.hasNext()) {
			// Each row must be an ActivityInstanceVO whose extended attributes are an
			// ExAttributesVO, since both casts here assume it.
			ActivityInstanceVO actIns = (ActivityInstanceVO) iter.next();

			// Look up the main form URL of the activity instance
			TemplateMemoryStore templateQueryStore = TemplateDAO
					.getTemplateQueryStore();
			Activity activity = null;
			// Any exception in the template lookup is caught here. A row whose activity, process
			// or application can't be resolved keeps its attribute unchanged, and the loop goes on
			// to the next row.
			try {
				activity = templateQueryStore.getActivityTempl(actIns.getAtid(),
						DBHelper.getConnection());

				if (activity != null) {
					String programURL = "";
					if (activity != null) {
						// The activity's implementation is taken as a Tool, whose DID names the
						// application in the owning process template; that application's location
						// becomes attribute H.
						Tool tool = (Tool) activity.getImplementation();
						WorkflowProcess process = templateQueryStore
								.getProcessTempl(activity.getPTID(),
										DBHelper.getConnection());
						Application application = process.getApplication(tool
								.getDID());
						// Without a matching application the row still gets attribute H, holding
						// the blank initial value.
						if (application != null) {
							programURL = application.getLocation();
						}
					}
					((ExAttributesVO) actIns.getExAttributes())
							.setExAttributeH(programURL);
				}
			} catch (Exception ex) {
				
			}
		}

		return actInsPage;
	}

	public ActivityInstance getActivityInsById(MFExecutionService orgService,
			String aiid) throws Exception {
		return orgService.getActivityInsById(aiid);
	}

	public void forceRestartActIns(MFExecutionService orgService, String aiid)
			throws Exception {
		orgService.forceRestartActIns(aiid);
	}

	public void deleteActIns(MFExecutionService orgService, String actInsId)
			throws Exception {
		orgService.deleteActivityInstance(actInsId);
	}

	public void forceFinishActIns(MFExecutionService orgService, String aiid,
			String tranId, String conditionExpression,
			PotentialOwners potentialOwners) throws Exception {
		orgService.forceFinishActIns(aiid, tranId, conditionExpression,
				potentialOwners);
	}

	public void updateActInsPriority(MFExecutionService orgService,
			String actInsId, int priority) throws Exception {
		orgService.updateActInsPriority(actInsId, priority);
	}

	public void suspendActIns(MFExecutionService orgService, String actInsId)
			throws Exception {
		orgService.suspendActivityIns(actInsId);
	}

	public void resumeActIns(MFExecutionService orgService, String actInsId)
			throws Exception {
		orgService.resumeActivityIns(actInsId);
	}

	public void terminateActIns(MFExecutionService orgService, String actInsId)
			throws Exception {
		orgService.terminateActivityIns(actInsId);
	}

	public void gobackActIns(MFExecutionService orgService, String actInsId)
			throws Exception {
		orgService.gobackActIns(actInsId);
	}
	
	/**
	 * Parameter names differ from the interface's (procTmplId, tranId); the three values are
	 * passed on positionally as received.
	 */
	public List getAllTransitionsOfAct(MFExecutionService orgService, String procInsId, String actTmplId, String deadId) throws Exception {
		return orgService.getAllTransitionsOfAct(procInsId, actTmplId, deadId);
	}

	public List getActivityTmplsByPTID(MFExecutionService orgService,
			String procTmplId) throws Exception {
		return orgService.getTemplateService().getActivityTmplsByPTID(
				procTmplId);
	}

	public Page queryHistoryActivityInses(MFExecutionService orgService,
			String where, String sortFilter, int pageStartIndex, int pageSize)
			throws Exception {
		Page actInsPage = null;
		// Same negative-pageSize rule as queryActivityInses, but the rows are read from the
		// history service and get no form URL.
		if (pageSize < 0) {
			List insList = orgService.getInstanceHistoryService().queryHistoryActivtityInses(
					where, sortFilter, false);
			if (insList == null)
				insList = new ArrayList();
			actInsPage = new BasicPage(insList, pageStartIndex, insList.size(),
					insList.size());
		} else {
			actInsPage = orgService.getInstanceHistoryService().queryHistoryActivtityInses(where,
					sortFilter, false, pageStartIndex, pageSize);
		}

		return actInsPage;
	}

	public ActivityInstance getHistoryActivityInsById(
			MFExecutionService orgService, String aiid) throws Exception {
		return orgService.getInstanceHistoryService().getHistoryActivityInsById(aiid);
	}

	/**
	 * Escapes text for a single-quoted script string. The backslash is doubled first so the
	 * backslashes added for quotes and line breaks are not doubled again; for example it's becomes
	 * it\'s.
	 */
	private static String escapeQuoted(String s) {
		return s.replace("\\", "\\\\").replace("'", "\\'").replace("\r", "\\r").replace("\n", "\\n");
	}

	public String queryTasks(MFExecutionService orgService, String actInsId) throws Exception {
		StringBuffer tasksJson = new StringBuffer();
		
		// A null or blank id, or an activity with no tasks, yields an empty string rather than an
		// empty array.
		if( actInsId != null && actInsId.trim().length() > 0 ) {
			List VOList = orgService.getTasksByActInsId(actInsId);
			if( VOList != null && VOList.size() > 0 ) {
				List userIdList = new ArrayList();
				List depIdList = new ArrayList();
				List roleIdList = new ArrayList();
				Iterator it1 = VOList.iterator();
				while (it1.hasNext()) {
					TaskVO task = (TaskVO)it1.next();
					// Owner and assigned user ids share one list because both resolve through the
					// same user-name lookup. Blank ids are left out so they never reach the
					// identity service.
					if( task.getOwner() != null && task.getOwner().trim().length() > 0 ) {
						userIdList.add(task.getOwner());
					}
					if( task.getUserId() != null && task.getUserId().trim().length() > 0 ) {
						userIdList.add(task.getUserId());
					}
					if( task.getDepId() != null && task.getDepId().trim().length() > 0 ) {
						depIdList.add(task.getDepId());
					}
					if( task.getRoleId() != null && task.getRoleId().trim().length() > 0 ) {
						roleIdList.add(task.getRoleId());
					}
				}
				
				// Each lookup runs once for the whole task list, and only when it has ids.
				// Otherwise an empty map is used, so the gets below just return null.
				HashMap userIdNameMap = null;
				if( userIdList.size() > 0 ) {
					userIdNameMap = (HashMap)orgService.getIdentityService().getUserIdAndNameMap(userIdList);	
				} else {
					userIdNameMap = new HashMap();
				}
				HashMap depIdNameMap = null;
				if( depIdList.size() > 0 ) {
					depIdNameMap = (HashMap)orgService.getIdentityService().getDepIdAndNameMap(depIdList);
				} else {
					depIdNameMap = new HashMap();
				}
				HashMap roleIdNameMap = null;
				if( roleIdList.size() > 0 ) {
					roleIdNameMap = (HashMap)orgService.getIdentityService().getRoleIdAndNameMap(roleIdList);
				} else {
					roleIdNameMap = new HashMap();
				}
				
				
				// Keys are unquoted and strings single-quoted, so the text is a JavaScript
				// literal, not strict JSON. Two tasks give [{...},{...}], with a comma written
				// before every entry except the first.
				tasksJson.append("[");
				for(int i=0;i<VOList.size();i++){
					TaskVO task = (TaskVO)VOList.get(i);
					
					if( i != 0 ) {
						tasksJson.append(",");
					}
					tasksJson.append("{");
					tasksJson.append("taskId:'" + task.getTaskId() + "',");
					tasksJson.append("taskType:" + task.getTaskTypeInt() + ",");
					// A name field is written only when its id resolved, so a task with no role
					// has no roleName key at all. Every field ends with a comma except
					// expiredDate, which closes the object.
					if( userIdNameMap.get(task.getUserId()) != null ) {
						tasksJson.append("userName:'" + escapeQuoted(userIdNameMap.get(task.getUserId()).toString()) + "',");
					}
					if( userIdNameMap.get(task.getOwner()) != null ) {
						tasksJson.append("ownerName:'" + escapeQuoted(userIdNameMap.get(task.getOwner()).toString()) + "',");
					}
					if( depIdNameMap.get(task.getDepId()) != null ) {
						tasksJson.append("depName:'" + escapeQuoted(depIdNameMap.get(task.getDepId()).toString()) + "',");
					}
					if( roleIdNameMap.get(task.getRoleId()) != null ) {
						tasksJson.append("roleName:'" + escapeQuoted(roleIdNameMap.get(task.getRoleId()).toString()) + "',");
					}
					tasksJson.append("status:" + task.getStatusInt() + ",");
					tasksJson.append("receivedDate:'" + task.getReceivedDateString() + "',");
					tasksJson.append("expiredDate:'" + task.getExpiredDateString() + "'");
					tasksJson.append("}");
				}
				tasksJson.append("]");
			}
		}
		
		return tasksJson.toString();
	}
	
	public void transferTask(MFExecutionService orgService, String taskId, String toUserId) throws Exception {
		if( taskId != null && taskId.trim().length() > 0 ) {
			// A null or blank taskId does nothing; toUserId is passed on unchecked.
			orgService.transferTask(taskId, toUserId);
		}
	}
	
	public void reassignTask(MFExecutionService orgService, String actInsId, String userId) throws Exception {
		// Both ids must be non-blank, otherwise nothing happens. The reassignment creates a new
		// task for the user on that activity instance.
		if( actInsId != null && actInsId.trim().length() > 0 && userId != null && userId.trim().length() > 0 ) {
			orgService.createNewTask(actInsId, userId);
		}
	}
	
	public boolean isExistOwnerOfActIns(MFExecutionService orgService, String actInsId, String userId) throws Exception {
		// Returns true on the first task whose non-blank owner equals userId. A null userId never
		// matches, because equals is called on the owner.
		List tasks = orgService.getTasksByActInsId(actInsId);
		Iterator iter = tasks.iterator();
		while(iter.hasNext()) {
			Task task = (Task)iter.next();
			if( task.getOwner() != null && task.getOwner().trim().length() > 0 
					&& task.getOwner().equals(userId) ) {
				return true;
			}
		}
		return false;
	}
	
	public void deleteTask(MFExecutionService orgService, String taskId) throws Exception {
		// Only null or zero-length ids are skipped; the id is not trimmed, so a whitespace-only id
		// is passed through.
		if( taskId != null && taskId.length() > 0 ) {
			orgService.deleteTask(taskId);
		}
	}
	
	public void releaseTask(MFExecutionService orgService, List taskIds) throws Exception {
		if( taskIds != null && taskIds.size() > 0 ) {
			Iterator it = taskIds.iterator();
			while(it.hasNext()) {
				// Ids are released one at a time in list order, each element converted with
				// toString, and all calls share the method's transaction.
				String taskId = it.next().toString();
				orgService.releaseTask(taskId);
			}
		}
	}
}
