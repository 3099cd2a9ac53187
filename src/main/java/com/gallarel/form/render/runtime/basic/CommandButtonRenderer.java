/*
 * Renders a command button as a client-side isc.Button script inside a positioned div, and turns
 * the button's request parameters back into an action event. On a full page render encodeBegin
 * writes the div and the creation script, and unless the request is in preview mode it appends the
 * click function built by writeClickJSEvent. On an Ajax refresh it only emits a script that
 * enables or disables the existing client button. The click function submits the form with hidden
 * inputs holding the button's client id and value, sends a partial request whose reply updates the
 * page, or resets the form. decode later looks for those parameters, or for image coordinates, and
 * queues an MActionEvent unless the button is a reset button.
 */
package com.gallarel.form.render.runtime.basic;

import com.gallarel.form.core.util.FacesUtils;
import com.gallarel.form.core.web.AjaxUtils;
import com.gallarel.form.engine.FormConstants;
import com.gallarel.form.faces.util.MessageUtils2;
import com.gallarel.form.model.component.basic.CommandButton;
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
 * <p>
 *  command button component Renderer
 * </p>
 */
public class CommandButtonRenderer extends BaseRenderer {

    @Override
    public void decode(MFacesContext context, MUIComponent component) {
        if (context == null) {
            // Both arguments are checked before use; a null one raises NullPointerException with a
            // message built by MessageUtils2 from a resource key and the argument's name.
            throw new NullPointerException(MessageUtils2.getExceptionMessageString(
                    "com.gallarel.form.faces.NULL_PARAMETERS_ERROR",
                    new Object[] { "context" }));
        }
        if (component == null) {
            throw new NullPointerException(MessageUtils2.getExceptionMessageString(
                    "com.gallarel.form.faces.NULL_PARAMETERS_ERROR",
                    new Object[] { "component" }));
        }

        String clientId = component.getClientId(context);
        Map requestParameterMap = context.getExternalContext().getRequestParameterMap();
        String value = (String) requestParameterMap.get(clientId);
        // Image-style submits send the click position as clientId.x and clientId.y instead of a
        // plain value, so either coordinate alone counts as a click.
        String valueX = (String) requestParameterMap.get(clientId + ".x");
        String valueY = (String) requestParameterMap.get(clientId + ".y");
        // when the virtual click, then set current button is selected button
        String matrixValue = (String) requestParameterMap.get("matrix_command_id");
        // Example: for client id f:b1 with no f:b1, f:b1.x or f:b1.y parameter, the method goes on
        // only when matrix_command_id equals the plain id b1; otherwise nothing is queued.
        if ((value == null &&
                (valueX == null && valueY == null) ) && !component.getId().equals(matrixValue))
            return;
        // A reset button never queues an action, even when its parameter is present; the type is
        // read from the attributes map here, not from getButtonType.
        String buttonType = (String) component.getAttributes().get("type");
        if ("reset".equals(buttonType))
            return;
        else {
            MActionEvent event = new MActionEvent(component);
            component.queueEvent(event);
        }
    }

