/*
 * Renders a tab bar in the HTML5 layout. Components that fail the render check produce no begin
 * output. The begin and end steps run only on full page requests. Both steps name elements from
 * the component's plain ID from getId, not its client ID: <id>_div2 for the bar's own div and
 * <id>_div for the target element in the end-step script. Wrapper output is handed to
 * RendererHelper.encodeBeginWrap with the flag true.
 */
package com.gallarel.form.render.runtime.html5.layout;

import com.gallarel.form.core.web.AjaxUtils;
import com.gallarel.form.render.RendererHelper;
import com.gallarel.form.render.util.RenderKitUtils;

import java.io.IOException;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MResponseWriter;

public class TabBarRenderer extends AddWrapLayoutRenderer {

	@Override
	protected String getLocalName() {
		return "div";
	}

	@Override
	public void encodeBegin(MFacesContext context, MUIComponent component)
			throws IOException {
		Boolean rendered = RenderKitUtils.isRenderCurrentComponent(context,
				component);
		if (!rendered) {
			return;
		}
		if (!AjaxUtils.isAjaxRequest(context)) {
			this.beforeProcess(context, component);// 前处理
		}

	}

	protected String getAddTagName() {
		return "div";
	}
	private void beforeProcess(MFacesContext context, MUIComponent component)
			throws IOException {
		RendererHelper.existedNamedProperty(component, "height");

		String clientId = component.getId();
		StringBuffer componentJS = new StringBuffer();
		componentJS.append("<div");

		componentJS
				.append(" id=\"" + clientId + "_div2"
						+ "\"");

		// The bar's div is built with right-aligned text and the matrixInline class.
		componentJS.append(" style=\"text-align:right\" ");

		componentJS.append(" class=\"matrixInline\">");
		MResponseWriter writer = context.getResponseWriter();

		writer.write("");
	}

	@Override
	public void encodeEnd(MFacesContext context, MUIComponent component)
			throws IOException {

		if (!AjaxUtils.isAjaxRequest(context)) {
			String clientId = component.getId();
			StringBuffer componentJS = new StringBuffer();
			componentJS.append("<script>");
			componentJS.append("document.getElementById('");
			// For a bar with ID tb1 the built script reads
			// document.getElementById('tb1_div').appendChild(document.getElementById('tb1_div2')).
			componentJS.append(clientId+"_div");

			componentJS.append("').appendChild(document.getElementById('");
			componentJS.append(clientId+"_div2");

			componentJS.append("'));");
			componentJS.append("</script>");
			MResponseWriter writer = context.getResponseWriter();
			writer.write("");
		}
	}

	@Override
	public void encodeBeginWrap(MFacesContext context, MUIComponent component)
			throws IOException {
		RendererHelper.encodeBeginWrap(context, component, true);
	}

}
