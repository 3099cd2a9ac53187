/*
 * Renders table rows as nothing: both encode methods are empty, and rows appear only in the HTML
 * that UITableLayoutRenderer builds for the enclosing table.
 */
package com.gallarel.form.render.designtime.layout;

import java.io.IOException;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;

public class UITrRenderer extends BasicLayoutRenderer {
	
	protected String getLocalName() {
		return "tr";
	}

	public void encodeBegin(MFacesContext context, MUIComponent component) throws IOException {

	}

	public void encodeEnd(MFacesContext context, MUIComponent component) throws IOException {

	}
}
