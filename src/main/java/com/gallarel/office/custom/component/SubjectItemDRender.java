/*
 * Renders the design-time preview of a popup-select field as a single script written to the
 * response. An inner HTML fragment is built first: the designer mask, a display cell, and a button
 * cell whose inline script creates a small image button and a read-only text item, followed by an
 * icon. That fragment becomes the contents of a popup-select-dialog container. A form item with a
 * text editor is then registered, item and container are linked to each other, and the container
 * is added to its visible parent at its visible index.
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

public class SubjectItemDRender extends BaseRenderer {
	@Override
	public void encodeBegin(MFacesContext context, MUIComponent component)
			throws IOException {
	
			MResponseWriter writer = null;
	
			// Both arguments are checked before anything is built, so a null context or component
			// fails with a NullPointerException that carries a localized message, and no output is
			// written.
			if (context == null) {
				throw new NullPointerException(
						MessageUtils2.getExceptionMessageString(
								"com.gallarel.form.faces.NULL_PARAMETERS_ERROR",
								new Object[] { "context" }));
			}
	
			if (component == null) {
				throw new NullPointerException(
						MessageUtils2.getExceptionMessageString(
								"com.gallarel.form.faces.NULL_PARAMETERS_ERROR",
								new Object[] { "component" }));
			}
	
			// 针对设计时对象
			String clientId = component.getClientId(context);
			// The plain ids (clientId, containerId) are used as name and id values, while the ids
			// passed through getMatrixComponentID serve as script object IDs; the container id
			// comes from a designer-specific lookup on the client id.
			String itemID = RenderKitUtils.getMatrixComponentID(clientId);
			
			String containerId = RenderKitUtils
					.getContainerIdOfFormItemForDesigntime(clientId);
	
			String containerID = RenderKitUtils
					.getMatrixComponentID(containerId);
	
			String displayId = RenderKitUtils.getComponentDisplayId(clientId);
			String buttonId = clientId + "_button";
			String buttonID = RenderKitUtils.getMatrixComponentID(buttonId);
			String buttonDisplayId = RenderKitUtils
					.getComponentDisplayId(buttonId);
	
			// Width is the designer default for a TextItem and height is fixed at 24; both are
			// spliced into the script unquoted, so width must be numeric text such as 150 to give
			// width:150.
			String width = RenderKitUtils.getComponentDefaultSizeForDesigntime(
					component, "TextItem", "width");
			String height = "24";
			StringBuffer componentJS = new StringBuffer();
	
			StringBuffer contents = new StringBuffer();
	
			CustomComponent pupupSelectDialog = (CustomComponent) component;
		
			writer = context.getResponseWriter();
			
			contents.append(RenderKitUtils.getComponentMaskForDesigntime());
			contents
					.append("<table id='"
							+ clientId
							+ "_table' style='width:90%;height:22px;table-layout:fixed;border-collapse:collapse;border-spacing:0;padding:0;margin:0;'>");
			//添加输入框和按钮
			contents.append("<tr>");
			contents.append("<td style='padding:0;width:88%;height:100%;'>");
			contents.append(RenderKitUtils.getFormItemDisplayDivForDesigntime(displayId));
			contents.append("</td>");
			contents.append("<td style='width:20px;height:100%;text-align:center;padding:0;'>");
			contents
					.append("<div id='"
							+ buttonDisplayId
							+ "' style='position:relative;width:100%;height:100%;vertical-align:middle;' class='"
							+ "matrixInline"
							+ "'>");
			// 新增功能渲染的脚本
			contents.append("<script>");
			// Attribute values inside this fragment use single quotes because the whole fragment
			// is later placed between double quotes.
			contents.append("isc.ImgButton.create({");
			contents
					.append("ID:'").append(buttonID).append("',");
			contents
					.append("name:'").append(buttonId).append("',");
			contents
					.append("displayId:'").append(buttonDisplayId).append("',");
	
			contents
					.append("showDisabled:false,showDisabledIcon:false,showDown:false,showDownIcon:false,showRollOver:false,showRollOverIcon:false,position:'relative',width:16,height:16,");
			contents
					.append("src:'[skin]/images/matrix/actions/query.png'});");
			
			// The text item's ID and name carry a _text suffix, so they do not collide with the
			// form item registered below under the plain item ids.
			contents
					.append(" var popupSelectDialogDepsSelect=isc.TextItem.create({");
			contents
					.append("ID:'").append(itemID).append("_text',name:'").append(clientId).append("_text',");
			contents
					.append("editorType:'TextItem',displayId:'").append(displayId).append("',");
	
			contents.append("width:'100%',height:'100%',position:'relative',");
			contents.append("canEdit:false,autoDraw:true");
			contents.append("});");
			contents.append("isc.MH.form.addField(popupSelectDialogDepsSelect);");
			contents.append("</script>");
	
			// 显示带提示名称的图片
			String src = "";
			src = FormResourceHelper.getInstance()
					.getSkinResource("isomorphic/skins/{0}/images/matrix/actions/query_advance.png");
			contents.append("<img src='" + src + "'/>");
	
			contents.append("</div>");
			contents.append("</td>");
			contents.append("</tr>");
			contents.append("</table>");
	
			// 根据Dialog容器的布局方式来进行设计时显示
			componentJS.append("isc.MDPopupSelectDialog.create({");
			componentJS.append("ID:'"
					+ containerID + "'");
			componentJS.append(",id:'"
					+ containerId + "'");
			componentJS.append(",name:'"
					+ containerId + "'");
			componentJS.append(",isMDComponent:true");
			componentJS.append(",componentType:'"
					+ component.getTagName() + "'");
			componentJS.append(",width:" + width);
			componentJS.append(",height:" + height);
	
			// contents is inserted verbatim between double quotes, so any double quote or line
			// break appended to it would end the script string early.
			componentJS.append(",contents:\""
					+ contents + "\"");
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
			// Extension text is spliced in after autoDraw:false and before the closing brace, so a
			// non-empty result must carry its own leading comma; an empty one adds nothing.
			String extAttribute = RenderKitUtils.renderComponentExtetionAttribute(component);
			if (!FacesUtils.isEmpty(extAttribute)) {
				componentJS.append(extAttribute);
			}
			componentJS.append("})");
			componentJS.append(");");
	
			// These links name both objects by their script IDs, so they must follow both create
			// calls.
			componentJS.append(containerID).append(".component=").append(itemID)
					.append(";");
			componentJS.append(itemID).append(".mcontainer=")
					.append(containerID).append(";");
	
	        // parentID is written unquoted as a script reference and index as a number, e.g.
	        // parent P at index 2 yields a call passing P, the container ID and 2.
	        String parentID = RenderKitUtils.getVisibledParentIDForDesigntime(context, component);
	        int index = RenderKitUtils.getVisibledIndexForDesigntime(context, component);
			componentJS.append("isc.MH.addComponent("
			        + parentID + "," + containerID + "," + index + ");");
			writer.write(componentJS.toString());
	
		}
}
