/*
 * Renders a relative layout as the designer's root. It sets the designer background, adds a
 * full-size MDHStack with no members to MMatrixDesignerContent, makes it the root component and
 * redraws it on each page resize. It takes no parent or visible index and makes no addComponent
 * call. encodeEnd and the wrap step are inherited from AddWrapLayoutRenderer, and getFixAttributes
 * returns null.
 */
package com.gallarel.form.render.designtime.layout;

import com.gallarel.form.model.component.layout.UIRelativeLayout;
import com.gallarel.form.render.util.RenderKitUtils;

import java.io.IOException;
import java.util.Map;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MResponseWriter;

public class UIRelativeLayoutRenderer extends AddWrapLayoutRenderer {

	@Override
	protected String getLocalName() {
		return "div";
	}
	
	@Override
	public void encodeBegin(MFacesContext context, MUIComponent component) throws IOException {
		
		UIRelativeLayout layout = (UIRelativeLayout)component;	
		
		StringBuffer componentJS = new StringBuffer();

		String clientId = layout.getClientId(context);
	    String componentID = RenderKitUtils.getMatrixComponentID(clientId);
			
		componentJS.append("MMatrixDesignerContent.setBackgroundColor('#e5e5e5');");
		componentJS.append("MMatrixDesignerContent.addMember(isc.MDHStack.create({");

		// Identifiers are single-quoted here, unlike the double quotes used for them in the other
		// designer renderers.
		componentJS.append("ID:'" + componentID+"'");
		componentJS.append((new StringBuilder(",id:'")).append(clientId).append("'").toString());
		componentJS.append((new StringBuilder(",name:'")).append(clientId).append("'").toString());
		
		componentJS.append(",overflow:'auto'");
		componentJS.append(",height:'100%'");
		componentJS.append(",width:'100%'");
		// The root cannot be focused, resized or moved by dragging, but it accepts drops.
		componentJS.append(",canFocus:false");
		componentJS.append(",canDragResize:false");
		componentJS.append(",canDragReposition:false");
		componentJS.append(",backgroundColor:'#ffffff'");
		componentJS.append(",canAcceptDrop:true");
		componentJS.append(",mlayout:'relative'");
		
		componentJS.append(",members:[]");

		componentJS.append("}));");
		
		componentJS.append("isc.MH.setRootComponent("+componentID+");");
		// A function that calls redraw() is passed to setEvent, so the root is redrawn on each resize.
		componentJS.append("isc.Page.setEvent(isc.EH.RESIZE,function(){"+componentID+".redraw();},null);");
		
		MResponseWriter writer = context.getResponseWriter();
		writer.write(componentJS.toString());		

	}
	
	@Override
	protected Map<String, String> getFixAttributes(MUIComponent component) {
		return null;
	}

}
