/*
 * Renders and decodes a user-picker form field that shows a user's name and keeps the matching
 * user id in a hidden input named after the client id plus "Id". encodeBegin writes nothing for
 * Ajax requests and otherwise builds either HTML5 markup or a SmartClient TextItem script, passing
 * one StringBuffer that the chosen method fills and sends to the JS writer. Both render paths read
 * the binding expression in attribute "propertyA", of the form #{object.property}, and look up the
 * DataObject stored as a request attribute under that object name. decode reverses this, writing
 * the posted name into the property and the posted id into "<property>Id" when the type declares
 * it. On a first, non-postback render, an empty field shows the current user taken from FormValue.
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
 * The render methods keep the default id and name in local variables for each render. They are
 * assigned only when the default expression is exactly "#{FormValue.userName}", so in every other
 * case they stay null.
 */
public class UsersSelectRRender extends BaseRenderer {

  /**
   * Skips all output on Ajax requests, so an Ajax refresh leaves the existing field untouched;
   * otherwise the render mode decides which builder fills componentJS, and that builder writes the
   * buffer itself.
   */
  @Override
  public void encodeBegin(MFacesContext context, MUIComponent component) throws IOException {

    if (AjaxUtils.isAjaxRequest(context)) {
      return;
    }
    RenderKitUtils.isRenderCurrentComponent(context, component);

    StringBuffer componentJS = new StringBuffer();
    if (RenderKitUtils.isHtml5(context)) {
      html5Code(componentJS, context, component);
    } else {
      smartclientCode(componentJS, context, component);
    }
  }

  @Override
  public void decode(MFacesContext context, MUIComponent component) {
    // Null arguments fail fast with a localized message instead of failing later on a dereference.
    if (context == null) {
      throw new NullPointerException(
          MessageUtils2.getExceptionMessageString("com.gallarel.form.faces.NULL_PARAMETERS_ERROR",
              new Object[] { "context" }));
    }

    if (component == null) {
      throw new NullPointerException(
          MessageUtils2.getExceptionMessageString("com.gallarel.form.faces.NULL_PARAMETERS_ERROR",
              new Object[] { "component" }));
    }

    // A component that is not rendered posts no fields, so its bound object is left unchanged.
    Boolean rendered = RenderKitUtils.isRenderCurrentComponent(context, component);
    if (!rendered) {
      return;
    }

    String clientId = component.getClientId(context);
    assert (clientId != null);

    Map<String, String> requestMap = context.getExternalContext().getRequestParameterMap();

    // The visible input carries the client id as its name and the hidden input carries the client
    // id plus "Id"; without the name parameter nothing is written back, even if an id was posted.
    if (requestMap.containsKey(clientId)) {
      String newValue = requestMap.get(clientId);
      String userId = requestMap.get(clientId + "Id");
      Map<String, Object> attrProsMap = component.getAttributes();
      String bindValue = (String) attrProsMap.get("propertyA");

      // The binding must look like #{object.property}; a value without "." or "}" after "#{" makes
      // the substring calls throw.
      if (bindValue != null && bindValue.trim().length() > 0 && bindValue.contains("#{")) {
        // Example: "#{order.manager}" gives objStr "order" and property "manager"; for "#{a.b.c}"
        // the property is "b.c", because the first "." and the first "}" are used.
        String objStr = bindValue.substring(bindValue.indexOf("{") + 1, bindValue.indexOf("."));
        String property = bindValue.substring(bindValue.indexOf(".") + 1, bindValue.indexOf("}"));

        DataObject object = (DataObject) MFormContext.getRequestAttribute(objStr);
        if (object != null) {
          object.setString(property, newValue);

          // The id is stored only when the SDO type declares a companion "<property>Id" property,
          // e.g. "managerId"; otherwise only the name is saved.
          if (object.getType().getProperty(property + "Id") != null) {
            object.set(property + "Id", userId);
          }
          // Stores the updated object back under the same request attribute name so later
          // processing in the request sees it.
          MFormContext.setRequestAttribute(objStr, object);
        }
      }
    }


  }


