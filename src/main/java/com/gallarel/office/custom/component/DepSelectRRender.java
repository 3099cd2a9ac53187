/*
 * Renders and decodes a department picker for a form field. encodeBegin picks one of two outputs:
 * markup and an isc.TextItem script for SmartClient pages, or a Bootstrap-style input group for
 * HTML5 pages. Both write a hidden input holding the department id next to a read-only visible
 * name, and the picker button passes both element ids to client script. On submit, decode reads
 * the name and the hidden id back and stores them on the request-scoped DataObject named in the
 * field's binding expression. The hidden input's name must match in both directions, so the
 * id-naming rules in encoding and decode have to change together.
 */
package com.gallarel.office.custom.component;

import com.gallarel.form.api.MFormContext;
import com.gallarel.form.core.HelperBeansRegistry;
import com.gallarel.form.core.el.ExpressionConverter;
import com.gallarel.form.core.util.FacesUtils;
import com.gallarel.form.core.web.AjaxUtils;
import com.gallarel.form.engine.FormValue;
import com.gallarel.form.faces.util.MessageUtils2;
import com.gallarel.form.model.component.composite.CustomComponent;
import com.gallarel.form.render.abstracts.BaseRenderer;
import com.gallarel.form.render.util.RenderKitUtils;

import commonj.sdo.DataObject;

import java.io.IOException;
import java.util.Map;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MResponseWriter;

public class DepSelectRRender extends BaseRenderer{

	/**
	 * smartclientCode and html5Code keep their defaults in local variables of the same names, set
	 * only when the default expression matches one of the forms they handle and otherwise null.
	 */
	String defaultValueId = null;
	String defaultValueName = null;

	/**
	 * Produces no output for Ajax requests or when the component is not rendered; otherwise it
	 * hands one shared script buffer to the matching render path, which writes it out itself.
	 */
	@Override
	public void encodeBegin(MFacesContext context, MUIComponent component)
			throws IOException
	{
		// Ajax requests skip rendering entirely, so a partial refresh never re-emits the markup or
		// scripts.
		if (AjaxUtils.isAjaxRequest(context)) {
			return;
		}
		Boolean rendered = RenderKitUtils.isRenderCurrentComponent(context, component);
		if (!rendered) {
			return;
		}
		// Filled with script tags by the chosen path and written to the JS writer at that path's
		// end, except where a path returns early.
		StringBuffer componentJS = new StringBuffer();
		if(RenderKitUtils.isHtml5(context)){
			html5Code(componentJS, context, component);
		}else{
			smartclientCode(componentJS, context, component);
		}
	}

	/**
	 * Null context or component fails fast with a localized NullPointerException before any
	 * request data is read.
	 */
	@Override
	public void decode(MFacesContext context, MUIComponent component) {
		if (context == null)
		{
			throw new NullPointerException(
					MessageUtils2.getExceptionMessageString("com.gallarel.form.faces.NULL_PARAMETERS_ERROR", new Object[]{"context"}));
		} else if (component == null)
		{
			throw new NullPointerException(
					MessageUtils2.getExceptionMessageString("com.gallarel.form.faces.NULL_PARAMETERS_ERROR", new Object[]{"component"}));
		}
		Boolean rendered = RenderKitUtils.isRenderCurrentComponent(context, component);
		String clientId = component.getClientId(context);
		assert (null != clientId);
		Map<String, String> requestMap = context.getExternalContext().getRequestParameterMap();
		// The visible value is posted under the client id, so the model is updated only when that
		// field was actually submitted.
		if (requestMap.containsKey(clientId))
		{
			String newValue = requestMap.get(clientId);
			
			String rowIndexValue=null;
			// Set when the component sits in a repeated row; the named request attribute then
			// holds the current row index.
			String rowIndexVar=(String)context.getExternalContext().getRequestMap().get("matrix_rowIndexvar");
			if(rowIndexVar!=null){
				rowIndexValue = String.valueOf(context.getExternalContext().getRequestMap().get(rowIndexVar));
			}
			
			// This must match the name of the hidden input written during encoding. For client id
			// "dep1" it gives "dep1Id", or, outside HTML5, "dep1Id_2" from the bare id at row index 2.
			String id=clientId + "Id";
			if(rowIndexValue!=null && !RenderKitUtils.isHtml5(context)){
				id=component.getId() + "Id_" + rowIndexValue;
			}
			// May be null when the hidden input was not posted under this name.
			String depUUID=requestMap.get(id);
			
			Map<String, Object> attrProsMap = component.getAttributes();
			String bindValue = (String) attrProsMap.get("propertyA");
			// Only bindings written as an expression are handled; a plain value or blank binding
			// leaves the model untouched.
			if ((null != bindValue) && (bindValue.trim().length() > 0) && bindValue.contains("#{"))
			{
				String objStr = null;
				String property = null;
				// For "#{form.dep}" this gives objStr "form" and property "dep". A binding with no
				// '.' after '{' makes substring throw StringIndexOutOfBoundsException.
				objStr = bindValue.substring(bindValue.indexOf("{") + 1, bindValue.indexOf("."));
				property = bindValue.substring(bindValue.indexOf(".") + 1, bindValue.indexOf("}"));
					DataObject object = (DataObject) MFormContext.getRequestAttribute(objStr);
					if(object!=null){
						object.setString(property, newValue);
						// The id is stored only if the object's type declares a sibling property
						// with the "Id" suffix, for example "depId" next to "dep".
						if(object.getType().getProperty(property+"Id")!=null)
						object.setString(property+"Id", depUUID);
						// Puts the object back under the same name so later form processing reads
						// the updated values.
						MFormContext.setRequestAttribute(objStr,object );
					}
			}
		}
	}
	
