/* Stand-in for the workflow engine (not in this repository): the execution service that the program creates
   through MFExecutionAgent where it logs a user on, and keeps in the session ("ExecutionService"). It works on
   the organisation, instance and task tables through JDBC (settings from the settings file). */
package com.gallarel.engine.service;

import com.gallarel.api.MFException;
import com.gallarel.api.MFExecutionService;
import com.gallarel.api.calendar.MFCalendarService;
import com.gallarel.api.config.MFConfig;
import com.gallarel.api.data.ProcessData;
import com.gallarel.api.data.ReadWriteContainer;
import com.gallarel.api.diagram.BlockInstanceMonitor;
import com.gallarel.api.diagram.ProcessInstanceMonitor;
import com.gallarel.api.diagram.ProcessStepDiagram;
import com.gallarel.api.identity.BasicMFRole;
import com.gallarel.api.identity.MFRole;
import com.gallarel.api.identity.BasicMFUser;
import com.gallarel.api.identity.IdentityStore;
import com.gallarel.api.identity.MFIdentityService;
import com.gallarel.api.identity.MFUser;
import com.gallarel.api.instance.InstanceStatus;
import com.gallarel.api.instance.MFInstanceAssistantService;
import com.gallarel.api.instance.MFInstanceHistoryService;
import com.gallarel.api.instance.activity.ActivityInstance;
import com.gallarel.api.instance.process.ProcessInstance;
import com.gallarel.api.instance.task.QueryBizField;
import com.gallarel.api.instance.task.QueryBizTaskModel;
import com.gallarel.api.instance.task.Task;
import com.gallarel.api.instance.task.TaskAssignType;
import com.gallarel.api.scheduler.MFSchedulerService;
import com.gallarel.api.security.PotentialOwners;
import com.gallarel.api.substitute.MFSubstituteService;
import com.gallarel.api.template.MFTemplateService;
import com.gallarel.api.util.Page;
import com.gallarel.engine.foundation.JdbcSupport;
import com.gallarel.engine.foundation.MFFoundationException;
import com.gallarel.engine.foundation.activityinstance.ActivityInstanceDAO;
import com.gallarel.engine.foundation.activityinstance.ActivityInstanceStore;
import com.gallarel.engine.foundation.domain.BasicAvailableTransition;
import com.gallarel.engine.foundation.domain.BasicMFPotentialOwner;
import com.gallarel.engine.foundation.domain.BasicPage;
import com.gallarel.engine.foundation.domain.BasicProcessData;
import com.gallarel.engine.foundation.domain.ProcessInstanceVO;
import com.gallarel.engine.foundation.domain.TaskVO;
import com.gallarel.engine.foundation.organization.OrganizationDAO;
import com.gallarel.engine.foundation.processinstance.ProcessInsNotExist;
import com.gallarel.engine.foundation.processinstance.ProcessInstanceDAO;
import com.gallarel.engine.foundation.processinstance.ProcessInstanceStore;
import com.gallarel.engine.foundation.task.TaskDAO;
import com.gallarel.engine.foundation.task.TaskStore;
import com.gallarel.engine.foundation.template.TemplateDAO;
import com.gallarel.template.object.activity.Activity;
import com.gallarel.template.object.datafield.SchemaElement;
import com.gallarel.template.object.datafield.TypeDeclaration;
import com.gallarel.template.object.process.WorkflowProcess;
import com.gallarel.template.object.transition.Transition;

