package com.gallarel.form.render.runtime.html5.layout;

import com.gallarel.form.core.web.AjaxUtils;
import com.gallarel.form.model.component.layout.Section;
import com.gallarel.form.render.RendererHelper;
import com.gallarel.form.render.util.RenderKitUtils;

import java.io.IOException;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MResponseWriter;

/**
 * Renders a section as a panel heading with its title, followed by a body that starts expanded.
 */
public class SectionRenderer extends  AddWrapLayoutRenderer {
  
    @Override
    protected String getLocalName() {
	return "div";
    }
  
    @Override
    public void encodeBegin(MFacesContext context, MUIComponent component)throws IOException {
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
    	Section section = (Section) component;
    	MResponseWriter writer = context.getResponseWriter();
    	// collapsible panel heading with the section title, then the body that stays open
    	writer.write("<div class=\"panel-heading\">");
    	writer.write("<h5 class=\"panel-title\">");
    	// The collapse target and id are fixed values, so several sections on one page share the
    	// same id.
    	writer.write("<a data-toggle=\"collapse\" data-parent=\"#accordion\" href=\"tabs_panels.html#collapseOne\">");
    	// The title is written raw, without escaping.
    	writer.write(section.getTitle());
    	writer.write("</a>");
    	writer.write("</h5>");
    	writer.write("</div>");
    	writer.write("<div id=\"collapseOne\" class=\"panel-collapse collapse in\">");
    	writer.write("<div class=\"panel-body\">");
    }


    @Override
    protected boolean isAbsoluteLayout(MUIComponent component) {
	return super.isAbsoluteLayout(component);
    }

    @Override
    public void encodeEnd(MFacesContext context, MUIComponent component)throws IOException{
    	// Always closes three divs, including on Ajax or unrendered requests where encodeBegin
    	// wrote nothing, which can unbalance the markup.
    	MResponseWriter writer = context.getResponseWriter();
		writer.write("</div>");
		writer.write("</div>");
		writer.write("</div>");
    }

    @Override
    public void encodeBeginWrap(MFacesContext context, MUIComponent component)
	    throws IOException {
	RendererHelper.encodeBeginWrap(context, component, true);
    }
}
