/*
 * Renders a container panel in one of three ways, chosen by its properties. If its position
 * property is absolute or relative, RendererHelper's begin and end wrap is written around it in
 * block or inline mode. Otherwise a non-empty URL gives a self-closing div whose script creates an
 * isc.Window that loads that URL. Failing that, a set outDiv flag opens an element that encodeEnd
 * later closes. encodeBegin and encodeEnd apply the same Ajax, rendered and layout tests, so every
 * element opened is also closed.
 */
package com.gallarel.form.render.runtime.layout;

import com.gallarel.engine.util.CommonUtil;
import com.gallarel.form.core.util.FacesUtils;
import com.gallarel.form.core.web.AjaxUtils;
import com.gallarel.form.faces.renderkit.html_basic.GroupRenderer2;
import com.gallarel.form.model.component.layout.ContainerPanel;
import com.gallarel.form.render.RendererHelper;
import com.gallarel.form.render.util.RenderKitUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MResponseWriter;

public class CopyOfContainerPanelRenderer extends GroupRenderer2 {
	/**
	 * Built on the first call to getStyleExcludes and reused for every later call on this renderer
	 * instance.
	 */
	List<String> styleExcludes ;
	@Override
	public void encodeBegin(MFacesContext context, MUIComponent component)
			throws IOException {
		
		// Visibility is decided by RenderKitUtils rather than by isRendered() directly.
		Boolean rendered = RenderKitUtils.isRenderCurrentComponent(context, component);				
		if (!rendered) {
			return;										
		}

		// encodeEnd also returns early on Ajax requests, so no closing tag is written without its
		// opening one.
		if(!AjaxUtils.isAjaxRequest(context)){
			if(this.isAbsoluteLayout(component) ){
				encodeBeginWrap(context,component);
			}else{
				beginProcessComponentCenter(context, component);
			}
		}
	}

	/**
	 * With a URL, a script creates an isc.Window that loads the page as its contents into the
	 * display div, and may register it with a parent layout panel; everything is closed inline.
	 */
	protected void beginProcessComponentCenter(MFacesContext context,
			MUIComponent component) throws IOException {
	
	
		MResponseWriter writer = context.getResponseWriter();
		ContainerPanel panelGroup = (ContainerPanel)component;
		String url = panelGroup.getUrl();
		
		String clientId = panelGroup.getClientId(context);
	
		// The URL branch wins, and outDiv is read only when the URL is null or empty.
		if(!CommonUtil.isNullOrEmpty(url)){
			StringBuffer iframeSB = new StringBuffer();
			iframeSB.append("<div id="+RenderKitUtils.getComponentDisplayId(clientId));
			String style = panelGroup.getStyle();
			if(!FacesUtils.isEmpty(style)){
				iframeSB.append(" style='" + style + "'");
			}
			if(!FacesUtils.isEmpty(panelGroup.getStyleClass())){
				// The user class comes before matrixComponentDiv here, the reverse of
				// ContainerPanelRenderer.
				iframeSB.append(" class='" + panelGroup.getStyleClass() + " matrixComponentDiv'");
				
			}else {
				iframeSB.append(" class='matrixComponentDiv'");
			}
			iframeSB.append(">");
			
			iframeSB.append("<script>");
			iframeSB.append("isc.Window.create({");
			iframeSB.append("displayId:'"+RenderKitUtils.getComponentDisplayId(clientId)+"'"); 
			
			iframeSB.append(",contentsType:'page',border:'0px'");
			iframeSB.append(",ID:'"+RenderKitUtils.getMatrixComponentID(clientId)+"'"); 
			iframeSB.append(",canDragReposition: false,showMinimizeButton:false,showMaximizeButton:false,showCloseButton:true");
			iframeSB.append(",overflow:'hidden',canDragReposition:false,showHeader:false,position:'relative',width:'100%',height:'100%',showEdges:false, contentsURL:'");
			// The URL is passed through encodeResourceURL before it goes between single quotes as
			// contentsURL.
			iframeSB.append(RenderKitUtils.encodeResourceURL(context, url));
			iframeSB.append("'");
			iframeSB.append("});");
			
			// This is appended after isc.Window.create, so the window with this ID already exists
			// when the registration script runs.
			String addParentStr = RenderKitUtils.addToParentLayoutPanel(component, context);
			if(!FacesUtils.isEmpty(addParentStr)){
				iframeSB.append(addParentStr);
			}
			
			iframeSB.append("</script>");
			

		    iframeSB.append("</div>");
			// The closing div is part of this single write, so encodeEnd has nothing to close for
			// URL panels.
			writer.write(iframeSB.toString());
		}else if(((ContainerPanel)component).getOutDiv()){	
			// Left open so the children render inside it, and endProcessComponentCenter closes it
			// with the same tag name.
			writer.startElement(getAddTagName(),component);			
			writer.writeAttribute("id", RenderKitUtils.getComponentDisplayId(clientId), "id");
			String style = panelGroup.getStyle();
			// A user style is written unchanged, without position:relative prepended.
			if(style==null || style.trim().length()==0){				
				// A blank style becomes "text-valign:center;position:relative".
				style = this.builderAddTagStyle(component);
			}
			writer.writeAttribute(RenderKitUtils.prefixAttribute("style", writer), style , "style");
			String styleCls = panelGroup.getStyleClass();
			if(styleCls!=null && styleCls.trim().length()>0){
				writer.writeAttribute(RenderKitUtils.prefixAttribute("class", writer), styleCls, "class");			
			}
		}
	}
	
