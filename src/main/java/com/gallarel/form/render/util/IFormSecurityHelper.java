/*
 * Declares a single hook that runs a security check.
 */
package com.gallarel.form.render.util;

public interface IFormSecurityHelper {
	
	/**
	 * 用于安全检查.
	 */
	void executeSecurity();
}
