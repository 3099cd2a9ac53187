/*
 * Renders a container panel in one of three ways during non-Ajax requests. When the position
 * property is absolute or relative, rendering goes to RendererHelper's wrap helpers. Otherwise, a
 * non-empty url produces a self-contained div holding an iframe, and an outDiv panel gets an
 * opening div that encodeEnd later closes. The rendered flag is checked only when the parent is
 * not a FormItem; under a FormItem the panel is still written and hidden with display:none when
 * the parent is not rendered. encodeBegin and encodeEnd must choose the same branch so that every
 * opened tag is closed.
 */
package com.gallarel.form.render.runtime.layout;

import com.gallarel.engine.util.CommonUtil;
import com.gallarel.form.core.util.FacesUtils;
import com.gallarel.form.core.web.AjaxUtils;
import com.gallarel.form.faces.renderkit.html_basic.GroupRenderer2;
import com.gallarel.form.model.component.composite.FormItem;
import com.gallarel.form.model.component.layout.ContainerPanel;
import com.gallarel.form.render.RendererHelper;
import com.gallarel.form.render.util.RenderKitUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MResponseWriter;

public class ContainerPanelRenderer extends GroupRenderer2 {
	/**
	 * Filled lazily by getStyleExcludes and reused by this renderer instance on later calls.
	 */
	List<String> styleExcludes ;
	@Override
	public void encodeBegin(MFacesContext context, MUIComponent component)
			throws IOException {
		
		MUIComponent parent = component.getParent();
		if(!(parent instanceof FormItem)){
			Boolean rendered = ((ContainerPanel)component).isRendered();
			if (rendered != null && !rendered.booleanValue()) {
				return;										
			}
		}
		
		if(!AjaxUtils.isAjaxRequest(context)){
			if(this.isAbsoluteLayout(component) ){
				encodeBeginWrap(context,component);
			}else{
				beginProcessComponentCenter(context, component);
			}
		}
	}

	protected void beginProcessComponentCenter(MFacesContext context,
			MUIComponent component) throws IOException {
	
	
		MResponseWriter writer = context.getResponseWriter();
		ContainerPanel panelGroup = (ContainerPanel)component;
		String url = panelGroup.getUrl();
		
		String clientId = panelGroup.getClientId(context);
	
		// The iframe branch writes both the opening and closing div at once, which is why
		// endProcessComponentCenter ends nothing when url is set.
		if(!CommonUtil.isNullOrEmpty(url)){
			StringBuffer iframeSB = new StringBuffer();
			iframeSB.append("<div id="+RenderKitUtils.getComponentDisplayId(clientId));
			String style = panelGroup.getStyle();
			if(!FacesUtils.isEmpty(style)){
				iframeSB.append(" style='" + style + "'");
			}
			if(!FacesUtils.isEmpty(panelGroup.getStyleClass())){
				// The fixed class matrixComponentDiv always comes first; for example, styleClass
				// box gives class='matrixComponentDiv box '.
				iframeSB.append(" class='matrixComponentDiv " + panelGroup.getStyleClass() + " '");
				
			}else {
				iframeSB.append(" class='matrixComponentDiv'");
			}
			iframeSB.append(">");
			iframeSB.append("<iframe height='100%' width='100%' scrolling='no' frameborder='0' ");
			iframeSB.append("src=\"");
			iframeSB.append(RenderKitUtils.encodeResourceURL(context, url));
			iframeSB.append("\"></iframe>");
		    iframeSB.append("</div>");
			writer.write(iframeSB.toString());
		}else if(((ContainerPanel)component).getOutDiv()){	
			writer.startElement(getAddTagName(),component);			
			writer.writeAttribute("id", RenderKitUtils.getComponentDisplayId(clientId), "id");
			String style = panelGroup.getStyle();
			// A non-blank style gets position:relative prepended, so color:red becomes
			// position:relative;color:red. A blank style uses builderAddTagStyle instead.
			if(style!=null && style.trim().length()!=0){
				style = "position:relative;" + style;
			}else{				
				style = this.builderAddTagStyle(component);
			}
			MUIComponent parent = component.getParent();
			// Under a FormItem whose rendered flag is false, the div is still written but hidden,
			// for example position:relative;color:red;display:none;.
			if((parent instanceof FormItem)){
				Boolean rendered = parent.isRendered();
				if(!rendered) {
					style= style + ";display:none;";
				}	
			}
			writer.writeAttribute(RenderKitUtils.prefixAttribute("style", writer), style , "style");
			String styleCls = panelGroup.getStyleClass();
			if(styleCls!=null && styleCls.trim().length()>0){
				writer.writeAttribute(RenderKitUtils.prefixAttribute("class", writer), styleCls, "class");			
			}
		}
	}
	
