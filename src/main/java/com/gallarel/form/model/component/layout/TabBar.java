package com.gallarel.form.model.component.layout;

import javax.matrix.faces.component.MUIComponentBase;

/**
 * Holds the controls shown in the tab bar of a tab container.
 */
public class TabBar extends MUIComponentBase {
	public TabBar() {
		setRendererType("matrix.faces.TabBar");
	}

	@Override
	public String getFamily() {
		return "matrix.faces.Layout";
	}

	@Override
	public String getTagName() {
		return "TabBar";
	}

}
