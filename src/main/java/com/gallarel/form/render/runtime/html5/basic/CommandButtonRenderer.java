/*
 * Renders a command button as an HTML5 button with a generated client-side click function, and
 * turns a posted request back into a queued action event. On a full render, encodeBegin writes the
 * button markup to the response writer. For submit, null and reset types it also writes a script
 * block, built by writeClickJSEvent, to the JS writer. On an Ajax request it writes only a script
 * that flips the disabled flag of the button already on the page. The generated submit script
 * posts the button's client id, which decode then looks for among the request parameters.
 */
package com.gallarel.form.render.runtime.html5.basic;

import com.gallarel.form.core.util.FacesUtils;
import com.gallarel.form.core.web.AjaxUtils;
import com.gallarel.form.designer.action.ActionConstants;
import com.gallarel.form.engine.FormConstants;
import com.gallarel.form.faces.util.MessageUtils2;
import com.gallarel.form.model.component.basic.CommandButton;
import com.gallarel.form.model.component.layout.GridItem;
import com.gallarel.form.model.form.FormModel;
import com.gallarel.form.render.abstracts.BaseRenderer;
import com.gallarel.form.render.message.Messages;
import com.gallarel.form.render.util.RenderKitUtils;

import form.MFORMCONTEXT;

import java.io.IOException;
import java.util.Map;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MResponseWriter;
import javax.matrix.faces.event.MActionEvent;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

public class CommandButtonRenderer extends BaseRenderer {

	/**
	 * Both arguments are required, and a null one raises NullPointerException with a localized
	 * message. A button counts as activated when the request has a parameter under its client id,
	 * an image-style ".x" or ".y" coordinate for it, or a "matrix_command_id" parameter equal to
	 * its component id. An activated button queues one MActionEvent on itself unless its "type"
	 * attribute is "reset".
	 */
	public void decode(MFacesContext context, MUIComponent component) {  
        if (context == null) {  
            throw new java.lang.NullPointerException(MessageUtils2.getExceptionMessageString(  
            		"com.gallarel.form.faces.NULL_PARAMETERS_ERROR", new Object[]{"context"}));  
        }  
        if (component == null) {  
            throw new NullPointerException(MessageUtils2.getExceptionMessageString(  
                	"com.gallarel.form.faces.NULL_PARAMETERS_ERROR", new Object[]{"component"}));  
        }  

        String clientId = component.getClientId(context);  
        Map<String, String> requestParameterMap = context.getExternalContext().getRequestParameterMap();  
        
        String commandId = requestParameterMap.get("matrix_command_id");

        String value = requestParameterMap.get(clientId);  
        // The command id test compares against getId(), not the client id, so a button with id
        // "save" matches only a parameter value of exactly "save".
        if (value == null  
                 && requestParameterMap.get(clientId + ".x") == null   
                 && requestParameterMap.get(clientId + ".y") == null 
                 && !component.getId().equals(commandId)) {  
            return;
        }else{
        	// A posted reset button is dropped here even when its own parameter is present, so
        	// reset never reaches action processing.
        	String type = (String) component.getAttributes().get("type"); 
        	if("reset".equals(type)){
        		return;
        	}
        	MActionEvent actionEvent = new MActionEvent(component);
        	component.queueEvent(actionEvent);
        }
  
    }
	
