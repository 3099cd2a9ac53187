/*
 * Renders a checkbox or radio group as an inline span that wraps a borderless table, with the
 * select items laid out in a grid of a configurable number of columns. renderBeginText opens the
 * span and table, renderBody writes the tbody and hands each item's cell to the abstract
 * renderItems, and renderEndText closes the table and span. These three must run in that order for
 * the tags to balance. While renderBody runs, it sets the firstItemValue and isLastItem fields so
 * that renderItems can read them. renderItemsForAjax builds the same grid as an HTML string inside
 * a script, and the remaining helpers work out which item values are selected.
 */
package com.gallarel.form.render.abstracts;

import com.gallarel.form.core.util.FacesUtils;
import com.gallarel.form.faces.renderkit.html_basic.MenuRenderer2;
import com.gallarel.form.faces.util.Util2;
import com.gallarel.form.model.component.abstracts.AbstractCheckBoxGroup;
import com.gallarel.form.model.component.abstracts.AbstractRadioGroup;
import com.gallarel.form.render.util.CommonDBServiceProxy;
import com.gallarel.form.render.util.RenderKitUtils;

import java.io.IOException;
import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.component.MUISelectMany;
import javax.matrix.faces.component.MUISelectOne;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MResponseWriter;
import javax.matrix.faces.model.MSelectItem;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

/**
 * 行内按钮/CheckBox
 */
public abstract class CopyOfAbstractGroupRenderer extends MenuRenderer2 {
	/**
	 * 是否最后一项
	 */
	private boolean isLastItem;

	/**
	 * Holds the first item's value as a string, set by renderBody before renderItems runs for item
	 * 0; a null value becomes the text "null" through string concatenation.
	 */
	private String firstItemValue;

	/**
	 * Writes nothing, so all of the group's markup comes from the protected render methods below.
	 */
	@Override
	public void encodeEnd(MFacesContext context, MUIComponent component) throws IOException {

	}

	/**
	 * Default hook that returns no script; subclasses may override it per item.
	 */
	protected String renderOverrideFunction(MFacesContext context, MUIComponent component, String itemID) {
		return null;
	}

	/**
	 * Leaves the span and table open; renderBody adds the tbody and renderEndText closes both
	 * elements.
	 */
	protected void renderBeginText(MFacesContext context, MUIComponent component, MResponseWriter writer) throws IOException {
		writer.startElement("span", component);

		String clientId = component.getClientId(context);
		String groupDivId = RenderKitUtils.getComponentDisplayId(clientId);
		writer.writeAttribute("id", groupDivId, "id");

		String styleClass = (String) component.getAttributes().get("styleClass");
		if (styleClass != null) {
			// The class always includes matrixInline, with any configured styleClass added after
			// it.
			writer.writeAttribute("class", "matrixInline " + styleClass, "styleClass");
		} else {
			writer.writeAttribute("class", "matrixInline", "styleClass");
		}

		// if readOnly
		boolean canEdit = RenderKitUtils.canEditableCurrentComponent(context, component);
		// A component that cannot be edited is marked readonly on the span itself.
		if (!canEdit) {
			writer.writeAttribute("readonly", "true", null);
		}
		RenderKitUtils.renderPassThruAttributes(context, writer, component, new String[] { "border", "styleClass", "onblur", "onchange", "onclick", "ondbclick", "onfocus",
				"onkeydown", "onkeypress", "onkeyup", "onselect" });

		RenderKitUtils.renderStyleBooleanAttributes(writer, component);

		writer.startElement("table", component);
		writer.writeAttribute("border", "0", null);
		// Without a width the style is reset to width:100%; a width of "200px" and no height give
		// "width:200px;height:100%;".
		String style = "";
		String width = RenderKitUtils.getComponentStyleAttr(component, "width");
		if (width != null) {
			style += "width:" + width + ";";
		} else {
			style = "width:100%;";
		}
		String height = RenderKitUtils.getComponentStyleAttr(component, "height");
		if (height != null) {
			style += "height:" + height + ";";
		} else {
			style += "height:100%;";
		}
		writer.writeAttribute("style", "margin:0px;padding: 0px;display: inline;" + style, null);
		writer.writeAttribute("cellspacing", "0", null);
		writer.writeAttribute("cellpadding", "0", null);

		writer.writeText("\n", component, null);

	}

