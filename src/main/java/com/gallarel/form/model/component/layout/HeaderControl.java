package com.gallarel.form.model.component.layout;

import javax.matrix.faces.component.MUIComponentBase;

/**
 * Holds the controls shown in the header of a title panel, section or dialog.
 */
public class HeaderControl extends MUIComponentBase {
	public HeaderControl() {
		setRendererType("matrix.faces.HeaderControl");
	}

	@Override
	public String getFamily() {
		return "matrix.faces.Layout";
	}

	@Override
	public String getTagName() {
		return "HeaderControl";
	}

}
