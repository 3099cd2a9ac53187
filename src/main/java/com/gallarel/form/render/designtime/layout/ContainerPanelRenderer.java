/*
 * Renders a container panel at design time as script: encodeBegin writes a statement creating the
 * client-side container panel from attributes built by LayoutRenderHelper, then a call to
 * addComponent that places it under the visible parent at the visible index. The component is cast
 * to ContainerPanel without a check. encodeEnd and both wrap hooks are empty, so this one script
 * fragment is all that is written per component. The remaining helpers build style, centring and
 * position values from component attributes.
 */
package com.gallarel.form.render.designtime.layout;

import com.gallarel.form.faces.renderkit.html_basic.GroupRenderer2;
import com.gallarel.form.faces.util.MessageUtils2;
import com.gallarel.form.model.component.layout.ContainerPanel;
import com.gallarel.form.render.RendererHelper;
import com.gallarel.form.render.util.RenderKitUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MResponseWriter;

public class ContainerPanelRenderer extends GroupRenderer2 {
	/**
	 * Filled lazily by getStyleExcludes and reused by later calls on the same renderer instance.
	 */
	List<String> styleExcludes;

	public void encodeBegin(MFacesContext context, MUIComponent component)
			throws IOException {
		MResponseWriter writer = null;
		if (context == null) {
			throw new NullPointerException(MessageUtils2.getExceptionMessageString(
					"com.gallarel.form.faces.NULL_PARAMETERS_ERROR",
					new Object[] { "context" }));
		}
		if (component == null) {
			throw new NullPointerException(MessageUtils2.getExceptionMessageString(
					"com.gallarel.form.faces.NULL_PARAMETERS_ERROR",
					new Object[] { "component" }));
		}

		writer = context.getResponseWriter();
		assert (writer != null);

		// The cast throws ClassCastException for any other component type.
		ContainerPanel containerPanel = (ContainerPanel)component;
		
		String clientId = containerPanel.getClientId(context);
		
		// Derived from the client id and passed as the second argument to addComponent below.
		String itemID = RenderKitUtils
				.getMatrixComponentID(clientId);
		
		StringBuffer componentJS = new StringBuffer();
		componentJS.append("isc.MDContainerPanel.create({");
		componentJS.append(LayoutRenderHelper.renderContainerPanelAttributes(context, containerPanel));
		
		componentJS.append(" });");
		if (containerPanel.getUrl()!=null && containerPanel.getUrl().trim().length() > 0) {
		}
		String parentID = RenderKitUtils
				.getVisibledParentIDForDesigntime(context, component);
		int index = RenderKitUtils.getVisibledIndexForDesigntime(context,
				component);
		// For example parent p1, item c1 and index 2 give addComponent(p1,c1,2).
		componentJS.append("isc.MH.addComponent(" +
				parentID + "," + itemID + "," + index
				+ ");");
		writer.write(componentJS.toString());
	}

	
	
	protected String builderPanelStyle(MUIComponent component) {
		// getStyleExcludes names the margin and position properties that are appended below, so
		// they are dropped from the component style before being added again.
		StringBuffer sb = new StringBuffer(RendererHelper.getExpectStyleByExcludes(component,
				getStyleExcludes()));
		// MARGIN-LEFT and MARGIN-RIGHT are appended as "MARGIN-LEFT:auto;". left and
		// top are percentages, for example left=10, top=20 gives "left:10%;top:20%;".
		sb.append(";").append("MARGIN-LEFT").append(":").append("auto;").append(
				"MARGIN-RIGHT").append(":").append("auto;").append("position").append(":")
				.append("absolute;").append("left").append(":").append(
						getIntAttribute(component, "left")).append("%;")
				.append("top").append(":").append(
						getIntAttribute(component, "top")).append("%;");
		return sb.toString();
	}

	/**
	 * The margins are listed in both upper and lower case, position only in lower case.
	 */
	protected List<String> getStyleExcludes() {
		if (styleExcludes == null) {
			styleExcludes = new ArrayList<String>();
			styleExcludes.add("MARGIN-LEFT");
			styleExcludes.add("margin-left");
			styleExcludes.add("MARGIN-RIGHT");
			styleExcludes.add("margin-right");
			styleExcludes.add("position");
		}
		return styleExcludes;
	}

	protected void endProcessComponentCenter(MFacesContext context,
			MUIComponent component) throws IOException {
	}

	protected String builderAddTagStyle(MUIComponent component) {
		// A fixed style, text-valign center with relative position, independent of the component.
		String style = new StringBuffer("text-valign")
				.append(":").append("center").append(";").append("position")
				.append(":").append("relative").toString();
		return style;
	}

	protected boolean componentIsCenter(MUIComponent component) {
		return getBooleanAttribute(component, "middle");
	}

	private boolean getBooleanAttribute(MUIComponent component,
			String attributeName) {
		return RendererHelper.getAttibuteBooleanValue(component
				.getAttributes(), attributeName);
	}

	private int getIntAttribute(MUIComponent component, String attrName) {
		return RendererHelper.getAttributeIntValue(component, attrName);
	}

	protected String getAddTagName() {
		return "div";
	}

	public void encodeEnd(MFacesContext context, MUIComponent component)
			throws IOException {
	}

	protected boolean isAbsoluteLayout(MUIComponent component) {
		// Only a position of absolute or relative after trimming counts; a missing value gives
		// false, so a padded absolute gives true and fixed gives false.
		String value = RendererHelper
				.existedNamedProperty(component, "position");
		if (value != null) {
			value = value.trim();
		}
		if ("absolute".equals(value) || "relative".equals(value))
			return true;
		return false;
	}

	public void encodeBeginWrap(MFacesContext context, MUIComponent component)
			throws IOException {
	}

	public void encodeEndWrap(MFacesContext context, MUIComponent component)
			throws IOException {
	}

}
