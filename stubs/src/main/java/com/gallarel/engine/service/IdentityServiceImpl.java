/* Stand-in for the workflow engine (not in this repository): the identity service over the organisation store. */
package com.gallarel.engine.service;

import com.gallarel.api.MFException;
import com.gallarel.api.identity.IdentityStore;
import com.gallarel.api.identity.MFIdentityService;
import com.gallarel.api.util.Page;
import com.gallarel.engine.foundation.organization.OrganizationDAO;

import java.sql.Connection;
import java.util.List;
import java.util.Map;

/**
 * Each lookup fetches the organisation store from OrganizationDAO on every call and makes one call
 * on it inside BasicMFExecutionService.inTx. The arguments go through unchanged, together with the
 * connection that inTx supplies, and the store's result is returned as is.
 */
public class IdentityServiceImpl implements MFIdentityService {
	private static IdentityStore store() {
		return OrganizationDAO.getOrganizationStore();
	}

	public Map getUserIdAndNameMap(final List userIds) throws MFException {
		return BasicMFExecutionService.inTx(new BasicMFExecutionService.Work<Map>() {
			public Map run(Connection conn) throws Exception {
				return store().getUserIdNameMapping(userIds, conn);
			}
		});
	}

	public Map getDepIdAndNameMap(final List depIds) throws MFException {
		return BasicMFExecutionService.inTx(new BasicMFExecutionService.Work<Map>() {
			public Map run(Connection conn) throws Exception {
				return store().getDepIdNameMapping(depIds, conn);
			}
		});
	}

	public Map getRoleIdAndNameMap(final List roleIds) throws MFException {
		return BasicMFExecutionService.inTx(new BasicMFExecutionService.Work<Map>() {
			public Map run(Connection conn) throws Exception {
				return store().getRoleIdNameMapping(roleIds, conn);
			}
		});
	}

	public String getParentDepIdOfDep(final String depId) throws MFException {
		return BasicMFExecutionService.inTx(new BasicMFExecutionService.Work<String>() {
			public String run(Connection conn) throws Exception {
				return store().getParentDepIdOfDep(depId, conn);
			}
		});
	}

	public List getSubDepInfosOfDep(final String depId) throws MFException {
		return BasicMFExecutionService.inTx(new BasicMFExecutionService.Work<List>() {
			public List run(Connection conn) throws Exception {
				return store().getSubDepInfosOfDep(depId, conn);
			}
		});
	}

	public List getSubUserInfosOfDep(final String depId) throws MFException {
		return BasicMFExecutionService.inTx(new BasicMFExecutionService.Work<List>() {
			public List run(Connection conn) throws Exception {
				return store().getSubUserInfosOfDep(depId, conn);
			}
		});
	}

	public List getSubRoleInfosOfRoleCatalog(final String roleCatalogId) throws MFException {
		return BasicMFExecutionService.inTx(new BasicMFExecutionService.Work<List>() {
			public List run(Connection conn) throws Exception {
				return store().getSubRoleInfosOfRoleCatalog(roleCatalogId, conn);
			}
		});
	}

	public List getSubRoleCatalogInfosOfRoleCatalog(final String roleCatalogId) throws MFException {
		return BasicMFExecutionService.inTx(new BasicMFExecutionService.Work<List>() {
			public List run(Connection conn) throws Exception {
				return store().getSubRoleCatalogInfosOfRoleCatalog(roleCatalogId, conn);
			}
		});
	}

	public Page queryRoleInfos(final String roleId, final String roleName, final String orderFilter, final int start, final int count)
			throws MFException {
		return BasicMFExecutionService.inTx(new BasicMFExecutionService.Work<Page>() {
			public Page run(Connection conn) throws Exception {
				return store().queryRoleInfosPage(roleId, roleName, orderFilter, start, count, conn);
			}
		});
	}
}
