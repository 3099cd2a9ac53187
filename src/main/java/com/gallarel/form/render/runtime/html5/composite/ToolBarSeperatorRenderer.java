/*
 * Writes an empty line-break div named by the client id when the separator's isNewLine flag is
 * true; otherwise it writes nothing.
 */
package com.gallarel.form.render.runtime.html5.composite;

import com.gallarel.form.model.component.basic.ToolBarSeperator;
import com.gallarel.form.render.abstracts.BaseRenderer;

import java.io.IOException;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MResponseWriter;

public class ToolBarSeperatorRenderer  extends BaseRenderer{

	@Override
	public void  encodeBegin(MFacesContext context, MUIComponent component) throws IOException {
	 
			ToolBarSeperator toolBarSeperator = (ToolBarSeperator) component;
			// A null isNewLine counts as false, so the separator then produces no markup.
			if(toolBarSeperator.getIsNewLine()!=null&&toolBarSeperator.getIsNewLine()){
				MResponseWriter writer = context.getResponseWriter();
		 
				StringBuilder htmlBuilder = new StringBuilder(100);
		 
				htmlBuilder.append("<div ");

				// The element is identified through its name attribute only and carries no id
				// attribute.
				htmlBuilder.append("name=\"").append(component.getClientId(context)).append("\"");

				htmlBuilder.append(" class=\"query-form-line-break\" ></div>");
				 
				writer.write(htmlBuilder.toString());
				 
					 return;
					 
			}
		 
	 
	}
	
}
