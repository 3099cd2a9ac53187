/*
 * Renders a list box component as an HTML multi-select and reads its submitted values back. decode
 * copies every request value posted under the component's client id into its submitted value.
 * encodeBegin writes full HTML markup on a normal request; on an ajax request it writes script
 * between ajax start and end markers. Both branches take the selection from
 * getCurrentSelectedValues, use a comma-separated default only when the page is not a postback,
 * and load options through RenderKitUtils.getSelectItems with the shared CommonDBServiceProxy.
 * renderListBoxValueMap builds a script fragment that feeds the same options and selection to a
 * client-side object.
 */
package com.gallarel.form.render.runtime.html5.basic;

import com.gallarel.form.core.util.FacesUtils;
import com.gallarel.form.core.web.AjaxUtils;
import com.gallarel.form.faces.util.MessageUtils2;
import com.gallarel.form.model.component.abstracts.AbstractListBox;
import com.gallarel.form.model.component.basic.ListBox;
import com.gallarel.form.render.abstracts.AbstractListBoxRenderer;
import com.gallarel.form.render.message.Messages;
import com.gallarel.form.render.util.CommonDBServiceProxy;
import com.gallarel.form.render.util.RenderKitUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.component.MUIInput;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MResponseWriter;
import javax.matrix.faces.model.MSelectItem;

/**
 * Renders the ListBox UI component.
 */
public class ListBoxRenderer extends AbstractListBoxRenderer {

	/**
	 * A null context or component throws NullPointerException with a localized message, and a
	 * component that is not an MUIInput returns without change. The submitted value is set only
	 * when the request carries the client id key, so a multi-select posted with nothing chosen
	 * (browsers then send no parameter) leaves it unset.
	 */
	@Override
	public void decode(MFacesContext context, MUIComponent component) {
		// Should not be null.
		if (context == null) {
			throw new NullPointerException(MessageUtils2
					.getExceptionMessageString(
							"com.gallarel.form.faces.NULL_PARAMETERS_ERROR",
							new Object[] { "context" }));
		}
		// Should not be null.
		if (component == null) {
			throw new NullPointerException(
					MessageUtils2
					.getExceptionMessageString(
							"com.gallarel.form.faces.NULL_PARAMETERS_ERROR",
							new Object[] { "component" }));
		}

		if (logger.isLoggable(Level.FINER)) {
			logger.log(Level.FINER, "Begin decoding component "
					+ component.getId());
		}

		if (!(component instanceof MUIInput)) {
			// Not an input component, so there is no decoding necessary.
			if (logger.isLoggable(Level.FINE)) {
				logger.fine("No decoding necessary since the component "
						+ component.getId()
						+ " is not an instance or a sub class of UIInput");
			}
			return;

		}

		String clientId = component.getClientId(context);
		assert (clientId != null);
		// The values map is needed because a multiple select posts one parameter per chosen
		// option, so choosing "a" and "b" arrives as the array {"a","b"} under one name.
		Map<String, String[]> requestMap = context.getExternalContext()
				.getRequestParameterValuesMap();

		if (requestMap.containsKey(clientId)) {
			String[] newValue = requestMap.get(clientId);
			setSubmittedValue(component, newValue);
			if (logger.isLoggable(Level.FINE)) {
				logger.fine("new value after decoding" + newValue);
			}
		}

		if (logger.isLoggable(Level.FINER)) {
			logger.log(Level.FINER, "End decoding component " + clientId);
		}
	}

