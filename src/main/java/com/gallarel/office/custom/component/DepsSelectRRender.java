/*
 * Renders a department-picker form field and writes the submitted choice back into a
 * request-scoped data object. encodeBegin writes nothing on Ajax requests or for components that
 * are not to be rendered; otherwise it takes either an HTML5 markup path or an isc widget path.
 * Both paths write a hidden input named clientId+"Id" that holds an id, plus a read-only visible
 * field that holds a name, and both send their script through the JS writer. The propertyA
 * attribute holds an expression of the form #{object.property}. The encoders read property+"Id"
 * from the request attribute named object, and decode stores the submitted name into property and
 * the submitted id into property+"Id". A default taken from FormValue is used only when propertyB
 * matches a recognised expression and the request is not a postback.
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

/**
 * All markup and script are produced in encodeBegin. decode reads back the two request parameters
 * that markup names, clientId and clientId+"Id".
 */
public class DepsSelectRRender extends BaseRenderer{
	
	/**
	 * The encode methods keep their defaults in local variables of the same names, set only when
	 * the default expression matches a recognised form and otherwise null.
	 */
	String defaultValueId=null;
	String defaultValueName=null;
	
    @Override
	public void encodeBegin(MFacesContext context,
			MUIComponent component) throws IOException {
		
        if(AjaxUtils.isAjaxRequest(context)){
        	return;
        }
		
        Boolean rendered=RenderKitUtils.isRenderCurrentComponent(context,component);

        if(!rendered){
        	return;
        }
		
		// Only script goes into this buffer; markup is written straight to the response writer.
		// Each path writes the buffer to the JS writer as its final step.
		StringBuffer componentJS=new StringBuffer();
		
    	if(RenderKitUtils.isHtml5(context)){
    		html5Code(componentJS,context,component);
    	}
    	else{
            smartclientCode(componentJS,context,component);
    	}
    	
	
    }

    public void decode(MFacesContext context, MUIComponent component) {
        if (context == null) {
            throw new NullPointerException(MessageUtils2.getExceptionMessageString(
                  "com.gallarel.form.faces.NULL_PARAMETERS_ERROR", new Object[]{"context"}));
        }

        if (component == null) {
            throw new NullPointerException(MessageUtils2.getExceptionMessageString(
                  "com.gallarel.form.faces.NULL_PARAMETERS_ERROR", new Object[]{"component"}));
        }

        RenderKitUtils.isRenderCurrentComponent(context,component);
        
    	String clientId = component.getClientId(context);
    	assert(clientId != null);
    	Map<String,String> requestMap = context.getExternalContext().getRequestParameterMap();

    	// Runs only when the visible field (name = clientId) was posted. The id comes from the
    	// hidden input; if that input was not posted, requestMap.get returns null and null is
    	// stored.
    	if (requestMap.containsKey(clientId)) {
	    	String newValue = requestMap.get(clientId);
	        String depUUID = requestMap.get(clientId+"Id");
	
	        Map<String,Object> attrProsMap=component.getAttributes();
	        String bindValue=(String)attrProsMap.get("propertyA");
	        
	        // The "#{" check guards the parsing. For "#{doc.dept}", objStr is "doc" and property
	        // is "dept". indexOf finds the first '.', so "#{a.b.c}" gives property "b.c".
	        if (bindValue != null && bindValue.trim().length() > 0 && bindValue.contains("#{")) {
	        	String objStr = bindValue.substring(
	        			bindValue.indexOf("{") + 1, bindValue.indexOf("."));
	        	String property = bindValue.substring(
	        			bindValue.indexOf(".") + 1, bindValue.indexOf("}"));
	        	// If no request attribute has that name, nothing is stored and the method returns
	        	// quietly.
	        	DataObject object = (DataObject)MFormContext.getRequestAttribute(objStr);
	        	if (object != null) {
	        		object.setString(property, newValue);
	        		// The id is stored only when the object's type declares a property named
	        		// property+"Id", for example "deptId". Otherwise only the name is kept.
	        		if (object.getType().getProperty(property + "Id")!=null) {
	        			object.set(property + "Id", depUUID);
		        	}
	        		// The same object is put back under its original name, so later reads of
	        		// objStr see the updated values.
	        		MFormContext.setRequestAttribute(objStr, object);
	        	}
	        }
		}
    }
    
