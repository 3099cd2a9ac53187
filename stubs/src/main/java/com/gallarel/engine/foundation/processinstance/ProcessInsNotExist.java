/* Stand-in for the workflow engine (not in this repository): ProcessInsNotExist, written from its callers. */
package com.gallarel.engine.foundation.processinstance;

import com.gallarel.api.MFException;

public class ProcessInsNotExist extends MFException {
	public ProcessInsNotExist() {
		super();
	}

	public ProcessInsNotExist(String message) {
		super(message);
	}
}
