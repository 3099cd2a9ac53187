/*
 * Renders a checkbox form item as a script-built client widget and decodes the value it posts
 * back. decode reads the request parameters: a grouped box (non-empty groupId attribute) joins
 * every non-empty parameter whose name starts with groupId plus "_" into a comma separated string,
 * and any other box maps on, yes or true to "true" and everything else to "false".
 * getConvertedValue then keeps the group string as it is or turns the single value into a Boolean.
 * encodeBegin either writes ajax script that updates an existing item's value and editability, or
 * writes a display div and a script that creates a CheckboxItem, adds it to the form proxy and
 * sets its value. On both paths a box is checked when its itemValue matches one of the comma
 * separated entries of the current value.
 */
package com.gallarel.form.render.runtime.basic;

import com.gallarel.form.core.util.FacesUtils;
import com.gallarel.form.core.web.AjaxUtils;
import com.gallarel.form.faces.util.MessageUtils2;
import com.gallarel.form.faces.util.Util2;
import com.gallarel.form.model.component.basic.CheckBox;
import com.gallarel.form.render.RendererHelper;
import com.gallarel.form.render.abstracts.AbstractCheckBoxRenderer;
import com.gallarel.form.render.util.RenderKitUtils;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MResponseWriter;
import javax.matrix.faces.convert.MConverterException;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CheckBoxRenderer extends AbstractCheckBoxRenderer {

	/**
	 * Used only for the missing itemValue error in encodeBegin; the other messages go through the
	 * inherited logger.
	 */
	private static Log loggerM = LogFactory.getLog("PageView");

	/**
	 * The empty body means nothing is written after the box for its current value.
	 */
	public void getEndTextToRender(MFacesContext context,
			MUIComponent component, String currentValue) throws IOException {
		// do nothing.
	}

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
			logger.log(Level.FINER, "Begin decoding component "
					+ component.getId());
		}

		// Returning here leaves the submitted value unset, so a disabled or read-only box keeps
		// its model value.
		if (Util2.componentIsDisabledOrReadonly(component)) {
			if (logger.isLoggable(Level.FINE)) {
				logger.fine("No decoding necessary since the component "
						+ component.getId() + " is disabled");
			}

			return;
		}

		String clientId = component.getClientId(context);
		assert clientId != null;

		Map<String, String> requestParameterMap = context.getExternalContext()
				.getRequestParameterMap();

		String newValue = requestParameterMap.get(clientId);
		String groupId = (String) component.getAttributes().get("groupId");
		if(StringUtils.isNotEmpty(groupId)) {
			// collect the checked values of all group members as a comma separated list
			String groupName = groupId + "_" ;
			String groupValueStr = "" ;
			
			Iterator it = requestParameterMap.keySet().iterator();
			while(it.hasNext()) {
				Object paramNameObj = it.next();
				if(paramNameObj == null) continue ;
				String paramName = paramNameObj.toString() ;
				if(paramName.startsWith(groupName)) {
					String checkValue = requestParameterMap.get(paramName);
					if(checkValue != null && !"".equals(checkValue) && !"".equalsIgnoreCase(checkValue)) {
						// The first value is taken without a leading comma so the list never
						// starts with a separator.
						if(!"".equals(groupValueStr)) {
							groupValueStr += "," + checkValue;
						} else {
							groupValueStr = checkValue ;
						}
					}
				}
			}
			// When no member is checked the group value is the empty string, not null.
			newValue = groupValueStr;
		} else {
			// Example: "ON" or "Yes" decode to "true", while a null parameter or "off" decodes to
			// "false".
			if ("on".equalsIgnoreCase(newValue) || "yes".equalsIgnoreCase(newValue)
					|| "true".equalsIgnoreCase(newValue)) {
				newValue = "true";
			} else {
				newValue = "false";
			}
		}
		
		Map<String, String> requestMap = context.getExternalContext()
				.getRequestParameterMap();
		// On a postback the submitted value is always set, so group members posting under other
		// names and an unchecked single box, which posts no parameter, are both decoded; a first
		// opening posts no box and keeps the model value.
		if (requestMap.containsKey(clientId) || FacesUtils.isPostBack(context)) {
			setSubmittedValue(component, newValue);
		}
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("new value after decoding" + newValue);
		}
		if (logger.isLoggable(Level.FINER)) {
			logger.log(Level.FINER, "End decoding component "
					+ component.getId());
		}
	}

	/**
	 * The submitted value is cast to String; a grouped box returns it unchanged, and any other box
	 * goes through Boolean.valueOf, which gives TRUE only for "true" in any case and FALSE for
	 * null.
	 */
	public Object getConvertedValue(MFacesContext context,
			MUIComponent component, Object submittedValue)
			throws MConverterException {
		String groupId = (String) component.getAttributes().get("groupId");
		
		String newValue = (String) submittedValue;
		
		if (StringUtils.isNotEmpty(groupId)) {
			return newValue;
		}else {
			return Boolean.valueOf(newValue);
		}
	}

	public void encodeBegin(MFacesContext context, MUIComponent component)
			throws IOException {
		// Markup goes to writer and the widget script goes to jsWriter.
		MResponseWriter writer = context.getResponseWriter();
		assert (writer != null);

		MResponseWriter jsWriter = context.getJsWriter();
		Boolean rendered = RenderKitUtils.isRenderCurrentComponent(context,
				component);

		CheckBox checkBox = (CheckBox) component;
		String styleClass = (String) component.getAttributes().get("styleClass");
		String clientId = checkBox.getClientId(context);

		String groupId = (String) component.getAttributes().get("groupId");
		String itemValue = (String) component.getAttributes().get("itemValue");
		
		// A grouped box needs an itemValue, since membership is tested by matching it against the
		// comma separated value. The error is logged only when error logging is enabled for
		// the PageView log.
		if (StringUtils.isNotEmpty(groupId) && StringUtils.isEmpty(itemValue)) {
			if (loggerM.isErrorEnabled()) {
				loggerM.error("itemValue is must input when groupId is not empty!");
			}
			throw new RuntimeException("itemValue is must input when groupId is not empty!");
		}
		
		// The component's default value applies only when RenderKitUtils.isDefaultValue also
		// allows it, and it is used below only when the current value is empty on a full render.
		Boolean defaultValue = ((CheckBox) component).isDefaultValue();

		Boolean defaultValue2 = RenderKitUtils.isDefaultValue(context,
				component);
		if (!defaultValue2) {
			defaultValue = false;
		}

		String itemID = RenderKitUtils.getMatrixComponentID(clientId);
		String formProxyId = RenderKitUtils.getFormProxyId(component, context);

		String currentValue = getCurrentValue(context, component);

		// Without a group the item value is forced to "true", matching what decode submits, so a
		// current value of "true" checks the box.
		String checkboxName = clientId;
		if (!FacesUtils.isEmpty(groupId)) {
			checkboxName = RenderKitUtils.getGroupItemId(groupId, clientId);
		}else {
			itemValue = "true";
		}

		boolean disabled = !RenderKitUtils.isEditableCurrentComponent(context,
				component);

		String isRenderCheckBox = context.getExternalContext()
				.getRequestParameterMap().get("isRenderCheckBox");

		boolean isSelectCheckBox = false;
		// Client ids containing these markers identify row and header selection boxes, which get
		// their own editability rules when isRenderCheckBox is "true".
		if (clientId.contains("_trCheckBox")
				|| clientId.contains("_headCheckBox")) {
			isSelectCheckBox = true;
		}

		if (AjaxUtils.isAjaxRequest(context)) {
			// An ajax request that does not refresh this component writes nothing for it.
			if (!RenderKitUtils.isRefreshCurrentComponent(context, component)) {
				return;
			}
			RenderKitUtils.writeAjaxStart(jsWriter);

			RenderKitUtils
					.writeISCStyleForAjax(context, component, jsWriter);

			if (!FacesUtils.isEmpty(styleClass)) {
				jsWriter.write(itemID + ".setProperty('textBoxStyle','"
						+ styleClass + "');");
			}
			RenderKitUtils.renderISCPassThruAttributesForAjax(context,
					jsWriter, component);

			// Example: currentValue "red,blue" with itemValue "blue" selects the box and sends
			// setValue(name,"blue"), while itemValue "green" sends setValue(name,""); the match is
			// exact, so " blue" would not count.
			boolean isSelected = false;
			if (!FacesUtils.isEmpty(currentValue)) {
				String[] cValues = currentValue.split(",");
				for (String s : cValues) {
					if (itemValue.equals(s)) {
						isSelected = true;
						break;
					}
				}
			}
			if (isSelected) {
				jsWriter.write(formProxyId + ".setValue(\"" + checkboxName
						+ "\",\"" + itemValue + "\");");
			} else {
				jsWriter.write(formProxyId + ".setValue(\"" + checkboxName
						+ "\",\"" + "\");");
			}


			// When the request parameter isRenderCheckBox is "true", a selection box is always
			// made editable; every other box follows the disabled and canEdit rules below.
			if (isRenderCheckBox != null
					&& isRenderCheckBox.trim().length() > 0
					&& "true".equals(isRenderCheckBox)) {
				if (isSelectCheckBox) {
					jsWriter.write(itemID + ".setCanEdit(true);");
				} else {
					if (!disabled) {
						// The later setCanEdit(false) overrides this true when the component may
						// not be edited, because the last call wins on the client.
						jsWriter.write(itemID + ".setCanEdit(true);");
						boolean canEdit = RenderKitUtils
								.canEditableCurrentComponent(context, component);
						if (!canEdit) {
							jsWriter.write(itemID + ".setCanEdit(false);");
						}
					} else {
						jsWriter.write(itemID + ".setCanEdit(false);");
					}
				}
			} else {
				if (!disabled) {
					jsWriter.write(itemID + ".setCanEdit(true);");
					boolean canEdit = RenderKitUtils
							.canEditableCurrentComponent(context, component);
					if (!canEdit) {
						jsWriter.write(itemID + ".setCanEdit(false);");
					}
				} else {
					jsWriter.write(itemID + ".setCanEdit(false);");
				}
			}



			RenderKitUtils.writeAjaxEnd(jsWriter);
		} else {
			// Full render: the display div is written first, then one script that creates the
			// widget.
			String componentDiv = RenderKitUtils
					.renderDisplayDivForFormItem(context, component, rendered);
			writer.write(componentDiv);

			StringBuffer componentJS = new StringBuffer();
			componentJS.append("<script>");

			componentJS.append(" var ");
			// The client id becomes the script variable name, which is then passed to the form
			// proxy's addField.
			componentJS.append(clientId);
			componentJS.append("=");
			componentJS.append("isc.CheckboxItem.create({");

			componentJS.append("ID:\"" + itemID + "\"");
			componentJS.append(",name:\"" + checkboxName + "\"");

			// Title rendered from the label value.
			String labelValue = checkBox.getLabelValue();
			// A label holding the literal text "null" is treated as empty.
			if (labelValue == null || (labelValue.equals("null"))) {
				labelValue = "";
			}

			// The label is escaped for JavaScript because it sits inside a single-quoted literal.
			componentJS.append(",title:'" + StringEscapeUtils.escapeJavaScript(labelValue) + "'");

			componentJS.append(",editorType:\"CheckboxItem\"");

			componentJS.append(",displayId:\""
					+ RenderKitUtils.getComponentDisplayId(clientId) + "\"");

			if (!FacesUtils.isEmpty(groupId)) {
				componentJS.append(",groupId:\"" + groupId + "\"");
			}
			componentJS
					.append(RenderKitUtils.renderPanelIdForComponent(context,
							component));
			// Example: with itemValue "blue" the map is {"":false,"blue":true}, so the setValue
			// calls below with "blue" or "" check or uncheck the box.
			componentJS.append(",valueMap:{\"\":false,\"" + itemValue
					+ "\":true}");

			boolean isAbsolute = RendererHelper.isAbsoluteLayout(component);
			if (!isAbsolute) {
				componentJS.append(",position:\"relative\"");
			}

			if (!FacesUtils.isEmpty(styleClass)) {
				componentJS.append(",textBoxStyle:\"" + styleClass + "\"");
			}

			String width = RenderKitUtils.getComponentSizeValue(component,
					"width");
			if (!FacesUtils.isEmpty(width)) {
				componentJS.append(",width:" + width);
			}

			componentJS.append(",autoDraw:false");

			String height = RenderKitUtils.getComponentSizeValue(component,
					"height");
			if (!FacesUtils.isEmpty(height)) {
				componentJS.append(",height:" + height);
			}

			String passThruAttr = RenderKitUtils.renderISCPassThruAttributes(
					context, writer, component,
					RenderKitUtils.ISC_JS_EVENT_ATTRIBUTES);

			if (!FacesUtils.isEmpty(passThruAttr)) {
				componentJS.append(",").append(passThruAttr);
			}

			String jsEvent = RenderKitUtils.renderISCAttributeForJSEvent(
					context, component);
			if (!FacesUtils.isEmpty(jsEvent)) {
				componentJS.append(",").append(jsEvent);
			}


			// On this path canEdit is written only for selection boxes or for disabled boxes, and
			// for disabled ones it is always false.
			if (isRenderCheckBox != null
					&& isRenderCheckBox.trim().length() > 0
					&& "true".equals(isRenderCheckBox)) {
				if (isSelectCheckBox) {
					componentJS.append(",canEdit:true");
				} else {
					if (disabled) {
						componentJS.append(",canEdit:" + !disabled);
					}
				}
			} else {
				if (disabled) {
					componentJS.append(",canEdit:" + !disabled);
				}
			}

			boolean isRequired = RenderKitUtils.isRequiredCurrentComponent(
					context, component);
			if (isRequired) {
				componentJS.append(",required:" + isRequired);
			}

			// extention attribute
			String extAttribute = RenderKitUtils
					.renderComponentExtetionAttribute(component);
			if (!FacesUtils.isEmpty(extAttribute)) {
				componentJS.append(extAttribute);
			}

			// The create call is closed and the item added to the form proxy before its value is
			// set through the proxy by name.
			componentJS.append("});");

			componentJS.append(formProxyId + ".addField(" + clientId + ");");

			// A non-empty current value decides the check state, and the default value applies
			// only when the current value is empty.
			if (!FacesUtils.isEmpty(currentValue)) {
				String[] cValues = currentValue.split(",");
				boolean isSetValue = false;
				for (String s : cValues) {
					if (itemValue.equals(s)) {

						componentJS.append(formProxyId + ".setValue(\""
								+ checkboxName + "\",\"" + itemValue + "\");");
						isSetValue = true;
						break;
					}
				}
				if (!isSetValue) {
					componentJS.append(formProxyId + ".setValue(\""
							+ checkboxName + "\",\"" + "\");");
				}
			} else {
				if (defaultValue) {
					componentJS.append(formProxyId + ".setValue(\""
							+ checkboxName + "\",\"" + itemValue + "\");");
				} else {
					componentJS.append(formProxyId + ".setValue(\""
							+ checkboxName + "\",\"" + "\");");
				}
			}

			// An enabled box that canEditableCurrentComponent rejects is locked after creation
			// with setCanEdit(false).
			if (!disabled) {
				boolean canEdit = RenderKitUtils.canEditableCurrentComponent(
						context, component);
				if (!canEdit) {
					componentJS.append(itemID + ".setCanEdit(false);");
				}
			}

			componentJS.append("</script>");

			jsWriter.write(componentJS.toString());
		}
	}

}
