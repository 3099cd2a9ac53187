/*
 * Renders an HTML element component at design time. Only a component whose tag name is "div"
 * produces output: an isc.MDContainerPanel create call with its ids, the designer's form layout
 * type as position, and the designer's default width and height, followed by registration under
 * its visible parent. Any other tag writes an empty string. encodeEnd and the wrap hooks do
 * nothing, so nothing is written after the children. The protected helpers build CSS strings for
 * positioning and centering from component attributes and from a lazily built list of style keys
 * to leave out.
 */
package com.gallarel.form.render.designtime.basic;

import com.gallarel.form.faces.renderkit.html_basic.GroupRenderer2;
import com.gallarel.form.faces.util.MessageUtils2;
import com.gallarel.form.model.component.basic.UIHtmlEle;
import com.gallarel.form.render.RendererHelper;
import com.gallarel.form.render.util.RenderKitUtils;
import com.gallarel.form.util.FormDesignerHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MResponseWriter;

public class UIHtmlEleRender extends GroupRenderer2 {
	/**
	 * This list is filled on the first getStyleExcludes call and reused by this renderer instance
	 * afterwards.
	 */
	List<String> styleExcludes;

	@Override
	public void encodeBegin(MFacesContext context, MUIComponent component)
			throws IOException {
		MResponseWriter writer = null;
		if (context == null) {
			throw new NullPointerException(MessageUtils2
					.getExceptionMessageString(
							"com.gallarel.form.faces.NULL_PARAMETERS_ERROR",
							new Object[] { "context" }));
		}
		if (component == null) {
			throw new NullPointerException(MessageUtils2
					.getExceptionMessageString(
							"com.gallarel.form.faces.NULL_PARAMETERS_ERROR",
							new Object[] { "component" }));
		}
		writer = context.getResponseWriter();
		assert (writer != null);

		// 输出当前组件
		UIHtmlEle uiHtmlEle = (UIHtmlEle)component;
		String clientId = uiHtmlEle.getClientId(context);
		String itemID = RenderKitUtils.getMatrixComponentID(clientId);
		StringBuffer componentJS = new StringBuffer();
		
		// A non-div tag leaves componentJS empty, so the write below outputs nothing.
		if("div".equals(uiHtmlEle.getTagName())){
			componentJS.append("isc.MDContainerPanel.create({");
			// 通用属性输出
			componentJS.append(renderContainerPanelAttributes(context,uiHtmlEle));
			componentJS.append(" });");
			

			String parentID = RenderKitUtils.getVisibledParentIDForDesigntime(context, component);
			int index = RenderKitUtils.getVisibledIndexForDesigntime(context, component);
			componentJS.append("isc.MH.addComponent(" + parentID + "," + itemID + "," + index +");");
		}
		
		writer.write(componentJS.toString());
	}

	@Override
	public void encodeEnd(MFacesContext context, MUIComponent component)
			throws IOException {


	}

	/**
	 * 当前组件是否存在绝对布局，
	 */
	protected boolean isAbsoluteLayout(MUIComponent component) {
		String value = RendererHelper.existedNamedProperty(component,
				"position");
		if (value != null) {
			value = value.trim();
		}
		// Returns true only for a trimmed value of absolute or relative. A missing property (null)
		// or any other value gives false.
		if ("absolute".equals(value) || "relative".equals(value)) {
			return true;
		}
		return false;
	}

	public void encodeBeginWrap(MFacesContext context, MUIComponent component)
			throws IOException {

	}

	public void encodeEndWrap(MFacesContext context, MUIComponent component)
			throws IOException {

	}

	protected String getAddTagName() {
		return "div";
	}

	/**
	 * 组件是否居中
	 */
	protected boolean componentIsCenter(MUIComponent component) {
		return getBooleanAttribute(component, "middle");
	}

	private boolean getBooleanAttribute(MUIComponent component,
			String attributeName) {
		return RendererHelper.getAttibuteBooleanValue(component.getAttributes(), attributeName);
	}
	
	private int getIntAttribute(MUIComponent component, String attrName) {
		return RendererHelper.getAttributeIntValue(component, attrName);
	}

	/**
	 * 当前组件输出样式
	 */
	protected String builderAddTagStyle(MUIComponent component) {
		// Always returns "text-valign:center;position:relative", whatever the component.
		String style = new StringBuffer()
				.append("text-valign")
				.append(":")
				.append("center")
				.append(";")
				.append("position")
				.append(":")
				.append("relative")
				.toString();
		return style;
	}

	/**
	 * 当前组件长度宽度、等等的样式，包括左、上偏移等,同时将position:absolute;设置到样式中
	 */
	protected String builderPanelStyle(MUIComponent component) {
		// 父中获取通用样式
		StringBuffer sb = new StringBuffer(RendererHelper
				.getExpectStyleByExcludes(component, getStyleExcludes()));
		// Margin and position keys are kept out of the inherited style by getStyleExcludes, so
		// they are set only here. For example, left=20 and top=10 append
		// ";MARGIN-LEFT:auto;MARGIN-RIGHT:auto;position:absolute;left:20%;top:10%;".
		sb.append(";")
		.append("MARGIN-LEFT")
		.append(":")
		.append("auto;")
		.append("MARGIN-RIGHT")
		.append(":")
		.append("auto;")
		.append("position")
		.append(":")
		.append("absolute")
		.append(";")
		.append("left").append(":")
		.append(getIntAttribute(component, "left")).append("%;");
		sb.append("top").append(":")
				.append(getIntAttribute(component, "top")).append("%;");
		return sb.toString();
	}
	
	protected List<String> getStyleExcludes(){
		// Margin keys are listed in both upper and lower case, while position is listed only in
		// lower case.
		if(styleExcludes == null){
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

	}
	
	
	private String renderContainerPanelAttributes(MFacesContext context,UIHtmlEle containerPanel){
		StringBuffer componentJS = new StringBuffer();
		String clientId = containerPanel.getClientId(context);
		String itemID = RenderKitUtils.getMatrixComponentID(clientId);

		// ID,id,name
		componentJS.append("ID:\"" + itemID + "\"");
		componentJS.append(",id:\"" + clientId + "\"");
		componentJS.append(",name:\"" + clientId + "\"");
		componentJS.append(",isMDComponent: true");
		
		// Position is taken from the designer's form layout type, not from the component's own
		// style.
		String position  = FormDesignerHelper.getFormLayoutType();
		componentJS.append(",position:\"" + position + "\"");
		
		
		//width,height
		String width = null;
		String height = null;
		width = RenderKitUtils.getComponentDefaultSizeForDesigntime(containerPanel,"MDContainerPanel","width");
		height = RenderKitUtils.getComponentDefaultSizeForDesigntime(containerPanel,"MDContainerPanel","height");
		// Width and height are appended without quotes, so they become raw JavaScript values in
		// the config.
		componentJS.append(",width:"+width);
		componentJS.append(",height:"+height);
		
		return componentJS.toString();
	}

}
