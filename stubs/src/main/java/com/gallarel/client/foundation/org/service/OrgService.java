// Stand-in for the platform client's organization service: moves a role among its siblings.
package com.gallarel.client.foundation.org.service;

public interface OrgService {

	boolean moveRoleUp(String roleId);

	boolean moveRoleDown(String roleId);
}
