/*
 * Turns a toolbar button into an isc.ToolStripButton script and turns its click back into a
 * server-side action event. The generated click handler puts the button's clientId into the
 * request, either as a hidden input named by the clientId on a full submit or as a key in the
 * parameters of an ajax send. decode looks for that parameter and queues an MActionEvent.
 * encodeBegin writes nothing when the component is not rendered or the view flag is set. On ajax
 * requests it only toggles the enabled state. On normal requests it writes the creation script
 * and, outside preview mode, the click function built by writeClickJSEvent.
 */
package com.gallarel.form.render.runtime.basic;

import com.gallarel.form.core.util.FacesUtils;
import com.gallarel.form.core.web.AjaxUtils;
import com.gallarel.form.engine.FormConstants;
import com.gallarel.form.faces.util.MessageUtils2;
import com.gallarel.form.model.component.basic.ToolBarItem;
import com.gallarel.form.render.abstracts.BaseRenderer;
import com.gallarel.form.render.message.Messages;
import com.gallarel.form.render.util.RenderKitUtils;

import java.io.IOException;
import java.util.Map;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MResponseWriter;
import javax.matrix.faces.event.MActionEvent;

import org.apache.commons.lang.StringUtils;

/**
 * Renders a ToolBarItem component as an isc.ToolStripButton.
 */
public class ToolBarItemRenderer extends BaseRenderer {
	