	/**
	 * Takes the component style without the excluded keys, then appends centring margins and
	 * absolute position. For example, left 10 and top 5 add
	 * "MARGIN-LEFT:auto;MARGIN-RIGHT:auto;position:absolute;left:10%;top:5%;".
	 */
	protected String builderPanelStyle(MUIComponent component) {
		StringBuffer sb = new StringBuffer(RendererHelper.getExpectStyleByExcludes(component,this.getStyleExcludes()));
		sb.append(";").append("MARGIN-LEFT").append(":").append("auto;");
		sb.append("MARGIN-RIGHT").append(":").append("auto;");
		sb.append("position").append(":").append("absolute;");
		sb.append("left").append(":").append(getIntAttribute(component,"left")).append("%;");
		sb.append("top").append(":").append(getIntAttribute(component,"top")).append("%;");
		return sb.toString();
	}
	/**
	 * The margin names are listed in both upper and lower case, and position in lower case,
	 * because builderPanelStyle writes its own values for these keys.
	 */
	protected List<String> getStyleExcludes() {	
		if(styleExcludes ==null){
			styleExcludes = new ArrayList<String>();
			styleExcludes.add("MARGIN-LEFT");
			styleExcludes.add("margin-left");
			styleExcludes.add("MARGIN-RIGHT");
			styleExcludes.add("margin-right");
			styleExcludes.add("position");
			
		}
		return styleExcludes;
	}
	protected void endProcessComponentCenter(MFacesContext context,
			MUIComponent component) throws IOException {
		ContainerPanel panelGroup = (ContainerPanel)component;
		String url = panelGroup.getUrl();
		// The element is ended only when the URL is empty, matching the outDiv element opened in
		// beginProcessComponentCenter.
		if(FacesUtils.isEmpty(url)){
				MResponseWriter writer = context.getResponseWriter();
				writer.endElement(getAddTagName());
		}
	}

	protected String builderAddTagStyle(MUIComponent component) {
		String style = new StringBuffer("text-valign").append(":").append("center")
		  .append(";").append("position").append(":").append("relative")
		 .toString();
		return style;
	}
	
	/**
	 * True when the boolean attribute "middle" is set, as read by RendererHelper.
	 */
	protected  boolean componentIsCenter(MUIComponent component){
		return getBooleanAttribute(component,"middle");
	}	
	private boolean getBooleanAttribute(MUIComponent component,
			String attributeName) {
		return RendererHelper.getAttibuteBooleanValue(component.getAttributes(),attributeName);
	}
	private int getIntAttribute(MUIComponent component,
			String attrName) {
		return RendererHelper.getAttributeIntValue(component,attrName);
	}
	/**
	 * The same name is used by startElement and endElement, so a subclass that overrides it
	 * changes both the opening and closing tags.
	 */
	protected String getAddTagName() {
		return "div";
	}
	
	/**
	 * Nothing is written on Ajax requests or for components that are not rendered, matching
	 * encodeBegin.
	 */
	public void encodeEnd(MFacesContext context, MUIComponent component)
			throws IOException {
		if(AjaxUtils.isAjaxRequest(context) || !RenderKitUtils.isRenderCurrentComponent(context, component)){
			return;
		}
		// This repeats the isAbsoluteLayout test from encodeBegin, so a begin wrap is always
		// paired with an end wrap.
		if(this.isAbsoluteLayout(component) ){
			encodeEndWrap(context,component);
		}else if(((ContainerPanel)component).getOutDiv()){
			this.endProcessComponentCenter(context, component);
		}
	}

	/**
	 * "relative" counts as absolute layout too, so relative panels take the wrap path.
	 */
	protected boolean isAbsoluteLayout(MUIComponent component) {
		// The value is trimmed, so " absolute " matches, but the comparison is case-sensitive, so
		// "Absolute" falls through to false.
		String value = RendererHelper.existedNamedProperty(component,"position");
		if(value!=null){
			value= value.trim();
		}
		if("absolute".equals(value) || "relative".equals(value)){
			return true;
		}
		return false;
	}
	/**
	 * Non-"block" or missing layout gives an inline wrap; must agree with encodeEndWrap.
	 */
	public void encodeBeginWrap(MFacesContext context, MUIComponent component)
	throws IOException {
		String layout = (String) component.getAttributes().get("layout");
		boolean block = false;
		// This is an exact, case-sensitive match, so "Block" or " block" gives an inline wrap.
		if(layout != null && layout.equals("block")){
			block = true;
		}
		RendererHelper.encodeBeginWrap(context, component, block);
	}

	public void encodeEndWrap(MFacesContext context, MUIComponent component)
	throws IOException {
		String layout = (String) component.getAttributes().get("layout");
		boolean block = false;
		// This must make the same block choice as encodeBeginWrap, or the begin and end wraps
		// would disagree.
		if(layout != null && layout.equals("block")){
			block = true;
		}
		RendererHelper.encodeEndWrap(context, component, block);
}
	
}
