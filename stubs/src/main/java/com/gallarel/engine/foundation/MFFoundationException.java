/* Stand-in for the workflow engine (not in this repository): MFFoundationException, written from its callers. */
package com.gallarel.engine.foundation;

import com.gallarel.api.MFException;

public class MFFoundationException extends MFException {
	public MFFoundationException() {
		super();
	}

	public MFFoundationException(String message) {
		super(message);
	}

	public MFFoundationException(int errorCode, String message) {
		super(errorCode, message);
	}

	public MFFoundationException(String message, Throwable cause) {
		super(message, cause);
	}

	public MFFoundationException(Throwable cause) {
		super(cause);
	}
}
