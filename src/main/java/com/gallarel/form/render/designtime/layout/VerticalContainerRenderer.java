/*
 * Renders a vertical container as one script that calls isc.MDVerticalContainer.create with
 * attributes from LayoutRenderHelper and an empty members list. It then calls isc.MH.addComponent
 * to attach the container to its visible parent at its visible index. encodeEnd and
 * encodeBeginWrap write nothing, so all output comes from encodeBegin.
 */
package com.gallarel.form.render.designtime.layout;

import com.gallarel.form.model.component.layout.VerticalContainer;
import com.gallarel.form.render.util.RenderKitUtils;

import java.io.IOException;
import java.util.List;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MResponseWriter;

public class VerticalContainerRenderer extends AddWrapLayoutRenderer {

	List<String> middleExcludes;

	@Override
	protected String getLocalName() {
		return "div";
	}

	protected String getAddTagName() {
		return "div";
	}

	/**
	 * No argument checks are made, so a null context or component fails at once with a plain
	 * NullPointerException.
	 */
	public void encodeBegin(MFacesContext context, MUIComponent component) throws IOException {
		String clientId = component.getClientId(context);
		String itemID = RenderKitUtils.getMatrixComponentID(clientId);
		StringBuffer componentJS = new StringBuffer();
		VerticalContainer verticalContainer = (VerticalContainer) component;
		componentJS.append("isc.MDVerticalContainer.create({");
		componentJS.append(LayoutRenderHelper.renderVerticalContainerAttributes(context, verticalContainer));

		// members always starts empty; children are not added by this script.
		componentJS.append(",members:[]");

		componentJS.append(" });");
		String parentID = RenderKitUtils.getVisibledParentIDForDesigntime(context, component);
		int index = RenderKitUtils.getVisibledIndexForDesigntime(context, component);
		// parentID is written unquoted as a reference, and index is the position among visible
		// siblings.
		componentJS.append("isc.MH.addComponent(" + parentID + "," + itemID + "," + index + ");");
		MResponseWriter writer = context.getResponseWriter();
		writer.write(componentJS.toString());

	}

	/**
	 * Empty because the container is fully written in encodeBegin, and encodeBeginWrap likewise
	 * adds no wrapper.
	 */
	public void encodeEnd(MFacesContext context, MUIComponent component) throws IOException {

	}

	public void encodeBeginWrap(MFacesContext context, MUIComponent component) throws IOException {

	}

}
