package com.gallarel.engine.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.gallarel.api.MFException;
import com.gallarel.api.MFExecutionAgent;
import com.gallarel.api.MFExecutionService;
import com.gallarel.api.instance.InstanceStatus;
import com.gallarel.api.instance.task.Task;
import com.gallarel.api.template.activity.RouteType;
import com.gallarel.engine.foundation.JdbcSupport;
import com.gallarel.template.object.WorkflowPackage;
import com.gallarel.template.object.ace.AssignTaskType;
import com.gallarel.template.object.activity.Activity;
import com.gallarel.template.object.activity.ActivityAssignment;
import com.gallarel.template.object.activity.ActivityType;
import com.gallarel.template.object.process.WorkflowProcess;
import com.gallarel.template.object.transition.BasicTransition;
import com.gallarel.template.storage.db.StoreFactory;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.junit.BeforeClass;
import org.junit.Test;

/** The engine stand-in on the test database: log-on against the organisation tables, process runs, calendar. */
public class BasicMFExecutionServiceTest {
	private static final String KEY = UUID.randomUUID().toString().substring(0, 8);
	private static final String USER = "u" + KEY;
	private static final String LOGON = "logon" + KEY;

	@BeforeClass
	public static void organisation() throws Exception {
		Connection conn = JdbcSupport.open();
		try {
			JdbcSupport.update(conn, "INSERT INTO MF_ORG_DEP (SEQUENCE_ID, DEP_NAME, PARENT_ID) VALUES (?, ?, 'root')", "top" + KEY, "Top");
			JdbcSupport.update(conn, "INSERT INTO MF_ORG_DEP (SEQUENCE_ID, DEP_NAME, PARENT_ID) VALUES (?, ?, ?)", "dep" + KEY, "Dep", "top" + KEY);
			JdbcSupport.update(conn, "INSERT INTO MF_ORG_ROLE (ROLE_ID, ROLE_NAME) VALUES (?, 'Role')", "role" + KEY);
			JdbcSupport.update(conn, "INSERT INTO MF_ORG_USER (USER_ID, USER_NAME, LOGON_NAME, PASSWORD) VALUES (?, 'User', ?, 'secret')", USER, LOGON);
			JdbcSupport.update(conn, "INSERT INTO MF_USER_IN_ORG (USER_ID, DEP_ID) VALUES (?, ?)", USER, "dep" + KEY);
			JdbcSupport.update(conn, "INSERT INTO MF_USER_HAS_ROLE (USER_ID, ROLE_ID) VALUES (?, ?)", USER, "role" + KEY);
			JdbcSupport.commit(conn);
		} finally {
			JdbcSupport.close(conn);
		}
	}

	private static MFExecutionService logon() {
		MFExecutionService service = MFExecutionAgent.getExecutionService();
		service.logon(LOGON, "secret");
		return service;
	}

	@Test
	public void logonChecksThePasswordAndReadsRolesAndDepartments() {
		MFExecutionService service = MFExecutionAgent.getExecutionService();
		try {
			service.logon(LOGON, "wrong");
			fail("a wrong password logs on");
		} catch (MFException e) {
			assertEquals(403, e.getErrorCode());
		}
		service = logon();
		assertEquals(USER, service.getMFUser().getUserId());
		assertEquals(Arrays.asList("role" + KEY), service.getMFUser().getRoleIds());
		assertTrue(service.getMFUser().getTotalDepIds().containsAll(Arrays.asList("dep" + KEY, "top" + KEY)));
		MFExecutionService other = MFExecutionAgent.getExecutionService();
		other.restoreLogon(service.getSessionId());
		assertEquals(USER, other.getMFUser().getUserId());
	}

	private static Activity activity(String id, ActivityType type, RouteType route) {
		Activity a = new Activity(id, id);
		a.setActivityType(type);
		a.setRouteType(route);
		if (route == null) {
			ActivityAssignment w = new ActivityAssignment();
			w.setAssignWorkerType(AssignTaskType.STATICUSER);
			w.setActAssignId(USER);
			List workers = new ArrayList();
			workers.add(w);
			a.setAssignWorkers(workers);
		}
		return a;
	}