  /**
   * Builds the SmartClient version: a hidden id input and a table holding a display div and a
   * picker icon go to the response writer, while the TextItem definition, the shared dialog and
   * the default-id script are collected in componentJS and written to the JS writer at the end.
   */
  private void smartclientCode(StringBuffer componentJS, MFacesContext context,
      MUIComponent component) throws IOException {

    Map<String, Object> map = component.getAttributes();
    String currentValue = (String) map.get("propertyA");

    String required = (String) map.get("propertyC");
    String styleClass = (String) map.get("styleClass");
    String onblur = (String) map.get("propertyE");

    CustomComponent custComponent = (CustomComponent) component;
    String defaultValue = custComponent.getPropertyB();
    Boolean isDefaultValue = RenderKitUtils.isDefaultValue(context, component);

    Boolean isRequired = RenderKitUtils.isRequiredCurrentComponent(context, component);
    boolean toText = RenderKitUtils.isToTextCurrentComponent(context, component);

    // Both defaults stay null unless default values are enabled for this component and propertyB
    // is exactly "#{FormValue.userName}", so any other default expression shows no default user.
    String defaultValueId = null;
    String defaultValueName = null;
    if (isDefaultValue && defaultValue != null && defaultValue.trim().length() > 0) {
      FormValue formValue = new FormValue();
      if ("#{FormValue.userName}".equals(defaultValue)) {
        defaultValueId = formValue.getUserId();
        defaultValueName = formValue.getUserName();
      }
    }
    String clientId = component.getClientId(context);


    String itemID = RenderKitUtils.getMatrixComponentID(clientId);
    String displayId = RenderKitUtils.getComponentDisplayId(clientId);


    String buttonId = clientId + "_button";
    RenderKitUtils.getMatrixComponentID(buttonId);
    RenderKitUtils.getComponentDisplayId(buttonId);
    RenderKitUtils.isToTextCurrentComponent(context, component);

    String formProxyId = RenderKitUtils.getFormProxyId(component, context);


    ExpressionConverter converter = HelperBeansRegistry.getExpressionConverter();
    // value is the evaluated binding, i.e. the user name currently held by the bound object.
    String value = (String) converter.getValue(currentValue);

    MResponseWriter writer = context.getResponseWriter();
    MResponseWriter jsWriter = context.getJsWriter();


    String id = clientId + "Id";
    // The tag is left open so a value attribute can be added before it is closed.
    writer.write("<input type='hidden' id='" + id + "' name='" + id + "' ");

    // A bound field takes its id only from the object's "<property>Id" property, writing an empty
    // value when that is missing; the default user id is used only for an unbound field on a first
    // render.
    if (currentValue != null && currentValue.trim().length() > 0) {
      String objStr = currentValue.substring(currentValue.indexOf("{") + 1, currentValue.indexOf("."));
      String property =
          currentValue.substring(currentValue.indexOf(".") + 1, currentValue.indexOf("}"));

      DataObject object = (DataObject) MFormContext.getRequestAttribute(objStr);
      String newvalue = null;
      if (object != null && object.getType().getProperty(property + "Id") != null) {
        newvalue = RenderKitUtils.convertSpecialCharacter(object.getString(property + "Id"));
      }
      writer.append(" value=\"" + (newvalue == null ? "" : newvalue) + "\"");
    } else if (defaultValueId != null && defaultValueId.trim().length() > 0
        && !FacesUtils.isPostBack(context)) {
      writer.write(" value=\"" + RenderKitUtils.convertSpecialCharacter(defaultValueId) + "\"");

    }
    writer.write("/>");

    // In text-only mode the hidden input is still written, then the name (or the default name when
    // the binding evaluates to null) is shown as read-only text and no editor, dialog or script
    // follows.
    if (toText) {
      String textValue = value;
      if (textValue == null) {
        textValue = defaultValueName;
      }
      RenderKitUtils.writeISCToTextContent(context, textValue, textValue, component, clientId);
      return;
    }

    String width = RenderKitUtils.getComponentStyleAttr(component, "width");
    // Without a width in the component style the table is 150px wide.
    if (width == null || width.trim().length() == 0) {
      width = "150px";
    }
    String height = RenderKitUtils.getComponentStyleAttr(component, "height");

    writer.write("<table id='" + clientId
        + "_table' class=\"formCell\" style='width:" + width + ";height:" + height
        + ";table-layout:fixed;border-collapse:collapse;border-spacing:0;padding:0;margin:0;display:inline-block;vertical-align:middle;'>");

    writer.write("<tr>");

    writer.write("<td style='padding:0;width:100%;height:100%;'>");
    writer.write(
        "<div id='" + displayId + "' style='width:100%;height:100%;position:relative;' eventProxy='"
            + formProxyId + "' class='formCell' >");
    writer.write("</div>");
    writer.write("</td>");

    writer.write("<td style='width:20px;height:100%;text-align:center;padding:0;'>");
    // Picker icons for non-editable fields are still written but hidden with display:none; mobile
    // clients get mSelectUsersH5 and others mSelectUsers, each given the client id and the hidden
    // input id.
    boolean canEdit = RenderKitUtils.canEditableCurrentComponent(context, component);
    
        if(!toText){
      	if(canEdit){
      		if(RenderKitUtils.isMobile()){
      			writer.write("<img  id='" + clientId
      	          + "_img' src='matrix/resource/isomorphic/skins/Enterprise/images/matrix/actions/query_advance.png' onclick=\"mSelectUsersH5('"
      	          + clientId + "','" + id + "');\"></img>");
        	}else{
        		writer.write("<img  id='" + clientId
        	    	      + "_img' src='matrix/resource/isomorphic/skins/Enterprise/images/matrix/actions/query_advance.png' onclick=\"mSelectUsers('"
        	    	      + clientId + "','" + id + "');\"></img>");
        	}
      	}else{
      		if(RenderKitUtils.isMobile()){
      			writer.write("<img  id='" + clientId
      	          + "_img' src='matrix/resource/isomorphic/skins/Enterprise/images/matrix/actions/query_advance.png'  style=\"display:none;\" onclick=\"mSelectUsersH5('"
      	          + clientId + "','" + id + "');\"></img>");
        	}else{
        		 writer.write("<img  id='" + clientId
        	    	      + "_img' src='matrix/resource/isomorphic/skins/Enterprise/images/matrix/actions/query_advance.png'  style=\"display:none;\" onclick=\"mSelectUsers('"
        	    	      + clientId + "','" + id + "');\"></img>");
        	}
      	}
   
    }
    
    writer.write("</td></tr></table>");

    // Declares a global JS variable named after the client id, so the client id must be usable as
    // a JavaScript identifier.
    componentJS.append("<script> var ");
    componentJS.append(clientId);
    componentJS.append("=isc.TextItem.create({");
    componentJS.append("ID:'" + itemID + "',name:'" + clientId + "',");
    componentJS.append("editorType:'TextItem',displayId:'" + displayId + "'");

    // The displayed name is read straight from the bound object's property; on a first,
    // non-postback render with no bound value, the default user name is shown instead.
    if (value != null && value.trim().length() > 0) {
      String objStr = currentValue.substring(currentValue.indexOf("{") + 1, currentValue.indexOf("."));
      String property =
          currentValue.substring(currentValue.indexOf(".") + 1, currentValue.indexOf("}"));

      DataObject object = (DataObject) MFormContext.getRequestAttribute(objStr);
      String newvalue = null;
      if (object != null) {
        newvalue = RenderKitUtils.convertSpecialCharacter(object.getString(property));
      }

      componentJS.append(",value:\"" + newvalue + "\"");
    } else if (defaultValueName != null && defaultValueName.trim().length() > 0
        && !FacesUtils.isPostBack(context)) {
      componentJS.append(",value:\"" + RenderKitUtils.convertSpecialCharacter(defaultValueName)
          + "\"");
    }
    if (isRequired) {
      componentJS.append(",required:true");
    } else {
      componentJS.append(",required:false");
    }
    if (toText) {
      componentJS.append(",toText:true");
    }
    // Editable fields get a required or edit marker class, e.g. a required field with no
    // styleClass gets "textItem required" and one with "wide" gets "wide required"; non-editable
    // fields keep styleClass as given.
    if (isRequired && canEdit) {
      if (styleClass == null || styleClass.trim().length() == 0) {
        styleClass = "textItem required";
      } else {
        styleClass = styleClass + " required";
      }
    } else if (!isRequired && canEdit) {
      if (styleClass == null || styleClass.trim().length() == 0) {
        styleClass = "textItem textItemEdit";
      } else {
        styleClass = styleClass + " textItemEdit";
      }
    }

    if (!FacesUtils.isEmpty(styleClass)) {
      componentJS.append(",textBoxStyle:\"" + styleClass + "\"");
    }

    // The literal string "null" counts as no blur handler.
    if (onblur != null && onblur.trim().length() > 0 && !"null".equals(onblur)) {
      componentJS.append(",blur:'" + onblur + "'");
    }

    componentJS.append(",width:'100%',position:'relative',");
    // canEdit:false keeps the SmartClient text box read-only, so a name can only be set through
    // the picker dialog.
    componentJS.append("canEdit:false,autoDraw:false});");

    // Registers the item with the form proxy found earlier, whose id is also set as eventProxy on
    // the display div.
    componentJS.append(formProxyId + ".addField(" + clientId + ");</script>");

    String flag = context.getExternalContext().getRequestParameterMap().get("getNewRepeatSection");

    // The selection window has the fixed ID 'MSelectUsersDialog' and is shared by every picker on
    // the page; it is not defined when the request parameter getNewRepeatSection is "true" in any
    // letter case.
    if (!"true".equalsIgnoreCase(flag)) {
      componentJS.append("<script>isc.Window.create({");
      componentJS.append("ID:'MSelectUsersDialog',");
      componentJS.append("id:'SelectUsersDialog',");
      componentJS.append("name:'SelectUsersDialog',");
      componentJS.append("position:'absolute',");

      boolean isMobile = RenderKitUtils.isMobile();
      // Mobile clients get a full-width, non-centered window without a close button; others get a
      // centered 70% by 80% window with a close button.
      if (isMobile) {
        componentJS.append("height: '600px',width: '100%',title: '多选用户',");
        componentJS.append(
            "autoCenter: false,animateMinimize: false,canDragReposition: false,showHeaderIcon:false,");
      } else {
        componentJS.append("height: '80%',width: '70%',title: '多选用户',");
        componentJS.append(
            "autoCenter: true,animateMinimize: false,canDragReposition: false,showHeaderIcon:false,");
      }

      if (isMobile) {
        componentJS.append(
            "showTitle:true,showMinimizeButton:false,showMaximizeButton:false,showCloseButton:false,");
      } else {
        componentJS.append(
            "showTitle:true,showMinimizeButton:false,showMaximizeButton:false,showCloseButton:true,");
      }

      // The window is modal but starts hidden and is not drawn until the picker opens it.
      componentJS.append("showModalMask: false,isModal:true,autoDraw: false});");
      componentJS.append("MSelectUsersDialog.hide();</script>");
    }

    componentJS.append("<script>");
    // When the binding evaluates to null, the default user id is also set on the hidden input from
    // script on a first render.
    if (value == null && defaultValueId != null && defaultValueId.trim().length() > 0
        && !FacesUtils.isPostBack(context)) {
      componentJS.append("document.getElementById('" + id + "').value='" + defaultValueId + "'");
    }
    componentJS.append("</script>");
    jsWriter.write(componentJS.toString());

  }

