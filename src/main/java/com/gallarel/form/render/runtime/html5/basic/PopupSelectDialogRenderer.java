/*
 * Renders a popup-select field as a Bootstrap input-group. The group holds a text input, a search
 * addon that opens a dialog through Matrix.showWindow, and, in filter mode, a dropdown suggestion
 * list driven by the bsSuggest jQuery plugin. encodeBegin is the entry point. It writes nothing
 * for components inside a DataCell, and for Ajax refreshes it emits only script that updates the
 * existing input. Otherwise it builds the markup in one buffer for the response writer and the
 * scripts in another for the JS writer. Validators become input attributes in outValidations and
 * jQuery Validate methods in outJSFunctionValidator, which share one naming scheme.
 */
package com.gallarel.form.render.runtime.html5.basic;

import com.gallarel.form.core.util.FacesUtils;
import com.gallarel.form.core.web.AjaxUtils;
import com.gallarel.form.faces.renderkit.html_basic.TextRenderer2;
import com.gallarel.form.faces.util.MessageUtils2;
import com.gallarel.form.model.component.basic.PopupSelectDialog;
import com.gallarel.form.model.component.composite.DataCell;
import com.gallarel.form.model.component.hidden.DataSource;
import com.gallarel.form.model.validator.DoubleRangeValidator;
import com.gallarel.form.model.validator.EmailValidator;
import com.gallarel.form.model.validator.IdentityCardValidator;
import com.gallarel.form.model.validator.JSFunctionValidator;
import com.gallarel.form.model.validator.LengthValidator;
import com.gallarel.form.model.validator.LongRangeValidator;
import com.gallarel.form.model.validator.MobileTelephoneValidator;
import com.gallarel.form.model.validator.PostCodeValidator;
import com.gallarel.form.model.validator.PrecisionValidator;
import com.gallarel.form.model.validator.RegexpValidator;
import com.gallarel.form.render.util.DialogRenderHelper;
import com.gallarel.form.render.util.RenderKitUtils;
import com.opensymphony.xwork2.validator.Validator;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MResponseWriter;

import org.apache.commons.lang.StringUtils;

/**
 * Overrides encodeBegin and gives getEndTextToRender an empty body, so everything this renderer
 * adds comes out of encodeBegin.
 */
public class PopupSelectDialogRenderer extends TextRenderer2 {