	@Override
	public void decode(MFacesContext context, MUIComponent component)
    {
        // Null arguments are rejected with a NullPointerException whose message comes from the
        // localized error resource.
        if (context == null)
        {
            throw new NullPointerException(MessageUtils2.getExceptionMessageString
            ("com.gallarel.form.faces.NULL_PARAMETERS_ERROR", new Object[]{"context"}));
        }
        
        if (component == null)
        {
            throw new NullPointerException(MessageUtils2.getExceptionMessageString
            ("com.gallarel.form.faces.NULL_PARAMETERS_ERROR", new Object[]{"component"}));
        }
        String clientId = component.getClientId(context);
        Map<String, String> requestParameterMap 
            = context.getExternalContext().getRequestParameterMap();
        String value = requestParameterMap.get(clientId);
        // also accept the clientId.x / clientId.y parameters
        if (value != null
        		|| requestParameterMap.get(clientId + ".x") != null
        		|| requestParameterMap.get(clientId + ".y") != null) {
        	MActionEvent actionEvent = new MActionEvent(component);
            component.queueEvent(actionEvent);
        }
    }
	@Override
	public void encodeBegin(MFacesContext context, MUIComponent component)throws IOException{
		ToolBarItem item = (ToolBarItem)component;
		String clientId = component.getClientId(context);
		String itemID =RenderKitUtils.getMatrixComponentID(clientId);
		context.getResponseWriter();
		MResponseWriter jsWriter = context.getJsWriter();
		
		Boolean rendered = RenderKitUtils.isRenderCurrentComponent(context, component);
		if (!rendered) {
			return;
		}
		boolean isView = false;
		String viewFlag = context.getExternalContext().getRequestParameterMap().get("matrix_view_flag");
		// A view flag of "true" suppresses all output, the ajax updates included.
		if("true".equals(viewFlag)){
			return;
		}
		
	
		if (AjaxUtils.isAjaxRequest(context)) {
			Boolean disabledFlag = (Boolean)component.getAttributes().get("disabled");
			
			// An ajax response only reflects the disabled attribute. Re-enabling is guarded on the
			// client so that it applies only when the item's disabledFlag equals '1'; an item
			// without that flag is left as it is.
			if(disabledFlag != null && disabledFlag.booleanValue()){
				RenderKitUtils.writeAjaxStart(jsWriter);
				StringBuffer buttonStr = new StringBuffer();
				buttonStr.append(itemID +".disable();");
				jsWriter.write(buttonStr.toString());
				RenderKitUtils.writeAjaxEnd(jsWriter);
			}else{
				RenderKitUtils.writeAjaxStart(jsWriter);
				StringBuffer buttonStr = new StringBuffer();
				buttonStr.append("if(" + itemID +".disabledFlag && "+itemID+".disabledFlag==" +"'1'" +"){");
				buttonStr.append(itemID +".enable();");
				buttonStr.append("}");
				jsWriter.write(buttonStr.toString());
				RenderKitUtils.writeAjaxEnd(jsWriter);
			}
			
		}else{		
			StringBuffer componentJS = new StringBuffer();
			componentJS.append("<script>");
			componentJS.append("isc.ToolStripButton.create({");
			componentJS.append("ID:\"" + itemID + "\"");
			
			String customIcon = item.getCustomIcon();
			String iconClass = item.getIconClass();
			// A custom icon, turned into a resource URL, takes precedence over an icon derived
			// from the icon class.
			if(StringUtils.isNotEmpty(customIcon)){
				componentJS.append(",icon:\"" + RenderKitUtils.encodeResourceURL(context, customIcon) + "\"");
			}else if(!FacesUtils.isEmpty(iconClass)){
				componentJS.append(",icon:\"" + RenderKitUtils.getIconSRCFromClass(context, iconClass) + "\"");
			}
			String iconAlign = item.getIconAlign();
			if(iconAlign != null && iconAlign.trim().length() > 0){
				componentJS.append(",iconAlign: \"" + iconAlign + "\"");
			}
			String iconOrientation = item.getIconOrientation();
			if(iconOrientation != null && iconOrientation.trim().length() > 0){
				componentJS.append(",iconOrientation: \"" + iconOrientation + "\"");
			}
			Integer iconSize = item.getIconSize();
			// Icon size and spacing are written only when positive, as quoted strings.
			if(iconSize != null && iconSize.intValue() > 0){
				componentJS.append(",iconSize: \"" + iconSize + "\"");
			}
			Integer iconSpacing = item.getIconSpacing();
			if(iconSpacing != null && iconSpacing.intValue() > 0){
				componentJS.append(",iconSpacing: \"" + iconSpacing + "\"");
			}
			boolean disabled = !RenderKitUtils.isEditableCurrentComponent(context, component);
			boolean canEdit = RenderKitUtils.canEditableCurrentComponent(context, component);
			// The button is disabled when it is either not editable or not allowed to be edited.
			if(!canEdit) disabled =true;
			if(disabled)
				componentJS.append(",disabled: true");
			String actionType = item.getActionType();
			if(actionType != null && actionType.trim().length() > 0){
				componentJS.append(",actionType: \"" + actionType + "\"");
			}
			String  prompt= item.getPrompt();
			 if(prompt!=null&&prompt.trim().length()>0){
				 // The prompt, and the title below, are looked up through the message resources,
				 // so a configured key can be replaced with its resource text.
				 prompt=Messages.getResourceString(prompt);
				 componentJS.append(",prompt: \"" + prompt + "\"");
			 }
			Object title = item.getValue();
			if(title != null && title.toString().trim().length() > 0){
				// The value is converted to its String form here, so a non-String value is also
				// accepted.
				title=Messages.getResourceString(title.toString());
				componentJS.append(",title: \"" + title + "\"");
			}
			String titleStyle = item.getTitleStyle();
			if(titleStyle != null && titleStyle.trim().length() > 0){
				componentJS.append(",titleStyle: \"" + titleStyle + "\"");
			}
			String radioGroup = item.getRadioGroup();
			if(radioGroup != null && radioGroup.trim().length() > 0){
				componentJS.append(",radioGroup: \"" + radioGroup + "\"");
			}
			Boolean autoFit = item.isAutoFit();
			// autoFit, showDisabled, showDown and showTitle are written only when explicitly
			// false, so a null leaves the client default in place.
			if(autoFit != null && autoFit.booleanValue() == false){
				componentJS.append(",autoFit:" + autoFit);
			}
			Boolean showDisabled = item.isShowDisabled();
			if(showDisabled != null && showDisabled.booleanValue() == false){
				componentJS.append(",showDisabled:false");
			}
			Boolean showDisabledIcon = item.isShowDisabledIcon();
			// showDisabledIcon and showDownIcon, unlike the flags around them, are always written,
			// with false for null or false.
			if(showDisabledIcon != null && showDisabledIcon){
				componentJS.append(",showDisabledIcon:" + showDisabledIcon);
			}else {
				componentJS.append(",showDisabledIcon:false");
			}
			Boolean showDown = item.isShowDown();
			if(showDown != null && showDown.booleanValue() == false){
				componentJS.append(",showDown:false");
			}
			Boolean showDownIcon = item.isShowDownIcon();
			if(showDownIcon != null && showDownIcon){
				componentJS.append(",showDownIcon:" + showDownIcon);
			}else {
				componentJS.append(",showDownIcon:false");
			}
			
			Boolean selected = item.isSelected();
			if (selected != null && selected) {
				componentJS.append(",selected:" + selected);
			}
			
			Boolean showSelectedIcon = item.isShowSelectedIcon();
			if (showSelectedIcon != null && showSelectedIcon) {
				componentJS.append(",showSelectedIcon:" + showSelectedIcon);
			}

			Boolean showTitle = item.isShowTitle();
			if(showTitle != null && showTitle.booleanValue() == false){
				componentJS.append(",showTitle:" + showTitle);
			}
			String state = item.getState();
			if(state != null && state.trim().length() > 0){
				componentJS.append(",state: \"" + state + "\"");
			}
			String extAttribute = RenderKitUtils.renderComponentExtetionAttribute(component);
			if(!FacesUtils.isEmpty(extAttribute)){
				componentJS.append(extAttribute);
			}
			componentJS.append(" });");
			
			// Width is assigned to the created object after the create call rather than passed
			// inside the object literal.
			String width = RenderKitUtils.getComponentSizeValue(component, "width");
			if(!FacesUtils.isEmpty(width)){
				componentJS.append(itemID + ".width=" + width + ";");
			}
			String mode = context.getExternalContext().getRequestParameterMap().get("mode");
			// In preview mode no click handler is attached, so the button does nothing when
			// pressed.
			if(!"preview".equals(mode)){
				String clickEventJS = writeClickJSEvent(context,item);
				if(!FacesUtils.isEmpty(clickEventJS)){
					componentJS.append(clickEventJS);
				}
			}
			componentJS.append("</script>");	
			jsWriter.write(componentJS.toString());
		}
	}
	