  /**
   * Builds the HTML5 version: a hidden id input, then an input-group div holding a read-only text
   * input, a picker button and a clear button, followed by a script that fills in the default id;
   * both the dialog and the TextItem script are left out here.
   */
  private void html5Code(StringBuffer componentJS, MFacesContext context, MUIComponent component) throws IOException {
        Map<String, Object> map = component.getAttributes();
        String currentValue = (String) map.get("propertyA");


        CustomComponent custComponent = (CustomComponent) component;
        String defaultValue = custComponent.getPropertyB();
        String required = (String)map.get("propertyC");

        String styleClass = (String) map.get("styleClass");
    Boolean isDefaultValue = RenderKitUtils.isDefaultValue(context, component);
    Boolean isRequired = RenderKitUtils.isRequiredCurrentComponent(context, component);
    boolean toText = RenderKitUtils.isToTextCurrentComponent(context, component);
    Boolean rendered = RenderKitUtils.isRenderCurrentComponent(context, component);

    String defaultValueId = null;
    String defaultValueName = null;
    if (isDefaultValue && defaultValue != null && defaultValue.trim().length() > 0) {
      FormValue formValue = new FormValue();
      if ("#{FormValue.userName}".equals(defaultValue)) {
        defaultValueId = formValue.getUserId();
        defaultValueName = formValue.getUserName();
      } 
    }
    RenderKitUtils.isToTextCurrentComponent(context, component);

    String clientId = component.getClientId(context);

    RenderKitUtils.getMatrixComponentID(clientId);
    RenderKitUtils.getComponentDisplayId(clientId);

    String buttonId = clientId + "_button";
    RenderKitUtils.getMatrixComponentID(buttonId);
    RenderKitUtils.getComponentDisplayId(buttonId);

    String style = RenderKitUtils.getComponentStyleAttr(component);

    RenderKitUtils.getFormProxyId(component, context);

    ExpressionConverter converter = HelperBeansRegistry.getExpressionConverter();
    String value = (String) converter.getValue(currentValue);

    MResponseWriter writer = context.getResponseWriter();
    MResponseWriter jsWriter = context.getJsWriter();


    String id = clientId + "Id";
    writer.write("<input type='hidden' id='" + id + "' name='" + id + "' ");

    String newvalue = null;
    // The hidden input's id comes only from the bound object's "<property>Id" property, passed
    // through convertSpecialCharacter.
    if (currentValue != null && currentValue.trim().length() > 0) {
      String objStr = currentValue.substring(currentValue.indexOf("{") + 1, currentValue.indexOf("."));
      String property =
          currentValue.substring(currentValue.indexOf(".") + 1, currentValue.indexOf("}"));

      DataObject object = (DataObject) MFormContext.getRequestAttribute(objStr);
      if (object != null && object.getType().getProperty(property + "Id") != null) {
        newvalue = RenderKitUtils.convertSpecialCharacter(object.getString(property + "Id"));
      }
    }

    // An empty stored id falls back to the default user id on a first render; defaultValueName and
    // defaultValueId are always set together, so testing the name also tests that the id exists.
    if (newvalue != null && newvalue.trim().length() > 0) {
      writer.append(" value=\"" + newvalue + "\"");
    } else if (isDefaultValue && defaultValueName != null && defaultValueName.trim().length() > 0
        && !FacesUtils.isPostBack(context)) {
      writer.write(" value=\"" + RenderKitUtils.convertSpecialCharacter(defaultValueId) + "\"");
    }
    writer.write("/>");
    // Text-only mode keeps the hidden input and shows the name, or the default name when the
    // binding evaluates to null, as read-only text instead of the input group.
    if (toText) {
      String textValue = value;
      if (textValue == null) {
        textValue = defaultValueName;
      }
      RenderKitUtils.writeISCToTextContent(context, textValue, textValue, component, clientId);
      return;
    }

    StringBuffer popupSelectHtml = new StringBuffer();
    popupSelectHtml.append("<div class=\"");

    popupSelectHtml.append("col-md-12 ");


    popupSelectHtml.append("input-group ");
    if (!FacesUtils.isEmpty(styleClass)) {
      popupSelectHtml.append(styleClass + " ");
    }
    popupSelectHtml.append("\" ");
    popupSelectHtml.append(" id=\"");
    popupSelectHtml.append(clientId);
    popupSelectHtml.append("_div\"");
    popupSelectHtml.append("style=\"display:inline-table;vertical-align:middle;");
    // For a non-rendered component, display:none is appended after display:inline-table so it
    // takes effect and the div stays in the page but is hidden.
    if (!rendered) {
      popupSelectHtml.append(" display: none; ");
    }
    // A 150px width is added only when the component style has no width; a set width reaches the
    // div through the style string below.
    String width = RenderKitUtils.getComponentStyleAttr(component, "width");
    if (width == null || width.trim().length() == 0) {
      popupSelectHtml.append("width:150px;");
    }
    // The component style is copied with its height declaration removed, e.g.
    // "width:200px;height:30px;" with height "30px" becomes "width:200px;"; this works only when
    // the declaration is written exactly as "height:<value>;".
    if (style != null && style.trim().length() > 0 && !"null".equals(style.trim())) {
      String height = RenderKitUtils.getComponentStyleAttr(component, "height");
      if (height != null && height.trim().length() > 0 && !"null".equals(height.trim())) {
        style = style.replace("height:" + height + ";", "");
      }
      popupSelectHtml.append(style);
    }
    popupSelectHtml.append("\"> ");

    popupSelectHtml.append("<input id=\"");
    popupSelectHtml.append(clientId);
    popupSelectHtml.append("\" name=\"");
    popupSelectHtml.append(clientId);
    popupSelectHtml.append("\" ");
    popupSelectHtml.append("type=\"text\" ");

    if(isRequired){
      popupSelectHtml.append("required ");
    }
    popupSelectHtml.append("class=\"");
    popupSelectHtml.append("form-control ");
    popupSelectHtml.append("has-feedback-right ");


    popupSelectHtml.append("\" ");

    popupSelectHtml.append("style=\" ");

    boolean canEdit = RenderKitUtils.canEditableCurrentComponent(context, component);
	// Required fields get a pale yellow background whether or not they are editable; editable
	// optional fields get white, and read-only optional fields keep the default.
	if(isRequired){
		popupSelectHtml.append(
		  	          "height:100%;width:100%;background-color: rgb(253, 253, 219);\"");
		   
	}else{
		if(canEdit){
			popupSelectHtml.append(
		  	          "height:100%;width:100%;background-color: #fff;\"");
			   
		}else{
			popupSelectHtml.append(
		  	          "height:100%;width:100%;\"");
		}
	}

    // The visible text shows the evaluated binding; on a first render with no bound value it shows
    // the default user name.
    if (value != null && value.trim().length() > 0) {
      popupSelectHtml.append(" value=\"" + RenderKitUtils.convertSpecialCharacter(value) + "\"");
    } else if (isDefaultValue && defaultValueName != null && defaultValueName.trim().length() > 0
        && !FacesUtils.isPostBack(context)) {
      popupSelectHtml.append(" value=\"" + RenderKitUtils.convertSpecialCharacter(defaultValueName)
          + "\"");
    }

    String onblur = (String) map.get("propertyE");
    if (onblur != null && onblur.trim().length() > 0) {
      popupSelectHtml.append(" onblur=\"" + onblur + "\" ");
    }

    // The text input is always readOnly, so the name changes only through the picker or the clear
    // button.
    popupSelectHtml.append("readOnly=\"true\">");

    popupSelectHtml.append("<span class=\"input-group-addon addon-udSelect udSelect \" ");
    // A read-only field still gets the picker button with its onclick handler; it only carries a
    // readOnly attribute. The button always calls mSelectUsers, even on mobile.
    if (!canEdit) {
      popupSelectHtml.append(" readOnly='true' ");
    }
    popupSelectHtml.append(" id=\"");
    popupSelectHtml.append(clientId);
    popupSelectHtml.append("_btn\" ");

    popupSelectHtml
        .append("  onclick=\"mSelectUsers('" + clientId + "','" + id + "');\" >");

    popupSelectHtml.append("<i class=\"fa fa-group\" >");
    popupSelectHtml.append("</i>");
    popupSelectHtml.append("</span>");

    // The clear button passes only the client id to Matrix.clearPopupSelectData.
    popupSelectHtml.append(
        "<span class=\"input-data__clear\" id=\"" + clientId + "_clear\" onclick=\"Matrix.clearPopupSelectData('"
            + clientId + "')\"  >\u00d7</span>");

    popupSelectHtml.append("</div>");
    writer.write(popupSelectHtml.toString());

    componentJS.append("<script>\n");
    // As in the SmartClient path, a first render whose binding evaluates to null also sets the
    // default user id on the hidden input from script.
    if (value == null && defaultValueId != null && defaultValueId.trim().length() > 0
        && !FacesUtils.isPostBack(context)) {
      componentJS.append("document.getElementById('" + id + "').value='" + defaultValueId + "';");
    }
    componentJS.append("</script>");
    jsWriter.write(componentJS.toString());
    
  }
}
