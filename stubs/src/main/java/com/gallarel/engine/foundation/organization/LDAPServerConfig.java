/* Stand-in for the workflow engine (not in this repository): LDAPServerConfig, written from its callers. */
package com.gallarel.engine.foundation.organization;

public class LDAPServerConfig implements java.io.Serializable {
	private String url;
	private String baseDN;
	private String userDN;
	private String password;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getBaseDN() {
		return baseDN;
	}

	public void setBaseDN(String baseDN) {
		this.baseDN = baseDN;
	}

	public String getUserDN() {
		return userDN;
	}

	public void setUserDN(String userDN) {
		this.userDN = userDN;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
