/*
 * Declares logging on with an account id and password, and logging off.
 */
package com.gallarel.form.admin.logon.service;

import com.gallarel.api.identity.MFUser;

public interface LogonService {
	public MFUser logon(String accountId, String password);
	public boolean logoff();
}
