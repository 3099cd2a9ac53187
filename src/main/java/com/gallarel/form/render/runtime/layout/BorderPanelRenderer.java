/*
 * Renders a border panel either as an inner content div or as a panel loaded from a URL, writing
 * raw markup and script strings. For an ordinary panel, encodeBegin opens a full-size div with id
 * clientId_div2. encodeEnd then closes that div and emits a script that moves it into the element
 * whose id is clientId_div. For a URL panel, encodeBegin writes nothing and encodeEnd emits a
 * script that calls setContentsURL on the panel's client object. Nothing is written during Ajax
 * requests or when the rendered flag is false.
 */
package com.gallarel.form.render.runtime.layout;

import com.gallarel.form.core.util.FacesUtils;
import com.gallarel.form.core.web.AjaxUtils;
import com.gallarel.form.model.component.layout.BorderPanel;
import com.gallarel.form.render.RendererHelper;
import com.gallarel.form.render.util.RenderKitUtils;

import java.io.IOException;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MResponseWriter;

public class BorderPanelRenderer extends AddWrapLayoutRenderer {

	@Override
	protected String getLocalName() {
		return "div";
	}
	
	/**
	 * super.encodeBegin is not called, so the inner div from beforeProcess is the only markup
	 * written here.
	 */
	@Override
	public void encodeBegin(MFacesContext context, MUIComponent component)
			throws IOException {
		
		Boolean rendered = component.isRendered();
		if (rendered != null && !rendered.booleanValue()) {
			return;										
		}
		if(!AjaxUtils.isAjaxRequest(context)){
			beforeProcess(context, component);		
		}		
	}

	protected String getAddTagName() {
		return "div";
	}
	
	private void beforeProcess(MFacesContext context, MUIComponent component)
	throws IOException {
		RendererHelper.existedNamedProperty(component, "height");
		boolean isURLPanel = ((BorderPanel)component).getIsURLPanel();
		if(!isURLPanel){
			String clientId = component.getClientId(context);
			StringBuffer componentJS = new StringBuffer();
			componentJS.append("<div");
			componentJS.append(" id=\"" + clientId + "_div2" + "\"");
			// Example: overflow auto gives width:100%;height:100%;position:relative;overflow:auto;
			// while an empty overflow falls back to overflow:hidden.
			String style = "width:100%;height:100%;position:relative;";
			if(!FacesUtils.isEmpty(((BorderPanel)component).getOverflow())){
				style +="overflow:" + ((BorderPanel)component).getOverflow() + ";";
			}else {
				style += "overflow:hidden;";
			}
			componentJS.append(" style=\"" + style +"\"");
			componentJS.append(" class=\"matrixInline\"");
			componentJS.append(">");
			MResponseWriter writer = context.getResponseWriter();
			writer.write(componentJS.toString());
		}
	}
	
	protected boolean isAbsoluteLayout(MUIComponent component){
		return super.isAbsoluteLayout(component);
	}
	
	public void encodeEnd(MFacesContext context, MUIComponent component)
	throws IOException {
				
		// Ajax is checked before the rendered flag here, the reverse of encodeBegin, but either
		// check alone still skips output.
		if(!AjaxUtils.isAjaxRequest(context)){
			Boolean rendered = component.isRendered();
			if (rendered != null && !rendered.booleanValue()) {
				return;										
			}
			BorderPanel borderPanel = (BorderPanel)component;
			boolean isURLPanel = borderPanel.getIsURLPanel();
			MResponseWriter writer = context.getResponseWriter();
			if(!isURLPanel){
				String clientId = component.getClientId(context);											
				StringBuffer componentJS = new StringBuffer();
				// The div is closed before the script, so clientId_div2 is already in the document
				// when the script looks it up.
				componentJS.append("</div>");
				// move the inner content div into the panel's outer div
				componentJS.append("<script>");
				componentJS.append("document.getElementById('");
				componentJS.append(clientId+"_div");
				componentJS.append("').appendChild(document.getElementById('");
				componentJS.append(clientId+"_div2");
				componentJS.append("'));");
				componentJS.append("</script>");
				writer.write(componentJS.toString());
			}else {
				String viewURL = borderPanel.getViewURL();
				if(!FacesUtils.isEmpty(viewURL)){
					StringBuffer componentJS = new StringBuffer();
					componentJS.append("<script>");
					// The view URL goes through encodeResourceURL before it is placed in the
					// single-quoted script argument.
					componentJS.append(RenderKitUtils.getMatrixComponentID(borderPanel.getClientId(context)) + ".setContentsURL('" + RenderKitUtils.encodeResourceURL(context, viewURL) + "');");
					componentJS.append("</script>");
					writer.write(componentJS.toString());
				}
			}		
		}
	}
	
	/**
	 * Always passes true as the block flag to the shared wrap helper.
	 */
	public void encodeBeginWrap(MFacesContext context, MUIComponent component)
			throws IOException {
		RendererHelper.encodeBeginWrap(context, component, true);
	}
}
