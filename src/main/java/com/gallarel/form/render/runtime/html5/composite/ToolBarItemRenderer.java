/*
 * Renders a toolbar button together with the script run on its click, and turns a posted click
 * back into an action event. decode queues an MActionEvent when the request carries the button's
 * client id or its .x/.y image coordinates. encodeBegin first decides whether to render at all,
 * using EditList container rules, view mode and the render and refresh checks. On Ajax requests it
 * only emits a snippet that toggles the button's disabled state. On full renders it writes the
 * button tag to the response writer and a script defining a function named clientId+onclick to the
 * separate JS writer, with writeClickJSEvent building that function's body.
 */
package com.gallarel.form.render.runtime.html5.composite;

import com.gallarel.form.core.util.FacesUtils;
import com.gallarel.form.core.web.AjaxUtils;
import com.gallarel.form.engine.FormConstants;
import com.gallarel.form.faces.util.MessageUtils2;
import com.gallarel.form.model.component.basic.ToolBarItem;
import com.gallarel.form.model.component.composite.EditList;
import com.gallarel.form.render.abstracts.BaseRenderer;
import com.gallarel.form.render.message.Messages;
import com.gallarel.form.render.util.RenderKitUtils;

import java.io.IOException;
import java.util.Map;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MResponseWriter;
import javax.matrix.faces.event.MActionEvent;

public class ToolBarItemRenderer extends BaseRenderer{
	
