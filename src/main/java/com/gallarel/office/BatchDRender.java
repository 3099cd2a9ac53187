/*
 * A renderer whose encodeBegin is empty, so it writes nothing when a component starts encoding;
 * the other phases come from BaseRenderer.
 */
package com.gallarel.office;

import com.gallarel.form.render.abstracts.BaseRenderer;

import java.io.IOException;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;

public class BatchDRender extends BaseRenderer {

	public void encodeBegin(MFacesContext context, MUIComponent component)
			throws IOException {
	}

}
