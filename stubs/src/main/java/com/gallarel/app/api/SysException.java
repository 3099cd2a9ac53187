// Stand-in for the platform's system error (app API).
package com.gallarel.app.api;

public class SysException extends AppException {
	private static final long serialVersionUID = 1L;

	public SysException() {
	}

	/** Wraps an application error, keeping its code and message. */
	public SysException(AppException cause) {
		super(cause.getErrorCode(), cause.getMessage(), cause);
	}
}