    /**
     * Writes the whole widget in one call. Both arguments must be non-null, and the component must
     * be a PopupSelectDialog because it is cast without a check. The method returns having written
     * nothing when the parent is a DataCell, or when an Ajax request does not mark this component
     * for refresh.
     */
    @Override
    public void encodeBegin(MFacesContext context, MUIComponent component)
            throws IOException
    {
        // The null checks run before any dereference, so getParent and the cast below never see
        // null; each failure raises a NullPointerException with a message looked up by key.
        if (context == null)
        {
            throw new NullPointerException(
                    MessageUtils2.getExceptionMessageString(
                            "com.gallarel.form.faces.NULL_PARAMETERS_ERROR",
                            new Object[] { "context" }));
        }
        if (component == null)
        {
            throw new NullPointerException(
                    MessageUtils2.getExceptionMessageString(
                            "com.gallarel.form.faces.NULL_PARAMETERS_ERROR",
                            new Object[] { "component" }));
        }

        // Under a DataCell this method emits neither markup nor script.
        if (component.getParent() instanceof DataCell) {
            return;
        }

        // A false result does not skip output: the wrapper div is still written but gets
        // display:none, so the input and its scripts still exist on the page.
        Boolean rendered = RenderKitUtils.isRenderCurrentComponent(context, component);

        PopupSelectDialog pupupSelectDialog = (PopupSelectDialog) component;

        MResponseWriter writer = context.getResponseWriter();
        // Markup goes to the response writer and scripts to the JS writer; the Ajax path below
        // uses only the JS writer.
        MResponseWriter jsWriter = context.getJsWriter();

        StringBuffer componentJS = new StringBuffer();

        String clientId = component.getClientId(context);
        // clientId and itemID start equal, but clientId is later replaced by the short component
        // id for the dialog helpers, while itemID stays the full client id used as DOM id, name,
        // JS variable name and validator suffix.
        String itemID = component.getClientId(context);

        String displayId = RenderKitUtils.getComponentDisplayId(clientId);

        String buttonId = clientId+"_button";
        String buttonDisplayId = RenderKitUtils.getMatrixComponentID(buttonId);
        displayId = RenderKitUtils.getComponentDisplayId(buttonId);

        String value = getCurrentValue(context, component);
        // currentValue keeps the value for the full render, while value may be rewritten in the
        // Ajax branch.
        String currentValue = value;

        String defaultValue = RenderKitUtils.getDefaultValue(context, component);

        String formId = RenderKitUtils.getFormProxyId(component, context);

        Boolean toText = RenderKitUtils.isToTextCurrentComponent(context, component);

        String styleClass = (String) component.getAttributes().get("styleClass");
        Integer col = (Integer) component.getAttributes().get("col");
        String style = (String)component.getAttributes().get("style");
        boolean disabled = !RenderKitUtils.isEditableCurrentComponent(context,component);

        // An Ajax refresh produces no HTML: only script between writeAjaxStart and writeAjaxEnd
        // that finds the existing element by itemID and updates it in place.
        if (AjaxUtils.isAjaxRequest(context)){
            boolean refreshFlag = RenderKitUtils.isRefreshCurrentComponent(context, component);
            if(!refreshFlag) return;

            RenderKitUtils.writeAjaxStart(jsWriter);

            // A null value becomes an empty string, so the script assigns .value="" rather than
            // the text null.
            if(value == null) value = "";

            // In to-text mode the same string is passed as both value and display text.
            if(toText != null && toText){
                String valueText = value;
                jsWriter.write(RenderKitUtils.writeISCToTextContentAjax(value, valueText, itemID, style, styleClass));
            }else{
                RenderKitUtils.writeISCStyleForAjax(context, component, jsWriter);
                // Special characters are converted before the value is placed inside a
                // double-quoted JavaScript string literal.
                value = RenderKitUtils.convertSpecialCharacter(value);
                jsWriter.write("document.getElementById(\"" + itemID + "\").value=\"" + value + "\";");
                // An editable component is re-enabled and, when it lacks edit permission, made
                // readOnly; otherwise it is disabled. This branch sets readOnly but never clears
                // it.
                if(!disabled){
                    jsWriter.write("document.getElementById(\"" + itemID + "\").disabled=false;");
                    boolean canEdit = RenderKitUtils.canEditableCurrentComponent(context,component);
                    if(!canEdit){
                        jsWriter.write("document.getElementById(\"" + itemID + "\").readOnly=true;");
                    }
                }else{
                    jsWriter.write("document.getElementById(\"" + itemID + "\").disabled=true;");
                }
            }

            RenderKitUtils.writeAjaxEnd(jsWriter);
            return ;
        }

        String parentId = component.getParent().getClientId(context);
        String formDisplayId = RenderKitUtils.getMatrixComponentID(parentId);

        StringBuffer popupSelectHtml = new StringBuffer();
        //column setting
        popupSelectHtml.append("<div class=\"");
        // col maps to a Bootstrap grid width; for example col=6 gives "col-md-6 ", and a missing
        // col gives full-width col-md-12.
        if(col!= null) {
            popupSelectHtml.append("col-md-" + col + " ");
        }else{
            popupSelectHtml.append("col-md-12 ");
        }
        boolean isRequired = false;
        isRequired = RenderKitUtils.isRequiredCurrentComponent(context, component);
        // A required field gets the required class on the wrapper; for example styleClass "wide"
        // becomes "wide required ", and a blank styleClass becomes "required ".
        if(isRequired){
            if(styleClass != null && styleClass.trim().length() != 0 ){
                styleClass = styleClass + " required ";
            }else{
                styleClass = "required ";
            }
        }
        if (!FacesUtils.isEmpty(styleClass))
        {
            popupSelectHtml.append(styleClass+" " );
        }
        // The input-group classes come after any user classes, so the Bootstrap input-group layout
        // applies whatever styleClass holds.
        popupSelectHtml.append("input-group default-width " );
        popupSelectHtml.append("\" ");
        //user define style
        popupSelectHtml.append("style=\"");
        if(!rendered)
        {
            popupSelectHtml.append(" display: none; ");
        }

        // The literal text "null" counts as no style, the same as null or blank.
        if(style != null && style.trim().length() > 0 && !"null".equals(style.trim())){
            popupSelectHtml.append(style);
        }
        popupSelectHtml.append("\"> ");

        // Edit permission is separate from disabled: disabled writes a disabled attribute, while a
        // missing edit permission writes readonly here and a readOnly attribute on the search
        // addon.
        boolean canEdit = RenderKitUtils.canEditableCurrentComponent(context,component);

        // Filter mode renders an input with a suggestion dropdown configured by script. The other
        // mode renders a plain input that also carries placeholder and validator attributes, which
        // filter mode does not write.
        if(pupupSelectDialog.getIsFilterInput()){
            //render input
            popupSelectHtml.append("<input id=\"");
            popupSelectHtml.append(itemID);
            popupSelectHtml.append("\" name=\"");
            popupSelectHtml.append(itemID);
            popupSelectHtml.append("\" ");
            popupSelectHtml.append("type=\"");
            popupSelectHtml.append("text");
            popupSelectHtml.append("\" ");
            //判断是否必填
            if(isRequired){
                popupSelectHtml.append("required ");
            }
            popupSelectHtml.append("class=\"");
            popupSelectHtml.append("form-control ");
            popupSelectHtml.append("\" ");

            String onclick = pupupSelectDialog.getOnclick();
            if(onclick!= null && onclick.trim().length()>0) {
                popupSelectHtml.append("onclick=\"");
                popupSelectHtml.append(onclick);
                popupSelectHtml.append("\" ");
            }

            String onchange = pupupSelectDialog.getOnchange();
            if(onchange!= null && onchange.trim().length()>0) {
                popupSelectHtml.append("onchange=\"");
                popupSelectHtml.append(onchange);
                popupSelectHtml.append("\" ");
            }

            String onblur = pupupSelectDialog.getOnblur();
            if(onblur!= null && onblur.trim().length()>0) {
                popupSelectHtml.append("onblur=\"");
                popupSelectHtml.append(onblur);
                popupSelectHtml.append("\" ");
            }

            // The default width and height are written before textStyle, so declarations in
            // textStyle take precedence under normal CSS ordering.
            String textStyle = pupupSelectDialog.getTextStyle();
            if(textStyle!= null && textStyle.trim().length()>0) {
                popupSelectHtml.append("style=\" ");
                popupSelectHtml.append("width:100%;height:100%;");
                popupSelectHtml.append(textStyle);
                popupSelectHtml.append("\" ");
            }else{
                popupSelectHtml.append("style=\" ");
                popupSelectHtml.append("width:100%;height:100%;");
                popupSelectHtml.append("\" ");
            }

            // A non-blank current value wins. The default is used only on a first, non-postback
            // request, so a field a user cleared is not refilled on postback.
            if(currentValue != null && currentValue.trim().length()>0)
            {
                currentValue = RenderKitUtils.convertSpecialCharacter(currentValue);

                popupSelectHtml.append("value=\"" + currentValue + "\"");
            }
            else if(defaultValue != null && defaultValue.trim().length()>0 && !FacesUtils.isPostBack(context)){
                popupSelectHtml.append("value=\"" + RenderKitUtils.convertSpecialCharacter(defaultValue) + "\"");
            }

            if (disabled){
                popupSelectHtml.append("disabled=\"disabled");
                popupSelectHtml.append("\" ");
            }

            // The input becomes readonly if either the component-level edit permission or
            // textCanEdit is false; the caret and search controls are still written.
            boolean textCanEdit = ((PopupSelectDialog) component).getTextCanEdit();

            if(!canEdit || !textCanEdit){
                popupSelectHtml.append("readonly=\"readonly ");
                popupSelectHtml.append("\" ");
            }

            popupSelectHtml.append("/> ");

            // The caret button and the empty dropdown list follow the input inside the same input
            // group; the list has no items in the markup and is left to the client script.
            popupSelectHtml.append("<div class=\"input-group-btn\">");
            popupSelectHtml.append("<button type=\"button\" class=\"btn btn-white dropdown-toggle\" data-toggle=\"\">");
            popupSelectHtml.append("<span class=\"caret\"></span>");
            popupSelectHtml.append("</button>");
            popupSelectHtml.append("<ul class=\"dropdown-menu dropdown-menu-right\" role=\"menu\" style=\"padding-top: 0px; max-height: 375px; max-width: 800px; overflow: auto; width: auto; transition: 0.3s; left: -367px; right: auto; min-width: 400px;\"></ul>");
            popupSelectHtml.append("</div>");

            //生成搜索脚本
            PopupSelectDialog popupSelect = (PopupSelectDialog) component;
            DataSource dataSource = null;
            componentJS.append("<script>");
            // The bsSuggest instance is stored in a page-level JavaScript variable named after
            // itemID, so itemID must also be a valid JavaScript identifier.
            componentJS.append("var "+itemID + " = $(\"#" + itemID + "\").bsSuggest({");
            componentJS.append(" allowNoKeyword: false, "); //是否允许无关键字时请求数据
            componentJS.append(" multiWord: true, "); //以分隔符号分割的多关键字支持
            componentJS.append(" separator: \",\",");//多关键字支持时的分隔符
            componentJS.append(" getAllowNoKeyword:" + popupSelect.getAllowNoKeyword() + ","); //是否允许无关键字时请求数据
            // When no method is configured the request method defaults to "url"; only the exact
            // value "data" switches to inline data below.
            String getDataMethod = popupSelect.getGetDataMethod();
            if(getDataMethod == null || getDataMethod.trim().length() == 0){
                getDataMethod = "url";//data,url 获取数据的方式
            }
            componentJS.append(" getDataMethod:\'" + getDataMethod + "\',");

            String fieldAlias = "" ;//匹配显示内容

            String dataSourceId = popupSelect.getDataSourceId();

            // The data source is looked up in the view by id. Its field header is emitted unquoted
            // as effectiveFieldsAlias, so it must already be JavaScript object or array text.
            MUIComponent ui = FacesUtils.findComponentById(context.getViewRoot(), dataSourceId);
            if (ui != null && ui instanceof DataSource) {
                dataSource = (DataSource) ui;
                fieldAlias = dataSource.getDataFieldsHeader();
            }

            // In data mode the grid JSON from the data source is wrapped as an object; for example
            // a grid array [..] becomes {"value": [..]}.
            if("data".equals(popupSelect.getGetDataMethod())){
                if(dataSourceId != null && dataSourceId.trim().length() > 0){
                    String data = dataSource.getDataJsonForGrid(context);
                    data = "{\"value\": "+data+"}";
                    componentJS.append(" data: "+data+",");
                }
            }else{
                // In url mode the script calls the form servlet's loadData command and asks it to
                // refresh the data source component. A missing form tid becomes an empty
                // parameter. webContextPath must exist as a client-side variable.
                String formTid = context.getViewRoot().getFormTId();
                if(formTid == null){
                    formTid = "";
                }
                String url = " url: webContextPath+\"/matrix.rform?mHtml5Flag=true&MATRIX_REFRESH_FORM_ID=form0&matrix_command_id=loadData&X-Requested-With=XMLHttpRequest&REFRESH_COMPONENT_IDS="+dataSourceId+",&matrix_form_tid="+formTid+"";
                // The URL string ends with an empty keyword= parameter and closes the quote,
                // leaving the typed keyword to be appended on the client.
                url = url+"&keyword=\",";
                componentJS.append(url);
            }
            // Each optional setting ends with a comma. showHeader is always written last with no
            // trailing comma, which closes the object literal, so new settings must go before it.
            if(fieldAlias != null && fieldAlias.trim().length() > 0) componentJS.append(" effectiveFieldsAlias:"+fieldAlias+",");
            if(popupSelect.getIdField() != null && popupSelect.getIdField().trim().length() > 0) componentJS.append("idField: \""+popupSelect.getIdField()+"\",");
            if(popupSelect.getKeyField() != null && popupSelect.getKeyField().trim().length() > 0) componentJS.append("keyField: \""+popupSelect.getKeyField()+"\",");

            // The plugin's own button is turned off because the markup above already supplies the
            // caret button.
            componentJS.append("showBtn: false,");
            if(popupSelect.getShowHeader()){
                componentJS.append("showHeader: true");
            }else{
                componentJS.append("showHeader: false");
            }

            componentJS.append("});");
            componentJS.append("</script>");

        }else{
            //render input
            popupSelectHtml.append("<input id=\"");
            popupSelectHtml.append(itemID);
            popupSelectHtml.append("\" name=\"");
            popupSelectHtml.append(itemID);
            popupSelectHtml.append("\" ");
            popupSelectHtml.append("type=\"text\" ");
            //判断是否必填
            if(isRequired){
                popupSelectHtml.append("required ");
            }

            boolean textCanEdit = ((PopupSelectDialog) component).getTextCanEdit();

            if(!canEdit || !textCanEdit){
                popupSelectHtml.append("readonly=\"readonly ");
                popupSelectHtml.append("\" ");
            }
            popupSelectHtml.append("class=\"");
            popupSelectHtml.append("form-control ");
            popupSelectHtml.append("has-feedback-right ");
            if(isRequired){
                popupSelectHtml.append(" required ");
            }
            popupSelectHtml.append("\" ");

            String onclick = pupupSelectDialog.getOnclick();
            if(onclick!= null && onclick.trim().length()>0) {
                popupSelectHtml.append("onclick=\"");
                popupSelectHtml.append(onclick);
                popupSelectHtml.append("\" ");
            }

            String onchange = pupupSelectDialog.getOnchange();
            if(onchange!= null && onchange.trim().length()>0) {
                popupSelectHtml.append("onchange=\"");
                popupSelectHtml.append(onchange);
                popupSelectHtml.append("\" ");
            }

            String onblur = pupupSelectDialog.getOnblur();
            if(onblur!= null && onblur.trim().length()>0) {
                popupSelectHtml.append("onblur=\"");
                popupSelectHtml.append(onblur);
                popupSelectHtml.append("\" ");
            }

            // The component's hint becomes the HTML placeholder; this mode is the only one that
            // writes it.
            String placeholder = ((PopupSelectDialog)component).getHint();
            if(placeholder!=null && placeholder.trim().length()>0 ) {
                popupSelectHtml.append("placeholder=\"");
                popupSelectHtml.append(placeholder);
                popupSelectHtml.append("\" ");
            }

            String textStyle = pupupSelectDialog.getTextStyle();
            if(textStyle!= null && textStyle.trim().length()>0) {
                popupSelectHtml.append("style=\" ");
                popupSelectHtml.append("width:100%;height:100%;");
                popupSelectHtml.append(textStyle);
                popupSelectHtml.append("\" ");
            }else{
                popupSelectHtml.append("style=\" ");
                popupSelectHtml.append("width:100%;height:100%;");
                popupSelectHtml.append("\" ");
            }

            if(currentValue != null && currentValue.trim().length()>0)
            {
                currentValue = RenderKitUtils.convertSpecialCharacter(currentValue);

                popupSelectHtml.append("value=\"" + currentValue + "\"");
            }
            else if(defaultValue != null && defaultValue.trim().length()>0 && !FacesUtils.isPostBack(context)){
                popupSelectHtml.append("value=\"" + RenderKitUtils.convertSpecialCharacter(defaultValue) + "\"");
            }

            // Validator attributes are appended after value and before the closing "/>", so they
            // land inside the input tag.
            outValidations(pupupSelectDialog,popupSelectHtml,itemID);

            popupSelectHtml.append("/>");
        }

        //render button
        String edListDialogId = pupupSelectDialog.getEdListDialogId();

        popupSelectHtml.append("<span class=\"input-group-addon addon-udSelect udSelect\"");
        popupSelectHtml.append(" id=\"");
        popupSelectHtml.append(clientId+"_btn");
        popupSelectHtml.append("\" ");

        // Without edit permission the addon gets a readOnly attribute, but its onclick is still
        // written.
        if(!canEdit){
            popupSelectHtml.append(" readOnly='true' ");
        }

        if (edListDialogId!=null && edListDialogId.trim().length()>0 ){
            popupSelectHtml.append("  onclick=\"Matrix.showWindow('" + edListDialogId+"')\" ");
        }else{
            popupSelectHtml.append("  onclick=\"Matrix.showWindow('" + component.getId()+"')\" ");
        }
        popupSelectHtml.append("><i class=\"fa fa-search\" ");
        popupSelectHtml.append("aria-hidden=\"true\" ");
        popupSelectHtml.append("></i></span>");
        //render button end

        popupSelectHtml.append("</div>");

        // All markup goes out in a single write before any script is handed to the JS writer.
        writer.write(popupSelectHtml.toString());

        // Dialog and validator scripts are emitted unless to-text mode is on; a null toText counts
        // as off.
        if (toText == null || !toText)
        {
            // The dialog helpers are keyed by the short component id, not the full client id.
            clientId = component.getId();
            // A non-null row index means the field is rendered within a row iteration, and the
            // dialog scripts are then skipped; outside iterations they are written once.
            String rowIndex = this.getRowIndexValue(context);

            if (rowIndex == null)
            {
                componentJS.append("<script>\n");

                String dialogParamsFun = DialogRenderHelper.getDialogParamsFunction(context,
                        pupupSelectDialog, clientId);

                componentJS.append(dialogParamsFun + "\n");

                componentJS.append(DialogRenderHelper.getPopupSelectDialogJSForH5(context,
                                pupupSelectDialog, clientId));

                String callbackValue = DialogRenderHelper.getPopupSelectDialogCallbackFunctionForHtml5(context,
                        pupupSelectDialog, clientId);

                componentJS.append(callbackValue.toString());
                componentJS.append("</script>\n");
            }
            outJSFunctionValidator(pupupSelectDialog,componentJS,itemID);
        }
        // The buffer can hold the bsSuggest script, the dialog scripts and the validator script,
        // in that order, and is written in one piece.
        jsWriter.write(componentJS.toString());
    }

