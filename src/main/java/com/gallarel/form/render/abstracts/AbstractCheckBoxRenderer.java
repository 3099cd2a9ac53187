/*
 * Abstract checkbox renderer built on CheckboxRenderer2 that adds one obligation: each concrete
 * subclass must implement getEndTextToRender, taking the context, component and a string and
 * possibly throwing IOException.
 */
package com.gallarel.form.render.abstracts;

import com.gallarel.form.faces.renderkit.html_basic.CheckboxRenderer2;

import java.io.IOException;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;

public abstract class AbstractCheckBoxRenderer extends CheckboxRenderer2{

	public abstract void getEndTextToRender(MFacesContext context,MUIComponent component,String str)throws IOException;
	
}
