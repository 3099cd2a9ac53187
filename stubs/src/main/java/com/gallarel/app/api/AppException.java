// Stand-in for the platform's application error (app API): a runtime error with a code.
package com.gallarel.app.api;

public class AppException extends RuntimeException {
	private static final long serialVersionUID = 1L;
	private int errorCode;

	public AppException() {
	}

	public AppException(int errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public AppException(int errorCode, String message, Throwable cause) {
		super(message, cause);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
