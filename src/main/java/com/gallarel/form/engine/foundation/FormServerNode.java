package com.gallarel.form.engine.foundation;

/**
 * A form server node from the FormNodes section of the form properties: the URL that entity refreshes are sent to, and the app it serves (null for all apps).
 */
public class FormServerNode {

	private String url;
	private String appId;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

}
