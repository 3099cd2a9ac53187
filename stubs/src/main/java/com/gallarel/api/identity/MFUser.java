/* Stand-in for the workflow engine (not in this repository): MFUser, written from its callers. */
package com.gallarel.api.identity;

import java.util.List;

public interface MFUser {
	String getUserId();
	String getUserName();
	String getLogonName();
	String getOrgId();
	String getEmail();
	String getMobileNumber();
	String getRTXNumber();
	List getDepIds();
	List getTotalDepIds();
	List getRoleIds();
	List getTotalRoleIds();
	List getPositions();
	List getSecurityGroups();
	List getOrgIds();
}
