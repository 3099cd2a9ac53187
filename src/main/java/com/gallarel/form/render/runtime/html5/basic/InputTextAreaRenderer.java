/*
 * Renders a multi-line text input component as HTML and, on Ajax requests, as JavaScript that
 * updates an element already on the page. encodeBegin reads the component value, decoding a byte
 * array as UTF-8 when the component stores binary data. It then takes one of three paths: an Ajax
 * refresh writes statements to the JS writer, the read-only text view hands off to RenderKitUtils,
 * and a full render builds a wrapper div and a textarea in a StringBuffer. While that markup is
 * built, outValidations turns the attached validators into attributes. outJSFunctionValidator then
 * writes a script that registers each function validator under the same name+itemID key that the
 * attribute uses, so the two methods must build that key the same way.
 */
package com.gallarel.form.render.runtime.html5.basic;

import com.gallarel.form.core.util.FacesUtils;
import com.gallarel.form.core.web.AjaxUtils;
import com.gallarel.form.model.component.basic.InputTextArea;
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
import com.gallarel.form.render.abstracts.AbstractRichTextRenderer;
import com.gallarel.form.render.util.RenderKitUtils;
import com.opensymphony.xwork2.validator.Validator;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MResponseWriter;

/**
 * Produces all of its output in encodeBegin; getEndTextToRender is overridden with an empty body.
 */
public class InputTextAreaRenderer extends AbstractRichTextRenderer {
    public InputTextAreaRenderer() {
        super();
    }

