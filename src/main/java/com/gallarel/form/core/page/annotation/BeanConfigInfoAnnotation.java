/*
 * Runtime type annotation giving a bean a required display name, an id that defaults to
 * DEFAULT_ID, and a scope that defaults to REQUEST.
 */
package com.gallarel.form.core.page.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * used to add description to a bean.(flow page)
 */
@Retention(RetentionPolicy.RUNTIME)
@Target( { ElementType.TYPE })
public @interface BeanConfigInfoAnnotation {

	public final static String DEFAULT_ID = "default";
	
	String displayName();
	
	String id() default DEFAULT_ID;

	BeanScope Scope() default BeanScope.REQUEST;
	
}
