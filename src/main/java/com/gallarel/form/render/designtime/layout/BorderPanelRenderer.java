/*
 * Renders a panel at design time as a script statement rather than markup: encodeBegin writes the
 * visible parent's id, a call to addMember with the panel definition built by
 * LayoutRenderHelper.renderPanel, and a closing semicolon. encodeEnd and encodeBeginWrap are
 * empty, while encodeEndWrap stays the one inherited from AddWrapLayoutRenderer.
 */
package com.gallarel.form.render.designtime.layout;

import com.gallarel.form.faces.util.MessageUtils2;
import com.gallarel.form.render.util.RenderKitUtils;

import java.io.IOException;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MResponseWriter;

public  class BorderPanelRenderer extends AddWrapLayoutRenderer {
	  protected String getLocalName(){
       	return "div";
       }    
	
      public void encodeBegin(MFacesContext context, MUIComponent component)
		throws IOException {
	MResponseWriter writer = null;
	if (context == null) {
	    throw new NullPointerException(MessageUtils2.getExceptionMessageString(
					    "com.sun.faces.NULL_PARAMETERS_ERROR",
					    new Object[] {"context"}));
	}
	if (component == null) {
	    throw new NullPointerException(MessageUtils2.getExceptionMessageString(
					    "com.sun.faces.NULL_PARAMETERS_ERROR",
					    new Object[] {"component"}));
	}
	
	writer = context.getResponseWriter();
	assert(writer != null);
	
	// String.valueOf turns a null parent id into the text null instead of failing; a parent id p1
	// yields p1.addMember( followed by the panel definition and );.
	String parentID = RenderKitUtils.getVisibledParentIDForDesigntime(context, component);
	StringBuffer componentJS = new StringBuffer();
	componentJS.append(new StringBuilder (String.valueOf(parentID)).append(
			".addMember(").toString());
	componentJS.append(LayoutRenderHelper.renderPanel(context, component));
	componentJS.append(");");
	writer.write(componentJS.toString());
	
    }
      
   
    protected String getAddTagName(){
    	return "div";
    }
    
	

    
  protected boolean isAbsoluteLayout(MUIComponent component){
    	return super.isAbsoluteLayout(component);
    }




	public void encodeEnd(MFacesContext context, MUIComponent component)
			throws IOException {
	}

	public void encodeBeginWrap(MFacesContext context, MUIComponent component)
			throws IOException {
	}


}
