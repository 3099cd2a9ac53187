/*
 * Writes a design-time script fragment that creates a container panel on the client and registers
 * it under its visible parent. encodeBegin builds the whole fragment in one buffer and writes it
 * in a single call. encodeEnd, endProcessComponentCenter and both wrap hooks are empty.
 * builderPanelStyle with getStyleExcludes, isAbsoluteLayout and componentIsCenter read component
 * attributes through RendererHelper. encodeBegin calls none of them.
 */
package com.gallarel.form.render.designtime.layout;

import com.gallarel.form.faces.renderkit.html_basic.GroupRenderer2;
import com.gallarel.form.faces.util.MessageUtils2;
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
	 * Filled lazily by getStyleExcludes on its first call, then reused for every later call on
	 * this renderer instance.
	 */
	List<String> styleExcludes;

	public CopyOfContainerPanelRenderer() {
	
	}

	@Override
	public void encodeBegin(MFacesContext context, MUIComponent component)
			throws IOException {
		MResponseWriter writer = null;
		// Both arguments are required. A null one raises NullPointerException, with a message from
		// MessageUtils2 that names the missing parameter.
		if (context == null) {
			throw new NullPointerException(MessageUtils2
					.getExceptionMessageString("com.sun.faces.NULL_PARAMETERS_ERROR", new Object[]{"context"}));
		}
		if (component == null) {
			throw new NullPointerException(MessageUtils2
					.getExceptionMessageString("com.sun.faces.NULL_PARAMETERS_ERROR", new Object[]{"component"}));
		}
		writer = context.getResponseWriter();
		assert (writer != null);

		// The cast throws ClassCastException if this renderer is applied to anything other than a
		// ContainerPanel.
		ContainerPanel containerPanel = ((ContainerPanel)component);
		String clientId =containerPanel.getClientId(context);
		// itemID is the client-side name used by both addMember and addComponent below, so every
		// statement in the fragment refers to the same object.
		String itemID = RenderKitUtils.getMatrixComponentID(clientId);
		
		
		StringBuffer componentJS = new StringBuffer();
		componentJS.append("isc.MDContainerPanel.create({");
		componentJS.append(LayoutRenderHelper.renderContainerPanelAttributes(context, containerPanel));
		componentJS.append(" });");
		
		// A null, empty or all-blank URL such as "  " adds no member. Otherwise the URL panel is
		// added to the container by a statement placed after its create call.
		if(containerPanel.getUrl()!=null&&containerPanel.getUrl().trim().length()>0){
			componentJS.append(itemID+".addMember(");
			componentJS.append(LayoutRenderHelper.renderURLPanelOfContainerPanel(context, containerPanel));
			componentJS.append(");");
		}
		
		
		// Parent ID and index come from the design-time visible tree. The addComponent statement
		// is appended last, after the create call and any addMember.
		String parentID = RenderKitUtils.getVisibledParentIDForDesigntime(context, component);
		int index=RenderKitUtils.getVisibledIndexForDesigntime(context,component);
		componentJS.append("isc.MH.addComponent("+parentID+","+itemID+","+index+");");
		
		writer.write(componentJS.toString());
	}
	
	protected  String builderPanelStyle(MUIComponent component){
		// Left and top are written as percentages. Example: with a base style of color:red, left
		// 10 and top 20, the result is
		// color:red;MARGIN-LEFT:auto;MARGIN-RIGHT:auto;position:absolute;left:10%;top:20%;
		StringBuffer sb = new StringBuffer(RendererHelper.getExpectStyleByExcludes(component,getStyleExcludes()));
		
		// MARGIN-LEFT and MARGIN-RIGHT are both set to auto, producing "MARGIN-LEFT:auto;".
		sb.append(";").append("MARGIN-LEFT").append(":").append("auto;")
		.append("MARGIN-RIGHT").append(":").append("auto;")
		.append("position").append(":").append("absolute;")
		.append("left").append(":").append(getIntAttribute(component,"left")).append("%;")
		.append("top").append(":").append(getIntAttribute(component,"top")).append("%;");
		return sb.toString(); 
	}
	
	
	
	
	/**
	 * Names the properties that builderPanelStyle appends itself: both margins in upper and lower
	 * case, plus position. The list is passed as the exclusion list to
	 * RendererHelper.getExpectStyleByExcludes.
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
	 * Returns true only when the position property, after trimming, is exactly absolute or
	 * relative. For example, " absolute " gives true, while a missing property or static gives
	 * false.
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
