/* Stand-in for the workflow engine (not in this repository): ProcessData, written from its callers. */
package com.gallarel.api.data;

public interface ProcessData extends ReadWriteContainer {
	Object getAsActualType(String name);
	void setAsActualType(String name, Object value);
	String getProcessInstanceId();
}