    private void smartclientCode(StringBuffer componentJS,MFacesContext context,MUIComponent component) throws IOException{
    	
        Map<String,Object> map=component.getAttributes();
        // currentValue is the raw expression. Its evaluated result, value, is computed further
        // down and used as the display name.
        String currentValue=(String)map.get("propertyA");
        CustomComponent custComponent = (CustomComponent)component;
        String defaultValue = custComponent.getPropertyB();
        String required=(String) map.get("propertyC");
        String styleClass=(String)map.get("styleClass");
        String onblur=(String)map.get("propertyE");
        
        Boolean isDefaultValue=RenderKitUtils.isDefaultValue(context,component);
    	Boolean isRequired=RenderKitUtils.isRequiredCurrentComponent(context,component);
    	boolean toText=RenderKitUtils.isToTextCurrentComponent(context,component);
    	
    	String defaultValueId=null;
    	String defaultValueName=null;
    	// This path recognises only "#{FormValue.depName}". Any other non-blank default leaves
    	// both defaults null, which disables every default branch below.
    	if(isDefaultValue&&defaultValue!=null&&defaultValue.trim().length()>0){
    		FormValue formValue = new FormValue();
    		if ("#{FormValue.depName}".equals(defaultValue)) {
    			defaultValueId = formValue.getDepId();
    			defaultValueName = formValue.getDepName();
    		}
    	}
		
		String clientId=component.getClientId(context);
		String itemID=RenderKitUtils.getMatrixComponentID(clientId);
		String displayId=RenderKitUtils.getComponentDisplayId(clientId);
		
		String buttonId=clientId+"_button";
		RenderKitUtils.getMatrixComponentID(buttonId);
		RenderKitUtils.getComponentDisplayId(buttonId);
		
		String formProxyId=RenderKitUtils.getFormProxyId(component, context);
		
		ExpressionConverter converter = HelperBeansRegistry.getExpressionConverter();
		String value = (String)converter.getValue(currentValue);
		
		MResponseWriter writer = context.getResponseWriter();
		MResponseWriter jsWriter = context.getJsWriter();
		
	    String width=RenderKitUtils.getComponentStyleAttr(component,"width");
	    // Falls back to 150px when no width is styled. Height may stay null, in which case it is
	    // concatenated as text into the table style.
	    if(width==null || width.trim().length()==0){
	    	width="150px";
	    }
	    String height=RenderKitUtils.getComponentStyleAttr(component,"height");
	    
	    // This id is both the hidden input's id and its request parameter name, matching the
	    // clientId+"Id" parameter that decode reads.
	    String id = clientId + "Id";
		writer.write("<input type='hidden' id='" + id + "'"	+ " name='" + id + "' ");
		// Parses propertyA without the "#{" check that decode uses. It needs a '.' and a '}' in
		// that order; otherwise indexOf returns -1 and substring throws. The value attribute is
		// written even when no id is found, as value="".
		if (currentValue!=null && currentValue.trim().length() > 0) {
        	String objStr = currentValue.substring(
        			currentValue.indexOf("{") + 1, currentValue.indexOf("."));
        	String property = currentValue.substring(
        			currentValue.indexOf(".") + 1, currentValue.indexOf("}"));
        	DataObject object = (DataObject)MFormContext.getRequestAttribute(objStr);
        	String newvalue = null;
        	if (object != null && object.getType().getProperty(property +"Id") != null) {
        		newvalue=RenderKitUtils.convertSpecialCharacter(object.getString(property + "Id"));
        	}
        	writer.append(" value=\""+(newvalue == null ? "" : newvalue)+"\"");
		} else if (isDefaultValue && defaultValue!=null && defaultValue.trim().length() > 0) {
			if(!FacesUtils.isPostBack(context))
			writer.write(" value=\""+RenderKitUtils.convertSpecialCharacter(defaultValueId)+"\"");
		}
	    writer.write("/>");
	    // In text mode the field is shown as plain text, using the evaluated value or else the
	    // default name. The method then returns, so no table, isc item or dialog script is
	    // produced.
	    if(toText){
			String textValue=value;
			if(textValue==null){
				textValue=defaultValueName;
			}
	    	RenderKitUtils.writeISCToTextContent(context,textValue,textValue,component,clientId);
	    	return;
	    }
	    
        // Two cells: the displayId div, which the isc TextItem draws into, and a 20px cell for the
        // picker icon.
        writer.write("<table id='"
    			+ clientId
    			+ "_table' class=\"formCell\" style='width:"+width+";height:"+height+";table-layout:fixed;border-collapse:collapse;border-spacing:0;padding:0;margin:0;display:inline-block;vertical-align:middle;'>");
	    writer.write("<tr>");
	    writer.write("<td style='padding:0;width:100%;height:100%;'>");
	    writer.write("<div id='"+displayId+"' style='width:100%;height:100%;position:relative;' eventProxy='"+formProxyId+"' class='formCell' ></div>" );
		writer.write("</td>");
		writer.write("<td style='width:20px;height:100%;text-align:center;padding:0;'>");
        // When the field cannot be edited, the icon is still written but hidden with display:none.
        // Mobile clients call mSelectDepsH5 and others call mSelectDeps; both receive the visible
        // and hidden ids, so the picker can fill both fields.
        boolean canEdit=RenderKitUtils.canEditableCurrentComponent(context, component);
		if(!toText){
			if(canEdit){
				if(RenderKitUtils.isMobile()){
					writer.write("<img id='"+clientId+"_img' src='matrix/resource/isomorphic/skins/Enterprise/images/matrix/actions/query_advance.png' onclick=\"mSelectDepsH5('"+clientId+"','"+id+"');\"></img>");
				}
				else{
					writer.write("<img id='"+clientId+"_img' src='matrix/resource/isomorphic/skins/Enterprise/images/matrix/actions/query_advance.png' onclick=\"mSelectDeps('"+clientId+"','"+id+"');\"></img>");
				}
			}
			else{
				if(RenderKitUtils.isMobile()){
					writer.write("<img id='"+clientId+"_img' src='matrix/resource/isomorphic/skins/Enterprise/images/matrix/actions/query_advance.png' style=\"display:none;\" onclick=\"mSelectDepsH5('"+clientId+"','"+id+"');\"></img>");
				}
				else{
					writer.write("<img id='"+clientId+"_img' src='matrix/resource/isomorphic/skins/Enterprise/images/matrix/actions/query_advance.png' style=\"display:none;\" onclick=\"mSelectDeps('"+clientId+"','"+id+"');\"></img>");
				}
			}
		}
		writer.write("</td>");
		writer.write("</tr></table>");
		
		// Declares a page-level script variable named after clientId. The item is canEdit:false,
		// so its text changes only through the picker script.
		componentJS.append("<script> var ");
		componentJS.append(clientId);
		componentJS.append("=isc.TextItem.create({");
		componentJS.append("ID:'"+itemID+"',name:'"+clientId+"',");
		componentJS.append("editorType:'TextItem',displayId:'"+displayId+"'");
		// The shown name is the evaluated expression when it is non-blank. Otherwise, on a first
		// render, it is the default name.
		if(value!=null&&value.trim().length()>0){ 
			componentJS.append(",value:\""+RenderKitUtils.convertSpecialCharacter(value)+"\"");
		}else if(isDefaultValue&&defaultValue!=null&&defaultValue.trim().length()>0&&!FacesUtils.isPostBack(context)){
			componentJS.append(",value:\""+RenderKitUtils.convertSpecialCharacter(defaultValueName)+"\"");
		}

		if(isRequired){
		    componentJS.append(",required:true");
		}
		else{
		    componentJS.append(",required:false");
		}
		if(toText){
		    componentJS.append(",toText:true");
		}
		// Worked examples of the style class. Required and editable with styleClass "x" gives "x
		// required"; with the editStr prefix the result is "textItemEdit x required". Required and
		// editable with an empty class gives "textItemEdit textItem required". When not editable,
		// the class is unchanged and no prefix is added.
		if(isRequired&&canEdit){
			if(styleClass==null||styleClass.trim().length()==0){
				styleClass="textItem required";
			}
			else{
				styleClass+=" required";
			}
			
		}
		else if(!isRequired&&canEdit){
			if(styleClass==null||styleClass.trim().length()==0){
				styleClass="textItem textItemEdit";
			}
			else{
				styleClass+=" textItemEdit";
			}
		}
		String editStr="";
		if(canEdit){
			editStr="textItemEdit ";
		}
		if(!FacesUtils.isEmpty(styleClass)){
		    componentJS.append(",textBoxStyle:\""+editStr+styleClass+"\"");
		}
		componentJS.append(",width:'100%',position:'relative',");
		componentJS.append("canEdit:false,autoDraw:false});");

		// Registers the item with the form proxy so the form handles it together with its other
		// fields.
		componentJS.append(formProxyId + ".addField(" + clientId + ");</script>");

	    // The dialog is skipped when getNewRepeatSection is "true", compared case-insensitively.
	    // Otherwise every render emits a window with the fixed ID MSelectDepsDialog, one for each
	    // such field on the page.
	    String flag=context.getExternalContext().getRequestParameterMap().get("getNewRepeatSection");
	    if(!"true".equalsIgnoreCase(flag)){
			
			componentJS.append("<script>isc.Window.create({");
			componentJS.append("ID:'MSelectDepsDialog',");
			componentJS.append("id:'SelectDepsDialog',");
			componentJS.append("name:'SelectDepsDialog',");
			componentJS.append("position:'absolute',");
		    boolean isMobile=RenderKitUtils.isMobile();
		    // Mobile uses a full-width, 600px-high window without auto-centering. Desktop uses a
		    // 60% by 80% window that centres itself.
		    if(isMobile){
		    	componentJS.append("height: '600px',width: '100%',title: '多选部门',");
		    	componentJS.append("autoCenter: false,animateMinimize: false,canDragReposition: false,showHeaderIcon:false,"); 
		    }
		    else{
		    	componentJS.append("height: '80%',width: '60%',title: '多选部门',");
		    	componentJS.append("autoCenter: true,animateMinimize: false,canDragReposition: false,showHeaderIcon:false,"); 
		    }
		    if(isMobile){
			    componentJS.append("showTitle:true,showMinimizeButton:false,showMaximizeButton:false,showCloseButton:false,");
		    }
		    else{
			    componentJS.append("showTitle:true,showMinimizeButton:false,showMaximizeButton:false,howCloseButton:true,");
		    }
			componentJS.append("showModalMask: false,isModal:true,autoDraw: false");
			// The dialog is created hidden; the picker functions named in the icon handlers are
			// what reach it afterwards.
			componentJS.append("});</script><script>MSelectDepsDialog.hide();</script>");
	    }
	    componentJS.append("<script>");
	    // This runs only when the evaluated value is null (blank does not count), a default id was
	    // found, and the request is not a postback. It then sets the hidden input's value through
	    // script as well as through the attribute written earlier.
	    if(value==null&&isDefaultValue&&defaultValueId!=null&&defaultValue!=null&&defaultValue.trim().length()>0&&!FacesUtils.isPostBack(context)){
		    componentJS.append("document.getElementById('" + id + "').value='"+defaultValueId+"'");	//只在非Post请求时使用
	    }
	    componentJS.append("</script>");
    	jsWriter.write(componentJS.toString());

    }
    
    
    private void html5Code(StringBuffer componentJS,MFacesContext context,MUIComponent component) throws IOException{
    	
        Map<String,Object> map=component.getAttributes();
        String currentValue=(String)map.get("propertyA");
        CustomComponent custComponent = (CustomComponent)component;
        String defaultValue = custComponent.getPropertyB();
        String required=(String) map.get("propertyC");
        String styleClass=(String)map.get("styleClass");
        
        Boolean isDefaultValue=RenderKitUtils.isDefaultValue(context,component);
    	Boolean isRequired=RenderKitUtils.isRequiredCurrentComponent(context,component);
    	boolean toText=RenderKitUtils.isToTextCurrentComponent(context,component);
    	
    	String defaultValueId=null;
    	String defaultValueName=null;
    	// Recognises the department, second-level and top-level defaults. Any other default text
    	// leaves the defaults null.
    	if(isDefaultValue&&defaultValue!=null&&defaultValue.trim().length()>0){
    		FormValue formValue = new FormValue();
    		if ("#{FormValue.depName}".equals(defaultValue)) {
    			defaultValueId = formValue.getDepId();
    			defaultValueName = formValue.getDepName();
    		}
      		else if("SecondDepName".equals(defaultValue)){
    			defaultValueId = formValue.getSecondDepId();
    			defaultValueName = formValue.getSecondDepName();
      		}
    		else if ("#{FormValue.topDepName}".equals(defaultValue)) {
    			defaultValueId = formValue.getTopDepId();
    			defaultValueName = formValue.getTopDepName();
    		}
    	}
		
		RenderKitUtils.isToTextCurrentComponent(context,component);
		
		String clientId=component.getClientId(context);
		RenderKitUtils.getMatrixComponentID(clientId);
		RenderKitUtils.getComponentDisplayId(clientId);
		
		String buttonId=clientId+"_button";
		RenderKitUtils.getMatrixComponentID(buttonId);
		RenderKitUtils.getComponentDisplayId(buttonId);
		
		RenderKitUtils.getFormProxyId(component, context);
		
		ExpressionConverter converter = HelperBeansRegistry.getExpressionConverter();
		String value = (String)converter.getValue(currentValue);
		
		MResponseWriter writer = context.getResponseWriter();
		MResponseWriter jsWriter = context.getJsWriter();
		
	    String style=RenderKitUtils.getComponentStyleAttr(component);
	    
	    String id = clientId + "Id";
		writer.write("<input type='hidden' id='" + id + "'"	+ " name='" + id + "' ");
		// newvalue is declared outside the parsing block so a blank stored id can still fall
		// through to the default. Example: the stored id is "", the default is
		// "#{FormValue.depName}", and it is a first render; the hidden input then gets the default
		// department id.
		String newvalue = null;
		if (currentValue!=null && currentValue.trim().length() > 0) {
        	String objStr = currentValue.substring(
        			currentValue.indexOf("{") + 1, currentValue.indexOf("."));
        	String property = currentValue.substring(
        			currentValue.indexOf(".") + 1, currentValue.indexOf("}"));
        	DataObject object = (DataObject)MFormContext.getRequestAttribute(objStr);
        	if (object != null && object.getType().getProperty(property +"Id") != null) {
        		newvalue=RenderKitUtils.convertSpecialCharacter(object.getString(property + "Id"));
        	}
		}
		
		if (newvalue!=null && newvalue.trim().length() > 0) {
    		writer.append(" value=\""+newvalue+"\"");
		}
		else if (isDefaultValue && defaultValue!=null && defaultValue.trim().length() > 0) {
			if(!FacesUtils.isPostBack(context))
				writer.write(" value=\""+RenderKitUtils.convertSpecialCharacter(defaultValueId)+"\"");
		}
		writer.write("/>");
	    if(toText){
			String textValue=value;
			if(textValue==null){
				textValue=defaultValueName;
			}
	    	RenderKitUtils.writeISCToTextContent(context,textValue,textValue,component,clientId);
	    	return;
	    }
	    
	    // If this check is false, the wrapper is still written but hidden with display:none.
	    Boolean rendered=RenderKitUtils.isRenderCurrentComponent(context,component);
	    StringBuffer popupSelectHtml=new StringBuffer();
	    popupSelectHtml.append("<div class=\"");
	    popupSelectHtml.append("col-md-12 ");
	    popupSelectHtml.append("input-group");
		popupSelectHtml.append("\" ");
		popupSelectHtml.append(" id=\"");
		popupSelectHtml.append(clientId);
		popupSelectHtml.append("_div\"");
	    popupSelectHtml.append("style=\"display:inline-table;vertical-align:middle;");
	    if(!rendered){
	    	popupSelectHtml.append(" display: none; ");
	    }
	    String width=RenderKitUtils.getComponentStyleAttr(component,"width");
	    if(width==null || width.trim().length()==0){
	    	popupSelectHtml.append("width:150px;");
	    }
	    // The height is stripped only on an exact text match. With style
	    // "width:200px;height:80px;" and height "80px", the result is "width:200px;". "height:
	    // 80px;" with a space would stay.
	    if(style!=null&&style.trim().length()>0&&!"null".equals(style.trim())){
	    	// 去掉高度，保证TextArea能布满整个窗口
		    String height=RenderKitUtils.getComponentStyleAttr(component,"height");
		    if(height!=null&&height.trim().length()>0&&!"null".equals(height.trim())){
		    	String heightStr="height:"+height+";";
		    	style=style.replace(heightStr, "");
		    }
	    	popupSelectHtml.append(style);
	    }
	    popupSelectHtml.append(" \"> ");
	    popupSelectHtml.append("<textarea id=\"");
	    popupSelectHtml.append(clientId);
	    popupSelectHtml.append("\" name=\"");
	    popupSelectHtml.append(clientId);
	    popupSelectHtml.append("\" ");
	    popupSelectHtml.append("type=\"text\" ");
	    if(isRequired!=null && isRequired){
	    	popupSelectHtml.append("required ");
	    }
	    popupSelectHtml.append("class=\"");
		// "form-control " is prepended unless styleClass already contains it with a trailing
		// space. So "form-control big" is kept as is, while "big form-control" also receives the
		// prefix.
		if(!FacesUtils.isEmpty(styleClass)){
			if(!styleClass.contains("form-control ")){
				popupSelectHtml.append("form-control ");
			}
			popupSelectHtml.append(styleClass+" ");
		}else{//如果styleClass为空直接添加
			popupSelectHtml.append("form-control ");
		}
		popupSelectHtml.append("has-feedback-right ");
		popupSelectHtml.append("\" ");
		popupSelectHtml.append("style=\" resize:none;");
	    boolean canEdit=RenderKitUtils.canEditableCurrentComponent(context, component);
		// A required field gets a light-yellow background whether or not it is editable. An
		// editable optional field gets white, and any other field gets no background.
		if(isRequired){
	    	popupSelectHtml.append("height:100%;width:100%;background-color: rgb(253, 253, 219);\"");
	    }
	    else if(canEdit){
	    	popupSelectHtml.append("height:100%;width:100%;background-color: #fff;\"");
	    }
		else{
	    	popupSelectHtml.append("height:100%;width:100%;\"");
		}
		// The same value-or-default choice is written twice: as a value attribute here and as the
		// textarea body below, and the body is what a textarea displays.
		if(value!=null && value.trim().length()>0){
			popupSelectHtml.append("value=\""+RenderKitUtils.convertSpecialCharacter(value)+"\"");
		}else if(isDefaultValue&&defaultValue!=null && defaultValue.trim().length()>0&&!FacesUtils.isPostBack(context)){
			popupSelectHtml.append("value=\""+RenderKitUtils.convertSpecialCharacter(defaultValueName)+"\" ");
		}
		String onblur=(String)map.get("propertyE");
		if(onblur!=null && onblur.trim().length()>0){
			popupSelectHtml.append(" onblur=\""+onblur+"\" ");
		}
		popupSelectHtml.append("readOnly=\"true\">");
		if(value!=null && value.trim().length()>0){
			popupSelectHtml.append(RenderKitUtils.convertSpecialCharacter(value));
		}else if(isDefaultValue&&defaultValue!=null && defaultValue.trim().length()>0&&!FacesUtils.isPostBack(context)){
			popupSelectHtml.append(RenderKitUtils.convertSpecialCharacter(defaultValueName));
		}
		popupSelectHtml.append("</textarea>");
		popupSelectHtml.append("<span class=\"input-group-addon addon-udSelect udSelect ");
		popupSelectHtml.append("\" ");
		// A non-editable field only gets readOnly on the span. The onclick handler that opens
		// mSelectDeps is attached in every case.
		if(!canEdit){
			popupSelectHtml.append(" readOnly='true' ");
		}
		popupSelectHtml.append(" id=\"");
		popupSelectHtml.append(clientId);
		popupSelectHtml.append("_btn\" ");
		popupSelectHtml.append(" "+" onclick=\"mSelectDeps('"+clientId+"','"+ id+ "')\" >");
		popupSelectHtml.append("<i class=\"fa fa-sitemap");
		popupSelectHtml.append("\" style=\"padding: 0 0.5px;\">");
		popupSelectHtml.append("</i>");
		// The clear button passes only clientId to Matrix.clearPopupSelectData.
		popupSelectHtml.append("</span><span class=\"input-data__clear\" id=\"").append(clientId).append("_clear\"");
		popupSelectHtml.append(" onclick=\"Matrix.clearPopupSelectData('").append(clientId).append("')\" ");
		popupSelectHtml.append(" >\u00d7</span>");
	    popupSelectHtml.append("</div>");

	    writer.write(popupSelectHtml.toString());
	    
	    componentJS.append("<script>\n");
	    // This uses the same condition as the isc path: a null evaluated value, a recognised
	    // default, and a first render. Under it, the hidden input is set again through script.
	    if(value==null&&isDefaultValue&&defaultValueId!=null&&defaultValue!=null&&defaultValue.trim().length()>0&&!FacesUtils.isPostBack(context)){
	    	componentJS.append("document.getElementById('" + id + "').value='"+defaultValueId+"';");	//只在非Post请求时使用
	    }
	    componentJS.append("</script>");
    	jsWriter.write(componentJS.toString());
    } 

}
