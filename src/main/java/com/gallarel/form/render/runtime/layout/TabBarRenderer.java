/*
 * On a full request, writes a right-aligned div with id "<id>_div2" before the superclass's begin
 * output. In encodeEnd it adds a script that moves that div into the element with id "<id>_div".
 * Both steps use component.getId(), so the two ids match. On Ajax requests only the superclass
 * output and the wrapping remain.
 */
package com.gallarel.form.render.runtime.layout;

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
	public void encodeBegin(MFacesContext context, MUIComponent component) throws IOException {
		Boolean rendered = RenderKitUtils.isRenderCurrentComponent(context, component);
		if (!rendered)
			return;
		// The div is written before super.encodeBegin, so it comes ahead of the superclass's
		// markup.
		if (!AjaxUtils.isAjaxRequest(context)) {
			this.beforeProcess(context, component);
		}
		super.encodeBegin(context, component);
	}

	protected String getAddTagName() {
		return "div";
	}

	private void beforeProcess(MFacesContext context, MUIComponent component) throws IOException {
		RendererHelper.existedNamedProperty(component, "height");
		// getId, not getClientId, gives the unqualified id that encodeEnd must repeat to find this
		// div, for example "bar1_div2" for id "bar1".
		String clientId =component.getId();
		
    	StringBuffer componentJS = new StringBuffer();
    	componentJS.append("<div");
    	componentJS.append(" id=\"").append(clientId).append("_div2").append("\"");
    	componentJS.append(" style=\"text-align:right\" ");
    	componentJS.append(" class=\"matrixInline\">");

        MResponseWriter writer = context.getResponseWriter();
        writer.write(componentJS.toString());
	}

	@Override
	public void encodeEnd(MFacesContext context, MUIComponent component) throws IOException {
		// A tab bar that is not rendered in this request got no div in encodeBegin, so it gets
		// neither the closing div nor the relocation script.
		if (!RenderKitUtils.isRenderCurrentComponent(context, component))
			return;
		// document.getElementById only finds elements that have already been parsed, so the script
		// is written after the superclass's end output.
		super.encodeEnd(context,component);
		boolean ajaxRequest = AjaxUtils.isAjaxRequest(context);
		// The script is added only on full requests, which are the only requests on which
		// encodeBegin writes the "_div2" block.
		if (!ajaxRequest) {
			String clientId =component.getId();

			// Move the "_div2" block into the component's "_div" element.
			StringBuffer componentJS = new StringBuffer();
			// For id "bar1" this builds
			// document.getElementById('bar1_div').appendChild(document.getElementById('bar1_div2')).
			componentJS.append("<script>");
			componentJS.append("document.getElementById('");
			componentJS.append(clientId+"_div").append("').appendChild(document.getElementById('");
			componentJS.append(clientId+"_div2").append("'));");
			componentJS.append("</script>");

			MResponseWriter writer = context.getResponseWriter();
			writer.write(componentJS.toString());

		}

	}

	@Override
	public void encodeBeginWrap(MFacesContext context, MUIComponent component) throws IOException {
		RendererHelper.encodeBeginWrap(context, component, true);
	}

}
