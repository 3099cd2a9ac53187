/* Stand-in for the workflow engine (not in this repository): ProcessStepDiagram, written from its callers. */
package com.gallarel.api.diagram;

import java.util.List;

public interface ProcessStepDiagram {
	List getActivityInstances();
}
