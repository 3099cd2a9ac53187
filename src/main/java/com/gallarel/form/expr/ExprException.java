/*
 * Checked exception for expression errors that keeps its message, cause, origin and parameters in
 * public mutable fields alongside the standard Throwable message and cause.
 */
package com.gallarel.form.expr;

import java.io.Serializable;

/**
 * 运行时错误: Java 异常的包装类
 */
public class ExprException extends Exception implements Serializable {
	
	public String origin;
	public String[] parameters;
	public String messageText;
	public Exception nestedException;
	
	//~ Constructors ===================================================================================================

	public ExprException(String message) {
		super(message);
		this.messageText = message;
	}
	public ExprException(String message, Exception exception) {
		super(message, exception);
		this.messageText = message;
		this.nestedException = exception;
	}

	/**
	 * Copies origin, message and the shared parameters array from ee, and records ee itself as
	 * nestedException.
	 */
	public ExprException(ExprException ee) {
		super(ee);
		this.origin = ee.origin;
		this.parameters = ee.parameters;
		this.messageText = ee.messageText;
		this.nestedException = ee;
	}

	/**
	 * Unlike the message constructors, which leave origin and parameters null, this sets them
	 * empty.
	 */
	public ExprException(Exception throwable) {
		super(throwable);
		nestedException = throwable;
		
		this.origin = "";
		this.parameters = new String[] {  };
		this.messageText = "";
	}
}
