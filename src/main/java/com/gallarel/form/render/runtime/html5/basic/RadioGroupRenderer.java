/*
 * Renders a single-choice radio group as HTML5 inputs and reads the chosen value back. On a full
 * page request encodeBegin writes the group's frame, then a script that forwards the radios'
 * 'ifChecked' event to any configured change handler, then the body, whose items come through
 * renderItems. On an Ajax refresh it instead emits JavaScript that restyles the group and
 * re-checks the selected input, and renderItemsForAjax toggles each item's disabled state. decode
 * and renderItems share one naming rule: the input name is the client id, prefixed by the group id
 * and an underscore when a group id is set, so the posted parameter can be found again.
 * getCurrentSelectedValues turns the bound value into the string both render paths compare items
 * against, and getConvertedValue turns the posted string back into the bound property's type.
 */
package com.gallarel.form.render.runtime.html5.basic;

import com.gallarel.form.core.el.ElHelper;
import com.gallarel.form.core.util.FacesUtils;
import com.gallarel.form.core.web.AjaxUtils;
import com.gallarel.form.faces.util.MessageUtils2;
import com.gallarel.form.model.component.basic.RadioGroup;
import com.gallarel.form.render.abstracts.AbstractGroupRenderer;
import com.gallarel.form.render.message.Messages;
import com.gallarel.form.render.util.CommonDBServiceProxy;
import com.gallarel.form.render.util.RenderKitUtils;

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

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Every component handed to this renderer is cast to RadioGroup in decode, encodeBegin and the
 * item renderers, so it must be one.
 */
public class RadioGroupRenderer extends AbstractGroupRenderer {
	@Override
	public void decode(MFacesContext context, MUIComponent component) {
		if (context == null) {
			throw new NullPointerException(MessageUtils2
					.getExceptionMessageString(
							"com.gallarel.form.faces.NULL_PARAMETERS_ERROR",
							new Object[]{"context"})); //$NON-NLS-1$
		}

		if (component == null) {
			throw new NullPointerException(MessageUtils2
					.getExceptionMessageString(
							"com.gallarel.form.faces.NULL_PARAMETERS_ERROR",
							new Object[]{"component"})); //$NON-NLS-1$
		}

		if (logger.isLoggable(Level.FINER))
			logger.log(Level.FINER, "Begin decoding component " + component
					.getId()); //$NON-NLS-1$
		String clientId = component.getClientId(context);
		assert (clientId != null);
		// The parameter key must match the name attribute written by renderItems: with group id
		// "g" and client id "f:r" the key is "g_f:r", otherwise just "f:r".
		String radioGroupId = clientId;
		String groupId = ((RadioGroup) component).getGroupId();
		if (!FacesUtils.isEmpty(groupId))
			radioGroupId = groupId + "_" + clientId;
		Map<String, String> requestParameterMap = context.getExternalContext()
				.getRequestParameterMap();
		// When the key is absent no radio was checked, and the submitted value is left untouched.
		if (requestParameterMap.containsKey(radioGroupId)) {
			String newValue = requestParameterMap.get(radioGroupId);
			setSubmittedValue(component, newValue);
			if (logger.isLoggable(Level.FINE))
				logger.fine("submitted value for MUISelectOne component " //$NON-NLS-1$
						+ component.getId() + " after decoding " + newValue); //$NON-NLS-1$
		}
	}
	/**
	 * Converts the posted string into the type of the component's "value" expression; a component
	 * that is not an MUISelectOne always yields null.
	 */
	public Object getConvertedValue(MFacesContext context, MUIComponent component, Object submittedValue) throws MConverterException {
    	if (component instanceof MUISelectOne) {
            Map<String,Object> requestMap = context.getExternalContext().getRequestMap();
            // The component is stored under the same request key that renderItems sets before its
            // own coercion.
            requestMap.put("com.gallarel.form.faces.ComponentForValue", component);
    		
    		String value = (String)submittedValue;
    		Class valueType = ElHelper.getElExpressionObjectType(component.getValueExpression("value"));
    		// An empty string counts as no selection, so clearing the group converts to null
    		// rather than to an empty value.
    		if (value == null || "".equals(value)) {
    			return null;
    		}
    		// When no type can be determined the raw string is returned unchanged.
    		if (valueType == null) {
    			return value;
    		}
    		if (valueType.equals(String.class)) {
    			return value;
    		}
    		// Integer and int both go through Integer.parseInt, so "7" becomes 7.
    		if (valueType.equals(Integer.class) || valueType.equals(int.class)) {
    			return Integer.parseInt(value);
    		}
    		// parseBoolean yields true only for "true" in any letter case; "yes" or "1" become
    		// false.
    		if (valueType.equals(Boolean.class)) {
    			return Boolean.parseBoolean(value);
    		}
    		// Any other type, such as Long or an enum, is handed to the EL expression factory's
    		// coercion.
    		return context.getApplication().getExpressionFactory().coerceToType(value, valueType);
    	}
        return null;
    }

