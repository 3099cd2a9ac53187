/*
 * Absolute layout component that reports the shared matrix.faces.Layout family and sets no
 * renderer type here.
 */
package com.gallarel.form.model.component.layout;

public class UIAbsoluteLayout extends AbstractCssComponent {
	public String getFamily() {
		return "matrix.faces.Layout";
	}
}
