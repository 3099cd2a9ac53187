/*
 * Renders a table cell by writing, in encodeBegin, the script that LayoutRenderHelper.renderUITd
 * builds for the UITd; encodeEnd writes nothing, so the cell's output is complete after
 * encodeBegin.
 */
package com.gallarel.form.render.designtime.layout;

import com.gallarel.form.faces.util.MessageUtils2;
import com.gallarel.form.model.component.basic.InputTextArea;
import com.gallarel.form.model.component.basic.ListBox;
import com.gallarel.form.model.component.layout.UITableLayout;
import com.gallarel.form.model.component.layout.UITd;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MResponseWriter;

public class UITdRenderer extends BasicLayoutRenderer {

	static String[] excludes2 = {"ch","styleClass","style"};

	boolean isStyle;
	int border;

	protected String getLocalName() {
		return "td";
	}

	/**
	 * Throws NullPointerException with a localized message when context or component is null;
	 * td.getChildren() must not return null, since it is iterated directly.
	 */
	public void encodeBegin(MFacesContext context, MUIComponent component) throws IOException {

		MResponseWriter writer = null;

		if (context == null) {
			throw new NullPointerException(MessageUtils2.getExceptionMessageString("com.gallarel.form.faces.NULL_PARAMETERS_ERROR", new Object[] { "context" }));
		}

		if (component == null) {
			throw new NullPointerException(MessageUtils2.getExceptionMessageString("com.gallarel.form.faces.NULL_PARAMETERS_ERROR", new Object[] { "component" }));
		}

		writer = context.getResponseWriter();
		assert (writer != null);

		UITd td = (UITd) component;
		boolean hasHeightComp = false; // 判断td中是否有必须设置高度的组件，有的话必须修改对应的styleCls
		List list = td.getChildren();
		Iterator iter = list.iterator();
		while (iter.hasNext()) {
			Object obj = iter.next();
			if (obj instanceof InputTextArea || obj instanceof ListBox)
				hasHeightComp = true;
		}
		String styleCls = td.getStyleClass();
		if (hasHeightComp && styleCls != null && styleCls.trim().length() > 0) {
			String value = styleCls;
			if (value.endsWith("tdLayout")) {
				value = value.substring(0, value.length() - 8);
			}
			else if (value.indexOf("tdLayout ") >= 0) {
				value = value.replace("tdLayout ", " ");
			}

		}

		// The cell's entire output is this one string from LayoutRenderHelper.renderUITd.
		String componentJS = LayoutRenderHelper.renderUITd(context, td);
		
		writer.write(componentJS);

	}

	private String getStyle(UITableLayout layout, MUIComponent component) {

		StringBuffer buffer = new StringBuffer(20);

		return buffer.toString();
	}

	private String getBorderStyle(UITableLayout layout) {

		String defaultValue = "solid";

		return defaultValue;
	}

	private String getBorderColor(UITableLayout layout) {

		String defaultValue = "black";

		Object color = layout.getAttributes().get("bordercolor");

		if (color != null) {
			defaultValue = color.toString();
		}

		return defaultValue;
	}

	private UITableLayout findUITableLayout(MUIComponent component) {

		UITableLayout layout = null;

		MUIComponent parent = component.getParent();

		while (parent != null) {
			if (parent instanceof UITableLayout) {
				layout = (UITableLayout) parent;
				break;
			}
			parent = parent.getParent();
		}

		return layout;
	}

	/**
	 * Empty because everything for the cell was already written in encodeBegin.
	 */
	public void encodeEnd(MFacesContext context, MUIComponent component) throws IOException {

	}
}
