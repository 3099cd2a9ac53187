/*
 * Produces the design-time view of a user-select field. encodeBegin, the override of the renderer
 * hook, writes whatever the designer helper returns for an ordinary form item of this tag.
 * encodeBegin2 builds a popup-select-dialog preview instead. That preview is a fragment with the
 * designer mask, a display cell and a button cell holding a read-only text item and an icon; it is
 * embedded as a container's contents and followed by a form item linked to that container and
 * added to its visible parent.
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

public class UserSelectDRender extends BaseRenderer {

	/**
	 * Two buffers are built, contents for the inner HTML and componentJS for the script, and only
	 * componentJS is written, once it holds contents.
	 */
	public void encodeBegin2(MFacesContext context, MUIComponent component)
			throws IOException {
		MResponseWriter writer = null;

		// Null arguments fail with a NullPointerException carrying a localized message before any
		// output is produced.
		if (context == null) {
			throw new NullPointerException(MessageUtils2.getExceptionMessageString(
					"com.gallarel.form.faces.NULL_PARAMETERS_ERROR",
					new Object[] { "context" }));
		}

		if (component == null) {
			throw new NullPointerException(MessageUtils2.getExceptionMessageString(
					"com.gallarel.form.faces.NULL_PARAMETERS_ERROR",
					new Object[] { "component" }));
		}

		// 针对设计时对象
		String clientId = component.getClientId(context);
		String itemID = RenderKitUtils.getMatrixComponentID(clientId);

		String containerId = RenderKitUtils
				.getContainerIdOfFormItemForDesigntime(clientId);

		String containerID = RenderKitUtils.getMatrixComponentID(containerId);

		String displayId = RenderKitUtils.getComponentDisplayId(clientId);
		String buttonId = clientId + "_button";
		String buttonID = RenderKitUtils.getMatrixComponentID(buttonId);
		String buttonDisplayId = RenderKitUtils.getComponentDisplayId(buttonId);

		// Width and height are both the designer's TextItem defaults and go into the script
		// unquoted, so they must be numeric text.
		String width = RenderKitUtils.getComponentDefaultSizeForDesigntime(
				component, "TextItem", "width");
		String height = RenderKitUtils
				.getComponentDefaultSizeForDesigntime(component, "TextItem",
						"height");
		StringBuffer componentJS = new StringBuffer();

		StringBuffer contents = new StringBuffer();

		CustomComponent pupupSelectDialog = (CustomComponent) component;

		writer = context.getResponseWriter();
		
		contents.append(RenderKitUtils.getComponentMaskForDesigntime());
		contents
				.append("<table id='"
						+ clientId
						+ "_table' style='width:100%;height:30px;table-layout:fixed;border-collapse:collapse;border-spacing:0;padding:0;margin:0;'>");
		//添加输入框和按钮
		contents.append("<tr>");
		contents.append("<td style='padding:0;width:100%;height:100%;'>");
		contents.append(RenderKitUtils.getFormItemDisplayDivForDesigntime(displayId));
		contents.append("</td>");
		contents.append("<td style='width:16px;height:100%;text-align:center;padding:0;'>");
		contents
				.append("<div id='"
						+ buttonDisplayId
						+ "' style='position:relative;width:100%;vertical-align:middle;' class='"
						+ "matrixInline"
						+ "'>");
		
		// In the button cell a read-only TextItem is created under the button's ids, drawn at once
		// and added to the designer form; attribute values use single quotes because the fragment
		// later sits between double quotes.
		contents
				.append("<script> var popupSelectDialogUserSelect=isc.TextItem.create({");
		contents
				.append("ID:'" + buttonID + "',name:'"
						+ buttonId + "',");
		contents
				.append("editorType:'TextItem',displayId:'"
						+ buttonDisplayId + "',");

		contents.append("width:'100%',height:'100%',position:'relative',");
		contents.append("canEdit:false,autoDraw:true");
		contents.append("});");
		contents.append("isc.MH.form.addField(popupSelectDialogUserSelect);");
		contents.append("</script>");

		// 显示带提示名称的图片
		String src = "";
		// The skin pattern with its {0} placeholder is resolved by the resource helper, and the
		// result goes into a single-quoted src attribute.
		src = FormResourceHelper.getInstance()
				.getSkinResource("isomorphic/skins/{0}/images/matrix/actions/query_advance.png");
		contents.append("<img src='" + src + "'/>");

		contents.append("</div>");
		contents.append("</td>");
		contents.append("</tr>");
		contents.append("</table>");

		// 根据Dialog容器的布局方式来进行设计时显示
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
		componentJS.append(",width:" + width);
		componentJS.append(",height:" + height);

		// The fragment goes in verbatim between double quotes, so a double quote or line break in
		// it would end the script string early.
		componentJS.append(",contents:\"" + contents
				+ "\"");
		// The container's position follows the form's current layout type.
		String position = FormDesignerHelper.getFormLayoutType();
		componentJS.append(",position:\"" + position
				+ "\"");
		componentJS.append("});");

		componentJS.append("isc.MH.form.addField(");
		componentJS.append("isc.FormItem.create({");
		componentJS.append("ID:'" + itemID +
				"'");
		componentJS.append(",name:'" + clientId
				+ "'");
		componentJS.append(",id:'" + clientId
				+ "'");
		componentJS.append(",displayId:'" +
				displayId + "'");
		componentJS.append(",position:'relative'");
		componentJS.append(",width:'100%'");
		componentJS.append(",height:'100%'");
		// 显示为TextItem
		componentJS.append(",editorType:'TextItem'");
		componentJS.append(",canFocus:false");
		componentJS.append(",autoDraw:false");
		// Extension text lands between autoDraw:false and the closing brace, so a non-empty result
		// needs its own leading comma; an empty one adds nothing.
		String extAttribute = RenderKitUtils.renderComponentExtetionAttribute(component);
		if (!FacesUtils.isEmpty(extAttribute)) {
			componentJS.append(extAttribute);
		}
		componentJS.append("})");
		componentJS.append(");");

		// The links name both objects by script ID, so they must come after both create calls.
		componentJS.append(containerID).append(".component=").append(itemID)
				.append(";");
		componentJS.append(itemID).append(".mcontainer=")
				.append(containerID).append(";");

        // parentID is written unquoted as a script reference and index as a number, e.g. parent P
        // at index 2 yields a call passing P, the container ID and 2.
        String parentID = RenderKitUtils.getVisibledParentIDForDesigntime(context, component);
        int index = RenderKitUtils.getVisibledIndexForDesigntime(context, component);
		componentJS.append("isc.MH.addComponent("
		        + parentID + "," + containerID + "," + index + ");");

		writer.write(componentJS.toString());

	}
	
	@Override
	public void encodeBegin(MFacesContext context, MUIComponent component)
			throws IOException {

		if (context == null) {
			throw new NullPointerException(MessageUtils2.getExceptionMessageString(
					"com.gallarel.form.faces.NULL_PARAMETERS_ERROR",
					new Object[] { "context" }));
		}

		if (component == null) {
			throw new NullPointerException(MessageUtils2.getExceptionMessageString(
					"com.gallarel.form.faces.NULL_PARAMETERS_ERROR",
					new Object[] { "component" }));
		}

		// The designer helper builds the entire markup for a plain form item of this tag name; the
		// buffer only carries that result to the writer.
		MResponseWriter writer = context.getResponseWriter();
		StringBuffer componentJS = new StringBuffer();
		// 设计时按普通表单项渲染
		componentJS.append(RenderKitUtils.encodeFormItemForDesigntime(context,
				component, component.getTagName()));
		writer.write(componentJS.toString());
	}
}
