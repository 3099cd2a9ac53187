/*
 * Emits the designer preview of a file upload component as script text on the response writer.
 * encodeBegin passes the component's tag name to RenderKitUtils.encodeFormItemForDesigntime and
 * writes the string it returns. encodeBegin2 builds the script itself: it creates an
 * isc.MDFileUpload widget, then registers it under its visible parent at its visible index. Both
 * methods reject a null context or component before they fetch the writer.
 */
package com.gallarel.office.custom.component;

import com.gallarel.form.faces.util.MessageUtils2;
import com.gallarel.form.render.abstracts.BaseRenderer;
import com.gallarel.form.render.util.RenderKitUtils;
import com.gallarel.form.util.FormDesignerHelper;

import java.io.IOException;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MResponseWriter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Design-time renderer for the file upload component.*/
public class FileUploadDRender extends BaseRenderer {

    private static Log logger=LogFactory.getLog("PageView");
    
    /**
     * The whole result is one JavaScript string written in a single call, so the create call and
     * the addComponent call always reach the client together and in that order.
     */
    public void encodeBegin2(MFacesContext context, MUIComponent component) throws IOException {
    	 MResponseWriter writer=null;
        if (context==null) {
            throw new NullPointerException(MessageUtils2.getExceptionMessageString("com.gallarel.form.faces.NULL_PARAMETERS_ERROR", new Object[]{"context"}));
        }
        if (component==null) {
            throw new NullPointerException(MessageUtils2.getExceptionMessageString("com.gallarel.form.faces.NULL_PARAMETERS_ERROR", new Object[]{"component"}));
        }
        writer=context.getResponseWriter();
        
        String clientId=component.getClientId(context);
        // The converted id is used as the widget's ID and as the variable name in the input's
        // onclick handler, while the raw client id fills both id and name.
        String itemID=RenderKitUtils.getMatrixComponentID(clientId);
        StringBuffer componentJS=new StringBuffer();
        componentJS.append("isc.MDFileUpload.create({");
        componentJS.append("ID:\"" + itemID + "\"");
        componentJS.append(",id:\"" + clientId + "\"");
        componentJS.append(",name:\"" + clientId + "\"");
        componentJS.append(",isMDComponent:true");
        componentJS.append(",componentType:'" + component.getTagName() + "'");
        
        String position=FormDesignerHelper.getFormLayoutType();
		componentJS.append(",position:\"" + position + "\"");
		// Width is looked up under the "MDFileUpload" key, but height at 47 uses the "TextItem"
		// key, so the upload preview is as tall as a text item.
		String width=RenderKitUtils.getComponentDefaultSizeForDesigntime(component, "MDFileUpload", "width");
		String height=RenderKitUtils.getComponentDefaultSizeForDesigntime(component, "TextItem", "height");
		componentJS.append(",width:" + width);
		componentJS.append(",height:" + height);
		StringBuffer contents=new StringBuffer();
		contents.append("<div style='text-align:center;width:100%;height:100%;'>");
		contents.append(RenderKitUtils.getComponentMaskForDesigntime());
		// The file input sits behind the mask at z-index -999, and its onclick calls the widget's
		// click() and returns false, so a click in the designer does not open the browser's file
		// picker.
		contents.append("<input type='file' style='position:absolute;top:0;left:0;z-index:-999;width:100%;height:100%;margin:0;padding:0;' onclick='" + itemID + ".click();return false;'>");
		 contents.append("</div>");
		// The HTML uses only single quotes so that it can sit inside this double-quoted JavaScript
		// string without ending it early.
		componentJS.append(",contents:\"" + contents + "\"");
		componentJS.append("});");
        
        String parentID=RenderKitUtils.getVisibledParentIDForDesigntime(context, component);
        int index=RenderKitUtils.getVisibledIndexForDesigntime(context, component);
        // The widget is created earlier in the same script, so the variable named by itemID exists
        // when addComponent runs.
        componentJS.append("isc.MH.addComponent(" + parentID + "," + itemID + "," + index + ");");
        writer.write(componentJS.toString());
     
    }
    
    
    public void encodeBegin(MFacesContext context, MUIComponent component) throws IOException {
    	if (context==null) {
            throw new NullPointerException(MessageUtils2.getExceptionMessageString("com.gallarel.form.faces.NULL_PARAMETERS_ERROR", new Object[]{"context"}));
        }
        if (component==null) {
            throw new NullPointerException(MessageUtils2.getExceptionMessageString("com.gallarel.form.faces.NULL_PARAMETERS_ERROR", new Object[]{"component"}));
        }
        MResponseWriter writer=context.getResponseWriter();
        StringBuffer componentJS = new StringBuffer();
        componentJS.append(RenderKitUtils.encodeFormItemForDesigntime(context, component, component.getTagName()));
        writer.write(componentJS.toString());
    }

}
