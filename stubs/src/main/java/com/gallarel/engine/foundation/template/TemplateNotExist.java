/* Stand-in for the workflow engine (not in this repository): TemplateNotExist, written from its callers. */
package com.gallarel.engine.foundation.template;

import com.gallarel.api.MFException;

public class TemplateNotExist extends MFException {
	public TemplateNotExist() {
		super();
	}

	public TemplateNotExist(String message) {
		super(message);
	}
}