    /**
     * Reads the request attribute matrix_rowIndexvar to get the name of the row variable, then
     * reads that variable. For example, matrix_rowIndexvar="idx" with idx=3 returns "3". Because
     * of the string concatenation, a missing idx returns the text "null" and not null. The method
     * returns null only when no row variable name is set.
     */
    public String getRowIndexValue(MFacesContext context)
    {
        Map requestMap = context.getExternalContext().getRequestMap();

        String rowIndexVar = (String)requestMap.get("matrix_rowIndexvar");
        if (rowIndexVar != null)
        {
            String rowIndexValue = "" + requestMap.get(rowIndexVar);

            return rowIndexValue;
        }

        return null;
    }

    /**
     * The empty body means this renderer adds nothing through this hook.
     */
    protected void getEndTextToRender(MFacesContext context, MUIComponent component,
                                      String currentValue) throws IOException
    {
    }

    /**
     * Builds script that assigns a click handler to the button variable. The handler shows a mask,
     * evaluates the window-opening call, and hides the mask again, also when that call returns
     * false.
     */
    private String writeClickJSEvent(MFacesContext context,
                                     MUIComponent component,String buttonId)
    {
        StringBuffer result = new StringBuffer();

        PopupSelectDialog pupupSelectDialog = (PopupSelectDialog) component;

        // A non-blank pre-open expression is placed at the start of the handler, before the mask
        // is shown.
        String onOpen = pupupSelectDialog.getOnPreOpen();

        if (onOpen!=null && onOpen.trim().length()>0){
            result.append("var result = " + onOpen+";");
            result.append("if(result == null && 'true'==result) return;");
        }

        buttonId = RenderKitUtils.getMatrixComponentID(buttonId);

        String buttonType = "button";

        String formId = RenderKitUtils.getFormId(component, context);

        String clientId = component.getId() + "Dialog";

        // The window id is the component id plus "Dialog", the same id writeDialogContent uses, so
        // both refer to one window.
        String onclick = "Matrix.showWindow(" + "\'" + clientId + "\'" + ");";

        result.append(buttonId+".click=function(){");

        result.append("\n\r");
        result.append("Matrix.showMask();");
        result.append("\n\r");

        if (StringUtils.isNotEmpty(onclick))
        {
            // The call is wrapped in a double-quoted eval string, so it may hold single quotes but
            // not unescaped double quotes. A semicolon is added if missing; for example
            // "Matrix.showWindow('f1Dialog');" becomes var x =
            // eval("Matrix.showWindow('f1Dialog');");.
            String onclickS1 = "var x = eval(\"";
            String onclickS2 = "\");";
            String onclickS3 = "if(x!=null && x==false){Matrix.hideMask();return false;}";
            if (!onclick.endsWith(";"))
            {
                onclick += ";";
            }
            result.append(onclickS1);
            result.append(onclick);
            result.append(onclickS2);
            result.append(onclickS3);
        }

        if ((onclick == null) || (onclick.equals("")))
        {
            return "";
        }

        result.append("Matrix.hideMask();");

        result.append("};");

        return result.toString();
    }

