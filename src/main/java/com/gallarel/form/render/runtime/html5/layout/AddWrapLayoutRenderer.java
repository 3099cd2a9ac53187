/*
 * Turns on the wrapper hooks that BasicLayoutRenderer leaves empty, handing both the opening and
 * closing wrapper to RendererHelper with its flag set to true.
 */
package com.gallarel.form.render.runtime.html5.layout;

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
