/* Stand-in for the workflow engine (not in this repository): ProcessEngine, the plain process runner behind
   the execution service. A process starts at its start activity; route and automatic activities pass straight
   on; a manual activity gives a task to each user its participants name; completing a task completes the
   activity and follows the chosen (else the first) transition; a join waits for the other open branches. */
package com.gallarel.engine.service;

import com.gallarel.api.identity.IdentityStore;
import com.gallarel.api.identity.MFUser;
import com.gallarel.api.instance.InstanceStatus;
import com.gallarel.api.instance.activity.ActivityInstance;
import com.gallarel.api.instance.activity.AutomationMode;
import com.gallarel.api.instance.task.TaskAssignType;
import com.gallarel.api.template.activity.RouteType;
import com.gallarel.engine.foundation.MFFoundationException;
import com.gallarel.engine.foundation.activityinstance.ActivityInstanceDAO;
import com.gallarel.engine.foundation.activityinstance.ActivityInstanceStore;
import com.gallarel.engine.foundation.domain.ActivityInstanceVO;
import com.gallarel.engine.foundation.domain.ExAttributesVO;
import com.gallarel.engine.foundation.domain.ProcessInstanceVO;
import com.gallarel.engine.foundation.domain.TaskVO;
import com.gallarel.engine.foundation.organization.OrganizationDAO;
import com.gallarel.engine.foundation.processinstance.ProcessInstanceDAO;
import com.gallarel.engine.foundation.processinstance.ProcessInstanceStore;
import com.gallarel.engine.foundation.task.TaskDAO;
import com.gallarel.engine.foundation.task.TaskStore;
import com.gallarel.engine.foundation.template.TemplateDAO;
import com.gallarel.engine.foundation.template.TemplateNotExist;
import com.gallarel.api.instance.process.ProcessInstance;
import com.gallarel.api.integration.ComponentContext;
import com.gallarel.api.integration.ComponentProvider;
import com.gallarel.template.object.ExAttributesEle;
import com.gallarel.template.object.activity.Activity;
import com.gallarel.template.object.activity.Tool;
import com.gallarel.template.object.application.Application;
import com.gallarel.template.object.application.ApplicationType;
import com.gallarel.template.object.activity.ActivityAssignment;
import com.gallarel.template.object.activity.ActivityType;
import com.gallarel.template.object.activity.ImplementationType;
import com.gallarel.template.object.ace.AssignTaskType;
import com.gallarel.template.object.process.WorkflowProcess;
import com.gallarel.template.object.transition.Transition;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Callers first create an instance with createInstance, then pass it to start, which marks it
 * running and hands off to enter and follow. Those two call each other through route and automatic
 * activities until each branch stops at one of three points: a manual activity, which gets a
 * running instance and its tasks; a join that still waits; or an activity with no outgoing
 * transition. After each step, follow marks the process completed once JdbcCount finds no open
 * activity row. completeTask later picks up the walk from the task's activity. Classes of
 * automatic activities' CLASS applications collect in pendingComponents, an instance field that
 * persists across calls, so runPendingComponents or clearPendingComponents must end each unit of
 * work or the queue carries over into the next one.
 */
public class ProcessEngine {
	private final ProcessInstanceStore processStore = ProcessInstanceDAO.getProcessInstanceStore();
	private final ActivityInstanceStore activityStore = ActivityInstanceDAO.getActivityInstanceStore();
	private final TaskStore taskStore = TaskDAO.getTaskStore();
	/** Components of automatic activities reached in the current unit of work; they run once it is committed. */
	private final List pendingComponents = new ArrayList();

	/** The process template: the latest of a definition id, or the template of that template id. */
	public WorkflowProcess getProcess(String pdidOrPtid, Connection conn) throws MFFoundationException {
		try {
			return TemplateDAO.getTemplateQueryStore().getLatestProcessTempl(pdidOrPtid, conn);
		} catch (TemplateNotExist e) {
			return TemplateDAO.getTemplateQueryStore().getProcessTempl(pdidOrPtid, conn);
		}
	}

