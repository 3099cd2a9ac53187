// Stand-in for the web engine's basic settings: read from the program's form properties.
package com.gallarel.web.engine.foundation.config.model;

import com.gallarel.form.api.MFormContext;

public class BasicProperty {

	/** The modes: deployment, development. */
	public static final String[] MODE = { "deploy", "develop" };

	public String getErrorPage() {
		return MFormContext.getFormProperties().getErrorPage();
	}

	public String getSrcPrefix() {
		return MFormContext.getFormProperties().getSrcPrefix();
	}

	/** Pages lie under the web root itself. */
	public String getJspRoot() {
		return null;
	}

	public String getDevelopMode() {
		return MFormContext.getFormProperties().getMode();
	}
}
