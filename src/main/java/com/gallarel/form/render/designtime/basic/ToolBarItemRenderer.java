/*
 * Emits design-time script that creates an isc.MDToolStripButton for a toolbar item and adds it
 * under its visible parent at its visible index. encodeBegin null-checks both arguments, writes
 * the button's identifiers, and then appends optional properties only when they are set. Null,
 * blank or unchanged values are skipped, so omitted properties keep the client class's own
 * defaults. showDisabledIcon and showDownIcon are the exception: both are always written, as false
 * unless explicitly true. Prompt and title are resolved through Messages.getResourceString before
 * output.
 */
package com.gallarel.form.render.designtime.basic;

import com.gallarel.form.core.util.FacesUtils;
import com.gallarel.form.faces.util.MessageUtils2;
import com.gallarel.form.model.component.basic.ToolBarItem;
import com.gallarel.form.render.abstracts.BaseRenderer;
import com.gallarel.form.render.message.Messages;
import com.gallarel.form.render.util.RenderKitUtils;

import java.io.IOException;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MResponseWriter;

import org.apache.commons.lang.StringUtils;

public class ToolBarItemRenderer extends BaseRenderer  {

	@Override
	public void encodeBegin(MFacesContext context, MUIComponent component)
	  	throws IOException {
		
		// A null argument ends rendering with a NullPointerException before any output is written.
		if (context == null) {
			throw new NullPointerException(MessageUtils2
					.getExceptionMessageString(
							"com.sun.faces.NULL_PARAMETERS_ERROR",
							new Object[] { "context" }));
		}
		if (component == null) {
			throw new NullPointerException(MessageUtils2
					.getExceptionMessageString(
							"com.sun.faces.NULL_PARAMETERS_ERROR",
							new Object[] { "component" }));
		}

		MResponseWriter writer = context.getResponseWriter();
        assert(writer != null);
        
    	ToolBarItem item = (ToolBarItem)component;
        String clientId = component.getClientId(context);
        String itemID = RenderKitUtils.getMatrixComponentID(clientId);		
        
        StringBuffer componentJS = new StringBuffer();

        // The button itself is the designer component, with no container, so itemID is what
        // addComponent receives at the end.
        componentJS.append("isc.MDToolStripButton.create({");         
        componentJS.append("ID:\""+itemID+"\"");
        componentJS.append(",id:\""+clientId+"\"");
        componentJS.append(",name:\""+clientId+"\"");           
        componentJS.append(",isMDComponent:true");
        componentJS.append(",componentType:'"+component.getTagName()+"'");
        
        String customIcon = item.getCustomIcon();
        String iconClass = ((ToolBarItem) component).getIconClass();
        // customIcon wins over iconClass; if both are set, only the custom icon is written, as a
        // resource URL, and the class lookup runs only when customIcon is empty.
        if (StringUtils.isNotEmpty(customIcon)) {
        	componentJS.append(",icon:\""+RenderKitUtils.encodeResourceURL(context,customIcon)+"\"");
        }else if (!FacesUtils.isEmpty(iconClass)) {
        	String iconSrc = RenderKitUtils.getIconSRCFromClass(context,iconClass);
            componentJS.append(",icon:\""+iconSrc+"\"");
        }
        
		String iconAlign = item.getIconAlign();         
		// The blank check trims first, so an attribute of only spaces is skipped like null.
		if (iconAlign != null && iconAlign.trim().length() > 0) {
            componentJS.append(",iconAlign: \"" + iconAlign + "\"");
        }		

		String iconOrientation = item.getIconOrientation();         
		if (iconOrientation != null && iconOrientation.trim().length() > 0) {
            componentJS.append(",iconOrientation: \"" + iconOrientation + "\"");
        }

		// Written only when positive and as a quoted string, so a size of 16 emits iconSize: "16",
		// while 0 or null emits nothing.
		Integer iconSize = item.getIconSize();         
		if (iconSize != null && iconSize > 0) {
            componentJS.append(",iconSize: \"" + iconSize + "\"");
        }
		
		Integer iconSpacing = item.getIconSpacing();         
		if (iconSpacing != null && iconSpacing > 0) {
            componentJS.append(",iconSpacing: \"" + iconSpacing + "\"");
        }
        
        // Only a disabled button gets the property; an enabled one leaves it out.
        boolean disabled = item.isDisabled();   
        if (disabled) {
            componentJS.append(",disabled: true");
        }
		
        String actionType = item.getActionType();
		if (actionType != null && actionType.trim().length() > 0) {
            componentJS.append(",actionType: \"" + actionType + "\"");
        }
		
		String prompt = item.getPrompt();
		if (prompt != null && prompt.trim().length() > 0) {
			// The prompt is treated as a resource key, and the resolved text goes inside double
			// quotes.
			prompt = Messages.getResourceString(prompt);
            componentJS.append(",prompt: \"" + prompt + "\"");
        }
		
		// The title comes from the component value; a non-blank value must be a String for the
		// cast before lookup.
		Object title = item.getValue();
		if (title != null && title.toString().trim().length() > 0) {
		    title = Messages.getResourceString((String) title);
            componentJS.append(",title: \"" + title + "\"");
        }
		
		String titleStyle = item.getTitleStyle();
		if (titleStyle != null && titleStyle.trim().length() > 0) {
            componentJS.append(",titleStyle: \"" + titleStyle + "\"");
        }
		
		String radioGroup = item.getRadioGroup();
		if (radioGroup != null && radioGroup.trim().length() > 0) {
            componentJS.append(",radioGroup: \"" + radioGroup + "\"");
        }
		
		// autoFit is written only when explicitly false; null or true leaves it out.
		Boolean autoFit = item.isAutoFit();
		if (autoFit != null && !autoFit) {
            componentJS.append(",autoFit:" + autoFit);
        }
		
		Boolean showDisabled = item.isShowDisabled();
		if (showDisabled != null && !showDisabled) {
            componentJS.append(",showDisabled:" + false);
        }
		
		// Always written: true only for an explicit true, and false for both null and false.
		Boolean showDisabledIcon = item.isShowDisabledIcon();
		if (showDisabledIcon != null && showDisabledIcon) {
            componentJS.append(",showDisabledIcon:" + showDisabledIcon);
        }else {
            componentJS.append(",showDisabledIcon:false" );
        }
		
		// showDown is written only when explicitly false.
		Boolean showDown = item.isShowDown();
		if (showDown != null && !showDown) {
            componentJS.append(",showDown:false");
        }
		
		// Always written, like showDisabledIcon: true only for an explicit true, otherwise false.
		Boolean showDownIcon = item.isShowDownIcon();
		if (showDownIcon != null && showDownIcon) {
            componentJS.append(",showDownIcon:" + showDownIcon);
        }else {
            componentJS.append(",showDownIcon:false");
        }
		
		// selected and showSelectedIcon are written only when explicitly true.
		Boolean selected = item.isSelected();
		if (selected != null && selected) {
            componentJS.append(",selected:" + selected);
        }
		
		Boolean showSelectedIcon = item.isShowSelectedIcon();
		if (showSelectedIcon != null && showSelectedIcon) {
            componentJS.append(",showSelectedIcon:" + showSelectedIcon);
        }
		
		// showTitle is written only when explicitly false.
		Boolean showTitle = item.isShowTitle();
		if (showTitle != null && !showTitle) {
            componentJS.append(",showTitle:" + showTitle);
        }
		
		String state = item.getState();
		if (state != null && state.trim().length() > 0) {
            componentJS.append(",state: \"" + state + "\"");
        }
		
		// Extension attributes are appended verbatim as the last properties before the config
		// closes.
		String extAttribute = RenderKitUtils.renderComponentExtetionAttribute(component);
		if (!FacesUtils.isEmpty(extAttribute)) {
				componentJS.append(extAttribute); 
		}

        componentJS.append(" });");      

        //加载到画布容器中
		String parentID = RenderKitUtils.getVisibledParentIDForDesigntime(context, component);
		// The visible parent and the index among visible siblings decide where the button is
		// inserted on the canvas.
		int index = RenderKitUtils.getVisibledIndexForDesigntime(context, component);
		
        componentJS.append("isc.MH.addComponent("+parentID+","+itemID+","+index+");");           
		
        // The create and insertion statements go out together in one write.
        writer.write(componentJS.toString());
 
	}
	
}
