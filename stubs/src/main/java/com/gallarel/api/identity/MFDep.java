/* Stand-in for the workflow engine (not in this repository): MFDep, written from its callers. */
package com.gallarel.api.identity;

public interface MFDep {
	String getDepId();
	String getDepName();
	String getParentId();
}
