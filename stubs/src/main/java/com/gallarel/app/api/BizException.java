// Stand-in for the platform's business error (app API), thrown by the workflow services.
package com.gallarel.app.api;

public class BizException extends AppException {
	private static final long serialVersionUID = 1L;

	public BizException(int errorCode, String message) {
		super(errorCode, message);
	}

	public BizException(int errorCode, String message, Throwable cause) {
		super(errorCode, message, cause);
	}
}
