/*
 * Writes, at design time, a script that creates an isc.MDImgButton from an ImageButton and
 * registers it with isc.MH.addComponent under its visible parent at its visible index. Unlike the
 * command button, each state flag is written as false unless it is explicitly true. Width and
 * height fall back to 18 when unset, and the image goes into src rather than icon. Context and
 * component must be non-null, since they are used without any check.
 */
package com.gallarel.form.render.designtime.basic;

import com.gallarel.form.core.util.FacesUtils;
import com.gallarel.form.model.component.basic.ImageButton;
import com.gallarel.form.render.abstracts.BaseRenderer;
import com.gallarel.form.render.util.RenderKitUtils;
import com.gallarel.form.util.FormDesignerHelper;

import java.io.IOException;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MResponseWriter;

import org.apache.commons.lang.StringUtils;

public class ImageButtonRenderer extends BaseRenderer {
	 
	 @Override
	public void encodeBegin(MFacesContext context, MUIComponent component)
			throws IOException {
		 MResponseWriter writer = context.getResponseWriter();
		 ImageButton button = (ImageButton) component;
		 // styleClass is read from the generic attribute map rather than from a typed getter, and
		 // is written as baseStyle only when non-empty.
		 String styleClass = (String) component.getAttributes().get("styleClass");
		 String clientId = button.getClientId(context);
		 String buttonType =  button.getButtonType();
		 String buttonID = RenderKitUtils.getMatrixComponentID(clientId); 
		 boolean isEnabled = RenderKitUtils.isEditableCurrentComponent(context, component);
		 boolean disabled = !isEnabled;
		   StringBuffer componentJS = new StringBuffer();
			    componentJS.append("isc.MDImgButton.create({");
			    componentJS.append("ID:\"" + buttonID + "\"");
			    componentJS.append(",id:\"" + clientId + "\"");
				componentJS.append(",name:\"" + clientId + "\"");
				componentJS.append(",isMDComponent:true");  
				componentJS.append(",componentType:" + "'" + component.getTagName() + "'");
				String position = FormDesignerHelper.getFormLayoutType();
				componentJS.append(",position:\"" + position + "\"");
				if(!FacesUtils.isEmpty(styleClass))
					componentJS.append(",baseStyle:\"" + styleClass + "\"");
				
				Boolean showDisabled = button.getShowDisabled();
				// Null counts as false for each state flag: a null or false showDisabled writes
				// showDisabled:false, while true writes nothing and leaves the client default in
				// place.
				if(showDisabled == null || !showDisabled){
					componentJS.append(",showDisabled:false");
				}
				Boolean showDisabledIcon = button.getShowDisabledIcon();
				if(showDisabledIcon == null || !showDisabledIcon){
					componentJS.append(",showDisabledIcon:false");
				}
				Boolean showDown = button.getShowDown();
				if(showDown == null || !showDown){
					componentJS.append(",showDown:false");
				}
				Boolean showDownIcon = button.getShowDownIcon();
				if(showDownIcon == null || !showDownIcon){
					componentJS.append(",showDownIcon:false");
				}
				Boolean showRollOver = button.getShowRollOver();
				if(showRollOver == null || !showRollOver){
					componentJS.append(",showRollOver:false");
				}
				Boolean showRollOverIcon = button.getShowRollOverIcon();
				if(showRollOverIcon == null || !showRollOverIcon){
					componentJS.append(",showRollOverIcon:false");
				}
				String width = RenderKitUtils.getComponentSizeValue(component, "width");
				// An empty width or height falls back to 18, so the button always gets explicit
				// dimensions; for example, a set width of 40 with no height writes width:40 and
				// height:18.
				if (!FacesUtils.isEmpty(width))
					componentJS.append(",width:" + width);	
				else
					componentJS.append(",width:18");	

				String height = RenderKitUtils.getComponentSizeValue(component, "height");
				if (!FacesUtils.isEmpty(height))
					componentJS.append(",height:" + height);	
				else
					componentJS.append(",height:18");	
				 String customIcon = button.getCustomIcon();
				 String iconClass = button.getIconClass();
				 // A custom icon takes precedence and is turned into a resource URL; an icon class
				 // is used only when it is empty, and with neither set no src is written.
				 if(StringUtils.isNotEmpty(customIcon)){
		    			componentJS.append(",src:\"" + RenderKitUtils.encodeResourceURL(context, customIcon) + "\"");
		    		}else if (!FacesUtils.isEmpty(iconClass)) {
		    			componentJS.append(",src:\"" + RenderKitUtils.getIconSRCFromClass(context, iconClass) + "\"");
					}
				 String extAttribute = RenderKitUtils.renderComponentExtetionAttribute(component);
		    		// Appended as it is, with no separator added, whereas the pass-through events
		    		// below get a leading comma.
		    		if(!FacesUtils.isEmpty(extAttribute))
		    			componentJS.append(extAttribute);
		    		//返回所有的事件
		        	String passThruAttr = RenderKitUtils.renderISCPassThruAttributes(context, writer, component, RenderKitUtils.ISC_JS_EVENT_ATTRIBUTES);
		        	if(!FacesUtils.isEmpty(passThruAttr))
		        		componentJS.append("," + passThruAttr);
		    		// Closing the create call before the addComponent statement means the object
		    		// named buttonID exists by the time it is added to its parent.
		    		componentJS.append("});");
					String parentID = RenderKitUtils.getVisibledParentIDForDesigntime(context, component);
					int index = RenderKitUtils.getVisibledIndexForDesigntime(context, component);
					componentJS.append("isc.MH.addComponent(" + parentID + "," + buttonID + "," + index + ");");	    		
			writer.write(componentJS.toString());
	 }
}