	/**
	 * Example: left=10, top=20 appends "position:absolute;left:10%;top:20%;". The margin entries
	 * are written as "MARGIN-LEFT:auto;".
	 */
	protected String builderPanelStyle(MUIComponent component) {
		// The component's own margin and position entries are removed via getStyleExcludes before
		// the fixed values are appended, so each of these properties appears only once.
		StringBuffer sb = new StringBuffer(RendererHelper.getExpectStyleByExcludes(component,this.getStyleExcludes()));
		sb.append(";").append("MARGIN-LEFT").append(":").append("auto;");
		sb.append("MARGIN-RIGHT").append(":").append("auto;");
		sb.append("position").append(":").append("absolute;");
		sb.append("left").append(":").append(getIntAttribute(component,"left")).append("%;");
		sb.append("top").append(":").append(getIntAttribute(component,"top")).append("%;");
		return sb.toString();
	}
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
		// This mirrors beginProcessComponentCenter: with a url the iframe div is already closed,
		// so only the outDiv element is ended here.
		if(FacesUtils.isEmpty(url)){
				MResponseWriter writer = context.getResponseWriter();
				writer.endElement(getAddTagName());
		}
	}

	protected String builderAddTagStyle(MUIComponent component) {
		// Produces text-valign:center;position:relative with no trailing semicolon; the
		// display:none suffix in beginProcessComponentCenter therefore starts with its own
		// semicolon.
		String style = new StringBuffer("text-valign").append(":").append("center")
		  .append(";").append("position").append(":").append("relative")
		 .toString();
		return style;
	}
	
	protected  boolean componentIsCenter(MUIComponent component){
		// Reads the middle attribute as a boolean through RendererHelper.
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
	protected String getAddTagName() {
		return "div";
	}
	
	/**
	 * encodeBegin wraps absolute layouts regardless of getOutDiv(), and the wrap is closed here
	 * the same way.
	 */
	public void encodeEnd(MFacesContext context, MUIComponent component)
			throws IOException {
		 if(AjaxUtils.isAjaxRequest(context)){
			    return;
			}
		// Uses the same branch order as encodeBegin, absolute layout first and then outDiv, so the
		// tag that was opened is the one closed.
		if(this.isAbsoluteLayout(component) ){
			encodeEndWrap(context,component);
		}else if(((ContainerPanel)component).getOutDiv()){
			this.endProcessComponentCenter(context, component);
		}
	}

	protected boolean isAbsoluteLayout(MUIComponent component) {
		// Example: a position of " absolute " is trimmed and returns true. relative also returns
		// true, and a missing property gives null and returns false.
		String value = RendererHelper.existedNamedProperty(component,"position");
		if(value!=null){
			value= value.trim();
		}
		if("absolute".equals(value) || "relative".equals(value)){
			return true;
		}
		return false;
	}
	public void encodeBeginWrap(MFacesContext context, MUIComponent component)
	throws IOException {
		// Only the exact string block selects block wrapping; any other or missing layout value
		// wraps as non-block. encodeEndWrap computes the flag the same way, so the closing wrap
		// matches the opening one.
		String layout = (String) component.getAttributes().get("layout");
		boolean block = false;
		if(layout != null && layout.equals("block")){
			block = true;
		}
		RendererHelper.encodeBeginWrap(context, component, block);
	}

	public void encodeEndWrap(MFacesContext context, MUIComponent component)
	throws IOException {
		String layout = (String) component.getAttributes().get("layout");
		boolean block = false;
		if(layout != null && layout.equals("block")){
			block = true;
		}
		RendererHelper.encodeEndWrap(context, component, block);
}
	
}