	public Activity getStartActivity(WorkflowProcess process) throws MFFoundationException {
		if (process.getStartActivityDID() != null && process.getActivity(process.getStartActivityDID()) != null) {
			return process.getActivity(process.getStartActivityDID());
		}
		for (Iterator it = process.getActivities().iterator(); it.hasNext();) {
			Activity a = (Activity) it.next();
			if (routeValue(a) == RouteType.START_TYPE || incoming(process, a.getId()).isEmpty()) {
				return a;
			}
		}
		throw new MFFoundationException("process " + process.getId() + " has no start activity");
	}

	public List outgoing(WorkflowProcess process, String adid) {
		List result = new ArrayList();
		for (Iterator it = process.getTransitions().iterator(); it.hasNext();) {
			Transition t = (Transition) it.next();
			if (adid.equals(t.getFromDID())) {
				result.add(t);
			}
		}
		return result;
	}

	private List incoming(WorkflowProcess process, String adid) {
		List result = new ArrayList();
		for (Iterator it = process.getTransitions().iterator(); it.hasNext();) {
			Transition t = (Transition) it.next();
			if (adid.equals(t.getToDID())) {
				result.add(t);
			}
		}
		return result;
	}

	private static int routeValue(Activity a) {
		return a.getRouteType() == null ? 0 : a.getRouteType().getValue();
	}

	/** A manual activity waits for its tasks; route and automatic activities pass on. */
	public boolean isManual(Activity a) {
		if (a.getActivityType() == ActivityType.ROUTE || routeValue(a) != 0) {
			return false;
		}
		return a.getStartMode() == null || a.getStartMode() == AutomationMode.MANUAL;
	}

	/** Creates a running process instance with its data; returns its id. */
	public ProcessInstanceVO createInstance(WorkflowProcess process, String name, Map data, MFUser user, Connection conn)
			throws MFFoundationException {
		Timestamp now = new Timestamp(System.currentTimeMillis());
		ProcessInstanceVO pi = new ProcessInstanceVO();
		pi.setPiid(UUID.randomUUID().toString());
		pi.setPtid(process.getPTID());
		pi.setPdid(process.getId());
		pi.setPackageTid(process.getPackageTID());
		pi.setProcessName(name == null ? process.getName() : name);
		pi.setStatus(InstanceStatus.NOT_STARTED);
		pi.setStarter(user.getUserId());
		pi.setCreator(user.getUserId());
		pi.setCreatedDate(now);
		ExAttributesEle ex = process.getExAttributesEle();
		if (ex != null) {
			// the ex-attributes that the template maps, from the process's input (else their default values)
			ExAttributesVO values = new ExAttributesVO();
			values.setExAttributeA(exValue(ex.getExAttrAMapping(), ex.getExAttrADefaultValue(), data));
			values.setExAttributeB(exValue(ex.getExAttrBMapping(), ex.getExAttrBDefaultValue(), data));
			values.setExAttributeC(exValue(ex.getExAttrCMapping(), ex.getExAttrCDefaultValue(), data));
			values.setExAttributeD(exValue(ex.getExAttrDMapping(), ex.getExAttrDDefaultValue(), data));
			values.setExAttributeE(exValue(ex.getExAttrEMapping(), ex.getExAttrEDefaultValue(), data));
			values.setExAttributeF(exValue(ex.getExAttrFMapping(), ex.getExAttrFDefaultValue(), data));
			values.setExAttributeG(exValue(ex.getExAttrGMapping(), ex.getExAttrGDefaultValue(), data));
			values.setExAttributeH(exValue(ex.getExAttrHMapping(), ex.getExAttrHDefaultValue(), data));
			pi.setExAttributes(values);
		}
		processStore.insert(pi, data, conn);
		return pi;
	}

	private static String exValue(String mapping, String defaultValue, Map data) {
		Object value = mapping == null || data == null ? null : data.get(mapping);
		return value != null ? value.toString() : defaultValue;
	}

