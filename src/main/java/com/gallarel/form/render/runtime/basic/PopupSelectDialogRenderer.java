/*
 * Renders a popup-select field as an HTML table with a display cell and a 20px button cell, then
 * writes client script that creates an isc.TextItem for the value and registers it with the form
 * proxy. encodeBegin does all the work, writing markup to the response writer and script to the JS
 * writer. The helper methods build JavaScript strings that open a window whose id is the component
 * id plus "Dialog". writeDialogContent then emits that dialog's script, so the button handler and
 * the dialog must agree on that id.
 */
package com.gallarel.form.render.runtime.basic;

import com.gallarel.form.core.util.FacesUtils;
import com.gallarel.form.faces.renderkit.html_basic.TextRenderer2;
import com.gallarel.form.faces.util.MessageUtils2;
import com.gallarel.form.model.component.basic.PopupSelectDialog;
import com.gallarel.form.model.component.composite.DataCell;
import com.gallarel.form.render.RendererHelper;
import com.gallarel.form.render.util.DialogRenderHelper;
import com.gallarel.form.render.util.RenderKitUtils;

import java.io.IOException;
import java.util.logging.Level;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MResponseWriter;

import org.apache.commons.lang.StringUtils;

public class PopupSelectDialogRenderer extends TextRenderer2 {
	/**
	 * Returns early, writing nothing, when the parent is a DataCell or the component is not
	 * rendered. Otherwise the table markup goes to the response writer before the item script and
	 * the dialog script go to the JS writer.
	 */
	@Override
	public void encodeBegin(MFacesContext context, MUIComponent component)
			throws IOException {
		// Throw an exception if either argument is null.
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

		// 如果父组件是DataCell, 不在此渲染
		if(component.getParent() instanceof DataCell){
			return;
		}
		
		// The check comes before the cast and any output, so a non-rendered component leaves no
		// HTML or script behind.
		Boolean rendered = RenderKitUtils.isRenderCurrentComponent(context,
				component);
		if (!rendered) {
			if (logger.isLoggable(Level.FINE)) {
				logger.fine("End encoding component " +
						component.getId() + " since " +
						"rendered attribute is set to false ");
			}
			return;
		}
		// A component that is not a PopupSelectDialog fails here with ClassCastException.
		PopupSelectDialog pupupSelectDialog = (PopupSelectDialog) component;
		MResponseWriter writer = context.getResponseWriter();
		MResponseWriter jsWriter = context.getJsWriter();
		StringBuffer componentJS = new StringBuffer();
		String clientId = component.getClientId(context);
		// 组件渲染在html中的实际id
		String itemID = RenderKitUtils.getMatrixComponentID(clientId);
		String displayId = RenderKitUtils.getComponentDisplayId(clientId);
		// The button element id is built from the client id, so "f:dept" gives "f:dept_button".
		String buttonId = clientId + "_button";
		RenderKitUtils.getMatrixComponentID(buttonId);
		String buttonDisplayId = RenderKitUtils.getComponentDisplayId(buttonId);
		String currentValue = getCurrentValue(context, component);
		String defaultValue = RenderKitUtils.getDefaultValue(context, component);
		String formProxyId = RenderKitUtils.getFormProxyId(component, context);
		// 是否转换成只读文本
		Boolean toText = RenderKitUtils.isToTextCurrentComponent(context,
				component);
		String styleClass = (String) component.getAttributes().get("styleClass");
		// 特殊属性
		boolean disabled = !RenderKitUtils.isEditableCurrentComponent(context,
				component);

		RenderKitUtils.getMatrixComponentID(component.getParent().getClientId(context));

		// Falls back to "150px" when the style has no width or a blank one.
		String width = RenderKitUtils.getComponentStyleAttr(component, "width");
		if (width == null || width.trim().length() == 0) {
			width = "150px";
		}
		String height = RenderKitUtils
				.getComponentStyleAttr(component, "height");
		// The height read from the style is replaced here, so the table is always 22px tall.
		height = "22px";
		writer.append("<table id='" + clientId +
				"_table'");
		writer.append(RenderKitUtils.getFormItemSize(component, "width"));
		writer.append(" style='" + "width:" +
				width + ";" + "height:" + height + ";"
				+ "table-layout:fixed;border-collapse:collapse;"
				+ "border-spacing:0;padding:0;margin:0;" + "'>");
		writer.append("<tr>");
		writer.append("<td style='padding:0;'>");
		writer.append("<div");
		writer.append(" id=\"" + displayId +
		"\" style='width:100%;height:100%'");
		// The eventProxy attribute holds the same form proxy id that the item script later calls
		// addField on.
		writer.append(" eventProxy=\"" + formProxyId + "\"");
		writer.append(" >");
		writer.append("</div>");
		writer.append("</td>");
		writer
				.append("<td style='width:20px;height:100%;text-align:center;padding:0;'>");
		writer.append(
				"<div id='" + buttonDisplayId +
						"' style='position:relative;width:100%;height:100%;vertical-align:middle;' class='" +
						"matrixInline" + "'>");
		boolean canEdit = RenderKitUtils
				.canEditableCurrentComponent(context, component);

		// The plain component id, not the client id, names the click function. The img onclick
		// must match the name produced by writeCustomClickJSEvent.
		String buttonId2 = component.getId();
		// A null toText is treated like false, so the button is rendered unless the component is
		// explicitly turned into text.
		if (toText == null || (toText != null && !toText)) {
			if (canEdit) {
				RenderKitUtils.renderISCAttributeForJSEvent(context, 
						component, new String[]{"onclick"});
				writeClickJSEvent(context, pupupSelectDialog, buttonId2);
				// The onclick calls on<id>Click(), which is defined in the script that
				// writeCustomClickJSEvent returns below.
				writer.write("<img id='" + buttonId
						+ "' src='matrix/resource/isomorphic/skins/Enterprise/images/matrix/actions/query_advance.png' onclick='on"
						+ buttonId2 + "Click();'/>");
			}

			if (canEdit) {
				writeClickJSEvent(context, pupupSelectDialog, "image");
				String clickEventJS = writeCustomClickJSEvent(context, pupupSelectDialog, buttonId2);
				// The click function is wrapped in its own script block ahead of the TextItem
				// script in the same buffer.
				if (!FacesUtils.isEmpty(clickEventJS)) {
					componentJS.append("<script>");
					componentJS.append(clickEventJS);
					componentJS.append("</script>");
				}
			}

		}
		writer.append("</div>");
		writer.append("</td>");
		writer.append("</tr>");
		writer.append("</table>");

		// 使用TextItem渲染组件
		componentJS.append("<script>");
		componentJS.append(" var ");
		componentJS.append(clientId);
		componentJS.append("=");
		componentJS.append("isc.TextItem.create({");
		// ID is the converted Matrix id, while name keeps the raw client id. The global JS
		// variable is also named after the client id.
		componentJS.append("ID:\"" + itemID +
				"\"");
		componentJS.append(
				",name:\"" + clientId + "\"");
		componentJS.append(",editorType:\"TextItem\"");

		componentJS.append(",displayId:\"" + displayId
				+ "\"");
		componentJS.append(",width:\"100%\"");
		componentJS.append(RenderKitUtils.renderPanelIdForComponent(context,
				component));

		// 添加对组件相对定位的支持
		boolean isAbsolute = RendererHelper.isAbsoluteLayout(component);
		if (!isAbsolute) {
			componentJS.append(",position:\"relative\"");
		}
		if (toText != null && toText) {
			componentJS.append(",toText:true");
		}

		componentJS.append(",autoDraw:false");

		String extAttribute = RenderKitUtils
				.renderComponentExtetionAttribute(component);
		if (!FacesUtils.isEmpty(extAttribute)) {
			componentJS.append(extAttribute);
		}

		// A non-blank current value wins. For example, if the current value is blank and the
		// default is "A01", the item gets value "A01" only on the first request and no value on a
		// postback. Both are passed through convertSpecialCharacter before being quoted.
		if ((currentValue != null) && (currentValue.trim().length() > 0)) {
			currentValue = RenderKitUtils.convertSpecialCharacter(currentValue);
			componentJS.append(
					",value:\"" + currentValue +
							"\"");
		} else if ((defaultValue != null) && (defaultValue.trim().length() > 0)
				&& (!FacesUtils.isPostBack(context))) {
			componentJS.append(",value:\"" +
					RenderKitUtils.convertSpecialCharacter(defaultValue)
					+ "\"");
		}

		if (!FacesUtils.isEmpty(styleClass)) {
			componentJS.append(",textBoxStyle:\"" +
					styleClass + "\"");
		}

		String passThruAttr = RenderKitUtils.renderISCPassThruAttributes(
				context, jsWriter, component,
				RenderKitUtils.ISC_JS_EVENT_ATTRIBUTES);
		if (!FacesUtils.isEmpty(passThruAttr)) {
			componentJS.append("," + passThruAttr);
		}

		// 字符串的校验规则
		String validators = RenderKitUtils.renderValidatorForComponent(context,
				component);
		if (!FacesUtils.isEmpty(validators)) {
			componentJS.append(",validators:" +
					validators);
		}

		// The disabled key is only written when the component is not editable.
		if (disabled) {
			componentJS.append(",disabled:" + disabled);
		}
		// 将配置的扩展属性作为js参数传入客户端
		extAttribute = RenderKitUtils.renderComponentExtetionAttribute(component);
		if (!FacesUtils.isEmpty(extAttribute)) {
			componentJS.append(extAttribute);
		}

		// The button-based canEdit from RenderKitUtils makes the text read-only when the field is
		// neither text nor disabled. The component's own canEdit and textCanEdit flags can force
		// the same value separately.
		if ((toText == null || (toText != null && !toText)) && (!disabled)
				&& !canEdit) {
			componentJS.append(",canEdit:" + false);
		}
		boolean canEdit2 = pupupSelectDialog.getCanEdit();
		boolean textCanEdit = ((PopupSelectDialog) component)
				.getTextCanEdit();
		if (!canEdit2 || !textCanEdit) {
			componentJS.append(",canEdit:false");
		}

		componentJS.append("});");

		// Registers the new item with the form proxy object so the form can manage it.
		componentJS.append(formProxyId + ".addField(" + clientId + ");");

		componentJS.append("</script>");
		jsWriter.write(componentJS.toString());
		// Dialog script is written after the item script on the same JS writer.
		writeDialogContent(context, pupupSelectDialog);
	}
	
