/*
 * Renders nothing for a footer control at design time, because encodeBegin, encodeEnd and
 * encodeBeginWrap are empty overrides. The class only supplies div as its local name and hands
 * isAbsoluteLayout straight to AddWrapLayoutRenderer.
 */
package com.gallarel.form.render.designtime.layout;

import java.io.IOException;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;

public class FooterControlRenderer extends AddWrapLayoutRenderer {

	
	protected  String getLocalName(){
		return "div";
	}
	
	
	@Override
	public void encodeBegin(MFacesContext context, MUIComponent component)
			throws IOException {
		
	}
	@Override
	public void encodeEnd(MFacesContext context, MUIComponent component)
			throws IOException {
		
		
	}
	
	protected boolean isAbsoluteLayout(MUIComponent component){
		return super.isAbsoluteLayout(component);
	}


	@Override
	public void encodeBeginWrap(MFacesContext context, MUIComponent component)
			throws IOException {
	}
	
}
