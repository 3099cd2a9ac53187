/*
 * Renders a tab panel in the form designer as a call to addTab on its visible parent, passing the
 * tab definition from LayoutRenderHelper.renderTabPanel. encodeEnd then selects the last tab of
 * that parent when the panel is marked selected. The wrap step writes nothing.
 */
package com.gallarel.form.render.designtime.layout;

import com.gallarel.form.faces.util.MessageUtils2;
import com.gallarel.form.model.component.layout.TabPanel;
import com.gallarel.form.render.util.RenderKitUtils;

import java.io.IOException;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MResponseWriter;

public class TabPanelRenderer extends AddWrapLayoutRenderer {

	@Override
	protected String getLocalName() {
		return "div";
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
		
		TabPanel tabPanel = (TabPanel) component;
		String clientId = tabPanel.getClientId(context);
		String itemID = RenderKitUtils.getMatrixComponentID(clientId);

		StringBuffer componentJS = new StringBuffer();
		// parentID is written as a bare identifier, so it must name the parent widget's script
		// variable; no addComponent call is made for a tab.
		String parentID = RenderKitUtils.getVisibledParentIDForDesigntime(context, component);
		componentJS.append(parentID + ".addTab(");
		componentJS.append(LayoutRenderHelper.renderTabPanel(context, component));
		componentJS.append(");");
		writer.write(componentJS.toString());
	}

	@Override
	protected boolean isAbsoluteLayout(MUIComponent component) {
		return super.isAbsoluteLayout(component);
	}

	@Override
	public void encodeEnd(MFacesContext context, MUIComponent component) throws IOException {
		TabPanel tabPanel = (TabPanel) component;
		if (tabPanel.isSelected()) {
			String parentID = RenderKitUtils.getVisibledParentIDForDesigntime(context, component);
			MResponseWriter writer = context.getResponseWriter();
			// tabs.length-1 picks the newest tab, which is this panel's own tab only when no other
			// addTab on the same parent has run since its encodeBegin.
			writer.write(parentID + ".selectTab(" + parentID + ".tabs.length-1);");
		}
	}

	@Override
	public void encodeBeginWrap(MFacesContext context, MUIComponent component) throws IOException {
	}

}
