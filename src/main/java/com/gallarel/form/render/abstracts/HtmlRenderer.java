package com.gallarel.form.render.abstracts;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;

/**
 * Base of the renderers that write a component's markup themselves (the data list renderers),
 * giving them the component's client id.
 */
public abstract class HtmlRenderer extends BaseRenderer {

	protected String getClientId(MFacesContext context, MUIComponent component) {
		return component.getClientId(context);
	}
}
