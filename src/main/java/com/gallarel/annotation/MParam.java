/*
 * Runtime-retained method annotation with required type and name strings; neither has a default,
 * so every use must supply both.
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
public @interface MParam {
	String type();

	String name();
}
