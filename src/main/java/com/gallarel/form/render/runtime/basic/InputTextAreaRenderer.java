/*
 * Renders a text-area form field either as read-only text or as a client-side isc.TextAreaItem
 * script, and reads its submitted value back. encodeBegin does all the output. On an ajax refresh
 * it writes property-update calls to the JS writer; otherwise it writes a display div to the
 * response writer and a creation script to the JS writer. decode copies the request parameter
 * keyed by the client id into the submitted value, converting it to UTF-8 bytes for blob
 * components, which mirrors the UTF-8 decoding done when rendering. encodeEnd rebuilds the same
 * string value and passes it to getEndTextToRender, whose override here writes nothing.
 */
package com.gallarel.form.render.runtime.basic;

import com.gallarel.form.core.util.FacesUtils;
import com.gallarel.form.core.web.AjaxUtils;
import com.gallarel.form.faces.util.MessageUtils2;
import com.gallarel.form.faces.util.Util2;
import com.gallarel.form.model.component.basic.InputTextArea;
import com.gallarel.form.render.RendererHelper;
import com.gallarel.form.render.abstracts.AbstractRichTextRenderer;
import com.gallarel.form.render.util.RenderKitUtils;

import form.MFORMCONTEXT;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Map;
import java.util.logging.Level;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.component.MUIInput;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MResponseWriter;

public class InputTextAreaRenderer extends AbstractRichTextRenderer {