	/**
	 * Empty override, so no closing text is written at this stage and all output comes from
	 * encodeBegin.
	 */
	@Override
    protected void getEndTextToRender(MFacesContext context,
			MUIComponent component, String currentValue) throws IOException {
    }

	/**
	 * 输出
	 * 
	 * @param context
	 * @param component
	 * @param buttonId
	 */
	private String writeCustomClickJSEvent(MFacesContext context,
			MUIComponent component, String buttonId) {
		// Builds the text of a global JavaScript function on<buttonId>Click(). It optionally runs
		// the pre-open script, shows the mask, opens the dialog window, and hides the mask again.
		StringBuffer result = new StringBuffer();
		PopupSelectDialog pupupSelectDialog = (PopupSelectDialog) component;
		String onOpen = pupupSelectDialog.getOnPreOpen();
		String buttonType = "button";
		RenderKitUtils.getFormId(component, context);
		// 按钮对应的对话框ID
		String clientId = component.getId() + "Dialog";
		// For a component id "dept" this gives "Matrix.showWindow('deptDialog');", which matches
		// the dialog id used by writeDialogContent.
		String onclick = "Matrix.showWindow('" + clientId
				+ "');";
		
		// 绑定弹出对话框的句柄
		result.append("function on" + buttonId + "Click(){");
		// The pre-open script runs first inside the click function; a false result cancels it.
		if (onOpen != null && onOpen.trim().length() > 0) {
			// The pre-open script is inserted as an expression, so it must be valid JavaScript in
			// an assignment.
			result.append("var result = " + onOpen + ";");
			result.append("if(result != null && result == false) return;");
		}
		
		// 渲染阴影罩，准备显示
		result.append("\n\r");
		// The mask is shown before the window opens. It is hidden either by the false-result
		// branch or by the hideMask at the end.
		result.append("Matrix.showMask();");
		result.append("\n\r");

		if (StringUtils.isNotEmpty(onclick)) {
			// The window call is evaluated through eval. If it yields false, the mask is hidden
			// and the function returns false.
			String evalStart = "var x = eval(\"";
			String evalEnd = "\");";
			String hideMaskIfFalse = "if(x!=null && x==false){Matrix.hideMask();return false;}";
			if (!onclick.endsWith(";")) {
				onclick += ";";
			} 
			result.append(evalStart);
			result.append(onclick);
			result.append(evalEnd);
			result.append(hideMaskIfFalse);
		}

		// onclick is built above as a non-empty string, so the full function text is returned
		// here.
		if ((onclick != null) && (!onclick.equals(""))) {
			// 隐藏阴影罩
			result.append("Matrix.hideMask();");
			result.append("};");
			return result.toString();
		}
		return "";
	}