import java.io.Serializable;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class BasicMFExecutionService implements MFExecutionService, Serializable {
	/** Logged-on users by session id, so that restoreLogon finds them again. */
	private static final Map<String, MFUser> sessions = new ConcurrentHashMap<String, MFUser>();

	private transient ProcessEngine engine;
	private String sessionId;
	private MFUser user;

	private ProcessEngine engine() {
		if (engine == null) {
			engine = new ProcessEngine();
		}
		return engine;
	}

	private static ProcessInstanceStore processes() {
		return ProcessInstanceDAO.getProcessInstanceStore();
	}

	private static ActivityInstanceStore activities() {
		return ActivityInstanceDAO.getActivityInstanceStore();
	}

	private static TaskStore tasks() {
		return TaskDAO.getTaskStore();
	}

	/** One unit of work on one connection: committed when it returns, rolled back when it throws. */
	interface Work<T> {
		T run(Connection conn) throws Exception;
	}

	static <T> T inTx(Work<T> work) throws MFException {
		Connection conn = JdbcSupport.open();
		try {
			T result = work.run(conn);
			JdbcSupport.commit(conn);
			return result;
		} catch (MFException e) {
			throw e;
		} catch (Exception e) {
			throw new MFFoundationException(e.getMessage(), e);
		} finally {
			JdbcSupport.close(conn);
		}
	}

	private MFUser requireUser() throws MFException {
		if (user == null) {
			throw new MFException(401, "no user is logged on");
		}
		return user;
	}

	// ---------------------------------------------------------------- session

	public String getSessionId() {
		return sessionId;
	}

	public MFUser getMFUser() {
		return user;
	}

	public boolean isLoggedOn() {
		return user != null;
	}

	public boolean isValidSession() throws MFException {
		return sessionId != null && sessions.containsKey(sessionId);
	}

	/** Checks the password against the one the organisation holds for that logon name. */
	public void logon(final String loginName, final String password) throws MFException {
		MFUser found = inTx(new Work<MFUser>() {
			public MFUser run(Connection conn) throws Exception {
				IdentityStore org = OrganizationDAO.getOrganizationStore();
				BasicMFUser u = (BasicMFUser) org.lookupUser(loginName, conn);
				String stored = u.getPassword() == null ? "" : u.getPassword();
				if (!stored.equals(password == null ? "" : password)) {
					throw new MFException(403, "wrong password for " + loginName);
				}
				u.setLogonName(loginName);
				u.setPassword(null);
				return fillUser(u, null, null, null, conn);
			}
		});
		startSession(found);
	}

	/** Logs a user on whom the caller has already authenticated, by id, with the given roles and departments. */
	public void signon(final String loginUserId, final List roleIds, final List orgIds, final List groupIds) throws MFException {
		MFUser found = inTx(new Work<MFUser>() {
			public MFUser run(Connection conn) throws Exception {
				IdentityStore org = OrganizationDAO.getOrganizationStore();
				HashSet ids = new HashSet();
				ids.add(loginUserId);
				List users = org.lookupUsersByIdSet(ids, conn);
				BasicMFUser u;
				if (users.isEmpty()) {
					u = new BasicMFUser();
					u.setUserId(loginUserId);
					u.setUserName(loginUserId);
				} else {
					u = (BasicMFUser) users.get(0);
				}
				return fillUser(u, roleIds, orgIds, groupIds, conn);
			}
		});
		startSession(found);
	}

	/**
	 * Roles, departments and the departments above them. Callers of signon name the user's departments in the
	 * second argument and the roles in the fourth.
	 */
	private MFUser fillUser(BasicMFUser u, List depIdsGiven, List orgIds, List roleIdsGiven, Connection conn) throws MFException {
		IdentityStore org = OrganizationDAO.getOrganizationStore();
		List positions = org.getRoleInfosOfUser(u.getUserId(), conn);
		List roleIds = new ArrayList();
		for (Iterator it = positions.iterator(); it.hasNext();) {
			roleIds.add(((BasicMFRole) it.next()).getRoleId());
		}
		if (roleIdsGiven != null) {
			for (Iterator it = roleIdsGiven.iterator(); it.hasNext();) {
				Object given = it.next();
				// the flow services hand in roles (BasicMFRole), other callers role ids
				Object id = given instanceof MFRole ? ((MFRole) given).getRoleId() : given;
				if (!roleIds.contains(id)) {
					roleIds.add(id);
					BasicMFRole role = new BasicMFRole();
					role.setRoleId((String) id);
					role.setUnLimitedFlag(true);
					positions.add(role);
				}
			}
		}
		List depIds = depIdsGiven != null ? new ArrayList(depIdsGiven) : org.getDepIdsOfUser(u.getUserId(), conn);
		u.setPositions(positions);
		u.setRoles(positions);
		u.setRoleIds(roleIds);
		u.setTotalRoleIds(new ArrayList(roleIds));
		u.setDepIds(depIds);
		u.setTotalDepIds(org.getTotalDepIds(depIds, u.getOrgId(), conn));
		u.setOrgIds(orgIds != null ? orgIds : (u.getOrgId() == null ? new ArrayList() : new ArrayList(java.util.Collections.singletonList(u.getOrgId()))));
		u.setSecurityGroups(new ArrayList());
		return u;
	}

	private void startSession(MFUser found) {
		if (sessionId != null) {
			sessions.remove(sessionId);
		}
		this.user = found;
		this.sessionId = UUID.randomUUID().toString();
		sessions.put(sessionId, found);
	}

	public void restoreLogon(String id) throws MFException {
		MFUser found = id == null ? null : sessions.get(id);
		if (found == null) {
			throw new MFException(401, "session is not valid: " + id);
		}
		this.sessionId = id;
		this.user = found;
	}

	public void logoff() throws MFException {
		if (sessionId != null) {
			sessions.remove(sessionId);
		}
		sessionId = null;
		user = null;
	}

	public void openTransaction() {
	}

	public void closeTransaction() {
	}

	// ---------------------------------------------------------------- services

	public MFConfig getMFConfig() {
		return new MFConfig() {
			public String getRoleIdColName() {
				return com.gallarel.engine.foundation.config.MFSystemProperties.getInstance().getOrganizationTable().getRoleIdColName();
			}

			public String getRoleNameColName() {
				return com.gallarel.engine.foundation.config.MFSystemProperties.getInstance().getOrganizationTable().getRoleNameColName();
			}

			public boolean getRoleIsTreeFlag() {
				return com.gallarel.engine.foundation.config.MFSystemProperties.getInstance().getOrganizationTable().getRoleIsTreeFlag();
			}
		};
	}

	public MFCalendarService getCalendarService() {
		return new CalendarServiceImpl();
	}

	public MFIdentityService getIdentityService() {
		return new IdentityServiceImpl();
	}

	public MFInstanceHistoryService getInstanceHistoryService() {
		return new InstanceHistoryServiceImpl();
	}

	public MFSubstituteService getSubstituteService() {
		return new SubstituteServiceImpl(user);
	}

	public MFTemplateService getTemplateService() {
		return new TemplateServiceImpl(user);
	}

	public MFInstanceAssistantService getInstanceAssistantService() {
		return new MFInstanceAssistantService() {
		};
	}

	public MFSchedulerService getSchedulerService() {
		return new MFSchedulerService() {
		};
	}

	// ---------------------------------------------------------------- process instances

	/** A container of the process's input: a member (without a value) for each element of its input type. */
	public ReadWriteContainer getProcessInContainer(final String procId) throws MFException {
		return inTx(new Work<ReadWriteContainer>() {
			public ReadWriteContainer run(Connection conn) throws Exception {
				BasicProcessData input = new BasicProcessData();
				WorkflowProcess process = engine().getProcess(procId, conn);
				TypeDeclaration type = process.getInputStructDID() == null ? null
						: TemplateDAO.getTemplateStore().getPackageTempl(process.getPackageTID(), conn).getTypeDeclaration(process.getInputStructDID());
				if (type != null && type.getType() != null) {
					for (Iterator it = type.getType().getSchemaElements().iterator(); it.hasNext();) {
						input.set(((SchemaElement) it.next()).getName(), null);
					}
				}
				return input;
			}
		});
	}

	public ProcessData getProcessInitialData(String procId) throws MFException {
		return new BasicProcessData();
	}

	private static Map values(ReadWriteContainer input) {
		Map data = new HashMap();
		if (input != null) {
			for (Iterator it = input.getMemberNames().iterator(); it.hasNext();) {
				String name = (String) it.next();
				data.put(name, input.get(name));
			}
		}
		return data;
	}

	public String createProcessInstance(final String procId, final ReadWriteContainer input) throws MFException {
		final MFUser u = requireUser();
		return inTx(new Work<String>() {
			public String run(Connection conn) throws Exception {
				WorkflowProcess process = engine().getProcess(procId, conn);
				return engine().createInstance(process, null, values(input), u, conn).getPiid();
			}
		});
	}

	public void startProcessIns(final String procInsId) throws MFException {
		final MFUser u = requireUser();
		engineTx(new Work<Object>() {
			public Object run(Connection conn) throws Exception {
				ProcessInstanceVO pi = processes().getProcessInsByIdForQuery(procInsId, conn);
				if (pi.getStatus() != InstanceStatus.NOT_STARTED) {
					throw new MFException("process instance " + procInsId + " is already started");
				}
				engine().start(pi, TemplateDAO.getTemplateQueryStore().getProcessTempl(pi.getPtid(), conn), null, null, u, conn);
				return null;
			}
		});
	}

	/** Runs a unit of work that moves processes on, then the components of the automatic activities it reached. */
	private <T> T engineTx(Work<T> work) throws MFException {
		engine().clearPendingComponents();
		T result = inTx(work);
		engine().runPendingComponents();
		return result;
	}

	private String createAndStart(final String procId, final String name, final ReadWriteContainer input, final String transitionId,
			final PotentialOwners owners) throws MFException {
		final MFUser u = requireUser();
		return engineTx(new Work<String>() {
			public String run(Connection conn) throws Exception {
				WorkflowProcess process = engine().getProcess(procId, conn);
				ProcessInstanceVO pi = engine().createInstance(process, name, values(input), u, conn);
				engine().start(pi, process, transitionId, owners == null ? null : owners.getUsers(), u, conn);
				return pi.getPiid();
			}
		});
	}

	public String createAndStartProcessInstance(String procId, ReadWriteContainer input) throws MFException {
		return createAndStart(procId, null, input, null, null);
	}

	public String createAndStartProcessInstance(String procId, ReadWriteContainer input, Map propertiesMap) throws MFException {
		return createAndStart(procId, null, input, null, null);
	}

	public String createAndStartProcessInstance(String procId, String procInsName, ReadWriteContainer input) throws MFException {
		return createAndStart(procId, procInsName, input, null, null);
	}

	public String createAndStartProcessInstance(String procId, ReadWriteContainer input, PotentialOwners potentialOwners)
			throws MFException {
		return createAndStart(procId, null, input, null, potentialOwners);
	}

	public String createAndStartProcessInstance(String procId, ReadWriteContainer input, String actDefId, PotentialOwners owners)
			throws MFException {
		return createAndStart(procId, null, input, actDefId, owners);
	}

	public String createAndStartProcessInstance(String procId, ReadWriteContainer input, String actDefId) throws MFException {
		return createAndStart(procId, null, input, actDefId, null);
	}

	public String createAndStartProcessInstanceByVersion(String processTemplateId, String processVersion, ReadWriteContainer input,
			String startActivityId, PotentialOwners owners) throws MFException {
		return createAndStart(processTemplateId, null, input, startActivityId, owners);
	}

	public String createAndStartProcessInstanceByVersion(String processTemplateId, String processVersion, ReadWriteContainer input,
			Map propertiesMap) throws MFException {
		return createAndStart(processTemplateId, null, input, null, null);
	}

	public ProcessInstance getProcessInsById(final String id) throws MFException {
		return inTx(new Work<ProcessInstance>() {
			public ProcessInstance run(Connection conn) throws Exception {
				return processes().getProcessInsByIdForQuery(id, conn);
			}
		});
	}

	/** The instances that have not ended; those that have (completed or terminated) are the history's. */
	public List queryProcessInses(String queryExp, String order, boolean subflow) throws MFException {
		return processInses(queryExp, order, false);
	}

	/** The instances of the query that have ended (completed or terminated), or those that have not. */
	List processInses(String queryExp, final String order, boolean ended) throws MFException {
		final String where = "STATUS " + (ended ? "IN" : "NOT IN") + " (3, 5)"
				+ (queryExp == null || queryExp.trim().length() == 0 ? "" : " AND (" + queryExp + ")");
		return inTx(new Work<List>() {
			public List run(Connection conn) throws Exception {
				return processes().query(where, order, conn);
			}
		});
	}

	public Page queryProcessInses(String queryExp, String order, boolean subflow, int startNumber, int pageCount) throws MFException {
		return page(queryProcessInses(queryExp, order, subflow), startNumber, pageCount);
	}

	static Page page(List all, int start, int count) {
		int from = Math.max(0, Math.min(start, all.size()));
		int to = count <= 0 ? all.size() : Math.min(all.size(), from + count);
		return new BasicPage(new ArrayList(all.subList(from, to)), from, count, all.size());
	}

	/** Sets the status of a process instance that is in the status from (any when from is null). */
	private void setProcessStatus(final String procInsId, final InstanceStatus from, final InstanceStatus status) throws MFException {
		inTx(new Work<Object>() {
			public Object run(Connection conn) throws Exception {
				InstanceStatus now = processes().getProcessInsByIdForQuery(procInsId, conn).getStatus();
				if (from != null && now != from) {
					throw new MFFoundationException("process instance " + procInsId + " is " + now + ", not " + from);
				}
				processes().updateStatus(procInsId, status, conn);
				if (status == InstanceStatus.TERMINATED) {
					JdbcSupport.update(conn, "UPDATE WF_INS_ACTIVITY SET STATUS = 5 WHERE PROCESS_INS_ID = ? AND STATUS IN (1, 2, 4)", procInsId);
					JdbcSupport.update(conn, "UPDATE WF_INS_TASK SET STATUS = 5 WHERE PROCESS_INS_ID = ? AND STATUS IN (1, 2, 4)", procInsId);
				}
				return null;
			}
		});
	}

	public void suspendProcessIns(String procInsId, boolean closeSubProcIns) throws MFException {
		setProcessStatus(procInsId, InstanceStatus.RUNNING, InstanceStatus.SUSPENDED);
	}

	public void resumeProcessIns(String procInsId, boolean containSubProc) throws MFException {
		setProcessStatus(procInsId, InstanceStatus.SUSPENDED, InstanceStatus.RUNNING);
	}

	public void terminateProcessIns(String procInsId) throws MFException {
		setProcessStatus(procInsId, null, InstanceStatus.TERMINATED);
	}

	public void deleteProcessInstance(final String procInsId) throws MFException {
		inTx(new Work<Object>() {
			public Object run(Connection conn) throws Exception {
				processes().delete(procInsId, conn);
				return null;
			}
		});
	}

	public void updateProcessInsPriority(final String id, final int priority) throws MFException {
		inTx(new Work<Object>() {
			public Object run(Connection conn) throws Exception {
				processes().updateColumn(id, "PRIORITY", priority, conn);
				return null;
			}
		});
	}

	public void updateProcessInsExAttribute(final String id, final String attributeName, final String value) throws MFException {
		final String column = exColumn(attributeName);
		inTx(new Work<Object>() {
			public Object run(Connection conn) throws Exception {
				processes().updateColumn(id, column, value, conn);
				return null;
			}
		});
	}

	/** exAttributeA .. exAttributeH (or just A .. H) to its column. */
	static String exColumn(String attributeName) throws MFException {
		String letter = attributeName == null ? "" : attributeName.substring(attributeName.length() - 1).toUpperCase();
		if (letter.length() != 1 || letter.charAt(0) < 'A' || letter.charAt(0) > 'H') {
			throw new MFException("unknown extended attribute: " + attributeName);
		}
		return "EXATTRIBUTE" + letter;
	}

	public ProcessData getProcessInsData(final String processInstanceId) throws MFException {
		return inTx(new Work<ProcessData>() {
			public ProcessData run(Connection conn) throws Exception {
				return new BasicProcessData(processInstanceId, processes().getProcessData(processInstanceId, conn));
			}
		});
	}

	public Object getProcessInsVariable(String processInstanceId, String name) throws MFException {
		return getProcessInsData(processInstanceId).get(name);
	}

	public void updateProcessInsData(final ProcessData data) throws MFException {
		inTx(new Work<Object>() {
			public Object run(Connection conn) throws Exception {
				Map stored = processes().getProcessData(data.getProcessInstanceId(), conn);
				stored.putAll(values(data));
				processes().saveProcessData(data.getProcessInstanceId(), stored, conn);
				return null;
			}
		});
	}

	public void updateProcessInsVariable(final String processInstanceId, final String activityInstanceId, final String name,
			final Object value) throws MFException {
		inTx(new Work<Object>() {
			public Object run(Connection conn) throws Exception {
				processes().updateProcessInsVariable(processInstanceId, name, value, activityInstanceId, conn);
				return null;
			}
		});
	}

	public ProcessInstanceMonitor getProcessInsMonitor(final String procInsId) throws MFException {
		final ProcessInstance pi = getProcessInsById(procInsId);
		final List acts = getActivityInsesByProcInsId(procInsId);
		return new ProcessInstanceMonitor() {
			public ProcessInstance getProcessInstance() {
				return pi;
			}

			public List getActivityInstances() {
				return acts;
			}
		};
	}

	public ProcessInstanceMonitor getSubflowInsMonitor(String procInsId, String subflowNodeId) throws MFException {
		return getProcessInsMonitor(procInsId);
	}

	public BlockInstanceMonitor getBlockInsMonitor(String procInsId, String blockId) throws MFException {
		final List acts = getActivityInsesByProcInsId(procInsId);
		return new BlockInstanceMonitor() {
			public List getActivityInstances() {
				return acts;
			}
		};
	}

	public ProcessStepDiagram getProcessInsStepDiagram(String processInstanceId) throws MFException {
		final List acts = getActivityInsesByProcInsId(processInstanceId);
		return new ProcessStepDiagram() {
			public List getActivityInstances() {
				return acts;
			}
		};
	}

	public void refreshTimeOutActionsAndNotifysOfProcess(String procInsId) throws MFException {
		getProcessInsById(procInsId);
	}

	public void refreshTimeOutActionsAndNotifysOfActivity(String actInsId) throws MFException {
		getActivityInsById(actInsId);
	}

	public void upgradeProcessTemplate(String processId, String upgradeClassName, Map map) throws MFException {
		throw new MFException("template upgrade classes are not run by the engine stand-in: " + upgradeClassName);
	}

	public void upgradeFormTemplate(String formId, String upgradeClassName) throws MFException {
		throw new MFException("template upgrade classes are not run by the engine stand-in: " + upgradeClassName);
	}

	public void upgradeProcessInstance(String processInsId, String upgradeClassName) throws MFException {
		throw new MFException("instance upgrade classes are not run by the engine stand-in: " + upgradeClassName);
	}

	// ---------------------------------------------------------------- activity instances

	public List getActivityInsesByProcInsId(final String processInsId) throws MFException {
		return inTx(new Work<List>() {
			public List run(Connection conn) throws Exception {
				return activities().query("PROCESS_INS_ID = ?", "RECEIVED_DATE", conn, processInsId);
			}
		});
	}

	public List queryActivityInses(final String queryExp, final String order, boolean subflowOnly) throws MFException {
		return inTx(new Work<List>() {
			public List run(Connection conn) throws Exception {
				return activities().query(queryExp, order, conn);
			}
		});
	}

	public Page queryActivityInses(String queryExp, String order, boolean subflowOnly, int startNumber, int pageCount) throws MFException {
		return page(queryActivityInses(queryExp, order, subflowOnly), startNumber, pageCount);
	}

	public ActivityInstance getActivityInsById(final String id) throws MFException {
		return inTx(new Work<ActivityInstance>() {
			public ActivityInstance run(Connection conn) throws Exception {
				ActivityInstance ai = activities().getActivityInsById(id, false, conn);
				if (ai == null) {
					throw new MFFoundationException("activity instance does not exist: " + id);
				}
				return ai;
			}
		});
	}

	/** Sets the status of an activity instance that is in the status from (any when from is null). */
	private void setActivityStatus(final String actInsId, final InstanceStatus from, final InstanceStatus status) throws MFException {
		inTx(new Work<Object>() {
			public Object run(Connection conn) throws Exception {
				ActivityInstance ai = activities().getActivityInsById(actInsId, true, conn);
				if (ai == null) {
					throw new MFFoundationException("activity instance does not exist: " + actInsId);
				}
				if (from != null && ai.getStatus() != from) {
					throw new MFFoundationException("activity instance " + actInsId + " is " + ai.getStatus() + ", not " + from);
				}
				activities().updateStatus(actInsId, status, conn);
				if (status == InstanceStatus.TERMINATED) {
					JdbcSupport.update(conn, "UPDATE WF_INS_TASK SET STATUS = 5 WHERE ACTIVITY_INS_ID = ? AND STATUS IN (1, 2, 4)", actInsId);
					engine().completeProcessIfDone(ai.getPiid(), conn);
				}
				return null;
			}
		});
	}

	public void suspendActivityIns(String actInsId) throws MFException {
		setActivityStatus(actInsId, InstanceStatus.RUNNING, InstanceStatus.SUSPENDED);
	}

	public void resumeActivityIns(String actInsId) throws MFException {
		setActivityStatus(actInsId, InstanceStatus.SUSPENDED, InstanceStatus.RUNNING);
	}

	public void terminateActivityIns(String actInsId) throws MFException {
		setActivityStatus(actInsId, null, InstanceStatus.TERMINATED);
	}

	/** Opens a finished activity instance again: the activity and its process run, its tasks are open. */
	public void forceRestartActIns(final String activityId) throws MFException {
		inTx(new Work<Object>() {
			public Object run(Connection conn) throws Exception {
				ActivityInstance ai = activities().getActivityInsById(activityId, true, conn);
				if (ai == null) {
					throw new MFFoundationException("activity instance does not exist: " + activityId);
				}
				activities().updateStatus(activityId, InstanceStatus.RUNNING, conn);
				processes().updateStatus(ai.getPiid(), InstanceStatus.RUNNING, conn);
				JdbcSupport.update(conn, "UPDATE WF_INS_TASK SET STATUS = 1 WHERE ACTIVITY_INS_ID = ? AND STATUS IN (3, 5)", activityId);
				return null;
			}
		});
	}

	public void forceFinishActIns(String actInsId) throws MFException {
		forceFinishActIns(actInsId, null, null, null);
	}

	/** Completes an activity instance whatever its tasks, and moves on along the given transition. */
	public void forceFinishActIns(final String actInsId, final String transitionId, String completionMode, final PotentialOwners owners)
			throws MFException {
		final MFUser u = requireUser();
		engineTx(new Work<Object>() {
			public Object run(Connection conn) throws Exception {
				ActivityInstance ai = activities().getActivityInsById(actInsId, true, conn);
				if (ai == null) {
					throw new MFFoundationException("activity instance does not exist: " + actInsId);
				}
				JdbcSupport.update(conn, "UPDATE WF_INS_TASK SET STATUS = 5 WHERE ACTIVITY_INS_ID = ? AND STATUS IN (1, 2, 4)", actInsId);
				activities().updateStatus(actInsId, InstanceStatus.COMPLETED, conn);
				WorkflowProcess process = TemplateDAO.getTemplateQueryStore().getProcessTempl(ai.getPtid(), conn);
				engine().follow(processes().getProcessInsByIdForQuery(ai.getPiid(), conn), process, process.getActivity(ai.getAdid()),
						actInsId, transitionId, owners == null ? null : owners.getUsers(), u, conn);
				return null;
			}
		});
	}

	public void deleteActivityInstance(final String actInsId) throws MFException {
		inTx(new Work<Object>() {
			public Object run(Connection conn) throws Exception {
				activities().delete(actInsId, conn);
				return null;
			}
		});
	}

	private void updateActivity(final String actInsId, final String column, final Object value) throws MFException {
		inTx(new Work<Object>() {
			public Object run(Connection conn) throws Exception {
				activities().updateColumn(actInsId, column, value, conn);
				return null;
			}
		});
	}

	public void updateActInsPriority(String actInsId, int priority) throws MFException {
		updateActivity(actInsId, "PRIORITY", priority);
	}

	public void updateActInsDesc(String actInsId, String desc) throws MFException {
		updateActivity(actInsId, "DESCRIPTION", desc);
	}

	public void updateActivityInsExAttribute(String id, String attributeName, String value) throws MFException {
		updateActivity(id, exColumn(attributeName), value);
	}

	// ---------------------------------------------------------------- transitions and owners

	private List transitions(WorkflowProcess process, String adid) {
		List result = new ArrayList();
		for (Iterator it = engine().outgoing(process, adid).iterator(); it.hasNext();) {
			Transition t = (Transition) it.next();
			Activity to = process.getActivity(t.getToDID());
			BasicAvailableTransition at = new BasicAvailableTransition();
			at.setTdid(t.getId());
			at.setName(t.getName());
			at.setToActDID(t.getToDID());
			at.setToActTID(to == null ? null : to.getATID());
			at.setConditionFlag(t.getCondition() != null);
			// whether the sender chooses the transition and its performers (0) or the engine routes it
			at.setForceType(t.getForceType());
			at.setRouteType(t.getRouteType());
			// the sender picks the performers of an activity that lets the user choose them (允许用户选择执行人)
			at.setSelectPotentialOwners(to != null && to.isUserDefinedFlag());
			result.add(at);
		}
		return result;
	}

	/** Transitions of an activity of a running instance (procId: the process instance, procVer: its template). */
	public List getAvailableTransitionsOfAct(final String procId, final String procVer, final String activityId, ProcessData procData)
			throws MFException {
		return inTx(new Work<List>() {
			public List run(Connection conn) throws Exception {
				return transitions(instanceProcess(procId, procVer, conn), activityId);
			}
		});
	}

	private WorkflowProcess instanceProcess(String piid, String ptidOrPdid, Connection conn) throws MFException {
		ProcessInstanceVO pi = piid == null ? null : processes().getProcessInsById(piid, conn);
		if (pi != null) {
			return TemplateDAO.getTemplateQueryStore().getProcessTempl(pi.getPtid(), conn);
		}
		return engine().getProcess(ptidOrPdid, conn);
	}

	public List getAllTransitionsOfAct(String procId, String procVer, String activityId) throws MFException {
		return getAvailableTransitionsOfAct(procId, procVer, activityId, null);
	}

	public List getAvailableTransitionsOfStartProc(final String procId, ProcessData procData) throws MFException {
		return inTx(new Work<List>() {
			public List run(Connection conn) throws Exception {
				WorkflowProcess process = engine().getProcess(procId, conn);
				return transitions(process, engine().getStartActivity(process).getId());
			}
		});
	}

	public List getAllTransitionsOfStartProc(String procId) throws MFException {
		return getAvailableTransitionsOfStartProc(procId, null);
	}

	/** The users who would get the tasks of an activity when a new instance starts (procVer: the activity id). */
	public List getPotentialOwnersOfStartProc(final String procId, final String procVer, ProcessData data) throws MFException {
		final MFUser u = requireUser();
		return inTx(new Work<List>() {
			public List run(Connection conn) throws Exception {
				WorkflowProcess process = engine().getProcess(procId, conn);
				return owners(null, process, procVer, u, conn);
			}
		});
	}

	public List getPotentialOwnersOfAct(final String procId, final String procVer, final String actId, ProcessData data) throws MFException {
		final MFUser u = requireUser();
		return inTx(new Work<List>() {
			public List run(Connection conn) throws Exception {
				ProcessInstanceVO pi = processes().getProcessInsById(procId, conn);
				return owners(pi, instanceProcess(procId, procVer, conn), actId, u, conn);
			}
		});
	}

	private List owners(ProcessInstanceVO pi, WorkflowProcess process, String adid, MFUser u, Connection conn) throws MFException {
		Activity act = process.getActivity(adid);
		List result = new ArrayList();
		if (act == null || !engine().isManual(act)) {
			return result;
		}
		List ids = engine().resolveOwners(pi, act, u, conn);
		Map names = OrganizationDAO.getOrganizationStore().getUserIdNameMapping(ids, conn);
		for (Iterator it = ids.iterator(); it.hasNext();) {
			String id = (String) it.next();
			BasicMFPotentialOwner owner = new BasicMFPotentialOwner();
			owner.setId(id);
			owner.setName((String) names.get(id));
			result.add(owner);
		}
		return result;
	}

	// ---------------------------------------------------------------- tasks

	public List queryTasks(String queryExp, String order) throws MFException {
		return queryTasks(queryExp, order, false);
	}

	/** Tasks that match a condition on WF_INS_TASK columns, in the given order. */
	public List queryTasks(final String queryExp, final String order, boolean a) throws MFException {
		return inTx(new Work<List>() {
			public List run(Connection conn) throws Exception {
				return tasks().query(queryExp, order, conn);
			}
		});
	}

	public Page queryTasks(String queryExp, String order, int startNumber, int pageCount, boolean a) throws MFException {
		return page(queryTasks(queryExp, order, a), startNumber, pageCount);
	}

	public Page queryTasks(String queryExp, String order, int startNumber, int pageCount) throws MFException {
		return queryTasks(queryExp, order, startNumber, pageCount, false);
	}

	/** The number of the logged-on user's tasks that match the condition. */
	public int queryTaskCount(final String queryExp) throws MFException {
		final MFUser u = requireUser();
		return inTx(new Work<Integer>() {
			public Integer run(Connection conn) throws Exception {
				String where = "USER_ID = ?" + (queryExp == null || queryExp.trim().length() == 0 ? "" : " AND (" + queryExp + ")");
				return JdbcSupport.count(conn, "SELECT COUNT(*) FROM WF_INS_TASK WHERE " + where, u.getUserId());
			}
		});
	}

	/**
	 * The logged-on user's tasks joined with a business table (alias bo; the task table is t) by the model's association
	 * filter; each row becomes an object of the model's class, with the task columns and the model's business fields
	 * (selected as B_<column>, the names by which an order names them).
	 */
	public List queryBizTasks(final QueryBizTaskModel model, final String queryExp, final String order) throws MFException {
		return queryBizTasks(model, queryExp, order, false);
	}

	/** The same, of all users' tasks where the condition names whose tasks it takes (all). */
	public List queryBizTasks(final QueryBizTaskModel model, final String queryExp, final String order, final boolean all) throws MFException {
		final String userId = all ? null : requireUser().getUserId();
		return inTx(new Work<List>() {
			public List run(Connection conn) throws Exception {
				StringBuilder sql = new StringBuilder("SELECT t.*, " + TaskStore.STARTER_NAME);
				List fields = model.getQueryBizFields() == null ? new ArrayList() : model.getQueryBizFields();
				for (Iterator it = fields.iterator(); it.hasNext();) {
					QueryBizField f = (QueryBizField) it.next();
					sql.append(", bo.").append(f.getColName()).append(" B_").append(f.getColName());
				}
				sql.append(" FROM WF_INS_TASK t, ").append(model.getBizTableName()).append(" bo WHERE ").append(model.getAssosiationFilter());
				if (userId != null) {
					sql.append(" AND t.USER_ID = ?");
				}
				if (queryExp != null && queryExp.trim().length() > 0) {
					sql.append(" AND (").append(queryExp).append(")");
				}
				if (order != null && order.trim().length() > 0) {
					sql.append(order.trim().toUpperCase().startsWith("ORDER BY") ? " " : " ORDER BY ").append(order);
				}
				Class cls = Class.forName(model.getBizCls());
				List result = new ArrayList();
				for (Map<String, Object> row : JdbcSupport.query(conn, sql.toString(), userId == null ? new Object[0] : new Object[] { userId })) {
					TaskVO t = TaskStore.fill((TaskVO) cls.newInstance(), row);
					for (Iterator it = fields.iterator(); it.hasNext();) {
						QueryBizField f = (QueryBizField) it.next();
						setProperty(t, f, row.get("B_" + f.getColName().toUpperCase()));
					}
					result.add(t);
				}
				return result;
			}
		});
	}

	/** type 1 string, 3 integer, 5 time. */
	private static void setProperty(Object target, QueryBizField f, Object value) throws Exception {
		String setter = "set" + Character.toUpperCase(f.getPropertyName().charAt(0)) + f.getPropertyName().substring(1);
		Class type = f.getType() == 3 ? int.class : f.getType() == 5 ? java.sql.Timestamp.class : String.class;
		Object v = value;
		if (f.getType() == 3) {
			v = value == null ? 0 : Integer.valueOf(((Number) (value instanceof Number ? value : Integer.valueOf(value.toString()))).intValue());
		} else if (f.getType() == 5) {
			v = ProcessInstanceStore.time(value);
		} else if (value != null) {
			v = value.toString();
		}
		try {
			target.getClass().getMethod(setter, type).invoke(target, v);
		} catch (NoSuchMethodException e) {
			// the business class has no such property: the column is left out
		}
	}

	public Page queryBizTasks(QueryBizTaskModel queryModel, String queryExp, String order, int startNumber, int pageCount, boolean all)
			throws MFException {
		return page(queryBizTasks(queryModel, queryExp, order, all), startNumber, pageCount);
	}

	public Page queryBizTasks(QueryBizTaskModel queryModel, String queryExp, String order, int startNumber, int pageCount) throws MFException {
		return page(queryBizTasks(queryModel, queryExp, order), startNumber, pageCount);
	}

	public int queryBizTaskCount(QueryBizTaskModel queryModel, String queryExp) throws MFException {
		return queryBizTasks(queryModel, queryExp, null).size();
	}

	public List getTasksByActInsId(final String activityInsId) throws MFException {
		return inTx(new Work<List>() {
			public List run(Connection conn) throws Exception {
				return tasks().query("ACTIVITY_INS_ID = ?", "RECEIVED_DATE", conn, activityInsId);
			}
		});
	}

	public List getTasksByProcessInsId(final String procInsId) throws MFException {
		return inTx(new Work<List>() {
			public List run(Connection conn) throws Exception {
				return tasks().query("PROCESS_INS_ID = ?", "RECEIVED_DATE", conn, procInsId);
			}
		});
	}

	/** Per user: open and completed tasks of a process definition, as [userId, open, completed] rows. */
	public List getTaskStatisticByProcess(final String processId) throws MFException {
		return inTx(new Work<List>() {
			public List run(Connection conn) throws Exception {
				List result = new ArrayList();
				for (Map<String, Object> row : JdbcSupport.query(conn, "SELECT USER_ID, SUM(CASE WHEN STATUS IN (1, 2) THEN 1 ELSE 0 END) OPEN_COUNT,"
						+ " SUM(CASE WHEN STATUS = 3 THEN 1 ELSE 0 END) DONE_COUNT FROM WF_INS_TASK WHERE PROCESS_DEF_ID = ? GROUP BY USER_ID", processId)) {
					result.add(new Object[] { row.get("USER_ID"), row.get("OPEN_COUNT"), row.get("DONE_COUNT") });
				}
				return result;
			}
		});
	}

	public Task getTaskById(final String taskId) throws MFException {
		return inTx(new Work<Task>() {
			public Task run(Connection conn) throws Exception {
				return requireTask(taskId, conn);
			}
		});
	}

	private static TaskVO requireTask(String taskId, Connection conn) throws MFException {
		TaskVO t = tasks().getTaskById(taskId, conn);
		if (t == null) {
			throw new MFFoundationException("task does not exist: " + taskId);
		}
		return t;
	}

	public Task fetchTask(String taskId, String userId) throws MFException {
		Task t = getTaskById(taskId);
		if (userId != null && !userId.equals(t.getUserId())) {
			throw new MFException(403, "task " + taskId + " is not of user " + userId);
		}
		return t;
	}

	public void claimTask(final String taskId) throws MFException {
		inTx(new Work<Object>() {
			public Object run(Connection conn) throws Exception {
				TaskVO t = requireTask(taskId, conn);
				if (t.getStatus() == InstanceStatus.NOT_STARTED) {
					tasks().updateStatus(taskId, InstanceStatus.RUNNING, conn);
				} else if (t.getStatus() != InstanceStatus.RUNNING) {
					throw new MFException("task " + taskId + " cannot be claimed");
				}
				return null;
			}
		});
	}

	public void releaseTask(final String taskId) throws MFException {
		inTx(new Work<Object>() {
			public Object run(Connection conn) throws Exception {
				requireTask(taskId, conn);
				JdbcSupport.update(conn, "UPDATE WF_INS_TASK SET STATUS = 1, STARTED_DATE = NULL WHERE TASK_IID = ? AND STATUS = 2", taskId);
				return null;
			}
		});
	}

	private void complete(final String taskId, final String transitionId, final PotentialOwners owners, final Map data) throws MFException {
		final MFUser u = requireUser();
		engineTx(new Work<Object>() {
			public Object run(Connection conn) throws Exception {
				TaskVO t = requireTask(taskId, conn);
				if (data != null && !data.isEmpty()) {
					Map stored = processes().getProcessData(t.getPiid(), conn);
					stored.putAll(data);
					processes().saveProcessData(t.getPiid(), stored, conn);
				}
				engine().completeTask(t, transitionId, owners == null ? null : owners.getUsers(), u, conn);
				return null;
			}
		});
	}

	public void completeTask(String taskId) throws MFException {
		complete(taskId, null, null, null);
	}

	public void completeTask(String taskId, Map data) throws MFException {
		complete(taskId, null, null, data);
	}

	public void completeTask(String taskId, String transitionId, PotentialOwners potentialOwners) throws MFException {
		complete(taskId, transitionId, potentialOwners, null);
	}

	public void completeTask(String taskId, String transitionId, Map data) throws MFException {
		complete(taskId, transitionId, null, data);
	}

	public void completeTask2(String taskId, String transitionId, PotentialOwners potentialOwners) throws MFException {
		complete(taskId, transitionId, potentialOwners, null);
	}

	private void addTask(final String actInsId, final String owner, final TaskAssignType type) throws MFException {
		final MFUser u = requireUser();
		inTx(new Work<Object>() {
			public Object run(Connection conn) throws Exception {
				ActivityInstance ai = activities().getActivityInsById(actInsId, false, conn);
				if (ai == null) {
					throw new MFFoundationException("activity instance does not exist: " + actInsId);
				}
				engine().createTask(ai, owner, type, u.getUserId(), conn);
				return null;
			}
		});
	}

	public void createNewTask(String actInsId, String owner) throws MFException {
		addTask(actInsId, owner, TaskAssignType.NORMAL);
	}

	public void createNewSequenceTask(String actInsId, String owner) throws MFException {
		addTask(actInsId, owner, TaskAssignType.NORMAL);
	}

	public void createViewTask(String actInsId, String owner) throws MFException {
		addTask(actInsId, owner, TaskAssignType.VIEW);
	}

	public void createAssistTask(String actInsId, String owner) throws MFException {
		addTask(actInsId, owner, TaskAssignType.ASSIST);
	}

	public void deleteTask(final String taskId) throws MFException {
		inTx(new Work<Object>() {
			public Object run(Connection conn) throws Exception {
				JdbcSupport.update(conn, "DELETE FROM WF_INS_TASK WHERE TASK_IID = ?", taskId);
				return null;
			}
		});
	}

	public void updateTaskExAttribute(final String id, String attributeName, final String value) throws MFException {
		final String column = exColumn(attributeName);
		inTx(new Work<Object>() {
			public Object run(Connection conn) throws Exception {
				tasks().updateColumn(id, column, value, conn);
				return null;
			}
		});
	}

	/** Hands an open task to another user: the task keeps its owner and is marked as transferred. */
	public void transferTask(final String taskId, final String transferTo) throws MFException {
		inTx(new Work<Object>() {
			public Object run(Connection conn) throws Exception {
				TaskVO t = requireTask(taskId, conn);
				if (t.getStatus() != InstanceStatus.NOT_STARTED && t.getStatus() != InstanceStatus.RUNNING) {
					throw new MFException("task " + taskId + " is finished and cannot be transferred");
				}
				JdbcSupport.update(conn, "UPDATE WF_INS_TASK SET FROM_USER_ID = USER_ID, USER_ID = ?, ASSIGN_TYPE = ?, STATUS = 1 WHERE TASK_IID = ?", transferTo,
						TaskAssignType.TRANSFERED.getValue(), taskId);
				return null;
			}
		});
	}

	public void transferAllTasks(final String transferFrom, final String transferTo) throws MFException {
		inTx(new Work<Object>() {
			public Object run(Connection conn) throws Exception {
				JdbcSupport.update(conn, "UPDATE WF_INS_TASK SET FROM_USER_ID = USER_ID, USER_ID = ?, ASSIGN_TYPE = ?, STATUS = 1 WHERE USER_ID = ? AND STATUS IN (1, 2)",
						transferTo, TaskAssignType.TRANSFERED.getValue(), transferFrom);
				return null;
			}
		});
	}

	/** Gives a transferred (or substituted) task back to its owner. */
	public void cancelTransferedTask(final String taskId) throws MFException {
		inTx(new Work<Object>() {
			public Object run(Connection conn) throws Exception {
				TaskVO t = requireTask(taskId, conn);
				JdbcSupport.update(conn, "UPDATE WF_INS_TASK SET USER_ID = ?, ASSIGN_TYPE = ? WHERE TASK_IID = ? AND STATUS IN (1, 2)",
						t.getOwner(), TaskAssignType.NORMAL.getValue(), taskId);
				return null;
			}
		});
	}

	public void cancelSubstitutedTask(String taskId) throws MFException {
		cancelTransferedTask(taskId);
	}

	public String getProgramURLOfTask(String taskId) throws MFException {
		Task t = getTaskById(taskId);
		return getProgramURLOfActivity(t.getPiid(), t.getAdid());
	}

	public String getProgramURLOfActivity(String procInsId, String actDefId) throws MFException {
		throw new MFException("activities carry no program URL in the engine stand-in");
	}

	// ---------------------------------------------------------------- withdraw and go back

	public boolean isWithdrawEnable(String taskId) {
		try {
			return previousActivity(taskId) != null;
		} catch (MFException e) {
			return false;
		}
	}

	public boolean isGobackEnable(String taskId) {
		return isWithdrawEnable(taskId);
	}

	/** The completed activity instance that the task's activity instance came from, or null. */
	private ActivityInstance previousActivity(final String taskId) throws MFException {
		return inTx(new Work<ActivityInstance>() {
			public ActivityInstance run(Connection conn) throws Exception {
				TaskVO t = requireTask(taskId, conn);
				ActivityInstance ai = activities().getActivityInsById(t.getAiid(), false, conn);
				if (ai == null || ai.getFromActInsId() == null) {
					return null;
				}
				return activities().getActivityInsById(ai.getFromActInsId(), false, conn);
			}
		});
	}

	/**
	 * Sends an open task's activity back: the current activity instance ends and the target activity gets new tasks,
	 * in an instance that comes from where the target's earlier instance came from, so that a further back goes on
	 * back. A task no longer open is refused, as its completion and transfer are.
	 */
	private void goBack(final String taskId, final String targetAdid, final boolean toStarter) throws MFException {
		final MFUser u = requireUser();
		engineTx(new Work<Object>() {
			public Object run(Connection conn) throws Exception {
				TaskVO t = requireTask(taskId, conn);
				if (t.getStatus() != InstanceStatus.NOT_STARTED && t.getStatus() != InstanceStatus.RUNNING) {
					throw new MFException("task " + taskId + " is finished and cannot be sent back");
				}
				ActivityInstance ai = activities().getActivityInsById(t.getAiid(), true, conn);
				ProcessInstanceVO pi = processes().getProcessInsByIdForQuery(t.getPiid(), conn);
				String target = targetAdid;
				List owners = new ArrayList();
				// the target's earlier instance, whose place in the path the instance entered by the back takes
				ActivityInstance prev;
				if (target == null) {
					prev = ai.getFromActInsId() == null ? null : activities().getActivityInsById(ai.getFromActInsId(), false, conn);
					if (prev == null) {
						throw new MFException("task " + taskId + " has no previous activity to go back to");
					}
					target = prev.getAdid();
				} else {
					List earlier = activities().query("PROCESS_INS_ID = ? AND ACTIVITY_DEF_ID = ? AND ACTIVITY_INS_ID <> ?", "RECEIVED_DATE DESC", conn,
							t.getPiid(), target, ai.getAiid());
					prev = earlier.isEmpty() ? null : (ActivityInstance) earlier.get(0);
				}
				for (Iterator it = tasks().query("PROCESS_INS_ID = ? AND ACTIVITY_DEF_ID = ? AND STATUS = 3", null, conn, t.getPiid(), target)
						.iterator(); it.hasNext();) {
					String id = ((TaskVO) it.next()).getUserId();
					if (!owners.contains(id)) {
						owners.add(id);
					}
				}
				if (toStarter) {
					owners.clear();
					owners.add(pi.getStarter());
				}
				JdbcSupport.update(conn, "UPDATE WF_INS_TASK SET STATUS = 5 WHERE ACTIVITY_INS_ID = ? AND STATUS IN (1, 2)", ai.getAiid());
				activities().updateStatus(ai.getAiid(), InstanceStatus.COMPLETED, conn);
				WorkflowProcess process = TemplateDAO.getTemplateQueryStore().getProcessTempl(ai.getPtid(), conn);
				Activity to = process.getActivity(target);
				if (to == null) {
					throw new MFException("activity " + target + " is not in the process");
				}
				engine().enter(pi, process, to, prev == null ? ai.getAiid() : prev.getFromActInsId(), null, owners, u, conn);
				JdbcSupport.update(conn, "UPDATE WF_INS_TASK SET IS_GO_BACK = 1 WHERE PROCESS_INS_ID = ? AND ACTIVITY_DEF_ID = ? AND STATUS = 1",
						pi.getPiid(), target);
				return null;
			}
		});
	}

	public void gobackTask(String taskId) throws MFException {
		goBack(taskId, null, false);
	}

	public void gobackTask(String taskId, String targetActionId) throws MFException {
		goBack(taskId, targetActionId, false);
	}

	public void gobackActIns(String taskId) throws MFException {
		goBack(taskId, null, false);
	}

	public void gobackActIns(String taskId, String targetActionId) throws MFException {
		goBack(taskId, targetActionId, false);
	}

	public void gobackToStarter(String taskId) throws MFException {
		Task t = getTaskById(taskId);
		ActivityInstance first = null;
		for (Iterator it = getActivityInsesByProcInsId(t.getPiid()).iterator(); it.hasNext() && first == null;) {
			ActivityInstance ai = (ActivityInstance) it.next();
			if (ai.getStatus() == InstanceStatus.COMPLETED && ai.getActivityType() != com.gallarel.template.object.activity.ActivityType.ROUTE) {
				first = ai;
			}
		}
		if (first == null) {
			throw new ProcessInsNotExist("process instance " + t.getPiid() + " has no first activity to go back to");
		}
		goBack(taskId, first.getAdid(), true);
	}

	/** Takes back a task that the user completed, while the activity it led to has not been worked on. */
	public void withdrawTask(final String taskId) throws MFException {
		final MFUser u = requireUser();
		inTx(new Work<Object>() {
			public Object run(Connection conn) throws Exception {
				TaskVO done = requireTask(taskId, conn);
				List next = activities().query("FROM_ACT_INS_ID = ? AND STATUS IN (1, 2)", null, conn, done.getAiid());
				if (next.isEmpty() || JdbcSupport.count(conn, "SELECT COUNT(*) FROM WF_INS_TASK WHERE ACTIVITY_INS_ID = ? AND STATUS <> 1",
						((ActivityInstance) next.get(0)).getAiid()) > 0) {
					throw new MFException("task " + taskId + " cannot be withdrawn any more");
				}
				for (Iterator it = next.iterator(); it.hasNext();) {
					activities().delete(((ActivityInstance) it.next()).getAiid(), conn);
				}
				activities().updateStatus(done.getAiid(), InstanceStatus.RUNNING, conn);
				JdbcSupport.update(conn, "UPDATE WF_INS_TASK SET STATUS = 1, COMPLETED_DATE = NULL WHERE TASK_IID = ?", taskId);
				return null;
			}
		});
	}
}
