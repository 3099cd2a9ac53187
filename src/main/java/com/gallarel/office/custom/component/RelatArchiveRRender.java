/*
 * Renders the runtime related archive field and writes the chosen document back on postback.
 * encodeBegin writes a hidden input named by the client id plus "Url" to the response writer, then
 * a one-row table. When the field is read-only it writes only a link that opens the stored URL,
 * and no script. When editable, it writes a query image that opens a shared dialog, and a link
 * with a fixed label, then sends script to the JS writer. That script builds the read-only
 * TextItem, the dialog window and the dialog's close callback, which copies the chosen title and
 * URL into the field and the hidden input. decode reads both posted values and stores them on the
 * request DataObject named in the binding, under the property and the property plus "Url".
 */
package com.gallarel.office.custom.component;

import com.gallarel.form.api.MFormContext;
import com.gallarel.form.core.HelperBeansRegistry;
import com.gallarel.form.core.el.ExpressionConverter;
import com.gallarel.form.core.util.FacesUtils;
import com.gallarel.form.faces.util.MessageUtils2;
import com.gallarel.form.render.abstracts.BaseRenderer;
import com.gallarel.form.render.util.RenderKitUtils;

import commonj.sdo.DataObject;

import java.io.IOException;
import java.util.Map;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MResponseWriter;

/**
 * Runtime renderer for the related archive component: a read-only text item with
 * a hidden URL field and a dialog for choosing the related document.
 */
public class RelatArchiveRRender extends BaseRenderer {