    /**
     * Writes the dialog parameter function, open script and callback for the id component id plus
     * "Dialog". It uses the non-H5 helper variants and writes through the response writer, unlike
     * encodeBegin.
     */
    private void writeDialogContent(MFacesContext context,PopupSelectDialog dialog) throws IOException{

        MResponseWriter writer = context.getResponseWriter();

        String clientId = dialog.getId() + "Dialog";

        String buttonId = RenderKitUtils.getMatrixComponentID(clientId);

        StringBuffer popupSelectHtml = new StringBuffer();

        StringBuffer componentJS = new StringBuffer();

        componentJS.append("<script>");

        String dialogType = null;

        String dialogParamsFun
                = DialogRenderHelper.getDialogParamsFunction(context, dialog, clientId);

        componentJS.append(dialogParamsFun);

        componentJS.append(DialogRenderHelper.getPopupSelectDialogJS(context, dialog, clientId));

        String callbackValue
                = DialogRenderHelper.getPopupSelectDialogCallbackFunction(context, dialog, clientId);

        componentJS.append(callbackValue.toString());

        componentJS.append("</script>");

        writer.write(componentJS.toString());

    }

    /**
     * Walks the validator list and appends HTML attributes to the open input tag, skipping null
     * entries. The type checks are separate ifs, not else-ifs, so every matching branch writes its
     * attributes. Several pattern-producing validators therefore each add their own pattern
     * attribute.
     */
    private void outValidations(PopupSelectDialog popupSelectDialog, StringBuffer componentHtml, String itemID) {

        List<Validator> validators = popupSelectDialog.getValidatorList();

        if (validators != null && validators.size()>0)
        {
            Iterator it = validators.iterator();

            while(it.hasNext()){
                Object obj = it.next();
                if(obj == null) continue;
                if(obj instanceof DoubleRangeValidator) {
                    DoubleRangeValidator doubleRangeValidator = (DoubleRangeValidator) obj;
                    double maxLarge = doubleRangeValidator.getMaxValue();
                    double minLarge = doubleRangeValidator.getMinValue();
                    // The pattern takes the form numberRange,max,min. Max is written only when
                    // above zero and min only when zero or more; otherwise that slot stays empty.
                    // For example max 100 and min -5 give "numberRange,100.0,".
                    componentHtml.append("pattern=\"numberRange,");
                    if (maxLarge > 0) {
                        componentHtml.append(maxLarge);
                    }
                    componentHtml.append(",");
                    if (minLarge >= 0) {
                        componentHtml.append(minLarge);
                    }
                    componentHtml.append("\" ");

                    String precisionMessage = doubleRangeValidator.getErrorMessage();
                    if(precisionMessage!=null && precisionMessage.trim().length()>0 ) {
                        componentHtml.append("data-errormessage=\"");
                        componentHtml.append(precisionMessage);
                        componentHtml.append("\" ");
                    }
                }
                if(obj instanceof LongRangeValidator){
                    LongRangeValidator longRangeValidator = (LongRangeValidator) obj;
                    Long maxLarge = longRangeValidator.getMaxValue();
                    Long minLarge = longRangeValidator.getMinValue();
                    componentHtml.append("pattern=\"numberRange,");
                    // The long range uses the same layout with integer text; for example max 100
                    // and min 0 give "numberRange,100,0".
                    if (maxLarge > 0) {
                        componentHtml.append(maxLarge);
                    }
                    componentHtml.append(",");
                    if (minLarge >= 0) {
                        componentHtml.append(minLarge);
                    }
                    componentHtml.append("\" ");

                    String precisionMessage = longRangeValidator.getErrorMessage();
                    if(precisionMessage!=null && precisionMessage.trim().length()>0 ) {
                        componentHtml.append("data-errormessage=\"");
                        componentHtml.append(precisionMessage);
                        componentHtml.append("\" ");
                    }
                }
                if(obj instanceof LengthValidator) {
                    LengthValidator lengthValidator = (LengthValidator) obj;
                    int maxLength = lengthValidator.getMaxLength();
                    int minLength = lengthValidator.getMinLength();
                    // maxlength is written only when positive, while minlength is written whenever
                    // it is not negative, so a minimum of 0 still gives minlength="0".
                    if(maxLength>0) {
                        componentHtml.append("maxlength=\"");
                        componentHtml.append(maxLength);
                        componentHtml.append("\" ");
                    }
                    if (minLength >= 0) {
                        componentHtml.append("minlength=\"");
                        componentHtml.append(minLength);
                        componentHtml.append("\" ");
                    }
                }
                if(obj instanceof EmailValidator) {
                    EmailValidator emailValidator = (EmailValidator) obj;
                    String emailPatternName = emailValidator.getName();
                    // The validator's name only decides whether the pattern is written; the
                    // pattern itself is fixed and the name does not appear in the output.
                    if (emailPatternName != null && emailPatternName.trim().length() > 0) {
                        componentHtml.append("pattern =\"");

                        String rule = "^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$";

                        // Only for real Ajax requests, each backslash in the rule is doubled, so
                        // \w becomes \\w in the output; full-page renders keep single backslashes.
                        if (AjaxUtils.isRealAjaxRequest(MFacesContext.getCurrentInstance())) {
                            rule = rule.replaceAll("\\\\", "\\\\\\\\");
                        }

                        componentHtml.append(rule);
                        componentHtml.append("\" ");
                    }

                    String errorMessage = emailValidator.getErrorMessage();
                    if(errorMessage!=null && errorMessage.trim().length()>0 ) {
                        componentHtml.append("data-errormessage=\"");
                        componentHtml.append(errorMessage);
                        componentHtml.append("\" ");
                    }
                }
                if(obj instanceof MobileTelephoneValidator) {
                    MobileTelephoneValidator phoneValidator = (MobileTelephoneValidator) obj;
                    String phonePatternName = phoneValidator.getName();
                    if (phonePatternName != null && phonePatternName.trim().length() > 0) {
                        componentHtml.append("pattern =\"");
                        // The phone pattern has no backslashes, so unlike the other fixed rules it
                        // is not doubled for Ajax.
                        componentHtml.append("^(13[0-9]|14[0-9]|15[0-9]|18[0-9])[0-9]{8}$");
                        componentHtml.append("\" ");
                    }
                    String phoneMessage = phoneValidator.getErrorMessage();
                    if(phoneMessage!=null && phoneMessage.trim().length()>0 ) {
                        componentHtml.append("data-errormessage=\"");
                        componentHtml.append(phoneMessage);
                        componentHtml.append("\" ");
                    }
                }

                if(obj instanceof IdentityCardValidator) {
                    IdentityCardValidator idCard = (IdentityCardValidator) obj;
                    String name = idCard.getName();
                    if (name != null && name.trim().length() > 0) {
                        componentHtml.append("pattern =\"");

                        String rule = "^(\\d{6})(\\d{4})(\\d{2})(\\d{2})(\\d{3})([0-9]|X)$";

                        if (AjaxUtils.isRealAjaxRequest(MFacesContext.getCurrentInstance())) {
                            rule = rule.replaceAll("\\\\", "\\\\\\\\");
                        }

                        componentHtml.append(rule);
                        componentHtml.append("\" ");
                    }
                    String idCardMessage = idCard.getErrorMessage();
                    if(idCardMessage!=null && idCardMessage.trim().length()>0 ) {
                        componentHtml.append("data-errormessage=\"");
                        componentHtml.append(idCardMessage);
                        componentHtml.append("\" ");
                    }
                }
                if(obj instanceof PrecisionValidator) {
                    PrecisionValidator  precisionValidator = (PrecisionValidator ) obj;
                    int precision = precisionValidator .getPrecision();
                    if (precision > 0) {
                        componentHtml.append("pattern =\"");

                        // The rule requires a decimal point followed by exactly precision digits;
                        // for example precision 2 gives ^\d*\.\d{2}$, which accepts "3.14" and
                        // ".50" but rejects "3" and "3.1".
                        String rule = "^\\d*\\.\\d{" + precision + "}$";

                        if (AjaxUtils.isRealAjaxRequest(MFacesContext.getCurrentInstance())) {
                            rule = rule.replaceAll("\\\\", "\\\\\\\\");
                        }
                        componentHtml.append(rule);
                        componentHtml.append("\" ");
                    }
                    String precisionMessage = precisionValidator.getErrorMessage();
                    if(precisionMessage!=null && precisionMessage.trim().length()>0 ) {
                        componentHtml.append("data-errormessage=\"");
                        componentHtml.append(precisionMessage);
                        componentHtml.append("\" ");
                    }
                }

                if(obj instanceof RegexpValidator) {
                    RegexpValidator regExpValidator = (RegexpValidator) obj;
                    // The supplied expression is escaped for Ajax before the blank check; a null
                    // expression writes no pattern, but its error message is still written.
                    String value = regExpValidator.getRegexp();

                    if (value != null && AjaxUtils.isRealAjaxRequest(MFacesContext.getCurrentInstance())) {
                        value = value.replaceAll("\\\\", "\\\\\\\\");
                    }

                    String regExpMessage = regExpValidator.getErrorMessage();
                    if (value != null && value.trim().length() > 0) {
                        componentHtml.append("pattern =\"");
                        componentHtml.append(value);
                        componentHtml.append("\" ");
                    }

                    if (regExpMessage != null && regExpMessage.trim().length() > 0) {
                        componentHtml.append("data-errormessage=\"");
                        componentHtml.append(regExpMessage);
                        componentHtml.append("\" ");
                    }
                }

                if(obj instanceof PostCodeValidator) {
                    PostCodeValidator postCodeValidator = (PostCodeValidator) obj;
                    // As with the other fixed rules, a non-blank name turns on the fixed six-digit
                    // pattern, and the error message is written on its own.
                    String value = postCodeValidator.getName();
                    String postCodeMessage = postCodeValidator.getErrorMessage();
                    if (value != null && value.trim().length() > 0) {
                        componentHtml.append("pattern =\"");

                        String rule = "^\\d{6}$";

                        if (AjaxUtils.isRealAjaxRequest(MFacesContext.getCurrentInstance())) {
                            rule = rule.replaceAll("\\\\", "\\\\\\\\");
                        }

                        componentHtml.append(rule);
                        componentHtml.append("\" ");
                    }

                    if (postCodeMessage != null && postCodeMessage.trim().length() > 0) {
                        componentHtml.append("data-errormessage=\"");
                        componentHtml.append(postCodeMessage);
                        componentHtml.append("\" ");
                    }
                }

                if(obj instanceof JSFunctionValidator) {
                    JSFunctionValidator jsFunctionValidator = (JSFunctionValidator) obj;
                    String method = jsFunctionValidator.getFunctionName();
                    if(method!=null && method.trim().length()>0 ) {
                        // The attribute name is the function name joined with itemID, for example
                        // checkCode plus f1 gives checkCodef1='true'. This matches the method name
                        // registered in outJSFunctionValidator, so jQuery Validate applies that
                        // method to this input.
                        componentHtml.append(" " + method + itemID +"='true' ");
                    }

                }

            }
        }
    }

