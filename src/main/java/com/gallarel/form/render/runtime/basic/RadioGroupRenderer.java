/*
 * Renders a radio group as script-driven radio items and reads the chosen value back from the
 * request. On a full page, encodeBegin writes either a read-only text label or the group through
 * renderBeginText, renderBody and renderEndText, with renderItems emitting one isc.RadioItem
 * script per option. On an ajax refresh it emits script that restyles the existing items and
 * reselects the value through renderItemsForAjax. decode stores the raw request parameter as the
 * submitted value, and getConvertedValue turns it into the type of the value expression. The
 * request parameter name is the groupId when one is set, otherwise the client id, and renderItems
 * uses the same name for the items.
 */
package com.gallarel.form.render.runtime.basic;

import com.gallarel.form.core.el.ElHelper;
import com.gallarel.form.core.util.FacesUtils;
import com.gallarel.form.core.web.AjaxUtils;
import com.gallarel.form.faces.util.MessageUtils2;
import com.gallarel.form.faces.util.Util2;
import com.gallarel.form.model.component.basic.RadioGroup;
import com.gallarel.form.render.abstracts.AbstractGroupRenderer;
import com.gallarel.form.render.util.CommonDBServiceProxy;
import com.gallarel.form.render.util.RenderKitUtils;
import com.gallarel.form.util.CommonUtil;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.component.MUISelectOne;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MResponseWriter;
import javax.matrix.faces.convert.MConverterException;
import javax.matrix.faces.model.MSelectItem;

/**
 * 类RadioGroupRenderer.java定义了 MyForm 的 RadioGroupRenderer 绘制
 */
public class RadioGroupRenderer extends AbstractGroupRenderer {
	
