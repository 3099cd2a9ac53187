/*
 * Renders a toolbar separator as nothing: encodeBegin is overridden with an empty body, so no
 * markup or script is written.
 */
package com.gallarel.form.render.runtime.basic;

import com.gallarel.form.render.abstracts.BaseRenderer;

import java.io.IOException;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;

public class ToolBarSeperatorRenderer extends BaseRenderer {
	@Override
	public void encodeBegin(MFacesContext context, MUIComponent component)
			throws IOException {
	}

}