	/**
	 * Starts the instance: from the start activity along the given transition (or activity) id, else along
	 * all transitions that leave it. A manual start activity waits for its tasks, unless a transition is
	 * given or the process includes the start node: then it holds the starter's completed task.
	 */
	public void start(ProcessInstanceVO pi, WorkflowProcess process, String transitionOrActId, List owners, MFUser user,
			Connection conn) throws MFFoundationException {
		pi.setStatus(InstanceStatus.RUNNING);
		pi.setStartedDate(new Timestamp(System.currentTimeMillis()));
		processStore.updateStatus(pi.getPiid(), InstanceStatus.RUNNING, conn);
		processStore.updateColumn(pi.getPiid(), "STARTED_DATE", pi.getStartedDate(), conn);
		Activity start = getStartActivity(process);
		if (!isEmpty(transitionOrActId) && process.getActivity(transitionOrActId) != null
				&& process.getTransition(transitionOrActId) == null) {
			enter(pi, process, process.getActivity(transitionOrActId), null, null, owners, user, conn);
			return;
		}
		if (isManual(start) && isEmpty(transitionOrActId) && !process.isIncludeStartNode()) {
			enter(pi, process, start, null, null, owners, user, conn);
			return;
		}
		ActivityInstanceVO startIns = newActivityInstance(pi, process, start, null, null, user, InstanceStatus.COMPLETED);
		activityStore.insert(startIns, conn);
		activityStore.updateStatus(startIns.getAiid(), InstanceStatus.COMPLETED, conn);
		activityStore.updateColumn(startIns.getAiid(), "EXECUTOR", user == null ? null : user.getUserId(), conn);
		if (isManual(start)) {
			taskStore.updateStatus(createTask(startIns, pi.getStarter(), TaskAssignType.NORMAL, pi.getStarter(), conn).getTaskId(),
					InstanceStatus.COMPLETED, conn);
		}
		follow(pi, process, start, startIns.getAiid(), transitionOrActId, owners, user, conn);
	}

	/** Leaves a completed activity instance along one transition (given, else the only or first one). */
	public void follow(ProcessInstanceVO pi, WorkflowProcess process, Activity from, String aiid, String transitionId,
			List owners, MFUser user, Connection conn) throws MFFoundationException {
		List out = outgoing(process, from.getId());
		List chosen = new ArrayList();
		if (!isEmpty(transitionId)) {
			for (Iterator it = out.iterator(); it.hasNext();) {
				Transition t = (Transition) it.next();
				if (transitionId.equals(t.getId()) || transitionId.equals(t.getToDID())) {
					chosen.add(t);
				}
			}
			if (chosen.isEmpty()) {
				throw new MFFoundationException("transition " + transitionId + " does not leave activity " + from.getId());
			}
		} else if (routeValue(from) == RouteType.SPLIT_TYPE) {
			chosen.addAll(out);
		} else if (!out.isEmpty()) {
			chosen.add(out.get(0));
		}
		for (Iterator it = chosen.iterator(); it.hasNext();) {
			Transition t = (Transition) it.next();
			Activity to = process.getActivity(t.getToDID());
			if (to == null) {
				throw new MFFoundationException("transition " + t.getId() + " leads to no activity");
			}
			enter(pi, process, to, aiid, t.getId(), owners, user, conn);
		}
		completeProcessIfDone(pi.getPiid(), conn);
	}

