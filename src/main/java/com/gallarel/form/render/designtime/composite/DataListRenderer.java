/*
 * Emits design-time JavaScript for a data list, unless its parent is a section stack. The list
 * becomes a client-side MDDataList with a single tab whose pane is an MDDataListPane. The snippet
 * then registers the outer widget under its visible parent at its visible index. The outer
 * widget's ID, id and name carry a "_list" suffix, so they stay apart from the pane, which uses
 * the bare item ID and client id. Nothing is written in encodeEnd, so all output comes from
 * encodeBegin.
 */
package com.gallarel.form.render.designtime.composite;

import com.gallarel.form.core.util.FacesUtils;
import com.gallarel.form.faces.util.MessageUtils2;
import com.gallarel.form.model.component.composite.DataList;
import com.gallarel.form.model.component.layout.SectionStack;
import com.gallarel.form.render.abstracts.HtmlRenderer;
import com.gallarel.form.render.util.RenderKitUtils;
import com.gallarel.form.util.FormDesignerHelper;

import java.io.IOException;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MResponseWriter;

public class DataListRenderer extends HtmlRenderer {
	/**
	 * Returns true unconditionally for every data list component.
	 */
	public boolean getRendersChildren() {
		return true;
	}

	@Override
	public void encodeBegin(MFacesContext facesContext, MUIComponent component)
			throws IOException {
		MResponseWriter writer = null;

		// Both arguments are checked before any other work, so a null fails with a localized
		// message naming the missing parameter.
		if (facesContext == null) {
			throw new NullPointerException(MessageUtils2
					.getExceptionMessageString(
							"com.gallarel.form.faces.NULL_PARAMETERS_ERROR",
							new Object[] { "context" }));
		}
		if (component == null) {
			throw new NullPointerException(MessageUtils2
					.getExceptionMessageString(
							"com.gallarel.form.faces.NULL_PARAMETERS_ERROR",
							new Object[] { "component" }));
		}

		// Inside a section stack the list is rendered by the stack itself
		if (component.getParent() instanceof SectionStack) {
			return;
		}

		writer = facesContext.getResponseWriter();
		assert (writer != null);
		// The cast assumes only DataList components are mapped to this renderer; any other type
		// fails here with a ClassCastException.
		DataList dataList = (DataList) component;

		String clientId = dataList.getClientId(facesContext);
		// The client id is the DOM-side identity, while itemID is the JavaScript global name; both
		// are needed because the widget config and the addComponent call refer to different ones.
		String itemID = RenderKitUtils.getMatrixComponentID(clientId);
		StringBuffer componentJS = new StringBuffer();
		componentJS.append("isc.MDDataList.create({");
		componentJS.append("ID:\"" + itemID + "_list\"");
		componentJS.append(",id: \"" + clientId + "_list\"");
		componentJS.append(",name: \"" + dataList.getName() + "_list\"");
		componentJS.append(",componentId: \"" + clientId + "\"");
		componentJS.append(",showTabScroller: false");
		componentJS.append(",showTabPicker: false");
		componentJS.append(",isMDComponent: true");
		// The position string comes from the current form layout type, so the list follows
		// whatever layout the designer form is using.
		String position = FormDesignerHelper.getFormLayoutType();
		componentJS.append(",position:\"" + position + "\"");
		componentJS.append(",align: \"center\"");
		// Width and height are inserted unquoted, so each value must already be a valid JavaScript
		// expression, such as a number or a quoted string.
		String width = RenderKitUtils.getComponentDefaultSizeForDesigntime(
				dataList, "MDDataList", "width");
		String height = RenderKitUtils.getComponentDefaultSizeForDesigntime(
				dataList, "MDDataList", "height");
		componentJS.append(",width:" + width);
		componentJS.append(",height:" + height);
		// The extension attribute text is appended as-is, after the size and before the tabs, with
		// no separator added here.
		String extAttribute = RenderKitUtils
				.renderComponentExtetionAttribute(dataList);
		if (!FacesUtils.isEmpty(extAttribute)) {
			componentJS.append(extAttribute);
		}
		componentJS.append(",tabs:[");
		componentJS.append("{id:\"" + clientId + "_content\"");
		componentJS.append(",name:\"" + clientId + "_content\"");
		componentJS.append(",title:\"" + dataList.getName() + "\"");
		// The pane fills its tab at 100% in both directions, so the list's size is governed only
		// by the outer widget's width and height.
		componentJS.append(",pane:isc.MDDataListPane.create({ID:\"" + itemID
				+ "\"");
		componentJS.append(",id:\"" + clientId + "\"");
		componentJS.append(",name:\"" + clientId + "\"");
		componentJS.append(",width:\"100%\"");
		componentJS.append(",height:\"100%\"");
		componentJS.append("})");
		componentJS.append("}]");
		// The handler returns false, so clicking a tab's close control does not close the single
		// tab.
		componentJS.append(",closeClick:\"return false;\"");
		componentJS.append(" });");
		String parentID = RenderKitUtils.getVisibledParentIDForDesigntime(
				facesContext, component);

		int index = RenderKitUtils.getVisibledIndexForDesigntime(facesContext,
				component);

		// The registered widget is the outer "_list" one, for example item ID "f_dl" registers
		// f_dl_list; the pane is reached only through its tab.
		componentJS.append("isc.MH.addComponent(" + parentID + "," + itemID
				+ "_list" + "," + index + ");");
		writer.write(componentJS.toString());
	}

	@Override
	public void encodeEnd(MFacesContext facesContext, MUIComponent uiComponent)
			throws IOException {
		// DO nothing.
	}
}
