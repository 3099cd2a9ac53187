/*
 * Writes a design-time script fragment that creates a grid item on the client as a container
 * panel. It uses the container panel attribute rendering plus an isGridItem flag, then registers
 * the item under its visible parent. There is no URL member step. encodeBegin builds the fragment
 * in one buffer and writes it once, while encodeEnd and the wrap hooks add nothing. The style
 * helpers and isAbsoluteLayout read attributes through RendererHelper and are not called from
 * encodeBegin.
 */
package com.gallarel.form.render.designtime.layout;

import com.gallarel.form.faces.renderkit.html_basic.GroupRenderer2;
import com.gallarel.form.faces.util.MessageUtils2;
import com.gallarel.form.model.component.layout.GridItem;
import com.gallarel.form.render.RendererHelper;
import com.gallarel.form.render.util.RenderKitUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MResponseWriter;

public class GridItemRenderer extends GroupRenderer2 {

	/**
	 * Filled lazily by getStyleExcludes on its first call and then reused by this renderer
	 * instance.
	 */
	List<String> styleExcludes;

	public GridItemRenderer() {
	
	}

	@Override
	public void encodeBegin(MFacesContext context, MUIComponent component)
			throws IOException {
		MResponseWriter writer = null;
		// A null context or component raises NullPointerException, with a message from
		// MessageUtils2 that names the missing parameter.
		if (context == null) {
			throw new NullPointerException(MessageUtils2
					.getExceptionMessageString("com.gallarel.form.faces.NULL_PARAMETERS_ERROR", new Object[]{"context"}));
		}
		if (component == null) {
			throw new NullPointerException(MessageUtils2
					.getExceptionMessageString("com.gallarel.form.faces.NULL_PARAMETERS_ERROR", new Object[]{"component"}));
		}
		writer = context.getResponseWriter();
		assert (writer != null);

		// Throws ClassCastException for any component that is not a GridItem. The GridItem is then
		// handed to the container panel attribute renderer.
		GridItem gridItem = ((GridItem)component);
		String clientId =gridItem.getClientId(context);
		String itemID = RenderKitUtils.getMatrixComponentID(clientId);
		
		
		StringBuffer componentJS = new StringBuffer();
		componentJS.append("isc.MDContainerPanel.create({");
		componentJS.append(LayoutRenderHelper.renderContainerPanelAttributes(context, gridItem));
		// The leading comma joins the flag to the attributes written just before it, inside the
		// same object literal passed to the create call.
		componentJS.append(",isGridItem:true");
		componentJS.append(" });");
		
		// The addComponent statement comes after the create call and uses the same itemID, with
		// the parent and index taken from the design-time visible tree.
		String parentID = RenderKitUtils.getVisibledParentIDForDesigntime(context, component);
		int index=RenderKitUtils.getVisibledIndexForDesigntime(context,component);
		componentJS.append("isc.MH.addComponent("+parentID+","+itemID+","+index+");");
		
		writer.write(componentJS.toString());
	}
	
	protected  String builderPanelStyle(MUIComponent component){
		StringBuffer sb = new StringBuffer(RendererHelper.getExpectStyleByExcludes(component,getStyleExcludes()));
		
		// Example: with an empty base style, left 0 and top 50, this appends
		// ;MARGIN-LEFT:auto;MARGIN-RIGHT:auto;position:absolute;left:0%;top:50%;
		sb.append(";").append("MARGIN-LEFT").append(":").append("auto;")
		.append("MARGIN-RIGHT").append(":").append("auto;")
		.append("position").append(":").append("absolute;")
		.append("left").append(":").append(getIntAttribute(component,"left")).append("%;")
		.append("top").append(":").append(getIntAttribute(component,"top")).append("%;");
		return sb.toString(); 
	}
	
	
	
	
	/**
	 * Margin properties in both cases, plus position, are the exclusion list passed to
	 * RendererHelper.getExpectStyleByExcludes before builderPanelStyle appends its own values.
	 */
	protected  List<String> getStyleExcludes(){
		if(styleExcludes==null){
			styleExcludes = new ArrayList<String>();
			styleExcludes.add("MARGIN-LEFT");
			styleExcludes.add("margin-left");
			styleExcludes.add("MARGIN-RIGHT");
			styleExcludes.add("margin-right");
			styleExcludes.add("position");
		}
		return styleExcludes;
	}
	
	
	protected void endProcessComponentCenter(MFacesContext context,MUIComponent component) throws IOException  {
	}
	
	protected  String builderAddTagStyle(MUIComponent component){
		String style = 
			new StringBuffer("text-valign").append(":")
			.append("center").append(";")
			.append("position").append(":")
			.append("relative").toString();
		return style; 
	}
	
	protected boolean componentIsCenter(MUIComponent component){
		return getBooleanAttribute(component, "middle");
	}
	
	
	
	private boolean getBooleanAttribute(MUIComponent component, String attributeName) {

		return RendererHelper.getAttibuteBooleanValue(component.getAttributes(), attributeName);
	}

	private int getIntAttribute(MUIComponent component, String attrName) {
		return  RendererHelper.getAttributeIntValue(component,attrName);
	}
	
	protected String getAddTagName(){
		return "div";
	}

	@Override
	public void encodeEnd(MFacesContext context, MUIComponent component)
			throws IOException {
		
	}
	
	/**
	 * True only for a trimmed position value of exactly absolute or relative. A null value stays
	 * null and gives false.
	 */
	protected boolean isAbsoluteLayout(MUIComponent component){
		String value = RendererHelper.existedNamedProperty(component, "position");
		
		if(value!=null){
			value=value.trim();
		}
		
		if("absolute".equals(value)||"relative".equals(value)){
			return true;
		}else{
			return false;
		}
	}

	public void encodeBeginWrap(MFacesContext context, MUIComponent component)
			throws IOException {
		
	}

	public void encodeEndWrap(MFacesContext context, MUIComponent component)
			throws IOException {
		
	}
}
