/*
 * Provides wrap hooks that route to RendererHelper.encodeBeginWrap and encodeEndWrap with the flag
 * true, replacing the empty wrap hooks inherited from BasicLayoutRenderer.
 */
package com.gallarel.form.render.designtime.layout;

import com.gallarel.form.render.RendererHelper;

import java.io.IOException;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;

public abstract class AddWrapLayoutRenderer extends BasicLayoutRenderer {
	public void encodeBeginWrap(MFacesContext context, MUIComponent component)
			throws IOException {
		RendererHelper.encodeBeginWrap(context, component, true);
	}

	public void encodeEndWrap(MFacesContext context, MUIComponent component)
			throws IOException {
		RendererHelper.encodeEndWrap(context, component, true);
	}

}