	/**
	 * Builds a script that assigns a click function to the client button, or returns an empty
	 * string when no handler should be attached.
	 */
	private String writeClickJSEvent(MFacesContext context,ToolBarItem button) {
		String clientId = button.getClientId(context);

		String buttonID = RenderKitUtils.getMatrixComponentID(clientId);
		String buttonType = button.getButtonType();
		String formId = RenderKitUtils.getFormId(button, context);
		
		String onclick = button.getOnclick();
		StringBuffer result = new StringBuffer();
		
		result.append(buttonID +".click=function(){");
		
		// pre-click hook
		if ((button.getOnpreclick() != null) && (button.getOnpreclick().trim().length() > 0)) {
			// The pre-click expression is evaluated first; a result of false ends the click before
			// the mask is shown.
			result.append("var _preReturn = "
					+ button.getOnpreclick()
					+ "; if(_preReturn !=null&&_preReturn == false){return false;}");
		}
		
		//显示处理中
		result.append("Matrix.showMask();");
		
		//if onclick has value,then excute user define js
		if(StringUtils.isNotEmpty(onclick)){
			// The user script is run through eval inside a double-quoted string literal, so its
			// backslashes, double quotes and line breaks are escaped before it is written.
			String onclickS1 = "var x = eval(\"";
			String onclickS2 = "\");";
			String onclickS3 = "if(x!=null && x==false){Matrix.hideMask();return false;}";
			// For example, onclick alert("a") becomes alert("a"); and is written as
			// eval("alert(\"a\");"). If eval returns false, the mask is hidden and the click ends.
			if(!onclick.endsWith(";")){
				onclick = onclick + ";";
			}
			result.append(onclickS1);
			result.append(onclick.replace("\\", "\\\\").replace("\"", "\\\"").replace("\r", "\\r").replace("\n", "\\n"));
			result.append(onclickS2);
			result.append(onclickS3);
		}
		// A null button type follows the submit path. A reset button resets the form. Any other
		// type keeps only the user onclick, and with no onclick the whole handler is dropped by
		// returning "".
		if ((buttonType != null) && (!"submit".equals(buttonType.toLowerCase()))) {
			if ("reset".equals(buttonType.toLowerCase())) {
				result.append("Matrix.resetForm(\"").append(formId).append("\");");
			}
			else if ((onclick == null) || (onclick.equals("")))
			{
				return "";
			}
		}
		else {
			// A submit button outside a form gets no handler at all.
			if (formId == null) {
				return "";
			}
			String formProxy = RenderKitUtils.getFormProxyId(button, context);
			//judge the button if has binding action
			String actionFlag = "false";
			
			if(button.getAction() != null)
				actionFlag = "true";
			
			// Whether an action is bound is decided on the server and written as a literal, so
			// without an action the click stops after the hooks and onclick.
			result.append("if(!"+actionFlag+"){Matrix.hideMask();return false;}");
			
			//if immediate is false, should be validate
			boolean immediate = button.isImmediate();
			// The form proxy validates the form only when the button is not immediate and has
			// validateForm set; a failed validation ends the click.
			if(!immediate){
				//if validateForm is false,not to validate form
				boolean validateForm = button.isValidateForm();
				if(validateForm){
					result.append("if(!"+formProxy+".validate()){Matrix.hideMask();return false;}");
				}
			}
			
			result
					.append("var vituralbuttonHidden = document.getElementById('"+FormConstants.MATRIX_COMMAND_ID+"');");
			result
					.append("if(vituralbuttonHidden)vituralbuttonHidden.parentNode.removeChild(vituralbuttonHidden);");
			result.append("var currentForm = document.getElementById('"
					+ formId + "');");
			result
					.append("var buttonHidden = document.createElement('input');buttonHidden.type='hidden';buttonHidden.name='"
							+ FormConstants.MATRIX_COMMAND_ID + "';");
			result.append("buttonHidden.id='" + FormConstants.MATRIX_COMMAND_ID + "';");
			result.append("buttonHidden.value='"
					+ button.getClientId(context)
					+ "';currentForm.appendChild(buttonHidden);");
			// partial submit sends the form via ajax, otherwise the form is submitted
			boolean isConfirm = button.isConfirm();
			
			// A partial submit sends the form through Matrix.send with the clientId mapped to the
			// button value. The response is applied with Matrix.update, followed by the optional
			// post-click code, and the button is re-enabled.
			if (button.isPartialSubmit()) {
				StringBuilder sb = new StringBuilder();
				sb.append(RenderKitUtils.getClickJSForQueryDataGrid(context,button));
				sb.append("var _mgr=Matrix.convertDataGridDataOfForm('"
						+ formId + "');"
						+ "if(_mgr!=null&&_mgr==false){Matrix.hideMask();return false;}");
				sb.append("Matrix.send(");
				sb.append("'" + formId + "'");
				sb.append(",{'");
				sb.append(button.getClientId(context));
				sb.append("':'");
				sb.append(button.getValue());
				String itemID = RenderKitUtils.getMatrixComponentID(clientId);
				if ((button.getOnpostclick() != null)
						&& (button.getOnpostclick().trim().length() > 0)) {
					sb
							.append("'},function(data){ Matrix.update(data); "
									+ button.getOnpostclick() + "});");
					sb.append(itemID + ".enable();");
				} else {
					sb.append("'},function(data){ Matrix.update(data); });");
					sb.append(itemID + ".enable();");
				}
				if (isConfirm) {
					String confirmMessage = button.getConfirmMessage();
					if (confirmMessage == null) {
						confirmMessage = "";
					}
					// With confirmation, the built send code is passed as a string to isc.confirm
					// and runs only when the user accepts; declining hides the mask.
					result.append("isc.confirm(\"" + confirmMessage
							+ "\",\"if(value){" + sb.toString()
							+ "}else{Matrix.hideMask();return false;}\");");
				} else {
					result.append(sb.toString());
				}
			} else {
				StringBuilder submitStr = new StringBuilder();
				// The hidden input named by the clientId is what decode finds in the request
				// parameter map on a full submit.
				submitStr.append("var buttonIdHidden = document.createElement('input');buttonIdHidden.type='hidden';buttonIdHidden.name='"
						+ button.getClientId(context) + "';");
				submitStr.append("buttonIdHidden.value='"
						+ button.getClientId(context) + "';document.getElementById('"
						+ formId + "').appendChild(buttonIdHidden);");
				submitStr.append("var _mgr=Matrix.convertDataGridDataOfForm('"
						+ formId + "');"
						+ "if(_mgr!=null&&_mgr==false){Matrix.hideMask();return false;}");
				if ((buttonType == null)
						|| ("submit".equals(buttonType.toLowerCase()))) {

					submitStr.append("Matrix.convertFormItemValue('" + formId
							+ "');" + "document.getElementById('"); 
					submitStr.append(formId + "').submit();");
				}
				
				if (isConfirm) {
					String confirmMessage = button.getConfirmMessage();
					if (confirmMessage == null) {
						confirmMessage = "";
					}
					result
							.append("isc.confirm(\""
									+ confirmMessage
									+ "\",\"if(value){"
									+ submitStr.toString()
									+ "}else{Matrix.hideMask();return false;}\");");
				} else {
					result.append(submitStr);
				}
			}
		}
		// The mask is hidden at the end of every handler that did not return early.
		result.append("Matrix.hideMask();");
		result.append("}");
		return result.toString();
	}
}
