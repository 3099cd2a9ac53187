/*
 * Design-time renderer for the view root. Its encodeEnd is overridden to write nothing, so no
 * closing output follows the view's children.
 */
package com.gallarel.form.render.designtime.basic;

import com.gallarel.form.faces.renderkit.html_basic.HtmlBasicRenderer2;

import java.io.IOException;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;

public class ViewRootRenderer extends HtmlBasicRenderer2 {

	static String[] excludeAtrrs;

	@Override
	public void encodeEnd(MFacesContext context, MUIComponent component)
			throws IOException {
	}

}