	/**
	 * Returns the selected value as a string for Integer, Boolean and non-empty String values;
	 * null, an empty string and every other type give null, which both render paths treat as no
	 * selection.
	 */
	@Override
	protected String getCurrentSelectedValues(MFacesContext context,
			MUIComponent component) {
		MUISelectOne select = (MUISelectOne) component;
		Object radioValue = select.getValue();
		if (radioValue == null) {
			return null;
		} else if (radioValue instanceof Integer) {
			return radioValue.toString();
		} else if (radioValue instanceof String) {
			String radioValueStr = (String) radioValue;
			if (radioValueStr == null || "".equals(radioValueStr)) {
				return null;
			}
			return radioValueStr;
		} else if (radioValue instanceof Boolean) {
			return radioValue.toString();
		}
		return null;
	}

	/**
	 * Writes nothing unless the component is rendered and, on an Ajax request, marked for refresh.
	 */
	@Override
	public void encodeBegin(MFacesContext context, MUIComponent component) throws IOException {
		if (context == null) {
			throw new NullPointerException(MessageUtils2.getExceptionMessageString("com.gallarel.form.faces.NULL_PARAMETERS_ERROR", new Object[]{"context"})); //$NON-NLS-1$
		}

		if (component == null) {
			throw new NullPointerException(MessageUtils2.getExceptionMessageString("com.gallarel.form.faces.NULL_PARAMETERS_ERROR", new Object[]{"component"})); //$NON-NLS-1$
		}

		if (!component.isRendered()) {
			if (logger.isLoggable(Level.FINE))
				logger.fine("End encoding component " //$NON-NLS-1$
						+ component.getId() + " since " //$NON-NLS-1$
						+ "rendered attribute is set to false "); //$NON-NLS-1$
			return;
		}
		if (AjaxUtils.isAjaxRequest(context) && !RenderKitUtils.isRefreshCurrentComponent(context, component)) {
			return;
		}
		MResponseWriter writer = context.getResponseWriter();
		assert (writer != null);
		MResponseWriter jsWriter = context.getJsWriter();
		String clientId = component.getClientId(context);
		
        Boolean toText = RenderKitUtils.isToTextCurrentComponent(context, component);
		RadioGroup radioGroup = (RadioGroup)component;
		// A non-empty bound value wins; the default value is used only when the request is not a
		// postback, so an empty value after a postback stays empty.
		String currentValue = this.getCurrentSelectedValues(context, component);
		String defaultValue = RenderKitUtils.getDefaultValue(context, component);
		if (currentValue == null && defaultValue != null) {
			if (!FacesUtils.isPostBack(context)) {
				currentValue = defaultValue;
			}
		}
		// The Ajax branch writes JavaScript into the JS writer between writeAjaxStart and
		// writeAjaxEnd instead of HTML markup.
		if (AjaxUtils.isAjaxRequest(context)) {
			if (!RenderKitUtils.isRefreshCurrentComponent(context, component)) {
				return;
			}
			RenderKitUtils.writeAjaxStart(jsWriter);
			if (toText != null && toText) {
				String style = (String)component.getAttributes().get("style");
				String styleClass = (String)component.getAttributes().get("styleClass");
				jsWriter.write(RenderKitUtils.writeToTextContentAjax(currentValue, clientId, style, styleClass));
			} else {
				// When the group may not be edited, the div id is built from the client id plus
				// "_2", while the item selector below keeps the plain client id saved in
				// clientIdForItems.
				boolean canEdit = RenderKitUtils.canEditableCurrentComponent(context, component);
				String clientIdForItems = clientId;
				if (!canEdit) {
					clientId = clientId + "_2";
				}
				List<MSelectItem> kids = RenderKitUtils.getSelectItems(context, component, CommonDBServiceProxy.getInstance());
				String styleClass = (String)component.getAttributes().get("styleClass");
				String groupDivId = RenderKitUtils.getComponentDisplayId(clientId);
				RenderKitUtils.writeStyleForAjax(jsWriter, radioGroup.getStyle(), groupDivId);
				RenderKitUtils.writeStyleClassForAjax(jsWriter, styleClass, groupDivId);
				this.renderItemsForAjax(context, component, jsWriter, kids);
				// Checks the radio whose value attribute equals the current value; with client id
				// "f:r" and value "2" the selector is input[name='f:r'][value=2].
				jsWriter.write("if($(\"input[name='" + clientIdForItems + "']\"))$(\"input[name='" + clientIdForItems + "'][value=" + StringEscapeUtils.escapeJavaScript(currentValue) + "]\").attr(\"checked\",true);");
			}
			RenderKitUtils.writeAjaxEnd(jsWriter);
		}else {
            String name = clientId;
            // Text mode shows only the label of the selected item instead of radios, then returns
            // before any frame or script is written.
            if (toText != null && toText) {
                List<MSelectItem> kids = RenderKitUtils.getSelectItems(context, component, CommonDBServiceProxy.getInstance());
                String content = getToTextString(currentValue, kids);
                RenderKitUtils.writeISCToTextContent(context, content, currentValue, component, name);
                return;
            }
            // The order is fixed: frame start, handler script, items, frame end.
            super.renderBeginText(context, component, writer);
            StringBuffer componentJS = new StringBuffer();
            componentJS.append("<script>");
            String ISCEventHandlers = RenderKitUtils.renderISCAttributeForJSEventHtml5(context, component);
            // bind an onchange handler to the radios' ifChecked event
            if (!FacesUtils.isEmpty(ISCEventHandlers)) {
                componentJS.append("$(document).ready(function(){");
                // Handlers arrive as space-separated attributes; onchange="save" splits at "="
                // into "onchange", which loses its first two letters to become "change", and
                // "save" with its quotes removed.
                String[] methodArr = ISCEventHandlers.split(" ");
                if (methodArr != null && methodArr.length > 0) {
                    for (String method : methodArr) {
                        String ontriggerEvent = method.split("=")[0];
                        String triggerEvent = ontriggerEvent.substring(2); //remove "on"
                        String event = method.split("=")[1].replace("\"", "");
                        // Only change handlers are bound; they fire on the 'ifChecked' event and
                        // call the named function as save(val,this,e) with the checked radio's
                        // value, the element and the event.
                        if (triggerEvent !=null && triggerEvent !="" && event != null && event !="" && "change".equals(triggerEvent)){
                            componentJS.append("$('input[type=radio][name=" + name + "]').on('ifChecked', function(e){");
                            componentJS.append("const val = $(this).val();");
                            componentJS.append(event);
                            componentJS.append("(val,this,e);");
                            componentJS.append("});");
                        }
                    }
                }
				componentJS.append("});");
            }
            componentJS.append("</script>");
            jsWriter.write(componentJS.toString());
            super.renderBody(context, component, writer);
            super.renderEndText(component, writer);
        }
	}

