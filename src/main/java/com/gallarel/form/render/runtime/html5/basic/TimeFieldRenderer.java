/*
 * Renders a time-picker field, either as an HTML fragment on a normal request or as a JavaScript
 * patch on an ajax refresh. encodeBegin reads the component's attributes and asks RenderKitUtils
 * for its visibility, editability and text-mode flags, then takes one of three paths. On ajax it
 * writes a script that updates an existing input's value and readonly state. In text mode it
 * writes read-only text. Otherwise it builds a wrapper div holding a text input and a clock-icon
 * addon. getEndTextToRender is overridden with an empty body.
 */
package com.gallarel.form.render.runtime.html5.basic;

import com.gallarel.form.core.util.FacesUtils;
import com.gallarel.form.core.web.AjaxUtils;
import com.gallarel.form.model.component.basic.TimeField;
import com.gallarel.form.render.abstracts.AbstractTimeFieldRenderer;
import com.gallarel.form.render.util.RenderKitUtils;

import java.io.IOException;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MResponseWriter;

public class TimeFieldRenderer extends AbstractTimeFieldRenderer {

	/**
	 * 渲染 isc
	 */
	@Override
	public void encodeBegin(MFacesContext context, MUIComponent component)
			throws IOException {

		// The assert is checked only when assertions are enabled; the ajax branch writes to
		// jsWriter instead of writer.
		MResponseWriter writer = context.getResponseWriter();
		assert (writer != null);
		MResponseWriter jsWriter = context.getJsWriter();

		Boolean rendered = RenderKitUtils.isRenderCurrentComponent(context,
				component);
		TimeField field = (TimeField) component;

		String styleClass = (String) component.getAttributes().get("styleClass");
		Integer col = (Integer) component.getAttributes().get("col");
		String clientId = field.getClientId(context);
		// field is the same object as component after the cast, so itemID and clientId come from
		// the same getClientId call; the ajax script finds elements built with clientId through
		// itemID.
		String itemID = component.getClientId(context);
		RenderKitUtils.getFormProxyId(component, context);
		Boolean toText = RenderKitUtils.isToTextCurrentComponent(context,
				component);

		Object hintObj = component.getAttributes().get("hint");
		String placeholder = (String) hintObj;

		// disabled is read only on the ajax path; the HTML path decides readonly from canEdit
		// alone.
		boolean disabled = !RenderKitUtils.isEditableCurrentComponent(context,
				component);
		String currentValue = getCurrentValue(context, component);
		// 判断ajax
		if (AjaxUtils.isAjaxRequest(context)) {
			if (!RenderKitUtils.isRefreshCurrentComponent(context, component)) {
				return;
			}
			RenderKitUtils.writeAjaxStart(jsWriter);
			// Without this, string concatenation below would assign the literal text "null" to the
			// input.
			if (null == currentValue) {
				currentValue = "";
			}

			if (null != toText && toText) {
				String style = (String) component.getAttributes().get("style");
				jsWriter.write(RenderKitUtils.writeISCToTextContentAjax(
						currentValue, currentValue, clientId, style, styleClass));
			} else {
				RenderKitUtils.writeISCStyleForAjax(context, component, jsWriter);
				
				currentValue = RenderKitUtils.convertSpecialCharacter(currentValue);
				jsWriter.write("document.getElementById(\"" + itemID
						+ "\").value=\"" + currentValue + "\";");

				// readOnly is first cleared and then set again if canEdit is false, so the field
				// ends editable only when both checks pass; for example, editable but not canEdit
				// gives readOnly=true on the input and readonly on the _div.
				if (!disabled) {
					jsWriter.write("document.getElementById(\"" + itemID
							+ "\").readOnly=false;");
					jsWriter.write("document.getElementById('" + itemID
							+ "_div').removeAttribute('readonly');");

					boolean canEdit = RenderKitUtils
							.canEditableCurrentComponent(context, component);
					if (!canEdit) {
						jsWriter.write("document.getElementById(\"" + itemID
								+ "\").readOnly=true;");
						jsWriter.write("document.getElementById('" + itemID + "_div').setAttribute('readonly', 'true');"); 
					}
				} else {
					jsWriter.write("document.getElementById(\"" + itemID
							+ "\").readOnly=true;");
					jsWriter.write("document.getElementById('" + itemID
							+ "_div').setAttribute('readonly', 'true');");
				}
			}

			RenderKitUtils.writeAjaxEnd(jsWriter);
			return;
		} 
		field.getDefaultValue();
		String defaultValue = RenderKitUtils.getDefaultValue(context, component);

		// Only a null current value falls back to the default; an empty string is shown as empty.
		if (null != toText && toText) {
			String textValue = currentValue;
			if (null == textValue)
				textValue = defaultValue;

			RenderKitUtils.writeISCToTextContent(context, textValue,
					textValue, component, clientId);
			return;
		}

		// canEdit alone sets readonly on the div, the input and the button span below.
		boolean canEdit = RenderKitUtils.canEditableCurrentComponent(context,component);
		StringBuffer timeHtml = new StringBuffer();
		// With col=6 and styleClass "x" the class becomes "input-group  default-width clockpicker
		// col-md-6 x ".
		timeHtml.append("<div id=\"" + itemID + "_div\" class=\""
				+ "input-group  default-width clockpicker ");
		
		if (col != null) {
			timeHtml.append("col-md-" + col + " ");
        }
		
		boolean isRequired = RenderKitUtils.isRequiredCurrentComponent(context, component);

		if (!FacesUtils.isEmpty(styleClass)) {
			timeHtml.append(styleClass + " ");
		}

		timeHtml.append("\" ");


		String style = (String) component.getAttributes().get("style");
		timeHtml.append("style=\" ");
		// display:none is written after the user style and after display:inline-table, so within
		// this one attribute it is the later declaration and the hidden state applies.
		// A style attribute holding the literal text "null" is treated as absent.
		if (null != style && style.trim().length() > 0 && !"null".equals(style.trim())) {
			timeHtml.append(style + ";");
		} 
		timeHtml.append(" display: inline-table;vertical-align: middle;");
		if (!rendered)
			timeHtml.append(" display: none; ");
		timeHtml.append("\" ");
		timeHtml.append(" data-autoclose=\"true\"  ");
		if (!canEdit) {
			timeHtml.append("readonly='true' ");
		}
		timeHtml.append(">");

		timeHtml.append("<input id=\"");
		timeHtml.append(clientId);
		timeHtml.append("\" name=\"");
		timeHtml.append(clientId);
		timeHtml.append("\" ");
		timeHtml.append("type=\"text\" ");
		timeHtml.append("class=\"");
		timeHtml.append("form-control ");
		if(isRequired){
			timeHtml.append("required ");
		}
		
		timeHtml.append("\" ");
		timeHtml.append("style=\""); 
		timeHtml.append("width:100%;height: 33px;");
		timeHtml.append("\" ");
		// A non-blank current value wins; the default value is written only on a first,
		// non-postback render, so a postback with a blank value renders an empty input.
		if (currentValue != null && currentValue.trim().length() > 0) {
			currentValue = RenderKitUtils.convertSpecialCharacter(currentValue);
			timeHtml.append("value=\"" + currentValue + "\"");
		} else {
			if (null != defaultValue && defaultValue.trim().length() > 0) {
				if (!FacesUtils.isPostBack(context)) {
					timeHtml.append("value=\""
							+ RenderKitUtils.convertSpecialCharacter(defaultValue)
							+ "\"");
				}
			}
		}
		if (!canEdit){
			timeHtml.append("readonly=\"true ");
			timeHtml.append("\" ");
		}
		if (placeholder != null && placeholder.trim().length() > 0) {
			timeHtml.append("placeholder=\"");
			timeHtml.append(placeholder);
			timeHtml.append("\" ");
		}

		String onchange = field.getOnchange();
		String onblur = field.getOnblur();
		String onclick = field.getOnclick();
		String ondbclick = field.getOndbclick();
		String onfocus = field.getOnfocus();

		// Each handler is copied verbatim inside double quotes, and null or empty handlers are
		// skipped; ondbclick is written as the standard ondblclick attribute.
		if (onchange != null && !onchange.equals("")) {
			timeHtml.append(" onchange=\"").append(onchange).append("\" ");
		}

		if (onblur != null && !onblur.equals("")) {
			timeHtml.append(" onblur=\"").append(onblur).append("\" ");
		}

		if (onclick != null && !onclick.equals("")) {
			timeHtml.append(" onclick=\"").append(onclick).append("\" ");
		}
		if (ondbclick != null && !ondbclick.equals("")) {
			timeHtml.append(" ondblclick=\"").append(ondbclick).append("\" ");
		}

		if (onfocus != null && !onfocus.equals("")) {
			timeHtml.append(" onfocus=\"").append(onfocus).append("\" ");
		}
		// A required field is marked both by the "required" CSS class and by the HTML required
		// attribute.
		if(isRequired){
			timeHtml.append("required ");
		}

		String jsEvent = RenderKitUtils.renderISCAttributeForJSEventHtml5(context, component);
		if (!FacesUtils.isEmpty(jsEvent)) {
			timeHtml.append(" "
					+ jsEvent);
		}
		timeHtml.append("> ");

		// With clientId "f:t" the button id is "f:t_btn"; the wrapper div id is clientId plus
		// "_div", the id the ajax script addresses.
		String btnId = clientId + "_btn";
		timeHtml.append("<span ");

		timeHtml.append(" id=\"");
		timeHtml.append(btnId);
		timeHtml.append("\" name=\"");
		timeHtml.append(btnId);
		timeHtml.append("\" ");
		if (!canEdit) {
			timeHtml.append("readonly=\"true\" ");
		}
		timeHtml.append("class=\"input-group-addon addon-udSelect udSelect\">");
		timeHtml.append("<i class=\"fa fa-clock-o\"></i>");
		timeHtml.append("</span>");

		timeHtml.append("</div>");
		writer.write(timeHtml.toString());
	}
	/**
	 * The empty body writes nothing after encodeBegin; all markup comes from encodeBegin.
	 */
	@Override
	protected void getEndTextToRender(MFacesContext context, MUIComponent component,
			String currentValue) throws IOException {

	}
}
