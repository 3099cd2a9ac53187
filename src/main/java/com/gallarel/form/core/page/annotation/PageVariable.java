package com.gallarel.form.core.page.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target( { ElementType.FIELD })
public @interface PageVariable {

	/**
	 * page variable's java type.
	 * @return
	 */
	String value() default "";
	
	/**
	 * page variable's javascript type.
	 * @return
	 */
	String type() default "";
	
	/**
	 * descripton.
	 * @return
	 */
	String describe() default "";
	
}
