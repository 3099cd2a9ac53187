/* Stand-in for the workflow engine (not in this repository): OrganizationDAO, written from its callers. */
package com.gallarel.engine.foundation.organization;

import com.gallarel.api.identity.IdentityStore;
import com.gallarel.form.model.foudation.AbstractOrganizationStore;

public class OrganizationDAO {
	private static IdentityStore store;

	public static synchronized IdentityStore getOrganizationStore() {
		if (store == null) {
			store = new AbstractOrganizationStore();
		}
		return store;
	}
}
