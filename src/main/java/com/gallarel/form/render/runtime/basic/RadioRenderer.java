/*
 * Turns a radio item into a form field and back. decode reads the posted value and stores it as
 * the submitted value. getConvertedValue then turns that value into the model value: a plain
 * String for an option in a group, or a Boolean for a standalone radio. encodeBegin writes the
 * client-side item in one of two ways. On a full page it writes a display div and then a script
 * that creates an isc.RadioItem and registers it with the form proxy. On an Ajax request it writes
 * only a script that updates the item already on the page.
 */
package com.gallarel.form.render.runtime.basic;

import com.gallarel.form.core.util.FacesUtils;
import com.gallarel.form.core.web.AjaxUtils;
import com.gallarel.form.faces.util.MessageUtils2;
import com.gallarel.form.faces.util.Util2;
import com.gallarel.form.model.component.basic.Radio;
import com.gallarel.form.render.RendererHelper;
import com.gallarel.form.render.abstracts.AbstractRadioRenderer;
import com.gallarel.form.render.util.RenderKitUtils;

import java.io.IOException;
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

/**
 * Radio render
 */
public class RadioRenderer extends AbstractRadioRenderer {
	/**
	 * Separate commons-logging logger, used only to report the missing itemValue error in
	 * encodeBegin.
	 */
	private static Log loggerM = LogFactory.getLog("PageView");

	public RadioRenderer() {
	}
	@Override
	public void decode(MFacesContext context, MUIComponent component) {
		if (context == null) {
			throw new NullPointerException(MessageUtils2.getExceptionMessageString("com.gallarel.form.faces.NULL_PARAMETERS_ERROR",
					new Object[] { "context" }));
		}

		if (component == null) {
			throw new NullPointerException(MessageUtils2.getExceptionMessageString("com.gallarel.form.faces.NULL_PARAMETERS_ERROR",
					new Object[] { "component" }));
		}

		if (logger.isLoggable(Level.FINER)) {
			logger.log(Level.FINER, "Begin decoding component " + component.getId());
		}

		// Do not decode if disabled or readonly
		if (Util2.componentIsDisabledOrReadonly(component)) {
			if (logger.isLoggable(Level.FINE)) {
				logger.fine("No decoding necessary since the component " + component.getId() + " is disabled");
			}
			return;
		}

		String clientId = component.getClientId(context);
		assert (clientId != null);

		Map<String, String> requestParameterMap = context.getExternalContext().getRequestParameterMap();
		// Standalone radios post under their own client id.
		String newValue = requestParameterMap.get(clientId);
		String groupId = (String) component.getAttributes().get("groupId");
		// All options of a group share one request parameter named by groupId, so each of them
		// receives the same value. For example, g1=opt2 gives "opt2".
		if (StringUtils.isNotEmpty(groupId)) {
			newValue = requestParameterMap.get(groupId);
		} else {
			// Standalone values are normalized case-insensitively: "Yes" gives "true", and any
			// other value gives "false". A missing parameter (null) also gives "false", because
			// equalsIgnoreCase(null) is false.
			if ("on".equalsIgnoreCase(newValue) || "yes".equalsIgnoreCase(newValue) || "true".equalsIgnoreCase(newValue)) {
				newValue = "true";
			} else {
				newValue = "false";
			}
		}
		setSubmittedValue(component, newValue);

		if (logger.isLoggable(Level.FINE)) {
			logger.fine("new value after decoding" + newValue);
		}

		if (logger.isLoggable(Level.FINER)) {
			logger.log(Level.FINER, "End decoding component " + component.getId());
		}
	}

