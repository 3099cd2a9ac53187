/* Stand-in for the workflow engine (not in this repository): MFRole, written from its callers. */
package com.gallarel.api.identity;

public interface MFRole {
	String getRoleId();
	String getRoleName();
	String getLimitDepId();
	boolean isUnLimitedFlag();
}
