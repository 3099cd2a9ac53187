/*
 * Turns an ImageButton into an img tag and inline script on full page requests, and turns a posted
 * press back into a queued action event. encodeBegin gathers the icon, size, style, editability
 * and button type from the component. It writes the tag, then asks writeClickJSEvent for the
 * handler body. That body disables the image and runs any user onclick. It then resets the form,
 * sends an Ajax post, or adds hidden inputs and submits the form, optionally behind a confirmation
 * dialog.
 */
package com.gallarel.form.render.runtime.html5.basic;

import com.gallarel.form.core.util.FacesUtils;
import com.gallarel.form.core.web.AjaxUtils;
import com.gallarel.form.engine.FormConstants;
import com.gallarel.form.faces.util.MessageUtils2;
import com.gallarel.form.model.component.basic.ImageButton;
import com.gallarel.form.render.abstracts.BaseRenderer;
import com.gallarel.form.render.util.RenderKitUtils;

import java.io.IOException;
import java.util.Map;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MResponseWriter;
import javax.matrix.faces.event.MActionEvent;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Renders an ImageButton as a bare img element. For any type other than "button" it also writes a script
 * that defines a click handler named after the component id. decode turns a posted button back
 * into an action event.
 */
public class ImageButtonRenderer extends BaseRenderer {
	
	@Override
	public void decode(MFacesContext context, MUIComponent component) {
        // Each null argument throws NullPointerException with a localized message naming the
        // missing parameter.
        if (context == null) 
            throw new NullPointerException(MessageUtils2.getExceptionMessageString(
            		"com.gallarel.form.faces.NULL_PARAMETERS_ERROR", new Object[]{"context"}));
        if (component == null) 
            throw new NullPointerException(MessageUtils2.getExceptionMessageString(
            		"com.gallarel.form.faces.NULL_PARAMETERS_ERROR", new Object[]{"component"}));
		// A button the render kit treats as not rendered is ignored, so it can never queue an
		// action.
		Boolean rendered = RenderKitUtils.isRenderCurrentComponent(context, component);
		if(!rendered)
			return;
		String clientId = component.getClientId(context);
		Map<String, String> requestParameterMap = context.getExternalContext().getRequestParameterMap();
		// A press is detected by a parameter named after the client id, or by the ".x"/".y"
		// coordinates browsers post for image inputs; for client id "f:save", posting only
		// "f:save.x=4" is enough.
		String value = requestParameterMap.get(clientId);
		if(value == null && requestParameterMap.get(clientId + ".x") == null && requestParameterMap.get(clientId + ".y") == null)
			return;
		// Reset buttons never produce an action event, even when a matching parameter was posted.
		String type = (String)component.getAttributes().get("type");
		if("reset".equals(type))
			return;
		
     	MActionEvent actionEvent = new MActionEvent(component);
        component.queueEvent(actionEvent);
	}
	
