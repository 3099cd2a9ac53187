/* Stand-in for the workflow engine (not in this repository): TemplateDAO, written from its callers. */
package com.gallarel.engine.foundation.template;

import com.gallarel.engine.foundation.template.db.TemplateDBStore;
import com.gallarel.engine.foundation.template.memory.TemplateMemoryStore;

public class TemplateDAO {
	private static final TemplateDBStore store = new TemplateDBStore();
	private static final TemplateMemoryStore queryStore = new TemplateMemoryStore(store);

	public static TemplateDBStore getTemplateStore() {
		return store;
	}

	public static TemplateMemoryStore getTemplateQueryStore() {
		return queryStore;
	}
}
