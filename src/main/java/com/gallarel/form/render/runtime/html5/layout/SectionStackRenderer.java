/*
 * Renders a section stack as a panel-group div on full page requests. encodeBegin opens the div
 * with the component's matrix ID and any style, the children render inside it, and encodeEnd
 * closes it. On Ajax requests neither tag is written. encodeBeginWrap passes wrapper output to
 * RendererHelper with the flag set to true.
 */
package com.gallarel.form.render.runtime.html5.layout;

import com.gallarel.form.core.web.AjaxUtils;
import com.gallarel.form.model.component.layout.SectionStack;
import com.gallarel.form.render.RendererHelper;
import com.gallarel.form.render.util.RenderKitUtils;

import java.io.IOException;
import java.util.List;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MResponseWriter;

public class SectionStackRenderer extends AddWrapLayoutRenderer {

	List<String> middleExcludes ;
	
	@Override
	protected String getLocalName(){
		return "div";
	}
	
	@Override
	public void encodeBegin(MFacesContext context, MUIComponent component) throws IOException {
		Boolean rendered = RenderKitUtils.isRenderCurrentComponent(context, component);
		if (!rendered){
			return;
		}
		if(!AjaxUtils.isAjaxRequest(context)){
			this.beforeProcess(context, component);//前处理
		}
 
	}
	
	private void beforeProcess(MFacesContext context, MUIComponent component)
			throws IOException {
		SectionStack sectionStack = ((SectionStack) component);
		String clientId = component.getClientId(context);
		// The id attribute uses the matrix component ID derived from the full client ID, not the
		// client ID itself.
		String itemID = RenderKitUtils.getMatrixComponentID(clientId);
		StringBuffer componentJS = new StringBuffer();
		componentJS.append("<div class=\"panel-group\" id=\"");
		componentJS.append(itemID);
		componentJS.append("\"");
		String style = RenderKitUtils.getComponentStyleAttr(sectionStack);
		// A null, empty or whitespace-only style is skipped, so no empty style attribute is
		// written.
		if(style != null && style.trim().length() > 0) {
			componentJS.append(" style=\"" + style
					+ "\"");
		}
		componentJS.append(">");
		MResponseWriter writer = context.getResponseWriter();
		// The whole opening tag is built as one string and handed to the writer in a single raw
		// write; encodeEnd writes the matching closing tag the same way.
		writer.write(componentJS.toString());
	}

	@Override
	public void encodeEnd(MFacesContext context, MUIComponent component) throws IOException {
		
		// This closes the div from beforeProcess only when the stack is rendered, matching
		// encodeBegin on non-Ajax requests.
		if (RenderKitUtils.isRenderCurrentComponent(context, component) && !AjaxUtils.isAjaxRequest(context)){
			
			MResponseWriter writer = context.getResponseWriter();
			writer.write("</div>");
		}
	}

	@Override
    public void encodeBeginWrap(MFacesContext context, MUIComponent component) throws IOException
    {
        RendererHelper.encodeBeginWrap(context, component, true);
    }
}
