/*
 * Runtime-retained method annotation with required type and name strings that reflection can read;
 * neither has a default, so both must be given.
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
public @interface MReturn {
	String type();

	String name();
}