	/** Uploads a process start - (split - a, b - join | a) - end and returns its definition id. */
	private static String upload(boolean parallel) throws Exception {
		String pdid = "p" + UUID.randomUUID().toString().substring(0, 8);
		WorkflowProcess p = new WorkflowProcess(pdid, "Test process");
		p.addActivity(activity("start", ActivityType.ROUTE, RouteType.START));
		p.addActivity(activity("a", ActivityType.IMPLEMENTATION, null));
		p.addActivity(activity("end", ActivityType.ROUTE, RouteType.STOP));
		if (parallel) {
			p.addActivity(activity("split", ActivityType.ROUTE, RouteType.SPLIT));
			p.addActivity(activity("b", ActivityType.IMPLEMENTATION, null));
			p.addActivity(activity("join", ActivityType.ROUTE, RouteType.JOIN));
			p.addTransition(new BasicTransition("t1", "", "start", "split"));
			p.addTransition(new BasicTransition("t2", "", "split", "a"));
			p.addTransition(new BasicTransition("t3", "", "split", "b"));
			p.addTransition(new BasicTransition("t4", "", "a", "join"));
			p.addTransition(new BasicTransition("t5", "", "b", "join"));
			p.addTransition(new BasicTransition("t6", "", "join", "end"));
		} else {
			p.addTransition(new BasicTransition("t1", "", "start", "a"));
			p.addTransition(new BasicTransition("t2", "", "a", "end"));
		}
		p.setInitialActivityDID("start");
		WorkflowPackage pkg = new WorkflowPackage(pdid, "Test package");
		pkg.addWorkflowProcess(p);
		Connection conn = JdbcSupport.open();
		try {
			StoreFactory.getTemplateStore().uploadTemplate(pkg, USER, conn);
			JdbcSupport.commit(conn);
		} finally {
			JdbcSupport.close(conn);
		}
		return pdid;
	}

	private static List openTasks(MFExecutionService service, String piid) {
		return service.queryTasks("PROCESS_INS_ID = '" + piid + "' AND STATUS IN (1, 2)", null, false);
	}

	@Test
	public void aStartedProcessGivesATaskAndEndsWhenItIsCompleted() throws Exception {
		MFExecutionService service = logon();
		String piid = service.createAndStartProcessInstance(upload(false), service.getProcessInContainer(null));
		List tasks = openTasks(service, piid);
		assertEquals(1, tasks.size());
		Task task = (Task) tasks.get(0);
		assertEquals(USER, task.getUserId());
		assertEquals("a", task.getAdid());
		service.updateProcessInsVariable(piid, task.getAiid(), "amount", Integer.valueOf(7));
		assertEquals(Integer.valueOf(7), service.getProcessInsVariable(piid, "amount"));
		service.claimTask(task.getTaskId());
		service.completeTask(task.getTaskId());
		assertEquals(InstanceStatus.COMPLETED, service.getProcessInsById(piid).getStatus());
		assertEquals(InstanceStatus.COMPLETED, service.getTaskById(task.getTaskId()).getStatus());
		try {
			service.completeTask(task.getTaskId());
			fail("a task completes twice");
		} catch (MFException expected) {
		}
	}

	@Test
	public void aJoinWaitsForEveryBranch() throws Exception {
		MFExecutionService service = logon();
		String piid = service.createAndStartProcessInstance(upload(true), service.getProcessInContainer(null));
		List tasks = openTasks(service, piid);
		assertEquals(2, tasks.size());
		service.completeTask(((Task) tasks.get(0)).getTaskId());
		assertEquals(InstanceStatus.RUNNING, service.getProcessInsById(piid).getStatus());
		service.completeTask(((Task) tasks.get(1)).getTaskId());
		assertEquals(InstanceStatus.COMPLETED, service.getProcessInsById(piid).getStatus());
	}

	@Test
	public void workingTimeSkipsTheWeekend() {
		CalendarServiceImpl calendar = new CalendarServiceImpl();
		Timestamp friday = Timestamp.valueOf("2026-12-18 16:00:00");
		Timestamp monday = Timestamp.valueOf("2026-12-21 10:00:00");
		assertEquals(120, calendar.getWorkTimeDuration("none" + KEY, friday, monday));
		assertEquals(monday, calendar.getTimeByCalendarAndLength("none" + KEY, friday, 120));
		assertEquals(24L * 3600 * 1000, calendar.getWorkDayDuration("none" + KEY, friday, monday));
	}
}
