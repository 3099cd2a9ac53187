/*
 * Renders a section stack in the form designer as one script that creates an isc.MDSectionStack
 * with attributes from LayoutRenderHelper and an empty sections list. The script then registers
 * the widget with isc.MH.addComponent under its visible parent at its visible index. All output is
 * written in encodeBegin, while encodeEnd and the center hooks write nothing. The wrap step is
 * handed to RendererHelper.encodeBeginWrap with true, and the remaining overrides supply the div
 * tag name and inline style used by the AddWrapLayoutRenderer base.
 */
package com.gallarel.form.render.designtime.layout;

import com.gallarel.form.core.web.AjaxUtils;
import com.gallarel.form.faces.util.MessageUtils2;
import com.gallarel.form.model.component.layout.SectionStack;
import com.gallarel.form.render.RendererHelper;
import com.gallarel.form.render.util.RenderKitUtils;

import java.io.IOException;
import java.util.List;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MResponseWriter;

public class SectionStackRenderer extends AddWrapLayoutRenderer {
	
	List<String> middleExcludes;
	
	@Override
	protected String getLocalName() {
		return "div";
	}
	
	/**
	 * Empty, so nothing is written when this hook runs; endProcessComponentCenter below is empty
	 * as well.
	 */
	protected void beginProcessComponentCenter(MFacesContext context,
			MUIComponent component) throws IOException {
		return;
	}
	
	protected void endProcessComponentCenter(MFacesContext context,
			MUIComponent component) throws IOException {
	}
	
	/**
	 * Gives the inline style text-valign:center;position:relative, with no semicolon after the
	 * last pair.
	 */
	protected String builderAddTagStyle(MUIComponent component) {
		String style = new StringBuffer().append("text-valign").append(":").append("center").append(";")
				.append("position").append(":").append("relative").toString();
		return style;
	}
	
	protected String getAddTagName() {
		return "div";
	}
	
	@Override
	public void encodeBegin(MFacesContext context, MUIComponent component) throws IOException {
		MResponseWriter writer = null;
		
		if (context == null) {
			throw new NullPointerException(
					MessageUtils2.getExceptionMessageString("com.sun.faces.NULL_PARAMETERS_ERROR", new Object[]{"context"}));
		}
		if (component == null) {
			throw new NullPointerException(
					MessageUtils2.getExceptionMessageString("com.sun.faces.NULL_PARAMETERS_ERROR", new Object[]{"component"}));
		}
		
		writer = context.getResponseWriter();
		assert (writer != null);
		SectionStack sectionStack = (SectionStack) component;
		String clientId = component.getClientId(context);
		// itemID is later written as a bare script identifier in the addComponent call; clientId
		// itself is not written by this method.
		String itemID = RenderKitUtils.getMatrixComponentID(clientId);
		
		StringBuffer componentJS = new StringBuffer();
		componentJS.append("isc.MDSectionStack.create({");
		componentJS.append(LayoutRenderHelper.renderSectionStackAttributes(context, sectionStack));
		// The stack is created with no sections, and nothing in this renderer fills them in.
		componentJS.append(",sections: []");
		componentJS.append(" });");
		
		String parentID = RenderKitUtils.getVisibledParentIDForDesigntime(context, component);
		int index = RenderKitUtils.getVisibledIndexForDesigntime(context, component);
		componentJS.append("isc.MH.addComponent(" + parentID + "," + itemID + "," + index + ");");
		writer.write(componentJS.toString());
	}
	
	@Override
	protected boolean isAbsoluteLayout(MUIComponent component) {
		return super.isAbsoluteLayout(component);
	}
	
	@Override
	public void encodeEnd(MFacesContext context, MUIComponent component) throws IOException {
		boolean isAjaxRequest = AjaxUtils.isAjaxRequest(context);
	}
	
	@Override
	public void encodeBeginWrap(MFacesContext context, MUIComponent component) throws IOException {
		RendererHelper.encodeBeginWrap(context, component, true);
	}
	
}
