/*
 * Renders a multi-value select form field as isc client script and reads its posted values back.
 * decode copies the request's string array for the field's client id into the submitted value, but
 * only for editable input components. encodeBegin takes one of three paths. On an Ajax refresh it
 * writes update statements between Ajax start and end markers. On a full render in text mode it
 * writes plain text. Otherwise it writes a display div and a script that declares the value-map
 * variable, creates the SelectItem, adds it to the form proxy and then fills its options,
 * selection and icons through renderMultiFilteringSelectValueMap, which the Ajax update path also
 * uses.
 */
package com.gallarel.form.render.runtime.basic;

import com.gallarel.form.core.util.FacesUtils;
import com.gallarel.form.core.web.AjaxUtils;
import com.gallarel.form.faces.util.MessageUtils2;
import com.gallarel.form.model.component.abstracts.AbstractMultiFilteringSelect;
import com.gallarel.form.model.component.basic.MultiFilteringSelect;
import com.gallarel.form.render.RendererHelper;
import com.gallarel.form.render.abstracts.AbstractMultiFilteringSelectRenderer;
import com.gallarel.form.render.util.CommonDBServiceProxy;
import com.gallarel.form.render.util.RenderKitUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.component.MUIInput;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MResponseWriter;
import javax.matrix.faces.model.MSelectItem;

import org.apache.commons.lang.StringEscapeUtils;

