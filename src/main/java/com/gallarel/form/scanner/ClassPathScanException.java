/*
 * Checked wrapper that carries the scan's underlying exception as its cause.
 */
package com.gallarel.form.scanner;

public class ClassPathScanException extends Exception {
	private static final long serialVersionUID = 1L;
	public ClassPathScanException(Exception e){
		super(e);
	}
}
