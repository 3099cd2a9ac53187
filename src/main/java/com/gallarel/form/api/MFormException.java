/*
 * Checked exception for form-service failures. It carries only a message.
 */
package com.gallarel.form.api;

/**
 * <p>
 * 表单服务异常
 * </p>
 */
public class MFormException extends Exception{
	
	public MFormException(String msg) {
		super(msg);
	}
}
