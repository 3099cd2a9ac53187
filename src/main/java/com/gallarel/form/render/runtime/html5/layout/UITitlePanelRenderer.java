/*
 * Renders a title-panel component as HTML in one of two shapes: a Bootstrap-style panel with a
 * heading and body when isInfoPanel is true, otherwise a collapsible "ibox" box with a title bar,
 * tool links and a content area that can hold an iframe. encodeBegin opens the markup and
 * encodeEnd closes it, and both write nothing on Ajax requests. The number of closing divs in
 * encodeEnd (two for the info panel, three for the ibox) must match the divs that encodeEnd leaves
 * open, so any change to the nesting needs changes in both places.
 */
package com.gallarel.form.render.runtime.html5.layout;

import com.gallarel.form.core.web.AjaxUtils;
import com.gallarel.form.model.component.layout.UITitlePanel;
import com.gallarel.form.render.RendererHelper;
import com.gallarel.form.render.message.Messages;
import com.gallarel.form.render.util.RenderKitUtils;

import java.io.IOException;
import java.util.List;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MResponseWriter;
import javax.servlet.http.HttpServletRequest;

public class UITitlePanelRenderer extends AddWrapLayoutRenderer {
	List<String> middleExcludes;

	@Override
	protected String getLocalName() {
		return "div";
	}

	public UITitlePanelRenderer() {

	}
	
	@Override
	public void encodeBegin(MFacesContext context, MUIComponent component) throws IOException {
		Boolean rendered = component.isRendered();
		// rendered is a Boolean, so the null check comes before the unboxing comparison; a null
		// value is treated as "render".
		if (rendered != null && rendered == false) {
			return;
		}

		UITitlePanel titlePanel = (UITitlePanel) component ;
		if (!AjaxUtils.isAjaxRequest(context)) {
			if(titlePanel.isInfoPanel()){
				encodeInfoPanelBegin(context, component) ;
			}else{
				beforeProcess(context, component);
			}
			
		}
	}
	
	/**
	 * Leaves two divs open, the outer panel and panel-body, for the children and for encodeEnd.
	 */
	private void encodeInfoPanelBegin(MFacesContext context, MUIComponent component) throws IOException{
		HttpServletRequest request = (HttpServletRequest)
				(context.getExternalContext().getRequest());
		UITitlePanel titlePanel = (UITitlePanel) component ;
		MResponseWriter writer = context.getResponseWriter() ;
		String clientId = component.getId();
		RenderKitUtils.getMatrixComponentID(clientId);
		writer.write("<div");
		writer.write(" id=\"" + RenderKitUtils.getComponentDisplayId(clientId) + "\""); 
		String infoType = titlePanel.getInfoType() ;
		// Only these five infoType values get their own class; any other value, including null,
		// falls through to panel-default.
		if("panel-primary".equals(infoType)){
			writer.write(" class=\"panel panel-primary\" ");
		}else if("panel-success".equals(infoType)){
			writer.write(" class=\"panel panel-success\" ");
		}else if("panel-info".equals(infoType)){
			writer.write(" class=\"panel panel-info\" ");
		}else if("panel-warning".equals(infoType)){
			writer.write(" class=\"panel panel-warning\" ");
		}else if("panel-danger".equals(infoType)){
			writer.write(" class=\"panel panel-danger\" ");
		}else{
			writer.write(" class=\"panel panel-default\" ");
		}
		String style = RenderKitUtils.getComponentStyleAttr(titlePanel);
		// The style attribute is written only when it holds non-blank text.
		if (style != null && style.trim().length() > 0) {
			writer.write(" style=\"" + style + "\"");
		}
		writer.write(">");
		//write heading
		writer.write("<div class=\"panel-heading\">");
		if(titlePanel.isShowHeaderIcon()){
			writer.write("<i class=\"fa ");
			writer.write(titlePanel.getHeaderIconClass());
			writer.write("\"></i>");
		}
		// Writes the title text directly, without the Messages lookup that the ibox path uses.
		writer.write(titlePanel.getTitle());
		writer.write("</div>");
		//end heading
		writer.write("<div class=\"panel-body\">");
		
	}

