/*
 * Renderer whose encodeBegin has an empty body, so nothing is written when encoding of its
 * component begins.
 */
package com.gallarel.office;

import com.gallarel.form.render.abstracts.BaseRenderer;

import java.io.IOException;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;

public class FlowPageDRender extends BaseRenderer
{
	public void encodeBegin(MFacesContext context, MUIComponent component) throws IOException 
	{
	}
}
