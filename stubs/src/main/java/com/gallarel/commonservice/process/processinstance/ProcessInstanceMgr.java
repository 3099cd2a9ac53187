// Stand-in for the platform's process instance service: instances of the workflow engine.
package com.gallarel.commonservice.process.processinstance;

import com.gallarel.app.api.Page;

public interface ProcessInstanceMgr {

	/** condition: SQL over WF_INS_PROCESS's columns; order: an "ORDER BY ..." clause or null; startRow 0-based. */
	Page queryProcessInstancesPage(String condition, String order, int startRow, int rowCount);
}
