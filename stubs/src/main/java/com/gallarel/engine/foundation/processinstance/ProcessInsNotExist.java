/* Stand-in for the workflow engine (not in this repository): ProcessInsNotExist, written from its callers. */
package com.gallarel.engine.foundation.processinstance;

import com.gallarel.engine.foundation.MFFoundationException;

public class ProcessInsNotExist extends MFFoundationException {
	public ProcessInsNotExist() {
		super();
	}

	public ProcessInsNotExist(String message) {
		super(message);
	}
}
