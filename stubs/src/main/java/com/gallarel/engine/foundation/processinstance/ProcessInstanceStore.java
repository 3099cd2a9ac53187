/* Stand-in for the workflow engine (not in this repository): ProcessInstanceStore, process instances in WF_INS_PROCESS. */
package com.gallarel.engine.foundation.processinstance;

import com.gallarel.api.data.ExAttributes;
import com.gallarel.api.instance.InstanceStatus;
import com.gallarel.engine.foundation.JdbcSupport;
import com.gallarel.engine.foundation.MFFoundationException;
import com.gallarel.engine.foundation.domain.ExAttributesVO;
import com.gallarel.engine.foundation.domain.ProcessInstanceVO;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.Connection;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ProcessInstanceStore {
	public void insert(ProcessInstanceVO pi, Map data, Connection conn) throws MFFoundationException {
		ExAttributes ex = pi.getExAttributes() == null ? new ExAttributesVO() : pi.getExAttributes();
		JdbcSupport.update(conn, "INSERT INTO WF_INS_PROCESS (PROCESS_INS_ID, PROCESS_TMPL_ID, PROCESS_DEF_ID, PACKAGE_TMPL_ID, PROCESS_NAME,"
				+ " STATUS, PRIORITY, STARTER, CREATOR, PARENT_PROCESS_INS_ID, DESCRIPTION, CREATED_DATE, STARTED_DATE, LAST_MODIFIED_DATE, PROCESS_DATA,"
				+ " EXATTRIBUTEA, EXATTRIBUTEB, EXATTRIBUTEC, EXATTRIBUTED, EXATTRIBUTEE, EXATTRIBUTEF, EXATTRIBUTEG, EXATTRIBUTEH)"
				+ " VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", pi.getPiid(), pi.getPtid(), pi.getPdid(), pi.getPackageTid(),
				pi.getProcessName(), pi.getStatus().getValue(), pi.getPriority(), pi.getStarter(), pi.getCreator(),
				pi.getParentPiid(), pi.getDesc(), pi.getCreatedDate(), pi.getStartedDate(), pi.getCreatedDate(), toBytes(data),
				ex.getExAttributeA(), ex.getExAttributeB(), ex.getExAttributeC(), ex.getExAttributeD(), ex.getExAttributeE(),
				ex.getExAttributeF(), ex.getExAttributeG(), ex.getExAttributeH());
	}

	public ProcessInstanceVO getProcessInsById(String piid, Connection conn) throws MFFoundationException {
		List list = query("PROCESS_INS_ID = ?", null, conn, piid);
		return list.isEmpty() ? null : (ProcessInstanceVO) list.get(0);
	}

	public ProcessInstanceVO getProcessInsByIdForQuery(String piid, Connection conn) throws MFFoundationException {
		ProcessInstanceVO pi = getProcessInsById(piid, conn);
		if (pi == null) {
			throw new ProcessInsNotExist("process instance does not exist: " + piid);
		}
		return pi;
	}

	/** where is a condition on WF_INS_PROCESS columns given by the caller, order an ORDER BY list. */
	public List query(String where, String order, Connection conn, Object... params) throws MFFoundationException {
		String sql = "SELECT * FROM WF_INS_PROCESS" + (isBlank(where) ? "" : " WHERE " + where)
				+ (isBlank(order) ? "" : (order.trim().toUpperCase().startsWith("ORDER BY") ? " " : " ORDER BY ") + order);
		List result = new ArrayList();
		for (Map<String, Object> row : JdbcSupport.query(conn, sql, params)) {
			result.add(toVO(row));
		}
		return result;
	}

	public void updateStatus(String piid, InstanceStatus status, Connection conn) throws MFFoundationException {
		Timestamp now = new Timestamp(System.currentTimeMillis());
		boolean done = status == InstanceStatus.COMPLETED || status == InstanceStatus.TERMINATED;
		JdbcSupport.update(conn, "UPDATE WF_INS_PROCESS SET STATUS = ?, LAST_MODIFIED_DATE = ?"
				+ (done ? ", COMPLETED_DATE = ?" : "") + " WHERE PROCESS_INS_ID = ?",
				done ? new Object[] { status.getValue(), now, now, piid } : new Object[] { status.getValue(), now, piid });
	}

	public void updateColumn(String piid, String column, Object value, Connection conn) throws MFFoundationException {
		JdbcSupport.update(conn, "UPDATE WF_INS_PROCESS SET " + column + " = ?, LAST_MODIFIED_DATE = ? WHERE PROCESS_INS_ID = ?",
				value, new Timestamp(System.currentTimeMillis()), piid);
	}

	public void delete(String piid, Connection conn) throws MFFoundationException {
		JdbcSupport.update(conn, "DELETE FROM WF_INS_TASK WHERE PROCESS_INS_ID = ?", piid);
		JdbcSupport.update(conn, "DELETE FROM WF_INS_ACTIVITY WHERE PROCESS_INS_ID = ?", piid);
		JdbcSupport.update(conn, "DELETE FROM WF_INS_PROCESS WHERE PROCESS_INS_ID = ?", piid);
	}

	public Map getProcessData(String piid, Connection conn) throws MFFoundationException {
		List<Map<String, Object>> rows = JdbcSupport.query(conn, "SELECT PROCESS_DATA FROM WF_INS_PROCESS WHERE PROCESS_INS_ID = ?", piid);
		if (rows.isEmpty()) {
			throw new ProcessInsNotExist("process instance does not exist: " + piid);
		}
		byte[] bytes = (byte[]) rows.get(0).get("PROCESS_DATA");
		if (bytes == null) {
			return new HashMap();
		}
		try {
			return (Map) new ObjectInputStream(new ByteArrayInputStream(bytes)).readObject();
		} catch (Exception e) {
			throw new MFFoundationException("Unable to read the data of process instance " + piid, e);
		}
	}

	public void saveProcessData(String piid, Map data, Connection conn) throws MFFoundationException {
		updateColumn(piid, "PROCESS_DATA", toBytes(data), conn);
	}

	public void updateProcessInsVariable(String piid, String name, Object value, String aiid, Connection conn) throws MFFoundationException {
		Map data = getProcessData(piid, conn);
		data.put(name, value);
		saveProcessData(piid, data, conn);
	}

	/** Old activity template id to new one, for the activities both process templates share by definition id. */
	public Map getActIdMapping(String oldPtid, String newPtid, Connection conn) throws MFFoundationException {
		Map mapping = new HashMap();
		for (Map<String, Object> row : JdbcSupport.query(conn, "SELECT o.ACTIVITY_TID OLD_TID, n.ACTIVITY_TID NEW_TID FROM WF_TMPL_ACTIVITY o, WF_TMPL_ACTIVITY n"
				+ " WHERE o.PROCESS_TID = ? AND n.PROCESS_TID = ? AND o.ACTIVITY_DID = n.ACTIVITY_DID", oldPtid, newPtid)) {
			mapping.put(row.get("OLD_TID"), row.get("NEW_TID"));
		}
		return mapping;
	}

	public void upgradeProcessInstancesOfPI(String piid, String oldPtid, String newPtid, String oldPkgTid, String newPkgTid,
			Connection conn) throws MFFoundationException {
		JdbcSupport.update(conn, "UPDATE WF_INS_PROCESS SET PROCESS_TMPL_ID = ?, PACKAGE_TMPL_ID = ? WHERE PROCESS_INS_ID = ? AND PROCESS_TMPL_ID = ?",
				newPtid, newPkgTid, piid, oldPtid);
	}

	public void upgradeActivityInstancesOfPI(String piid, String newPtid, Map actIdMapping, Connection conn) throws MFFoundationException {
		upgrade("WF_INS_ACTIVITY", piid, newPtid, actIdMapping, conn);
	}

	public void upgradeTasksOfPI(String piid, String newPtid, Map actIdMapping, Connection conn) throws MFFoundationException {
		upgrade("WF_INS_TASK", piid, newPtid, actIdMapping, conn);
	}

	private void upgrade(String table, String piid, String newPtid, Map actIdMapping, Connection conn) throws MFFoundationException {
		for (Iterator it = actIdMapping.entrySet().iterator(); it.hasNext();) {
			Map.Entry e = (Map.Entry) it.next();
			JdbcSupport.update(conn, "UPDATE " + table + " SET ACTIVITY_TMPL_ID = ? WHERE PROCESS_INS_ID = ? AND ACTIVITY_TMPL_ID = ?",
					e.getValue(), piid, e.getKey());
		}
		JdbcSupport.update(conn, "UPDATE " + table + " SET PROCESS_TMPL_ID = ? WHERE PROCESS_INS_ID = ?", newPtid, piid);
	}

	static ProcessInstanceVO toVO(Map<String, Object> row) {
		ProcessInstanceVO pi = new ProcessInstanceVO();
		pi.setPiid((String) row.get("PROCESS_INS_ID"));
		pi.setPtid((String) row.get("PROCESS_TMPL_ID"));
		pi.setPdid((String) row.get("PROCESS_DEF_ID"));
		pi.setPackageTid((String) row.get("PACKAGE_TMPL_ID"));
		pi.setProcessName((String) row.get("PROCESS_NAME"));
		pi.setStatus(InstanceStatus.valueToType(intValue(row.get("STATUS"))));
		pi.setPriority(intValue(row.get("PRIORITY")));
		pi.setStarter((String) row.get("STARTER"));
		pi.setCreator((String) row.get("CREATOR"));
		pi.setParentPiid((String) row.get("PARENT_PROCESS_INS_ID"));
		pi.setParentPName((String) row.get("PARENT_PROCESS_NAME"));
		pi.setParentAiid((String) row.get("PARENT_ACTIVITY_INS_ID"));
		pi.setDesc((String) row.get("DESCRIPTION"));
		pi.setCreatedDate(time(row.get("CREATED_DATE")));
		pi.setStartedDate(time(row.get("STARTED_DATE")));
		pi.setCompletedDate(time(row.get("COMPLETED_DATE")));
		pi.setExpiredDate(time(row.get("EXPIRED_DATE")));
		pi.setLastModifiedDate(time(row.get("LAST_MODIFIED_DATE")));
		pi.setExAttributes(exAttributes(row));
		return pi;
	}

	public static ExAttributesVO exAttributes(Map<String, Object> row) {
		ExAttributesVO ex = new ExAttributesVO();
		ex.setExAttributeA((String) row.get("EXATTRIBUTEA"));
		ex.setExAttributeB((String) row.get("EXATTRIBUTEB"));
		ex.setExAttributeC((String) row.get("EXATTRIBUTEC"));
		ex.setExAttributeD((String) row.get("EXATTRIBUTED"));
		ex.setExAttributeE((String) row.get("EXATTRIBUTEE"));
		ex.setExAttributeF((String) row.get("EXATTRIBUTEF"));
		ex.setExAttributeG((String) row.get("EXATTRIBUTEG"));
		ex.setExAttributeH((String) row.get("EXATTRIBUTEH"));
		return ex;
	}

	public static int intValue(Object v) {
		return v == null ? 0 : ((Number) v).intValue();
	}

	public static Timestamp time(Object v) {
		if (v == null || v instanceof Timestamp) {
			return (Timestamp) v;
		}
		if (v instanceof java.util.Date) {
			return new Timestamp(((java.util.Date) v).getTime());
		}
		return Timestamp.valueOf(v.toString().replace('T', ' '));
	}

	private static boolean isBlank(String s) {
		return s == null || s.trim().length() == 0;
	}

	private static byte[] toBytes(Map data) throws MFFoundationException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(out);
			oos.writeObject(new HashMap(data == null ? new HashMap() : data));
			oos.close();
			return out.toByteArray();
		} catch (Exception e) {
			throw new MFFoundationException("process data is not serializable", e);
		}
	}
}
