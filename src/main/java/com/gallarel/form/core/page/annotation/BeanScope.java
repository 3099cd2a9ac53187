/*
 * The three scope values a bean annotation can choose from.
 */
package com.gallarel.form.core.page.annotation;

/**
 * bean scope
 */
public enum BeanScope {

	REQUEST,SESSION,APPTION;
	
}