	/**
	 * Appends script of the form
	 * X_VM=...;X.displayValueMap=...;X.setValueMap(X_VM);X.setValue('a,b'); to vm. X is the matrix
	 * component id derived from the list box id, and the two maps come from converting the same
	 * option list.
	 */
	private void renderListBoxValueMap(StringBuffer vm,
			MFacesContext context,AbstractListBox listBox) throws IOException {
		List<MSelectItem> kids = new ArrayList<MSelectItem>();
		
		kids = RenderKitUtils.getSelectItems(context, listBox, CommonDBServiceProxy.getInstance());
		
		String itemID = RenderKitUtils.getMatrixComponentID(listBox.getId());
		String valueMapId = itemID+"_VM";

		Object[] selectedValues = getCurrentSelectedValues(context,listBox);
		// Set the default values
		String defaultValue = (String) listBox.getAttributes().get("defaultValue");
		// The default applies only when the request is not ajax, nothing is selected and the page
		// is not a postback; a default of "a,b" then becomes {"a","b"}.
		if (!AjaxUtils.isAjaxRequest(context)&&selectedValues==null && defaultValue != null && !FacesUtils.isPostBack(context)) {
			selectedValues = defaultValue.split(",");
		}
		
		StringBuffer currentValue = new StringBuffer();
		// current values,separated by comma
		if (selectedValues != null) {
			for (Object selectedItem : selectedValues) {
				if (currentValue.length() > 0)
					currentValue.append(",");
				currentValue.append(selectedItem);
			}
		}

		String displayValueMap = RenderKitUtils.convertItemsToValueMap(kids);
		String valueMap = RenderKitUtils.convertItemsToValueArray(kids);

		vm.append(valueMapId + "=" + valueMap + ";");
		vm.append(itemID + ".displayValueMap=" + displayValueMap + ";");
		vm.append(itemID + ".setValueMap(" + valueMapId + ");");

		// An empty joined selection yields setValue(null) rather than an empty string. Otherwise
		// the value is escaped so it stays inside the single-quoted script literal.
		if (!FacesUtils.isEmpty(currentValue.toString())) {
			vm.append(itemID + ".setValue('"
					+ escapeJsString(currentValue.toString()) + "');");
		} else {
			vm.append(itemID + ".setValue(null);");
		}
	}

