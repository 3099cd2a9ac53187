/*
 * Renders a FileUpload at design time in two ways. The overridden encodeBegin writes a form item
 * through the shared design-time encoder, using the SpinnerItem type. encodeBegin2 instead builds
 * an isc.MDFileUpload script whose contents are a designer mask and a hidden file input, followed
 * by isc.MH.addComponent under the visible parent at the visible index. Both reject a null context
 * or component before writing.
 */
package com.gallarel.form.render.designtime.basic;

import com.gallarel.form.faces.util.MessageUtils2;
import com.gallarel.form.model.component.basic.FileUpload;
import com.gallarel.form.render.abstracts.BaseRenderer;
import com.gallarel.form.render.util.RenderKitUtils;
import com.gallarel.form.util.FormDesignerHelper;

import java.io.IOException;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MResponseWriter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FileUploadRenderer extends BaseRenderer {

	 private static Log logger = LogFactory.getLog("PageView");	
	
	/**
	 * Repeats the null checks, so it can be called on its own without going through encodeBegin.
	 */
	public void encodeBegin2(MFacesContext context, MUIComponent component)
			throws IOException {
		 if (context == null) {
	            throw new NullPointerException(MessageUtils2.getExceptionMessageString("com.gallarel.form.faces.NULL_PARAMETERS_ERROR", new Object[]{"context"}));
	        }
	        if (component == null) {
	            throw new NullPointerException(MessageUtils2.getExceptionMessageString("com.gallarel.form.faces.NULL_PARAMETERS_ERROR", new Object[]{"component"}));
	        }
	      
	        MResponseWriter writer = context.getResponseWriter();
	        FileUpload fileUpload = (FileUpload)component;
	
			String clientId = fileUpload.getClientId(context);
			String itemID = RenderKitUtils.getMatrixComponentID(clientId); 
	        
	        StringBuffer componentJS = new StringBuffer();
	        componentJS.append("isc.MDFileUpload.create({");
	        componentJS.append("ID:\"" + itemID + "\"");
	        componentJS.append(",id:\"" + clientId + "\"");
	        componentJS.append(",name:\"" + clientId + "\"");
			componentJS.append(",isMDComponent:true");  
			componentJS.append(",componentType:" + "'" + component.getTagName() + "'");
			String position = FormDesignerHelper.getFormLayoutType();
			componentJS.append(",position:\"" + position + "\"");
			
			// Width uses the MDFileUpload default, but height is taken from the TextItem default
			// rather than the MDFileUpload one.
			String width = RenderKitUtils.getComponentDefaultSizeForDesigntime(component, "MDFileUpload", "width");
			String height = RenderKitUtils.getComponentDefaultSizeForDesigntime(component, "TextItem", "height");
			componentJS.append(",width:" + width);
			componentJS.append(",height:" + height);
			StringBuffer contents = new StringBuffer();
			// The contents go inside a double-quoted script string, so every attribute in this
			// HTML uses single quotes.
			contents.append("<div style='text-align:center;width:100%;height:100%;'>");
			contents.append(RenderKitUtils.getComponentMaskForDesigntime());
			// The file input fills the box behind the mask at z-index -999; its onclick calls
			// click() on the created object and returns false, which stops the browser's own file
			// dialog.
			contents.append("<input type='file' style='position:absolute;top:0;left:0;z-index:-999;width:100%;height:100%;margin:0;padding:0;' onclick='" + itemID + ".click();return false;'>");
			contents.append("</div>");
			componentJS.append(",contents:\"" + contents + "\"");

			componentJS.append("});");
			String parentID = RenderKitUtils.getVisibledParentIDForDesigntime(context, component);
			int index = RenderKitUtils.getVisibledIndexForDesigntime(context, component);
			// Appended after the create call, so the object named itemID exists before it is added
			// to its parent.
			componentJS.append("isc.MH.addComponent(" + parentID + "," + itemID + "," + index + ");");
			
			 writer.write(componentJS.toString());
	}

	@Override
	public void encodeBegin(MFacesContext context, MUIComponent component)
			throws IOException {
		 if (context == null) {
	            throw new NullPointerException(MessageUtils2.getExceptionMessageString("com.gallarel.form.faces.NULL_PARAMETERS_ERROR", new Object[]{"context"}));
	        }
	        if (component == null) {
	            throw new NullPointerException(MessageUtils2.getExceptionMessageString("com.gallarel.form.faces.NULL_PARAMETERS_ERROR", new Object[]{"component"}));
	        }
	      
	        MResponseWriter writer = context.getResponseWriter();
	        StringBuffer componentJS = new StringBuffer();
	        // Passes SpinnerItem, not a file type, to the shared encoder, so the item is drawn as
	        // a spinner-type form item in the designer.
	        componentJS.append(RenderKitUtils.encodeFormItemForDesigntime(context, component,"SpinnerItem"));
	        writer.write(componentJS.toString());
		
	}
}
