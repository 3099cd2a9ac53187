/*
 * Emits the designer JavaScript for a checkbox group. It builds an outer MDFormItem container and
 * an inner CheckboxItem field, links them to each other, and adds the container to its visible
 * designer parent at its visible index. Container, item and display ids all derive from the
 * component's client id through RenderKitUtils. The field's name and id switch to a group item id
 * when groupId is set. renderItems is empty, so no per-option output is produced, and the field
 * title comes from a client-side message constant rather than a component label.
 */
package com.gallarel.form.render.designtime.basic;

import com.gallarel.form.core.util.FacesUtils;
import com.gallarel.form.model.component.basic.CheckBoxGroup;
import com.gallarel.form.render.abstracts.AbstractGroupRenderer;
import com.gallarel.form.render.util.RenderKitUtils;
import com.gallarel.form.util.FormDesignerHelper;

import java.io.IOException;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MResponseWriter;
import javax.matrix.faces.model.MSelectItem;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CheckBoxGroupRenderer extends AbstractGroupRenderer {

	/**
	 * Shared logger named "PageView"; whether its error level is enabled decides if the check
	 * below throws.
	 */
	private static Log loggerM = LogFactory.getLog("PageView");

	@Override
	public void encodeBegin(MFacesContext context, MUIComponent component)
			throws IOException {

		MResponseWriter writer = context.getResponseWriter();

		assert (writer != null);

		CheckBoxGroup checkBoxGroup = (CheckBoxGroup) component;
		
		String styleClass = (String) component.getAttributes().get("styleClass");
				
		String clientId = checkBoxGroup.getClientId(context);
		
		String groupId = (String) component.getAttributes().get("groupId");
		
		String itemValue = (String) component.getAttributes().get("itemValue");
		
		// A groupId without an itemValue throws only when error logging is enabled; otherwise
		// rendering continues.
		if (StringUtils.isNotEmpty(groupId) && StringUtils.isEmpty(itemValue)) {
			if (loggerM.isErrorEnabled()) {
		        loggerM.error("itemValue is must input when groupId is not empty!");
		        throw new RuntimeException("itemValue is must input when groupId is not empty!");
			}
	    }
		String itemID = RenderKitUtils.getMatrixComponentID(clientId);

        RenderKitUtils.getFormProxyId(component, context);
        getCurrentValue(context, component);
		String button_checkboxName = clientId;
		
		// With a groupId the field's name and id use the group item id; without one they stay
		// equal to the client id.
		if (!FacesUtils.isEmpty(groupId)) {
			button_checkboxName = RenderKitUtils.getGroupItemId(groupId, clientId);
		} else {
			itemValue = "true";
		}

		// 外部容器的id
		String containerId = RenderKitUtils.getContainerIdOfFormItemForDesigntime(clientId);
		// containerID is the script variable for the outer container, derived from containerId the
		// same way itemID is derived from clientId; containerId itself becomes the container's id
		// and name.
		String containerID = RenderKitUtils.getMatrixComponentID(containerId);
		
		String displayId = RenderKitUtils.getComponentDisplayId(clientId);
		
		// Width and height are the designer defaults for a CheckboxItem and are written unquoted,
		// as script values.
		String width = RenderKitUtils.getComponentDefaultSizeForDesigntime(component,"CheckboxItem",
			"width");
		String height = RenderKitUtils.getComponentDefaultSizeForDesigntime(component,"CheckboxItem",
			"height");

		StringBuffer componentJS = new StringBuffer();
		componentJS.append("isc.MDFormItem.create({");
		componentJS.append("ID:'" + containerID + "'");
		componentJS.append(",id:'" + containerId + "'");
		componentJS.append(",name:'" + containerId + "'");
		componentJS.append(",isMDComponent:true");
		componentJS.append(",width:" + width);
		componentJS.append(",height:" + height);
		// The designer may resize this container from the left, right, bottom-right and bottom
		// edges; the single checkbox renderer sets no such list.
		componentJS.append(",resizeFrom:['L','R','BR','B']");
		componentJS.append(",componentType:\"" + component.getTagName() + "\"");
		// contents is the dashed placeholder div built below; its single quotes sit safely inside
		// the double-quoted script string.
		componentJS.append(",contents:\"" + getFormItemDisplayDivForDesigntime(displayId) + "\"");
		String position = FormDesignerHelper.getFormLayoutType();
		componentJS.append(",position:\"" + position + "\"");
		componentJS.append("});");
		componentJS.append("isc.MH.form.addField(");
		componentJS.append("isc.FormItem.create({");
		componentJS.append("ID:'" + itemID + "'");
		componentJS.append(",name:'" + button_checkboxName + "'");
		componentJS.append(",id:'" + button_checkboxName + "'");
		// The title is a reference to a client-side message constant, so it is not quoted.
		componentJS.append(",title:isc.MatrixMessages.MT_CheckBoxGroupItem_title");
		componentJS.append(",displayId:'" + displayId + "'");
		componentJS.append(",position:'relative'");
		componentJS.append(",width:'100%'");
		componentJS.append(",height:'100%'");
		componentJS.append(",editorType:'CheckboxItem'");
		componentJS.append(",canFocus:false");
		componentJS.append(",autoDraw:false");
		
		if (!FacesUtils.isEmpty(groupId)) {
            componentJS.append(
                    ",groupId:\"" + groupId + "\"");
        }
		// The extension string is appended directly inside the object literal after autoDraw, so
		// it must be empty or begin with a comma.
		String extAttribute = RenderKitUtils.renderComponentExtetionAttribute(component);
        if (!FacesUtils.isEmpty(extAttribute)) {
        	componentJS.append(extAttribute);
        }
		componentJS.append("})");
		componentJS.append(");");

		// The container and the field get references to each other; this must follow both create
		// calls, because each names the other's variable.
		componentJS.append(containerID + ".component=" + itemID + ";");
		componentJS.append(itemID + ".mcontainer=" + containerID + ";");
		
		String parentID = RenderKitUtils.getVisibledParentIDForDesigntime(context,component);
		int index = RenderKitUtils.getVisibledIndexForDesigntime(context, component);
		// The container is placed under the designer parent at the visible index computed for this
		// component.
		componentJS.append("isc.MH.addComponent(" + parentID + "," +
				containerID + "," + index + ");");
		writer.write(componentJS.toString());
	}


	/**
	 * Intentionally empty: the group renders as one field, with no per-item output.
	 */
	@Override
	protected void renderItems(MFacesContext context, MUIComponent component,
			MResponseWriter writer,MSelectItem curItem,int itemNumber) throws IOException {
	}
		
	/**
	 * Builds the dashed, full-size placeholder div that the designer shows inside the container;
	 * displayId lets the script find it.
	 */
	private String getFormItemDisplayDivForDesigntime(String displayId) {
	        return "<div id='" + displayId +
		        "' style='width:100%;height:100%;border:1px dashed #ababab' class='" +
		        "matrixInline" + "'></div>";
	}
	

}
