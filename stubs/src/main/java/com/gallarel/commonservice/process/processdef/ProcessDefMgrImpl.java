// Stand-in for the platform's process definition service, registered in Spring as "ProcessDefMgr":
// reads the workflow engine's template tables.
package com.gallarel.commonservice.process.processdef;

import com.gallarel.commonservice.process.WorkflowRows;

import java.util.List;

import org.springframework.stereotype.Service;

@Service("ProcessDefMgr")
public class ProcessDefMgrImpl implements ProcessDefMgr {
	/** The template table with the columns that the template lists name: PROCESS_DEF_ID (its PROCESS_DID) and NAME. */
	private static final String TEMPLATES = "(SELECT p.*, PROCESS_DID PROCESS_DEF_ID, PROCESS_NAME NAME FROM WF_TMPL_PROCESS p) p";

	public List getProcessTemplates(String condition, String order) {
		return WorkflowRows.query(TEMPLATES, condition, order, null, null, 0, 0);
	}

	/** The activities of the latest template of a process definition. */
	public List getActivityTemplatesByPDID(String pdid) {
		return WorkflowRows.query("(SELECT a.*, ACTIVITY_NAME NAME FROM WF_TMPL_ACTIVITY a) a",
				"PROCESS_TID = (SELECT MAX(PROCESS_TID) FROM WF_TMPL_PROCESS WHERE PROCESS_DID = ?)", null, null,
				new Object[] { pdid }, 0, 0);
	}
}