	public void enter(ProcessInstanceVO pi, WorkflowProcess process, Activity act, String fromAiid, String tdid, List owners,
			MFUser user, Connection conn) throws MFFoundationException {
		if (routeValue(act) == RouteType.JOIN_TYPE) {
			List waiting = activityStore.query("PROCESS_INS_ID = ? AND ACTIVITY_DEF_ID = ? AND STATUS = ?", null, conn, pi.getPiid(),
					act.getId(), InstanceStatus.RUNNING.getValue());
			String joinAiid;
			if (waiting.isEmpty()) {
				ActivityInstanceVO join = newActivityInstance(pi, process, act, fromAiid, tdid, user, InstanceStatus.RUNNING);
				activityStore.insert(join, conn);
				joinAiid = join.getAiid();
			} else {
				joinAiid = ((ActivityInstance) waiting.get(0)).getAiid();
			}
			int open = JdbcCount.openActivities(pi.getPiid(), joinAiid, conn);
			if (open > 0) {
				return;
			}
			activityStore.updateStatus(joinAiid, InstanceStatus.COMPLETED, conn);
			follow(pi, process, act, joinAiid, null, owners, user, conn);
			return;
		}
		if (!isManual(act)) {
			ActivityInstanceVO ai = newActivityInstance(pi, process, act, fromAiid, tdid, user, InstanceStatus.COMPLETED);
			activityStore.insert(ai, conn);
			activityStore.updateStatus(ai.getAiid(), InstanceStatus.COMPLETED, conn);
			String component = componentClass(process, act, conn);
			if (component != null) {
				pendingComponents.add(new Object[] { component, pi, ai, user });
			}
			follow(pi, process, act, ai.getAiid(), null, owners, user, conn);
			return;
		}
		ActivityInstanceVO ai = newActivityInstance(pi, process, act, fromAiid, tdid, user, InstanceStatus.RUNNING);
		activityStore.insert(ai, conn);
		List users = owners != null && !owners.isEmpty() ? owners : resolveOwners(pi, act, user, conn);
		if (users.isEmpty()) {
			users = new ArrayList();
			users.add(pi.getStarter());
		}
		for (Iterator it = users.iterator(); it.hasNext();) {
			createTask(ai, (String) it.next(), TaskAssignType.NORMAL, pi.getStarter(), conn);
		}
	}

	public TaskVO createTask(ActivityInstance ai, String userId, TaskAssignType type, String starterId, Connection conn)
			throws MFFoundationException {
		TaskVO t = new TaskVO();
		t.setTaskId(UUID.randomUUID().toString());
		t.setAiid(ai.getAiid());
		t.setPiid(ai.getPiid());
		t.setAdid(ai.getAdid());
		t.setAtid(ai.getAtid());
		t.setPtid(ai.getPtid());
		t.setPdid(ai.getPdid());
		t.setActivityName(ai.getActivityName());
		t.setProcessName(ai.getProcessName());
		t.setUserId(userId);
		t.setOwner(userId);
		t.setStarterId(starterId);
		t.setStatus(InstanceStatus.NOT_STARTED);
		t.setAssignType(type);
		t.setPriority(ai.getPriority());
		t.setReceivedDate(new Timestamp(System.currentTimeMillis()));
		WorkflowProcess process = TemplateDAO.getTemplateQueryStore().getProcessTempl(ai.getPtid(), conn);
		Activity act = process == null ? null : process.getActivity(ai.getAdid());
		t.setAuthItemId(act == null ? null : act.getAuthItemId());
		t.setDesc(description(act == null ? null : act.getDescXpression(), ai.getPiid(), conn));
		ProcessInstanceVO pi = processStore.getProcessInsById(ai.getPiid(), conn);
		ExAttributesVO ex = new ExAttributesVO();
		ex.setExAttributeA(pi == null || pi.getExAttributes() == null ? null : pi.getExAttributes().getExAttributeA());
		t.setExAttributes(ex);
		taskStore.insert(t, conn);
		return t;
	}

	/** An activity's description expression, each ${name} in it replaced by the value of that name in the instance's data. */
	private String description(String expression, String piid, Connection conn) throws MFFoundationException {
		if (expression == null || expression.indexOf("${") < 0) {
			return expression;
		}
		for (Iterator it = processStore.getProcessData(piid, conn).entrySet().iterator(); it.hasNext();) {
			Map.Entry e = (Map.Entry) it.next();
			expression = expression.replace("${" + e.getKey() + "}", e.getValue() == null ? "" : e.getValue().toString());
		}
		return expression;
	}