	/**
	 * Reads the width entry from the inline style and splits it evenly across the columns. For
	 * example, "width:300px" with 3 columns gives 100, and truncating division turns "width:100px"
	 * with 3 columns into 33. A percentage or an unparseable value such as "10em" gives 0, so no
	 * cell width is written.
	 */
	private int getWidth(MUIComponent component, int colSize) {
		String source = (String) component.getAttributes().get("style");
		String widthStr = null;
		int width = 0;
		if (!StringUtils.isEmpty(source)) {
			// Splits the style on ';' and then on ':'; names match case-insensitively and in full,
			// so "max-width" is not taken as width, and the first match wins.
			String[] styleParts = source.split(";");
			if (styleParts != null) {
				StringBuffer sb = new StringBuffer();

				for (String part : styleParts) {
					String[] nameValue = part.split(":");
					if (nameValue[0] != null) {
						String styleName = nameValue[0].trim();
						if (styleName.equalsIgnoreCase("width") && nameValue.length > 1) {
							widthStr = nameValue[1];
							break;
						}
					}
				}
			}
		}

		if ((widthStr != null) && (widthStr.trim().length() > 0)) {
			widthStr = widthStr.trim();
			try {
				if (widthStr.endsWith("px")) {
					widthStr = widthStr.substring(0, widthStr.length() - 2);
					// The cast drops any fraction, so "250.7px" is read as 250 before the
					// division.
					width = (int) Double.parseDouble(widthStr.trim());
					width = width / colSize;
				} else if (!(widthStr.endsWith("%"))) {
					width = (int) Double.parseDouble(widthStr.trim());
					width = width / colSize;
				}
			} catch (NumberFormatException e) {
				width = 0;
			}
		}
		return width;
	}

	/**
	 * Same parsing as getWidth, for "height". The divisor is the row count, so
	 * "height:120px" with 4 rows gives 30.
	 */
	private int getHeight(MUIComponent component, int rowSize) {
		String source = (String) component.getAttributes().get("style");
		String heightStr = null;
		int height = 0;

		if (!StringUtils.isEmpty(source)) {
			String[] styleParts = source.split(";");
			if (styleParts != null) {
				StringBuffer sb = new StringBuffer();

				for (String part : styleParts) {
					String[] nameValue = part.split(":");
					if (nameValue[0] != null) {
						String styleName = nameValue[0].trim();
						if (styleName.equalsIgnoreCase("height") && nameValue.length > 1) {
							heightStr = nameValue[1];
							break;
						}
					}
				}
			}
		}

		if ((heightStr != null) && (heightStr.trim().length() > 0)) {
			heightStr = heightStr.trim();
			try {
				if (heightStr.endsWith("px")) {
					heightStr = heightStr.substring(0, heightStr.length() - 2);
					height = (int) Double.parseDouble(heightStr.trim());
					height = height / rowSize;
				} else if (!(heightStr.endsWith("%"))) {
					height = (int) Double.parseDouble(heightStr.trim());
					height = height / rowSize;
				}
			} catch (NumberFormatException e) {
				height = 0;
			}
		}
		return height;
	}

