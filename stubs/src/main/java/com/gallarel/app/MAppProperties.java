// Stand-in for the platform's application settings, read from the settings file matrix-form.xml:
// tenantEnable, groupEnable, initialAppId, usedRedis (off / empty when absent).
package com.gallarel.app;

import java.io.InputStream;

import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class MAppProperties {

	private static MAppProperties instance;

	private final Element settings;

	private MAppProperties(Element settings) {
		this.settings = settings;
	}

	public static synchronized MAppProperties getInstance() {
		if (instance == null) {
			Element root = null;
			try {
				InputStream in = MAppProperties.class.getClassLoader().getResourceAsStream("matrix-form.xml");
				if (in != null) {
					try {
						root = new SAXReader().read(in).getRootElement();
					} finally {
						in.close();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			instance = new MAppProperties(root);
		}
		return instance;
	}

	private String get(String name) {
		return settings == null ? null : settings.elementTextTrim(name);
	}

	public static boolean getIsUsedRedis() {
		return "true".equalsIgnoreCase(getInstance().get("usedRedis"));
	}

	public boolean isTenantEnable() {
		return "true".equalsIgnoreCase(get("tenantEnable"));
	}

	public boolean isGroupEnable() {
		return "true".equalsIgnoreCase(get("groupEnable"));
	}

	public String getInitialAppId() {
		return get("initialAppId");
	}

	public boolean isSetInitialAppId() {
		String id = getInitialAppId();
		return id != null && id.length() > 0;
	}
}
