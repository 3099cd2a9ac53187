/*
 * Shows a diagram in the designer as an image widget that always uses the same cube icon.
 * encodeBegin checks its arguments and builds an isc.MDImg.create({...}) call. It sets the form's
 * layout type as position, adds the width and height only when given, and adds the widget to its
 * visible parent. It also registers a one-time page load handler that calls Matrix.autoDrawISCImg.
 * encodeEnd only repeats the null checks and writes nothing, so all output comes from encodeBegin.
 */
package com.gallarel.form.render.designtime.composite;

import com.gallarel.form.core.util.FacesUtils;
import com.gallarel.form.faces.util.MessageUtils2;
import com.gallarel.form.model.component.composite.Diagram;
import com.gallarel.form.render.abstracts.AbstractImageRenderer;
import com.gallarel.form.render.util.RenderKitUtils;
import com.gallarel.form.util.FormDesignerHelper;

import java.io.IOException;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MResponseWriter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DiagramRender extends AbstractImageRenderer {
	
	private static Log loggerM = LogFactory.getLog( "PageView" );

     /**
      * Only checks that neither argument is null; each failure throws a NullPointerException whose
      * message names the missing argument.
      */
     @Override
    public void encodeEnd(MFacesContext context, MUIComponent component) 
            throws IOException{
        if (context == null){
        	throw new NullPointerException(MessageUtils2.getExceptionMessageString("com.sun.faces.NULL_PARAMETERS_ERROR",
                    new Object[] { "context" }));
        }

        if (component == null){
            throw new NullPointerException(MessageUtils2.getExceptionMessageString(
                "com.sun.faces.NULL_PARAMETERS_ERROR", new Object[] { "component" }));    
        }

    }
    
	
	/**
     * 初始化html等标签的编写内容
     */
    @Override
    public void encodeBegin(MFacesContext context, MUIComponent component) 
            throws IOException {
        MResponseWriter writer = null;

        //
        // Perform correctness checks
        //
        if (context == null) {
        	throw new NullPointerException(MessageUtils2.getExceptionMessageString("com.sun.faces.NULL_PARAMETERS_ERROR", new Object[] { "context" }));
        }

        if (component == null) {
        	throw new NullPointerException(MessageUtils2.getExceptionMessageString("com.sun.faces.NULL_PARAMETERS_ERROR", new Object[] { "component" }));
        }

        //
        // Render the beginning of the UIComponent
        //
        writer = context.getResponseWriter();
        // The assert is checked only when assertions are enabled; otherwise a null writer shows up
        // as an exception at the final write.
        assert (writer != null);
     
        Diagram image = (Diagram) component;
        String clientId = image.getClientId(context);
        String itemID = RenderKitUtils.getMatrixComponentID(clientId);
        
        // The image does not depend on the diagram's attributes: every diagram shows this icon.
        // The path goes through encodeResourceURL before being quoted.
        String src = "/resource/images/form/designer/component/cube_blue.png";
        src = "/resource/images/form/designer/component/cube_blue.png";
        
        StringBuffer componentJS = new StringBuffer();	
		componentJS.append("isc.MDImg.create({");
		
		componentJS.append("ID:\"" + itemID + "\"");
		componentJS.append(",id:\"" + clientId + "\"");
		componentJS.append(",name:\"" + clientId + "\"");
		componentJS.append(",isMDComponent:true");
		componentJS.append(",componentType:'" + component.getTagName() + "'");
		
		// Position comes from the form-wide layout type, not a fixed "relative" value.
		String position = FormDesignerHelper.getFormLayoutType();
		componentJS.append(",position:\"" + position + "\"");
		
		if(src != null && src.trim().length()>0)
			componentJS.append(",src:\"" + RenderKitUtils.encodeResourceURL(context,src)+"\"");
		
		// An empty width or height is left out entirely rather than defaulted.
		String width = RenderKitUtils.getComponentSizeValue(component,"width");
		if(!FacesUtils.isEmpty(width))
			componentJS.append(",width:"+width);
		
		String height = RenderKitUtils.getComponentSizeValue(component,"height");
		if(!FacesUtils.isEmpty(height))
			componentJS.append(",height:"+height);
		
		// A constant image type string is written as is.
		String imageType = "nomal";
		componentJS.append(",imageType:\"" + imageType + "\"");
		
        boolean autoDrawImg = true;
		
		componentJS.append("});");
		
		//append components to current layout
		String parentID = RenderKitUtils.getVisibledParentIDForDesigntime(context,component);
		int index = RenderKitUtils.getVisibledIndexForDesigntime(context,component);
		// Written after the create call so that itemID already refers to the widget.
		componentJS.append("isc.MH.addComponent(" + parentID + "," + itemID + "," + index + ");");
		
		// FIRE_ONCE runs the draw call for this image a single time after the page loads.
		if(autoDrawImg){
			componentJS.append("isc.Page.setEvent(\"load\",");
			componentJS.append("\"Matrix.autoDrawISCImg(" + itemID + ")\",isc.Page.FIRE_ONCE);");
		}
		
		writer.write(componentJS.toString());
    
    }
    
}