	/**
	 * Lays items out row by row. For example, 5 items in 2 columns give rows [0,1], [2,3] and [4].
	 * An empty spacer cell goes before every item that is not first in its row, so a full 2-column
	 * row has 3 cells, and the last row is not padded.
	 */
	protected void renderBody(MFacesContext context, MUIComponent component, MResponseWriter writer) throws IOException {
		int columns = getColumnCount(component);
		boolean open = false;
		List<MSelectItem> kids = null;
		int i = 0;
		// These values become padding-top and padding-left in pixels; when absent, each defaults
		// to 2px.
		Number vSpace = (Number) component.getAttributes().get("verticalSpace");
		Number hSpace = (Number) component.getAttributes().get("horizontalSpace");

		writer.startElement("tbody", component);
		writer.writeText("\n", component, null);

		// If this returns null, the loop is skipped and an empty tbody is written.
		kids = RenderKitUtils.getSelectItems(context, component, CommonDBServiceProxy.getInstance());

		String spaceStyle = null;
		String spaceStyleClass = null;

		// The spacer-cell style is read only for checkbox and radio groups; other components get
		// bare spacer cells.
		if ((component instanceof AbstractCheckBoxGroup) || (component instanceof AbstractRadioGroup)) {
			spaceStyle = (component.getAttributes().get("spaceStyle") != null) ? component.getAttributes().get("spaceStyle").toString() : null;
			spaceStyleClass = (component.getAttributes().get("spaceStyleClass") != null) ? component.getAttributes().get("spaceStyleClass").toString() : null;
		}

		if (kids != null) {
			for (MSelectItem kid : kids) {
				// getColumnCount never returns less than 1, so this modulo is always defined.
				if ((i % columns) == 0) {
					if (open) {
						writer.endElement("tr");
						writer.writeText("\n", component, null);
						open = false;
					}

					writer.startElement("tr", component);
					writer.writeText("\n", component, null);
					open = true;

				}

				if ((i % columns) != 0) {
					writer.startElement("td", component);
					if (!FacesUtils.isEmpty(spaceStyle)) {
						writer.writeAttribute("style", spaceStyle, null);
					}
					if (!FacesUtils.isEmpty(spaceStyleClass)) {
						writer.writeAttribute("class", spaceStyleClass, null);
					}
					writer.endElement("td");
					writer.writeText("\n", component, null);
				}

				writer.startElement("td", component);

				String spadingLeft = "2px";
				String spadingTop = "2px";

				if (vSpace != null) {
					spadingTop = vSpace + "px";
				}

				if (hSpace != null) {
					spadingLeft = hSpace + "px";
				}

				StringBuffer style = new StringBuffer();

				style.append("padding-left: ");
				style.append(spadingLeft);
				style.append(";padding-top: ");
				style.append(spadingTop);
				style.append(";border-style:none;");

				int width = getWidth(component, columns);
				// The row count is rounded up: 5 items in 2 columns gives (5+1)/2 = 3 rows, so
				// "height:90px" makes each cell 30px high.
				int height = getHeight(component, (kids.size() + columns - 1) / columns);

				if (width > 0) {
					style.append(";width:" + width + "px;");
				}

				if (height > 0) {
					style.append(";height:" + height + "px;");
				}

				if (RenderKitUtils.isHtml5(context)) {
					style.append(";min-width: 146px;");
				}

				writer.writeAttribute("style", style.toString(), null);

				// Set before renderItems runs for item 0, so that item can compare itself against
				// the first value.
				if (i == 0) {
					setFirstItemValue(kid.getValue() + "");
				}

				// The flag is true only while the final item renders and is cleared straight
				// after.
				if (i == (kids.size() - 1)) {
					setLastItem(true);
					renderItems(context, component, writer, kid, i);
					setLastItem(false);
				} else {
					renderItems(context, component, writer, kid, i);
				}

				writer.endElement("td");
				writer.writeText("\n", component, null);

				i++;
			}
		}

		// Closes the last row, which stays open after the loop.
		if (open) {
			writer.endElement("tr");
			writer.writeText("\n", component, null);
		}

		writer.endElement("tbody");
		writer.writeText("\n", component, null);

	}

	/**
	 * Closes only the table and span; the tbody is already closed by renderBody.
	 */
	protected void renderEndText(MUIComponent component, MResponseWriter writer) throws IOException {
		writer.endElement("table");
		writer.endElement("span");
		writer.writeText("\n", component, null);

		if (logger.isLoggable(Level.FINER)) {
			logger.log(Level.FINER, "End encoding component " + component.getId());
		}
	}

	/**
	 * Only an Integer is accepted, so a Long or the string "3" falls back to 1 column, and 0 or
	 * negative counts are raised to 1.
	 */
	protected int getColumnCount(MUIComponent component) {
		Object value = component.getAttributes().get("columns");
		int count;

		if (value == null || !(value instanceof Integer)) {
			count = 1;
		} else {
			count = ((Integer) value).intValue();
		}

		if (count < 1) {
			count = 1;
		}

		return count;

	}

	/**
	 * Writes one item's content inside the td that renderBody has opened; itemNum is the item's
	 * zero-based position.
	 */
	protected abstract void renderItems(MFacesContext context, MUIComponent component, MResponseWriter writer, MSelectItem item, int itemNum) throws IOException;

	/**
	 * Get the submitted select values.
	 */
	protected Object[] getSubmittedSelectedValues(MFacesContext context, MUIComponent component) {
		// A select-many returns its submitted value cast to Object[]. A select-one wraps its
		// single submitted value in a one-element array, or returns null when nothing was
		// submitted.
		if (component instanceof MUISelectMany) {
			MUISelectMany select = (MUISelectMany) component;
			return (Object[]) select.getSubmittedValue();
		} else {
			MUISelectOne select = (MUISelectOne) component;
			Object returnObject;
			if ((returnObject = select.getSubmittedValue()) != null) {
				return new Object[] { returnObject };
			}
			return null;
		}
	}

