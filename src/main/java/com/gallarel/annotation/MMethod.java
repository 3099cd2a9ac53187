/*
 * Runtime-retained annotation for methods, carrying one required string value that reflection can
 * read.
 */
package com.gallarel.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ ElementType.METHOD })
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface MMethod {
	String value();
}
