/*
 * Renders an edit field as a div-based layout container through BasicLayoutRenderer. It first asks
 * RenderKitUtils whether the component should render in this context.
 */
package com.gallarel.form.render.designtime.composite;

import com.gallarel.form.render.designtime.layout.BasicLayoutRenderer;
import com.gallarel.form.render.util.RenderKitUtils;

import java.io.IOException;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;

public class EditFieldRenderer extends BasicLayoutRenderer{

    @Override
    protected String getLocalName() {
        return "div";
    }
	
	@Override
	public void encodeBegin(MFacesContext context, MUIComponent component)throws IOException {
		// A false result returns before the parent class writes anything.
		Boolean rendered = RenderKitUtils.isRenderCurrentComponent(context,component);
		if(!rendered)
			return;
		super.encodeBegin(context, component);
	}
	
	protected String getAddTagName(){
		return "div";
	}
	
}