	/**
	 * Stores a "middleStyle" attribute on the component that centres it absolutely by percentage;
	 * for example, left=30 and top=20 give "MARGIN-RIGHT: auto;MARGIN-LEFT:
	 * auto;position:absolute;left:30%;top:20%".
	 */
	protected void addMiddleStyle(MUIComponent component) {
		component.getAttributes().put(
				"middleStyle",
				new StringBuffer("MARGIN-RIGHT: auto;MARGIN-LEFT: auto;").append("position:absolute;")
				.append("left").append(":").append(getAttributeIntValue(component, "left")).append("%;")
				.append("top").append(":").append(getAttributeIntValue(component, "top")).append("%").toString());
	}

	protected boolean componentIsCenter(MUIComponent component) {
		return RendererHelper.getAttibuteBooleanValue(component.getAttributes(), "middle");
	}

	protected void beginProcessComponentCenter(MFacesContext context,
			MUIComponent component) throws IOException {
		MResponseWriter writer = context.getResponseWriter();
		
	}

	protected void endProcessComponentCenter(MFacesContext context,
			MUIComponent component) throws IOException {
		MResponseWriter writer = context.getResponseWriter();
	}

	/**
	 * Returns the same fixed style whatever the component is.
	 */
	protected String builderAddTagStyle(MUIComponent component) {
		String valign = "center" ;
		String style = new StringBuffer("text-valign").append(":").append(valign).append(";")
				.append("position").append(":").append("relative").toString() ;
		return style;
	}

	protected String getAddTagName() {
		return "div";
	}
	