	/**
	 * On an ajax request that does not refresh this component, nothing is written. A text-mode
	 * component is written as display text instead of a select in both the ajax and the normal
	 * branch.
	 */
	@Override
	public void encodeBegin(MFacesContext context, MUIComponent component)
			throws IOException {
		
    	MResponseWriter writer = context.getResponseWriter();
    	MResponseWriter jsWriter = context.getJsWriter();

		Boolean rendered = RenderKitUtils.isRenderCurrentComponent(context,
				component);

		ListBox listBox = (ListBox) component;

		String clientId = listBox.getClientId(context);

		String itemID = RenderKitUtils.getMatrixComponentID(clientId);
		// After this assignment the element ids in both the markup and the ajax script are the
		// plain client id.
		itemID = clientId;

		String fieldName = listBox.getName();

		String formProxyId = RenderKitUtils.getFormProxyId(component, context);

		Boolean toText = RenderKitUtils.isToTextCurrentComponent(context,
				component);

		boolean disabled = !RenderKitUtils.isEditableCurrentComponent(context,
				component);

		listBox.isMultiple();

		Integer col = (Integer) component.getAttributes().get("col");

		String[] currentValues = getCurrentSelectedValues(context, component);

		if (AjaxUtils.isAjaxRequest(context)) {
			if (!RenderKitUtils
					.isRefreshCurrentComponent(context, component)) {
				// only render the current component when setting component is
				// refreshCurpath
				return;
			}

			RenderKitUtils.writeAjaxStart(jsWriter);

			// Text mode sends the raw values joined by commas through getValue, together with
			// their option labels joined by the list box's display separator.
			if (toText != null && toText) {
				List<MSelectItem> selects = RenderKitUtils.getSelectItems(
						context, component, CommonDBServiceProxy.getInstance());
				String style = (String) component.getAttributes().get("style");
				String styleClass = (String) component.getAttributes().get(
						"styleClass");
				String displayValue = RenderKitUtils.convertToTextString(
						currentValues, selects,
						listBox.getDisplaySeparator());
				jsWriter.write(RenderKitUtils.writeISCToTextContentAjax(
						getValue(currentValues), displayValue, clientId, style,
						styleClass));
			} else {
				String styleClass = (String) component.getAttributes().get(
						"styleClass");
				RenderKitUtils.writeISCStyleForAjax(context, component,
						jsWriter);
				// Only the disabled flag of the element found by id is changed here; options and
				// selection are not resent on this path.
				if (!disabled) {
					jsWriter.write("document.getElementById(\"" + itemID
							+ "\").disabled=false;");

					boolean canEdit = RenderKitUtils
							.canEditableCurrentComponent(context,
									component);
					  if(!canEdit){
                    	  jsWriter.write("document.getElementById(\"" + itemID
      							+ "\").disabled=false;");
                      }
				} else {
					jsWriter.write("document.getElementById(\"" + itemID
							+ "\").disabled=true;");
				}
			}
			RenderKitUtils.writeAjaxEnd(jsWriter);
		} else {

			String defaultValue = RenderKitUtils.getDefaultValue(context,
					component);
			String styleClass = (String) component.getAttributes().get(
					"styleClass");
			String style = (String) component.getAttributes().get("style");
			String height;
			// Set the default values
			if (currentValues == null && defaultValue != null
					&& !FacesUtils.isPostBack(context)) {
				currentValues = defaultValue.split(",");
			}
			StringBuffer currentValue = new StringBuffer();
			// current values,separated by comma
			if (currentValues != null) {
				for (Object currentItem : currentValues) {
					if (currentValue.length() > 0)
						currentValue.append(",");
					currentValue.append(currentItem);
				}
			}

			// In text mode the method returns here after writing text, so no wrapper div or select
			// is emitted.
			if (toText != null && toText) {
				List<MSelectItem> kids = RenderKitUtils.getSelectItems(context,
						component, CommonDBServiceProxy.getInstance());
				// setting the select option
				String displayValue = RenderKitUtils.convertToTextString(
						currentValues, kids, listBox.getDisplaySeparator());
				RenderKitUtils.writeISCToTextContent(context, displayValue,
						currentValue.toString(), component, clientId);
				return;
			}

			String formDataPathVName = itemID + "_VM";
			String formDataPathDIVName = itemID + "_VIS";

			StringBuffer html5Str = new StringBuffer();

			// The wrapper div gets a col-md-N grid class from the "col" attribute, or col-md-12
			// (full width) when it is absent, followed by any styleClass.
			html5Str.append("<div id=\"" + itemID
					+ "_div\" class=\"input-group default-width  ");
			
			// column width of the wrapper, full width by default
			if (col != null) {
				html5Str.append("col-md-" + col + " ");
			}else{
				html5Str.append("col-md-12 ");
			}
			if(!FacesUtils.isEmpty(styleClass)){
				html5Str.append(styleClass+" ");
			}
			html5Str.append("\" ");
			boolean canEdit = RenderKitUtils.canEditableCurrentComponent(context,
			      		            component);
			   if(!canEdit){
			    	html5Str.append(" readonly='readonly' ");
			   }
			html5Str.append("style=\"display: inline-table; vertical-align: middle;  ");

			// A component that is not rendered is still written, but hidden with display:none.
			if (!rendered) {
				html5Str.append(" display: none; ");
			}

			// 将style的样式移入 style 属性中
			if (style != null && style.trim().length() > 0
					&& !"null".equals(style.trim())) {
				html5Str.append(style);
			}
			html5Str.append(" \" >");

			html5Str.append("<Select class=\"form-control\" id=\"" + itemID
					+ "\" name=\"" + itemID + "\" ");
			html5Str.append("style=\" ");
			// Without a height style the select is 72px tall; the width is always 100% of the
			// wrapper.
			height = RenderKitUtils.getComponentStyleAttr(component, "height");
			if (height == null || height.trim().length() == 0) {
				height = "72px";
			}
			
		        
		        html5Str.append("width:100%;height:"+ height + ";");
		        
			html5Str.append("\" ");
			// The select is always written with the multiple attribute, and with required when the
			// component is required in the current context.
			html5Str.append("multiple ");

			boolean isRequired = RenderKitUtils.isRequiredCurrentComponent(
					context, component);

			if (isRequired) {
				html5Str.append("required ");
			}

			String onchange = listBox.getOnchange();
			String onblur = listBox.getOnblur();
			String onclick = listBox.getOnclick();
			String ondbclick = listBox.getOndbclick();
			String onfocus = listBox.getOnfocus();

			if ((onchange != null) && !onchange.equals("")) {
				html5Str.append(" onchange=\"" + onchange + "\" ");
			}

			if ((onblur != null) && !onblur.equals("")) {
				html5Str.append(" onblur=\"" + onblur + "\" ");
			}

			if ((onclick != null) && !onclick.equals("")) {
				html5Str.append(" onclick=\"" + onclick + "\" ");
			}

			if ((ondbclick != null) && !ondbclick.equals("")) {
				// The component's ondbclick handler is written as the HTML ondblclick attribute.
				html5Str.append(" ondblclick=\"" + ondbclick + "\" ");
			}

			if ((onfocus != null) && !onfocus.equals("")) {
				html5Str.append(" onfocus=\"" + onfocus + "\" ");
			}

			html5Str.append(ComponentValidatorHelper
					.getComponentValidatorsHtml(listBox));

			html5Str.append(">");

			List<MSelectItem> kids = RenderKitUtils.getSelectItems(context,
					component, CommonDBServiceProxy.getInstance());

			if (kids != null && kids.size() > 0) {
				for (Iterator iter = kids.iterator(); iter.hasNext();) {
					MSelectItem item = (MSelectItem) iter.next();

					// An option is marked selected when any current value equals its value, so
					// with current values {"a","c"} only the options "a" and "c" get selected.
					String optionValue = (String) item.getValue();
					String optionText = item.getLabel();
					// 国际化
					if (optionText != null) {
						// A non-null label is used as a resource key so the shown text is
						// localized.
						optionText = Messages.getResourceString(optionText);
					}
					// The escaped value is reused for the option's id, name and value attributes.
					String encodedValue = escapeHtml(optionValue);
					html5Str.append("<option id=\"" + encodedValue + "\"" + " "
							+ "name=\"" + encodedValue + "\"" + " "
							+ "value=\"" + encodedValue + "\"");

					// Set the default values
					if (currentValues != null) {
						for (int i = 0; i < currentValues.length; i++) {
							if (currentValues[i].equals(optionValue)) {
								html5Str.append("selected");
							}
						}
					}
					html5Str.append(">");
					html5Str.append(escapeHtml(optionText));
					html5Str.append("</option>");
				}
			}

			html5Str.append("</Select>");
			html5Str.append("</div>");

			writer.write(html5Str.toString());
		}
	}

	/**
	 * Joins the given values with commas.
	 * @param currentValue the values, may be null
	 * @return the joined values, or an empty string
	 */
	private String getValue(String[] currentValue) {
		// ["a","b"] builds "a,b," and loses its trailing comma to give "a,b"; a null or empty
		// array gives "".
		String value = "";
		if (currentValue != null) {
			for (String item : currentValue) {
				value += item + ",";
			}
		}
		if (!value.equals("")) {
			value = value.substring(0, value.length() - ",".length());
		}
		return value;
	}

	/**
	 * Returns null for null input and otherwise replaces the five HTML-special characters with
	 * entities, so "a<b" becomes "a&lt;b".
	 */
	private static String escapeHtml(String text) {
		if (text == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	private static String escapeJsString(String text) {
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '\\' || c == '\'' || c == '"' || c == '<' || c == '>'
					|| c == '&' || c < 0x20 || c == '\u2028' || c == '\u2029') {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

}
