/*
 * Keeps a helper-held registry of live HTTP sessions in step with the container. Each new session
 * is added to it. When a session is destroyed, the user held by its stored execution service, if
 * any, gets flag set to 0 through DataService, and then the session leaves the registry.
 */
package com.gallarel.form.admin.httpsessionlistener;

import com.gallarel.api.MFExecutionService;
import com.gallarel.api.identity.MFUser;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.extention.SessionContextHelper;
import com.gallarel.form.api.MFormContext;

import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

public class SessionListener implements HttpSessionListener {

	public void sessionCreated(HttpSessionEvent se) {
		SessionContextHelper.addSession2Map(se.getSession());
	}

	public void sessionDestroyed(HttpSessionEvent se) {
		MFExecutionService executionService = (MFExecutionService) se.getSession().getAttribute("ExecutionService");
		DataService dataService = (DataService) MFormContext.getService("DataService");

		try {
		if (executionService != null) {
			MFUser user = executionService.getMFUser();
			if (user != null) {
				// Doubles single quotes so the id stays one quoted literal; for example a'b
				// becomes a''b.
				String userId = String.valueOf(user.getUserId()).replace("'", "''");
				StringBuilder objhql = new StringBuilder("update foundation.org.User set flag=0 where userId = '").append(userId).append("'");
				dataService.executeUpdate(objhql.toString(), null);
			}
		}
		} finally {
			// This sits in finally, so the registry entry is removed even when the update throws.
			SessionContextHelper.removeSession4Map(se.getSession().getId());
		}
	}

}
