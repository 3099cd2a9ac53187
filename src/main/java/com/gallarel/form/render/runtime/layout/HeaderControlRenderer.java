/*
 * Wraps a header-style component on full-page requests. When the component is rendered and has
 * children, an inline div with id clientId + "_div2" is opened before the superclass's begin
 * output and closed in encodeEnd, followed by a script that calls Matrix.appendChild. encodeEnd
 * also checks whether the component is a Section inside a DataList inside a SectionStack. When it
 * is, and the request map names a row index variable, reflowNow() calls on that SectionStack are
 * added ahead of appendChild. On Ajax requests only the superclass's begin output is written.
 */
package com.gallarel.form.render.runtime.layout;

import com.gallarel.form.core.web.AjaxUtils;
import com.gallarel.form.model.component.composite.DataList;
import com.gallarel.form.model.component.layout.Section;
import com.gallarel.form.model.component.layout.SectionStack;
import com.gallarel.form.render.RendererHelper;
import com.gallarel.form.render.util.RenderKitUtils;

import java.util.Map;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MResponseWriter;

public class HeaderControlRenderer extends AddWrapLayoutRenderer {

	@Override
	protected String getLocalName() {
		return "div";
	}

	@Override
	public void encodeBegin(MFacesContext context, MUIComponent component) throws java.io.IOException {
		Boolean rendered = RenderKitUtils.isRenderCurrentComponent(context,component);
		if (!rendered) {
			return;
		}
		if (!AjaxUtils.isAjaxRequest(context)) {
			beforeProcess(context, component);
		}
		super.encodeBegin(context, component);
	}

	/**
	 * Opens the wrapper only when there are children. encodeEnd repeats both the Ajax check and
	 * the child check, so the closing tag is written under exactly the same conditions.
	 */
	private void beforeProcess(MFacesContext context, MUIComponent component) throws java.io.IOException {
		if (component.getChildCount() <= 0) {
			return;
		}
		String clientId = component.getClientId(context);
		StringBuffer componentJS = new StringBuffer();
		componentJS.append("<div");
		componentJS.append(" id=\"" + clientId + "_div2" + "\"");
		componentJS.append(" class=\"matrixInline\">");
		MResponseWriter writer = context.getResponseWriter();
		writer.write(componentJS.toString());
	}

	@Override
	public void encodeEnd(MFacesContext context, MUIComponent component) throws java.io.IOException {
		if (!RenderKitUtils.isRenderCurrentComponent(context, component)) {
			return;
		}
		if (!AjaxUtils.isAjaxRequest(context)) {
			if (component.getChildCount() <= 0) {
				return;
			}
			String clientId = component.getClientId(context);
			StringBuffer componentJS = new StringBuffer();

			componentJS.append("</div>");
			componentJS.append("<script>");
			// The three instanceof checks test the parent, grandparent and great-grandparent in
			// turn. All three must match before the Section and SectionStack casts below, so those
			// casts cannot throw.
			if ((component.getParent() instanceof Section)) {
				if ((component.getParent().getParent() instanceof DataList)) {
					if ((component.getParent().getParent().getParent() instanceof SectionStack)) {
						Map requestMap = context.getExternalContext().getRequestMap();
						String rowIndexVar = (String) requestMap.get("matrix_rowIndexvar");
						// If the request map has no "matrix_rowIndexvar" entry, the reflow calls
						// are skipped and the script contains only appendChild.
						if (rowIndexVar != null) {
							Section section = (Section) component.getParent();
							SectionStack sectionStack = (SectionStack) section.getParent().getParent();
							String parentID = RenderKitUtils.getMatrixComponentID(sectionStack.getId());
							String rowIndex = requestMap.get(rowIndexVar) + "";
							// Both reflowNow() calls target the SectionStack's Matrix component id
							// and are written before appendChild, inside the same script element.
							componentJS.append(parentID + ".reflowNow();");
							componentJS.append(parentID + ".reflowNow();");

						}
					}
				}
			}

			componentJS.append("Matrix.appendChild('");
			componentJS.append(clientId + "_div");
			componentJS.append("','");
			componentJS.append(clientId + "_div2");
			componentJS.append("');");

			componentJS.append("</script>");
			MResponseWriter writer = context.getResponseWriter();
			writer.write(componentJS.toString());
		}
	}

	@Override
	protected boolean isAbsoluteLayout(MUIComponent component) {
		return super.isAbsoluteLayout(component);
	}

	@Override
	public void encodeBeginWrap(MFacesContext context, MUIComponent component) throws java.io.IOException {
		RendererHelper.encodeBeginWrap(context, component, true);
	}

}