	/**
	 * Nothing is written when the component is not rendered, or when an ajax request does not
	 * refresh it. An ajax refresh gets incremental property updates and returns early, and any
	 * other request gets a full text or script rendering.
	 */
	@Override
	public void encodeBegin(MFacesContext context, MUIComponent component)
			throws IOException {

		MResponseWriter writer = context.getResponseWriter();
		MResponseWriter jsWriter = context.getJsWriter();

		Boolean rendered = RenderKitUtils.isRenderCurrentComponent(context,
				component);
		if (!rendered) {
			return;
		}

		InputTextArea inputTextArea = (InputTextArea) component;

		// Blob components hold raw bytes, which are decoded as UTF-8. A null value in either mode
		// becomes the empty string, so currentValue is never null below.
		Object currentValueObj = super.getValue(component);
		String currentValue = null;
		if (inputTextArea.getIsBlob()) {
			if (currentValueObj == null) {
				currentValue = "";
			} else {
				byte[] values = (byte[]) currentValueObj;
				currentValue = new String(values, "UTF-8");
			}
		} else if (currentValueObj == null) {
			currentValue = "";
		} else {
			currentValue = "" + currentValueObj;
		}

		String clientId = inputTextArea.getClientId(context);
		// itemID is the id given to the client-side item, while clientId serves as the JS variable
		// name and the request parameter name.
		String itemID = RenderKitUtils.getMatrixComponentID(clientId);

		String formProxyId = RenderKitUtils.getFormProxyId(component, context);

		Boolean toText = RenderKitUtils.isToTextCurrentComponent(context,
				component);

		String styleClass = (String) component.getAttributes()
				.get("styleClass");
		// disabled is the inverse of editability. canEdit, checked later, is a separate condition
		// that can still turn off editing of a component that is not disabled.
		boolean disabled = !RenderKitUtils.isEditableCurrentComponent(context,
				component);

		if (AjaxUtils.isAjaxRequest(context)) {
			// 如果是ajax刷新该组件时，先判断该组件是否需要刷新
			if (!RenderKitUtils.isRefreshCurrentComponent(context, component)) {
				return;
			}

			RenderKitUtils.writeAjaxStart(jsWriter);

			if (currentValue == null) {
				currentValue = "";
			}
			if (toText != null && toText) {
				String style = (String) component.getAttributes().get("style");
				jsWriter
						.write(RenderKitUtils.writeISCToTextContentAjax(
								currentValue, currentValue, clientId, style,
								styleClass));
			} else {

				RenderKitUtils.writeISCStyleForAjax(context, component,
						jsWriter);

				// 写样式
				if (!FacesUtils.isEmpty(styleClass)) {
					jsWriter.write(itemID + ".setProperty('"
							+ "textBoxStyle" + "','" + styleClass + "');");
				}

				RenderKitUtils.renderISCPassThruAttributesForAjax(context,
						jsWriter, component);

				// The value goes through convertSpecialCharacter because it is embedded directly
				// inside a double-quoted JS string literal.
				currentValue = RenderKitUtils
						.convertSpecialCharacter(currentValue);
				jsWriter.write(itemID + ".setValue(\"" + currentValue + "\");");
				// setCanEdit(true) is written first and may be followed by setCanEdit(false). The
				// calls run in order on the client, so the last one decides.
				if (!disabled) {
					jsWriter.write(itemID + ".setCanEdit(true);");

					boolean canEdit = RenderKitUtils.canEditableCurrentComponent(
							context, component);
					if (!canEdit) {
						jsWriter.write(itemID + ".setCanEdit(false);");
					}
				} else {
					// 如果编辑属性为disabled，则可编辑属性设为false
					jsWriter.write(itemID + ".setCanEdit(false);");
				}
			}

			// Every write in this branch sits between writeAjaxStart and writeAjaxEnd, and the
			// return skips the full rendering below.
			RenderKitUtils.writeAjaxEnd(jsWriter);
			return;
		}

		// For a disabled component canEdit stays true, so the required styling and flag below then
		// depend only on isRequired.
		boolean canEdit = true;
		if (!disabled) {
			canEdit = RenderKitUtils.canEditableCurrentComponent(context,
					component);
		}

		// 当不能编辑时，将编辑模式改成文本模式
		String formId = MFORMCONTEXT.getParameter("formId");
		// A non-editable component switches to text mode only when the formId parameter equals
		// "mFormFlow007". For other forms it keeps the script rendering with editing turned off.
		if (!canEdit && "mFormFlow007".equals(formId)) {
			toText = true;
		}
		
		String defaultValue = RenderKitUtils.getDefaultValue(context, component);

		// A blank value falls back to the default value in text mode on the first render only,
		// matching the edit-mode branch.
		if (toText != null && toText) {

			String textValue = currentValue;
			// For example, a currentValue of "  " with a default of "abc" shows "abc" on the first
			// request, but on a postback the blank value is shown as is.
			if (textValue.trim().length() == 0 && defaultValue != null
					&& !FacesUtils.isPostBack(context)) {
				textValue = defaultValue;
			}
			RenderKitUtils.writeISCToTextContent(context, textValue, textValue,
					component, clientId);
		} else {

			String componentDiv = RenderKitUtils
					.renderDisplayDivForFormItem(context, component);
			writer.write(componentDiv);

			// The script declares a variable named after clientId that holds the created item, and
			// the addField call at the end refers to it.
			StringBuffer componentJS = new StringBuffer();
			componentJS.append("<script>");
			componentJS.append(" var ");
			componentJS.append(clientId);
			componentJS.append("=");
			componentJS.append("isc.TextAreaItem.create({");
			componentJS.append("ID:\"" + itemID + "\"");
			componentJS.append(",name:\"" + clientId + "\"");
			componentJS.append(",editorType:\"TextAreaItem\"");
			componentJS.append(",displayId:\""
					+ RenderKitUtils.getComponentDisplayId(clientId) + "\"");

			// 针对ISC组件，加入panel名字的控制
			componentJS
					.append(RenderKitUtils.renderPanelIdForComponent(
							context, component));

			// 非absolute布局时采用相对定位
			boolean isAbsolute = RendererHelper.isAbsoluteLayout(component);
			if (!isAbsolute) {
				componentJS.append(",position:\"relative\"");
			}

			// The current value wins. The default is used only when the current value is blank and
			// the request is not a postback, so a field cleared on submit does not get the default
			// back.
			if (currentValue != null && currentValue.trim().length() > 0) {
				currentValue = RenderKitUtils.convertSpecialCharacter(currentValue);

				componentJS.append(",value:\"" + currentValue + "\"");
			} else if (defaultValue != null && defaultValue.trim().length() > 0
					&& !FacesUtils.isPostBack(context)) {

				defaultValue = RenderKitUtils.convertSpecialCharacter(defaultValue);
				componentJS.append(",value:\"" + defaultValue + "\"");
			}

			componentJS.append(",autoDraw:false");
			
			boolean isRequired = RenderKitUtils.isRequiredCurrentComponent(
					context, component);
			
			// 必填时追加required样式
			if (canEdit && isRequired) {

				// For example, no styleClass gives "textItem required", while "wide" gives "wide
				// required".
				if (styleClass == null || styleClass.trim().length() == 0) {
					styleClass = "textItem required";
				} else {
					styleClass = styleClass + " required";
				}
			}
			
			if (!FacesUtils.isEmpty(styleClass)) {
				componentJS.append(",textBoxStyle:\"" + styleClass + "\"");
			}
			
			String width = RenderKitUtils.getComponentSizeValue(component, "width");
			if (!FacesUtils.isEmpty(width)) {
				// Only the exact string '100%', quotes included as getComponentSizeValue returns
				// it, is narrowed to '99%'. Other widths pass through unchanged.
				if (width.equals("'100%'")) {
					width = "'99%'";
				}
				componentJS.append(",width:" + width);
			}
			// 高度
			String height = RenderKitUtils.getComponentSizeValue(component, "height");
			if (!FacesUtils.isEmpty(height)) {
				componentJS.append(",height:" + height);
			}

			String passThruAttr = RenderKitUtils.renderISCPassThruAttributes(
					context, writer, component,
					RenderKitUtils.ISC_JS_EVENT_ATTRIBUTES);
			if (!FacesUtils.isEmpty(passThruAttr)) {
				componentJS.append("," + passThruAttr);
			}

			// 双击事件
			if ("majorUnit".equals(component.getId())) {
				componentJS.append(",doubleClick:'openMajorUnitDialog();'");
			} else if ("copyUnit".equals(component.getId())) {
				componentJS.append(",doubleClick:'openCopyUnitDialog();'");
			} else if ("copyReportUnit".equals(component.getId())) {
				// 不设置双击事件
			} else if ("subjectItems".equals(component.getId())) {
				componentJS.append(",doubleClick:'openSubjectDialog();'");
			}

			String validators = RenderKitUtils.renderValidatorForComponent(
					context, component);
			if (!FacesUtils.isEmpty(validators)) {
				componentJS.append(",validators:" + validators);
			}

			String processType = context
					.getExternalContext().getRequestParameterMap().get(
							"processType");
			String type = context.getExternalContext()
					.getRequestParameterMap().get("type");

			boolean isDocForm = false;

			// A value of "1" in either the processType or the type request parameter marks the
			// request as a document form.
			if ("1".equals(processType) || "1".equals(type)) {
				isDocForm = true;
			}

			// JS event attributes are attached unless this is a document form and the field cannot
			// be edited.
			if (!isDocForm || isDocForm && canEdit) {

				String onclick = inputTextArea.getOnclick();
				if (onclick != null) {
					inputTextArea.setOnclick(onclick);
				}

				String jsEvent = RenderKitUtils.renderISCAttributeForJSEvent(
						context, component);
				if (!FacesUtils.isEmpty(jsEvent)) {
					componentJS.append("," + jsEvent);
				}
			}

			if (disabled) {
				// readonly is always written as true, since this branch runs only when disabled is
				// true.
				componentJS.append(",readonly:" + disabled);
				componentJS.append(",canEdit:false");
			}

			if (canEdit && isRequired) {
				componentJS.append(",required:" + isRequired);
			}

			// 添加扩展属性
			String extAttribute = RenderKitUtils
					.renderComponentExtetionAttribute(component);
			if (!FacesUtils.isEmpty(extAttribute)) {
				componentJS.append(extAttribute);
			}

			componentJS.append("});");

			// addField comes after the creation statement closes because it needs the variable
			// that statement declares.
			componentJS.append(formProxyId + ".addField(" + clientId + ");");

			// A component that is not disabled but fails canEditableCurrentComponent is created
			// editable and then switched off by a separate setCanEdit(false) call.
			if (!disabled) {
				// 添加对组件是否可编辑属性的判断
				if (!canEdit) {
					componentJS.append(itemID + ".setCanEdit(false);");
				}
			}

			componentJS.append("</script>");

			jsWriter.write(componentJS.toString());

		}

	}