	/**
	 * Writes the hidden id input, then either plain text or a table holding the display div and
	 * picker image. It then builds a TextItem script registered with the form proxy and, outside
	 * repeat-section requests, the shared selection dialog.
	 */
	private void smartclientCode(StringBuffer componentJS, MFacesContext context, MUIComponent component) throws IOException{
		Map<String, Object> map = component.getAttributes();
		String currentValue=(String)map.get("propertyA");
		CustomComponent custComponent = (CustomComponent)component;
		String defaultValue = custComponent.getPropertyB();
		String required = (String)map.get("pr opertyC");
		String styleClass = (String)map.get("styleClass");
		String onblur = (String)map.get("propertyE");
		Boolean isDefaultValue = RenderKitUtils.isDefaultValue(context, component);
		Boolean isRequired = RenderKitUtils.isRequiredCurrentComponent(context, component);
		boolean toText = RenderKitUtils.isToTextCurrentComponent(context, component);
		
		String defaultValueId = null;
		String defaultValueName = null;
		// A default applies only for the listed expressions. Any other non-empty default
		// expression leaves the two values null.
		if(isDefaultValue&&defaultValue!=null&&defaultValue.trim().length()>0){
			// Only two expressions are recognized here; "SecondDepName" is handled by html5Code
			// alone.
			FormValue formValue = new FormValue();
			if("#{FormValue.depName}".equals(defaultValue)){
				defaultValueId = formValue.getDepId();
				defaultValueName = formValue.getDepName();
			}else if("#{FormValue.topDepName}".equals(defaultValue)){
				defaultValueId = formValue.getTopDepId();
				defaultValueName = formValue.getTopDepName();
			}
		}
		String clientId = component.getClientId(context);
		String itemID = RenderKitUtils.getMatrixComponentID(clientId);
		String displayId = RenderKitUtils.getComponentDisplayId(clientId);
		String buttonId=clientId+"_button";
		String buttonItemID = RenderKitUtils.getMatrixComponentID(buttonId);
		String buttonDisplayId = RenderKitUtils.getComponentDisplayId(buttonId);
		String formProxyId = RenderKitUtils.getFormProxyId(component, context);
		ExpressionConverter converter = HelperBeansRegistry.getExpressionConverter();
		// Evaluates the binding expression to the department name currently stored in the model.
		String value =(String) converter.getValue(currentValue);
		
		MResponseWriter writer = context.getResponseWriter();
		MResponseWriter jsWriter = context.getJsWriter();
		
		boolean canEdit = RenderKitUtils.canEditableCurrentComponent(context, component);

		 Map requestMap = context.getExternalContext().getRequestMap();	
		 String rowIndexValue=null;
		 String rowIndexVar=(String)requestMap.get("matrix_rowIndexvar");
		 if(rowIndexVar!=null)
			rowIndexValue=String.valueOf(requestMap.get(rowIndexVar));
		 String id=clientId + "Id";
		 // Here the row-indexed name is used whenever a row index exists, which matches decode,
		 // since this path runs only outside HTML5.
		 if(rowIndexValue!=null)
			id=component.getId() + "Id_" + rowIndexValue;
		 writer.write("<input type='hidden' id='" + id + "' name='" + id + "' ");
			// The hidden value comes from the model's "Id" property, and only when the binding
			// also evaluates to a non-empty name.
			if((currentValue!=null && currentValue.trim().length()>0)&&(value!=null&&value.trim().length()>0)){
				String objStr = null;
				String property = null;
				objStr = currentValue.substring(currentValue.indexOf("{") + 1, currentValue.indexOf("."));
				property = currentValue.substring(currentValue.indexOf(".") + 1, currentValue.indexOf("}"));
				DataObject object = (DataObject) MFormContext.getRequestAttribute(objStr);
				String newvalue=null;
				if(object!=null){
					if(object.getType().getProperty(property+"Id")!=null)
						newvalue= RenderKitUtils.convertSpecialCharacter(object.getString(property+"Id"));
				}
			     writer.append(" value=\"" + newvalue + "\"");
			  }
			  else if((isDefaultValue&&defaultValue!=null&&defaultValue.trim().length()>0)&&!FacesUtils.isPostBack(context)){
				    writer.write(" value=\"" + RenderKitUtils.convertSpecialCharacter(defaultValueId) + "\"");
			  }
			writer.write("/>");
			String formId = MFormContext.getParameter("formId");
			// in flow mFormFlow007 a read-only field is shown as text
			if(!canEdit && "mFormFlow007".equals(formId))
				toText = true;
			// Text mode shows the model name or, failing that, the default name, and returns
			// before any table or script is built.
			if(toText) {
				String textValue = value;
				if(textValue == null)
					textValue = defaultValueName;
				RenderKitUtils.writeISCToTextContent(context, textValue, textValue, component, clientId);
				return;
			}
			
			// An unset width falls back to 150px; height is used as read from the style.
			String width = RenderKitUtils.getComponentStyleAttr(component, "width");
			if(width == null || width.trim().length() == 0)
				width = "150px";
			String height = RenderKitUtils.getComponentStyleAttr(component, "height");
			writer.write("<table id='" + clientId + "_table'" + " class=\"formCell\" " + "style='" + "width:" + width + ";" + "height:" + height + ";" + "table-layout:fixed;border-collapse:collapse;border-spacing:0;padding:0;margin:0;display:inline-block;vertical-align:middle;" + "'" + ">");
			writer.write("<tr>");
			writer.write("<td style='padding:0;width:100%;height:100%;'>");
			writer.write("<div id='" + displayId + "' style='width:100%;height:100%;position:relative;' eventProxy='" + formProxyId + "' class='formCell' ></div>");
			writer.write("</td>");
			writer.write("<td style='width:20px;height:100%;text-align:center;padding:0;'>");
			// Always true here, since text mode has already returned. Non-editable fields still
			// get the image but hidden, so its id exists for client script.
			if(!toText) {
				if(canEdit) {
					if(RenderKitUtils.isMobile()) {
						writer.write("<img id='" + clientId + "_img' src='matrix/resource/isomorphic/skins/Enterprise/images/matrix/actions/query_advance.png' onclick=\"" + "mSelectDepH5('" + clientId + "','" + id + "');\"" + "></img>");
					} else {
						writer.write("<img id='" + clientId + "_img' src='matrix/resource/isomorphic/skins/Enterprise/images/matrix/actions/query_advance.png' onclick=\"" + "mSelectDep('" + clientId + "','" + id + "');\"" + "></img>");
					}
				} else {
					if(RenderKitUtils.isMobile()) {
						writer.write("<img id='" + clientId + "_img' src='matrix/resource/isomorphic/skins/Enterprise/images/matrix/actions/query_advance.png'"+" "+" style=\"display:none;\"" + " onclick=\"" + "mSelectDepH5('" + clientId + "','" + id + "');\"" + "></img>");
					} else {
						writer.write("<img id='" + clientId + "_img' src='matrix/resource/isomorphic/skins/Enterprise/images/matrix/actions/query_advance.png'"+" "+" style=\"display:none;\"" + " onclick=\"" + "mSelectDep('" + clientId + "','" + id + "');\"" + "></img>");
					}
				}

			}
			writer.write("</td></tr></table></div>");

		// Declares a page-level JS variable named after the client id, so the client id must be a
		// valid identifier in script.
		componentJS.append("<script> var ");
		componentJS.append(clientId);
		componentJS.append("=");
		componentJS.append("isc.TextItem.create({");
		componentJS.append("ID:'" + itemID + "',name:'" + clientId + "',");
		componentJS.append("editorType:'TextItem',displayId:'" + displayId + "'");
		if(value!=null&&value.trim().length()>0){
			componentJS.append(",value:\"" + RenderKitUtils.convertSpecialCharacter(value) + "\"");
		}else if(isDefaultValue&&defaultValue!=null&&defaultValue.trim().length()>0&&!FacesUtils.isPostBack(context)){
			componentJS.append(",value:\"" + RenderKitUtils.convertSpecialCharacter(defaultValueName) + "\"");
		}
		if(isRequired){
			componentJS.append(",required:true");
		}else{
			componentJS.append(",required:false");
		}
		if(toText){
			componentJS.append(",toText:true");
		}
		// Editable fields get an extra class. For styleClass "wide", required and editable gives
		// "wide required"; with no class it becomes "textItem required". A non-editable field
		// keeps its class unchanged.
		if(isRequired&&canEdit){
			if(styleClass!=null&&styleClass.trim().length()!=0){
		    	styleClass =new StringBuilder(styleClass).append(" required").toString();
		    }else{
		    	styleClass ="textItem required";
		    }
		}else if(!isRequired&&canEdit){
			if(styleClass!=null&&styleClass.trim().length()!=0){
		    	styleClass =new StringBuilder(styleClass).append(" textItemEdit").toString();
		    }else{
		    	styleClass ="textItem textItemEdit";
		    }
		}
		if(!FacesUtils.isEmpty(styleClass)){
			componentJS.append(",textBoxStyle:\"" + styleClass + "\"");
		}
		componentJS.append(",width:'100%',position:'relative'");	
		if(onblur!=null&&onblur.trim().length()>0){
			componentJS.append(",blur:\"" + onblur + "\"");
		}
		// The item itself is never editable; its value changes only through the picker dialog
		// script.
		componentJS.append(",canEdit:false,autoDraw:false});");
		// Registering with the form proxy lets the form include this item when it validates and
		// submits.
		componentJS.append(formProxyId + ".addField(" + clientId + ");");
		componentJS.append("</script>");
		
		// Requests that add a new repeat section skip the dialog, so the page keeps the one
		// created on the first full render.
		String flag = context.getExternalContext().getRequestParameterMap().get("getNewRepeatSection");
		
		if(!"true".equalsIgnoreCase(flag)) {// the selection dialog is created only outside repeat sections
			componentJS.append("<script>");
			// Uses a fixed global ID, so every department field on a page shares this one dialog.
			componentJS.append("isc.Window.create({");
			componentJS.append("ID:'MSelectDepDialog',");
			componentJS.append("id:'SelectDepDialog',");
			componentJS.append("name:'SelectDepDialog',");
			componentJS.append("position:'absolute'," );
			boolean isMobile = RenderKitUtils.isMobile();
			// Mobile uses a fixed height, no auto-centering and no close button.
			if(isMobile)
			{
				componentJS.append("height: '600px',width: '70%',title: '单选部门',");
				componentJS.append("autoCenter: false,animateMinimize: false,canDragReposition: false,showHeaderIcon:false,");
			} else {
				componentJS.append("height: '80%',width: '60%',title: '单选部门',");
				componentJS.append("autoCenter: true,animateMinimize: false,canDragReposition: false,showHeaderIcon:false,");
			}
		
			if(isMobile){
				componentJS.append("showTitle:true,showMinimizeButton:false,showMaximizeButton:false,showCloseButton:false,");	
			}else{
				componentJS.append("showTitle:true,showMinimizeButton:false,showMaximizeButton:false,showCloseButton:true,");
			}

			componentJS.append("showModalMask: false,isModal:true,autoDraw: false});");
			componentJS.append("</script>");
			// Created hidden; the picker image's click handler is expected to show it.
			componentJS.append("<script>MSelectDepDialog.hide();</script>");
		}

		componentJS.append("<script>");	
		componentJS.append("</script>");
		// Flushes the accumulated script to the JS writer, separate from the HTML writer.
		jsWriter.write(componentJS.toString());
	}
	