    @Override
    public void encodeBegin(MFacesContext context, MUIComponent component) throws IOException {
        StringBuffer componentJS = new StringBuffer();
        Map<String,Object> map=component.getAttributes();
        // propertyA holds the binding expression, propertyB the default value and propertyC the
        // required flag, which counts only when it equals "true".
        String currentValue=(String)map.get("propertyA");
        String defaultValue=(String)map.get("propertyB");
        String required = (String) map.get("propertyC");
        String styleClass=(String)map.get("styleClass");

        String clientId=component.getClientId(context);
        String itemID=RenderKitUtils.getMatrixComponentID(clientId);
        String displayId=RenderKitUtils.getComponentDisplayId(clientId);
        String buttonId = clientId+"_button";
        RenderKitUtils.getMatrixComponentID(buttonId);
        RenderKitUtils.getComponentDisplayId(buttonId);
        // This flag chooses between the read-only layout and the editable layout with dialog
        // script.
        boolean canEdit = RenderKitUtils.canEditableCurrentComponent(context, component);
        
        String formProxyId = RenderKitUtils.getFormProxyId(component, context); 
        
        ExpressionConverter converter = HelperBeansRegistry.getExpressionConverter();
        // The displayed title is the evaluated binding, while the hidden URL is read straight from
        // the bound object below.
        String value=(String)converter.getValue(currentValue);
        MResponseWriter writer=context.getResponseWriter();
        MResponseWriter jsWriter=context.getJsWriter();
        //hidden field holding the URL of the related document, as stored and posted back (relative to the web context)
        String relativeURLID = clientId+"Url";
        writer.write("<input type='hidden' id='"+relativeURLID+"' name='"+relativeURLID+"' ");
        // The binding is parsed only if a '.' follows the first '{' and a '}' follows the first
        // '.'. For "#{doc.archive}", objStr is substring(2,5) = "doc" and property is
        // substring(6,13) = "archive", so the value comes from doc's "archiveUrl" property.
        if(currentValue!=null && currentValue.trim().length()>0 && currentValue.contains("#{")
                && currentValue.indexOf(".")>currentValue.indexOf("{") && currentValue.indexOf("}")>currentValue.indexOf(".")){
            String objStr = currentValue.substring(currentValue.indexOf("{")+1, currentValue.indexOf("."));
            String property = currentValue.substring(currentValue.indexOf(".")+1, currentValue.indexOf("}"));
            DataObject object = (DataObject)MFormContext.getRequestAttribute(objStr);
            String newvalue = null;
            // The type is checked for the Url property before getString, so a bound object without
            // one leaves the value empty.
            if(object!=null && object.getType().getProperty(property+"Url")!=null){
                newvalue = RenderKitUtils.convertSpecialCharacter(object.getString(property+"Url"));
            }
            // The value attribute is written only when the binding parses; otherwise the hidden
            // input carries no value.
            writer.append(" value=\""+(newvalue == null ? "" : newvalue)+"\"");
        }
        writer.write("/>");
        
        //TextItem position,display DIV.
        writer.write("<table id='" + clientId + "_table' style='width:90%;height:22px;table-layout:fixed;border-collapse:collapse;border-spacing:0;padding:0;margin:0;'>");
        writer.write("<tr>");
        // Only the editable layout has the display div, which the TextItem script targets through
        // displayId and eventProxy.
        if(canEdit){   
            writer.write("<td style='padding:0;width:" +88+ "%;height:100%;'>");
        writer.write("<div id='"+displayId+"' style='width:100%;height:100%' eventProxy='"+formProxyId+"' ></div>");
        writer.write("</td>");
        }
      //exButtons area.
            if(value!=null && value.trim().length()>0){
                writer.write("<td style='width:40px;height:100%;text-align:center;padding:0;'>");
            }else{
                writer.write("<td style='width:20px;height:100%;text-align:center;padding:0;'>");
            }

        // In read-only mode the link shows the escaped title and calls readRelativeArchive with
        // the hidden input's id; componentJS stays empty, so the JS writer receives an empty
        // string.
        if(!canEdit){
            if(value!=null && value.trim().length()>0){
                writer.write("<a  id='"+clientId+"URL' style='width:100px;height:22px;TEXT-DECORATION: none;cursor: pointer;' onclick=\"readRelativeArchive('"+relativeURLID+"');\">");
                writer.write(escapeHtml(value)+"</a>");
            }
            writer.write("</div></td></tr></table>");
        }
        else{
            // Clicking stores this field's client id and its hidden input's id in the page globals
            // relativeArchiveId and relativeArchiveUrl, then shows the shared dialog; the close
            // callback reads both globals to know which field to fill.
            writer.write("<img src='matrix/resource/isomorphic/skins/Enterprise/images/matrix/actions/query_advance.png' onclick=\" relativeArchiveId= '"+clientId+"'; relativeArchiveUrl='"+clientId+"'+'Url'; Matrix.showWindow('CusRelatArchiveDialog');\"></img>");
            
            String newRepeatSection = MFormContext.getParameter("getNewRepeatSection");
            // The constant is compared first, so a missing parameter counts as not "true" and
            // still shows the link.
            if(!"true".equals(newRepeatSection)){
                if(value!=null && value.trim().length()>0){
                writer.write("<a  id='"+clientId+"URL' style='width:100px;height:22px;TEXT-DECORATION: none;cursor: pointer;' onclick=\"readRelativeArchive('"+relativeURLID+"');\">");
                writer.write("查看</a>");
            }
            }
            
            writer.write("</div></td></tr></table>");
        
          // The TextItem is held in a page variable named by the client id, which 392 passes to
          // the form proxy's addField.
          componentJS.append("<script> var ");
          componentJS.append(clientId);
          componentJS.append("=isc.TextItem.create({");
          componentJS.append("ID:'" + itemID + "',name:'" + clientId + "',");
          componentJS.append("editorType:'TextItem',displayId:'" + displayId + "'");
              if(value!=null && value.trim().length()>0){
                  // The title goes through convertSpecialCharacter before it is embedded in the
                  // double-quoted value.
                  value = RenderKitUtils.convertSpecialCharacter(value);
                  componentJS.append(",value:\"" + value + "\"");  
              }else if(defaultValue!=null && defaultValue.trim().length()>0 && (!FacesUtils.isPostBack(context))){
                  componentJS.append(",value:\""
                          + RenderKitUtils.convertSpecialCharacter(defaultValue)
                          + "\"");
              }
              boolean isRequired = false;
              if (required!=null && "true".equals(required)) {
                  componentJS.append(",required:true");
                  isRequired = true;
              }else{
                  componentJS.append(",required:false");
              }
              // This code runs only in the editable branch, so canEdit is true and one of the
              // first two cases applies. For example, styleClass "wide" with required "true" gives
              // "wide required"; with no style and not required it gives "textItem textItemEdit".
              if (isRequired&&canEdit) {
                  if (styleClass==null||styleClass.trim().length()==0) {
                      styleClass="textItem required";
                  }else {
                      styleClass+=" required";
                  }
              }else if(!isRequired&&canEdit) {
                  if (styleClass==null||styleClass.trim().length()==0) {
                      styleClass="textItem textItemEdit";
                  }else {
                      styleClass+=" textItemEdit";
                  }
              }
              if (!FacesUtils.isEmpty(styleClass)) {
                  componentJS.append(",textBoxStyle:\"" + styleClass + "\"");
              }            
          componentJS.append(",width:'100%',position:'relative',");


          // The text cannot be typed; its value is set only by the dialog callback.
          componentJS.append("canEdit:false,autoDraw:false});");
          componentJS.append(formProxyId+".addField("+clientId+");");
          componentJS.append("</script>");

              // The globals are declared as '' each time this script runs and are set only when
              // the query image is clicked.
              componentJS.append("<script>");
              componentJS.append("var relativeArchiveId= ''");
              componentJS.append(";var relativeArchiveUrl=''");
              componentJS.append(";");
              
              // The window's ID, id and name are fixed, so every field of this kind on a page
              // targets the same dialog, which Matrix.showWindow opens by its id.
              componentJS.append("isc.Window.create({");
              componentJS.append("ID:'MCusRelatArchiveDialog',");
              componentJS.append("id:'CusRelatArchiveDialog',");
              componentJS.append("name:'CusRelatArchiveDialog',");
              componentJS.append("position:'absolute',");
              componentJS.append("height: '80%',width: '60%',title: '关联文档',");
              componentJS.append("autoCenter: true,animateMinimize: false,canDragReposition: false,showHeaderIcon:false,");
              componentJS.append("showTitle:true,showMinimizeButton:false,showMaximizeButton:false,howCloseButton:true,");
              componentJS.append("showModalMask: false,isModal:true,autoDraw: false,");
              // The dialog page is loaded relative to the page's webContextPath variable, with
              // isSingle=true.
              componentJS.append("initSrc:webContextPath+'/RelatedDocumentsForm.rform?isSingle=true',");
              componentJS.append("src:webContextPath+'/RelatedDocumentsForm.rform?isSingle=true'});");  
              componentJS.append("</script>");
              
              // The window is not auto-drawn and is hidden right after it is created, so it
              // appears only when the image is clicked.
              componentJS.append("<script>MCusRelatArchiveDialog.hide();</script>");
              
              componentJS.append("<script>");

              // Null data leaves both fields unchanged; otherwise data.title goes to the field
              // named in relativeArchiveId and data.url to the hidden input named in
              // relativeArchiveUrl.
              componentJS.append("function onCusRelatArchiveDialogClose(data){");
              componentJS.append("if(data!=null){");
              componentJS.append("var title = data.title;");
              componentJS.append("var url = data.url;");
              componentJS.append("Matrix.setFormItemValue(relativeArchiveId,title);");
              componentJS.append("Matrix.setFormItemValue(relativeArchiveUrl,url);}}");
              componentJS.append("</script>");
        }

        // Script goes to the separate JS writer, while the markup above goes to the response
        // writer.
        jsWriter.write(componentJS.toString());
    }