	/**
	 * Throws NullPointerException with a localized message for a null context or component.
	 * Components that are not MUIInput, or are disabled, are skipped and keep their submitted
	 * value.
	 */
	@Override
	public void decode(MFacesContext context, MUIComponent component) {
		if (context == null) {
			throw new NullPointerException(MessageUtils2.getExceptionMessageString(
					"com.gallarel.form.faces.NULL_PARAMETERS_ERROR",
					new Object[] { "context" }));
		}
		if (component == null) {
			throw new NullPointerException(MessageUtils2.getExceptionMessageString(
					"com.gallarel.form.faces.NULL_PARAMETERS_ERROR",
					new Object[] { "component" }));
		}
		if (logger.isLoggable(Level.FINER)) {
			logger.log(Level.FINER, "Begin decoding component "
					+ component.getId());
		}
		if (!(component instanceof MUIInput)) {
			if (logger.isLoggable(Level.FINE)) {
				logger.fine("No decoding necessary since the component "
						+ component.getId()
						+ " is not an instance or a sub class of UIInput");
			}
			return;
		}
		if (Util2.componentIsDisabled(component)) {
			if (logger.isLoggable(Level.FINE)) {
				logger.fine("No decoding necessary since the component "
						+ component.getId() + " is disabled");
			}
			return;
		}

		InputTextArea inputTextArea = (InputTextArea) component;

		String clientId = component.getClientId(context);
		assert (clientId != null);

		Map<String, String> requestMap = context.getExternalContext()
				.getRequestParameterMap();

		// A missing parameter leaves the submitted value untouched, while a present one, even an
		// empty string, replaces it.
		if (requestMap.containsKey(clientId)) {
			String newValue = requestMap.get(clientId);
			// Blob components get the UTF-8 bytes of the string, and if encoding throws, null is
			// submitted. A null parameter value skips this path and is set as is through the else
			// branch.
			if (inputTextArea.getIsBlob() && newValue != null) {
				byte[] value = null;
				try {
					value = newValue.getBytes("UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				inputTextArea.setSubmittedValue(value);
			} else {
				setSubmittedValue(component, newValue);
			}

			if (logger.isLoggable(Level.FINE)) {
				logger.fine("new value after decoding" + newValue);
			}
		}

		if (logger.isLoggable(Level.FINER)) {
			logger.log(Level.FINER, "End decoding component "
					+ component.getId());
		}

	}

	/**
	 * Writes nothing, so encodeEnd produces no output for this component.
	 */
	@Override
	protected void getEndTextToRender(MFacesContext context,
			MUIComponent component, String currentValue) throws IOException {

	}

	/**
	 * Checks only isRendered, not the RenderKitUtils render rules used by encodeBegin. It converts
	 * the value with the same blob and null rules before passing it to getEndTextToRender.
	 */
	@Override
	public void encodeEnd(MFacesContext context, MUIComponent component)
			throws IOException {

		String currentValue = null;

		MResponseWriter writer = null;

		if (context == null) {
			throw new NullPointerException(MessageUtils2.getExceptionMessageString(
					"com.gallarel.form.faces.NULL_PARAMETERS_ERROR",
					new Object[] { "context" }));
		}
		if (component == null) {
			throw new NullPointerException(MessageUtils2.getExceptionMessageString(
					"com.gallarel.form.faces.NULL_PARAMETERS_ERROR",
					new Object[] { "component" }));
		}

		if (logger.isLoggable(Level.FINER)) {
			logger.log(Level.FINER, "Begin encoding component "
					+ component.getId());
		}

		if (!component.isRendered()) {
			if (logger.isLoggable(Level.FINE)) {
				logger.fine("End encoding component " + component.getId()
						+ " since " + "rendered attribute is set to false ");
			}
			return;
		}

		writer = context.getResponseWriter();
		assert (writer != null);

		Object currentValueObj = super.getValue(component);

		if (((InputTextArea) component).getIsBlob()) {
			if (currentValueObj == null) {
				currentValue = "";
			} else {
				byte[] values = (byte[]) currentValueObj;
				currentValue = new String(values, "UTF-8");
			}
		} else if (currentValueObj == null) {
			currentValue = "";
		} else {
			currentValue = "" + currentValueObj;
		}

		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, "Value to be rendered " + currentValue);
		}

		getEndTextToRender(context, component, currentValue);

	}

}
