/*
 * Runtime-visible type annotation marking a validator class with a required id, description and
 * display name, none defaulted.
 */
package com.gallarel.form.model.config;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface MatrixValidator {

	String id();
	
	String description();
	
	String displayName();
}
