/*
 * Renders the selector field for the form designer. The overriding encodeBegin hands the whole
 * markup to RenderKitUtils.encodeFormItemForDesigntime. encodeBegin2 builds the design-time
 * container itself. An HTML table with mask, display div, a sample TextItem and a button image
 * becomes the contents string of an isc.MDPopupSelectDialog, and a FormItem for the field is added
 * to the designer form. The two are linked to each other, and the container is placed under its
 * visible parent at its visible index.
 */
package com.gallarel.office.custom.component;

import com.gallarel.form.core.util.FacesUtils;
import com.gallarel.form.faces.util.MessageUtils2;
import com.gallarel.form.model.component.composite.CustomComponent;
import com.gallarel.form.render.abstracts.BaseRenderer;
import com.gallarel.form.render.util.RenderKitUtils;
import com.gallarel.form.util.FormDesignerHelper;
import com.gallarel.form.util.FormResourceHelper;

import java.io.IOException;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MResponseWriter;

/**
 * 设计态选择器渲染器，将该组件渲染为设计态中的选择器表单项。
 */

public class DepSelectDRender extends BaseRenderer {

	/**
	 * 
	 * 呈现组件，将选择器组件以脚本方式进行呈现，用于在设计态显示
	 * 
	 * @param context
	 * @param component
	 * @throws IOException
	 */
	public void encodeBegin2(MFacesContext context, MUIComponent component)
			throws IOException {
		MResponseWriter writer = null;

		if (context == null)
			throw new NullPointerException(
					MessageUtils2.getExceptionMessageString(
							"com.gallarel.form.faces.NULL_PARAMETERS_ERROR", new Object[] {
									"context" }));
		if (component == null)
			throw new NullPointerException(
					MessageUtils2.getExceptionMessageString(
							"com.gallarel.form.faces.NULL_PARAMETERS_ERROR", new Object[] {
									"component" }));

		// 根据组件ID得到唯一id（可以直接对应到脚本中的组件ID）
		String id = component.getClientId(context);
		// itemID names the field item and containerID the wrapping container; both are needed
		// later to cross-link the two script objects.
		String itemID = RenderKitUtils.getMatrixComponentID(id);

		String containerId = RenderKitUtils
				.getContainerIdOfFormItemForDesigntime(id);
		String containerID = RenderKitUtils.getMatrixComponentID(containerId);

		String displayId = RenderKitUtils.getComponentDisplayId(id);

		String buttonId = id + "_button";
		String buttonID = RenderKitUtils.getMatrixComponentID(buttonId);
		String buttonDisplayId = RenderKitUtils
				.getComponentDisplayId(buttonId);

		// Default designer sizes for a TextItem, inserted below without quotes as script values.
		String width = RenderKitUtils
				.getComponentDefaultSizeForDesigntime(component,
						"TextItem", "width");
		String height = RenderKitUtils
				.getComponentDefaultSizeForDesigntime(component,
						"TextItem", "height");

		StringBuffer componentJS = new StringBuffer();
		StringBuffer contents = new StringBuffer();

		CustomComponent pupupSelectDialog = (CustomComponent) component;
		
		writer = context.getResponseWriter();

		contents.append(RenderKitUtils.getComponentMaskForDesigntime());
		contents.append("<table id='"
				+ id
				+ "_table' style='width:100%;height:30px;table-layout:fixed;border-collapse:collapse;border-spacing:0;padding:0;margin:0;'>");
		contents.append("<tr>");
		contents.append("<td style='padding:0;width:100%;height:100%;'>");
		contents.append(RenderKitUtils.getFormItemDisplayDivForDesigntime(displayId));
		contents.append("</td>");

		contents.append("<td style='width:20px;height:100%;text-align:center;padding:0;'>");
		contents.append("<div id='"
				+ buttonDisplayId
				+ "' style='position:relative;width:100%;vertical-align:middle;' class='"
				+ "matrixInline"
				+ "'>");
		
		// This sample TextItem uses fixed ids not derived from the component id, draws itself at
		// once (autoDraw:true) and is added to Mform0.
		contents.append("<script> var popupSelectDialogDepSelect=isc.TextItem.create({");
		contents.append("ID:'MpopupSelectDialogDepSelect',name:'popupSelectDialogDepSelect',");
		contents.append("editorType:'TextItem',displayId:'popupSelectDialogDepSelect_div',");
		contents.append("width:'100%',height:'100%',position:'relative',");
		contents.append("canEdit:false,autoDraw:true});");
		contents.append("Mform0.addField(popupSelectDialogDepSelect);</script>");
		
		//获取属性编辑中按钮的图片，显示在表单项旁
		String src = "";
		//使用工具类中的路径替换方法取得皮肤资源路径
		src = FormResourceHelper.getInstance().getSkinResource(
				"isomorphic/skins/{0}/images/matrix/actions/query_advance.png");
		contents.append("<img src='" + src + "'/></div>");
		
		contents.append("</td>");

		contents.append("</tr>");
		contents.append("</table>");
		
		componentJS.append("isc.MDPopupSelectDialog.create({");
		componentJS.append("ID:'" + containerID
				+ "'");
		componentJS.append(",id:'" + containerId
				+ "'");
		componentJS.append(",name:'" + containerId
				+ "'");
		componentJS.append(",isMDComponent:true");
		componentJS.append(",componentType:'"
				+ component.getTagName() + "'");
		componentJS.append(",width:"
				+ width);
		componentJS.append(",height:"
				+ height);
		// The markup built in this method uses single quotes for attributes so that it can sit
		// inside this double-quoted literal.
		componentJS.append(",contents:\"" + contents
				+ "\"");
		// Position follows the designer's current form layout type.
		String position = FormDesignerHelper.getFormLayoutType();
		componentJS.append(",position:\"" + position
				+ "\"");
		componentJS.append("});");

		componentJS.append("isc.MH.form.addField(");
		componentJS.append("isc.FormItem.create({");
		componentJS.append("ID:'" + itemID
				+ "'");
		componentJS.append(",name:'" + id
				+ "'");
		componentJS.append(",id:'" + id
				+ "'");
		componentJS.append(",displayId:'"
				+ displayId + "'");
		componentJS.append(",position:'relative'");
		componentJS.append(",width:'100%'");
		componentJS.append(",height:'100%'");
		componentJS.append(",editorType:'TextItem'");
		componentJS.append(",canFocus:false");
		componentJS.append(",autoDraw:false");

		// Extension attributes are appended straight into the FormItem literal before its closing
		// brace, and only when the rendered string is non-empty.
		String extAttribute = RenderKitUtils
				.renderComponentExtetionAttribute(component);
		if (!FacesUtils.isEmpty(extAttribute)) {
			componentJS.append(extAttribute);
		}

		componentJS.append("})");
		componentJS.append(");");
		// Container and item reference each other through component and mcontainer, so the
		// designer can reach either one from the other.
		componentJS.append(containerID + ".component=" + itemID + ";");
		componentJS.append(itemID + ".mcontainer=" + containerID + ";");
		// Parent and index come from the visible design-time tree, so the container is added at
		// the position the component occupies there.
		String parentID = RenderKitUtils
				.getVisibledParentIDForDesigntime(context, component);
		int index = RenderKitUtils.getVisibledIndexForDesigntime(context,
				component);
		componentJS
				.append("isc.MH.addComponent(" +
						parentID + "," + containerID + ","
						+ index + ");");

		// The whole script goes to the response writer in one write call.
		writer.write(componentJS.toString());
	}
	@Override
	public void encodeBegin(MFacesContext context, MUIComponent component)
	throws IOException {
		if (context == null)
			throw new NullPointerException(
					MessageUtils2.getExceptionMessageString(
							"com.gallarel.form.faces.NULL_PARAMETERS_ERROR", new Object[] {
									"context" }));
		if (component == null)
			throw new NullPointerException(
					MessageUtils2.getExceptionMessageString(
							"com.gallarel.form.faces.NULL_PARAMETERS_ERROR", new Object[] {
									"component" }));
		MResponseWriter writer = context.getResponseWriter();
		StringBuffer componentJS = new StringBuffer();
		// The component's tag name is passed as the item type, and the helper builds the complete
		// design-time markup for it.
		componentJS.append(RenderKitUtils.encodeFormItemForDesigntime(context, component, component
				.getTagName()));

		writer.write(componentJS.toString());
	}

}
