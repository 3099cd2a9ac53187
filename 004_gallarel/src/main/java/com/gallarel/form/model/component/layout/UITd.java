package com.gallarel.form.model.component.layout;


/**
 * <p>UIComponent class for a Matrix table cell (<code>td</code>) component.</p>
 */
public class UITd extends AbstractUIColumn {
	public UITd() {
		setRendererType("matrix.faces.Td");
	}

	@Override
	public String getFamily() {
		return "matrix.faces.Layout";
	}

	@Override
	public String getTagName() {
		return "td";
	}

}
