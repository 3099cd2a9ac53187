/*
 * Renders a group of selectable items, as used by check box and radio groups, into an HTML div
 * that holds a table with a set number of columns. renderBeginText opens the div and table,
 * renderBody writes the tbody with one cell per item and passes each item to the subclass's
 * renderItems, and renderEndText closes the table and div, so the three must run in that order.
 * The selection helpers turn submitted or model values into arrays that isSelected can match item
 * values against. renderItemsForAjax builds the same kind of table as an escaped JavaScript string
 * for a client-side innerHTML update, followed by per-item widget scripts.
 */
package com.gallarel.form.render.abstracts;

import com.gallarel.form.core.util.FacesUtils;
import com.gallarel.form.faces.renderkit.html_basic.MenuRenderer2;
import com.gallarel.form.faces.util.Util2;
import com.gallarel.form.model.component.abstracts.AbstractCheckBoxGroup;
import com.gallarel.form.model.component.abstracts.AbstractRadioGroup;
import com.gallarel.form.model.component.basic.CheckBoxGroup;
import com.gallarel.form.render.util.CommonDBServiceProxy;
import com.gallarel.form.render.util.RenderKitUtils;

import java.io.IOException;
import java.lang.reflect.Array;
import java.util.Collection;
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

public abstract class AbstractGroupRenderer extends MenuRenderer2 {
	/**
	 * True only while renderItems runs for the final item in renderBody, so a subclass can tell
	 * the last item apart; it is set back to false right after that call.
	 */
	private boolean isLastItem;
	/**
	 * Set by renderBody to the first item's value joined with an empty string, so a null value is
	 * stored as the text "null".
	 */
	private String firstItemValue;
	
    public void encodeEnd(MFacesContext context, MUIComponent component) throws IOException {
    }

    protected String renderOverrideFunction(MFacesContext context,MUIComponent component, String itemID) {
		return null;
	}
    
    protected void renderBeginText(MFacesContext context, MUIComponent component, MResponseWriter writer) throws IOException {
		// The div stays open here and is closed only by renderEndText, after renderBody has
		// written the table body.
		writer.startElement("div", component);
		
		boolean rendered = RenderKitUtils.isRenderCurrentComponent(context, component);
		
		String clientId = component.getClientId(context);

		String groupDivId = RenderKitUtils.getComponentDisplayId(clientId);
		writer.writeAttribute("id", groupDivId, "id");

		String styleClass = (String) component.getAttributes().get("styleClass");
		if (styleClass != null) {
			writer.writeAttribute("class", "matrixInline " + styleClass, "styleClass");
		} else {
			writer.writeAttribute("class", "matrixInline", "styleClass");
		}
		
		// At least one row high, a group grows with its rows (one item a row by default), so that the component after it
		// covers none of its items; a hidden group keeps that min-height, so revealing it later does not collapse the layout.
		if (!rendered) {
			  writer.writeAttribute("style", "display:none;min-height:33px", null);
		} else {
			  writer.writeAttribute("style", "min-height:33px", null);
		}
		
		// Only a check box group that is required gets these marker attributes; radio groups and
		// optional groups get none.
		if (component instanceof CheckBoxGroup) {
			
			boolean required = RenderKitUtils.isRequiredCurrentComponent(context,component);
			if (required) {
				writer.writeAttribute("componentType", "checkBoxGroup", null);
				writer.writeAttribute("groupName", component.getName(), null);
				writer.writeAttribute("isRequired", "true", null);
			}
		}
		
		boolean canEdit = (Boolean) RenderKitUtils.canEditableCurrentComponent(context,component);
		if(!canEdit){
			writer.writeAttribute("readonly", "true", null);
		}
		
		RenderKitUtils.renderPassThruAttributes(context, writer, component, new String[] { "border","styleClass", "style", "onblur","onchange","onclick","ondbclick","onfocus","onkeydown","onkeypress","onkeyup","onselect" });
		
		RenderKitUtils.renderStyleBooleanAttributes(writer, component);
		
		writer.startElement("table", component);
		writer.writeAttribute("border", "0", null);
		String style = "margin:0px;padding: 0px;display: inline;";
		
		// With a width style such as 300px, the table style becomes the margin rules plus
		// width:300px; without one, the margin rules are replaced by width:100%.
		String width = RenderKitUtils.getComponentStyleAttr(component, "width");
		
		if (width != null) {
			style += "width:" + width + ";";
		} else {
			style = "width:100%;";
		}
		
		writer.writeAttribute("style", style, null);
		writer.writeAttribute("cellspacing", "0", null);
		writer.writeAttribute("cellpadding", "0", null);
		
		writer.writeText("\n", component, null);
	}
	
