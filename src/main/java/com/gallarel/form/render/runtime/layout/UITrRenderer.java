/*
 * Renders a layout row as a tr element; begin and end output are both skipped when the row's
 * rendered flag is explicitly false, while a null flag still renders.
 */
package com.gallarel.form.render.runtime.layout;

import com.gallarel.form.model.component.layout.UITr;

import java.io.IOException;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;

public class UITrRenderer extends BasicLayoutRenderer {
	
	@Override
	protected String getLocalName() {
		return "tr";
	}
	
	@Override
	public void encodeBegin(MFacesContext context, MUIComponent component)
			throws IOException {
		
		// The cast means encodeBegin needs a UITr, whereas encodeEnd reads the flag through the
		// base type.
		Boolean rendered = ((UITr)component).isRendered();
		if (rendered != null && !rendered)
			return;

		super.encodeBegin(context, component);
	}
	
	@Override
	public void encodeEnd(MFacesContext context, MUIComponent component)
			throws IOException {

		Boolean rendered =  component.isRendered();
		if (rendered != null && !rendered)
			return;
		
		super.encodeEnd(context, component);
	}

}
