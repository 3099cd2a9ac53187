/*
 * Emits design-time JavaScript that places a user-select popup field on a form. encodeBegin, the
 * BaseRenderer override, hands the whole job to RenderKitUtils.encodeFormItemForDesigntime.
 * encodeBegin2 builds the script by hand instead. It wraps an HTML table, holding a display div
 * and a button image, as the contents of an isc.MDPopupSelectDialog container. It then adds a
 * FormItem to isc.MH.form, links the item and container to each other, and attaches the container
 * to its visible parent. Both methods throw NullPointerException for a null context or component
 * before anything is written.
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

public class UsersSelectDRender extends BaseRenderer {

	public void encodeBegin2(MFacesContext context, MUIComponent component) throws IOException {
		MResponseWriter writer = null;
		if (context == null) {
			throw new NullPointerException(MessageUtils2.getExceptionMessageString("com.gallarel.form.faces.NULL_PARAMETERS_ERROR", new Object[] { "context" }));
		}

		if (component == null) {
			throw new NullPointerException(MessageUtils2.getExceptionMessageString("com.gallarel.form.faces.NULL_PARAMETERS_ERROR", new Object[] { "component" }));
		}
		// Every id below derives from clientId: itemID names the form item, containerId and
		// containerID name the wrapping dialog, displayId names the display div, and the button
		// ids use clientId plus "_button", so clientId "f1" yields a button id of "f1_button".
		String clientId = component.getClientId(context);
		String itemID = RenderKitUtils.getMatrixComponentID(clientId);
		String containerId =RenderKitUtils. getContainerIdOfFormItemForDesigntime(clientId);
		String containerID = RenderKitUtils.getMatrixComponentID(containerId); 
		String displayId = RenderKitUtils.getComponentDisplayId(clientId);
		String buttonId = clientId + "_button";
		RenderKitUtils.getMatrixComponentID(buttonId);
		String buttonDisplayId = RenderKitUtils.getComponentDisplayId(buttonId);
		// Width and height are the TextItem design-time defaults and are later inserted unquoted
		// into the script, so they must already be valid JavaScript values.
		String width =RenderKitUtils. getComponentDefaultSizeForDesigntime(component, "TextItem", "width");
		String height =RenderKitUtils. getComponentDefaultSizeForDesigntime(component, "TextItem", "height");
		StringBuffer componentJS = new StringBuffer();
		StringBuffer contents = new StringBuffer();
		CustomComponent pupupSelectDialog = (CustomComponent)component;
 
		writer = context.getResponseWriter();
		// The markup uses only single-quoted attributes because the whole buffer is embedded
		// inside a double-quoted JavaScript string when the container is created.
		contents.append(RenderKitUtils.getComponentMaskForDesigntime());
		contents.append("<table id='" + clientId + "_table' " +
						"style='width:100%;height:30px;table-layout:fixed;border-collapse:collapse;border-spacing:0;padding:0;margin:0;'"
						+ ">");
		contents.append("<tr>");
		contents.append("<td style='padding:0;width:100%;height:100%;'>");
		contents.append(RenderKitUtils.getFormItemDisplayDivForDesigntime(displayId));
		contents.append("</td>");
		contents.append("<td style='width:20px;height:100%;text-align:center;padding:0;'>");
		contents.append("<div id='" + buttonDisplayId + "' "
				+ "style='position:relative;width:100%;vertical-align:middle;'"
				+ " class='" + "matrixInline" + "'>" );
		// This inline script creates a TextItem with fixed ID and name strings, not ones derived
		// from clientId, and adds it to Mform0.
		contents.append("<script> var popupSelectDialogUserSelect=isc.TextItem.create({");
		contents.append("ID:'MpopupSelectDialogUserSelect',name:'popupSelectDialogUserSelect',");
		contents.append("editorType:'TextItem',displayId:'popupSelectDialogUserSelect_div',");
		contents.append("width:'100%',height:'100%',position:'relative',");
		contents.append("canEdit:false,autoDraw:true});");
		contents.append("Mform0.addField(popupSelectDialogUserSelect);</script>");
		String imgURL="";
		// The image path is resolved through FormResourceHelper rather than written literally.
		imgURL=FormResourceHelper.getInstance().getSkinResource("isomorphic/skins/{0}/images/matrix/actions/query_advance.png");
		contents.append("<img src='" + imgURL
				+ "'/></div>" );
		contents.append("</td>");
		contents.append("</tr>");
		contents.append("</table>");
		
		
		// The container is created first so that the link statements and addComponent below can
		// refer to it by containerID.
		componentJS.append("isc.MDPopupSelectDialog.create({");
		componentJS.append("ID:'" + containerID + "'");
		componentJS.append(",id:'" + containerId + "'");
		componentJS.append(",name:'" + containerId + "'");
		componentJS.append(",isMDComponent:true");
		componentJS.append(",componentType:'" + component.getTagName() + "'");
		componentJS.append(",width:" + width);
		componentJS.append(",height:" + height);
		componentJS.append(",contents:\"" + contents + "\"");
		// The form layout type is read at render time and quoted as a string in the container
		// config.
		String position =FormDesignerHelper.getFormLayoutType();
		componentJS.append(",position:\"" + position + "\"");
		componentJS.append("});");
		componentJS.append("isc.MH.form.addField(");
		
		componentJS.append("isc.FormItem.create({");
		componentJS.append("ID:'" + itemID + "'");
		componentJS.append(",name:'" + clientId + "'");
		componentJS.append(",id:'" + clientId + "'");
		componentJS.append(",displayId:'" + displayId + "'");
		componentJS.append(",position:'relative'");
		componentJS.append(",width:'100%'");
		componentJS.append(",height:'100%'");
		componentJS.append(",editorType:'TextItem'");
		componentJS.append(",canFocus:false");
		componentJS.append(",autoDraw:false");
		// The extension attribute text is appended directly after autoDraw with no separator, so
		// it has to supply its own leading comma; it is skipped when empty.
		String extAttribute=RenderKitUtils.renderComponentExtetionAttribute(component);
		if (!FacesUtils.isEmpty(extAttribute)) {
			componentJS.append(extAttribute);
		}
		componentJS.append("})");
		componentJS.append(");");
		
		// link the container and the form item to each other
		componentJS.append(containerID + ".component=" + itemID + ";");
		componentJS.append(itemID + ".mcontainer=" + containerID + ";");
		// Parent and index are computed for the design-time view, and addComponent is emitted last
		// because it needs the container and its linked item to exist.
		String parentID = RenderKitUtils.getVisibledParentIDForDesigntime(context, component);
		int index = RenderKitUtils.getVisibledIndexForDesigntime(context, component);
		componentJS.append("isc.MH.addComponent(" + parentID + "," + containerID + "," + index + ");");
		writer.write(componentJS.toString());
	}
	
	/**
	 * Delegates the whole design-time script to RenderKitUtils, passing the component's tag name,
	 * and writes the result unchanged.
	 */
	@Override
	public void encodeBegin(MFacesContext context, MUIComponent component) throws IOException {

		if (context == null) {
			throw new NullPointerException(MessageUtils2.getExceptionMessageString("com.gallarel.form.faces.NULL_PARAMETERS_ERROR", new Object[] { "context" }));
		}

		if (component == null) {
			throw new NullPointerException(MessageUtils2.getExceptionMessageString("com.gallarel.form.faces.NULL_PARAMETERS_ERROR", new Object[] { "component" }));
		}
		MResponseWriter writer = context.getResponseWriter();
		StringBuffer componentJS = new StringBuffer();
		componentJS.append(RenderKitUtils.encodeFormItemForDesigntime(context, component, component.getTagName()));
		writer.write(componentJS.toString());
		
	}

}
