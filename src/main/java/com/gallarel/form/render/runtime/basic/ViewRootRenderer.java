/*
 * Renders the view root with an encodeEnd that has an empty body, so nothing is written at its
 * end; encodeBegin is inherited from HtmlBasicRenderer2.
 */
package com.gallarel.form.render.runtime.basic;

import com.gallarel.form.faces.renderkit.html_basic.HtmlBasicRenderer2;

import java.io.IOException;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;

public class ViewRootRenderer extends HtmlBasicRenderer2 {
	
	static String[] excludeAttrs;

	@Override
	public void encodeEnd(MFacesContext context, MUIComponent component)
			throws IOException {			
	}
}
