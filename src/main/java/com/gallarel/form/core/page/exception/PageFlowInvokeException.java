/*
 * Unchecked exception that wraps another throwable as its cause.
 */
package com.gallarel.form.core.page.exception;

public class PageFlowInvokeException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public PageFlowInvokeException(Throwable th) {
		super(th);
	}
}