    @Override
    public void encodeBegin(MFacesContext context, MUIComponent component) throws IOException {

        // The cast requires the component to be a CommandButton; any other type fails here with
        // ClassCastException.
        CommandButton button = (CommandButton) component;

        final MResponseWriter writer = context.getResponseWriter();
        // Markup goes to the response writer while scripts go to the separate JS writer, so the
        // div and its script are written to different outputs.
        final MResponseWriter jsWriter = context.getJsWriter();

        Boolean rendered = RenderKitUtils.isRenderCurrentComponent(context,component);
        if (!rendered)
            return;
        
        boolean enable = false;
        // In view mode the button is not rendered, except on requests whose servlet path ends with
        // FlowFrame.rform.
        String isView = context.getExternalContext().getRequestParameterMap().get("matrix_view_flag");
        if ("true".equals(isView) && !context.getExternalContext().getRequestServletPath().endsWith("FlowFrame.rform")) {
            return ;
        }
        String styleClass = (String) component.getAttributes().get("styleClass");
        String clientId = button.getClientId(context);
        String buttonType = button.getButtonType();
        button.getCustomIcon();
        // The isc object id is derived from the client id and names the client button in every
        // script below.
        String buttonID = RenderKitUtils.getMatrixComponentID(clientId);

        boolean disabled = !RenderKitUtils.isEditableCurrentComponent(context,component);
        
        // a component that cannot be edited is rendered disabled
        boolean originalStatus = disabled;
        // The two checks combine as an OR: disabled ends true when either canEditable or
        // isEditable reports false, e.g. canEditable true and isEditable false still gives true.
        disabled = !RenderKitUtils.canEditableCurrentComponent(context,component);
        if (!disabled) {
        	disabled = originalStatus;
        }
        
        button.getIconClass();
        if (!"button".equals(buttonType) && !"reset".equals(buttonType)) {
            button.setType(buttonType);
        } else {
            button.setType(buttonType);
        }
        // Partial-submit buttons end with type button, overriding the type set just above.
        if (button.isPartialSubmit()) {
            button.setType("button");
        }

        // On an Ajax request only a refresh script is written, and only when this component is
        // among those to refresh; the state comes from the disabled attribute, not from the
        // editability checks above.
        if (AjaxUtils.isAjaxRequest(context))
        {
            if(RenderKitUtils.isRefreshCurrentComponent(context,component)==false)
            {
                return;
            }
            Boolean disBoolean = (Boolean) component.getAttributes().get("disabled");
            if(disBoolean!=null && disBoolean)
            {
                RenderKitUtils.writeAjaxStart(jsWriter);
                StringBuffer buttonStr = new StringBuffer();                
                // For a button id btn1 the emitted script is if(btn1)btn1.disable(); so nothing
                // runs when the client object is absent.
                buttonStr.append("if(" + buttonID + ")");
                buttonStr.append(buttonID + ".disable();");
                jsWriter.write(buttonStr.toString());
                RenderKitUtils.writeAjaxEnd(jsWriter);
            }
            else
            {
                RenderKitUtils.writeAjaxStart(jsWriter);
                StringBuffer buttonStr = new StringBuffer();                
                buttonStr.append("if(" + buttonID + ")");
                buttonStr.append(buttonID + ".enable();");
                jsWriter.write(buttonStr.toString());
                RenderKitUtils.writeAjaxEnd(jsWriter);
            }
        }
        else
        {
            // The div carries the display id and the size; the isc button inside is placed
            // absolutely at 0,0 with 100% width and height, so the div's style decides where and
            // how large it is.
            StringBuffer divSB = new StringBuffer();
            divSB.append("<div");
            divSB.append(" id=\"" + RenderKitUtils.getComponentDisplayId(clientId) + "\"");
            divSB.append(" class=\"matrixInline\"");
            String style = RenderKitUtils.getComponentStyleAttr(component);
            // Missing style parts get defaults: when style, width and height are all empty the
            // result is position:relative;;width:100px;;height:22px;, the doubled semicolons
            // coming from the appended fragments.
            if (FacesUtils.isEmpty(style)) {
                style = "position:relative;";
            } else {
                String position = RenderKitUtils.getComponentStyleAttr(component,"position");
                if (FacesUtils.isEmpty(position)) style += ";position:relative;";
            }
            String width = RenderKitUtils.getComponentStyleAttr(component,"width");
            if (FacesUtils.isEmpty(width)) {
            	style += ";width:100px;";
            }
            String height = RenderKitUtils.getComponentStyleAttr(component,"height");
            if (FacesUtils.isEmpty(height)) style += ";height:22px;";
            divSB.append(" style=\"" + style + "\"");
            divSB.append(">");
            writer.write(divSB.toString());
            // print the script for button        
            Object value = button.getValue();
            // The title is looked up through Messages with the value's string form, or with null
            // when the button has no value.
            String title = Messages.getResourceString(value == null ? null : value.toString());

            StringBuffer componentJS = new StringBuffer(); 
            componentJS.append("<script>");
            componentJS.append("isc.Button.create({");
            componentJS.append("ID:\"" + buttonID + "\"");
            // print the button name
            componentJS.append(",name:\"" + clientId + "\"");
            // print the button title
            componentJS.append(",title:\"" + title + "\"");
            // associate with the panel component
            componentJS.append(RenderKitUtils.renderPanelIdForComponent(context,component));
            // associate the 'displayId'
            componentJS.append(",displayId:\"" + RenderKitUtils.getComponentDisplayId(clientId) + "\"");
            // print the button style
            if (!FacesUtils.isEmpty(styleClass))
                componentJS.append(",baseStyle:\"" + styleClass + "\"");
            // 定位方式：绝对定位
            componentJS.append(",position:\"absolute\"");
            // from top property
            componentJS.append(",top:" + 0);
            // from left property
            componentJS.append(",left:" + 0);
            // always set to 100%
            componentJS.append(",width:" + "\"100%\"");
            // always set to 100%
            componentJS.append(",height:" + "\"100%\"");
            
            String extAttribute = RenderKitUtils.renderComponentExtetionAttribute(component);
            if (!FacesUtils.isEmpty(extAttribute))
                componentJS.append(extAttribute);
                        
            // print showDisabled attribute
            Boolean showDisabled = button.getShowDisabled();
            // showDisabled, showDown and showRollOver are written only when explicitly false,
            // leaving the client default otherwise, whereas each icon flag is always written and
            // is true only when explicitly set true; a null icon flag yields false.
            if (showDisabled != null && !showDisabled)
                componentJS.append(",showDisabled:" + false);
            Boolean showDisabledIcon = button.getShowDisabledIcon();
            if (showDisabledIcon != null && showDisabledIcon)
                componentJS.append(",showDisabledIcon:" + true);
            else
                componentJS.append(",showDisabledIcon:" + false);
            
            // print showDown attribute
            Boolean showDown = button.getShowDown();
            if (showDown != null && !showDown)
                componentJS.append(",showDown:" + false);
            Boolean showDownIcon = button.getShowDownIcon();
            if (showDownIcon != null && showDownIcon)
                componentJS.append(",showDownIcon:" + true);
            else
                componentJS.append(",showDownIcon:" + false);
            
            // print showOver
            Boolean showOver = button.getShowRollOver();
            if (showOver != null && !showOver)
                componentJS.append(",showRollOver:" + false);            
            Boolean showRollOverIcon = button.getShowRollOverIcon();
            if (showRollOverIcon != null && showRollOverIcon)
                componentJS.append(",showRollOverIcon:" + true);
            else
                componentJS.append(",showRollOverIcon:" + false);
            
            // print the pass thru attributes
            String passThruAttr = RenderKitUtils.renderISCPassThruAttributes(context, writer,
                    component, RenderKitUtils.ISC_JS_EVENT_ATTRIBUTES);
            // The pass-through event attributes come back as text and are joined into the object
            // literal with a leading comma.
            if (!FacesUtils.isEmpty(passThruAttr))
                componentJS.append("," + passThruAttr);
            
            // Only a true disabled is written; an enabled button leaves the property out.
            if (disabled)
                componentJS.append(",disabled:" + disabled);
                        
            // Only onclick is rendered here as an isc event attribute; the click function itself
            // is assigned separately after the create call.
            String jsEvent = RenderKitUtils.renderISCAttributeForJSEvent(context, component,
                    new String[] {
                            "onclick"
                            });
            if (!FacesUtils.isEmpty(jsEvent))
                componentJS.append("," + jsEvent);

            componentJS.append("});");
            
            String mode = context.getExternalContext().getRequestParameterMap().get("mode");
            // In preview mode the button is created without a click function.
            if (!"preview".equals(mode)) {
	            String clickEventJS = this.writeClickJSEvent(context, button);
	            if (!FacesUtils.isEmpty(clickEventJS))
	                componentJS.append(clickEventJS);
            }
            componentJS.append("</script>");
            jsWriter.write(componentJS.toString());
            // The div is closed after the script has gone to the JS writer; the script's displayId
            // matches the id written on this div.
            writer.write("</div>");
        }
    }

