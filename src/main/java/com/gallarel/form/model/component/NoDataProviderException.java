/*
 * An unchecked UIComponentException subtype that carries only a message.
 */
package com.gallarel.form.model.component;

public class NoDataProviderException extends UIComponentException {
	
	private static final long serialVersionUID = 1L;
	
	public NoDataProviderException(String message){
		super(message);
	}
}
