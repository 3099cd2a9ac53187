/* Stand-in for the workflow engine (not in this repository): ProcessInstanceMonitor, written from its callers. */
package com.gallarel.api.diagram;

import com.gallarel.api.instance.process.ProcessInstance;
import java.util.List;

public interface ProcessInstanceMonitor {
	ProcessInstance getProcessInstance();
	List getActivityInstances();
}