	/**
	 * A non-array value is compared with equals. Arrays are read through reflection, so primitive
	 * arrays also work: int[]{1,2} matches the item value Integer 2. A null element matches a null
	 * item value.
	 */
	protected boolean isSelected(Object itemValue, Object valueArray) {
		if (valueArray != null) {
			if (!valueArray.getClass().isArray()) {
				return valueArray.equals(itemValue);
			}

			int len = Array.getLength(valueArray);

			for (int i = 0; i < len; i++) {

				Object value = Array.get(valueArray, i);

				if (value == null) {
					if (itemValue == null) {
						return true;
					}
				} else if (value.equals(itemValue)) {
					return true;
				}
			}
		}
		return false;
	}

	protected Object getCurrentSelectedValues(MFacesContext context, MUIComponent component) {
		if (component instanceof MUISelectMany) {
			MUISelectMany select = (MUISelectMany) component;

			Object value = select.getValue();

			if (value instanceof Collection) {
				Collection<?> list = (Collection<?>) value;
				int size = list.size();

				if (size > 0) {
					// The array is typed by the runtime class of the first element, so a list of
					// two Strings becomes a String[2]; an empty collection becomes Object[0].
					return list.toArray((Object[]) Array.newInstance(list.iterator().next().getClass(), size));
				}

				return ((Collection<?>) value).toArray();
			}

			// Any other non-array value is logged and returned unchanged, so isSelected compares
			// it by equals.
			if ((value != null) && !(value.getClass().isArray())) {
				logger.warning("The UISelectMany value should be an array or a collection type, the actual type is " + value.getClass().getName());
			}

			return value;

		}
		MUISelectOne select = (MUISelectOne) component;
		Object returnObject = select.getValue();
		// An empty string counts as no selection; any other value is wrapped in a one-element
		// array of its own runtime type.
		if ((returnObject != null) && !("".equals(returnObject))) {
			Object ret = Array.newInstance(returnObject.getClass(), 1);
			Array.set(ret, 0, returnObject);
			return ret;
		}

		return null;
	}

	protected String getSelectedTextString() {
		return "checked";
	}

	/**
	 * Builds the same grid as renderBody, but with no spacer cells, spacer styles or min-width. It
	 * then writes one statement that replaces the inner HTML of the group's span, followed by a
	 * script for each item. Item numbers start at 100, so the first item is numbered 100.
	 */
	protected void renderItemsForAjax(List<MSelectItem> kids, Object currentValues, String clientId, MResponseWriter writer, MUIComponent component) throws IOException {
		String groupJsRef = "document.getElementById(\"" + StringEscapeUtils.escapeJavaScript(RenderKitUtils.getComponentDisplayId(clientId)) + "\")";
		String spadingLeft = "2px";
		String spadingTop = "2px";

		// These attributes are read as Number here and in renderBody, so any numeric stored type
		// works on both paths.
		Number vSpace = (Number) component.getAttributes().get("verticalSpace");
		Number hSpace = (Number) component.getAttributes().get("horizontalSpace");
		if (vSpace != null) {
			spadingTop = vSpace + "px";
		}

		if (hSpace != null) {
			spadingLeft = hSpace + "px";
		}

		int i = 0;
		int columns = getColumnCount(component);
		boolean open = false;

		StringBuilder buildDOJOWidgetString = new StringBuilder();
		// Attributes use single quotes so the finished markup can be escaped once and placed
		// inside the double-quoted script string written below.
		StringBuffer innerHTML = new StringBuffer("<table border='0' style='margin:0px;padding: 0px;display: inline;' cellpadding='0' cellspacing='0'>" + "<tbody>");
		for (MSelectItem item : kids) {
			if ((i % columns) == 0) {
				if (open) {
					innerHTML.append("</tr>");
					open = false;
				}

				innerHTML.append("<tr>");
				open = true;

			}
			int width = getWidth(component, columns);
			int height = getHeight(component, (kids.size() + columns - 1) / columns);
			innerHTML.append("<td style='" + "padding-left:").append(spadingLeft).append(";padding-top:").append(spadingTop).append(";border-style:none;");
			if (width > 0) {
				innerHTML.append(";width:" + width + "px;");
			}

			if (height > 0) {
				innerHTML.append(";height:" + height + "px;");
			}
			innerHTML.append("'>");
			innerHTML.append(getGroupItemsInnerHTML(item, currentValues, clientId, this, component, (100 + i)));
			innerHTML.append("</td>");
			buildDOJOWidgetString.append(buildDOJOwidget(item, currentValues, clientId, this, (100 + i)));
			i++;
		}

		if (open) {
			innerHTML.append("</tr>");
		}
		innerHTML.append("</tbody></table>");
		writer.write(groupJsRef + ".innerHTML=\"" + StringEscapeUtils.escapeJavaScript(innerHTML.toString()) + "\";");
		writer.write(buildDOJOWidgetString.toString());
	}

