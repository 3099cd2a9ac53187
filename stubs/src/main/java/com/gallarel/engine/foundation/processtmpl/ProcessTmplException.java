/* Stand-in for the workflow engine (not in this repository): ProcessTmplException, written from its callers. */
package com.gallarel.engine.foundation.processtmpl;

import com.gallarel.engine.foundation.MFFoundationException;

public class ProcessTmplException extends MFFoundationException {
	public ProcessTmplException() {
		super();
	}

	public ProcessTmplException(String message) {
		super(message);
	}
}