    /**
     * The Ajax and text-view branches return early, so anything added after them applies only to
     * the full HTML render.
     */
    public void encodeBegin(MFacesContext context, MUIComponent component) throws IOException {
        MResponseWriter writer = context.getResponseWriter();
        MResponseWriter jsWriter = context.getJsWriter();

        // Used only in the full render, where a false value adds display: none to the wrapper div,
        // so the element still exists in the page but is hidden.
        Boolean rendered = RenderKitUtils.isRenderCurrentComponent(context, component);

        InputTextArea inputTextArea = (InputTextArea) component;

        Object currentValueObj = super.getValue(component);
        String currentValue = null;
        // After this block currentValue is never null, because a null value becomes "" in both
        // branches. Binary values are decoded as UTF-8, and any other object is turned into text
        // by string concatenation; for example, an Integer 42 becomes "42".
        if (inputTextArea.getIsBlob()) {
            if (currentValueObj == null) {
                currentValue = "";
            } else {
                byte[] values = (byte[]) currentValueObj;
                currentValue = new String(values, "UTF-8");
            }

        } else {
            if (currentValueObj == null) { //value不存在，进行为空处理
                currentValue = "";
            }
            else {
                currentValue = currentValueObj+"";
            }
        }

        //组件Id
        String clientId = inputTextArea.getClientId(context);
        // clientId and itemID come from the same getClientId call on the same component. itemID is
        // used for element ids and JavaScript lookups, and clientId for the text-view output.
        String itemID = component.getClientId(context);

        RenderKitUtils.getFormProxyId(component, context);

        Boolean toText = RenderKitUtils.isToTextCurrentComponent(context, component);

        // A null autoSize is read as false, so the later if (autoSize) never unboxes a null
        // Boolean.
        Boolean autoSize = inputTextArea.getAutoSize()!=null?inputTextArea.getAutoSize():false;
        String placeholder = inputTextArea.getHint();
        Integer rows = inputTextArea.getRows();
        Integer cols = inputTextArea.getCols();
        // These attributes are read raw from the attribute map and cast directly, so each one must
        // hold a String or Integer, or be absent.
        String autofocus = (String) component.getAttributes().get("autofocus");
        String styleClass = (String) component.getAttributes().get("styleClass");
        Integer col = (Integer) component.getAttributes().get("col");
        String style = (String) component.getAttributes().get("style"); //样式
        // This is the inverse of editable. In the full render it is combined with canEdit to
        // decide on readonly.
        boolean disabled = !RenderKitUtils.isEditableCurrentComponent(context, component); //不可编辑

        // In an Ajax request, a component that is not marked for refresh writes nothing at all.
        // The others write statements between writeAjaxStart and writeAjaxEnd, then return without
        // building HTML.
        if (AjaxUtils.isAjaxRequest(context)) {
            if (!RenderKitUtils.isRefreshCurrentComponent(context, component)) {
                return;
            }

            RenderKitUtils.writeAjaxStart(jsWriter);
            if (currentValue == null) {
                currentValue = "";
            }

            if (toText != null && toText) { //非表单用户视角
                writer.write(RenderKitUtils.writeISCToTextContentAjax(currentValue, currentValue, clientId, style, styleClass));
            } else {
                RenderKitUtils.writeISCStyleForAjax(context, component, writer);

                // The value is passed through convertSpecialCharacter first, because it is placed
                // inside a double-quoted JavaScript string literal.
                currentValue = RenderKitUtils.convertSpecialCharacter(currentValue);
                jsWriter.write("document.getElementById(\"" + itemID + "\").value=\"" + currentValue + "\";");
                // readOnly is first set to false and then set back to true only when field
                // permissions forbid editing. So a field that has become editable is unlocked, and
                // a field still blocked by permissions stays locked.
                if (!disabled) { //可编辑

                    jsWriter.write("document.getElementById(\"" + itemID + "\").readOnly=false;");
                    boolean canEdit = RenderKitUtils.canEditableCurrentComponent(context, component); //是否可以有readOnly的属性
                    //处理字段权限中不可编辑属性
                    if (!canEdit) {
                        jsWriter.write("document.getElementById(\"" + itemID + "\").readOnly=true;");
                    }
                } else { //不可编辑
                    // A component that is not editable is always made read-only, whatever the
                    // permissions say.
                    jsWriter.write("document.getElementById(\"" + itemID + "\").readOnly=true;");
                }
            }

            RenderKitUtils.writeAjaxEnd(jsWriter);

            return;
        }



        // Both the text view and the full render use the default value only when the current value
        // is blank and the request is not a postback. A value the user cleared and submitted
        // therefore stays empty instead of coming back as the default.
        String defaultValue = RenderKitUtils.getDefaultValue(context, component);
        if (toText != null && toText) { //非表单用户视角
            String textValue = currentValue;
            // A blank value falls back to the default value on the first render only, matching
            // the edit-mode branch.
            if (textValue.trim().length() == 0 && defaultValue != null && !FacesUtils.isPostBack(context)) {
                textValue = defaultValue;
            }
            // Only the two-character sequence \r\n is replaced with <br>, so "a\r\nb" displays as
            // "a<br>b", while a lone \n is left as is. The unconverted textValue is passed
            // alongside for use as the raw value.
            String displayValue = textValue;
            if (displayValue != null) {
                displayValue = textValue.replaceAll("\r\n", "<br>");
            }

            RenderKitUtils.writeISCToTextContent(context, displayValue, textValue, component, clientId);
            return;
        }

        // The display div is written to the response before the textarea markup, which is sent as
        // one string at the end.
        RenderKitUtils.renderDisplayDivForFormItem(context, component);

        StringBuffer textAreaHtml = new StringBuffer();
        // The wrapper's class takes its width from the "col" attribute, with 12 as the default.
        // For example, col=6 gives class='col-md-6 input-group ' and no col gives class='col-md-12
        // input-group '.
        textAreaHtml.append("<div id=\"").append(itemID).append("_div\" ").append("class='"); //bootstrap


        if (col != null) { //如果设定了该组件所占的格子数，则加入到样式中
            textAreaHtml.append("col-md-").append(col).append(" ");
        } else {
            textAreaHtml.append("col-md-12 ");
        }
        textAreaHtml.append("input-group ").append("' ");
        textAreaHtml.append("style='display: inline-table; vertical-align: middle; ");
        // The inline style is added only when it is non-blank and not the literal text "null".
        if (style != null && style.trim().length() > 0 && !"null".equals(style.trim())) {
            textAreaHtml.append(style);
        }
        if (!rendered) {
            textAreaHtml.append(" display: none; ");
        }
        textAreaHtml.append(" '> ");

        textAreaHtml.append("<textarea ").append("id=\"").append(itemID).append("\" ");
        textAreaHtml.append("name=\"").append(itemID).append("\" ");

        //加入风格

        textAreaHtml.append("class='");
        // A required component gets "required " added to its class list here and a bare required
        // attribute further down. For example, styleClass "wide" becomes "wide required ", and an
        // empty styleClass becomes "required ".
        boolean isRequired = RenderKitUtils.isRequiredCurrentComponent(context, component);
        if (isRequired) { //必填效果
            if (styleClass != null && styleClass.trim().length() != 0) {
                styleClass += " required ";
            }
            else {
                styleClass = "required ";
            }
        }
        if (!FacesUtils.isEmpty(styleClass)) {
            // The check looks for "form-control " including the trailing space. If that text is
            // absent, form-control is written before the caller's classes.
            if(!styleClass.contains("form-control ")){
                textAreaHtml.append(" form-control ");
            }
            textAreaHtml.append(styleClass);
        }
        else {
            textAreaHtml.append(" form-control ");
        }

        // resizable_textarea is added only when autoSize is true. This is a class name only; the
        // inline style below still sets resize:none.
        if(autoSize){
            textAreaHtml.append("resizable_textarea ");
        }

        textAreaHtml.append("' ");

        if (isRequired) { //必填效果
            textAreaHtml.append("required ");
        }

        // The validation attributes land inside the open tag, after class and required and before
        // style.
        outValidations(inputTextArea, textAreaHtml, itemID); //组装验证的属性

        //加入样式属性
        textAreaHtml.append("style=' resize:none;outline:none;");
        // The height comes from the component's style, with 90px used when none is set. The width
        // is always 100%.
        String height = RenderKitUtils.getComponentStyleAttr(component, "height");
        if (height == null || height.trim().length() == 0) {
            //超高度设置
            height = "90px";
        }
        textAreaHtml.append("width:100%;height:").append(height).append(";").append("' ");

        boolean canEdit = RenderKitUtils.canEditableCurrentComponent(context, component); //是否可以有readOnly的属性
        // readonly is written when field permissions forbid editing or when the component is not
        // editable at all.
        if (!canEdit || disabled) {
            textAreaHtml.append("readonly=\"").append("readonly ").append("\" ");
        }

        String onchange = inputTextArea.getOnchange();
        String onblur = inputTextArea.getOnblur();
        String onclick = inputTextArea.getOnclick();
        String ondbclick = inputTextArea.getOndbclick();
        String onfocus = inputTextArea.getOnfocus();
        // Each handler is copied as is into a double-quoted attribute, and only when it is
        // non-empty. The ondbclick property is written as the standard ondblclick attribute.
        if (onchange != null && !onchange.equals("")) {
            textAreaHtml.append(" onchange=\"").append(onchange).append("\" ");
        }
        if (onblur != null && !onblur.equals("")) {
            textAreaHtml.append(" onblur=\"").append(onblur).append("\" ");
        }
        if (onclick != null && !onclick.equals("")) {
            textAreaHtml.append(" onclick=\"").append(onclick).append("\" ");
        }
        if (ondbclick != null && !ondbclick.equals("")) {
            textAreaHtml.append(" ondblclick=\"").append(ondbclick).append("\" ");
        }
        if (onfocus != null && !onfocus.equals("")) {
            textAreaHtml.append(" onfocus=\"").append(onfocus).append("\" ");
        }
        String autocomplete = (String) component.getAttributes().get("autocomplete");
        // autocomplete="off" is written unless the attribute is exactly "true", so an absent
        // attribute also turns autocomplete off.
        if (!"true".equals(autocomplete)) { //不自动填充情况

            textAreaHtml.append("autocomplete=\"").append("off");
            textAreaHtml.append("\" ");
        }

        if ("true".equals(autofocus)) { //获取焦点事件
            textAreaHtml.append("autofocus ");
        }

        //设定提示文案信息
        if (placeholder != null && placeholder.trim().length() > 0) {
            textAreaHtml.append("placeholder=\"").append(placeholder).append("\" ");
        }

        //设定宽度属性
        if (cols != null) {
            textAreaHtml.append("cols=\"").append(cols).append("\" ");
        }

        //设备高度属性
        if (rows != null) {
            textAreaHtml.append("rows=\"").append(rows).append("\" ");
        }

        // Extra event attributes built by RenderKitUtils come last in the open tag, after a
        // separating space.
        String jsEvent = RenderKitUtils.renderISCAttributeForJSEventHtml5(context, component);
        if (!FacesUtils.isEmpty(jsEvent)) {
            textAreaHtml.append(" ").append(jsEvent);
        }

        textAreaHtml.append(">");

        // The body text is escaped with escapeHtml. A non-blank current value wins; otherwise the
        // default value is used, but only on the first render. If neither applies, the textarea is
        // left empty.
        if (currentValue != null && currentValue.trim().length() > 0) {
            textAreaHtml.append(escapeHtml(currentValue));
        } else if (defaultValue != null && defaultValue.trim().length() > 0 && !FacesUtils.isPostBack(context)) {
            textAreaHtml.append(escapeHtml(defaultValue));
        }

        textAreaHtml.append("</textarea>");
        textAreaHtml.append("</div>");

        writer.write(textAreaHtml.toString());

        // The validator script is written after the closing div. When the component has no
        // validators the buffer stays empty and nothing is written.
        StringBuffer componentJS = new StringBuffer();
        outJSFunctionValidator(inputTextArea, componentJS, itemID);

        writer.write(componentJS.toString());
    }


