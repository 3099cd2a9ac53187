/*
 * Writes, at design time, a script that creates an isc.MDButton from a CommandButton and then
 * registers it with isc.MH.addComponent under its visible parent at its visible index. encodeBegin
 * checks that context and component are non-null and hands off to encodeBegin2. encodeBegin2
 * builds the whole script in one buffer and writes it with a single call. Optional properties are
 * appended only when set, so client defaults apply otherwise, but the three icon-state flags are
 * always written.
 */
package com.gallarel.form.render.designtime.basic;

import com.gallarel.form.core.util.FacesUtils;
import com.gallarel.form.faces.util.MessageUtils2;
import com.gallarel.form.model.component.basic.CommandButton;
import com.gallarel.form.render.abstracts.BaseRenderer;
import com.gallarel.form.render.message.Messages;
import com.gallarel.form.render.util.RenderKitUtils;
import com.gallarel.form.util.FormDesignerHelper;

import java.io.IOException;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MResponseWriter;

import org.apache.commons.lang.StringUtils;

public class CommandButtonRenderer extends BaseRenderer {

	/**
	 * Builds the full MDButton script; encodeBegin below delegates to it.
	 */
	public void encodeBegin2(MFacesContext context, MUIComponent component)
			throws IOException {
		// The cast assumes this renderer is bound only to CommandButton components; any other
		// component type throws ClassCastException here.
		CommandButton button = (CommandButton) component;

		MResponseWriter writer = context.getResponseWriter();
		String styleClass = (String) component.getAttributes().get("styleClass");
		String clientId = button.getClientId(context);
		String customIcon = button.getCustomIcon();
		// buttonID is the script name the created object is bound to and is passed again to
		// isc.MH.addComponent, while the raw clientId goes into id and name.
		String buttonID = RenderKitUtils.getMatrixComponentID(clientId); 
		String iconClass = button.getIconClass();
		String title = (String) button.getValue();
		// The button value is run through the resource lookup, so a message key becomes its
		// localized text before it is placed in the title.
		title = Messages.getResourceString(title);
		
		StringBuffer componentJS = new StringBuffer(); 
		componentJS.append("isc.MDButton.create({");
		componentJS.append("ID:\"" + buttonID + "\"");
		componentJS.append(",id:\"" + clientId + "\"");
		componentJS.append(",name:\"" + clientId + "\"");
		componentJS.append(",isMDComponent:true");
		componentJS.append(",title:\"" + title + "\"");
		String position = FormDesignerHelper.getFormLayoutType();
		componentJS.append(",position:\"" + position + "\"");
		componentJS.append(",componentType:" + "'" + component.getTagName() + "'");
		
		// baseStyle is written only for a non-empty styleClass.
		if (!FacesUtils.isEmpty(styleClass)) {
			componentJS.append(",baseStyle:\"" + styleClass + "\"");
		}
		 // 宽度
		String width = RenderKitUtils.getComponentSizeValue(component, "width");
		// Width and height are written unquoted, as script values, and are left out entirely when
		// empty so the client default size applies.
		if (!FacesUtils.isEmpty(width))
			componentJS.append(",width:" + width);
		// 高度
		String height = RenderKitUtils.getComponentSizeValue(component, "height");
		if (!FacesUtils.isEmpty(height))
			componentJS.append(",height:" + height);
		//icon优先取CustomIcon；
		if (StringUtils.isNotEmpty(customIcon)) {
			componentJS.append(",icon:\"" + RenderKitUtils.encodeResourceURL(context, customIcon) + "\"");
		}else if (!FacesUtils.isEmpty(iconClass)) {
			// Reached only when customIcon is empty; the icon class is resolved to an image URL,
			// so both branches fill the same icon key.
			componentJS.append(",icon:\"" + RenderKitUtils.getIconSRCFromClass(context, iconClass) + "\"");
		}
		
		// The extension string is appended as it is, with no separator added, unlike the
		// pass-through events below, which get a leading comma.
		String extAttribute = RenderKitUtils.renderComponentExtetionAttribute(component);
		if (!FacesUtils.isEmpty(extAttribute))
			componentJS.append(extAttribute);
		
		Boolean showDisabled = button.getShowDisabled();
		// showDisabled, showDown and showRollOver are written only when explicitly false: null or
		// true leaves them out and the client default applies.
		if(showDisabled != null && !showDisabled) {
			componentJS.append(",showDisabled:false");
		}
		Boolean showDisabledIcon = button.getShowDisabledIcon();
		// The icon flags are always written, and only an explicit true gives true; for example, a
		// null showDownIcon yields showDownIcon:false.
		if(showDisabledIcon != null && showDisabledIcon) {
			componentJS.append(",showDisabledIcon:true");
		}else {
			componentJS.append(",showDisabledIcon:false");
		}
		Boolean showDown = button.getShowDown();
		if(showDown != null && !showDown) {
			componentJS.append(",showDown:false");
		}
		Boolean showDownIcon = button.getShowDownIcon();
		if(showDownIcon != null && showDownIcon) {
			componentJS.append(",showDownIcon:true");
		}else {
			componentJS.append(",showDownIcon:false");
		}
		Boolean showRollOver = button.getShowRollOver();
		if(showRollOver != null && !showRollOver) {
			componentJS.append(",showRollOver:false");
		}
		Boolean showRollOverIcon = button.getShowRollOverIcon();
		if(showRollOverIcon != null && showRollOverIcon) {
			componentJS.append(",showRollOverIcon:true");
		}else {
			componentJS.append(",showRollOverIcon:false");
		}
		//返回所有的事件
    	String passThruAttr = RenderKitUtils.renderISCPassThruAttributes(context, writer, component, RenderKitUtils.ISC_JS_EVENT_ATTRIBUTES);
    	if(!FacesUtils.isEmpty(passThruAttr))
    		componentJS.append("," + passThruAttr);
    	
		// The create call is closed before addComponent is appended, so the button object exists
		// when the next statement in the same string adds it to its parent.
		componentJS.append("});");
		String parentID = RenderKitUtils.getVisibledParentIDForDesigntime(context, component);
		int index = RenderKitUtils.getVisibledIndexForDesigntime(context, component);
		// parentID and buttonID are written bare, as script identifiers, and index as a number.
		componentJS.append("isc.MH.addComponent(" + parentID + "," + buttonID + "," + index + ");");
		
		writer.write(componentJS.toString());
	}

	@Override
	public void encodeBegin(MFacesContext context, MUIComponent component)
			throws IOException {
		 // Null context or component is rejected with a localized message before any output is
		 // written.
		 if (context == null) {
	            throw new NullPointerException(MessageUtils2.getExceptionMessageString("com.gallarel.form.faces.NULL_PARAMETERS_ERROR", new Object[]{"context"}));
	        }
	        if (component == null) {
	            throw new NullPointerException(MessageUtils2.getExceptionMessageString("com.gallarel.form.faces.NULL_PARAMETERS_ERROR", new Object[]{"component"}));
	        }
	      
	        encodeBegin2(context, component);
	}

}
