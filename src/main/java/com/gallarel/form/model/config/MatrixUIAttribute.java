/*
 * Marks fields with two string settings, elType and attrName, which RUNTIME retention keeps
 * readable through reflection while the program runs.
 */
package com.gallarel.form.model.config;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Matrix组件UI annotation
 */
 @Retention(RetentionPolicy.RUNTIME)
 @Target({ElementType.FIELD})
 public @interface MatrixUIAttribute {
	 
	 
	 String elType() default "";
	 
	 String attrName() default "";
	 
}
