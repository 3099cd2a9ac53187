/* Stand-in for the workflow engine (not in this repository): MFConfig, written from its callers. */
package com.gallarel.api.config;

public interface MFConfig {
	String getRoleIdColName();
	String getRoleNameColName();
	boolean getRoleIsTreeFlag();
}
