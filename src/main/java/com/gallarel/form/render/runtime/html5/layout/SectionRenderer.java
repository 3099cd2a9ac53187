package com.gallarel.form.render.runtime.html5.layout;

import com.gallarel.form.core.web.AjaxUtils;
import com.gallarel.form.model.component.layout.Section;
import com.gallarel.form.render.RendererHelper;
import com.gallarel.form.render.util.RenderKitUtils;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicLong;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MResponseWriter;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Renders a section as a panel: a heading with its title, followed by a body that starts expanded.
 */
public class SectionRenderer extends  AddWrapLayoutRenderer {

    private static final AtomicLong COLLAPSE_COUNTER = new AtomicLong();
  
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
    	String collapseId = "collapse" + COLLAPSE_COUNTER.incrementAndGet();
    	// a panel of the stack's panel group: collapsible heading with the section title, then the
    	// body that stays open
    	writer.write("<div class=\"panel panel-default\">");
    	writer.write("<div class=\"panel-heading\">");
    	writer.write("<h5 class=\"panel-title\">");
    	// The collapse target and id are generated per section, so each heading toggles its own body.
    	writer.write("<a data-toggle=\"collapse\" data-parent=\"#accordion\" href=\"tabs_panels.html#" + collapseId + "\">");
    	// The title is written HTML-escaped.
    	writer.write(StringEscapeUtils.escapeHtml(section.getTitle()));
    	writer.write("</a>");
    	writer.write("</h5>");
    	writer.write("</div>");
    	writer.write("<div id=\"" + collapseId + "\" class=\"panel-collapse collapse in\">");
    	writer.write("<div class=\"panel-body\">");
    }


    @Override
    protected boolean isAbsoluteLayout(MUIComponent component) {
	return super.isAbsoluteLayout(component);
    }

    @Override
    public void encodeEnd(MFacesContext context, MUIComponent component)throws IOException{
    	// Closes the three divs that beforeProcess opened, under the same tests as encodeBegin.
    	if (!RenderKitUtils.isRenderCurrentComponent(context, component) || AjaxUtils.isAjaxRequest(context)) {
    	    return;
    	}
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