	/**
	 * Emits an input and a label tied to it by the same id. disabledClass applies when the
	 * component or the item is disabled, and enabledClass applies otherwise. The label text is
	 * HTML-escaped, and a null label leaves the label empty.
	 */
	protected String getGroupItemsInnerHTML(MSelectItem item, Object currentValues, String clientId, Object currentInstance, MUIComponent component, int itemNum) throws IOException {
		String idString = RenderKitUtils.getGroupItemId(clientId, itemNum + "");
		StringBuffer result = new StringBuffer();
		result.append("<input id='").append(idString).append("'>");
		result.append("<label").append(" for='").append(idString).append("'").append(" style='margin:1px;padding: 0px;'");
		String labelClass = null;
		boolean componentDisabled = Util2.componentIsDisabled(component);
		if (componentDisabled || item.isDisabled()) {
			labelClass = (String) component.getAttributes().get("disabledClass");
		} else {
			labelClass = (String) component.getAttributes().get("enabledClass");

		}
		// 启用/禁用时标签的样式类
		if (labelClass != null) {
			result.append(" class='").append(labelClass).append("'");
		}
		result.append(">");
		if (item.getLabel() != null) {
			result.append(StringEscapeUtils.escapeHtml(item.getLabel()));
		}
		result.append("</label>");
		return result.toString();
	}

	private String buildDOJOwidget(MSelectItem item, Object currentValues, String clientId, Object currentInstance, int itemNum) {
		StringBuilder result = new StringBuilder();
		String idString = clientId + ':' + itemNum;
		// The variable name replaces colons with underscores: client id "f:g" with item 100 gives
		// "widgetf_g_100".
		String widgetId = "widget" + idString.replace(':', '_');

		// destroy if already exists
		result.append("if(dijit.byId('").append(idString).append("'))");
		// Any widget already registered under this id is destroyed before the new one is declared.
		result.append("dijit.byId('").append(idString).append("').destroy(true);");
		result.append("var ").append(widgetId).append(" = new ");

		// Add checked attribute if necessary
		if (isSelected(item.getValue(), currentValues)) {
			result.append(widgetId).append(".setAttribute('checked', true);");
		}

		return result.toString();
	}

	/**
	 * Returns the text of a script object literal whose condition delegates to
	 * Matrix.validateGroupRequired.
	 */
	protected String renderRequiredValidationJS(MFacesContext context, MUIComponent component) {
		String message = (String) component.getAttributes().get("requiredMessage");

		StringBuilder sb = new StringBuilder("{");
		sb.append("type:\"custom\"");
		sb.append(",condition:function(item, validator, value, record){return Matrix.validateGroupRequired(item, validator, value, record);}");
		if (!FacesUtils.isEmpty(message)) {
			// The required message is escaped and inserted inside double quotes. When it is empty, the
			// client library's default required-field message is used.
			sb.append(",errorMessage:\"" + StringEscapeUtils.escapeJavaScript(message) + "\"");
		} else {
			sb.append(",errorMessage:isc.FormItem.getPrototype().requiredFieldMessage");
		}
		sb.append("}");
		return sb.toString();

	}

	/**
	 * True only during renderBody's renderItems call for the final item.
	 */
	public boolean isLastItem() {
		return isLastItem;
	}

	public void setLastItem(boolean isLastItem) {
		this.isLastItem = isLastItem;
	}

	/**
	 * Keeps the first item value from the most recent renderBody call after that call returns.
	 */
	public String getFirstItemValue() {
		return firstItemValue;
	}

	public void setFirstItemValue(String firstItemValue) {
		this.firstItemValue = firstItemValue;
	}
}
