/* Stand-in for the workflow engine (not in this repository): TemplateMemoryStore, the query side of the process
   templates. It reads them from the database store each time, since a package stored again keeps its ids. */
package com.gallarel.engine.foundation.template.memory;

import com.gallarel.engine.foundation.JdbcSupport;
import com.gallarel.engine.foundation.MFFoundationException;
import com.gallarel.engine.foundation.template.TemplateNotExist;
import com.gallarel.engine.foundation.template.db.TemplateDBStore;
import com.gallarel.template.object.activity.Activity;
import com.gallarel.template.object.process.WorkflowProcess;

import java.sql.Connection;
import java.util.List;
import java.util.Map;

public class TemplateMemoryStore {
	private final TemplateDBStore dbStore;

	public TemplateMemoryStore(TemplateDBStore dbStore) {
		this.dbStore = dbStore;
	}

	public WorkflowProcess getProcessTempl(String ptid, Connection conn) throws MFFoundationException {
		return dbStore.getProcessTempl(ptid, conn);
	}

	public WorkflowProcess getLatestProcessTempl(String pdid, Connection conn) throws MFFoundationException {
		String ptid = dbStore.getLatestPTIDByPDID(pdid, conn);
		if (ptid == null) {
			throw new TemplateNotExist("no process template for definition " + pdid);
		}
		return getProcessTempl(ptid, conn);
	}

	public Activity getActivityTempl(String ptid, String adid, Connection conn) throws MFFoundationException {
		return getProcessTempl(ptid, conn).getActivity(adid);
	}

	public Activity getActivityTempl(String atid, Connection conn) throws MFFoundationException {
		List<Map<String, Object>> rows = JdbcSupport.query(conn, "SELECT PROCESS_TID, ACTIVITY_DID FROM WF_TMPL_ACTIVITY WHERE ACTIVITY_TID = ?", atid);
		if (rows.isEmpty()) {
			throw new TemplateNotExist("activity template does not exist: " + atid);
		}
		return getActivityTempl((String) rows.get(0).get("PROCESS_TID"), (String) rows.get(0).get("ACTIVITY_DID"), conn);
	}
}
