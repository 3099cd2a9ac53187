package com.gallarel.form.admin.logon.service;

import com.gallarel.api.MFExecutionAgent;
import com.gallarel.api.MFExecutionService;
import com.gallarel.api.identity.MFUser;
import com.gallarel.form.api.MFormContext;

import org.springframework.stereotype.Service;

/**
 * Log-on through the workflow engine's execution service, as the log-on action does.
 */
@Service
public class LogonServiceImpl implements LogonService {
	/** The user of that account, or null when the engine refuses the log-on. */
	public MFUser logon(String accountId, String password) {
		MFExecutionService service = MFExecutionAgent.getExecutionService();
		try {
			service.logon(accountId, password);
			return service.getMFUser();
		} catch (Exception e) {
			return null;
		}
	}

	/** Drops the user of the form context. */
	public boolean logoff() {
		MFormContext.setUser(null);
		return true;
	}
}