	/**
	 * 绑定句柄的JS代码
	 * 
	 * @param context
	 * @param component
	 */
	private String writeClickJSEvent(MFacesContext context,
			MUIComponent component, String buttonId) {
		// Builds an assignment of a click function onto the JS object named by the Matrix id of
		// buttonId. The function uses the same mask, eval, and showWindow sequence as
		// writeCustomClickJSEvent. The pre-open script runs before that assignment, not inside the
		// function.
		StringBuffer result = new StringBuffer();
		PopupSelectDialog pupupSelectDialog = (PopupSelectDialog) component;
		String onOpen = pupupSelectDialog.getOnPreOpen();
		if (onOpen != null && onOpen.trim().length() > 0) {
			result.append("var result = " + onOpen + ";");
			result.append("if(result == null && 'true'==result) return;");
		}
		// 按钮对应的组件id
		buttonId = RenderKitUtils.getMatrixComponentID(buttonId);

		String buttonType = "button";
		RenderKitUtils.getFormId(component, context);
		// 按钮对应的对话框ID
		String clientId = component.getId() + "Dialog";

		// The dialog id uses the component id plus "Dialog", the same as in
		// writeCustomClickJSEvent.
		String onclick = "Matrix.showWindow('" + clientId
				+ "');";
		
		// 绑定弹出对话框的句柄
		result.append(buttonId + ".click=function(){");
		
		// 渲染阴影罩，准备显示
		result.append("\n\r");
		result.append("Matrix.showMask();");
		result.append("\n\r");

		if (StringUtils.isNotEmpty(onclick)) {
			String evalStart = "var x = eval(\"";
			String evalEnd = "\");";
			String hideMaskIfFalse = "if(x!=null && x==false){Matrix.hideMask();return false;}";
			if (!onclick.endsWith(";")) {
				onclick += ";";
			} 
			result.append(evalStart);
			result.append(onclick);
			result.append(evalEnd);
			result.append(hideMaskIfFalse);
		}

		if ((onclick != null) && (!onclick.equals(""))) {
			// 隐藏阴影罩
			result.append("Matrix.hideMask();");
			result.append("};");
			return result.toString();
		}
		return "";
	}

