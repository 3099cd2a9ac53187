/*
 * Writes a custom component's runtime markup, taken from getInnerHtml, directly into the response
 * at encodeBegin. Nothing is written when the component is not to be rendered or when the request
 * is an Ajax request.
 */
package com.gallarel.form.render.abstracts;

import com.gallarel.form.core.web.AjaxUtils;
import com.gallarel.form.render.util.RenderKitUtils;

import java.io.IOException;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MResponseWriter;

/**
 * 运行时显示的定制控件渲染器
 */
public abstract class RunTimeBaseRenderer extends BaseRenderer {

	/**
	 * Subclasses override this; the default empty string writes nothing.
	 */
	protected String getInnerHtml(MUIComponent component) {
		return "";
	}

	@Override
	public void encodeBegin(MFacesContext context, MUIComponent component) throws IOException {
		Boolean rendered = RenderKitUtils.isRenderCurrentComponent(context, component);
		if (!rendered) {
			return;
		}

		// 若是ajax请求，则返回
		if (AjaxUtils.isAjaxRequest(context)) {
			return;
		}
		MResponseWriter writer = context.getResponseWriter();
		// The string is written as-is with no escaping, so getInnerHtml must return ready-to-use
		// markup.
		String renderValue = getInnerHtml(component);
		writer.write(renderValue);
	}

}
