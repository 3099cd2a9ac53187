/*
 * Writes a design-time script fragment that creates a horizontal container with an empty members
 * array, then registers it under its visible parent. The whole fragment is built in encodeBegin
 * and written in one call, and encodeEnd and encodeBeginWrap write nothing. Tag and local names
 * are both div.
 */
package com.gallarel.form.render.designtime.layout;

import com.gallarel.form.model.component.layout.HorizontalContainer;
import com.gallarel.form.render.util.RenderKitUtils;

import java.io.IOException;
import java.util.List;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MResponseWriter;

public class HorizontalContainerRenderer extends AddWrapLayoutRenderer{

	List<String> middleExcludes;
	
	protected String getLocalName(){
		return "div";
	}
	protected String getAddTagName(){
		return "div";
	}
	

	@Override
	public void encodeBegin(MFacesContext context, MUIComponent component) throws IOException {
		
		String clientId =component.getClientId(context);
		String itemID = RenderKitUtils.getMatrixComponentID(clientId);
		
		
		StringBuffer componentJS = new StringBuffer();
		// Throws ClassCastException for any component that is not a HorizontalContainer.
		HorizontalContainer  horizontalContainer = ((HorizontalContainer)component);
		componentJS.append("isc.MDHorizontalContainer.create({");
		componentJS.append(LayoutRenderHelper.renderHorizontalContainerAttributes(context, horizontalContainer));
		// The fragment gives the container no members of its own. The comma joins this entry to
		// the rendered attributes.
		componentJS.append(",members:[]");
		componentJS.append(" });");
		
		
		// itemID, derived from the client ID, names the created container in the addComponent
		// statement. That statement is appended after the create call.
		String parentID = RenderKitUtils.getVisibledParentIDForDesigntime(context, component);
		int index=RenderKitUtils.getVisibledIndexForDesigntime(context,component);
		componentJS.append("isc.MH.addComponent("+parentID+","+itemID+","+index+");");
		MResponseWriter writer = context.getResponseWriter();
		writer.write(componentJS.toString());
	}

	
	public void encodeEnd(MFacesContext context, MUIComponent component) throws IOException {
	}


	@Override
	public void encodeBeginWrap(MFacesContext context, MUIComponent component)
			throws IOException {
		
	}

}