	/**
	 * A click is recognized by any of three request parameters; a null context or component raises
	 * NullPointerException with a localized message naming the parameter.
	 */
	@Override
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
		String clientId = component.getClientId(context);
		Map<String, String> requestParameterMap = context.getExternalContext()
				.getRequestParameterMap();
		String value = requestParameterMap.get(clientId);
		if (value != null
				|| (requestParameterMap.get(clientId + ".x") != null)
				|| (requestParameterMap.get(clientId + ".y") != null)) {
			MActionEvent actionEvent = new MActionEvent(component);
			component.queueEvent(actionEvent);
		}
	}
	
	
	@Override
	public void  encodeBegin(MFacesContext context, MUIComponent component) throws IOException {
		 // The component is cast without a check, so this renderer expects only ToolBarItem
		 // components.
		 ToolBarItem item =(ToolBarItem) component;
		 String clientId = component.getClientId(context);
		 RenderKitUtils.getMatrixComponentID(clientId);
		 item.getCustomIcon();
		
		 MResponseWriter writer = context.getResponseWriter();
		 MResponseWriter jsWriter = context.getJsWriter();
		 // Only the item's grandparent is checked: if it is an EditList that is not rendered, the
		 // item writes nothing.
		 if(null!=item.getParent()&&item.getParent().getParent()!=null){
			 MUIComponent container = item.getParent().getParent();
			 if(container instanceof EditList ){
				 EditList editList = (EditList)container;
				 if(!editList.isRendered()){
					 return;
				 }
				 else
				 {
					 if(editList.isDataList()){
						 // For data-list EditLists the checked function id is the list id plus
						 // _Add for icon class EditorIconAdd, or _Delete for any other icon class.
						 // For example, list1 with EditorIconAdd checks list1_Add.
						 String dataListId = editList.getId().substring(0,editList.getId().trim().length());
						 
							if("EditorIconAdd".equals(item.getIconClass())){
								dataListId = dataListId +"_Add";
							}else{
								dataListId = dataListId+"_Delete";
							}
							boolean flag =RenderKitUtils.isRenderEditListFunction(context,dataListId);
							if(!flag) return;
					 }
				 }
				 
			 }
		 }
		 // When matrix_view_flag is "true" the request is view-only, and only items with
		 // viewEnable set are rendered.
		 String viewFlag = context.getExternalContext().getRequestParameterMap().get("matrix_view_flag");

		 Boolean rendered = RenderKitUtils.isRenderCurrentComponent(context, component);
		 ((ToolBarItem)component).getOnclick();

		 if(!rendered){
			 return;
		 }
		 boolean isView = false;
		 if("true".equals(viewFlag)){
			 if(!((ToolBarItem)component).isViewEnable()){
				 return;
			 }
		 }
		 
		 // On Ajax requests nothing is written unless this component is marked for refresh, and
		 // even then only its disabled state is sent.
		 boolean ajaxRequest = AjaxUtils.isAjaxRequest(context);
		 if(ajaxRequest){
			 boolean refresh = RenderKitUtils.isRefreshCurrentComponent(context,component);
			 if(!refresh){
				 return;
			 }
			
			 /*可用状态控制*/
			 StringBuffer buttonStr = new StringBuffer();
			 Map<String, Object>  attrMaps = component.getAttributes();
			 Boolean disabledflag = (Boolean)attrMaps.get("disabled");
			 // A missing disabled attribute writes nothing. True or false writes a guarded script
			 // between the Ajax start and end markers that sets the element's disabled property.
			 if(disabledflag!=null){
				 if(disabledflag){
						RenderKitUtils.writeAjaxStart(writer); 

						buttonStr.append("if(document.getElementById(\""+clientId+"\")){");
						buttonStr.append("document.getElementById(\""+clientId+"\").disabled=true;");
						buttonStr.append("}");
						writer.write(  buttonStr.toString());
						RenderKitUtils.writeAjaxEnd(writer); 
				 }
				 else
				 {
						RenderKitUtils.writeAjaxStart(writer); 

						buttonStr.append("if(document.getElementById(\""+clientId+"\")){");
						buttonStr.append("document.getElementById(\""+clientId+"\").disabled=false;");
						buttonStr.append("}");
						writer.write(  buttonStr.toString());
						RenderKitUtils.writeAjaxEnd(writer); 
				 }
			 }	
			return;

		 }

			// Full render: the HTML goes to the response writer and the script to the JS writer.
			StringBuffer componentJS = new StringBuffer();
			StringBuffer buttonHtml = new StringBuffer();
			buttonHtml.append("<button ");
			buttonHtml.append("type=\"");
			String type = "button";
			
			
			buttonHtml.append(type);
			buttonHtml.append("\" ");
			
			buttonHtml.append( " id=\""+ clientId +"\"" );
	     	buttonHtml.append(" class=\"" +"x-btn ok-btn" );
			buttonHtml.append("\" ");
			String style = RenderKitUtils.getComponentStyleAttr(component);
			buttonHtml.append("style=\"");
			// The style attribute is always emitted; without a style it reads style=" ".
			if (!FacesUtils.isEmpty(style) && style!=null) {
				buttonHtml.append(style);
			}
			buttonHtml.append(" \" ");
			
			  
			Boolean showDisabled  =   item.isShowDisabled(); 
			// Only an explicit false disables the tag; null or true leaves it enabled.
			if(showDisabled!=null&&!showDisabled){
				buttonHtml.append("disabled=\"disabled");
				buttonHtml.append("\" ");
				
			}
			
			//在<button>和标签之间 加入javascript脚本
			String itemType =  item.getType();
			// For any non-null type other than button (case-insensitive), the component's own
			// onclick is left out of the generic event attributes and replaced by a call to the
			// generated clientId+onclick function. A null type or a button type keeps every event
			// attribute.
			if(itemType!=null&&!"button".equals(itemType.toLowerCase())){
				String jsEvent =RenderKitUtils.renderISCAttributeForJSEventHtml5(context,component,new String[]{"onclick"});
				if(!FacesUtils.isEmpty(jsEvent)){
					buttonHtml.append(" "+jsEvent);
				}
				buttonHtml.append("onclick=\""+clientId+"onclick();\" ");	
			}
			else
			{
				String jsEvent =RenderKitUtils.renderISCAttributeForJSEventHtml5(context,component);
				if(!FacesUtils.isEmpty(jsEvent)){
					buttonHtml.append(" "+jsEvent);
				}
			}
	 
			buttonHtml.append(">");	
  
			Object value  =   item.getValue();
			// The value is resolved as a resource key; a null value passes null to the lookup.
			value = Messages.getResourceString(value == null ? null : value.toString());
			buttonHtml.append(value);
			buttonHtml.append("</button>");

			writer.write(buttonHtml.toString());

			// The click function is built for every type but "button", whose onclick stays on the
			// tag. In "preview" mode the script block stays empty.
			if(itemType==null || !"button".equals(itemType.toLowerCase()))
			{
				// A null type also gets this script block, although its tag does not call the
				// generated function.
				componentJS.append("<script>");
				 
				
				String mode = context.getExternalContext().getRequestParameterMap().get("mode");
				   
				if(!"preview".equals(mode)){
					String  clickEventJS =writeClickJSEvent(context,item); 
					
					if(!FacesUtils.isEmpty(clickEventJS)){
						componentJS.append(clickEventJS);  
					}else{
						// If writeClickJSEvent returns an empty string, an empty function is still
						// defined, so the tag's onclick call finds a function to run.
						componentJS.append("function "+clientId+"onclick(){}");
					}
				}
				
				componentJS.append("</script>");
			}	
	 
	 
			// For the button type, componentJS is empty and an empty string is written.
			jsWriter.write(componentJS.toString()); 
	}

 
	/**
	 * Returns a complete clientId+onclick function, or an empty string in two cases: a type other
	 * than submit, reset or button with no onclick, or a submit-style button without a form id.
	 */
	private String writeClickJSEvent(MFacesContext context,
			ToolBarItem button) {
		String buttonID = 	button.getClientId(context);
		String buttonType = button.getButtonType();
		String formId =  RenderKitUtils.getFormId(button, context);
		
		String onclick =  button.getOnclick();
		StringBuffer result = new StringBuffer();
		
		result.append("function "+ buttonID+"onclick(){" + "\n");
		// Submit buttons are disabled at the start of the click; each abort path below sets
		// disabled back to false.
		if ("submit".equals(button.getButtonType())) {
			result.append("document.getElementById(\""+buttonID+"\").disabled=true;");
		}
	
		// 按钮点击前判断，
		if( button.getOnpreclick()!=null &&button.getOnpreclick().trim().length()>0 ){
			result.append("var _preReturn = "+ button.getOnpreclick()+"; if(_preReturn !=null&&_preReturn == false){" +
					"document.getElementById(\""+buttonID+"\").disabled=false;return false;}");

		}
		
		// A trailing semicolon is added, then backslashes, double quotes and line breaks are
		// escaped to fit the double-quoted eval string: alert("a") becomes eval("alert(\"a\");").
		// The eval result x aborts the click under the same rule as the pre-click result.
		if(onclick!=null&&onclick.length()>0){
			String onclickS1 = "var x = eval(\"";
			String onclickS2 = "\");";
			String onclickS3 = "";
			onclickS3 = "if(x!=null && x==false){" +
					"document.getElementById(\""+buttonID+"\").disabled=false;return false;}";	
			if(!onclick.endsWith(";")){
				onclick=onclick+";";
			}
			result.append(onclickS1);
			result.append(onclick.replace("\\", "\\\\").replace("\"", "\\\"").replace("\r", "\\r").replace("\n", "\\n"));
			result.append(onclickS2);
			result.append(onclickS3);
		}
		
		// A null button type skips this branch and is handled as submit. A reset type appends a
		// form reset and then falls through to the closing brace.
		if(buttonType!=null&&!"submit".equals(buttonType.toLowerCase())){
			if("reset".equals(buttonType.toLowerCase())){
				result.append("document.getElementById(\"").append(formId).append("\").reset();");
			}else if(!"button".equals(buttonType)&&(onclick==null||onclick.equals(""))){
				return "";
			}
		}
		else
		{
			/*submit按钮所在form*/
			if(formId==null){
				// Without an enclosing form id there is no form to submit, so no function is
				// generated.
				return "";
			} 
			RenderKitUtils.getFormProxyId(button, context);
			String  actionFlag = "false";
			actionFlag = "true";
			
			result.append("if(!"+actionFlag+"){document.getElementById(\""+buttonID+"\").disabled=false;return false;}");
			/*是否进入到exection流程*/
			boolean immediate = button.isImmediate();
			if(!immediate)
			{
				button.isValidateForm();
			}
			 
			// 创建一个hidden，加入参数
			result.append("var vituralbuttonHidden = document.getElementById('");
			// Any existing command input is removed from the document before a new one, carrying
			// this button's client id, is appended to the form. This keeps a single command input
			// per click.
			result.append(FormConstants.MATRIX_COMMAND_ID).append("');");
			result.append("if(vituralbuttonHidden)vituralbuttonHidden.parentNode.removeChild(vituralbuttonHidden);");
			result.append("var currentForm = document.getElementById('");
			result.append(formId);
			result.append("');");
			result.append("var buttonHidden = document.createElement('input');buttonHidden.type='hidden';buttonHidden.name='");
			result.append(FormConstants.MATRIX_COMMAND_ID).append("';");
			result.append("buttonHidden.id='").append(FormConstants.MATRIX_COMMAND_ID).append("';");
			result.append("buttonHidden.value='"+button.getClientId(context)+"';currentForm.appendChild(buttonHidden);");
			boolean isConfirm  =  button.isConfirm();
			
			// Partial submit: the form's grid data is converted and the form serialized and
			// validated. Matrix.send then posts the button's client id and value and hands the
			// response to Matrix.update, followed by any onpostclick code.
			if(button.isPartialSubmit())/*部分提交*/
			{
				StringBuilder sb  = new StringBuilder() ;
				sb.append("var _mgr=Matrix.convertDataGridDataOfForm('").append(formId).
				append("');if(_mgr!=null&&_mgr==false){Matrix.hideMask();").
				append(buttonID).append(".disabled=false;return false;}");
				
				sb.append("var _mgr= $('#").append(formId).
				append("').serialize();if(_mgr!=null&&_mgr==false){return false;}\n");
				
		       sb.append("var result =Matrix.validateForm(\""+formId+"\"); ");
		       sb.append("if(!result){document.getElementById(\""+buttonID+"\").disabled=false;return false;}else{");
				 
				sb.append("Matrix.send(");
				sb.append("'").append(formId).append("'");
				sb.append(",{'");
				sb.append(button.getClientId(context));
				sb.append("':'");
				sb.append(button.getValue());
				if(button.getOnpostclick()!=null && button.getOnpostclick().trim().length()>0 ){
					sb.append("'},function(data){ Matrix.update(data); "+ button.getOnpostclick() + "});");
				}
				else
				{
					sb.append("'},function(data){ Matrix.update(data); });");
				}
			
				sb.append(buttonID).append(".disabled=false;}");
				
				// With confirm set, the submit code runs only in the layer.confirm yes callback,
				// and the cancel callback hides the mask and re-enables the button. The
				// full-submit path below follows the same pattern; a null confirm message becomes
				// an empty prompt.
				if(isConfirm)
				{
					String confirmMessage =button.getConfirmMessage() ;
					if(confirmMessage==null) confirmMessage = "";
					/*================使用layer层的确认================*/
					result.append("layer.confirm(\""+confirmMessage+"\",{  time: 0,btn: ['确定', '取消'],yes:function (index) {layer.close(index);");
					result.append(sb.toString());
					result.append("},btn2: function(){Matrix.hideMask();document.getElementById(\""+buttonID+"\").disabled=false;return false;}});");
				}
				else
				{
					result.append(sb.toString());
				}
			}
			else
			{      StringBuilder submitStr =   new StringBuilder();
				// Full submit: a hidden input named by the client id and carrying the button value
				// is appended to the form, and Matrix.validateForm then gates the native form
				// submit.
				submitStr.append("var buttonIdHidden = document.createElement('input');buttonIdHidden.type='hidden';buttonIdHidden.name='");
				submitStr.append(button.getClientId(context));
				submitStr.append("';buttonIdHidden.value='");
				submitStr.append(button.getValue());
				submitStr.append("';document.getElementById('");
				submitStr.append(formId);
				submitStr.append("').appendChild(buttonIdHidden);");	
				if(buttonType==null || "submit".equals(buttonType.toLowerCase())){
					submitStr.append("var result =Matrix.validateForm(\""+formId+"\"); ");
					
					submitStr.append("if(!result){document.getElementById(\""+buttonID+"\").disabled=false;return false;}");
					
					submitStr.append("else{ document.getElementById(\""+formId+"\").submit();}");
				}
				if(isConfirm)
				{
					String confirmMessage =button.getConfirmMessage() ;
					if(confirmMessage==null) confirmMessage = "";
					/*================使用layer层的确认================*/
					result.append("layer.confirm(\""+confirmMessage+"\",{  time: 0,btn: ['确定', '取消'],yes:function (index) {layer.close(index);");
					result.append(submitStr.toString());
					result.append("},btn2: function(){Matrix.hideMask();document.getElementById(\""+buttonID+"\").disabled=false;return false;}});");
				}
				else
				{
					result.append(submitStr);
				}
			}
		}	
	
		result.append("}");//js函数闭合
		return  result.toString();
	}



}