	@Override
	public void encodeBegin(MFacesContext context, MUIComponent component)
			throws IOException {
		Boolean rendered = RenderKitUtils.isRenderCurrentComponent(context, component);

		if(!rendered)
			return ;
		boolean isView = false;
		
		// When the request carries matrix_view_flag=true, nothing is written for this button.
		String viewFlag = context.getExternalContext().getRequestParameterMap().get("matrix_view_flag");
		if("true".equals(viewFlag)){
			return ;
		}
		
		
		MResponseWriter writer = context.getResponseWriter();
		
		ImageButton button = (ImageButton)component;
		
		String styleClass = (String)component.getAttributes().get("styleClass");
		String buttonType = button.getButtonType();
		String itemID = component.getId();
	   
		String style = button.getStyle();
		
		// The button counts as disabled if either render kit check fails: not editable now, or not
		// editable at all.
		boolean disabled = ! RenderKitUtils.isEditableCurrentComponent(context, component);
		boolean canEdit = RenderKitUtils.canEditableCurrentComponent(context, component);
		
		if(!canEdit)
			disabled = true;

		
		if("button".equals(buttonType) || "reset".equals(buttonType))
		{
			button.setType(buttonType);
		}else
		{
			
			button.setType(buttonType);
		}
		
		//如果按钮是部分刷新，我们更改按钮类型为button，单独进行ajax操作
		Boolean isPartialSubmit = button.isPartialSubmit();
		// Only Boolean.TRUE counts here; a null partialSubmit is treated as false.
		if(isPartialSubmit !=null && isPartialSubmit){

			button.setType("button");
			
		}
		// Markup is written only for non-Ajax requests; an Ajax request still runs the type
		// changes above but outputs nothing.
		if(!AjaxUtils.isAjaxRequest(context)){

			StringBuffer imgHtml = new StringBuffer();
			imgHtml.append("<img id=\"" + itemID + "\" ");
			imgHtml.append(" name=\"" + itemID + "\" ");
			imgHtml.append(" src=\"");

			
			String customIcon = button.getCustomIcon();
			String iconClass = button.getIconClass();
			
			// customIcon wins and is encoded as a resource URL; otherwise the iconClass path is
			// used with its "[skin]" placeholder replaced by a fixed skin path; with neither, src
			// stays empty.
			if(StringUtils.isNotEmpty(customIcon)){
				imgHtml.append(RenderKitUtils.encodeResourceURL(context, customIcon));
			}else if(!FacesUtils.isEmpty(iconClass)){
				String iconSrc = RenderKitUtils.getIconSRCFromClass(context, iconClass);
				iconSrc = iconSrc.replace("[skin]", "matrix/resource/isomorphic/skins/Enterprise");
				imgHtml.append(iconSrc);
			}
			
			imgHtml.append("\" ");
			if(!FacesUtils.isEmpty(styleClass)){
				imgHtml.append("class=\"" +styleClass + "\" ");
			}
			
			String width = RenderKitUtils.getComponentSizeValue(component, "width");

			// Without a configured width or height the image falls back to 18 by 18.
			if(!FacesUtils.isEmpty(width))
			{
				imgHtml.append("width=\"" + width + "\" ");
			}else
			{
				imgHtml.append("width=\"18\" ");
			}
			
			String height = RenderKitUtils.getComponentSizeValue(component, "height");
			
			if(!FacesUtils.isEmpty(height))
			{
				imgHtml.append("height=\"" + height + ";\" ");
			}else
			{
				imgHtml.append("height=\"18\" ");
			}
			
	        if (!FacesUtils.isEmpty(style) && style!=null) {
	            imgHtml.append(" style=\"" + style + "\" ");
	        }
	       
		    if (disabled) {
		    	imgHtml.append("disabled=\"disabled\"");
		    }
		    // For any non-null type other than "button" (case-insensitive), other event attributes
		    // are rendered without onclick, because onclick calls the generated handler named
		    // itemID + "onclick"; id "save" yields onclick="saveonclick();".
		    if(buttonType !=null && !"button".equals(buttonType.toLowerCase())){
		        String jsEvent = RenderKitUtils.renderISCAttributeForJSEventHtml5(context, component,new String[]{"onclick"});
		        if (!FacesUtils.isEmpty(jsEvent)) {
		            imgHtml.append(" " + jsEvent);
		            
		        }
		        imgHtml.append( "onclick=\"" + itemID + "onclick();\" ");
		    }else{
		        String jsEvent = RenderKitUtils.renderISCAttributeForJSEventHtml5(context, component);
		        if (!FacesUtils.isEmpty(jsEvent)) {
		        	imgHtml.append(" " + jsEvent);
		            
		        }
		    }
		    imgHtml.append(">");
			writer.write(imgHtml.toString());
			// 创建按钮的事件等
			
			StringBuffer componentJS = new StringBuffer();
			
			// The handler definition is emitted for a null type or any type other than "button".
			if(buttonType ==null || !"button".equals(buttonType.toLowerCase())){
				
				componentJS.append("<script>");
				String clickEventJS = writeClickJSEvent(context, button);
				if(!FacesUtils.isEmpty(clickEventJS)){
					componentJS.append(clickEventJS);
				}
				componentJS.append("</script>");
				
			}
			
			// For type "button" componentJS is empty, so nothing extra is written.
			writer.write(componentJS.toString());
			
		}

	}
	