    /**
     * Left empty because encodeBegin already writes the closing textarea and div tags.
     */
    protected void getEndTextToRender(MFacesContext context, MUIComponent component, String currentValue) throws IOException {
    }

    /**
     * Replaces the five HTML special characters with entities; other characters, including line
     * breaks, pass through unchanged. Example: a<b&"c" becomes a&lt;b&amp;&quot;c&quot;.
     */
    private static String escapeHtml(String text) {
        // The capacity is set to the input length, a lower bound on the output, since each
        // character expands to one or more characters.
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
     * Maps each recognised validator in the list to attributes on the open textarea tag. Any other
     * type falls through every branch and adds nothing. Each validator appends its own attributes
     * independently, in list order.
     */
    private void outValidations(InputTextArea inputTextArea, StringBuffer textAreaHtml, String itemID) {
        List<Validator> validators = inputTextArea.getValidatorList();
        if (validators != null && validators.size() > 0) {

            Iterator it = validators.iterator();
            while (it.hasNext()) {
                Object obj = it.next();

                if (obj instanceof DoubleRangeValidator) {
                    DoubleRangeValidator doubleRangeValidator = (DoubleRangeValidator) obj;
                    if (doubleRangeValidator != null) {
                        double maxLarge = doubleRangeValidator.getMaxValue();
                        double minLarge = doubleRangeValidator.getMinValue();

                        // max is written only when positive and min only when non-negative. For
                        // example, max 10.5 and min 0 give max="10.5" min="0.0", while max 0 and
                        // min -5 give neither attribute.
                        if (maxLarge > 0) {
                            textAreaHtml.append("max=\"").append(maxLarge).append("\" ");
                        }
                        if (minLarge >= 0) {
                            textAreaHtml.append("min=\"").append(minLarge).append("\" ");
                        }
                    }
                } else if (obj instanceof LongRangeValidator) {
                    LongRangeValidator longRangeValidator = (LongRangeValidator) obj;
                    if (longRangeValidator != null) {
                        Long maxLong = longRangeValidator.getMaxValue();
                        Long minLong = longRangeValidator.getMinValue();

                        // Same rule as the double range, but the values are written as whole
                        // numbers, for example max="100" min="1".
                        if (maxLong > 0) {
                            textAreaHtml.append("max=\"").append(maxLong).append("\" ");
                        }
                        if (minLong >= 0) {
                            textAreaHtml.append("min=\"").append(minLong).append("\" ");
                        }
                    }
                } else if (obj instanceof LengthValidator) {
                    LengthValidator lengthValidator = (LengthValidator) obj;
                    if (lengthValidator != null) {
                        int maxLength = lengthValidator.getMaxLength();
                        int minLength = lengthValidator.getMinLength();

                        // maxLength is written only when positive, while minLength is written
                        // whenever it is zero or more, so a minimum of 0 still produces
                        // minLength="0".
                        if (maxLength > 0) {
                            textAreaHtml.append("maxLength=\"").append(maxLength).append("\" ");
                        }
                        if (minLength >= 0) {
                            textAreaHtml.append("minLength=\"").append(minLength).append("\" ");
                        }
                    }
                } else if (obj instanceof EmailValidator) {
                    EmailValidator emailValidator = (EmailValidator) obj;
                    if (emailValidator != null) {
                        String emailPatternName = emailValidator.getName();

                        // The fixed pattern is written only when the validator's name is
                        // non-blank. The error message is carried separately in data-errormessage.
                        if (emailPatternName != null && emailPatternName.trim().length() > 0) {
                            textAreaHtml.append("pattern =\"").append("^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$").append("\" ");
                        }

                        String errorMessage = emailValidator.getErrorMessage();
                        if (errorMessage != null && errorMessage.trim().length() > 0) {
                            textAreaHtml.append("data-errormessage=\"").append(errorMessage).append("\" ");
                        }
                    }
                } else if (obj instanceof MobileTelephoneValidator) {
                    MobileTelephoneValidator phoneValidator = (MobileTelephoneValidator) obj;
                    if (phoneValidator != null) {
                        String phonePatternName = phoneValidator.getName();

                        if (phonePatternName != null && phonePatternName.trim().length() > 0) {
                            // Same rule as the email branch: a fixed pattern when the name is
                            // non-blank, plus the optional message.
                            textAreaHtml.append("pattern =\"").append("^(13[0-9]|14[0-9]|15[0-9]|18[0-9])[0-9]{8}$").append("\" ");
                        }

                        String phoneMessage = phoneValidator.getErrorMessage();
                        if (phoneMessage != null && phoneMessage.trim().length() > 0) {
                            textAreaHtml.append("data-errormessage=\"").append(phoneMessage).append("\" ");
                        }
                    }
                } else if (obj instanceof IdentityCardValidator) {
                    IdentityCardValidator idCard = (IdentityCardValidator) obj;
                    if (idCard != null) {
                        String name = idCard.getName();

                        if (name != null && name.trim().length() > 0) {
                            // Same rule again: the fixed pattern depends only on a non-blank name,
                            // not on any other setting of the validator.
                            textAreaHtml.append("pattern =\"").append("^(\\d{6})(\\d{4})(\\d{2})(\\d{2})(\\d{3})([0-9]|X)$").append("\" ");
                        }

                        String idCardMessage = idCard.getErrorMessage();
                        if (idCardMessage != null && idCardMessage.trim().length() > 0) {
                            textAreaHtml.append("data-errormessage=\"").append(idCardMessage).append("\" ");
                        }
                    }
                } else if (obj instanceof PrecisionValidator) {
                    PrecisionValidator precisionValidator = (PrecisionValidator) obj;
                    if (precisionValidator != null) {
                        int precision = precisionValidator.getPrecision();

                        if (precision > 0) {
                            // The pattern is built from the precision count. For example,
                            // precision 2 gives ^\d*\.\d{2}$, which requires a decimal point
                            // followed by exactly two digits. A precision of 0 or less adds no
                            // pattern.
                            textAreaHtml.append("pattern =\"").append("^\\d*\\.\\d{" + precision + "}$").append("\" ");
                        }

                        String precisionMessage = precisionValidator.getErrorMessage();
                        if (precisionMessage != null && precisionMessage.trim().length() > 0) {
                            textAreaHtml.append("data-errormessage=\"").append(precisionMessage).append("\" ");
                        }
                    }
                } else if (obj instanceof RegexpValidator) {
                    RegexpValidator regExpValidator = (RegexpValidator) obj;
                    if (regExpValidator != null) {
                        String value = regExpValidator.getRegexp();
                        String regExpMessage = regExpValidator.getErrorMessage();

                        // The configured regular expression is copied into the attribute as is.
                        if (value != null && value.trim().length() > 0) {
                            textAreaHtml.append("pattern =\"").append(value).append("\" ");
                        }
                        if (regExpMessage != null && regExpMessage.trim().length() > 0) {
                            textAreaHtml.append("data-errormessage=\"").append(regExpMessage).append("\" ");
                        }
                    }
                } else if (obj instanceof PostCodeValidator) {
                    PostCodeValidator postCodeValidator = (PostCodeValidator) obj;
                    if (postCodeValidator != null) {
                        String value = postCodeValidator.getName();
                        String postCodeMessage = postCodeValidator.getErrorMessage();

                        if (value != null && value.trim().length() > 0) {
                            // Same rule as the email branch: the fixed pattern is written when the
                            // name is non-blank.
                            textAreaHtml.append("pattern =\"").append("^\\d{6}$").append("\" ");
                        }

                        if (postCodeMessage != null && postCodeMessage.trim().length() > 0) {
                            textAreaHtml.append("data-errormessage=\"").append(postCodeMessage).append("\" ");
                        }
                    }
                } else if (obj instanceof JSFunctionValidator) {
                    JSFunctionValidator jsFunctionValidator = (JSFunctionValidator) obj;
                    if (jsFunctionValidator != null) {
                        String method = jsFunctionValidator.getFunctionName();
                        if (method != null && method.trim().length() > 0) {
                            // The attribute name is the function name followed by itemID, set to
                            // 'true'. For example, function checkX on item f1 gives
                            // checkXf1='true'. This must match the method name registered by
                            // outJSFunctionValidator.
                            textAreaHtml.append(" ").append(method).append(itemID).append("='true' ");
                        }
                    }
                }
            }
        }
    }

    /**
     * Writes one script block that registers a $.validator method for each function validator. The
     * script tags are written whenever the list is non-empty, even if it holds no function
     * validator.
     */
    private void outJSFunctionValidator(InputTextArea inputTextArea, StringBuffer componentJS, String itemID) {
        List<Validator> validators = inputTextArea.getValidatorList();
        if (validators != null && validators.size() > 0) {

            componentJS.append("<script>");
            Iterator it = validators.iterator();
            while (it.hasNext()) {
                Object obj = it.next();

                // Null entries and all other validator types are skipped here, because
                // outValidations has already turned them into attributes.
                if (obj == null) {
                    continue;
                }

                if (!(obj instanceof JSFunctionValidator)) {
                    continue;
                }

                JSFunctionValidator jsFunctionValidator = (JSFunctionValidator) obj;
                String method = jsFunctionValidator.getFunctionName();
                String message = jsFunctionValidator.getErrorMessage();

                // For example, method "checkX", itemID "f1" and message "bad" produce
                // $.validator.addMethod('checkXf1',function(value,element,params){return
                // checkX(value,element);},'bad');
                if (method != null && method.trim().length() > 0) {
                    //自定义验证方法
                    componentJS.append("$.validator.addMethod('")
                            .append(method).append(itemID).append("',")
                            .append("function(value,element,params){");
                    // The registered method calls the page-level function of the same name with
                    // the value and element, and returns its result as the validation outcome.
                    componentJS.append("return ").append(method).append("(value,element);");//添加回调函数体
                    // The message is placed inside a single-quoted JavaScript string as the
                    // validator's error text; a null message is written as the text null.
                    componentJS.append("},'").append(message).append("');");
                }
            }

            componentJS.append("</script>");
        }
    }
}