    /**
     * Registers one jQuery Validate method per function validator, named function plus itemID and
     * delegating to a page-level function with that function name. It runs for both input modes,
     * but only the plain mode writes the matching attribute. A non-empty list always produces a
     * script block, even one with no registrations.
     */
    private void outJSFunctionValidator(PopupSelectDialog popupSelectDialog, StringBuffer componentJS, String itemID) {

        List<Validator> validators = popupSelectDialog.getValidatorList();

        if (validators != null && validators.size()>0)
        {
            componentJS.append("<script>");
            Iterator it = validators.iterator();

            while(it.hasNext()){
                Object obj = it.next();
                if(obj == null) continue;
                if(obj instanceof JSFunctionValidator) {
                    JSFunctionValidator jsFunctionValidator = (JSFunctionValidator) obj;
                    String method = jsFunctionValidator.getFunctionName();
                    String message = jsFunctionValidator.getErrorMessage();
                    if(method!=null && method.trim().length()>0 ) {
                        componentJS.append("$.validator.addMethod('" + method + itemID +"',function(value,element,params){");
                        componentJS.append("return " +method+"(value,element);");
                        // The error message goes inside single quotes unchanged, and a null
                        // message becomes the text null.
                        componentJS.append("},'"+message+"');");
                    }
                }
            }
            componentJS.append("</script>");
        }
    }
}
