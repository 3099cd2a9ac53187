/*
 * Declares a bare component with its own family and tag name and no properties or renderer type.
 */
package com.gallarel.form.model.component.composite;

import javax.matrix.faces.component.MUIComponentBase;

public class DataRow extends MUIComponentBase {

	public String getFamily() {
		return "matrix.faces.DataRow";
	}

	public String getTagName() {
		return "DataRow";
	}
}
