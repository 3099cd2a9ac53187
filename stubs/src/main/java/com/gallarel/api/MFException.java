/* Stand-in for the workflow engine (not in this repository): MFException, written from its callers. */
package com.gallarel.api;

public class MFException extends Exception {
	private int errorCode;

	public MFException() {
		super();
	}

	public MFException(String message) {
		super(message);
	}

	public MFException(int errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public MFException(String message, Throwable cause) {
		super(message, cause);
	}

	public MFException(Throwable cause) {
		super(cause);
	}

	public int getErrorCode() {
		return errorCode;
	}
}
