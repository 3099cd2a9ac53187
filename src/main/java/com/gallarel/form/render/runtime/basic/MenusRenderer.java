/*
 * encodeBegin returns without writing anything, on Ajax and non-Ajax requests alike, so this
 * renderer produces no begin-tag output of its own.
 */
package com.gallarel.form.render.runtime.basic;

import com.gallarel.form.core.web.AjaxUtils;
import com.gallarel.form.render.abstracts.BaseRenderer;

import java.io.IOException;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;

public class MenusRenderer extends BaseRenderer {
	@Override
	public void encodeBegin(MFacesContext context, MUIComponent component)
			throws IOException {

		if ((!(AjaxUtils.isAjaxRequest(context)))) {
			return;
		} else {
			return;
		}
	}
}
