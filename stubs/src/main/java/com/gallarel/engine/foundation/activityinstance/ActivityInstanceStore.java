/* Stand-in for the workflow engine (not in this repository): ActivityInstanceStore, activity instances in WF_INS_ACTIVITY. */
package com.gallarel.engine.foundation.activityinstance;

import com.gallarel.api.instance.InstanceStatus;
import com.gallarel.api.instance.activity.ActivityInstance;
import com.gallarel.api.instance.activity.AutomationMode;
import com.gallarel.engine.foundation.JdbcSupport;
import com.gallarel.engine.foundation.MFFoundationException;
import com.gallarel.engine.foundation.domain.ActivityInstanceVO;
import com.gallarel.engine.foundation.processinstance.ProcessInstanceStore;
import com.gallarel.template.object.activity.ActivityType;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ActivityInstanceStore {
	public void insert(ActivityInstanceVO ai, Connection conn) throws MFFoundationException {
		JdbcSupport.update(conn, "INSERT INTO WF_INS_ACTIVITY (ACTIVITY_INS_ID, PROCESS_INS_ID, ACTIVITY_DEF_ID, ACTIVITY_TMPL_ID, PROCESS_TMPL_ID,"
				+ " PROCESS_DEF_ID, ACTIVITY_NAME, PROCESS_NAME, ACTIVITY_TYPE, STATUS, PRIORITY, STARTER, FROM_ACT_INS_ID, FROM_TRANSITION_DID,"
				+ " RECEIVED_DATE, LAST_MODIFIED_DATE) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
				ai.getAiid(), ai.getPiid(), ai.getAdid(), ai.getAtid(), ai.getPtid(), ai.getPdid(), ai.getActivityName(),
				ai.getProcessName(), ai.getActivityType() == null ? null : ai.getActivityType().getValue(), ai.getStatus().getValue(),
				ai.getPriority(), ai.getStarter(), ai.getFromActInsId(), ai.getFromTransitionId(), ai.getStartedDate(),
				ai.getStartedDate());
	}

	public ActivityInstance getActivityInsById(String aiid, boolean forUpdate, Connection conn) throws MFFoundationException {
		List list = query("ACTIVITY_INS_ID = ?" + (forUpdate ? " FOR UPDATE" : ""), null, conn, aiid);
		return list.isEmpty() ? null : (ActivityInstance) list.get(0);
	}

	public List query(String where, String order, Connection conn, Object... params) throws MFFoundationException {
		String sql = "SELECT * FROM WF_INS_ACTIVITY" + (isBlank(where) ? "" : " WHERE " + where);
		if (!isBlank(order)) {
			sql = sql.replace(" FOR UPDATE", "") + (order.trim().toUpperCase().startsWith("ORDER BY") ? " " : " ORDER BY ") + order;
		}
		List result = new ArrayList();
		for (Map<String, Object> row : JdbcSupport.query(conn, sql, params)) {
			result.add(toVO(row));
		}
		return result;
	}

	public void updateStatus(String aiid, InstanceStatus status, Connection conn) throws MFFoundationException {
		Timestamp now = new Timestamp(System.currentTimeMillis());
		boolean done = status == InstanceStatus.COMPLETED || status == InstanceStatus.TERMINATED;
		JdbcSupport.update(conn, "UPDATE WF_INS_ACTIVITY SET STATUS = ?, LAST_MODIFIED_DATE = ?" + (done ? ", COMPLETED_DATE = ?" : "")
				+ " WHERE ACTIVITY_INS_ID = ?", done ? new Object[] { status.getValue(), now, now, aiid } : new Object[] { status.getValue(), now, aiid });
	}

	public void updateColumn(String aiid, String column, Object value, Connection conn) throws MFFoundationException {
		JdbcSupport.update(conn, "UPDATE WF_INS_ACTIVITY SET " + column + " = ?, LAST_MODIFIED_DATE = ? WHERE ACTIVITY_INS_ID = ?",
				value, new Timestamp(System.currentTimeMillis()), aiid);
	}

	public void delete(String aiid, Connection conn) throws MFFoundationException {
		JdbcSupport.update(conn, "DELETE FROM WF_INS_TASK WHERE ACTIVITY_INS_ID = ?", aiid);
		JdbcSupport.update(conn, "DELETE FROM WF_INS_ACTIVITY WHERE ACTIVITY_INS_ID = ?", aiid);
	}

	/** The newest instance of an activity definition within a process instance and template. */
	public String getLatestActIIDByIds(String piid, String ptid, String adid, Connection conn) throws MFFoundationException {
		List list = query("PROCESS_INS_ID = ? AND PROCESS_TMPL_ID = ? AND ACTIVITY_DEF_ID = ?", "RECEIVED_DATE DESC", conn, piid, ptid, adid);
		return list.isEmpty() ? null : ((ActivityInstance) list.get(0)).getAiid();
	}

	/** The newest instance of an activity template within a process instance. */
	public String getLatestActIID(String piid, String atid, Connection conn) throws MFFoundationException {
		List list = query("PROCESS_INS_ID = ? AND ACTIVITY_TMPL_ID = ?", "RECEIVED_DATE DESC", conn, piid, atid);
		return list.isEmpty() ? null : ((ActivityInstance) list.get(0)).getAiid();
	}

	/** Removes the open tasks of an activity instance that belong to others than the given user. */
	public void deleteReleTasks(String aiid, String userId, Connection conn) throws MFFoundationException {
		JdbcSupport.update(conn, "DELETE FROM WF_INS_TASK WHERE ACTIVITY_INS_ID = ? AND USER_ID <> ? AND STATUS IN (1, 2)", aiid, userId);
	}

	static ActivityInstanceVO toVO(Map<String, Object> row) {
		ActivityInstanceVO ai = new ActivityInstanceVO();
		ai.setAiid((String) row.get("ACTIVITY_INS_ID"));
		ai.setPiid((String) row.get("PROCESS_INS_ID"));
		ai.setAdid((String) row.get("ACTIVITY_DEF_ID"));
		ai.setAtid((String) row.get("ACTIVITY_TMPL_ID"));
		ai.setPtid((String) row.get("PROCESS_TMPL_ID"));
		ai.setPdid((String) row.get("PROCESS_DEF_ID"));
		ai.setActivityName((String) row.get("ACTIVITY_NAME"));
		ai.setProcessName((String) row.get("PROCESS_NAME"));
		Object type = row.get("ACTIVITY_TYPE");
		ai.setActivityType(type == null ? null : ActivityType.valueToType(ProcessInstanceStore.intValue(type)));
		ai.setStatus(InstanceStatus.valueToType(ProcessInstanceStore.intValue(row.get("STATUS"))));
		ai.setPriority(ProcessInstanceStore.intValue(row.get("PRIORITY")));
		ai.setStartMode(AutomationMode.MANUAL);
		ai.setFinishMode(AutomationMode.MANUAL);
		ai.setStarter((String) row.get("STARTER"));
		ai.setFromActInsId((String) row.get("FROM_ACT_INS_ID"));
		ai.setFromTransitionId((String) row.get("FROM_TRANSITION_DID"));
		ai.setDesc((String) row.get("DESCRIPTION"));
		ai.setErrorReason((String) row.get("ERROR_REASON"));
		ai.setStartedDate(ProcessInstanceStore.time(row.get("RECEIVED_DATE")));
		ai.setCompletedDate(ProcessInstanceStore.time(row.get("COMPLETED_DATE")));
		ai.setExpiredDate(ProcessInstanceStore.time(row.get("EXPIRED_DATE")));
		ai.setLastModifiedDate(ProcessInstanceStore.time(row.get("LAST_MODIFIED_DATE")));
		ai.setExAttributes(ProcessInstanceStore.exAttributes(row));
		return ai;
	}

	private static boolean isBlank(String s) {
		return s == null || s.trim().length() == 0;
	}
}
