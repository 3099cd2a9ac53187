/* Stand-in for the workflow engine (not in this repository): TaskStore, work items in WF_INS_TASK. */
package com.gallarel.engine.foundation.task;

import com.gallarel.api.instance.InstanceStatus;
import com.gallarel.api.instance.task.TaskAssignType;
import com.gallarel.engine.foundation.JdbcSupport;
import com.gallarel.engine.foundation.MFFoundationException;
import com.gallarel.engine.foundation.domain.TaskVO;
import com.gallarel.engine.foundation.processinstance.ProcessInstanceStore;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TaskStore {
	/** The name of the task's starter, a column of the task queries (t is WF_INS_TASK). */
	public static final String STARTER_NAME = "(SELECT u.USER_NAME FROM MF_ORG_USER u WHERE u.USER_ID = t.STARTER_ID) STARTER_NAME";

	public void insert(TaskVO t, Connection conn) throws MFFoundationException {
		JdbcSupport.update(conn, "INSERT INTO WF_INS_TASK (TASK_IID, ACTIVITY_INS_ID, PROCESS_INS_ID, ACTIVITY_DEF_ID, ACTIVITY_TMPL_ID,"
				+ " PROCESS_TMPL_ID, PROCESS_DEF_ID, ACTIVITY_NAME, PROCESS_NAME, USER_ID, OWNER, STARTER_ID, STATUS, ASSIGN_TYPE, PRIORITY,"
				+ " RECEIVED_DATE, LAST_MODIFIED_DATE, EXATTRIBUTEA, FROM_USER_ID, EXE_URL, AUTH_ITEM_ID, IS_GO_BACK, DESCRIPTION)"
				+ " VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
				t.getTaskId(), t.getAiid(), t.getPiid(), t.getAdid(), t.getAtid(), t.getPtid(), t.getPdid(), t.getActivityName(),
				t.getProcessName(), t.getUserId(), t.getOwner(), t.getStarterId(), t.getStatus().getValue(),
				t.getAssignType().getValue(), t.getPriority(), t.getReceivedDate(), t.getReceivedDate(),
				t.getExAttributes() == null ? null : t.getExAttributes().getExAttributeA(), t.getFromUserId(), t.getExeURL(),
				t.getAuthItemId(), t.isGoBack() ? 1 : 0, t.getDesc());
	}

	public TaskVO getTaskById(String taskId, Connection conn) throws MFFoundationException {
		List list = query("TASK_IID = ?", null, conn, taskId);
		return list.isEmpty() ? null : (TaskVO) list.get(0);
	}

	public List query(String where, String order, Connection conn, Object... params) throws MFFoundationException {
		String sql = "SELECT t.*, " + STARTER_NAME + " FROM WF_INS_TASK t" + (isBlank(where) ? "" : " WHERE " + where)
				+ (isBlank(order) ? "" : (order.trim().toUpperCase().startsWith("ORDER BY") ? " " : " ORDER BY ") + order);
		List result = new ArrayList();
		for (Map<String, Object> row : JdbcSupport.query(conn, sql, params)) {
			result.add(fill(new TaskVO(), row));
		}
		return result;
	}

	public void updateStatus(String taskId, InstanceStatus status, Connection conn) throws MFFoundationException {
		Timestamp now = new Timestamp(System.currentTimeMillis());
		String dateColumn = status == InstanceStatus.RUNNING ? "STARTED_DATE" : "COMPLETED_DATE";
		JdbcSupport.update(conn, "UPDATE WF_INS_TASK SET STATUS = ?, LAST_MODIFIED_DATE = ?, " + dateColumn + " = ? WHERE TASK_IID = ?",
				status.getValue(), now, now, taskId);
	}

	public void updateColumn(String taskId, String column, Object value, Connection conn) throws MFFoundationException {
		JdbcSupport.update(conn, "UPDATE WF_INS_TASK SET " + column + " = ?, LAST_MODIFIED_DATE = ? WHERE TASK_IID = ?",
				value, new Timestamp(System.currentTimeMillis()), taskId);
	}

	public int getAllTaskCountOfActIns(String aiid, Connection conn) throws MFFoundationException {
		return JdbcSupport.count(conn, "SELECT COUNT(*) FROM WF_INS_TASK WHERE ACTIVITY_INS_ID = ?", aiid);
	}

	public int getCompleteTaskCountOfActIns(String aiid, Connection conn) throws MFFoundationException {
		return JdbcSupport.count(conn, "SELECT COUNT(*) FROM WF_INS_TASK WHERE ACTIVITY_INS_ID = ? AND STATUS = 3", aiid);
	}

	/** Fills the task columns of a row into a task object (or a subclass that also carries business data). */
	public static TaskVO fill(TaskVO t, Map<String, Object> row) {
		t.setTaskId((String) row.get("TASK_IID"));
		t.setAiid((String) row.get("ACTIVITY_INS_ID"));
		t.setPiid((String) row.get("PROCESS_INS_ID"));
		t.setAdid((String) row.get("ACTIVITY_DEF_ID"));
		t.setAtid((String) row.get("ACTIVITY_TMPL_ID"));
		t.setPtid((String) row.get("PROCESS_TMPL_ID"));
		t.setPdid((String) row.get("PROCESS_DEF_ID"));
		t.setActivityName((String) row.get("ACTIVITY_NAME"));
		t.setProcessName((String) row.get("PROCESS_NAME"));
		t.setUserId((String) row.get("USER_ID"));
		t.setOwner((String) row.get("OWNER"));
		t.setStarterId((String) row.get("STARTER_ID"));
		t.setStarterName((String) row.get("STARTER_NAME"));
		t.setStatus(InstanceStatus.valueToType(ProcessInstanceStore.intValue(row.get("STATUS"))));
		t.setAssignType(TaskAssignType.valueToType(ProcessInstanceStore.intValue(row.get("ASSIGN_TYPE"))));
		t.setPriority(ProcessInstanceStore.intValue(row.get("PRIORITY")));
		t.setDesc((String) row.get("DESCRIPTION"));
		t.setReceivedDate(ProcessInstanceStore.time(row.get("RECEIVED_DATE")));
		t.setStartedDate(ProcessInstanceStore.time(row.get("STARTED_DATE")));
		t.setCompletedDate(ProcessInstanceStore.time(row.get("COMPLETED_DATE")));
		t.setExpiredDate(ProcessInstanceStore.time(row.get("EXPIRED_DATE")));
		t.setLastModifiedDate(ProcessInstanceStore.time(row.get("LAST_MODIFIED_DATE")));
		t.setExAttributes(ProcessInstanceStore.exAttributes(row));
		t.setFromUserId((String) row.get("FROM_USER_ID"));
		t.setExeURL((String) row.get("EXE_URL"));
		t.setAuthItemId((String) row.get("AUTH_ITEM_ID"));
		t.setGoBack(ProcessInstanceStore.intValue(row.get("IS_GO_BACK")) == 1);
		return t;
	}

	private static boolean isBlank(String s) {
		return s == null || s.trim().length() == 0;
	}
}
