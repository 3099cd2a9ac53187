/*
 * Renders a grid layout as an inline-table wrapper div on full renders, with encodeBegin opening
 * it and encodeEnd writing the matching close; Ajax requests produce neither. The wrapper takes an
 * optional pixel height and the layout's style class. beginProcessComponentCenter and
 * endProcessComponentCenter open and close an extra div, whose vertical-middle style comes from
 * builderAddTagStyle.
 */
package com.gallarel.form.render.runtime.html5.layout;

import com.gallarel.form.core.web.AjaxUtils;
import com.gallarel.form.model.component.layout.GridLayout;
import com.gallarel.form.render.RendererHelper;
import com.gallarel.form.render.util.RenderKitUtils;

import java.io.IOException;
import java.util.List;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MResponseWriter;

public class GridLayoutRenderer extends AddWrapLayoutRenderer {

	List<String> middleExcludes;

	@Override
	protected String getLocalName() {
		return "div";
	}

	@Override
	public void encodeBegin(MFacesContext context, MUIComponent component)
			throws IOException {
		// A null rendered flag counts as rendered; only an explicit false skips the wrapper.
		Boolean rendered = component.isRendered();

		if (rendered!=null&&!rendered) {
			return;
		}

	    if (AjaxUtils.isAjaxRequest(context)) {
		} else {
			beforeProcess(context, component);
		}
	}

	protected void beginProcessComponentCenter(MFacesContext context,
			MUIComponent component) throws IOException {
		MResponseWriter writer = context.getResponseWriter();
		writer.startElement(getAddTagName(), component);
		// The attribute name is passed through prefixAttribute with this writer before the
		// middle-alignment style is written.
		writer.writeAttribute(
				RenderKitUtils.prefixAttribute("style",
						writer), this.builderAddTagStyle(component),
				"style");

	}

	protected void endProcessComponentCenter(MFacesContext context,
			MUIComponent component) throws IOException {
		MResponseWriter writer = context.getResponseWriter();
		writer.endElement(getAddTagName());
	}

	protected String builderAddTagStyle(MUIComponent component) {
		StringBuffer style = new StringBuffer();
		// The style is the same for every component: vertical-align:middle;position:relative.
		style.append("vertical-align").append(":").append("middle")
				.append(";");
		
		style.append("position").append(":")
				.append("relative");

		return style.toString();
	}

	protected String getAddTagName() {
		return "div";
	}

	private void beforeProcess(MFacesContext context,
			MUIComponent component) throws IOException {
		GridLayout gridLayout = (GridLayout) component;
		
		String heightStr = "";
		// A height of 40 gives height:40px; with no height the style holds an empty segment
		// between two semicolons, which CSS ignores.
		Integer height = gridLayout.getHeight();
		if(height!=null){
			heightStr = "height:"+height+"px";
		}
		String styleClass = "";
		// A null style class becomes empty, so the text "null" never reaches the class attribute.
		if(gridLayout.getStyleClass()!=null){
			styleClass = gridLayout.getStyleClass();
		}
		
		MResponseWriter writer = context.getResponseWriter();
		writer.write("<div style='display:inline-table;"+heightStr+";width:100%' class='form-group gridItem "+styleClass+"'> ");
	}

	@Override
	public void encodeEnd(MFacesContext context, MUIComponent component)
			throws IOException {
		if (AjaxUtils.isAjaxRequest(context)) {
		} else {
			MResponseWriter writer = context.getResponseWriter();
			// Closes the wrapper div written by beforeProcess.
			writer.write("</div>");
		}
	}

	@Override
	public void encodeBeginWrap(MFacesContext context, MUIComponent component)
			throws IOException {
		RendererHelper.encodeBeginWrap(context, component, true);
	}
}
