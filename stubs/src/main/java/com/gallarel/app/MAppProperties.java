// Stand-in for the platform's application settings, read from form.properties: app.tenantEnable,
// app.groupEnable, app.initialAppId, app.redis (all off / empty when absent).
package com.gallarel.app;

import com.gallarel.dasservice.FormHibernateDASService;

import java.util.Properties;

public class MAppProperties {

	private static final MAppProperties INSTANCE = new MAppProperties();

	public static MAppProperties getInstance() {
		return INSTANCE;
	}

	private static String get(String key) {
		Properties p = FormHibernateDASService.getSettings();
		String v = p.getProperty(key);
		return v == null ? null : v.trim();
	}

	public static boolean getIsUsedRedis() {
		return "true".equalsIgnoreCase(get("app.redis"));
	}

	public boolean isTenantEnable() {
		return "true".equalsIgnoreCase(get("app.tenantEnable"));
	}

	public boolean isGroupEnable() {
		return "true".equalsIgnoreCase(get("app.groupEnable"));
	}

	public String getInitialAppId() {
		return get("app.initialAppId");
	}

	public boolean isSetInitialAppId() {
		String id = getInitialAppId();
		return id != null && id.length() > 0;
	}
}
