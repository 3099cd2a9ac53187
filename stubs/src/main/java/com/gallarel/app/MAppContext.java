// Stand-in for the platform's application context: the current user's organization and tenant,
// read from the program's form context.
package com.gallarel.app;

import com.gallarel.api.identity.MFUser;
import com.gallarel.form.api.MFormContext;

public class MAppContext {

	public static String getOrgId() {
		MFUser user = MFormContext.getUser();
		return user == null ? null : user.getOrgId();
	}

	public static String getTenantId() {
		return MFormContext.getTenantId();
	}

	/** Applications are the tenants. */
	public static String getCurrentAppId() {
		return MFormContext.getTenantId();
	}
}