	/**
	 * 重载 decode 方法,取得客户端提交的数据，并对组件的提交值进行设置
	 */
	@Override
	public void decode(MFacesContext context, MUIComponent component) {
		if (context == null) {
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
		if (logger.isLoggable(Level.FINER)) {
			logger.log(Level.FINER,
					"Begin decoding component " + component.getId());
		}
		// A disabled group returns before any submitted value is set, so the component keeps the
		// value it had before this request.
		if (Util2.componentIsDisabled(component)) {
			if (logger.isLoggable(Level.FINE)) {
				logger.fine(
						"No decoding necessary since the component " +
						component.getId() + " is disabled");
			}
			return;
		}
		String clientId = component.getClientId(context);
		assert (clientId != null);
		// The parameter name falls back to the client id; for example, with groupId "g" the value
		// is read from parameter "g", and with no groupId it is read from parameter "f:r" when
		// that is the client id.
		String radioGroupId = clientId;
		String groupId = ((RadioGroup) component).getGroupId();
		if (!FacesUtils.isEmpty(groupId)) {
			radioGroupId = groupId;
		}

		Map<String, String> requestParameterMap = context.getExternalContext()
				.getRequestParameterMap();
		// When the parameter is absent, no submitted value is set at all, which differs from
		// submitting an empty string.
		if (requestParameterMap.containsKey(radioGroupId)) {
			String newValue = requestParameterMap.get(radioGroupId);
			setSubmittedValue(component, newValue); // 组件的提交值属性设置为新值
			if (logger.isLoggable(Level.FINE)) {
				logger.fine("submitted value for MUISelectOne component "
						+ component.getId() + " after decoding " + newValue);
			}
		}
	}

	/**
	 * 取得组件的转化值
	 */
	public Object getConvertedValue(MFacesContext context,
			MUIComponent component, Object submittedValue)
			throws MConverterException {
		// Components that are not MUISelectOne always convert to null, as do null or empty
		// submitted strings.
		if (component instanceof MUISelectOne) {
			Map<String, Object> requestMap = context.getExternalContext()
					.getRequestMap();
			// 设置请求属性，便于取得组件的值
			requestMap.put("com.gallarel.form.faces.ComponentForValue", component);

			String value = (String) submittedValue;

			Class c = ElHelper.getElExpressionObjectType(component
					.getValueExpression("value"));

			if (value != null && !"".equals(value)) {
				// A null type means the expression type could not be found, so the raw string is
				// passed through unchanged.
				if (c == null) {
					return value;
				}

				if (c.equals(String.class)) {
					return value;
				} else if (c.equals(Integer.class) || c.equals(int.class)) {
					// "42" becomes Integer 42; non-numeric text such as "a1" makes
					// Integer.parseInt throw NumberFormatException.
					return Integer.parseInt(value);
				} else if (c.equals(Boolean.class)) {
					// Only "true" in any letter case gives true; "yes", "1" and any other text
					// give false.
					return Boolean.parseBoolean(value);
				}
				// Any other target type is left to the expression factory's coercion of the
				// string.
				return context.getApplication().getExpressionFactory().coerceToType(value, c);

			} else {
				return null;
			}
		}
		return null;
	}

	/**
	 * 取得组件的当前选择值，是根据组件当前值，表达式求取的 该方法和getSubmittedSelectedValues共同支持了value表达式的动态求值，可以根据
	 * 事件动作修改组件的值
	 */
	@Override
	protected String getCurrentSelectedValues(MFacesContext context,
			MUIComponent component) {
		MUISelectOne select = (MUISelectOne) component;
		Object value = select.getValue();

		// Only Integer, Boolean and non-empty String values produce a string; for example, Integer
		// 7 gives "7", Boolean.TRUE gives "true", and "" gives null.
		if (value == null) {
			return null;
		}
		if (value instanceof Integer) {
			return value.toString();
		} else if (value instanceof String) {
			String valueStr = (String) value;
			if (valueStr == null || "".equals(valueStr)) {
				return null;
			}
			return valueStr;
		} else if (value instanceof Boolean) {
			return value.toString();
		}

		// Values of any other type, such as a Long, are treated as no selection.
		return null;
	}

	/*
	 * write the component for display. Subclassed must override.
	 * 
	 * @param context FacesContext
	 * 
	 * @param component MUIComponent
	 * 
	 * @throws java.io.IOException
	 */
	@Override
	public void encodeBegin(MFacesContext context, MUIComponent component)
			throws IOException {

		if (context == null) {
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

		// Three gates run in order: the render rule for the current component, the component's own
		// rendered flag, and, on ajax requests, whether this component is marked for refresh.
		Boolean rendered = RenderKitUtils.isRenderCurrentComponent(context,
				component);
		if (!rendered) {
			return;
		}
		if (!component.isRendered()) {
			if (logger.isLoggable(Level.FINE)) {
				logger
						.fine("End encoding component "
								+ component.getId() + " since "
								+ "rendered attribute is set to false ");
			}
			return;
		}

		if (AjaxUtils.isAjaxRequest(context)
				&& (!RenderKitUtils.isRefreshCurrentComponent(context,
						component))) {
			return;
		}

		MResponseWriter writer = context.getResponseWriter();
		assert (writer != null);

		MResponseWriter jsWriter;
		jsWriter = context.getJsWriter();
		String clientId = component.getClientId(context);

		Boolean toText = RenderKitUtils.isToTextCurrentComponent(context,
				component);
		boolean canEdit = RenderKitUtils.canEditableCurrentComponent(context,
				component);

		RadioGroup radioGroup = (RadioGroup) component;
		// 得到当前被选中的值
		String currentValue = getCurrentSelectedValues(context, component);
		// The default fills in only on the first render; on a postback an empty selection stays
		// empty instead of reverting to the default.
		String defaultValue = RenderKitUtils.getDefaultValue(context, component);
		// 判断如果currentValue中的值为null、defaultValue不为null就把
		// Select设置成默认值currentValue
		if (currentValue == null && defaultValue != null
				&& !FacesUtils.isPostBack(context)) {
			currentValue = defaultValue;
		}
		if (AjaxUtils.isAjaxRequest(context)) {
			if (!RenderKitUtils.isRefreshCurrentComponent(context, component)) {
				return;
			}
			RenderKitUtils.writeAjaxStart(jsWriter);
			// In text mode the ajax response replaces the group's content with the current value
			// as text, styled by the component's style and styleClass.
			if (toText != null && toText.booleanValue() == true) {
				String style = (String) component.getAttributes().get("style");
				String styleClass = (String) component.getAttributes().get(
						"styleClass");
				jsWriter.write(RenderKitUtils.writeToTextContentAjax(
						currentValue, clientId, style, styleClass));
			} else {
				String clientId2 = clientId;
				// When editing is not allowed, the display id is built from the client id plus
				// "_2", while clientId2 keeps the plain id used by the hidden input.
				if (!canEdit)
					clientId += "_2";

				List<MSelectItem> kids = RenderKitUtils.getSelectItems(context,
						component, CommonDBServiceProxy.getInstance());
				String styleClass = (String) component.getAttributes().get(
						"styleClass");
				String groupDivId = RenderKitUtils
						.getComponentDisplayId(clientId);
				RenderKitUtils.writeStyleForAjax(jsWriter, radioGroup
						.getStyle(), groupDivId);
				RenderKitUtils.writeStyleClassForAjax(jsWriter, styleClass,
						groupDivId);

				// Display the items
				renderItemsForAjax(context, component, jsWriter, kids);
				// This script copies the current value into the element whose id is the plain
				// client id, which is the hidden input written when editing is not allowed.
				jsWriter.write("if(document.getElementById('" + clientId2
						+ "'))document.getElementById('" + clientId2
						+ "').value=\"" + currentValue + "\";");
			}
			RenderKitUtils.writeAjaxEnd(jsWriter);
		} else {
			// Outside ajax, text mode is honoured only when CommonUtil.isZR() is true; otherwise
			// the radios are always drawn.
			if(!CommonUtil.isZR()) {
				toText = Boolean.FALSE;
			}
			if (toText != null && toText.booleanValue() == true) {
				// Text mode shows the label of the option whose value matches currentValue, looked
				// up by getToTextString.
				List<MSelectItem> kids = RenderKitUtils.getSelectItems(context,
						component, CommonDBServiceProxy.getInstance());
				RenderKitUtils.writeISCToTextContent(context,
						getToTextString(currentValue, kids), currentValue,
						component, clientId);
			} else {
		
				// renderBeginText, renderBody and renderEndText are called in this order to write
				// the group's start, body and end.
				renderBeginText(context, component, writer);

				// Render the body
				renderBody(context, component, writer);

				renderEndText(component, writer);
				
			}
		}
	}

	/*
	 * Render the selectItem sub elements of this component.
	 * 
	 * @param context FacesContext
	 * 
	 * @param component MUIComponent
	 * 
	 * @throws java.io.IOException
	 */
	@Override
	protected void renderItems(MFacesContext context, MUIComponent component,
			MResponseWriter writer, MSelectItem curItem, int itemNumber)
			throws IOException {

		MResponseWriter jsWriter = context.getJsWriter();

		String labelClass = null;

		boolean disabled = !RenderKitUtils.isEditableCurrentComponent(context,
				component);
		Boolean toText = RenderKitUtils.isToTextCurrentComponent(context,
				component);

		// 查询专用，强制所有可控制属性为可编辑
		String viewFlag = context.getExternalContext()
				.getRequestParameterMap().get("matrix_view_flag");
		// A request parameter matrix_view_flag of "true", in any case, marks every item as enabled
		// for labelling but then locks it as text through setCanEdit(false) below.
		if ("true".equalsIgnoreCase(viewFlag)) {
			disabled = false;
			toText = true;
		}

		// The item gets the enabledClass label style only when both the component and this option
		// are editable; otherwise it gets disabledClass.
		if (!disabled && !curItem.isDisabled()) {
			labelClass = (String) component.getAttributes().get("enabledClass");
		} else {
			labelClass = (String) component.getAttributes().get("disabledClass");
		}

		boolean canEdit = RenderKitUtils.canEditableCurrentComponent(context,
				component);
		String formProxyId = RenderKitUtils.getFormProxyId(component, context);

		String clientId = component.getClientId(context);
		String clientId2 = clientId;
		String radioGroupId = clientId;
		String groupId = ((RadioGroup) component).getGroupId();
		// With groupId "g" and client id "f:r", the items are named from "g_f:r" while the
		// submitted field name stays "g"; with no groupId both use "f:r".
		if (!FacesUtils.isEmpty(groupId)) {
			radioGroupId = groupId;
			groupId = groupId + "_" + clientId;
		} else {
			groupId = clientId;
		}
		String itemName = RenderKitUtils.getGroupItemId(groupId, itemNumber
				+ "");
		String itemID = RenderKitUtils.getMatrixComponentID(itemName);
		String valueString = getFormattedValue(context, component, curItem
				.getValue());
		Object[] submittedValues = getSubmittedSelectedValues(context,
				component);

		Object currentValue = getCurrentSelectedValues(context, component);
		String itemLabel = curItem.getLabel();
		if (itemLabel == null)
			itemLabel = "";
		// When editing is not allowed, the field name becomes the composite group id, so the
		// radios no longer post under the decode name and the hidden input carries the value
		// instead.
		if (!canEdit)
			radioGroupId = groupId;

		Class type = String.class;
		Object valuesArray = null;
		Object itemValue = null;

		// Submitted values take priority over the current value; when neither exists, the default
		// is used only on a first render.
		if (submittedValues != null) {
			valuesArray = submittedValues;
			itemValue = valueString;
		} else {
			String defaultValue = (String) component.getAttributes().get(
					"defaultValue");
			if ((currentValue == null || currentValue.toString().trim()
					.length() == 0)
					&& defaultValue != null) {
				if (!FacesUtils.isPostBack(context)) {
					valuesArray = currentValue = defaultValue;
				}
			} else {
				valuesArray = currentValue;
			}

			itemValue = curItem.getValue();
		}
		if (valuesArray != null) {
			// getComponentType gives the element type only when valuesArray is an array; for a
			// plain String value it gives null.
			type = valuesArray.getClass().getComponentType();
		}

		// 设置请求属性，便于在收集数据的时候取得组件的值
		Map<String, Object> requestMap = context.getExternalContext()
				.getRequestMap();
		requestMap.put("com.gallarel.form.faces.ComponentForValue", component);

		context.getApplication().getExpressionFactory().coerceToType(
				itemValue, type);

		int columns = getColumnCount(component);
		int width = getWidth(component, columns);
		String widthStr = "width:" + width + "px;";
		// A computed width of 0 leaves the display div without a width style.
		if (width == 0)
			widthStr = "";

		String componentDiv = RenderKitUtils.renderDisplayDivForGroupItem(
				context, component, itemNumber + "", widthStr);
		writer.write(componentDiv);
		StringBuffer componentJS = new StringBuffer();
		componentJS.append("<script>");
		componentJS.append(" var ");
		componentJS.append(itemName);
		componentJS.append("=");

		// write the JS for isc
		componentJS.append("isc.RadioItem.create({");
		componentJS.append("ID:\"" + itemID + "\"");
		// Every item shares this name on the form proxy, so a setValue on that name selects
		// exactly one option of the group.
		componentJS.append(",name:\"" + radioGroupId + "\"");
		componentJS.append(",editorType:\"RadioItem\"");
		componentJS.append(",displayId:\""
				+ RenderKitUtils.getComponentDisplayId(itemName) + "\"");
		componentJS.append(RenderKitUtils.renderPanelIdForComponent(context,
				component));
		componentJS
				.append(",value:\"" + itemValue + "\"");
		componentJS
				.append(",title:\"" + itemLabel + "\"");
		componentJS.append(",position:\"relative\"");
		componentJS.append(",groupId:\"" + groupId + "\"");
		if (!FacesUtils.isEmpty(labelClass)) {
			componentJS.append(",textBoxStyle:\"" + labelClass + "\"");
		}
		if (disabled) {
			componentJS.append(",canEdit:false");
		} else {
			componentJS.append(",canEdit:true");
		}

		String extAttribute = RenderKitUtils
				.renderComponentExtetionAttribute(component);
		if (!FacesUtils.isEmpty(extAttribute)) {
			componentJS.append(extAttribute);
		}

		componentJS.append(",autoDraw:false");
		String passThruAttr = RenderKitUtils.renderISCPassThruAttributes(
				context, writer, component, new String[] { "required" });

		if (!FacesUtils.isEmpty(passThruAttr)) {
			componentJS.append("," + passThruAttr);
		}
		// Render validator here

		if (isLastItem()) {
			// 是否必须输入
			boolean isRequired = RenderKitUtils.isRequiredCurrentComponent(
					context, component);
			// Required validation is attached to the last item only, so the group carries a single
			// validator.
			if (isRequired) {
				String validatorJS = renderRequiredValidationJS(context,
						component);
				if (!FacesUtils.isEmpty(validatorJS)) {
					componentJS.append(",validators:[" + validatorJS + "]");
				}
			}
		}

		String jsEvent = RenderKitUtils.renderISCAttributeForJSEvent(context,
				component);
		if (!FacesUtils.isEmpty(jsEvent)) {
			componentJS.append("," + jsEvent);
		}

		componentJS.append("});");
		componentJS.append(formProxyId + ".addField(" + itemName + ");");

		// An item that is enabled but not allowed to edit is created and then locked; text mode
		// locks the item as well.
		if (!disabled && !canEdit) {
			componentJS.append(itemID + ".setCanEdit(false);");
		}
		if (toText != null && toText.booleanValue() == true) {
			componentJS.append(itemID + ".setCanEdit(false);");
		}
		String functionJS = renderOverrideFunction(context, component, itemID);
		if (!FacesUtils.isEmpty(functionJS)) {
			componentJS.append(functionJS);
		}
		// With defaultFirstItem set, an empty selection is replaced by the first item's value
		// before the last item writes the group value.
		if (currentValue == null || currentValue.toString().trim().length() == 0) {
			if (((RadioGroup) component).getDefaultFirstItem()) {
				currentValue = getFirstItemValue();
			}
		}
		// The group value is set once, from the last item, after every option has been added to
		// the form proxy; an explicit null clears any earlier client selection.
		if (isLastItem()) {
			if (currentValue != null && currentValue.toString().trim().length() > 0) {
				componentJS.append(formProxyId + ".setValue(\"" + radioGroupId
						+ "\",\"" + currentValue + "\");");
			} else if (((RadioGroup) component).getDefaultFirstItem()) {
				componentJS.append(formProxyId + ".setValue(\"" + radioGroupId
						+ "\",\"" + getFirstItemValue() + "\");");
			} else {
				// 需要设置为初始状态
				componentJS.append(formProxyId + ".setValue(\"" + radioGroupId
						+ "\",null);");
			}

		}
		componentJS.append("</script>");

		// The display div goes to the page writer, while the creating script goes to the separate
		// script writer.
		jsWriter.write(componentJS.toString());
		// 不可编辑时，在渲染最后一个选项的时候输出隐藏域
		if (isLastItem() && !canEdit) {
			// render hidden field
			writer.startElement("input", component);
			// The hidden input uses the plain client id as both id and name; when no groupId is
			// set, this matches the parameter decode reads, so a locked group still submits its
			// value.
			writer.writeAttribute("id", clientId2, "id");
			writer.writeAttribute("type", "hidden", "type");
			writer.writeAttribute("name", clientId2, "name");
			writer.writeAttribute("value", currentValue, "value");
			writer.endElement("input");
		}
	}

	/**
	 * 取得组件的选项输出 与普通选择框不同，全过程需要Js引导，所以统一在页面最后输出js语句
	 * 
	 */
	protected void renderItemsForAjax(MFacesContext context,
			MUIComponent component, MResponseWriter writer,
			List<MSelectItem> kids) throws IOException {
		MResponseWriter jsWriter = context.getJsWriter();

		String clientId = component.getClientId(context);
		// The ajax path rebuilds the same names as renderItems from groupId and client id, so its
		// script reaches items created on the full page.
		String radioGroupId = clientId;
		String groupId = ((RadioGroup) component).getGroupId();
		if (!FacesUtils.isEmpty(groupId)) {
			radioGroupId = groupId;
			groupId = groupId + "_" + clientId;
		} else {
			groupId = clientId;
		}
		if (!RenderKitUtils.canEditableCurrentComponent(context, component))
			radioGroupId = groupId;
		String formProxyId = RenderKitUtils.getFormProxyId(component, context);

		Object[] submittedValues = getSubmittedSelectedValues(context,
				component);
		Object currentValue = getCurrentSelectedValues(context, component);

		// The counter starts at 0 and supplies the item number that getGroupItemId uses to rebuild
		// each item's name.
		int i = 0;
		for (MSelectItem item : kids) {
			String itemName = RenderKitUtils.getGroupItemId(groupId, i + "");
			String itemID = RenderKitUtils.getMatrixComponentID(itemName);
			String labelClass = null;
			boolean disabled = !RenderKitUtils.isEditableCurrentComponent(
					context, component);
			if (!disabled && !item.isDisabled()) {
				labelClass = (String) component.getAttributes().get(
						"enabledClass");
			} else {
				labelClass = (String) component.getAttributes().get(
						"disabledClass");
			}
			if (!FacesUtils.isEmpty(labelClass)) {
				jsWriter.write(itemID + ".setProperty('textBoxStyle','"
						+ labelClass + "');");
			}

			Class type = String.class;
			Object valuesArray = null;
			Object itemValue = null;

			String valueString = getFormattedValue(context, component, item
					.getValue());
			if (submittedValues != null) {
				itemValue = valueString;
				valuesArray = submittedValues;
			} else {
				itemValue = item.getValue();
				valuesArray = currentValue;
			}

			if (valuesArray != null) {
				type = valuesArray.getClass().getComponentType();
			}

			// Each option value is coerced to the element type of the submitted or current values
			// before comparing; a non-array current value gives a null type.
			Object newValue = context.getApplication().getExpressionFactory()
					.coerceToType(itemValue, type);

			// A null option value is written as an empty string in the setValue call.
			if (itemValue == null)
				itemValue = "";

			// Each option that isSelected matches issues its own setValue on the shared name; with
			// several matches, the last one written decides the selection.
			boolean isSelected = isSelected(newValue, valuesArray);
			if (isSelected) {
				jsWriter.write(formProxyId + ".setValue(\"" + radioGroupId
						+ "\",\"" + itemValue + "\");");
			}
			if (!disabled) {
				boolean canEdit = RenderKitUtils.canEditableCurrentComponent(
						context, component);
				// Only items that are enabled but not allowed to edit are locked here; this path
				// never unlocks an item.
				if (!canEdit) {
					jsWriter.write(itemID + ".setCanEdit(false);");
				}
			}
			i++;
		}
	}

	private String getToTextString(String currentValue,
			List<MSelectItem> kids) {
		// A null value gives an empty label; a value that matches no option also gives "".
		if (currentValue == null)
			return "";
		String result = "";
		for (MSelectItem kid : kids) {
			// The loop does not stop early, so when several options have the same value the last
			// label wins; option values that are not Strings never equal the String currentValue.
			if (currentValue.equals(kid.getValue()))
				result = kid.getLabel();
		}

		return result;
	}
}
