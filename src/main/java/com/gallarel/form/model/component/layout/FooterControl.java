/*
 * Component in the layout family with no attributes, state or renderer type of its own.
 */
package com.gallarel.form.model.component.layout;

import javax.matrix.faces.component.MUIComponentBase;

public class FooterControl extends MUIComponentBase {

	@Override
	public String getFamily() {
		return "matrix.faces.Layout";
	}
}
