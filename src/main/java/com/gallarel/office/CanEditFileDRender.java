/*
 * encodeBegin overrides the base renderer with an empty body, so nothing is written at the start
 * of rendering.
 */
package com.gallarel.office;

import com.gallarel.form.render.abstracts.BaseRenderer;

import java.io.IOException;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;

public class CanEditFileDRender extends BaseRenderer {

	@Override
	public void encodeBegin(MFacesContext context, MUIComponent component)	throws IOException {
	}
}