	/**
	 * Writes one radio input followed by its label for a single item.
	 */
	@Override
	protected void renderItems(MFacesContext context, MUIComponent component, MResponseWriter writer, MSelectItem curItem, int itemNumber) throws IOException{
		MResponseWriter jsWriter = context.getJsWriter();
		String labelClass = null;
		boolean disabled = RenderKitUtils.isEditableCurrentComponent(context, component)?false:true;		
		Boolean toText = RenderKitUtils.isToTextCurrentComponent(context, component);
		// A "matrix_view_flag" request parameter of "true", in any letter case, makes the item
		// count as enabled when the label class is chosen.
		String viewFlag = context.getExternalContext().getRequestParameterMap().get("matrix_view_flag");	
		if ("true".equalsIgnoreCase(viewFlag)) {
			disabled = false;
			toText = true;
		}
		if (!disabled && !curItem.isDisabled()) {
        	labelClass = (String)component.getAttributes().get("enabledClass");
        }else {
        	labelClass = (String)component.getAttributes().get("disabledClass");
        }
		
        boolean canEdit = RenderKitUtils.canEditableCurrentComponent(context, component);
		
		String proxyId = RenderKitUtils.getFormProxyId(component, context);
		String clientId = component.getClientId(context);
        String radioGroupId = clientId;
		RadioGroup radioGroup = (RadioGroup) component;
        String groupId = ((RadioGroup) component).getGroupId();
        // radioGroupId becomes the bare group id while groupId becomes the input's name; group "g"
        // and client id "f:r" give name "g_f:r", the key decode reads.
        if (!FacesUtils.isEmpty(groupId)) {
			radioGroupId = groupId;
			groupId = groupId + "_" + clientId;
		} else {
			groupId = clientId;
		}
        // Item ids combine the group name and the item's position, so each radio gets its own id
        // under one shared name.
        String itemName = RenderKitUtils.getGroupItemId(groupId, String.valueOf(itemNumber));
		RenderKitUtils.getMatrixComponentID(itemName);
		String itemValue = getFormattedValue(context, component, curItem.getValue());
		Object currentValue = getCurrentSelectedValues(context, component);
		String itemLabel = curItem.getLabel();
		if (itemLabel == null) {
			itemLabel = "";
		} else {
			// Labels are looked up in the message resources before being HTML-escaped below.
			itemLabel = Messages.getResourceString(itemLabel);
		}
		Boolean isDefault = RenderKitUtils.isDefaultValue(context, component);
		
        if (!canEdit) {
            radioGroupId = groupId;
        }
		Object valuesArray = null;
        Class type = String.class;
		Object itemValueObject = null;
		String defaultValue = (String)component.getAttributes().get("defaultValue");
		// A null or blank current value falls back to the defaultValue attribute only when
		// isDefault is set and the request is not a postback.
		if (currentValue == null || currentValue.toString().trim().length() == 0) {
			if (isDefault && defaultValue != null) {
				if (!FacesUtils.isPostBack(context)) {
					currentValue = defaultValue;
					valuesArray = defaultValue;
				}
			}else {
				valuesArray = currentValue;
			}
		}else {
			valuesArray = currentValue;
		}
		itemValueObject = curItem.getValue();
		// Class.getComponentType returns null for any class that is not an array, so a String
		// value here sets type to null; type stays String.class only when valuesArray is null.
		if (valuesArray != null) {
			type = valuesArray.getClass().getComponentType();
		}
		
		// Same request key that getConvertedValue sets before converting.
		Map<String, Object> requestMap = context.getExternalContext().getRequestMap();
		requestMap.put("com.gallarel.form.faces.ComponentForValue", component);
		Object newValue = context.getApplication().getExpressionFactory().coerceToType(itemValueObject, type);
		boolean isSelected = this.isSelected(newValue, valuesArray);
		StringBuffer html5Str = new StringBuffer();
		html5Str.append("<input type=\"radio\" class=\"box\" id=\"" + itemName + "\" name=\"" + groupId + "\" ");
		// The raw item value, HTML-escaped, is what the browser posts and what decode later stores
		// as the submitted value.
		html5Str.append("value=\"" + StringEscapeUtils.escapeHtml(String.valueOf(itemValueObject)) + "\" ");
		if (isSelected) {
			html5Str.append("checked ");
		}
		// Non-editable groups get a readonly attribute rather than disabled; under HTML rules a
		// checked readonly radio is still included in the form post.
		if (!canEdit) {
			html5Str.append(" readonly=\"true ");
			html5Str.append("\" ");
		}
		
		boolean required = RenderKitUtils.isRequiredCurrentComponent(context, component);
		if (required) {
			html5Str.append("required ");
		}
		// Validator attributes taken from the RadioGroup go inside the tag before it closes.
		html5Str.append(ComponentValidatorHelper.getComponentValidatorsHtml(radioGroup));
        html5Str.append(new StringBuilder("/>"));
		html5Str.append("&nbsp<label style=\"color:black;font-weight:normal\">" + StringEscapeUtils.escapeHtml(itemLabel) + "</label>");
		writer.write(html5Str.toString());
	}
	
	
	/**
	 * Emits JavaScript that updates radios already on the page, checking the selected one and
	 * setting each item's disabled flag; all output goes to the JS writer, and the writer argument
	 * is not used.
	 */
	protected void renderItemsForAjax(MFacesContext context, MUIComponent component, MResponseWriter writer, List<MSelectItem> kids) throws IOException{
		MResponseWriter jsWriter = context.getJsWriter();
		String clientId = component.getClientId(context);
		String itemName = clientId;
		String itemClientId = clientId;
		
        String groupId = ((RadioGroup) component).getGroupId();
        // itemName is overwritten inside the loop, so only groupId's composite form matters here:
        // group "g" and client id "f:r" give "g_f:r".
        if (!FacesUtils.isEmpty(groupId)) {
			itemName = groupId;
			groupId = groupId + "_" + clientId;
			itemName = groupId;
		} else {
			groupId = clientId;
		}
		String proxyId = RenderKitUtils.getFormProxyId(component, context);
		// Submitted values, when present, take precedence over the bound value, so a redisplay
		// reflects what the user posted.
		Object[] submittedValues = this.getSubmittedSelectedValues(context, component);
        Object currentValue = this.getCurrentSelectedValues(context, component);
        
        int i = 0;
        // i numbers the items from zero and goes into each item id, so the script addresses each
        // input by that id.
        for (MSelectItem item : kids) {
          itemName = RenderKitUtils.getGroupItemId(groupId, String.valueOf(i));
          itemClientId = RenderKitUtils.getMatrixComponentID(itemName);
          itemClientId = itemName;
        	
          String labelClass = null;
          boolean disabled = RenderKitUtils.isEditableCurrentComponent(context, component)?false:true;		        	
          Class type = String.class;
          Object valuesArray = null;
          Object itemValueObject = null;

          String valueString = getFormattedValue(context, component, item.getValue());
          // With submitted values the formatted item string is compared against them; otherwise
          // the raw item value is compared against the current value.
          if (submittedValues != null) {
              itemValueObject = valueString;
              valuesArray = submittedValues;
          } else {
              itemValueObject = item.getValue();
              valuesArray = currentValue;
          }

          if (valuesArray != null) {
              type = valuesArray.getClass().getComponentType();
          }

          Object newValue = context.getApplication().getExpressionFactory().coerceToType(itemValueObject, type);
          // A null item value is replaced by an empty string only after coercion, so the selector
          // below never contains the text "null".
          if (itemValueObject == null) {
              itemValueObject = "";
          }
          boolean isSelected = this.isSelected(newValue, valuesArray);
          if (isSelected) {
			jsWriter.write("$(\"input[name='" + groupId + "'][value=" + StringEscapeUtils.escapeJavaScript(String.valueOf(itemValueObject)) + "]\").attr(\"checked\",true);");
          }

          // Editable groups enable each item and, when canEdit is false, mark the element with id
          // groupId plus "_div" readonly; non-editable groups disable each item.
          if (!disabled) {
              jsWriter.write("document.getElementById(\"" + itemClientId + "\").disabled=false;");
              boolean canEdit = RenderKitUtils.canEditableCurrentComponent(context, component);
              if (!canEdit) {
              		jsWriter.write("document.getElementById(\"" + groupId + "_div\").setAttribute('readonly', 'true');");
              }
          }else {
        	  jsWriter.write("document.getElementById(\"" + itemClientId + "\").disabled=true;");
          }
          i++;
        }
	}
	
	/**
	 * Returns the label of the item whose value equals currentValue; String.equals means only
	 * String item values can match, the last match wins, and a null value or no match yields an
	 * empty string.
	 */
	private String getToTextString(String currentValue, List<MSelectItem> kids) {
		if (currentValue == null) {
			return "";
		}
		String result = "";
		for (MSelectItem kid : kids) {
			if (currentValue.equals(kid.getValue())) {
				result = kid.getLabel();
			}
		}
		return result;
	}
}
