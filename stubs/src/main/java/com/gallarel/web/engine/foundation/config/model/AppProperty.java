// Stand-in for the web engine's application settings: read from the program's form properties.
package com.gallarel.web.engine.foundation.config.model;

import com.gallarel.form.api.MFormContext;

import java.util.HashMap;
import java.util.Map;

public class AppProperty {

	private static final AppProperty INSTANCE = new AppProperty();

	private final BasicProperty basicProperty = new BasicProperty();
	private final UserDefinedInfo userDefinedInfo = new UserDefinedInfo();

	public static AppProperty getInstance() {
		return INSTANCE;
	}

	public BasicProperty getBasicProperty() {
		return basicProperty;
	}

	public String getResourceRootPath() {
		return MFormContext.getFormProperties().getResourceRoot();
	}

	public UserDefinedInfo getUserDefinedInfo() {
		return userDefinedInfo;
	}

	/** User-defined converters: converter id to class name. */
	public static class UserDefinedInfo {
		private final Map converters = new HashMap();

		public Map getConverters() {
			return converters;
		}
	}
}
