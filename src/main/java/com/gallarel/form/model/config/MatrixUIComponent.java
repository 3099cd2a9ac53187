/*
 * Runtime-visible type annotation giving a UI component class its required name, display name and
 * family, plus optional render type, parent tag and tag-class flag.
 */
package com.gallarel.form.model.config;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface MatrixUIComponent {
	String name();
	
	String displayName();
	
	String family();

	
	/**
	 * Render type name.
	 */
	String renderType() default "";
	
	/**
	 * 父标签名称
	 */
	String parentType() default "";
	
	boolean overideTagClass() default true;
	
}
