/* Stand-in for the workflow engine (not in this repository): BlockInstanceMonitor, written from its callers. */
package com.gallarel.api.diagram;

import java.util.List;

public interface BlockInstanceMonitor {
	List getActivityInstances();
}
