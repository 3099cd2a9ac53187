/*
 * Argument checks that throw IllegalArgumentException with the given message. The overloads that
 * take a Log first write the message at error level, but only when that level is enabled.
 */
package com.gallarel.form.core.util;

import org.apache.commons.logging.Log;

public class Assert {
	
	public static void notEmpty(String param,String errorMessage,Log logger){
		// isEmpty is true for null and "", but a blank string such as " " passes the check.
		if(org.apache.commons.lang.StringUtils.isEmpty(param)){
			if(logger.isErrorEnabled()){
				logger.error(errorMessage);
			}
			throw new IllegalArgumentException(errorMessage);
		}
	}
	
	public static void notEmpty(String param,String errorMessage){
		if(org.apache.commons.lang.StringUtils.isEmpty(param)){
			throw new IllegalArgumentException(errorMessage);
		}
	}
	
	public static void notNull(Object param,String errorMessage,Log logger){
		if(param == null){
			if(logger.isErrorEnabled()){
				logger.error(errorMessage);
			}
			throw new IllegalArgumentException(errorMessage);
		}
	}
	
	public static void notNull(Object param,String errorMessage){
		if(param == null){
			throw new IllegalArgumentException(errorMessage);
		}
	}
	
}
