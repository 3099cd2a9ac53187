/*
 * Turns literal text, not EL, into a typed Java value.
 */
package com.gallarel.form.core.el;

public interface LiteralObjectConverter {
	public Object toObject(String value);
}
