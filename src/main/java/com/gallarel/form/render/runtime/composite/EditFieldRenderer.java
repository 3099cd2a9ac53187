/*
 * Renders the component as a div through BasicLayoutRenderer and writes nothing at all when
 * RenderKitUtils says the component is not to be rendered.
 */
package com.gallarel.form.render.runtime.composite;

import com.gallarel.form.render.designtime.layout.BasicLayoutRenderer;
import com.gallarel.form.render.util.RenderKitUtils;

import java.io.IOException;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;

public class EditFieldRenderer extends BasicLayoutRenderer {

	protected String getLocalName() {
		return "div";
	}
	
	public void encodeBegin(MFacesContext context, MUIComponent component)
				throws IOException {
			Boolean rendered = RenderKitUtils.isRenderCurrentComponent(context,
					component);
			if (!rendered) {
				return;
			}
			// Reached only for rendered components, so the layout output is skipped entirely
			// otherwise.
			super.encodeBegin(context,component);
		}

		protected String getAddTagName() {
			return "div";
		}
}
