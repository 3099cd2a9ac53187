/*
 * Renders a form item as a div through the wrap layout base class, but its own encodeBegin writes
 * no markup. Instead it evaluates whether the component is currently rendered and required, and
 * stores both flags on the FormItem. encodeEnd adds nothing, and opening the wrapper is delegated
 * to RendererHelper with its flag set to true.
 */
package com.gallarel.form.render.runtime.html5.composite;

import com.gallarel.form.model.component.composite.FormItem;
import com.gallarel.form.render.RendererHelper;
import com.gallarel.form.render.runtime.layout.AddWrapLayoutRenderer;
import com.gallarel.form.render.util.RenderKitUtils;

import java.io.IOException;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;

public class FormItemRenderer extends AddWrapLayoutRenderer {

	protected String getLocalName() {
		return "div";
	}

	public void encodeBegin(MFacesContext context,
			MUIComponent component) throws IOException {
		Boolean rendered = RenderKitUtils.isRenderCurrentComponent(context,
				component);
		((FormItem)component).setRendered(rendered);
		Boolean isRequired = RenderKitUtils.isRequiredCurrentComponent(context,
				component);
		((FormItem)component).setRequired(isRequired);
	}

    protected String getAddTagName(){
        return "div";
    }

	@SuppressWarnings("unused")
	private void beforeProcess(MFacesContext context,
			MUIComponent component) throws IOException {

	}

	public void encodeEnd(MFacesContext context,
			MUIComponent component) throws IOException {
	}

	public void encodeBeginWrap(MFacesContext context,
			MUIComponent component) throws IOException {
		RendererHelper.encodeBeginWrap(context,component,true);
	}
}
