/*
 * Keeps one lazily created shared instance and a static list of basic form ids. The list is null
 * until it is set or until the first getInstance call, and that first call replaces it with a new
 * empty list even if it was set before.
 */
package com.gallarel.form.engine.container;

import java.util.ArrayList;
import java.util.List;

public class ResourceContainer {
	private static ResourceContainer resourceContainer = null;

	private static List basicFormIds;

	private ResourceContainer() {
	}

	public static synchronized ResourceContainer getInstance() {
		if (resourceContainer == null) {
			resourceContainer = new ResourceContainer();
			basicFormIds = new ArrayList();
		}
		return resourceContainer;
	}

	public static List getBasicFormIds() {
		return basicFormIds;
	}

	public static void setBasicFormIds(List basicFormIds) {
		ResourceContainer.basicFormIds = basicFormIds;
	}
}
