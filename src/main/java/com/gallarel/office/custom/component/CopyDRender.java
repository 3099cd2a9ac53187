/*
 * Renders the design-time view of a popup select dialog component as one block of client script,
 * written in encodeBegin. It derives every element id from the component's client id and builds
 * HTML for a read-only display area plus a query button. That HTML becomes the contents of an
 * MDPopupSelectDialog container. It then adds a TextItem form item for the value to the designer
 * form, links the container and the item to each other, and places the container under its visible
 * parent at its index.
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

public class CopyDRender extends BaseRenderer{

	@Override
	public void encodeBegin(MFacesContext context, MUIComponent component)
			throws IOException {
			//输出区
			MResponseWriter writer = null;	
			// A null context or component throws with a localized message before anything is
			// written.
			if (context == null)
				throw new NullPointerException(
						MessageUtils2.getExceptionMessageString(
								"com.gallarel.form.faces.NULL_PARAMETERS_ERROR",
								new Object[] { "context" }));
			if (component == null)
				throw new NullPointerException(
						MessageUtils2.getExceptionMessageString(
								"com.gallarel.form.faces.NULL_PARAMETERS_ERROR",
								new Object[] { "component" }));
			// itemID names the form item, containerID the outer dialog, and displayId the div the
			// item draws into; the button gets its own ids from clientId plus _button.
			String clientId = component.getClientId(context);
			String itemID = RenderKitUtils.getMatrixComponentID(clientId);
			//组件的父组件ID(隐藏组件)
			String containerId = RenderKitUtils
					.getContainerIdOfFormItemForDesigntime(clientId);
			String containerID = RenderKitUtils
					.getMatrixComponentID(containerId);
			//组件的展现存放地
			String displayId = RenderKitUtils.getComponentDisplayId(clientId);
			String buttonId = clientId + "_button";
			String buttonID = RenderKitUtils.getMatrixComponentID(buttonId);
			String buttonDisplayId = RenderKitUtils.getComponentDisplayId(buttonId);
			//默认尺寸
			String width = RenderKitUtils.getComponentDefaultSizeForDesigntime(
					component, "TextItem", "width");
			String height = "24";
			//初始化相关对象
			StringBuffer componentJS = new StringBuffer();
			StringBuffer contents = new StringBuffer();
			CustomComponent pupupSelectDialog = (CustomComponent)component;
			writer = context.getResponseWriter();
			//输出设计区
			contents.append(RenderKitUtils.getComponentMaskForDesigntime());
			//loadTable
			contents.append("<table id='"+clientId+"_table' style='width:90%;height:22px;table-layout:fixed;border-collapse:collapse;border-spacing:0;"
					+"padding:0;margin:0;'>");
					//loadTr
					contents.append("<tr>");
					//loadInput
						contents.append("<td style='padding:0;width:88%;height:100%;'>");
						//loadInputItem
						contents.append(RenderKitUtils.getFormItemDisplayDivForDesigntime(displayId));
						contents.append("</td>");
					////loadInputItem
					
					////loadImg
						contents.append("<td style='width:20px;height:100%;text-align:center;padding:0;'>");
						//loadDiv
						contents.append("<div id='"+buttonDisplayId+"'"+" style='position:relative;width:100%;height:100%;vertical-align:middle;' class='" + "matrixInline" + "'>");
						
							// The image button is created by an inline script inside its display
							// div.
							contents.append("<script>isc.ImgButton.create({");
							contents.append("ID:'" + buttonID + "',");
							contents.append("name:'" + buttonId + "',");
							contents.append("displayId:'" + buttonDisplayId + "',");
							contents.append("showDisabled:false,showDisabledIcon:false,showDown:false,showDownIcon:false,showRollOver:false,showRollOverIcon:false,position:'relative',width:16,height:16,");
							contents.append("src:'[skin]/images/matrix/actions/query.png'});</script>");
							// This read-only TextItem uses fixed ids not derived from clientId and
							// is registered on Mform0.
							contents.append("<script> var popupSelectDialogDepsSelect=isc.TextItem.create({");
							contents.append("ID:'MpopupSelectDialogDepsSelect',name:'popupSelectDialogDepsSelect',");
							contents.append("editorType:'TextItem',displayId:'popupSelectDialogDepsSelect_div',");
							contents.append("width:'100%',height:'100%',position:'relative',");
							contents.append("canEdit:false,autoDraw:true});");
							contents.append("Mform0.addField(popupSelectDialogDepsSelect);</script>");
							String src="";
						    src = FormResourceHelper.getInstance().getSkinResource(
									"isomorphic/skins/{0}/images/matrix/actions/query_advance.png");
							contents.append("<img src='"+src+"'/>"+"</div>");
						
						contents.append("</td>");  
					contents.append("</tr>");
				contents.append("</table>"); 
				// Container script: the common properties, the HTML above as contents, and the
				// designer's layout type as position.
				componentJS.append("isc.MDPopupSelectDialog.create({");
				//公共属性
				//ID
				componentJS.append("ID:'" + containerID + "'");
				//id
				componentJS.append(",id:'" + containerId + "'");
				//name			
				componentJS.append(",name:'" + containerId + "'");
				//isMDComponent
				componentJS.append(",isMDComponent:true");
				//componentType
				componentJS.append(",componentType:'"+component.getTagName()+"'");
				//width
				componentJS.append(",width:" + width);
				//height
				componentJS.append(",height:"+ height);
				//contents(按钮)
				componentJS.append(",contents:\""+contents+"\"");
				String position = FormDesignerHelper.getFormLayoutType();
				componentJS.append(",position:\"" + position + "\"");
				componentJS.append("});");
				
				//组件js
				componentJS.append("isc.MH.form.addField(");
				// The value item is not auto-drawn and cannot take focus; it draws into displayId,
				// which lies inside the contents.
				componentJS.append("isc.FormItem.create({");

				//公共属性
				//ID
				componentJS.append("ID:'" + itemID + "'");
				//name			
				componentJS.append(",name:'" + clientId + "'");
				//id
				componentJS.append(",id:'" + clientId + "'");
				//displayId
				componentJS.append(",displayId:'" + displayId + "'");
				//position
				componentJS.append(",position:'relative'");
				//width
				componentJS.append(",width:'100%'");
				//height
				componentJS.append(",height:'100%'");
				//editorType
				componentJS.append(",editorType:'TextItem'");				
				//canFocus
				componentJS.append(",canFocus:false");
				//autoDraw
				componentJS.append(",autoDraw:false");
				// Extension attributes are appended only when non-empty, directly after autoDraw,
				// with no separator added here.
				String extAttribute = RenderKitUtils.renderComponentExtetionAttribute(component);
				if(!FacesUtils.isEmpty(extAttribute)){
					componentJS.append(extAttribute);
				}
				componentJS.append("})");
				componentJS.append(");");
				
				//componnet,container
				componentJS.append(containerID + ".component=" + itemID + ";");
				componentJS.append(itemID + ".mcontainer=" + containerID + ";");					
				// Adds the container to its visible parent at the computed index in the designer.
				String parentID = RenderKitUtils.getVisibledParentIDForDesigntime(
						context, component);
				int index = RenderKitUtils.getVisibledIndexForDesigntime(context,
						component);
				componentJS.append("isc.MH.addComponent(" + parentID + ","
						+ containerID + "," + index + ");");
				writer.write(componentJS.toString());
	}

}
