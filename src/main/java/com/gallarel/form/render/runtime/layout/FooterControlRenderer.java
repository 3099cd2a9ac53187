/*
 * Adds an extra inline wrapper around a footer-style component, but only on full-page requests for
 * a rendered component that has at least one child. In that case encodeBegin writes an opening div
 * with id clientId + "_div2" before the superclass's begin output. encodeEnd then closes that div
 * and emits a script that calls Matrix.appendChild with clientId + "_div" and clientId + "_div2".
 * On Ajax requests the superclass's begin output is still written, but with no wrapper and no
 * script.
 */
package com.gallarel.form.render.runtime.layout;

import com.gallarel.form.core.web.AjaxUtils;
import com.gallarel.form.render.RendererHelper;
import com.gallarel.form.render.util.RenderKitUtils;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MResponseWriter;

public class FooterControlRenderer extends AddWrapLayoutRenderer {

	@Override
	protected String getLocalName() {
		return "div";
	}

	@Override
	public void encodeBegin(MFacesContext context, MUIComponent component) throws java.io.IOException {
		Boolean rendered = RenderKitUtils.isRenderCurrentComponent(context,component);
		if (!rendered) {
			return;
		}
		if (!AjaxUtils.isAjaxRequest(context)) {
			beforeProcess(context, component);
		}
		super.encodeBegin(context, component);
	}

	/**
	 * Writes nothing when the component has no children. encodeEnd checks the same child count, so
	 * the wrapper is either opened and closed together or not written at all.
	 */
	private void beforeProcess(MFacesContext context, MUIComponent component) throws java.io.IOException {
		if (component.getChildCount() <= 0) {
			return;
		}
		String clientId = component.getClientId(context);
		StringBuffer componentJS = new StringBuffer();
		componentJS.append("<div");
		componentJS.append(" id=\"" + clientId + "_div2" + "\"");
		componentJS.append(" class=\"matrixInline\">");
		MResponseWriter writer = context.getResponseWriter();
		writer.write(componentJS.toString());
	}

	@Override
	public void encodeEnd(MFacesContext context, MUIComponent component) throws java.io.IOException {
		// Must mirror the conditions in encodeBegin and beforeProcess: a rendered component, a
		// non-Ajax request with children. Otherwise a "</div>" would be written with no matching
		// opening tag.
		Boolean rendered = RenderKitUtils.isRenderCurrentComponent(context,component);
		if (!rendered) {
			return;
		}
		if (!AjaxUtils.isAjaxRequest(context)) {
			if (component.getChildCount() <= 0) {
				return;
			}
			String clientId = component.getClientId(context);
			StringBuffer componentJS = new StringBuffer();

			componentJS.append("</div>");
			componentJS.append("<script>");
			// For clientId "f:footer" the script becomes
			// Matrix.appendChild('f:footer_div','f:footer_div2'), with the "_div" id passed first
			// and the "_div2" id second.
			componentJS.append("Matrix.appendChild('");
			componentJS.append(clientId + "_div");
			componentJS.append("','");
			componentJS.append(clientId + "_div2");
			componentJS.append("');");

			componentJS.append("</script>");
			MResponseWriter writer = context.getResponseWriter();
			writer.write(componentJS.toString());
		}
	}

	@Override
	protected boolean isAbsoluteLayout(MUIComponent component) {
		return super.isAbsoluteLayout(component);
	}

	@Override
	public void encodeBeginWrap(MFacesContext context, MUIComponent component) throws java.io.IOException {
		// All wrap output is handed to RendererHelper, passing true as the third argument.
		RendererHelper.encodeBeginWrap(context, component, true);
	}

}
