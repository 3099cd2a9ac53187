/*
 * Emits design-time script that creates one isc.MDRichTextEditor directly, with no separate
 * container, sized from the "RichTextItem" defaults and positioned by the form layout type. It
 * then adds the editor under its visible parent at its visible index. Both arguments are
 * null-checked first, and the message names whichever argument is missing. getEndTextToRender
 * writes nothing.
 */
package com.gallarel.form.render.designtime.basic;

import com.gallarel.form.faces.util.MessageUtils2;
import com.gallarel.form.model.component.basic.RichText;
import com.gallarel.form.render.abstracts.AbstractRichTextRenderer;
import com.gallarel.form.render.util.RenderKitUtils;
import com.gallarel.form.util.FormDesignerHelper;

import java.io.IOException;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MResponseWriter;

public class RichTextRenderer extends AbstractRichTextRenderer {
	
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
        
		RichText richText = (RichText)component;
		String clientId = richText.getClientId(context);
		// itemID is the script variable name used both in create and in addComponent.
		String itemID = RenderKitUtils.getMatrixComponentID(clientId);
		StringBuffer componentJS = new StringBuffer();
        
        // Sizes are appended unquoted, so the defaults must already be valid script literals.
        String width = RenderKitUtils.getComponentDefaultSizeForDesigntime(component,"RichTextItem","width");
        String height = RenderKitUtils.getComponentDefaultSizeForDesigntime(component,"RichTextItem","height");
		
        // The editor itself is the designer component, hence isMDComponent on it and itemID, not a
        // container id, passed to addComponent.
        componentJS.append("isc.MDRichTextEditor.create({");                    		
        componentJS.append("ID:'"+itemID+"'");        
        componentJS.append(",id:'"+clientId+"'");
        componentJS.append(",name:'"+clientId+"'");
        componentJS.append(",isMDComponent:true");       
       
        componentJS.append(",componentType:'"+component.getTagName()+"'");
        componentJS.append(",width:"+width);
        componentJS.append(",height:"+height);
        // The layout type from FormDesignerHelper is written as the editor's position.
        String position = FormDesignerHelper.getFormLayoutType();
		componentJS.append(",position:\""+position+"\"");
        componentJS.append("});");
        
		// The visible parent and visible index decide where the editor is inserted in the
		// designer.
		String parentID = RenderKitUtils.getVisibledParentIDForDesigntime(context, component);
		int index = RenderKitUtils.getVisibledIndexForDesigntime(context, component);
		
        componentJS.append("isc.MH.addComponent("+parentID+","+itemID+","+index+");");            

		writer.write(componentJS.toString());
	}
	
	
	/**
	 * Writes nothing; the whole output comes from encodeBegin.
	 */
	@Override
	protected void getEndTextToRender(MFacesContext context, MUIComponent component,
			String currentValue) throws IOException {
	
	}
}