	/**
	 * Builds the script body that assigns a function to the global named id + "onclick". It
	 * returns "" when there is nothing to do, which leaves an empty script element.
	 */
	private String writeClickJSEvent(MFacesContext context, ImageButton button){
		
		// The plain component id is used so the handler name and getElementById match the img id
		// written by encodeBegin.
		String clientId = button.getId();
		
		RenderKitUtils.getMatrixComponentID(clientId);
		
		String buttonType = button.getButtonType();
		
		String formId = RenderKitUtils.getFormId(button, context);
		
		String onclick = button.getOnclick();
		
		StringBuffer result = new StringBuffer();
		
		result.append(clientId ).append("onclick=function(){");
		// The image is marked disabled before any user code or submission runs.
		result.append("document.getElementById(\"" + clientId + "\").disabled=true;");
		if(StringUtils.isNotEmpty(onclick)){
		    // The user onclick is escaped into a JavaScript string and run through eval; a result
		    // of exactly false hides the mask and aborts the handler. For example, "check()"
		    // becomes var x = eval("check();").
		    String onclickS1 = "var x = eval(\"";
		    String onclickS2 = "\");";
		    String onclickS3 = "if(x!=null && x==false){Matrix.hideMask();return false;}";
		    
		    // A trailing semicolon is appended when missing, so the evaluated statement is
		    // terminated.
		    if(onclick.endsWith(";")){

		    }else{
		        onclick = onclick + ";";
		    }
		    result.append(onclickS1);
		    result.append(StringEscapeUtils.escapeJavaScript(onclick));
		    result.append(onclickS2);
		    result.append(onclickS3);
		             
		}
		
		// Non-submit types: reset appends form.reset(). Any other non-null type with no onclick
		// yields "" so no handler is defined. A null type falls through to the submit branch.
		if(buttonType !=null && !"submit".equals(buttonType.toLowerCase())){
		    
		    if("reset".equals(buttonType.toLowerCase())){
		
		        result.append("document.getElementById(\"").append(formId)
		                .append("\").reset();");
		    }else{
		        if(onclick !=null && !onclick.equals("")){
		        }else{
		            return "";
		        }
		    }
		    

		}else{
			// A submit-style button outside any form gets no handler.
			if(formId == null)
				return "";
			
	        String actionFlag = "false";
	        
	        // The action presence is baked in as a literal, so a button without an action stops
	        // right after the onclick check.
	        if(button.getAction()!=null)actionFlag = "true";
	        	
	        result.append("if(!").append(actionFlag).append("){return false;}");
	        
			RenderKitUtils.getFormProxyId(button, context);
		    
		    boolean immediate = button.isImmediate();
		    
		    boolean validateForm = false;
		    // Immediate buttons never validate the form, whatever validateForm says.
		    if(!immediate){
		        validateForm = button.isValidateForm();
		    }
		    
		    //在提交时给form添加一个表单元素，指明，点击的是哪个按钮
		    result.append("var vituralbuttonHidden = document.getElementById('").append(FormConstants.MATRIX_COMMAND_ID).append("');");
		    // Any earlier marker input is removed first, so the form carries exactly one hidden
		    // field naming the clicked button's client id.
		    result.append("if(vituralbuttonHidden)vituralbuttonHidden.parentNode.removeChild(vituralbuttonHidden);");
		    
		    result.append("var currentForm = document.getElementById('").append(formId).append("');");
		    
		    result.append("var buttonHidden = document.createElement('input');buttonHidden.type='hidden';buttonHidden.name='").append(FormConstants.MATRIX_COMMAND_ID).append("';");
		    result.append("buttonHidden.id='").append(FormConstants.MATRIX_COMMAND_ID).append("';");
		    result.append("buttonHidden.value='").append(button.getClientId(context)).append("';"); 
		    result.append("currentForm.appendChild(buttonHidden);");
		
		    Boolean isPartialSubmit = button.isPartialSubmit();   
		    Boolean isConfirm = button.isConfirm();
		    
			// Partial submit: optional validation, grid query script and a serialization check run
			// first. Then Matrix.send posts {clientId: value} and the callback applies
			// Matrix.update followed by any onpostclick code.
			if(isPartialSubmit !=null && isPartialSubmit){
			    
			    StringBuffer sb = new StringBuffer();
			    sb.append("var result = true;");
			    if(!immediate){
			        if(validateForm){
			            sb.append("\n ").append("result ").append("=Matrix.validateForm(\"" + formId + "\");")
			            .append(" \n ").append(" if(!").append("result").append(") return;");
			        }
			    }
			    
			    sb.append(RenderKitUtils.getClickJSForQueryDataGrid(context, button));
			    
				sb.append("var _mgr= $('#").append(formId).append("').serialize();if(_mgr!=null&&_mgr==false){return false;}\n");

				sb.append("Matrix.send(");
				
				sb.append("'").append(formId).append("'");
				
				sb.append(",{'");
				
				sb.append(button.getClientId(context));
				sb.append("':'");

				sb.append(button.getValue());
				
				if(button.getOnpostclick()!=null && button.getOnpostclick().trim().length()>0){
					
				sb.append("'},function(data){ Matrix.update(data); ").append(button.getOnpostclick()).append("});");
				
				}else
					sb.append("'},function(data){ Matrix.update(data); });");
				
				// With confirmation, the Ajax script is escaped into a string given to
				// layer.alert, guarded so it runs only when value is truthy and otherwise hides
				// the mask.
				if(isConfirm){
				    String confirmMessage = button.getConfirmMessage();
				    if(confirmMessage==null)confirmMessage="";


					result.append("layer.alert(").append("\"").append(confirmMessage).append("\"");
					result.append(",").append("\"").append(StringEscapeUtils.escapeJavaScript("if(value){" + sb.toString() + "}else{Matrix.hideMask();return false;}")).append("\"");
					
					result.append(");");
				}else{
				    result.append(sb.toString());
				}
			
		    }else{
			
    			// Full submit: when validation passes (or is skipped), a hidden input named after
    			// the client id carries the button value, then the form is submitted.
    			StringBuilder submitStr = new StringBuilder();
    			submitStr.append("var result = true;");
    			if(!immediate){
    			    if(validateForm){
    			        submitStr.append("\n ").append("result ").append("=Matrix.validateForm(\"" + formId + "\"); \n");
    			    }
    			}
    			
    			submitStr.append("if(result){");
    			submitStr.append("var buttonIdHidden = document.createElement('input');")
    			.append("buttonIdHidden.type='hidden';buttonIdHidden.name='")
    			.append(button.getClientId(context))
    			.append("';buttonIdHidden.value='")
    			.append(button.getValue())
    			.append("';document.getElementById('")
    			.append(formId)
    			.append("').appendChild(buttonIdHidden);");
    			if(buttonType ==null || "submit".equals(buttonType.toLowerCase())){
    				submitStr.append("document.getElementById('")
    				.append(formId).append("').submit();}else{return false;}");
    			}
    			
    			// Same confirmation pattern as the Ajax case, but through isc.confirm, with the
    			// escaped submit script run only on a truthy value.
    			if(isConfirm !=null && isConfirm){
    			    String confirmMessage = button.getConfirmMessage();
    			    if(confirmMessage==null)confirmMessage="";
    			    
    				result.append("isc.confirm(").append("\"").append(confirmMessage).append("\"");
    				result.append(",").append("\"").append(StringEscapeUtils.escapeJavaScript("if(value){" + submitStr.toString() + "}else return false;")).append("\"");
    				result.append(");");
    				
    			}else{
    				result.append(submitStr);
    			}
		    }
		}
		
		// Every handler that reaches this point hides the mask and closes the function.
		result.append("Matrix.hideMask();");
		
		result.append("}");
		
		return result.toString();
	}

}
