/*
 * Overrides encodeBegin to write nothing: Ajax requests return at once, and full requests also end
 * without output, so no opening markup is produced.
 */
package com.gallarel.form.render.runtime.basic;

import com.gallarel.form.core.web.AjaxUtils;
import com.gallarel.form.render.abstracts.BaseRenderer;

import java.io.IOException;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;

public class DialogsRenderer extends BaseRenderer
{
	
	@Override
	public void encodeBegin(MFacesContext context, MUIComponent component) throws IOException
	{
		if (AjaxUtils.isAjaxRequest(context))
			return;
	}
}