	/**
	 * Writes one script block with the dialog parameter function and the popup-select dialog
	 * script from DialogRenderHelper, plus the callback function when the request allows it.
	 */
	private void writeDialogContent(MFacesContext context,
			PopupSelectDialog dialog) throws IOException {

		context.getResponseWriter();
		MResponseWriter jsWriter = context.getJsWriter();
		// This id ties the dialog to the showWindow calls built by the click-event helpers.
		String clientId = dialog.getId() + "Dialog";
		RenderKitUtils.getMatrixComponentID(clientId);
		StringBuffer content = new StringBuffer();
		StringBuffer componentJS = new StringBuffer();
		componentJS.append("<script>");

		String dialogType = null;
		// 输出对话框参数函数脚本
		String dialogParamsFun = DialogRenderHelper.getDialogParamsFunction(context,
				dialog, clientId);

		componentJS.append(dialogParamsFun);

		// 输出弹出选择对话框脚本
		componentJS.append(DialogRenderHelper.getPopupSelectDialogJS(context,dialog, clientId));
		String newRepeatSection = context.getExternalContext()
				.getRequestParameterMap().get("getNewRepeatSection");
		String selectMap = context.getExternalContext()
		.getRequestParameterMap().get("m_selectMap");
		// The callback is left out when getNewRepeatSection is "true" in any case, or when
		// m_selectMap is exactly "true" (case-sensitive).
		if (!"true".equalsIgnoreCase(newRepeatSection) && !"true".equals(selectMap)) {
			String callbackValue = DialogRenderHelper
					.getPopupSelectDialogCallbackFunction(context, dialog,
							clientId);
			componentJS.append(callbackValue.toString());
		}
		componentJS.append("</script>");
		jsWriter.write(componentJS.toString());

	}

}
