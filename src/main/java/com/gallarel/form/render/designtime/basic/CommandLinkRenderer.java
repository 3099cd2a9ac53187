/*
 * Writes, at design time, a script that creates an isc.MDLink for a CommandLink and adds it to its
 * visible parent at its visible index. The link's contents are a designer mask followed by an
 * anchor that shows the link's localized value. encodeEnd and renderAsActive are overridden with
 * empty bodies, so everything the link emits at design time comes from encodeBegin.
 */
package com.gallarel.form.render.designtime.basic;

import com.gallarel.form.faces.renderkit.html_basic.LinkRenderer2;
import com.gallarel.form.faces.util.MessageUtils2;
import com.gallarel.form.model.component.basic.CommandLink;
import com.gallarel.form.render.message.Messages;
import com.gallarel.form.render.util.RenderKitUtils;
import com.gallarel.form.util.FormDesignerHelper;

import java.io.IOException;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MResponseWriter;

import org.apache.commons.lang.StringEscapeUtils;

public class CommandLinkRenderer extends LinkRenderer2 {

	 private static final String SCRIPT_STATE ="com.gallarel.form.faces.scriptState";
	
	@Override
	public void encodeBegin(MFacesContext context, MUIComponent component)
			throws IOException {
		  MResponseWriter writer = null;
	        if (context == null) {
	            throw new NullPointerException(MessageUtils2.getExceptionMessageString("com.sun.faces.NULL_PARAMETERS_ERROR", new Object[]{"context"}));
	        }
	        if (component == null) {
	            throw new NullPointerException(MessageUtils2.getExceptionMessageString("com.sun.faces.NULL_PARAMETERS_ERROR", new Object[]{"component"}));
	        }
        	writer = context.getResponseWriter();
        // The assert is checked only when assertions are enabled; otherwise a null writer fails at
        // the final write.
        assert(writer != null);
		CommandLink commandLink = (CommandLink)component;
		String clientId = commandLink.getClientId(context);
		String itemID = RenderKitUtils.getMatrixComponentID(clientId);

		StringBuffer componentJS = new StringBuffer();
		componentJS.append("isc.MDLink.create({");
		componentJS.append("ID:\"" + itemID + "\"");
		componentJS.append(",id:\"" + clientId + "\"");
		componentJS.append(",name:\"" + clientId + "\"");
		componentJS.append(",isMDComponent:true");
		componentJS.append(",componentType:" + "'" + component.getTagName() + "'");
		String position = FormDesignerHelper.getFormLayoutType();
		componentJS.append(",position:\"" + position + "\"");
	
		// Unlike the button, width and height are always written; both are looked up under the
		// MDLink type name.
		String width = RenderKitUtils.getComponentDefaultSizeForDesigntime(component, "MDLink", "width");
		String height = RenderKitUtils.getComponentDefaultSizeForDesigntime(component, "MDLink", "height");
		componentJS.append(",width:" + width);
		componentJS.append(",height:" + height);
		String displayValue = "";
		// A null value becomes the empty string, so the resource lookup never receives null.
		Object valueObj = commandLink.getValue();
		if(valueObj != null) 
			displayValue = valueObj.toString();
		 displayValue = Messages.getResourceString(displayValue);
		StringBuffer contentsSB = new StringBuffer();
		contentsSB.append(RenderKitUtils.getComponentMaskForDesigntime());
		// The anchor names the created object by itemID as its event proxy, and its void href
		// keeps a click from navigating.
		contentsSB.append("<a eventProxy='" + itemID + "' href='javascript:void(0);'>");
		contentsSB.append(StringEscapeUtils.escapeJavaScript(displayValue));
		contentsSB.append("</a>");
		// contents is double-quoted, so the HTML uses only single quotes; the display text is
		// escaped for the double-quoted script string.
		componentJS.append(",contents:\"" + contentsSB.toString() + "\"");
		
		componentJS.append("});");
		String parentID = RenderKitUtils.getVisibledParentIDForDesigntime(context, component);
		int index = RenderKitUtils.getVisibledIndexForDesigntime(context, component);
		componentJS.append("isc.MH.addComponent(" + parentID + "," + itemID + "," + index + ");");
		
		writer.write(componentJS.toString());
	}

	/**
	 * Left empty, so nothing beyond the script from encodeBegin is written for an active link.
	 */
	protected void renderAsActive(MFacesContext context, MUIComponent component)
			throws IOException {
		 
	}
	 /**
	  * Left empty because encodeBegin already writes the complete create and addComponent script.
	  */
	 @Override
	public void encodeEnd(MFacesContext context, MUIComponent component)
			throws IOException {
		
	 }
}
