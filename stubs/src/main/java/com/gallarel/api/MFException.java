/* Stand-in for the workflow engine (not in this repository): MFException, written from its callers. */
package com.gallarel.api;

/** Unchecked: the program calls the engine without catching it everywhere. */
public class MFException extends RuntimeException {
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

	public MFException(int errorCode, String message, Throwable cause) {
		super(message, cause);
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
