/*
 * Unchecked exception built from a message alone, with no cause attached.
 */
package com.gallarel.form.core.page.exception;

/**
 * page component config error
 */
public class PageComponentConfigException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public PageComponentConfigException(String msg) {
		super(msg);
	}
	
}
