/*
 * Renders a tab container in the form designer as one script that creates an isc.MDTabContainer
 * with attributes from LayoutRenderHelper, an empty tabs list and a closeClick that returns false.
 * When a TabBar child exists, the script also gets a tabBarControls entry. It then registers the
 * widget with isc.MH.addComponent under its visible parent at its visible index. Tabs are not
 * created here, because TabPanelRenderer appends tabs to its visible parent with addTab. encodeEnd
 * and encodeBeginWrap are empty.
 */
package com.gallarel.form.render.designtime.layout;

import com.gallarel.form.core.util.FacesUtils;
import com.gallarel.form.faces.util.MessageUtils2;
import com.gallarel.form.model.component.layout.TabBar;
import com.gallarel.form.model.component.layout.TabContainer;
import com.gallarel.form.render.util.RenderKitUtils;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MResponseWriter;

public class TabContainerRenderer extends AddWrapLayoutRenderer {
	
	List<String> middleExcludes;
	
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
		
		TabContainer tabContainer = (TabContainer) component;
		String clientId = tabContainer.getClientId(context);
		String itemID = RenderKitUtils.getMatrixComponentID(clientId);
		
		StringBuffer componentJS = new StringBuffer();
		componentJS.append("isc.MDTabContainer.create({");
		componentJS.append(LayoutRenderHelper.renderTabContainerAttributes(context, tabContainer));
		componentJS.append(",tabs:[]");
		// closeClick is given as a quoted string of script, not as a function.
		componentJS.append(",closeClick:\"return false;\"");
		
		// the last TabBar child, if any, is rendered as the tab bar control
		TabBar tabBar = null;
		Iterator iter = tabContainer.getChildren().iterator();
		while (iter.hasNext()) {
			MUIComponent child = (MUIComponent) iter.next();
			if (child instanceof TabBar)
				tabBar = (TabBar) child;
		}
		
		if (tabBar != null) {
			componentJS.append(getTabBarControl(context, tabBar, itemID));
		}
		
		componentJS.append(" });");
		
		String parentID = RenderKitUtils.getVisibledParentIDForDesigntime(context, component);
		int index = RenderKitUtils.getVisibledIndexForDesigntime(context, component);
		componentJS.append("isc.MH.addComponent(" + parentID + "," + itemID + "," + index + ");");
		writer.write(componentJS.toString());
	}
	
	/**
	 * Returns a fragment that starts with a comma, so it can follow the tabs property directly.
	 * The fragment holds a one-element tabBarControls array with an MDControlPane for the tab bar,
	 * and mparent is set to containerID, the container's itemID.
	 */
	private String getTabBarControl(MFacesContext context, TabBar tabBar, String containerID) {
		MUIComponent topicComponent = tabBar;
		String clientId = topicComponent.getClientId(context);
		String itemID = RenderKitUtils.getMatrixComponentID(clientId);
		
		StringBuffer tabBarInfo = new StringBuffer();
		tabBarInfo.append(",tabBarControls:[");
		tabBarInfo.append("isc.MDControlPane.create({");
		tabBarInfo.append((new StringBuilder("ID:\"")).append(itemID).append("\"").toString());
		tabBarInfo.append((new StringBuilder(",id:\"")).append(clientId).append("\"").toString());
		tabBarInfo.append((new StringBuilder(",name:\"")).append(clientId).append("\"").toString());
		tabBarInfo.append((new StringBuilder(",mparent:\"")).append(containerID).append("\"").toString());
		String width = RenderKitUtils.getComponentStyleAttr(tabBar, "width");
		// An empty style width falls back to 300px, while a set width such as 50% is written as
		// width:'50%'.
		if (FacesUtils.isEmpty(width)) {
			width = "300px";
		}
		tabBarInfo.append((new StringBuilder(",width:'")).append(width).append("'").toString());
		// componentType is written unquoted, as a script expression rather than a string.
		tabBarInfo.append(",componentType:isc.MC.TabBar");
		tabBarInfo.append("})]");
		return tabBarInfo.toString();
	}
	
	@Override
	protected boolean isAbsoluteLayout(MUIComponent component) {
		return super.isAbsoluteLayout(component);
	}
	
	/**
	 * Empty body, so the container writes nothing at the end; encodeBeginWrap below is empty too.
	 */
	@Override
	public void encodeEnd(MFacesContext context, MUIComponent component) throws IOException {
	}
	
	@Override
	public void encodeBeginWrap(MFacesContext context, MUIComponent component) throws IOException {
	}
	
}
