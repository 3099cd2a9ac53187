/*
 * Emits the design-time JavaScript that places a multi-file upload control on the form designer
 * canvas. encodeBegin passes the whole job to RenderKitUtils.encodeFormItemForDesigntime with the
 * editor type "SpinnerItem". encodeBegin2 builds the markup and script by hand: it creates an
 * MDMultiFileUpload container whose contents are a three-row table, then a Button that draws into
 * a div in the table's last row. It sets that button as the container's selectButton and adds the
 * container to its visible parent at the component's visible index. Each method collects its
 * script in a buffer and writes it to the response writer in a single call.
 */
package com.gallarel.form.render.designtime.basic;

import com.gallarel.form.faces.util.MessageUtils2;
import com.gallarel.form.model.component.basic.MultiFileUpload;
import com.gallarel.form.render.abstracts.BaseRenderer;
import com.gallarel.form.render.util.RenderKitUtils;
import com.gallarel.form.util.FormDesignerHelper;

import java.io.IOException;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MResponseWriter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MultiFileUploadRenderer extends BaseRenderer{
	
	/**
	 * Commons Logging log looked up by the category name "PageView" rather than by this class, so
	 * its output appears under that logger name.
	 */
	private static Log logger = LogFactory.getLog("PageView");
	
	/**
	 * Builds the upload container and its button by hand. A null context or component raises
	 * NullPointerException with a localized message before anything is written. Every id comes
	 * from the component's client id: with clientId "f:up", the button's ids are derived from
	 * "f:up_button".
	 */
	public void encodeBegin2(MFacesContext context, MUIComponent component) throws IOException {
        if (context == null) {
            throw new NullPointerException(MessageUtils2.getExceptionMessageString("com.gallarel.form.faces.NULL_PARAMETERS_ERROR", new Object[]{"context"}));
        }
        if (component == null) {
            throw new NullPointerException(MessageUtils2.getExceptionMessageString("com.gallarel.form.faces.NULL_PARAMETERS_ERROR", new Object[]{"component"}));
        }
        
        // The cast throws ClassCastException if this renderer is given a component that is not a
        // MultiFileUpload.
        MultiFileUpload multiFileUpload = (MultiFileUpload)component;
        
        MResponseWriter writer = context.getResponseWriter();
        
        StringBuffer componentJS = new StringBuffer();
        
        String clientId = multiFileUpload.getClientId(context);
        String itemID = RenderKitUtils.getMatrixComponentID(clientId);
        String buttonId = clientId  + "_button";
        String buttonID = RenderKitUtils.getMatrixComponentID(buttonId);
        String buttonDisplayId =  RenderKitUtils.getComponentDisplayId(buttonId);
        
        String width = RenderKitUtils.getComponentDefaultSizeForDesigntime(component,"TextItem","width");
        String height= RenderKitUtils.getComponentDefaultSizeForDesigntime(component,"TextItem","height");
        
        // The size is fixed at 200 by 60 pixels. The quotes are part of the value because width
        // and height are appended to the script below without quoting.
        width = "'200px'";
        height = "'60px'";
        
        	StringBuffer contents = new StringBuffer();
	        contents.append(RenderKitUtils.getComponentMaskForDesigntime());
	        
	        contents.append("<table id='" + clientId  + "_table'");
	        contents.append(" style='width:100%;height:100%;border-collapse:collapse;border-spacing:0;padding:0;margin:0;'");
	        contents.append(">");
	        
	        contents.append("<tr>");
	        contents.append("<td style='padding:0;height:22px;'>");
	          	contents.append(RenderKitUtils.getComponentMaskForDesigntime());
	        	// The file input covers its cell from behind (z-index -999). Its onclick forwards
	        	// the click to the designer component named itemID and returns false, which
	        	// cancels the browser's file chooser while the form is being designed.
	        	contents.append("<input type='file' " +
	        			"style='position:absolute;top:0;left:0;z-index:-999;width:100%;height:100%;margin:0;padding:0;'" +
	        			" onclick='"+itemID+".click();return false;'" +
	        			">");
	        contents.append("</div>");
	        contents.append("</td>");
	        contents.append("</tr>");
	        
	        contents.append("<tr>");
	        contents.append("<td style='height:2px;'>");
	        contents.append("</td>");
	        contents.append("</tr>");
	        
	        contents.append("<tr>");
	        contents.append("<td style='padding:0;'>");
		    // The id of this div is the Button's displayId, so the Button created below draws into
		    // the last table row.
		    contents.append("<div id='"+ buttonDisplayId + "' style='width:100%;height:100%;vertical-align:middle;' class='" + "matrixInline" +"'></div>");
	        contents.append("</td>");
	        contents.append("</tr>");
	        
	        contents.append("</table>");
	        
	        componentJS.append("isc.MDMultiFileUpload.create({");
	        componentJS.append("ID:'" + itemID + "'");
	        componentJS.append(",id:'" + clientId + "'");
	        componentJS.append(",name:'" + clientId + "'");
	        componentJS.append(",isMDComponent:true");
	        componentJS.append(",componentType:'"+component.getTagName()+"'");
	        componentJS.append(",width:" + width);
	        componentJS.append(",height:" + height);
	        // Every attribute this method writes uses single quotes, so the markup can sit inside
	        // this double-quoted literal without escaping.
	        componentJS.append(",contents:\"" + contents + "\"");
	        
	        String position = FormDesignerHelper.getFormLayoutType();
	        componentJS.append(",position:\"" + position + "\"");
	        componentJS.append("});");

	        componentJS.append("isc.Button.create({");
	        componentJS.append("ID:'" + buttonID + "'");
	        componentJS.append(",id:'" + buttonId + "'");
	        componentJS.append(",name:'" + buttonId + "'");
	        componentJS.append(",title:'添加'");
	        componentJS.append(",displayId:'" + buttonDisplayId + "'");
	        componentJS.append(",position:'relative'");
	        // The button is not drawn when it is created. It is drawn through its displayId and
	        // tied to the upload through selectButton.
	        componentJS.append(",autoDraw:false");
	        componentJS.append(",canFocus:false");
	        componentJS.append("});");
	        
	        // This has to come after both create calls, because it refers to both global ids.
	        componentJS.append(itemID + ".selectButton="+buttonID+";");
	        
	        String  parentID = RenderKitUtils.getVisibledParentIDForDesigntime(context,component) ;        
	        int index = RenderKitUtils.getVisibledIndexForDesigntime(context,component) ;
		    
	        // parentID and index place the upload among its visible siblings. The parent id is
	        // spliced in without quotes, so it is used as a JavaScript reference.
	        componentJS.append("isc.MH.addComponent(" + parentID + "," + itemID + "," + index + ");");
	        
	    writer.write(componentJS.toString());
	}
	
	/**
	 * Active design-time path. After the null checks, all markup and script come from the shared
	 * form-item encoder with the editor type "SpinnerItem".
	 */
	@Override
	public void encodeBegin(MFacesContext context, MUIComponent component) throws IOException {
        if (context == null) {
            throw new NullPointerException(MessageUtils2.getExceptionMessageString("com.gallarel.form.faces.NULL_PARAMETERS_ERROR", new Object[]{"context"}));
        }
        if (component == null) {
            throw new NullPointerException(MessageUtils2.getExceptionMessageString("com.gallarel.form.faces.NULL_PARAMETERS_ERROR", new Object[]{"component"}));
        }
        MResponseWriter writer = context.getResponseWriter();
        
        StringBuffer componentJS = new StringBuffer();
        
        componentJS.append(RenderKitUtils.encodeFormItemForDesigntime(context,component,"SpinnerItem"));
        writer.write(componentJS.toString());
	}

}
