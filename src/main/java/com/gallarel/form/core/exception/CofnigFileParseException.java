package com.gallarel.form.core.exception;

/**
 * cant parse the config file , some line not per define with syntax.
 */
public class CofnigFileParseException  extends RuntimeException{

	private static final long serialVersionUID = 1L;

	/**
	 * @param message
	 * @param cause
	 */
	public CofnigFileParseException(String message, Throwable cause) {
		super(message, cause);
	}

}
