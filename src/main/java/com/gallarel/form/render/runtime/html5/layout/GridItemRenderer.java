/*
 * Renders a grid item as a flex div on full, non-Ajax renders, with encodeBegin opening it and
 * encodeEnd closing it. The item's layout value is mapped to a justify-content setting, and its
 * column class and optional width go into the class and inline style.
 */
package com.gallarel.form.render.runtime.html5.layout;

import com.gallarel.form.core.web.AjaxUtils;
import com.gallarel.form.model.component.layout.GridItem;
import com.gallarel.form.render.RendererHelper;

import java.io.IOException;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MResponseWriter;
import javax.servlet.http.HttpServletRequest;

public class GridItemRenderer extends AddWrapLayoutRenderer {

    @Override
    protected String getLocalName() {
	return "div";
    }

    @Override
    public void encodeBegin(MFacesContext context, MUIComponent component)
	throws IOException {
	Boolean rendered = component.isRendered();
	// A null rendered flag counts as rendered; only an explicit false suppresses output.
	if(rendered!=null&&!rendered)
		return;

    if (AjaxUtils.isAjaxRequest(context)) {
	} else {
	    beforeProcess(context, component);
	}
    }

    protected String getAddTagName() {
    	 return "div";
    }

    private void beforeProcess(final MFacesContext context,final MUIComponent component)throws IOException{
    	final HttpServletRequest requst = (HttpServletRequest)context.getExternalContext().getRequest();
    	final StringBuffer builder1 = new StringBuffer();
		String id= component.getId();
		final GridItem gridItem =(GridItem)component;
		 MUIComponent temp =gridItem.getParent();
		MResponseWriter writer = context.getResponseWriter();
		
		String width = gridItem.getWidth();
		String layout = gridItem.getLayout() ;
		// A missing or blank layout falls back to center, and any value other than left or right
		// also ends up with justify-content center.
		if(layout==null||layout.trim().length()==0)
			layout = "center";
		
		String justify = "center";
		if("left".equals(layout))
			justify = "flex-start";
		else if("right".equals(layout))
			justify = "flex-end";
		
		// The column class gives col-md-N for medium screens while col-xs-12 keeps the item full
		// width on small ones; e.g. a column class of 6 yields col-md-6.
		writer.write("<div class='input-group col-md-"+gridItem.getColClass()+" col-xs-12 ' style='float:left;display:flex;justify-content:"+justify+";align-items:center;height:100%;background: #FFFFFF;");
		// A width such as 120px is appended as width:120px at the end of the style attribute, just
		// before the quote is closed.
		if(width!=null&&width.length()>0)
			writer.write("width:"+width);
		writer.write("'> ");
    }

    @Override
    protected boolean isAbsoluteLayout(MUIComponent component) {
	return super.isAbsoluteLayout(component);
    }

    @Override
    public void encodeEnd(MFacesContext context, MUIComponent component)throws IOException{
	Boolean rendered = component.isRendered();
	// Same null-tolerant test as encodeBegin, so this closing tag pairs with the div opened there.
	if(rendered!=null&&!rendered)
		return;
    if (AjaxUtils.isAjaxRequest(context)) {
    } else {
    MResponseWriter writer = context.getResponseWriter();
	writer.write("</div>");
    }

    }

    @Override
    public void encodeBeginWrap(MFacesContext context, MUIComponent component)
	    throws IOException {
	RendererHelper.encodeBeginWrap(context, component, true);
    }
}
