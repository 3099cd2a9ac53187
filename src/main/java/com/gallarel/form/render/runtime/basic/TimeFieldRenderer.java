/*
 * Renders a time field as a client-side isc.TimeItem and writes it through the JavaScript writer.
 * An ajax request writes no markup. It updates an item already on the page with setter calls
 * between the ajax start and end markers, and only when the component is flagged for refresh. A
 * normal request works in one of two modes. In text mode it writes the value as plain content.
 * Otherwise it writes a display div to the response writer, then a script that creates the item
 * and registers it with the form proxy. Nothing is written when the component's render check
 * fails.
 */
package com.gallarel.form.render.runtime.basic;

import com.gallarel.form.core.util.FacesUtils;
import com.gallarel.form.core.web.AjaxUtils;
import com.gallarel.form.model.component.basic.TimeField;
import com.gallarel.form.render.RendererHelper;
import com.gallarel.form.render.abstracts.AbstractTimeFieldRenderer;
import com.gallarel.form.render.util.RenderKitUtils;

import java.io.IOException;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MResponseWriter;

public class TimeFieldRenderer extends AbstractTimeFieldRenderer {
	@Override
	public void encodeBegin(MFacesContext context, MUIComponent component) throws IOException
	{
		MResponseWriter writer = context.getResponseWriter();
		assert (writer != null);
		
		MResponseWriter jsWriter = context.getJsWriter();
		
		// The render check comes before anything is written, so a hidden component produces
		// neither markup nor script on any kind of request.
		Boolean rendered = RenderKitUtils.isRenderCurrentComponent(context,
				component);
		if (!rendered) {
			return;
		}

		TimeField timeField = (TimeField) component;
		String styleClass = (String) component.getAttributes().get("styleClass");
		String clientId = timeField.getClientId(context);
		// The clientId becomes the JavaScript variable name and the field name, while itemID is
		// the client item ID that every setter call below is addressed to.
		String itemID = RenderKitUtils.getMatrixComponentID(clientId);
		String formProxyId = RenderKitUtils.getFormProxyId(component, context);
		Boolean toText = RenderKitUtils.isToTextCurrentComponent(context,
				component);
		boolean disabled = !RenderKitUtils.isEditableCurrentComponent(context,
				component);
		
		String currentValue = getCurrentValue(context, component);
		
		if (AjaxUtils.isAjaxRequest(context)) {
			Boolean refreshCurrentComponent = RenderKitUtils
					.isRefreshCurrentComponent(context, component);
			if (!refreshCurrentComponent) {
				return;
			}
			RenderKitUtils.writeAjaxStart(jsWriter);
			// A null value would concatenate as the text "null", so it is replaced with an empty
			// string before either ajax mode uses it.
			if (currentValue == null) {
				currentValue = "";
			}
			if (toText != null && toText) { // change to text model
				String style = (String) component.getAttributes().get("style");
				jsWriter.write(RenderKitUtils.writeISCToTextContentAjax(
						currentValue, currentValue, clientId, style,
						styleClass));
			} else {
				RenderKitUtils.writeISCStyleForAjax(context, component,
						jsWriter);
				// write style class
				if (!FacesUtils.isEmpty(styleClass)) {
					jsWriter.write(itemID
							+ ".setProperty('textBoxStyle','"
							+ styleClass + "');");
				}
				RenderKitUtils.renderISCPassThruAttributesForAjax(context,
						jsWriter, component);
				// write value
				currentValue = RenderKitUtils
						.convertSpecialCharacter(currentValue);
				jsWriter.write(itemID
						+ ".setValue(\""
						+ currentValue + "\");");
				// The disabled flag is written explicitly in both directions, so each ajax
				// response sets it whatever it was before. The editable check is only applied when
				// the item is enabled.
				if (!disabled) {
					jsWriter.write(itemID
							+ ".setDisabled(false);");
					boolean canEdit = RenderKitUtils
							.canEditableCurrentComponent(context, component);
					if (!canEdit) {
						jsWriter.write(itemID
								+ ".setCanEdit(false);");
					}
				} else {
					jsWriter.write(itemID
							+ ".setDisabled(true);");
				}
			}
			RenderKitUtils.writeAjaxEnd(jsWriter);
			return;
		}

		// Normal Request
		String defaultValue = RenderKitUtils.getDefaultValue(context, component);
		// Text mode falls back to the default value only when the current value is null, whereas
		// the box mode below also treats a blank value as missing.
		if (toText != null && toText) { // change to text model
			String textValue = currentValue;
			if(textValue == null){
				textValue = defaultValue;
			}
			RenderKitUtils.writeISCToTextContent(context, textValue,
					textValue, component, clientId);
		} else { // text box model.
			// The display div goes to the response writer before the script goes to the JavaScript
			// writer; the script names the div through displayId.
			String componentDiv = RenderKitUtils.renderDisplayDivForFormItem(
					context, component);
			writer.write(componentDiv);
			
			StringBuffer componentJS = new StringBuffer();
			componentJS.append("<script>");
			componentJS.append(" var ");
			componentJS.append(clientId);
			componentJS.append("=");
			componentJS.append("isc.TimeItem.create({");
			componentJS.append("ID:\"" + itemID + "\"");
			componentJS.append(",name:\"" + clientId + "\"");
			componentJS.append(",editorType:\"TimeItem\"");
			componentJS.append(",displayId:\""
					+ RenderKitUtils.getComponentDisplayId(clientId)
					+ "\"");
			// render panelId
			componentJS.append(RenderKitUtils.renderPanelIdForComponent(context,
					component));
			// render dateFormatter
			componentJS.append(",dateFormatter:\""
					+ timeField.getTimeFormat() + "\"");
			componentJS.append(",autoDraw:false");
			// render absolute positon
			boolean isAbsolute = RendererHelper.isAbsoluteLayout(component);
			if (!isAbsolute) {
				componentJS.append(",position:\"relative\"");
			}
			// write style class
			if (!FacesUtils.isEmpty(styleClass)) {
				componentJS.append(",textBoxStyle:\"" + styleClass
						+ "\"");
			}
			String hint = (String) component.getAttributes().get("hint");
			// Only an empty or missing hint writes hint:""; a non-empty hint is not appended by
			// this method.
			if (FacesUtils.isEmpty(hint)) { // hint is empty or null
				componentJS.append(",hint:\"\"");
			}
			// write value
			if (currentValue != null && currentValue.trim().length() > 0) {
				componentJS.append(",value:\""
						+ RenderKitUtils.convertSpecialCharacter(currentValue) + "\"");
			} else if (defaultValue != null && defaultValue.trim().length() > 0) {
				if(!FacesUtils.isPostBack(context)){
					componentJS.append(",value:\""
							+ RenderKitUtils.convertSpecialCharacter(defaultValue) + "\"");
				}
			}
			// write width and height
			componentJS.append(RenderKitUtils.getFormItemSize(component, "width"));
			componentJS.append(RenderKitUtils.getFormItemSize(component,
					"height"));
			// render ISC js attributes
			String passThruAttr = RenderKitUtils
					.renderISCPassThruAttributes(
							context,
							jsWriter,
							component,
							RenderKitUtils.ISC_JS_EVENT_ATTRIBUTES);
			if(!FacesUtils.isEmpty(passThruAttr)){
				componentJS.append("," + passThruAttr);
			}
			// render validate
			String validators = RenderKitUtils.renderValidatorForComponent(
					context, component);
			if (!FacesUtils.isEmpty(validators)) {
				componentJS.append(",validators:" + validators);
			}
			// render js event
			String jsEvent = RenderKitUtils.renderISCAttributeForJSEvent(
					context, component);
			if (!FacesUtils.isEmpty(jsEvent)) {
				componentJS.append("," + jsEvent);
			}
			// write disabled
			if (disabled) {
				componentJS.append(",disabled:" + disabled);
			}
			// The extension attribute is appended as it is, with no separating comma added here.
			String extAttribute = RenderKitUtils.renderComponentExtetionAttribute(component);
			if(!FacesUtils.isEmpty(extAttribute)){
				componentJS.append(extAttribute);
			}
			componentJS.append("});");
			// The object literal must be closed before the variable named by clientId exists for
			// addField to receive it.
			componentJS.append(formProxyId
					+ ".addField(" + clientId + ");");
			if (!disabled) {
				boolean canEdit = RenderKitUtils.canEditableCurrentComponent(
						context, component);
				// setCanEdit is called after creation and only for an enabled item, matching the
				// ajax branch.
				if (!canEdit) {
					componentJS.append(itemID
							+ ".setCanEdit(false);");
				}
			}
			componentJS.append("</script>");
			jsWriter.write(componentJS.toString());
		}
	}

	/**
	 * Empty override, so nothing is written after the start of the component.
	 */
	@Override
	protected void getEndTextToRender(MFacesContext context, MUIComponent component, String currentValue)
			throws IOException {
		
	}
}
