/*
 * Unchecked base exception, extended by NoDataProviderException, with constructors for no
 * arguments, a message, a cause, or both.
 */
package com.gallarel.form.model.component;

public class UIComponentException extends RuntimeException{
	
	public UIComponentException(){}
	
	public UIComponentException(String message){
		super(message);
	}
	
	public UIComponentException(Throwable cause){
		super(cause);
	}

	public UIComponentException(String message,Throwable cause){
		super(message,cause);
	}
}