	/**
	 * Reads the width from the component's inline style and returns the width per column in whole
	 * pixels. For example, "width: 300px" with 3 columns gives 100, a unitless 250 with 3 columns
	 * gives 83, and a percentage or no width gives 0. A px value whose number reads null falls
	 * back to 200 before the division.
	 */
	protected int getWidth(MUIComponent component, int colSize) {
		String source = (String) component.getAttributes().get("style");
		String widthStr = null;

		if (!StringUtils.isEmpty(source)) {
			String[] styleParts = source.split(";");
			if (styleParts != null) {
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
		int width = 0;
		if (widthStr != null && widthStr.trim().length() > 0) {
			widthStr = widthStr.trim();
			if (widthStr.endsWith("px")) {
				widthStr = widthStr.substring(0, widthStr.length() - 2);
				if ("null".equals(widthStr.trim())) {
					widthStr = "200";
				}
				width = Integer.valueOf(widthStr.trim());
				width = width / colSize;
			} else if (widthStr.endsWith("%")) {
			} else {
				width = Integer.valueOf(widthStr.trim());
				width = width / colSize;
			}
		}
		
		return width;
	}

	/**
	 * Works like getWidth on the height style, but divides by the count passed in, which callers
	 * give as the number of items, not rows: a height of 120px over 4 items gives 30, and a
	 * percentage or missing height gives 0.
	 */
	private int getHeight(MUIComponent component, int rowSize) {
		String source = (String) component.getAttributes().get("style");
		String heightStr = null;

		if (!StringUtils.isEmpty(source)) {
			String[] styleParts = source.split(";");
			if (styleParts != null) {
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
		int height = 0;
		if (heightStr != null && heightStr.trim().length() > 0) {
			heightStr = heightStr.trim();
			if (heightStr.endsWith("px")) {
				heightStr = heightStr.substring(0, heightStr.length() - 2);
				height = Integer.valueOf(heightStr);
				height = height / rowSize;
			} else if (heightStr.endsWith("%")) {
			} else {
				height = Integer.valueOf(heightStr);
				height = height / rowSize;
			}
		}
		return height;
	}

	/**
	 * Writes the tbody, grouping items into rows of getColumnCount cells; each cell after the
	 * first in a row is preceded by an empty spacer cell. With 5 items and 2 columns the rows are:
	 * item 0, spacer, item 1; item 2, spacer, item 3; item 4.
	 */
	protected void renderBody(MFacesContext context, MUIComponent component, MResponseWriter writer) throws IOException {
		int columns = getColumnCount(component);
		boolean open = false;
		List<MSelectItem> kids = null;
		int i = 0;
		Long vSpace = (Long) component.getAttributes().get("verticalSpace");
		Long hSpace = (Long) component.getAttributes().get("horizontalSpace");
		writer.startElement("tbody", component);
		writer.writeText("\n", component, null);

		// If loading the items throws, kids stays null and an empty tbody is written.
		try {
			kids = RenderKitUtils.getSelectItems(context, component, CommonDBServiceProxy.getInstance());
		} catch (Exception e) {
		}
		
		String spaceStyle = null;
		String spaceStyleClass = null;
		
		// Spacer styling is read only for these two group types; other components get bare spacer
		// cells.
		if(component instanceof AbstractCheckBoxGroup || component instanceof AbstractRadioGroup ){
			spaceStyle = (component.getAttributes().get("spaceStyle") != null) ? component.getAttributes().get("spaceStyle").toString() : null;
			spaceStyleClass = (component.getAttributes().get("spaceStyleClass") != null) ? component.getAttributes().get("spaceStyleClass").toString() : null;
		}
		
		if (kids != null) {
			for (MSelectItem kid : kids) {
				// A new row starts every columns items; the previous row is closed first unless
				// this is the first item.
				if (i % columns == 0) {
					if (open) {
						writer.endElement("tr");
						writer.writeText("\n", component, null);
						open = false;
					}
					writer.startElement("tr", component);
					writer.writeText("\n", component, null);
					open = true;
				}
				
				if (i % columns != 0) {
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
				String spadingTop = "8px";
				
				// Attribute values get a px unit, so a verticalSpace of 5 gives padding-top 5px;
				// otherwise 2px left and 8px top apply.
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
				int height = getHeight(component, kids.size());
				
				// A known width below 146px gets no min-width; a wider one, or no width at all,
				// gets min-width 65px.
				if (width > 0) {
					style.append(";width:" + width + "px;");
					if (width < 146) {
						
					} else {
						style.append(";min-width: 65px;");
					}
				} else {
					style.append(";min-width: 65px;");
				}
				
				if (height > 0) {
					style.append(";height:" + height + "px;");
				}
				
				writer.writeAttribute("style", style.toString(), null);
				
				if (i == 0) {
					this.setFirstItemValue(kid.getValue() + "");
				}
				// The last-item flag is raised only around this call so renderItems can read it,
				// then cleared so later items and renders see false.
				if (i == kids.size() - 1) {
					this.setLastItem(true);
					renderItems(context, component, writer, kid, i);
					this.setLastItem(false);
				} else {
					renderItems(context, component, writer, kid, i);
				}
				writer.endElement("td");
				writer.writeText("\n", component, null);
				i++;
			}
		}
		// Closes the final row, which may hold fewer than columns items.
		if (open) {
			writer.endElement("tr");
			writer.writeText("\n", component, null);
		}
		writer.endElement("tbody");
		writer.writeText("\n", component, null);
	}
    
    /**
     * Closes the table and div that renderBeginText opened.
     */
    protected void renderEndText(MUIComponent component, MResponseWriter writer) throws IOException {
        writer.endElement("table");
        writer.endElement("div");
		writer.writeText("\n", component,null);
        if (logger.isLoggable(Level.FINER)) {
            logger.log(Level.FINER,"End encoding component " + component.getId());
        }
    }

    /**
     * Only an Integer columns attribute counts; any other type, a missing value or a value below 1
     * gives 1, which keeps the modulo in renderBody and the division in getWidth from dividing by
     * zero.
     */
    protected int getColumnCount(MUIComponent component) {
    	Object value=component.getAttributes().get("columns");
    	int count;
    	if(value!=null&&value instanceof Integer){
    		count=((Integer)value).intValue();
    	}else{
    		count=1;
    	}
		if (count < 1) {
			count = 1;
		}
		return count;
    }
    
    /**
     * Called once per item inside that item's table cell, with the item's position counted from 0.
     */
    protected abstract void renderItems(MFacesContext context, MUIComponent component, MResponseWriter writer, MSelectItem item, int itemNum) throws IOException;

    /**
     * For a multi-select the submitted value is cast straight to Object[]; for a single select a
     * non-null submitted value is wrapped in a one-element array, and null means nothing was
     * submitted.
     */
    protected Object[] getSubmittedSelectedValues(MFacesContext context,MUIComponent component) {
		if(component instanceof MUISelectMany){
			MUISelectMany select=(MUISelectMany)component;
			return (Object[]) select.getSubmittedValue();
		}else{
			MUISelectOne select=(MUISelectOne)component;
			Object returnObject;
			if ((returnObject = select.getSubmittedValue()) != null) {
				return new Object[]{returnObject};
			}
		}
		return null;		
	}

	/**
	 * Matches itemValue against either a single value or each element of an array using equals,
	 * with a null element matching a null item; a null valueArray matches nothing. For example,
	 * item "b" against the array ["a","b"] gives true.
	 */
	protected boolean isSelected(Object itemValue, Object valueArray) {
		if (valueArray != null) {
			if (!valueArray.getClass().isArray()) {
				return valueArray.equals(itemValue);
			} else {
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
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * Returns the model value in a form isSelected accepts. A non-empty collection becomes an
	 * array typed by its first element's class, so a list of Strings gives a String[]; an empty
	 * one gives Object[]; arrays pass through; other types are logged and returned as they are. A
	 * single select wraps a value that is neither null nor the empty string in a one-element array
	 * of its own class, and otherwise returns null.
	 */
	protected Object getCurrentSelectedValues(MFacesContext context,MUIComponent component) {
		if(component instanceof MUISelectMany){
			MUISelectMany select=(MUISelectMany)component;
			Object value=select.getValue();
			if(value instanceof Collection<?>){
				Collection<?> list=(Collection<?>)value;
				int size=list.size();
				if(size>0){
					return list.toArray((Object[])Array.newInstance(list.iterator().next().getClass(), size));
				}else{
					return ((Collection<?>)value).toArray();
				}                
			}else if(value!=null&&!value.getClass().isArray()){
				logger.warning("The UISelectMany value should be an array or a collection type, the actual type is " + value.getClass().getName());
			}
			return value;
		}else{
			MUISelectOne select=(MUISelectOne)component;
			Object returnObject = select.getValue();
			if ((returnObject != null && !"".equals(returnObject))) {
				Object ret = Array.newInstance(returnObject.getClass(),1);
				Array.set(ret, 0, returnObject);				
				return ret;
			}
		}
		return null;
	}
    
    protected String getSelectedTextString(){
        return "checked";
    }

	/**
	 * Builds the whole group table as one HTML string, escapes it for a JavaScript string literal,
	 * and writes it as an innerHTML assignment followed by each item's widget script. Both the
	 * markup and the scripts number items as i + 100.
	 */
	protected void renderItemsForAjax(List<MSelectItem> kids, Object currentValues, String clientId, MResponseWriter writer, MUIComponent component) throws IOException{
		String groupJsRef = "";
		String spadingLeft = "2px";
		String spadingTop = "2px";
		// Top padding defaults to 2px here, not the 8px that renderBody uses.
		Float vSpace = (Float) component.getAttributes().get("verticalSpace");
		Float hSpace = (Float) component.getAttributes().get("horizontalSpace");
		if (vSpace != null) {
			spadingTop = vSpace + "px";
		}
		if (hSpace != null) {
			spadingLeft = hSpace + "px";
		}
		int columns = getColumnCount(component);
		boolean open = false;
		StringBuilder buildDOJOWidgetString = new StringBuilder();
		// Unlike renderBody, this table has no width style, and no spacer cells or min-width are
		// written.
		StringBuffer innerHTML = new StringBuffer("<table border='0' style='margin:0px;padding: 0px;display: inline;' cellpadding='0' cellspacing='0'><tbody>");
		int i = 0;
		for (MSelectItem item : kids) {
			if (i % columns == 0) {
				if (open) {
					innerHTML.append("</tr>");
					open = false;
				}
				innerHTML.append("<tr>");
				open = true;
			}
			
			int width = getWidth(component, columns);
			int height = getHeight(component, kids.size());
			
			innerHTML.append("<td ").append("style='padding-left:").append(spadingLeft).append(";padding-top:").append(spadingTop).append(";border-style:none;");
			if (width > 0) {
				innerHTML.append(";width:" + width + "px;");
			}
			
			if (height > 0) {
				innerHTML.append(";height:" + height + "px;");
			}
			innerHTML.append("'>");
			innerHTML.append(getGroupItemsInnerHTML(item, currentValues, clientId, this, component, i + 100));
			innerHTML.append("</td>");
			buildDOJOWidgetString.append(this.buildDOJOwidget(item, currentValues, clientId, this, i + 100));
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
	 * Writes an input and a label that points at it by id. The label uses enabledClass when
	 * neither the component nor the item is disabled, and disabledClass otherwise; its text is
	 * HTML-escaped.
	 */
	protected String getGroupItemsInnerHTML(MSelectItem item, Object currentValues, String clientId, Object currentInstance, MUIComponent component, int itemNum) throws IOException {
		String idString = RenderKitUtils.getGroupItemId(clientId, itemNum + "");
		StringBuffer result = new StringBuffer();
		
		result.append("<input id='").append(idString).append("'>");

		result.append("<label").append(" for='").append(idString).append("'").append(" style='margin:1px;padding: 0px;'");
		
		String labelClass = null;
		
		boolean componentDisabled = Util2.componentIsDisabled(component);
		if (!componentDisabled && !item.isDisabled()) {
			labelClass = (String) component.getAttributes().get("enabledClass");
		} else {
			labelClass = (String) component.getAttributes().get("disabledClass");
		}
		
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
	
	/**
	 * For clientId f:g and item number 100, the element id is f:g:100 and the variable is
	 * widgetf_g_100, because colons cannot appear in a JavaScript name. Any existing Dojo widget
	 * with that id is destroyed first so the id can be reused.
	 */
	private String buildDOJOwidget(MSelectItem item, Object currentValues, String clientId, Object currentInstance, int itemNum) {
		StringBuilder result = new StringBuilder();
		String idString = clientId + ':' + itemNum;
		String widgetId = "widget" + idString.replace(':', '_');
		result.append("if(dijit.byId('").append(idString).append("'))dijit.byId('").append(idString).append("').destroy(true);");
		result.append("var ").append(widgetId).append(" = new ");
		
		if (isSelected(item.getValue(), currentValues)) {
			result.append(widgetId).append(".setAttribute('checked', true);");
		}
		return result.toString();
	}
	
	/**
	 * Returns a JavaScript object literal for a custom validator that delegates to
	 * Matrix.validateGroupRequired. Without a requiredMessage attribute, the error text is read at
	 * run time from the requiredFieldMessage of isc.FormItem's prototype.
	 */
	protected String renderRequiredValidationJS(MFacesContext context, MUIComponent component){
		String message=(String)component.getAttributes().get("requiredMessage");
		StringBuilder sb=new StringBuilder("{");
		sb.append("type:\"custom\"");
		sb.append(",condition:function(item, validator, value, record){return Matrix.validateGroupRequired(item, validator, value, record);}");
		if(!FacesUtils.isEmpty(message)){
			sb.append(",errorMessage:\"").append(message).append("\"");
		}else{
			sb.append(",errorMessage:").append("isc.FormItem.getPrototype().requiredFieldMessage");
		}
		sb.append("}");
		return sb.toString();
	}

	public boolean isLastItem() {
		return isLastItem;
	}

	public void setLastItem(boolean isLastItem) {
		this.isLastItem = isLastItem;
	}

	public String getFirstItemValue() {
		return firstItemValue;
	}

	public void setFirstItemValue(String firstItemValue) {
		this.firstItemValue = firstItemValue;
	}
}