	@Override
	public void encodeBegin(MFacesContext context, MUIComponent component) throws IOException {
		MResponseWriter writer = context.getResponseWriter();
		assert (writer != null);
		MResponseWriter jsWriter = context.getJsWriter();

		Boolean rendered = RenderKitUtils.isRenderCurrentComponent(context, component);
		// Throws ClassCastException if the component is not a Radio.
		Radio radio = (Radio) component;
		String styleClass = (String) component.getAttributes().get("styleClass");
		String itemValue = (String) component.getAttributes().get("itemValue");
		String groupId = (String) component.getAttributes().get("groupId");
		// A grouped option needs its own itemValue, because the group can only tell which option
		// was chosen through that value.
		if (StringUtils.isNotEmpty(groupId) && StringUtils.isEmpty(itemValue)) {
			// The error is logged only when error logging is enabled.
			if (loggerM.isErrorEnabled()) {
				loggerM.error("itemValue is must input when groupId is not empty!");
			}
			throw new RuntimeException("itemValue is must input when groupId is not empty!");
		}
		// defaultValue is read only when RenderKitUtils reports that a default applies; otherwise
		// it stays null and is ignored below.
		boolean isDefaultValue = RenderKitUtils.isDefaultValue(context, component);
		Boolean defaultValue = null;
		if (isDefaultValue) {
			defaultValue = (Boolean) component.getAttributes().get("defaultValue");

		}

		String currentValue = getCurrentValue(context, component);

		String clientId = radio.getClientId(context);
		String itemID = RenderKitUtils.getMatrixComponentID(clientId);
		String formProxyId = RenderKitUtils.getFormProxyId(component, context);
		// Grouped options all use the group id as the field name, so they form a single field in
		// the form proxy.
		String radioName = clientId;

		if (!FacesUtils.isEmpty(groupId)) {
			radioName = groupId;
		} else {
			// A standalone radio always carries the value "true", matching the "true"/"false"
			// strings that decode produces.
			itemValue = "true";
		}
		boolean disabled = !RenderKitUtils.isEditableCurrentComponent(context, component);
		// On an Ajax request, nothing is written unless this component is marked for refresh. The
		// script goes between writeAjaxStart and writeAjaxEnd on the JS writer.
		if(AjaxUtils.isAjaxRequest(context)){
			if(!RenderKitUtils.isRefreshCurrentComponent(context, component)){
				return;
			}
			RenderKitUtils.writeAjaxStart(jsWriter);
			RenderKitUtils.writeISCStyleForAjax(context, component, jsWriter);
			if (!FacesUtils.isEmpty(styleClass)) {
				jsWriter.write(itemID + ".setProperty('textBoxStyle','" + styleClass + "');");
			}
			RenderKitUtils.renderISCPassThruAttributesForAjax(context, jsWriter, component);
			// In a group the value is pushed only when it equals this option's itemValue, so
			// refreshing one option in a group does not select it.
			if(!FacesUtils.isEmpty(currentValue) && (itemValue.equals(currentValue) || FacesUtils.isEmpty(groupId))){
				jsWriter.write(formProxyId + ".setValue(\"" + radioName + "\",\"" + StringEscapeUtils.escapeJavaScript(currentValue) + "\");");
			}
			// setCanEdit(true) first re-enables an item that an earlier response may have locked.
			// The editable check can then lock it again.
			if (!disabled) {
				jsWriter.write(itemID + ".setCanEdit(true);");
				boolean canEdit = RenderKitUtils.canEditableCurrentComponent(context, component);
				if (!canEdit)
					jsWriter.write(itemID + ".setCanEdit(false);");
			} else {
				jsWriter.write(itemID + ".setCanEdit(false);");
			}
			RenderKitUtils.writeAjaxEnd(jsWriter);
			return;
		}
		

		// The display div is written to the page writer, while the script goes to the separate JS
		// writer.
		String componentDiv = RenderKitUtils.renderDisplayDivForFormItem(context, component, rendered);

		// the display div has to be written before the script
		writer.write(componentDiv);

		StringBuffer componentJS = new StringBuffer();

		componentJS.append("<script>");

		componentJS.append(" var ");
		componentJS.append(clientId);
		componentJS.append("=");
		componentJS.append("isc.RadioItem.create({");
		componentJS.append("ID:\"" + itemID + "\"");
		componentJS.append(",name:\"" + radioName + "\"");
		componentJS.append(",title:'" + radio.getLabelValue() + "'");
		componentJS.append(",editorType:\"RadioItem\"");
		componentJS.append(",displayId:\"" + RenderKitUtils.getComponentDisplayId(clientId) + "\"");
		componentJS.append(RenderKitUtils.renderPanelIdForComponent(context, component));
		// The item's own option value; which option is selected is set later through the form
		// proxy.
		componentJS.append(",value:\"" + itemValue + "\"");
		if (!FacesUtils.isEmpty(groupId)) {
			componentJS.append(",groupId:\"" + groupId + "\"");
		}
		boolean isAbsolute = RendererHelper.isAbsoluteLayout(component);
		if (!isAbsolute) {
			componentJS.append(",position:\"relative\"");
		}

		if (!FacesUtils.isEmpty(styleClass)) {
			componentJS.append(",textBoxStyle:\"" + styleClass + "\"");
		}

		String width = RenderKitUtils.getComponentSizeValue(component, "width");
		if (!FacesUtils.isEmpty(width)) {
			componentJS.append(",width:" + width);
		}
		String height = RenderKitUtils.getComponentSizeValue(component, "height");
		if (!FacesUtils.isEmpty(height)) {
			componentJS.append(",height:" + height);
		}
		componentJS.append(",autoDraw:false");

		String passThruAttr = RenderKitUtils.renderISCPassThruAttributes(context, jsWriter, component, RenderKitUtils.ISC_JS_EVENT_ATTRIBUTES);
		if (!FacesUtils.isEmpty(passThruAttr)) {
			componentJS.append("," + passThruAttr);
		}
		String jsEvent = RenderKitUtils.renderISCAttributeForJSEvent(context, component);
		if (!FacesUtils.isEmpty(jsEvent)) {
			componentJS.append("," + jsEvent);
		}
		
		// canEdit is written only as false; enabled items fall back to the client default.
		if (disabled) {
			componentJS.append(",canEdit:" + !disabled);
		}
		String extAttribute = RenderKitUtils.renderComponentExtetionAttribute(component);
		if(!FacesUtils.isEmpty(extAttribute)){
			componentJS.append(extAttribute);
		}
		componentJS.append("});");

		// The field must be added to the form proxy before setValue can address it by name.
		componentJS.append(formProxyId + ".addField(" + clientId + ");");
		// The value is chosen in this order: the current value first, then this option's itemValue
		// when defaultValue is true, then an explicit null for a standalone radio. A grouped
		// option with neither writes nothing.
		if (!FacesUtils.isEmpty(currentValue)) {
			componentJS.append(formProxyId + ".setValue(\"" + radioName + "\",\"" + StringEscapeUtils.escapeJavaScript(currentValue)
					+ "\");");
		} else {
			if (defaultValue != null && defaultValue) {
				componentJS.append(formProxyId + ".setValue(\"" + radioName + "\",\""
						+ itemValue + "\");");
			} else if (FacesUtils.isEmpty(groupId)) {
				// An explicit null clears the value of a standalone radio.
				componentJS.append(formProxyId + ".setValue(\"" + radioName + "\",null);");
			}
		}
		
		// Mirrors the Ajax branch: an enabled item is still locked when the current component may
		// not be edited.
		if (!disabled) {
			boolean canEdit = RenderKitUtils.canEditableCurrentComponent(context, component);
			if (!canEdit)
				componentJS.append(itemID + ".setCanEdit(false);");
		}
		componentJS.append("</script>");

		jsWriter.write(componentJS.toString());

	}

	@Override
	public void getEndTextToRender(MFacesContext context, MUIComponent component, String currentValue) throws IOException {

	}
	/**
	 * Grouped values pass through unchanged. Standalone values go through Boolean.valueOf, which
	 * returns TRUE only for "true" (ignoring case); any other value, null included, gives FALSE.
	 */
	@Override
	public Object getConvertedValue(MFacesContext context, MUIComponent component,
			Object submittedValue) throws MConverterException {
		String groupId = (String) component.getAttributes().get("groupId");
		String newValue = (String) submittedValue;
		if (StringUtils.isNotEmpty(groupId)) {
			return newValue;

		} else {
			return Boolean.valueOf(newValue);
		}
	}
}
