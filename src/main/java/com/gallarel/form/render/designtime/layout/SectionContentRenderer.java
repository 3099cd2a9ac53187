/*
 * Writes nothing for section content at design time, because encodeBegin, encodeEnd and
 * encodeBeginWrap are all empty overrides. The remaining members only supply div as the local and
 * tag names and pass isAbsoluteLayout to AddWrapLayoutRenderer.
 */
package com.gallarel.form.render.designtime.layout;

import java.io.IOException;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;

public class SectionContentRenderer extends AddWrapLayoutRenderer {

	protected  String getLocalName(){
		return "div";
	}
	
	@Override
	public void encodeBegin(MFacesContext context, MUIComponent component)
			throws IOException {
		
	}
	
	protected  String getAddTagName(){
		return "div";
	}
	
	protected boolean isAbsoluteLayout(MUIComponent component){
		return super.isAbsoluteLayout(component);
	}
	
	 
	public void encodeEnd(MFacesContext context, MUIComponent component)
			throws IOException {
		
		
	}


	@Override
	public void encodeBeginWrap(MFacesContext context, MUIComponent component)
			throws IOException {
		
	}
	
}