	/** Completes a task, its activity instance and moves the process on. */
	public void completeTask(TaskVO task, String transitionId, List owners, MFUser user, Connection conn) throws MFFoundationException {
		if (task.getStatus() == InstanceStatus.COMPLETED || task.getStatus() == InstanceStatus.TERMINATED) {
			throw new MFFoundationException("task " + task.getTaskId() + " is already finished");
		}
		taskStore.updateStatus(task.getTaskId(), InstanceStatus.COMPLETED, conn);
		ActivityInstance ai = activityStore.getActivityInsById(task.getAiid(), true, conn);
		if (ai == null || ai.getStatus() != InstanceStatus.RUNNING) {
			return;
		}
		if (task.getAssignType() == TaskAssignType.ASSIST || task.getAssignType() == TaskAssignType.VIEW) {
			return;
		}
		JdbcCount.terminateOpenTasks(ai.getAiid(), conn);
		activityStore.updateStatus(ai.getAiid(), InstanceStatus.COMPLETED, conn);
		// the program reads who completed an activity from WF_INS_ACTIVITY.EXECUTOR
		activityStore.updateColumn(ai.getAiid(), "EXECUTOR", user != null ? user.getUserId() : task.getUserId(), conn);
		ProcessInstanceVO pi = processStore.getProcessInsByIdForQuery(ai.getPiid(), conn);
		WorkflowProcess process = TemplateDAO.getTemplateQueryStore().getProcessTempl(ai.getPtid(), conn);
		follow(pi, process, process.getActivity(ai.getAdid()), ai.getAiid(), transitionId, owners, user, conn);
	}

	/** A process with no open activity instance left is completed. */
	public void completeProcessIfDone(String piid, Connection conn) throws MFFoundationException {
		if (JdbcCount.openActivities(piid, null, conn) == 0) {
			ProcessInstanceVO pi = processStore.getProcessInsById(piid, conn);
			if (pi != null && pi.getStatus() == InstanceStatus.RUNNING) {
				processStore.updateStatus(piid, InstanceStatus.COMPLETED, conn);
			}
		}
	}

	/** The class of the CLASS application that an automatic activity's tool names, or null. */
	private String componentClass(WorkflowProcess process, Activity act, Connection conn) throws MFFoundationException {
		if (!(act.getImplementation() instanceof Tool)) {
			return null;
		}
		String appId = ((Tool) act.getImplementation()).getDID();
		List apps = new ArrayList(process.getApplications() == null ? new ArrayList() : process.getApplications());
		if (process.getPackageTID() != null) {
			List pkgApps = TemplateDAO.getTemplateStore().getPackageTempl(process.getPackageTID(), conn).getApplications();
			if (pkgApps != null) {
				apps.addAll(pkgApps);
			}
		}
		for (Iterator it = apps.iterator(); it.hasNext();) {
			Application app = (Application) it.next();
			if (app.getId() != null && app.getId().equals(appId)) {
				return app.getApplicationType() == ApplicationType.CLASS ? app.getLocation() : null;
			}
		}
		return null;
	}

	/** Runs the components collected so far, each with its process and activity instance. */
	public void runPendingComponents() throws MFFoundationException {
		List calls = new ArrayList(pendingComponents);
		pendingComponents.clear();
		for (Iterator it = calls.iterator(); it.hasNext();) {
			final Object[] call = (Object[]) it.next();
			try {
				Object component = Class.forName((String) call[0]).newInstance();
				if (component instanceof ComponentProvider) {
					((ComponentProvider) component).execute(new ComponentContext() {
						public ProcessInstance getProcessIns() {
							return (ProcessInstance) call[1];
						}

						public ActivityInstance getActivityIns() {
							return (ActivityInstance) call[2];
						}

						public MFUser getUser() {
							return (MFUser) call[3];
						}
					});
				}
			} catch (Exception e) {
				throw new MFFoundationException("component " + call[0] + " failed: " + e.getMessage(), e);
			}
		}
	}

	public void clearPendingComponents() {
		pendingComponents.clear();
	}

