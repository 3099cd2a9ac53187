/*
 * Renders a split line as a full-width form-group div that may hold a title label. The markup is
 * built as one string in encodeBegin and written only on full page requests. decode and encodeEnd
 * do nothing, so no other step writes output for this component.
 */
package com.gallarel.form.render.runtime.html5.layout;

import com.gallarel.form.core.web.AjaxUtils;
import com.gallarel.form.faces.renderkit.html_basic.HtmlBasicRenderer2;
import com.gallarel.form.model.component.layout.SplitLine;

import java.io.IOException;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MResponseWriter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * h5.0内容渲染器
 */
public class SplitLineRenderer extends HtmlBasicRenderer2 {
	private static Log loggerM = LogFactory.getLog("PageView");
	public void SplitLineRender() {

	}

	@Override
	public void decode(MFacesContext context, MUIComponent component) {
	}

	@Override
	public void encodeBegin(MFacesContext context, MUIComponent component)
			throws IOException {
		MResponseWriter writer =  context.getResponseWriter();
		assert(writer != null);
		MResponseWriter jsWriter = context.getJsWriter();
		if (!AjaxUtils.isAjaxRequest(context)) {

			StringBuffer componentJS = new StringBuffer();
			SplitLine splitLine = (SplitLine) component;
			// showTitle decides whether a label element is emitted inside the div; showLine
			// decides whether an inline style removes the border.
			boolean showTitle = splitLine.getShowTitle();
			boolean showLine  = splitLine.getShowTitle();
			
			String title  = splitLine.getTitle();			
			componentJS.append("<div class=\"form-group col-md-12 formItem splitLine-line\"");
			// When showLine is false the div gets an inline style of border: 0px.
			if (!showLine){
				componentJS.append("style=\"border: 0px;\"");
			}
			componentJS.append(">");
			// When showTitle is false the div is written with no content, so a split line without
			// a title renders as a bare line.
			if (showTitle){
				componentJS.append("<label class=\"splitLine-font\">");

				// The title is written as given, without escaping; a null title leaves the label
				// empty.
				if (title != null)
					componentJS.append(title);

				componentJS.append("</label>");
			}
			componentJS.append("</div>");
			
			
			writer.write(componentJS.toString());
			jsWriter.append("");
			

		}

	}

	@Override
	public void encodeEnd(MFacesContext context, MUIComponent component)
			throws IOException {
	}

}