	/**
	 * Builds the ibox markup and leaves three divs open (the outer form-group div, the ibox and
	 * ibox-content) for the children and encodeEnd.
	 */
	private void beforeProcess(MFacesContext context, MUIComponent component) throws IOException {
		HttpServletRequest request = (HttpServletRequest)
				(context.getExternalContext().getRequest());
		UITitlePanel titlePanel = (UITitlePanel) component ;
		MResponseWriter writer = context.getResponseWriter() ;
		
		String clientId = component.getId();
		RenderKitUtils.getMatrixComponentID(clientId);
		StringBuffer divSB = new StringBuffer();
		divSB.append("<div");
		divSB.append(" id=\"" + RenderKitUtils.getComponentDisplayId(clientId) + "\""); 
		divSB.append(" class=\"matrixComponentDiv\"");
		String style = RenderKitUtils.getComponentStyleAttr(titlePanel);
		if (style != null && style.trim().length() > 0){
			// The style is given relative positioning only if it does not already mention
			// "position"; for example, "width:50%" becomes "width:50%;position:relative;".
			if(style.indexOf("position")==-1){
				style = style + ";position:relative;" ;
			}
			divSB.append(" style=\"" + style + "\"");
		}
		divSB.append(">");
		
		// The outer div reuses the same display id and carries the component's style, so that
		// style sizes the whole box.
		writer.write("<div id=\""+RenderKitUtils.getComponentDisplayId(clientId)+"\" class=\"form-group col-md-12 col-xs-12 formItem container-bottom\"");
		String height = "400px" ;
		writer.write(" style=\"");
		if (style != null && style.trim().length() > 0){
			if(style.indexOf("position")==-1){
				style = style + ";position:relative;" ;
			}
			height = RenderKitUtils.getComponentStyleAttr(component,"height");
			// Removes the "height:<value>" text from the style so the height is written once,
			// after the padding; for example, with style "width:50%;height:300px", the written
			// text is "width:50%;;position:relative;" followed by the padding and then "height:
			// 300px".
			String s = style.replace("height:"+height,"");
			if (height == null) {
				height = titlePanel.getHeight() ;
			}
			writer.write(s + "padding-right: 1px;padding-left: 1px;");
		}else{
			height = titlePanel.getHeight() ;
		}
		// A collapsed panel is forced to 48px so that only its title bar shows.
		if(titlePanel.getIsCollapsed()){
			writer.write("height: 48px");
		}else{
			writer.write("height: "+height);
		}
		writer.write(" \"");
		// The height is also written as an HTML attribute, outside the style attribute.
		writer.write("height=\""+height+"\">");
				
		writer.write("<div class=\"ibox float-e-margins ");
		if(titlePanel.getIsCollapsed()){
		writer.write("border-bottom ");
		}
		writer.write(" \" style=\"width:100%;height:100%;\">");
		boolean ifShowHeader = titlePanel.isShowHeader();
		if (ifShowHeader) {
			writer.write("<div class=\"ibox-title\">");
			writer.write("<h5>");
			String i18n = titlePanel.getTitle();
			// The title is resolved through Messages and written only when the result is
			// non-blank, so the h5 can be left empty.
			i18n = Messages.getResourceString(i18n);
			if(i18n!=null && i18n.trim().length()>0){
				writer.write(i18n);
			}
			writer.write(" </h5>");
			writer.write("<div class=\"ibox-tools\">");
			boolean ifShowMiniButton =titlePanel.isShowMinimizeButton();
			if (ifShowMiniButton) {
				// The chevron shows the action the link will perform: down for a collapsed panel,
				// up for an expanded one.
				if(titlePanel.getIsCollapsed()){
				writer.write("<a class=\"collapse-link\"><i class=\"fa fa-chevron-down\"></i></a>");
				}else{
				writer.write("<a class=\"collapse-link\"><i class=\"fa fa-chevron-up\"></i></a>");	
				}
				
			}
			boolean ifShowCloseButton = titlePanel.isShowCloseButton();
			if (ifShowCloseButton) {
				writer.write("<a class=\"close-link\"><i class=\"fa fa-times\"></i></a>");
			}
			writer.write("</div>");
			writer.write("</div>");

		}
		
		// A collapsed panel's content area is still written, but hidden with display:none; its
		// height calc subtracts 68px instead of 48px.
		if(titlePanel.getIsCollapsed()){
			writer.write("<div class=\"ibox-content\"  style=\"height: calc(100% - 68px);min-height: 100px; overflow: auto;");
			writer.write("display:none;\">");
		}else{
			writer.write("<div class=\"ibox-content\"  style=\"");
			writer.write(" height: calc(100% - 48px);min-height: 100px; overflow: auto;");
			writer.write("\">");
		}
		
		// An iframe is added only when src is non-blank; its id is the component id plus "_frame".
		if(titlePanel.getSrc()!=null&&titlePanel.getSrc().trim().length()>0){
			String url = titlePanel.getSrc();
			// The flag is appended with '&' or '?' depending on whether the URL already has a
			// query; for example, "a.jsp" becomes "a.jsp?mHtml5Flag=true" and "a.jsp?x=1" becomes
			// "a.jsp?x=1&mHtml5Flag=true".
			if (url.contains("?")) {
				url = url.concat("&mHtml5Flag=true");
			} else {
				url = url.concat("?mHtml5Flag=true");
			}
			writer.write("<iframe id=\"" + titlePanel.getId()
					+ "_frame\" class=\"J_iframe\" src=\"" + url
					+ "\" width=\"100%\" height='100%' style='border-width: 0px;clear: both;'>");
			writer.write("</iframe>");
		}
		
	}

	@Override
	protected boolean isAbsoluteLayout(MUIComponent component) {
		// Only delegates to the parent, so the absolute-layout decision is unchanged.
		return super.isAbsoluteLayout(component);
	}

	@Override
	public void encodeEnd(MFacesContext context, MUIComponent component) throws IOException {
		UITitlePanel titlePanel = (UITitlePanel) component ;
    	if (!AjaxUtils.isAjaxRequest(context)) {
    		// The closing tags depend on the same isInfoPanel branch as encodeBegin: two divs for
    		// the panel, three for the ibox.
    		if(titlePanel.isInfoPanel()){
    			MResponseWriter writer = context.getResponseWriter() ;
    			writer.write(" </div>");
    			writer.write("</div>");
    		}else{
    			MResponseWriter writer = context.getResponseWriter() ;
    			writer.write(" </div>");
    			writer.write("</div>");
    			writer.write("</div>");
    		}
    	}
    }

	/**
	 * Overridden with an empty body, so this renderer writes no wrapper start at all;
	 * encodeEndWrap is still inherited from AddWrapLayoutRenderer.
	 */
	@Override
	public void encodeBeginWrap(MFacesContext context, MUIComponent component)
			throws IOException {
	}

}