    /**
     * Replaces the five HTML-special characters with entities, so "a<b" becomes "a&lt;b". A null
     * argument throws; the one caller passes only a non-empty value.
     */
    private static String escapeHtml(String text) {
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
    

	/**
	 * Writes the posted title and URL onto the DataObject named in the binding. Read-only fields
	 * return at once and are never written back.
	 */
	@Override
	public void decode(MFacesContext context, MUIComponent component) {
		if (context==null) {
            throw new NullPointerException(MessageUtils2.getExceptionMessageString("com.gallarel.form.faces.NULL_PARAMETERS_ERROR", new Object[]{"context"}));
        }
        if (component==null) {
            throw new NullPointerException(MessageUtils2.getExceptionMessageString("com.gallarel.form.faces.NULL_PARAMETERS_ERROR", new Object[]{"component"}));
        }
        boolean disabled=!RenderKitUtils.canEditableCurrentComponent(context, component);
        if (disabled) {
            return;
        }
        String clientId=component.getClientId(context);
        assert clientId!=null;
        Map<String,String> requestMap=context.getExternalContext().getRequestParameterMap();
        // Nothing happens unless the client id was posted. The URL is read from the hidden input's
        // name and may be null if that input was not posted.
        if (requestMap.containsKey(clientId)) {
            String newValue=requestMap.get(clientId);
            String url = requestMap.get(clientId+"Url");
            //write the title and its URL back to the bound DataObject
            if(newValue!=null && newValue.trim().length()>0){
                Map<String,Object> attrProsMap=component.getAttributes();
                String bindValue=(String)attrProsMap.get("propertyA");
                // Only "#{" is checked here, unlike encodeBegin, so a binding without a '.' or a
                // '}' in the expected places makes substring throw.
                if (bindValue!=null && bindValue.trim().length()>0 && bindValue.contains("#{") ){
                    String objStr = bindValue.substring(bindValue.indexOf("{")+1, bindValue.indexOf("."));
                    String property = bindValue.substring(bindValue.indexOf(".")+1, bindValue.indexOf("}"));
                    DataObject object = (DataObject)MFormContext.getRequestAttribute(objStr);
                    if(object!=null){
                        object.setString(property, newValue);
                        // The URL goes into the property plus "Url", the property encodeBegin
                        // reads back into the hidden input, and the object is stored again under
                        // the same request attribute name.
                        object.setString(property+"Url", url);
                        MFormContext.setRequestAttribute(objStr, object);
                    }
                }
            }
        }
	}
	
}
