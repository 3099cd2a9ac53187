/*
 * Runtime-visible type annotation holding a display name, a type string and a comment, all
 * required since none has a default.
 */
package com.gallarel.form.core.java;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target( { ElementType.TYPE})
public @interface JavaConfigInfoAnnotation {

	String displayName();
	
	String type();
	
	String comment();
	
}
