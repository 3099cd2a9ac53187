/*
 * Base renderer with shared helpers: one pair frames ajax output between "====[" and "]====",
 * written start first, and one asks RendererHelper whether a component uses absolute layout.
 */
package com.gallarel.form.render.abstracts;

import com.gallarel.form.render.RendererHelper;

import java.io.IOException;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MResponseWriter;
import javax.matrix.faces.render.MRenderer;

public abstract class BaseRenderer extends MRenderer {
	
	
	protected void writeAjaxEnd(MResponseWriter writer) throws IOException{
		writer.write("]====");
	}
	protected void writeAjaxStart(MResponseWriter writer) throws IOException{
		writer.write("====[");
	}
	
	protected boolean isAbsoluteLayout(MUIComponent component){
		return RendererHelper.isAbsoluteLayout(component);
	}
}
