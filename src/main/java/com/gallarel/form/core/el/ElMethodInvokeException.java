/*
 * RuntimeException carrying a message and a cause, with no state of its own.
 */
package com.gallarel.form.core.el;

/**
 * 当el表达式中的方法无法调用的时候抛出
 */
public class ElMethodInvokeException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public ElMethodInvokeException(String msg, Throwable t) {
		super(msg, t);
	}

}