	/**
	 * HTML5 variant: writes the hidden id input, then either plain text or a read-only text input
	 * with a picker button and a clear control. A small script can seed the hidden id with the
	 * default.
	 */
	private void html5Code(StringBuffer componentJS, MFacesContext context,
			MUIComponent component) throws IOException{
		Map<String, Object> map = component.getAttributes();
		String currentValue=(String)map.get("propertyA");
		CustomComponent custComponent = (CustomComponent)component;
		String defaultValue = custComponent.getPropertyB();
		String required = (String)map.get("propertyC");
		String styleClass = (String)map.get("styleClass");
		Boolean isDefaultValue = RenderKitUtils.isDefaultValue(context, component);
		Boolean isRequired = RenderKitUtils.isRequiredCurrentComponent(context, component);
		boolean toText = RenderKitUtils.isToTextCurrentComponent(context, component);
		Boolean rendered = RenderKitUtils.isRenderCurrentComponent(context, component);
		
		String defaultValueId = null;
		String defaultValueName = null;
		if(isDefaultValue&&defaultValue!=null&&defaultValue.trim().length()>0){
			FormValue formValue = new FormValue();
			if("#{FormValue.depName}".equals(defaultValue)){
				defaultValueId = formValue.getDepId();
				defaultValueName = formValue.getDepName();
			}else if("SecondDepName".equals(defaultValue)){
				defaultValueId = formValue.getSecondDepId();
				defaultValueName = formValue.getSecondDepName();
			}else if("#{FormValue.topDepName}".equals(defaultValue)){
				defaultValueId = formValue.getTopDepId();
				defaultValueName = formValue.getTopDepName();
			}
		}
		String clientId = component.getClientId(context);
		String itemID = RenderKitUtils.getMatrixComponentID(clientId);
		String displayId = RenderKitUtils.getComponentDisplayId(clientId);
		String style = RenderKitUtils.getComponentStyleAttr(component);
		String formProxyId = RenderKitUtils.getFormProxyId(component, context);
		ExpressionConverter converter = HelperBeansRegistry.getExpressionConverter();
		String value =(String) converter.getValue(currentValue);
		
		MResponseWriter writer = context.getResponseWriter();
		MResponseWriter jsWriter = context.getJsWriter();
		
		// No row-index suffix on this path, matching decode's HTML5 case.
		String id=clientId + "Id";
		writer.write("<input type='hidden' id='" + id + "' name='" + id + "' ");
		String newvalue=null;
		// Unlike the SmartClient path, the stored id is read even when the name evaluates empty.
		if(currentValue!=null && currentValue.trim().length()>0){
			String objStr = null;
			String property = null;
			objStr = currentValue.substring(currentValue.indexOf("{") + 1, currentValue.indexOf("."));
			property = currentValue.substring(currentValue.indexOf(".") + 1, currentValue.indexOf("}"));
			DataObject object = (DataObject) MFormContext.getRequestAttribute(objStr);
			if(object!=null){
				if(object.getType().getProperty(property+"Id")!=null)
					newvalue= RenderKitUtils.convertSpecialCharacter(object.getString(property+"Id"));
			}
		}
		 // A non-empty stored id wins; otherwise the default id applies on the first render.
		 if(newvalue!=null&&newvalue.trim().length()>0){
		     writer.append(" value=\"" + newvalue + "\"");
		  }
		  else if((isDefaultValue&&defaultValue!=null&&defaultValue.trim().length()>0)&&!FacesUtils.isPostBack(context)){
			    writer.write(" value=\"" + RenderKitUtils.convertSpecialCharacter(defaultValueId) + "\"");
		  }
			writer.write("/>");
			
			// Text mode returns here, so neither the input group nor the script is written.
			if(toText) {  
				String textValue = value;
				if(textValue == null)
					textValue = defaultValueName;
				RenderKitUtils.writeISCToTextContent(context, textValue, textValue, component, clientId);
				return;
			}

			StringBuffer depSelectHtml = new StringBuffer();
			
			// The caller's styleClass is appended after the fixed layout classes.
			depSelectHtml.append("<div class=\"");
			depSelectHtml.append("col-md-12 ");
			depSelectHtml.append("input-group ");
			if(!FacesUtils.isEmpty(styleClass)) {
				depSelectHtml.append(new StringBuilder(styleClass).append(" ").toString());
			}
			depSelectHtml.append("\" ");
			depSelectHtml.append(" id=\"");
			depSelectHtml.append(clientId);
			depSelectHtml.append("_div\"");
			depSelectHtml.append("style=\"display:inline-table;vertical-align:middle;");
			if(! rendered){
				depSelectHtml.append(" display: none; ");
			}
				// The 150px default applies only when the component style sets no width.
				String width = RenderKitUtils.getComponentStyleAttr(component, "width");
				if(width == null || width.trim().length() == 0)
					depSelectHtml.append("width:150px;");//默认宽度设置
			
			// Height is stripped from the copied style so the input's 100% height decides it. For
			// style "width:200px;height:30px;" with height "30px" this gives "width:200px;".
			if (style != null && style.trim().length() > 0 && (!"null".equals(style.trim())))
			{
				String height = RenderKitUtils.getComponentStyleAttr(component, "height");
				if ((null != height) && (height.trim().length() > 0) && (!"null".equals(height.trim())))
				{
					style = style.replace("height:" + height + ";", "");//去除style中的height:设置
				}
				depSelectHtml.append(style);
			}
			depSelectHtml.append(" \"> ");
			
			// Named by the client id, so decode finds the submitted name under that key.
			depSelectHtml.append("<input id=\"");
			depSelectHtml.append(clientId);
			depSelectHtml.append("\" name=\"");
			depSelectHtml.append(clientId);
			depSelectHtml.append("\" ");
			depSelectHtml.append("type=\"text\" ");
			if(isRequired){
				depSelectHtml.append("required ");
			}
			depSelectHtml.append("class=\""); 
			depSelectHtml.append("form-control ");
			depSelectHtml.append("has-feedback-right ");
			depSelectHtml.append("\" ");
			depSelectHtml.append("style=\" ");
			boolean canEdit = RenderKitUtils.canEditableCurrentComponent(context, component);
			// Required takes precedence over editable for the background colour.
			if(isRequired){
				depSelectHtml.append("height:100%;width:100%;background-color: rgb(253, 253, 219);\"");
			}else if(canEdit){
				depSelectHtml.append("height:100%;width:100%;background-color: #fff;\"");
			}else{
				depSelectHtml.append("height:100%;width:100%;\"");
			}
			// Same choice as the hidden input: the model name, or the default name on first
			// render.
			if(value!=null&&value.trim().length()>0){
				depSelectHtml.append("value=\"" + RenderKitUtils.convertSpecialCharacter(value) + "\"");
			}else if(isDefaultValue&&defaultValue!=null&&defaultValue.trim().length()>0&&!FacesUtils.isPostBack(context)){
				depSelectHtml.append("value=\"" + RenderKitUtils.convertSpecialCharacter(defaultValueName) + "\" ");
			}
			String onblur = (String)map.get("propertyE");
			if(onblur!=null&&onblur.trim().length()>0){
				depSelectHtml.append(" onblur=\"" + onblur + "\" ");
			}
			// Always read-only; the name is filled only through the picker.
			depSelectHtml.append("readOnly=\"true\">");
			
			depSelectHtml.append("<span class=\"input-group-addon addon-udSelect udSelect \" ");
			
			// Marks the button read-only for non-editable fields, while its onclick handler stays
			// in place.
			if(!canEdit){
				depSelectHtml.append(" readOnly='true' ");
			}
			depSelectHtml.append(" id=\"");
			depSelectHtml.append(clientId);
			depSelectHtml.append("_btn\" ");
			// Passes the text input's id and the hidden input's id so client script can fill both.
			depSelectHtml.append("  onclick=\"mSelectDep('" + clientId + "','" + id + "')\" >");

			depSelectHtml.append("<i class=\"fa fa-th-large\" style=\"padding: 0 1px;\">");
						
			depSelectHtml.append("</i>");
			depSelectHtml.append("</span>");
			
			// Clears the selection through a client-side helper keyed by the client id.
			depSelectHtml.append("<span class=\"input-data__clear\" id=\"").append(clientId).append("_clear\" ").append("onclick=\"Matrix.clearPopupSelectData('").append(clientId).append("')\" ").append(" >\u00d7</span>");
			
			depSelectHtml.append("</div>");
			
			writer.write(depSelectHtml.toString());	
			
			componentJS.append("<script>");
		
			
			 // Sets the hidden default id from script only when the model name is null and a
			 // default id was resolved, on first render.
			 if(value==null && isDefaultValue && defaultValueId!=null && defaultValue!=null&&defaultValue.trim().length()>0 && !FacesUtils.isPostBack(context)){
				 componentJS.append("document.getElementById('" + id + "').value='" + defaultValueId + "';");
			 }
			componentJS.append("</script>");
			jsWriter.write(componentJS.toString());
	}
	
	
}
