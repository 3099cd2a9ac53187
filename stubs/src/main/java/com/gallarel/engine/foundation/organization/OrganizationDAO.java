/* Stand-in for the workflow engine (not in this repository): OrganizationDAO, written from its callers. */
package com.gallarel.engine.foundation.organization;

import com.gallarel.api.identity.IdentityStore;
import com.gallarel.engine.foundation.config.MFSystemProperties;
import com.gallarel.engine.foundation.config.RDBMSType;
import com.gallarel.form.model.foudation.AbstractOrganizationStore;

public class OrganizationDAO {
	private static IdentityStore store;

	public static synchronized IdentityStore getOrganizationStore() {
		if (store == null) {
			// the store for the database in use: the program's own SQL is Oracle's
			store = MFSystemProperties.getInstance().getRDBMSType() == RDBMSType.ORACLE ? new AbstractOrganizationStore()
					: new MySQLOrganizationStore();
		}
		return store;
	}
}
