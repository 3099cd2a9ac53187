// Stand-in for the platform's process instance service, registered in Spring as "ProcessInsMgr":
// reads the workflow engine's process instance table.
package com.gallarel.commonservice.process.processinstance;

import com.gallarel.app.api.Page;
import com.gallarel.commonservice.process.WorkflowRows;

import org.springframework.stereotype.Service;

@Service("ProcessInsMgr")
public class ProcessInstanceMgrImpl implements ProcessInstanceMgr {

	public Page queryProcessInstancesPage(String condition, String order, int startRow, int rowCount) {
		return WorkflowRows.page("WF_INS_PROCESS", condition, order, null, null, startRow, rowCount);
	}
}