	public void encodeBegin(MFacesContext context, MUIComponent component) throws IOException {
		CommandButton button = (CommandButton) component;
		MResponseWriter writer = context.getResponseWriter();
		MResponseWriter jsWriter = context.getJsWriter();
		// A component that is not to be rendered writes nothing to either writer, not even the
		// script.
		Boolean rendered = RenderKitUtils.isRenderCurrentComponent(context, component);
    	if(!rendered){
    		return;
    	}
    	
    	boolean isView = false;
    	// In view mode the two listed ids are always rendered; any other button is skipped unless
    	// isViewEnable() is true.
    	String viewFlag = context.getExternalContext().getRequestParameterMap().get("matrix_view_flag");
		if("true".equals(viewFlag)){
			FormModel model = (FormModel)MFORMCONTEXT.getRequestAttribute(ActionConstants.FORM_MODEL);
			if(!"MSbutton001".equals(component.getId()) && !"MSbutton002".equals(component.getId())){
				if(!button.isViewEnable()){
					return;
				}
			}
		}

        String styleClass = (String) component.getAttributes().get("styleClass");  

		String clientId = button.getClientId(context);
		String buttonType = button.getButtonType();
		String customIcon = button.getCustomIcon();
		boolean round = button.getRound()!=null?button.getRound().booleanValue():false;
		String btnType = button.getBtnType();
		String btnSize = button.getBtnSize();
		String fontIcon = button.getFontIcon();
		
		/*动态设置按钮是否可用*/
		boolean disabled = !RenderKitUtils.isEditableCurrentComponent(context, component);
		boolean canEdit = RenderKitUtils.canEditableCurrentComponent(context, component);
		if(!canEdit){
			disabled = true;
		}
		
		/*渲染按钮相关样式类*/
		String iconClass = button.getIconClass();
		if("button".equals(buttonType) || "reset".equals(buttonType)){
			button.setType(buttonType);
		}else{
			button.setType(buttonType);
		}
		
		// Partial-submit buttons are stored with type "button" whatever buttonType says, while the
		// markup below still uses buttonType.
		if(button.isPartialSubmit()){
			button.setType("button");
		}
		
		/*ajax提交处理*/
		if(AjaxUtils.isAjaxRequest(context)){
			boolean isRefreshCurComp = RenderKitUtils.isRefreshCurrentComponent(context, component);
			if(!isRefreshCurComp){
				return;
			}
			/*处理按钮是否可用*/
			Boolean disabledFlag = (Boolean)component.getAttributes().get("disabled");
			if(disabledFlag!=null && disabledFlag){
				RenderKitUtils.writeAjaxStart(jsWriter);
				StringBuffer buttonStr = new StringBuffer();
				buttonStr.append("if(document.getElementById(\""+clientId+"\")){document.getElementById(\""+clientId+"\").disabled=true;}");
				jsWriter.write(buttonStr.toString());
				RenderKitUtils.writeAjaxEnd(jsWriter);	
			}else{
				RenderKitUtils.writeAjaxStart(jsWriter);
				StringBuffer buttonStr = new StringBuffer();
				buttonStr.append("if(document.getElementById(\""+clientId+"\")){document.getElementById(\""+clientId+"\").disabled=false;}");
				jsWriter.write(buttonStr.toString());
				RenderKitUtils.writeAjaxEnd(jsWriter);	
			}
			return;
		}
		

		String value = button.getValue() == null ? null : button.getValue().toString();
		/*渲染按钮*/
		boolean isGridItem = false;
		// A button whose parent is a GridItem is wrapped in a div of its own.
		if(button.getParent() instanceof GridItem){
			isGridItem = true;
		}
		StringBuffer buttonHtml = new StringBuffer();		
		if(isGridItem){
			buttonHtml.append("<div>");
		}
		buttonHtml.append("<button ");
		buttonHtml.append("type=\"");
		// A "submit" button is written with HTML type "button", so pressing it never submits the
		// form natively. Submission happens in the generated onclick function, after validation
		// and the optional confirm dialog.
		if("submit".equals(buttonType)){
			buttonHtml.append("button");
		}else{
			buttonHtml.append(buttonType);
		}
		buttonHtml.append("\" ");
		buttonHtml.append(" id=\""+clientId+"\"");
		buttonHtml.append(" class=\"");
		if(round){
			buttonHtml.append("btn btn-round ");
		}
		/*根据btnType，选择样式类*/
		if(btnType!=null && !btnType.isEmpty()){
			if("cancel".equals(btnType)){
				buttonHtml.append("x-btn cancel-btn ");
			}else{
				buttonHtml.append("x-btn "+btnType+"-btn ");
			}
		}else{
			if("\u5173\u95ed".equals(value)||"\u53d6\u6d88".equals(value)||"\u8fd4\u56de".equals(value)){  
				buttonHtml.append("x-btn cancel-btn ");
            } else {  
            	buttonHtml.append("x-btn ok-btn ");
            } 
		}
		if(btnSize!=null && !btnSize.isEmpty()){
			buttonHtml.append("btn-"+btnSize+" ");
		}
		if(!FacesUtils.isEmpty(styleClass)){  
			buttonHtml.append(styleClass);   
        } 
		buttonHtml.append("\" ");  
		String style = RenderKitUtils.getComponentStyleAttr(component);
		String width = RenderKitUtils.getComponentStyleAttr(component,"width");  
		
		FacesUtils.isEmpty(width);
		// The style attribute is written only when the component has a non-empty style.
		if(!FacesUtils.isEmpty(style)&&style!=null){    
			buttonHtml.append(" style=\""+style+"\" ");
        }    
		if(disabled){
			buttonHtml.append("disabled=\"");
			buttonHtml.append("disabled");
            buttonHtml.append("\" ");  
		}
		
		/*处理事件*/
		if(buttonType==null || "button".equals(buttonType.toLowerCase()) ){  
			String event = RenderKitUtils.renderISCAttributeForJSEventHtml5(context, component);
			if(!FacesUtils.isEmpty(event)){
				buttonHtml.append(" "+event);
			}
        }else{
        	String event = RenderKitUtils.renderISCAttributeForJSEventHtml5(context, component,new String[]{"onclick"});
			if(!FacesUtils.isEmpty(event)){
				buttonHtml.append(" "+event);
			}
			buttonHtml.append("onclick=\""+clientId+"onclick();\" ");
        }   
		
		buttonHtml.append(">");
		if(StringUtils.isNotEmpty(fontIcon)){
			buttonHtml.append("<i class=\"fa fa-"+fontIcon+"\"></i>");
		}
		// The label is passed through Messages.getResourceString only after the raw value has been
		// used for the class choice above.
		value = Messages.getResourceString(value);
		buttonHtml.append(value);
		buttonHtml.append("</button>");
		if(isGridItem){
			buttonHtml.append("</div>");
		}
		writer.write(buttonHtml.toString());
		
		/*渲染按钮事件及触发事件JS*/
		StringBuffer componentJS = new StringBuffer();
		// The function is emitted for submit (or null) and reset types. The onclick attribute
		// above is added for every non-button type.
		if (buttonType==null || "submit".equals(buttonType.toLowerCase()) || "reset".equals(buttonType.toLowerCase())){
			componentJS.append("<script>");
			// In "preview" mode the script tag is still written but left empty, so a submit button
			// there has no click function.
			String mode = context.getExternalContext().getRequestParameterMap().get("mode");
			if(!"preview".equals(mode)){
				String clickEventJS = writeClickJSEvent(context, button);
		        if(!FacesUtils.isEmpty(clickEventJS)){
		        	componentJS.append(clickEventJS);
		        }
			}
			componentJS.append("</script>");
		}
		jsWriter.write(componentJS.toString());
		
		
	}
	
	
	/**
	 * Builds the source of a JS function named clientId+"onclick". Its parts come in a fixed
	 * order: a double-click guard, onpreclick, the mask, the author's onclick code, then a tail
	 * that depends on the type. It returns "" for non-submit, non-reset types other than "button"
	 * that have no onclick, and for submit or null types when no form id is found.
	 */
	private String writeClickJSEvent(MFacesContext context,CommandButton button){
		String buttonID = button.getClientId(context);
		String buttonType = button.getButtonType();
		String formId = RenderKitUtils.getFormId(button, context);
		String onclick = button.getOnclick();            
		StringBuffer result = new StringBuffer();
		
		result.append("function "+buttonID+"onclick(){\n"); // 定义按钮的客户端事件
		if("submit".equals(button.getButtonType()))
		{
			// For submit, the function exits if the button is already disabled, unless the view
			// flag element is 'true'. It then disables the button so a second click while
			// submitting is ignored. Each later cancel path re-enables it.
			result.append(" if(document.getElementById(\"matrix_view_flag\") && document.getElementById(\"matrix_view_flag\").value!='true' && document.getElementById(\""+buttonID+"\").disabled==true)return false;");
			
    		result.append("document.getElementById(\""+buttonID+"\").disabled=true;");
		}
		/*按钮onpreclick事件JS*/
		if(button.getOnpreclick()!=null && button.getOnpreclick().trim().length()>0){
			// The onpreclick expression cancels only on a loosely false result. Since JS compares
			// with ==, a value of 0 or "" also cancels, while null or undefined lets the click go
			// on.
			result.append("var _preReturn = " + button.getOnpreclick()+"; if(_preReturn !=null&&_preReturn == false){document.getElementById(\""+buttonID+"\").disabled=false;return false;}");
		}
		result.append("Matrix.showMask2();");
		if(StringUtils.isNotEmpty(onclick)) { // 编辑了按钮的onclick属性
			String onclickS1 = "var x; try{x = eval(\"";
            String onclickS2 = "\");}catch(e){if(!(e instanceof SyntaxError))throw e;x = (new Function(\"";
            String onclickS3 = "";
            // The same false test is applied to the onclick result, which also hides the mask
            // before returning.
            onclickS3 = "if(x!=null && x==false){Matrix.hideMask2();document.getElementById(\""+buttonID+"\").disabled=false;return false;}";
            // A trailing semicolon is ensured before the onclick code is wrapped in an eval
            // string. The code is escaped for that string literal, and code that cannot be
            // evaluated as-is (such as a return statement) runs as a function body instead.
            if(!onclick.endsWith(";")) {
            	onclick += ";";
            }
            // The escaped code appears twice: once for eval and once as the body of a new
            // Function. For example, "return check()" becomes "return check();", which makes eval
            // throw SyntaxError, so it runs as a function body whose return value lands in x.
            String escapedOnclick = StringEscapeUtils.escapeJavaScript(onclick);
            result.append(onclickS1);
            result.append(escapedOnclick);
            result.append(onclickS2);
            result.append(escapedOnclick);
            result.append("\"))();}");
            result.append(onclickS3);
		}
		
		// A reset type resets the form by id and hides the mask. A plain "button" type just closes
		// the function after the onclick code. Other non-submit types without onclick produce no
		// function at all.
		if (buttonType!=null&&!"submit".equals(buttonType.toLowerCase())) {
			if("reset".equals(buttonType.toLowerCase())){
				result.append("document.getElementById(\""+formId+"\").reset();");
				result.append("Matrix.hideMask2();");
			}else if(!"button".equals(buttonType) && (onclick==null || onclick.equals(""))){
				return "";
			}
		} else {
			// Submit and null types cannot work without an enclosing form, so no function is
			// produced.
			if(formId== null) {
		        return "";
		    }
			
		    String exportFormProxy = RenderKitUtils.getFormProxyId(button, context);
		    String actionFlag = "false";
	        
		    actionFlag = "true";
		        
		    result.append("if(!"+actionFlag+"){document.getElementById(\""+buttonID+"\").disabled=false;Matrix.hideMask2();return false;}");
	        // 提交
	        boolean immediate = button.isImmediate();
	        if(!immediate) {
	       		@SuppressWarnings("unused")
	            boolean validateForm = button.isValidateForm();          
	      	}
	        
	      	// Any earlier command-id hidden input is removed first, so each submit posts exactly
	      	// one, holding this button's client id.
	      	result.append("var vituralbuttonHidden = document.getElementById('"+FormConstants.MATRIX_COMMAND_ID+"');");
	      	result.append("if(vituralbuttonHidden)vituralbuttonHidden.parentNode.removeChild(vituralbuttonHidden);");
	      	result.append("var currentForm = document.getElementById('"+formId+"');");
	      	result.append("var buttonHidden = document.createElement('input');buttonHidden.type='hidden';buttonHidden.name='"+FormConstants.MATRIX_COMMAND_ID+"';");
	      	result.append("buttonHidden.id='"+FormConstants.MATRIX_COMMAND_ID+"';");
	      	result.append("buttonHidden.value='"+button.getClientId(context)+"';currentForm.appendChild(buttonHidden);");
	      	boolean isConfirm = button.isConfirm();
	      	String _formId = "#"+formId;
	      	// A partial submit converts the data grids and serializes the form, then validates if
	      	// asked. It sends {clientId: value} through Matrix.send, and the callback applies
	      	// Matrix.update followed by any onpostclick code.
	      	if(button.isPartialSubmit()) {
	    	   StringBuilder sb = new StringBuilder();
	    	   sb.append(RenderKitUtils.getClickJSForQueryDataGrid(context, button)); 
	    	   sb.append("Matrix.convertDataGridDataOfForm('"+formId+"');");
	    	   /*查询表格，处理ISC注册的AJAXBIND*/
	    	   sb.append("var _mgr= $('#"+formId+"').serialize();if(_mgr!=null&&_mgr==false){Matrix.hideMask2();return false;}\n");
               sb.append("var result = true;");
	    	   if(!immediate) {
	               boolean validateForm = button.isValidateForm();	    
	               if(validateForm)
	               {
	            	   sb.append(" result =Matrix.validateForm(\""+formId+"\"); ");
	               }    

	           }
	           sb.append("if(!result){document.getElementById(\""+buttonID+"\").disabled=false;Matrix.hideMask2();return false;}else{");
	    	   sb.append("Matrix.send(");
	           sb.append("'"+formId+"'");
	           sb.append(",{'");
	           sb.append(button.getClientId(context));
	           sb.append("':'");
	           sb.append(button.getValue());
	           /*按钮onpostclick事件JS*/
	           if(button.getOnpostclick() !=null&& button.getOnpostclick().trim().length()>0)
	           {
	        	   sb.append("'},function(data){ Matrix.update(data); "+button.getOnpostclick()+"});");
	           }
	           else 
	           {
	        	   sb.append("'},function(data){ Matrix.update(data); });");
	           }
	    		sb.append("}");
	    		// The mask is hidden while the confirm dialog is open. Confirming re-shows it and
	    		// runs the send script; cancelling re-enables the button. The dialog's button
	    		// labels are fixed text.
	    		if(isConfirm){
	    			String confirmMessage = button.getConfirmMessage();
	    			if(confirmMessage==null){
	    				confirmMessage = "";
	    			}
	    			result.append("Matrix.hideMask2();layer.confirm(\""+confirmMessage+"\",{ "); 
	    			result.append(" time: 0,");
	    			result.append("btn: ['确定', '取消'],");
	    			result.append("yes:function (index) {layer.close(index);Matrix.showMask2();"+sb.toString()+"},btn2: function(){Matrix.hideMask2();document.getElementById(\""+buttonID+"\").disabled=false;Matrix.hideMask2();return false;}});");
	        	}else{
	        		result.append(sb.toString());
	        		result.append("Matrix.hideMask2();");
	        	}
	    	}else {
	    	   // A hidden input named with the client id carries the button's value, which is the
	    	   // parameter decode looks for under clientId.
	    	   StringBuilder submitStr = new StringBuilder();
	    	   submitStr.append("var buttonIdHidden = document.createElement('input');buttonIdHidden.type='hidden';buttonIdHidden.name='"+button.getClientId(context)+"';");
	    	   submitStr.append("buttonIdHidden.value='"+button.getValue()+"';document.getElementById('"+formId+"').appendChild(buttonIdHidden);");
	    	   if(buttonType==null || "submit".equals(buttonType.toLowerCase())){
	    		   submitStr.append("var result = true;");
			       if(!immediate) {
			           boolean validateForm = button.isValidateForm();
			           if(validateForm){
			        	   submitStr.append("\n result =Matrix.validateForm(\""+formId+"\"); \n");
			           }
			       }
			       // When validation fails, that hidden input is removed again, so a later submit
			       // does not carry a stale activation for this button.
			       submitStr.append("if(!result){buttonIdHidden.parentNode.removeChild(buttonIdHidden);document.getElementById(\""+buttonID+"\").disabled=false;Matrix.hideMask2();return false;}");
	    	   	   submitStr.append("else{Matrix.convertFormItemValue('"+formId+"'); document.getElementById(\""+formId+"\").submit();Matrix.hideMask2();}");
	    	   }
	    	   
	    	   if(isConfirm){
	    			String confirmMessage = button.getConfirmMessage();
	    			if(confirmMessage==null){
	    				confirmMessage = "";
	    			}
	    			result.append("Matrix.hideMask2();layer.confirm(\""+confirmMessage+"\",{ "); 
	    			result.append(" time: 0,");
	    			result.append("btn: ['确定', '取消'],");
	    			result.append("yes:function (index) {Matrix.showMask2();layer.close(index);"+submitStr.toString()+"},btn2: function(){Matrix.hideMask2();document.getElementById(\""+buttonID+"\").disabled=false;return false;}});");
	    	   }else{
	    		   result.append(submitStr);
	    	   }
	   }
	  }
	  // Closes the function opened at its start; the early returns above drop the whole function
	  // rather than emitting a partial one.
	  result.append("}");
      return result.toString();
  }

}
