// Stand-in for the platform's process definition service: templates of the workflow engine.
package com.gallarel.commonservice.process.processdef;

import java.util.List;

public interface ProcessDefMgr {

	/** condition: SQL over WF_TMPL_PROCESS's columns; order: an "ORDER BY ..." clause or null. */
	List getProcessTemplates(String condition, String order);

	List getActivityTemplatesByPDID(String pdid);
}