public class MultiFilteringSelectRenderer extends
		AbstractMultiFilteringSelectRenderer {

	@Override
	public void decode(MFacesContext context, MUIComponent component) {
		if (context == null) {
			throw new NullPointerException(
					MessageUtils2
							.getExceptionMessageString(
									"com.gallarel.form.faces.NULL_PARAMETERS_ERROR",
									new Object[] { "context" }));
		}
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
		// Components that are not inputs have no submitted value, so the method returns before
		// looking up the client id.
		if (!(component instanceof MUIInput)) {
			if (logger.isLoggable(Level.FINE)) {
				logger.fine("No decoding necessary since the component "
						+ component.getId()
						+ " is not an instance or a sub class of UIInput");
			}
			return;
		}

		// Fields that cannot be edited are skipped, so a posted value for a locked field never
		// becomes the submitted value.
		boolean disabled = !RenderKitUtils.isEditableCurrentComponent(context,
				component);
		if (disabled) {
			return;
		}
		String clientId = component.getClientId(context);
		assert (clientId != null);

		Map<String, String[]> requestMap = context.getExternalContext()
				.getRequestParameterValuesMap();
		// The submitted value changes only when the client id is a request key; otherwise it stays
		// as it was. The whole array is kept, one element per selected value.
		if (requestMap.containsKey(clientId)) {
			String[] newValue = requestMap.get(clientId);

			setSubmittedValue(component, newValue);

			if (logger.isLoggable(Level.FINE)) {
				logger.fine("new value after decoding" + Arrays.toString(newValue));
			}
		}

		if (logger.isLoggable(Level.FINER)) {
			logger.log(Level.FINER, "End decoding component "
					+ component.getId());
		}
	}

	@Override
	public void encodeBegin(MFacesContext context, MUIComponent component)
			throws IOException {
		MResponseWriter writer = context.getResponseWriter();
		MResponseWriter jsWriter = context.getJsWriter();
		Boolean rendered = RenderKitUtils.isRenderCurrentComponent(context,
				component);

		MultiFilteringSelect multiSelect = (MultiFilteringSelect) component;
		String clientId = multiSelect.getClientId(context);
		String itemID = RenderKitUtils.getMatrixComponentID(clientId);
		String formProxyId = RenderKitUtils.getFormProxyId(component, context);

		Boolean toText = RenderKitUtils
				.isToTextCurrentComponent(context, component);
		boolean disabled = !RenderKitUtils.isEditableCurrentComponent(context,
				component);
		String[] currentValues = getCurrentSelectedValues(context, component);

		if (AjaxUtils.isAjaxRequest(context)) {
			// Components not marked for refresh write nothing on an Ajax request, not even the
			// start and end markers.
			if (!RenderKitUtils.isRefreshCurrentComponent(context, component)) {
				return;
			}
			RenderKitUtils.writeAjaxStart(jsWriter);
			if ((toText != null) && (toText.booleanValue())) {
				List<MSelectItem> selects = RenderKitUtils
						.getSelectItems(context, component,
								CommonDBServiceProxy.getInstance());
				String style = (String) component.getAttributes().get("style");
				String styleClass = (String) component.getAttributes().get(
						"styleClass");

				// The display text comes from the select items and the display separator. getValue
				// joins the raw values with commas, so {"a","b"} is sent as "a,b".
				String displayValue = RenderKitUtils.convertToTextString(
						currentValues, selects,
						multiSelect.getDisplaySeparator());

				jsWriter.write(RenderKitUtils.writeISCToTextContentAjax(
						getValue(currentValues), displayValue, clientId, style,
						styleClass));
			} else {
				String styleClass = (String) component.getAttributes().get(
						"styleClass");
				RenderKitUtils.writeISCStyleForAjax(context, component,
						jsWriter);
				if (!FacesUtils.isEmpty(styleClass)) {
					jsWriter.write(itemID
							+ ".setProperty('textBoxStyle','"
							+ styleClass + "');");
				}
				RenderKitUtils.renderISCPassThruAttributesForAjax(context,
						jsWriter, component);
				StringBuffer vm = new StringBuffer();
				// The value-map statements are built in a buffer by the same helper the full
				// render uses, then written in one call.
				renderMultiFilteringSelectValueMap(vm, context, multiSelect);
				jsWriter.write(vm.toString());

				// An editable field is first set editable and then locked again if readonly is
				// true; a disabled field is always locked.
				if (!disabled) {
					jsWriter.write(itemID
							+ ".setCanEdit(true);");
					boolean readonly = ((Boolean) component.getAttributes()
							.get("readonly")).booleanValue();
					if (readonly) {
						jsWriter.write(itemID
								+ ".setCanEdit(false);");
					}
				} else {
					jsWriter.write(itemID
							+ ".setCanEdit(false);");
				}
			}

			RenderKitUtils.writeAjaxEnd(jsWriter);
		} else {
			String defaultValue = RenderKitUtils.getDefaultValue(context,
					component);
			// The default applies only on a first render with no current values. No trimming is
			// done, so "a, b" gives {"a", " b"}.
			if ((currentValues == null) && (defaultValue != null)
					&& (!FacesUtils.isPostBack(context))) {
				currentValues = defaultValue.split(",");
			}
			// The values are joined with commas, so {"a","b"} gives "a,b"; this string feeds both
			// the text mode and the script value.
			StringBuffer currentValue = new StringBuffer();
			if (currentValues != null) {
				for (Object o : currentValues) {
					if (currentValue.length() > 0) {
						currentValue.append(",");
					}
					currentValue.append(o);
				}
			}

			// In text mode only the text content is written and the method returns, so no script
			// is produced and no field is added to the form proxy.
			if ((toText != null) && (toText.booleanValue())) {
				List<MSelectItem> kids = RenderKitUtils.getSelectItems(context,
						component, CommonDBServiceProxy.getInstance());
				String displayValue = RenderKitUtils.convertToTextString(
						currentValues, kids, multiSelect.getDisplaySeparator());

				RenderKitUtils.writeISCToTextContent(context, displayValue,
						currentValue.toString(), component, clientId);
				return;
			}

			// Both names come from itemID, so "f1" gives f1_VM and f1_VIS;
			// renderMultiFilteringSelectValueMap builds the same names, so both write to the same
			// variables.
			String valueMapId = itemID + "_VM";
			String visId = itemID + "_VIS";
			Boolean showIcon = multiSelect.getShowIcon();
			String componentDiv = RenderKitUtils.renderDisplayDivForFormItem(
					context, component, rendered);
			writer.write(componentDiv);

			StringBuffer componentJS = new StringBuffer();
			componentJS.append("<script>");
			componentJS.append(" var ");
			componentJS.append(valueMapId);
			// The value map starts as an empty array and is filled by the helper's statements
			// after the item exists.
			componentJS.append("=[];");

			if ((showIcon != null) && (showIcon.booleanValue())) {
				componentJS.append(" var ");
				componentJS.append(visId);
				componentJS.append("={};");

				String valueIcons = multiSelect.getValueIcons();
				if (!FacesUtils.isEmpty(valueIcons)) {
					componentJS.append(visId
							+ "=" + valueIcons + ";");
				}
			} else {
				// A null showIcon becomes false here so that the later booleanValue call cannot
				// fail.
				showIcon = Boolean.valueOf(false);
			}

			componentJS.append(" var ");
			componentJS.append(clientId);
			componentJS.append("=");

			componentJS.append("isc.SelectItem.create({");
			componentJS.append("ID:\"" + itemID
					+ "\"");
			componentJS.append(",name:\""
					+ clientId + "\"");
			componentJS.append(",editorType:\"SelectItem\"");
			componentJS.append(",displayId:\""
					+ RenderKitUtils.getComponentDisplayId(clientId)
					+ "\"");
			componentJS.append(RenderKitUtils.renderPanelIdForComponent(context,
					component));
			componentJS.append(",multiple:true");
			componentJS.append(",addUnknownValues:false");
			componentJS.append(",valueMap:"
					+ valueMapId);
			componentJS.append(",autoDraw:false");

			if (!FacesUtils.isEmpty(currentValue)) {
				// The joined value is escaped as a JavaScript string, so a quote inside a value
				// keeps the literal valid.
				componentJS.append(",value:\"" + StringEscapeUtils.escapeJavaScript(currentValue.toString()) + "\"");
			}
			String styleClass = (String) component.getAttributes().get(
					"styleClass");
			if (!FacesUtils.isEmpty(styleClass)) {
				componentJS.append(",textBoxStyle:\""
						+ styleClass + "\"");
			}

			if (showIcon.booleanValue()) {
				componentJS.append(",valueIcons:"
						+ visId);

				String imageURLPrefix = multiSelect.getImageURLPrefix();
				// The icon prefix is resolved against the context path; the suffix is written as
				// given.
				if (!FacesUtils.isEmpty(imageURLPrefix)) {
					componentJS
							.append(",imageURLPrefix:\""
									+ RenderKitUtils
											.encodeContextPathURL(context,
													imageURLPrefix)
									+ "\"");
				}
				String imageURLSuffix = multiSelect.getImageURLSuffix();
				if (!FacesUtils.isEmpty(imageURLSuffix)) {
					componentJS
							.append(",imageURLSuffix:\""
									+ imageURLSuffix + "\"");
				}
			}
			boolean isAbsolute = RendererHelper.isAbsoluteLayout(component);
			if (!isAbsolute) {
				componentJS.append(",position:\"relative\"");
			}
			componentJS.append(RenderKitUtils.getFormItemSize(component,
					"width"));
			componentJS.append(RenderKitUtils.getFormItemSize(component,
					"height"));

			String pickListWidth = RenderKitUtils
					.getComponentNumberValue(component, "pickListWidth");
			if (!FacesUtils.isEmpty(pickListWidth)) {
				componentJS.append(",pickListWidth:"
						+ pickListWidth);
			}
			String pickListHeight = RenderKitUtils
					.getComponentNumberValue(component, "pickListHeight");
			if (!FacesUtils.isEmpty(pickListHeight)) {
				componentJS.append(",pickListHeight:"
						+ pickListHeight);
			}
			String passThruAttr = RenderKitUtils
					.renderISCPassThruAttributes(
							context,
							jsWriter,
							component,
							RenderKitUtils.ISC_JS_EVENT_ATTRIBUTES);
			if (!FacesUtils.isEmpty(passThruAttr)) {
				componentJS.append("," + passThruAttr);
			}
			String validators = RenderKitUtils
					.renderValidatorForComponent(context, component);
			if (!FacesUtils.isEmpty(validators)) {
				componentJS.append(",validators:" + validators);
			}

			String jsEvent = RenderKitUtils.renderISCAttributeForJSEvent(
					context, component);
			if (!FacesUtils.isEmpty(jsEvent)) {
				componentJS.append("," + jsEvent);
			}
			String pickListProperties = multiSelect.getPickListProperties();
			if (!FacesUtils.isEmpty(pickListProperties)) {
				componentJS.append(",pickListProperties:{"
						+ pickListProperties + "}");
			}
			String extAttribute = RenderKitUtils
					.renderComponentExtetionAttribute(component);
			if (!FacesUtils.isEmpty(extAttribute)) {
				componentJS.append(extAttribute);
			}
			// canEdit is written only for a disabled field, and then always as false.
			if (disabled) {
				componentJS.append(",canEdit:"
						+ !disabled);
			}
			boolean isRequired = RenderKitUtils.isRequiredCurrentComponent(
					context, component);

			if (isRequired) {
				componentJS.append(",required:"
						+ isRequired);
			}

			componentJS.append("});");
			// The field is added to the form proxy right after the create call, within the same
			// script block.
			componentJS.append(formProxyId
					+ ".addField(" + clientId + ");");

			// These statements refer to the item through itemID, so they must come after the
			// create call above.
			renderMultiFilteringSelectValueMap(componentJS, context,
					multiSelect);
			// The readonly lock is appended last, after the value map and value have been set.
			if (!disabled) {
				boolean readonly = ((Boolean) component.getAttributes().get(
						"readonly")).booleanValue();
				if (readonly) {
					componentJS.append(itemID
							+ ".setCanEdit(false);");
				}
			}
			componentJS.append("</script>");

			jsWriter.write(componentJS.toString());
		}
	}

	/**
	 * Appends statements to vm that assign the value array to the _VM variable, set
	 * displayValueMap and the value map, set the selection or null, and optionally build icons.
	 * The items come from the select item source once and feed every part.
	 */
	private void renderMultiFilteringSelectValueMap(StringBuffer vm,
			MFacesContext context, AbstractMultiFilteringSelect multiSelect)
			throws IOException {
		List<MSelectItem> kids = new ArrayList<MSelectItem>();
		kids = RenderKitUtils.getSelectItems(context, multiSelect,
				CommonDBServiceProxy.getInstance());

		String itemID = RenderKitUtils.getMatrixComponentID(multiSelect
				.getClientId(context));
		String valueMapId = itemID + "_VM";

		Object[] selectedValues = getCurrentSelectedValues(context, multiSelect);
		String defaultValue = (String) multiSelect.getAttributes().get(
				"defaultValue");
		boolean isSelectAll = false;
		// On the first full-page render, fall back to the default value or to selecting every item
		if ((!AjaxUtils.isAjaxRequest(context)) && (selectedValues == null)
				&& (!FacesUtils.isPostBack(context))) {
			if (defaultValue != null) {
				selectedValues = defaultValue.split(",");
			} else if ((multiSelect.getSelectAll() != null)
					&& (multiSelect.getSelectAll().booleanValue())) {
				isSelectAll = true;
			}
		}

		StringBuffer currentValue = new StringBuffer();

		// With select-all, every item value is quoted unescaped, so items a and b give 'a','b'.
		if (isSelectAll) {
			if ((kids != null) && (kids.size() > 0)) {
				for (Iterator it = kids.iterator(); it.hasNext();) {
					MSelectItem item = (MSelectItem) it.next();
					if (currentValue.length() > 0) {
						currentValue.append(",");
					}
					currentValue.append("'"
							+ item.getValue() + "'");
				}
			}
		} else if (selectedValues != null) {
			// Each explicit selection is escaped and single-quoted, so {"x","y"} becomes
			// setValue(['x','y']).
			for (Object o : selectedValues) {
				if (currentValue.length() > 0) {
					currentValue.append(",");
				}
				currentValue.append("'" + StringEscapeUtils.escapeJavaScript(String.valueOf(o))
						+ "'");
			}
		}

		String displayValueMap = RenderKitUtils.convertItemsToValueMap(kids);
		String valueMap = RenderKitUtils.convertItemsToValueArray(kids);
		vm.append(valueMapId + "="
				+ valueMap + ";");
		vm.append(itemID
				+ ".displayValueMap=" + displayValueMap
				+ ";");
		vm.append(itemID + ".setValueMap("
				+ valueMapId + ");");
		// An empty selection writes setValue(null), which clears the item on an Ajax refresh as
		// well.
		if (!FacesUtils.isEmpty(currentValue.toString())) {
			vm.append(itemID + ".setValue(["
					+ currentValue.toString() + "]);");
		} else {
			vm.append(itemID
					+ ".setValue(null);");
		}

		Boolean showIcon = multiSelect.getShowIcon();

		if ((showIcon != null) && (showIcon.booleanValue())) {
			String valueIcons = multiSelect.getValueIcons();
			// Icons are generated from the items only when none are configured; configured icons
			// are written by encodeBegin's initial script through the _VIS variable.
			if (FacesUtils.isEmpty(valueIcons)) {
				String visId = itemID + "_VIS";

				valueIcons = getValueIconsByItems(kids);
				vm.append(visId + "="
						+ valueIcons + ";");
				vm.append(itemID
						+ ".setValueIcons(" + visId + ");");
			}
		}
	}

	/**
	 * Builds a JavaScript object that maps each item value to itself, so items a and b give
	 * {"a":"a","b":"b"}. Entries that are not MSelectItem are skipped, and a null or empty list
	 * gives "{}".
	 */
	private String getValueIconsByItems(List items) {
		StringBuffer valueIcons = new StringBuffer();

		if ((items != null) && (items.size() > 0)) {
			for (Iterator it = items.iterator(); it.hasNext();) {
				Object itemObj = it.next();
				if ((itemObj instanceof MSelectItem)) {
					MSelectItem sItem = (MSelectItem) itemObj;
					if (valueIcons.length() > 0) {
						valueIcons.append(",");
					}
					valueIcons.append("\""
							+ sItem.getValue() + "\"");
					valueIcons
							.append(":\"" + sItem.getValue()
									+ "\"");
				}
			}
		}

		return "{" + valueIcons.toString().trim()
				+ "}";
	}

	/**
	 * Joins the values with commas and cuts the trailing one, so {"a","b"} gives "a,b"; null or an
	 * empty array gives "".
	 */
	private String getValue(String[] currentValue) {
		String value = "";
		if (currentValue != null) {
			for (String s : currentValue) {
				value = value + s + ",";
			}
		}
		if (!value.equals("")) {
			value = value.substring(0,
					value.length() - ",".length());
		}
		return value;
	}
}
