/*
 * Emits the designer JavaScript for a single checkbox. It follows the same container-plus-field
 * pattern as the group renderer. The field title comes from the checkbox's label value, the
 * placeholder div comes from RenderKitUtils, and no resize edges are set. encodeBegin2 is a
 * separate, non-overridden path that hands all script generation to
 * RenderKitUtils.encodeFormItemForDesigntime using the tag name. getEndTextToRender is overridden
 * to add nothing after the field.
 */
package com.gallarel.form.render.designtime.basic;

import com.gallarel.form.core.util.FacesUtils;
import com.gallarel.form.faces.util.MessageUtils2;
import com.gallarel.form.model.component.basic.CheckBox;
import com.gallarel.form.render.abstracts.AbstractCheckBoxRenderer;
import com.gallarel.form.render.util.RenderKitUtils;
import com.gallarel.form.util.FormDesignerHelper;

import java.io.IOException;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MResponseWriter;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * DesignTime版的CheckBox渲染器
 */
public class CheckBoxRenderer extends AbstractCheckBoxRenderer {
	/**
	 * Logger named "PageView"; its error level decides if the groupId check throws.
	 */
	private static Log loggerM = LogFactory.getLog("PageView");
	@Override
	public void encodeBegin(MFacesContext context, MUIComponent component)
			throws IOException {
		MResponseWriter writer = context.getResponseWriter();

		assert (writer != null);

		CheckBox checkBox = (CheckBox) component;
		
		String styleClass = (String) component.getAttributes().get("styleClass");
		
		String clientId = checkBox.getClientId(context);
		
		String groupId = (String) component.getAttributes().get("groupId");
		
		String itemValue = (String) component.getAttributes().get("itemValue");
		
		// Missing itemValue with a groupId throws only when error logging is enabled; otherwise
		// rendering goes on.
		if (StringUtils.isNotEmpty(groupId) && StringUtils.isEmpty(itemValue)) {
			if (loggerM.isErrorEnabled()) {
		        loggerM.error("itemValue is must input when groupId is not empty!");
		        throw new RuntimeException("itemValue is must input when groupId is not empty!");
			}
	    }
		
		checkBox.isDefaultValue();

		String itemID = RenderKitUtils.getMatrixComponentID(clientId);

        RenderKitUtils.getFormProxyId(component, context);

        getCurrentValue(context, component);
		String button_checkboxName = clientId;
		
		// A groupId switches the field's name and id to the group item id; otherwise the client id
		// is used directly.
		if (!FacesUtils.isEmpty(groupId)) {
			button_checkboxName = RenderKitUtils.getGroupItemId(groupId, clientId);
		} else {
			itemValue = "true";
		}

		// 外部容器的id
		String containerId = RenderKitUtils.getContainerIdOfFormItemForDesigntime(clientId);
		// containerID is the script variable for the outer container, while containerId is its id
		// and name.
		String containerID = RenderKitUtils.getMatrixComponentID(containerId);
		
		String displayId = RenderKitUtils.getComponentDisplayId(clientId);
		// Default designer width and height for a CheckboxItem, inserted unquoted.
		String width = RenderKitUtils.getComponentDefaultSizeForDesigntime(component,"CheckboxItem","width");
		String height = RenderKitUtils.getComponentDefaultSizeForDesigntime(component,"CheckboxItem","height");

		StringBuffer componentJS = new StringBuffer();
		componentJS.append("isc.MDFormItem.create({");
		componentJS.append("ID:'" + containerID + "'");
		componentJS.append(",id:'" + containerId + "'");
		componentJS.append(
	    		",name:'" + containerId + "'");
		componentJS.append(",isMDComponent:true");
		componentJS.append(",width:" + width);
		componentJS.append(",height:" + height);
		componentJS.append(",componentType:\"" + component.getTagName() + "\"");
		// The placeholder div here comes from RenderKitUtils instead of a local helper.
		componentJS.append(
	    		",contents:\"" + RenderKitUtils.getFormItemDisplayDivForDesigntime(
		    			displayId) + "\"");
		String position = FormDesignerHelper.getFormLayoutType();
		componentJS.append(
	    		",position:\"" + position + "\"");
		componentJS.append("});");
		
		componentJS.append("isc.MH.form.addField(");
		componentJS.append("isc.FormItem.create({");
		componentJS.append("ID:'" + itemID + "'");
		componentJS.append(",name:'" + button_checkboxName + "'");
		String labelValue = checkBox.getLabelValue();
	    // A null label, or the literal text "null", becomes an empty title, so label "null"
	    // renders title:''.
	    if (labelValue == null || labelValue.equals("null")) {
	    	labelValue = "";
	    }
		componentJS.append(",title:'" + labelValue + "'");
		componentJS.append(",id:'" + button_checkboxName + "'");
		componentJS.append(",displayId:'" + displayId + "'");
		componentJS.append(",position:'relative'");
		componentJS.append(",width:'100%'");
		componentJS.append(",height:'100%'");
		componentJS.append(",editorType:'CheckboxItem'");
		componentJS.append(",canFocus:false");
		componentJS.append(",autoDraw:false");
		
		// groupId is passed to the client only when present.
		if (!FacesUtils.isEmpty(groupId)) {
            componentJS.append(
                    ",groupId:\"" + groupId + "\"");
        }
		// Extension attributes go straight into the object literal, so the returned text must be
		// empty or start with a comma.
		String extAttribute = RenderKitUtils.renderComponentExtetionAttribute(component);
        if (!FacesUtils.isEmpty(extAttribute)) {
        	componentJS.append(extAttribute);
        }
        componentJS.append("})");
		componentJS.append(");");
		
		// Cross-links container and field; both variables exist only after the two create calls
		// above.
		componentJS.append(containerID + ".component=" + itemID + ";");
		componentJS.append(itemID + ".mcontainer=" + containerID + ";");
		
		String parentID = RenderKitUtils.getVisibledParentIDForDesigntime(context,component);
		int index = RenderKitUtils.getVisibledIndexForDesigntime(context, component);
		// Adds the container under its visible designer parent at the computed visible index.
		componentJS.append("isc.MH.addComponent(" + parentID + "," + containerID + "," + index + ");");
		writer.write(componentJS.toString());
	}

	/**
	 * Empty override: nothing is written after the checkbox.
	 */
	@Override
	public void getEndTextToRender(MFacesContext context, MUIComponent component,String currentValue)
	throws IOException {

	}
	
	/**
	 * Alternative encoder that rejects null context or component with a localized
	 * NullPointerException, then writes whatever encodeFormItemForDesigntime produces for the
	 * component's tag name.
	 */
	public void encodeBegin2(MFacesContext context, MUIComponent component)
    throws IOException {

        if (context == null) {
            throw new NullPointerException(MessageUtils2.getExceptionMessageString(
                    "com.gallarel.form.faces.NULL_PARAMETERS_ERROR", new Object[] { "context" }));
        }
        if (component == null) {
            throw new NullPointerException(MessageUtils2.getExceptionMessageString(
                    "com.gallarel.form.faces.NULL_PARAMETERS_ERROR", new Object[] { "component" }));
        }

        MResponseWriter writer = context.getResponseWriter();
  
        StringBuffer componentJS = new StringBuffer();
        componentJS.append(RenderKitUtils.encodeFormItemForDesigntime(context, component, component.getTagName()));
        writer.write(componentJS.toString());
	}
}
