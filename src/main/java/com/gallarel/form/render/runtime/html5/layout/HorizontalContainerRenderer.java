/*
 * Renders a horizontal container as a full-height page div on full, non-Ajax renders, closed again
 * in encodeEnd. encodeBegin writes the opening div with the container's client id, fixed page
 * classes and the container's own style appended after height:100%. getPanelInfo assembles an
 * isc.HTMLPane.create({...}) script for a border panel, adding width, overflow, optional resize
 * bar settings, extension attributes and border.
 */
package com.gallarel.form.render.runtime.html5.layout;

import com.gallarel.form.core.util.FacesUtils;
import com.gallarel.form.core.web.AjaxUtils;
import com.gallarel.form.model.component.layout.BorderPanel;
import com.gallarel.form.render.RendererHelper;
import com.gallarel.form.render.util.RenderKitUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MResponseWriter;

public class HorizontalContainerRenderer extends
	com.gallarel.form.render.runtime.layout.AddWrapLayoutRenderer {

    List<String> middleExcludes;

    @Override
    protected String getLocalName() {
	return "div";
    }

    @Override
    public void encodeBegin(MFacesContext context, MUIComponent component)
	    throws IOException {

	if (AjaxUtils.isAjaxRequest(context)) {
	} else {
	    beforeProcess(context, component);
	}
    }

    
	protected String getAddTagName() {
    	 return "div";
    }
    private void beforeProcess(MFacesContext context, MUIComponent component)throws IOException{
	Iterator iter;
	List borderPanels = new ArrayList();
	MUIComponent uicom;
	// Gathers the BorderPanel children in their order; children of any other type are skipped.
	for (iter = component.getChildren().iterator(); iter.hasNext();) {
	    uicom = (MUIComponent) iter.next();
	    if (uicom instanceof BorderPanel) {
		borderPanels.add(uicom);
	    }
	}
	    String clientId = component.getClientId(context);
	    String componentID = RenderKitUtils.getMatrixComponentID(clientId);


	StringBuffer containerHtml = new StringBuffer();
	StringBuffer containerOtherHtml = new StringBuffer();
	containerHtml
		.append("<div id=\""+clientId+"\" class=\"page page-full animation-fade page-data-tables form-group col-xs-12 col-md-12 formItem\" style=\"height:100%;");
	// The component's style text goes inside the same attribute after height:100%;, so it must be
	// CSS declarations; a height set there comes later and wins under normal CSS ordering.
	String style = RenderKitUtils.getComponentStyleAttr(component);
	if(style!=null&&style.trim().length()>0){
	    containerHtml.append(style);
	}
	containerHtml.append("\" >");
	MResponseWriter writer = context.getResponseWriter();
	writer.write(containerHtml.toString());
    }

    /**
     * Builds the isc.HTMLPane script for a URL panel; empty for other panels.
     */
    private String getPanelInfo(MFacesContext context,
	    BorderPanel borderPanel, boolean isNotEndPanel,
	    boolean isShowResizeBar) {
	StringBuffer tabPanelInfo = new StringBuffer();
	boolean isURLPanel = borderPanel.getIsURLPanel();
	if (isURLPanel) {
	    tabPanelInfo.append("isc.HTMLPane.create({");
	    // The pane ID is derived from the panel's client id through getMatrixComponentID.
	    tabPanelInfo.append("ID:\""
		    + RenderKitUtils.getMatrixComponentID(borderPanel
			    .getClientId(context)) + "\"");

	    // The width is written unquoted, exactly as getComponentSizeValue returns it.
	    String width = RenderKitUtils.getComponentSizeValue(borderPanel,
		    "width");
	    if (width != null && width.trim().length() > 0)
		tabPanelInfo.append(",width: " + width);
	    tabPanelInfo.append(",height: \"100%\"");
	    // Overflow defaults to hidden when the panel sets none.
	    if (!FacesUtils.isEmpty(borderPanel.getOverflow()))
		tabPanelInfo.append(",overflow: \"" + borderPanel.getOverflow()
			+ "\"");
	    else {
		tabPanelInfo.append(",overflow: \"hidden\"");
	    }
	    // Resize bar keys are written only when the caller marks this as not the last panel and
	    // enables resize bars; otherwise they are left out entirely.
	    if (isNotEndPanel && isShowResizeBar) {
		boolean showResizeBar = borderPanel.isShowResizeBar();
		if (showResizeBar)
		    tabPanelInfo.append(",showResizeBar:true");
		else
		    tabPanelInfo.append(",showResizeBar:false");
		String resizeBarTarget = borderPanel.getResizeBarTarget();
		if (!FacesUtils.isEmpty(resizeBarTarget)) {
		    tabPanelInfo.append(",resizeBarTarget:\"" + resizeBarTarget
			    + "\"");
		}
	    }

	    // Extension attributes are appended verbatim right after the previous key, with no
	    // separator added here.
	    String extAttribute = RenderKitUtils
		    .renderComponentExtetionAttribute(borderPanel);
	    if (!FacesUtils.isEmpty(extAttribute)) {
		tabPanelInfo.append(extAttribute);
	    }

	    if (!FacesUtils.isEmpty(borderPanel.getBorder())) {
		tabPanelInfo.append(",border: \"" + borderPanel.getBorder()
			+ "\"");
	    }
	    // Edges are turned off, and the pane loads its contents as a page with an empty contents
	    // URL.
	    tabPanelInfo.append(",showEdges:false");
	    tabPanelInfo.append(",contentsType:\"page\"");
	    tabPanelInfo.append(",contentsURL:\"\"");
	    tabPanelInfo.append("})");
	}
	return tabPanelInfo.toString();
    }

    @Override
	    public void encodeEnd(MFacesContext context, MUIComponent component)throws IOException{
    	if(AjaxUtils.isAjaxRequest(context)){
    		
    	}else{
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
