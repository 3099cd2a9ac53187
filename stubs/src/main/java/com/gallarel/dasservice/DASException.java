// Stand-in for the platform's DAS error (not served by any registry): a runtime error with a code.
package com.gallarel.dasservice;

public class DASException extends RuntimeException {
	private static final long serialVersionUID = 1L;
	private int errorCode;

	public DASException(int errorCode, String message, Throwable cause) {
		super(message, cause);
		this.errorCode = errorCode;
	}

	public DASException(String message, Throwable cause) {
		this(0, message, cause);
	}

	public int getErrorCode() {
		return errorCode;
	}
}
