/*
 * Declares an empty abstract class with no fields or methods.
 */
package com.gallarel.form.render.abstracts;

public abstract class AbstractCheckBoxGroupRenderer {
	
}
