/*
 * Unchecked exception that carries only a message text.
 */
package com.gallarel.form.core.el;

public class TypeCovertException extends RuntimeException{

	private static final long serialVersionUID = 1L;
	
	public TypeCovertException(String message){
		super(message);
	}

}
