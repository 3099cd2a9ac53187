/*
 * Renders section content: for a URL panel encodeEnd writes an iframe that loads the view URL,
 * while encodeBegin writes no markup itself. The iframe is produced only on full, non-Ajax renders
 * and only when a view URL is set.
 */
package com.gallarel.form.render.runtime.html5.layout;

import com.gallarel.form.core.util.FacesUtils;
import com.gallarel.form.core.web.AjaxUtils;
import com.gallarel.form.model.component.layout.SectionContent;
import com.gallarel.form.render.RendererHelper;
import com.gallarel.form.render.util.RenderKitUtils;

import java.io.IOException;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MResponseWriter;

public class SectionContentRenderer extends AddWrapLayoutRenderer {

    @Override
    protected String getLocalName() {
		return "div";
    }

    @Override
    public void encodeBegin(MFacesContext context, MUIComponent component)throws IOException {
    // Components that are not to be rendered in this pass skip encodeBegin's processing.
    Boolean rendered =RenderKitUtils.isRenderCurrentComponent(context, component);
    
	if (!rendered) {
	    return;
	}

	if (AjaxUtils.isAjaxRequest(context)) {
	} else {
	    beforeProcess(context, component);
	}
    }


    protected String getAddTagName() {
    	return "div";
    }

    private void beforeProcess(MFacesContext context, MUIComponent component)throws IOException{
    	boolean isURLPanel = ((SectionContent) component).getIsURLPanel();
    	if(isURLPanel){
    		return;
    	}else{
    	    if (component.getChildCount() <= 0){
    		return;
    	    }
    	}
    }

    @Override
    protected boolean isAbsoluteLayout(MUIComponent component) {
	return super.isAbsoluteLayout(component);
    }

    @Override
    public void encodeEnd(MFacesContext context, MUIComponent component)throws IOException{
    if (AjaxUtils.isAjaxRequest(context)) {
	} else {
		SectionContent sectionContent = (SectionContent)component;
    	boolean isURLPanel = sectionContent.getIsURLPanel();

		MResponseWriter writer = context.getResponseWriter();

	    if (isURLPanel) {
			String url = sectionContent.getViewURL();
			// An empty view URL produces no iframe.
			if(!(FacesUtils.isEmpty(url))){
				// The flag parameter is joined with & or ? depending on the query string, e.g.
				// view.jsp?id=1 becomes view.jsp?id=1&mHtml5Flag=true.
				if(url.contains("?"))
	    			url = url.concat("&mHtml5Flag=true");
	    		else
	    			url = url.concat("?mHtml5Flag=true");

				// String.replace swaps every occurrence of rform for mform anywhere in the URL,
				// including inside query values, not only in the path.
				url = url.replace("rform", "mform");
				// The iframe id is the component's id, not its client id, plus "_frame"; the src
				// is written as built here, without the resource URL encoding that
				// BorderPanelRenderer applies.
				writer
					.write("<iframe id=\""+sectionContent.getId()+"_frame\" class=\"J_iframe\" src=\""
					+ url
					+ "\" width=\"100%\" height='100%' style='border-width: 0px;clear: both;'>");
				writer.write("</iframe>");
	    	}
	    }
    	if (component.getChildCount() <= 0){
		    return;
		}
	}
    }

    @Override
    public void encodeBeginWrap(MFacesContext context, MUIComponent component)
	    throws IOException {
	RendererHelper.encodeBeginWrap(context, component, true);
    }
}