	/** The users whom the activity's participants name, for that process instance. */
	public List resolveOwners(ProcessInstanceVO pi, Activity act, MFUser user, Connection conn) throws MFFoundationException {
		Set users = new LinkedHashSet();
		IdentityStore org = OrganizationDAO.getOrganizationStore();
		List workers = act.getAssignWorkers() == null ? new ArrayList() : act.getAssignWorkers();
		try {
			for (Iterator it = workers.iterator(); it.hasNext();) {
				ActivityAssignment w = (ActivityAssignment) it.next();
				AssignTaskType type = w.getAssignWorkerType();
				if (type == AssignTaskType.PROCESSSTARTER) {
					users.add(pi == null ? user.getUserId() : pi.getStarter());
				} else if (type == AssignTaskType.PRECEDINGEXECUTOR) {
					users.add(user.getUserId());
				} else if (type == AssignTaskType.ACTIVITYEXECUTOR && pi != null) {
					for (Iterator t = taskStore.query("PROCESS_INS_ID = ? AND ACTIVITY_DEF_ID = ? AND STATUS = 3", null, conn,
							pi.getPiid(), w.getActAssignId()).iterator(); t.hasNext();) {
						users.add(((TaskVO) t.next()).getUserId());
					}
				} else if ((type == AssignTaskType.DYNAMICUSER || type == AssignTaskType.VARIABLE) && pi != null) {
					Object value = processStore.getProcessData(pi.getPiid(), conn).get(w.getActAssignId());
					addIds(users, value == null ? null : value.toString());
				} else if (type == AssignTaskType.STATICUSER) {
					addIds(users, w.getActAssignId());
				} else if (w.isSelectDep() && w.isSelectRole()) {
					users.addAll(org.getUserIdsInDepAndRole(w.getDepValue(), w.getRoleValue(), conn));
				} else if (w.isSelectDep()) {
					users.addAll(org.getUserIdsInDep(w.getDepValue(), conn));
				} else if (w.isSelectRole()) {
					users.addAll(org.getUserIdsWithRole(w.getRoleValue(), null, conn));
				}
			}
		} catch (MFFoundationException e) {
			throw e;
		} catch (Exception e) {
			throw new MFFoundationException("Unable to find the users of activity " + act.getId(), e);
		}
		users.remove(null);
		return new ArrayList(users);
	}

	private static void addIds(Set users, String ids) {
		if (ids == null) {
			return;
		}
		String[] parts = ids.split("[,;]");
		for (int i = 0; i < parts.length; i++) {
			if (parts[i].trim().length() > 0) {
				users.add(parts[i].trim());
			}
		}
	}

	private ActivityInstanceVO newActivityInstance(ProcessInstanceVO pi, WorkflowProcess process, Activity act, String fromAiid,
			String tdid, MFUser user, InstanceStatus status) {
		ActivityInstanceVO ai = new ActivityInstanceVO();
		ai.setAiid(UUID.randomUUID().toString());
		ai.setPiid(pi.getPiid());
		ai.setAdid(act.getId());
		ai.setAtid(act.getATID());
		ai.setPtid(process.getPTID());
		ai.setPdid(process.getId());
		ai.setActivityName(act.getName());
		ai.setProcessName(pi.getProcessName());
		ai.setActivityType(act.getActivityType() != ActivityType.IMPLEMENTATION || act.getImplementationType() == ImplementationType.SUBFLOW
				? act.getActivityType() : isManual(act) ? ActivityType.MANUAL : ActivityType.AUTOMATIC);
		ai.setStatus(status);
		ai.setPriority(act.getPriority());
		ai.setStarter(user.getUserId());
		ai.setFromActInsId(fromAiid);
		ai.setFromTransitionId(tdid);
		ai.setStartedDate(new Timestamp(System.currentTimeMillis()));
		return ai;
	}

	private static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0 || "null".equals(s);
	}

	/** Counts and bulk changes on instance rows. */
	static class JdbcCount {
		static int openActivities(String piid, String exceptAiid, Connection conn) throws MFFoundationException {
			return com.gallarel.engine.foundation.JdbcSupport.count(conn, "SELECT COUNT(*) FROM WF_INS_ACTIVITY WHERE PROCESS_INS_ID = ?"
					+ " AND STATUS IN (1, 2, 4) AND ACTIVITY_INS_ID <> ?", piid, exceptAiid == null ? "" : exceptAiid);
		}

		static void terminateOpenTasks(String aiid, Connection conn) throws MFFoundationException {
			com.gallarel.engine.foundation.JdbcSupport.update(conn, "UPDATE WF_INS_TASK SET STATUS = ?, LAST_MODIFIED_DATE = ?"
					+ " WHERE ACTIVITY_INS_ID = ? AND STATUS IN (1, 2)", InstanceStatus.TERMINATED.getValue(),
					new Timestamp(System.currentTimeMillis()), aiid);
		}
	}
}