    /**
     * build the isc 'click' function of the button
     * 
     * @param context MFacesContext
     * @param button CommandButton
     * @return the click script, or an empty string when there is nothing to run
     */
    private String writeClickJSEvent(MFacesContext context, CommandButton button) {
        // The returned text assigns buttonID.click. Each check that can stop the click (pre-click,
        // onclick, form validation, data grid conversion) hides the mask and re-enables the button
        // before returning false.
        String clientId = button.getClientId(context);
        String buttonID = RenderKitUtils.getMatrixComponentID(clientId);
        String buttonType = button.getButtonType();
        String formId = RenderKitUtils.getFormId(button, context);
        String onclick = button.getOnclick();

        StringBuffer result = new StringBuffer();
        result.append(buttonID + ".click=function(){");
        // A submit button is disabled at the start of the click, and the mask is shown only after
        // the pre-click check, so a pre-click refusal returns before the mask appears.
        if ("submit".equals(button.getButtonType())) {
            result.append(buttonID + ".disable();");
        }
        String onpreclick = button.getOnpreclick();
        // onpreclick is inserted as an expression, e.g. check() yields var _preReturn = check(); a
        // result loosely equal to false, such as false or 0, stops the click, while null or
        // undefined lets it go on.
        if (onpreclick != null && onpreclick.trim().length()>0) {
            result.append("var _preReturn = " + button.getOnpreclick() + "; if(_preReturn !=null&&_preReturn == false){"
            		// 关闭遮罩.
            		+"Matrix.hideMask2();" + buttonID + ".enable();"
            		+ "return false;}");
        }
        
        if ("submit".equals(button.getButtonType())) {
        	result.append("Matrix.showMask2();");
        }

        if (StringUtils.isNotEmpty(onclick)) {
            // The onclick text is wrapped in eval("..."), so backslashes and double quotes inside
            // it are escaped to keep the string literal intact; code that cannot be evaluated as
            // it stands (such as a return statement) runs as a function body instead.
            String onclickS1 = "var x; try{x = eval(\"";
            String onclickS2 = "\");}catch(e){if(!(e instanceof SyntaxError))throw e;x = (new Function(\"";
            String onclickS3 = "";
            // stop when the click script returns false
            onclickS3 = "if(x!=null && x==false){Matrix.hideMask2();"+buttonID + ".enable();return false;}";		
            // A trailing semicolon is added, so alert(1) becomes alert(1); this changed value is
            // also what the emptiness check further down sees.
            if (!onclick.endsWith(";")) {
                onclick += ";";
            }
            // Backslashes are doubled before quotes are escaped, so the backslash added before
            // each quote is not doubled again; e.g. f("a"); becomes f(\"a\"); inside the literal.
            String escapedOnclick = onclick.replace("\\", "\\\\").replace("\"", "\\\"");
            result.append(onclickS1);
            result.append(escapedOnclick);
            // Example: return check(); is a SyntaxError under eval, so the function built from the
            // same text runs and x takes check()'s result; x loosely equal to false then stops the
            // click.
            result.append(onclickS2);
            result.append(escapedOnclick);
            result.append("\"))();}");
            result.append(onclickS3);
        }
        // Types are compared case-insensitively here: a reset button adds a Matrix.resetForm call
        // for its form, and any other non-submit type with an empty onclick returns an empty
        // string, so no click function is set.
        if (buttonType != null && !"submit".equals(buttonType.toLowerCase())) {
            if ("reset".equals(buttonType.toLowerCase())) {
                result.append("Matrix.resetForm(\"").append(formId).append("\");");
            } else if (onclick == null || onclick.equals("")) {
                return "";
            }
        } else {
            // Submit buttons and buttons with no type need a form: without a form id nothing is
            // returned. The rest of this branch builds the submit path.
            if (formId == null)
                return "";

        String formProxy = RenderKitUtils.getFormProxyId(button, context);

        String actionFlag = "false";
        actionFlag = "true";

        result.append("if(!" + actionFlag + "){"
        		// 关闭遮罩.
        		+"Matrix.hideMask2();"
        		+ buttonID + ".enable();return false;}");

        // Immediate buttons skip form validation; otherwise it runs only when validateForm is set,
        // through the form proxy's validate().
        boolean immediate = button.isImmediate();
        if (!immediate){
            boolean validateForm = button.isValidateForm();
            if (validateForm)
            {
                result.append("if(!"+formProxy+".validate()){Matrix.hideMask2();");
                result.append(buttonID + ".enable();");
                result.append("return false;}");
            }
        }

        // 首先移除掉已经存在的该button按钮隐藏属性
        result.append("var vituralbuttonHidden = document.getElementById('"+FormConstants.MATRIX_COMMAND_ID+"');");
        // An earlier command-id input is removed before a new one is added, so repeated clicks do
        // not pile up inputs; the new one holds this button's client id.
        result.append("if(vituralbuttonHidden)vituralbuttonHidden.parentNode.removeChild(vituralbuttonHidden);");
        
        result.append("var currentForm = document.getElementById('" + formId + "');");
        // 定义表单中该button按钮隐藏属性
        result.append("var buttonHidden = document.createElement('input');buttonHidden.type='hidden';buttonHidden.name='" + FormConstants.MATRIX_COMMAND_ID + "';");
        result.append("buttonHidden.id='" + FormConstants.MATRIX_COMMAND_ID + "';");
        result.append("buttonHidden.value='" + button.getClientId(context) + "';currentForm.appendChild(buttonHidden);");

        boolean isConfirm = button.isConfirm();
		
        // Partial submit: after the data-grid query script and the data-grid conversion check,
        // Matrix.send posts the form with one extra entry mapping the client id to the button
        // value, and the reply goes to Matrix.update, followed by onpostclick when it is not
        // blank.
        if (button.isPartialSubmit()) {
        StringBuilder sb = new StringBuilder();
		sb.append(RenderKitUtils.getClickJSForQueryDataGrid(context, button));
        sb.append("var _mgr=Matrix.convertDataGridDataOfForm('"+formId+"');if(_mgr!=null&&_mgr==false){Matrix.hideMask2();" + buttonID + ".enable();return false;}");
        sb.append("Matrix.send(");
        sb.append("'" + formId + "'");
        sb.append(",{'");
        sb.append(button.getClientId(context));
        sb.append("':'");
        sb.append(button.getValue());
        String itemID = RenderKitUtils.getMatrixComponentID(clientId);
        
        // run the post-click script after the update
        if(button.getOnpostclick()!=null && button.getOnpostclick().trim().length()>0){
        	 sb.append("'},function(data){ Matrix.update(data); " 
        			 + button.getOnpostclick()
        			 + "});");
        	 // The button is re-enabled right after Matrix.send is called, not inside the reply
        	 // callback.
        	 sb.append(itemID + ".enable();");
        } else{
        	sb.append("'},function(data){ Matrix.update(data); });");
        	sb.append(itemID + ".enable();");
        }
        
		// With confirm set, the whole send script is placed in the isc.confirm callback string and
		// runs only on accept; a null message becomes an empty one.
		if (isConfirm)
		{
			String confirmMessage = button.getConfirmMessage();
			if (confirmMessage==null) confirmMessage = "";
            result.append("isc.confirm(\"" + confirmMessage + "\",\"if(value){" + sb.toString() + "}else{Matrix.hideMask2();return false;}\");");
		}
		else
		{
			result.append(sb);
		}
        }
		else
		{
			// Full submit: a hidden input named by the client id carries the button value, which
			// is the parameter decode looks for; then data grids and form items are converted and
			// the form is submitted.
			StringBuilder submitStr = new StringBuilder();
			submitStr.append("var buttonIdHidden = document.createElement('input');buttonIdHidden.type='hidden';buttonIdHidden.name='" + button.getClientId(context) + "';buttonIdHidden.value='" + button.getValue() + "';document.getElementById('"+formId+"').appendChild(buttonIdHidden);");
			// run the dataGrid edit check
			submitStr.append("var _mgr=Matrix.convertDataGridDataOfForm('"+formId+"');if(_mgr!=null&&_mgr==false){Matrix.hideMask2();" + buttonID + ".enable();return false;}");
			if (buttonType == null || "submit".equals(buttonType.toLowerCase())){
				submitStr.append("Matrix.convertFormItemValue('"+formId+"');document.getElementById('")
				.append(formId).append("').submit();");
			}
			// On cancel the mask is hidden and the button is enabled again through
			// setDisabled(false).
			if (isConfirm)
			{
				String confirmMessage = button.getConfirmMessage();
				if (confirmMessage==null) confirmMessage = "";
	            result.append("isc.confirm(\"" + confirmMessage + "\",\"if(value){" + submitStr.toString() + "}else{Matrix.hideMask2(); " + buttonID + ".setDisabled(false);return false;}\");");
			}
			else
			{
				result.append(submitStr);
			}
		}
        }
		
		// For partial submits the mask is hidden as the click function ends, right after the send
		// call and before any reply arrives.
		if(button.isPartialSubmit()){
			result.append("Matrix.hideMask2();");
		}

		// Closes the function assigned to buttonID.click; encodeBegin appends it after the
		// isc.Button.create call, inside the same script block.
		result.append("};");
        return result.toString();
    }

}
