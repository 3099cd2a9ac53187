/*
 * Renders a numeric range slider: a text input that the ionRangeSlider jQuery plugin turns into a
 * slider, with conversion of the posted text to a BigDecimal when the component asks for it. A
 * full render writes a div and input through the response writer, then a script through the JS
 * writer. That script starts the plugin and keeps its instance in a page variable named slider
 * plus the client id. An ajax refresh writes only a JS snippet that sets the input value and the
 * block flag on that variable, so it depends on an earlier full render. Read-only components are
 * written as plain text instead.
 */
package com.gallarel.form.render.runtime.html5.basic;

import com.gallarel.form.core.util.FacesUtils;
import com.gallarel.form.core.web.AjaxUtils;
import com.gallarel.form.faces.util.MessageFactory2;
import com.gallarel.form.model.component.basic.InputRangeSlider;
import com.gallarel.form.model.component.basic.InputText;
import com.gallarel.form.render.abstracts.AbstractInputTextRenderer;
import com.gallarel.form.render.message.Messages;
import com.gallarel.form.render.util.RenderKitUtils;

import java.io.IOException;
import java.math.BigDecimal;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.component.MUIInput;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MResponseWriter;
import javax.matrix.faces.convert.MConverterException;

public class InputRangeSliderRenderer extends AbstractInputTextRenderer {

    /**
     * All output comes from renderInput; the cast result is not used further here.
     */
    @Override
    public void encodeBegin(MFacesContext context, MUIComponent component) throws IOException {
        InputRangeSlider inputRangeSlider = (InputRangeSlider) component;
        this.renderInput(context, component);
    }

    @Override
    protected String getCurrentValue(MFacesContext context, MUIComponent component) {
        if (component instanceof MUIInput) {
            Object submittedValue = ((MUIInput) component).getSubmittedValue();
            if (submittedValue != null) {
                if (submittedValue.toString().trim().length() > 0) {
                    return (String) submittedValue;
                }
            }
        }
        String currentValue = null;
        Object currentObj = this.getValue(component);
        if (currentObj != null) {
            currentValue = this.getFormattedValue(context, component, currentObj);
        }
        return currentValue;
    }

    /**
     * Builds either an ajax update script or the full markup plus plugin script, depending on the
     * request type and the toText flag.
     */
    private void renderInput(MFacesContext context, MUIComponent component) throws IOException {
        InputRangeSlider inputRangeSlider = (InputRangeSlider) component;
        MResponseWriter writer = context.getResponseWriter();
        MResponseWriter jsWriter = context.getJsWriter();
        String currentValue = getCurrentValue(context, component);
        String itemID = component.getClientId(context);

        String min = inputRangeSlider.getMin();
        String max = inputRangeSlider.getMax();
        String step = inputRangeSlider.getStep();

        String prefix = inputRangeSlider.getPrefix();
        String postfix = inputRangeSlider.getPostfix();

        Boolean grid = inputRangeSlider.getGrid();
        String prettify = inputRangeSlider.getPrettify();
        String minPrettify = inputRangeSlider.getMinPrettify();
        String maxPrettify = inputRangeSlider.getMaxPrettify();
        Boolean hideMinMax = inputRangeSlider.getHideMinMax();
        String gridValues = inputRangeSlider.getGridValues();
        Integer col = (Integer) component.getAttributes().get("col");
        Boolean toText = RenderKitUtils.isToTextCurrentComponent(context, component);
        String styleClass = (String) component.getAttributes().get("styleClass");
        // 通过isEditableCurrentComponent(context, component)自动判断是否可编辑
        boolean disabled = !RenderKitUtils.isEditableCurrentComponent(context, component);
        Boolean rendered = RenderKitUtils.isRenderCurrentComponent(context, component);// render=false,设置隐藏

        // Ajax requests never emit HTML: either nothing, when the component is not being
        // refreshed, or a script wrapped by writeAjaxStart and writeAjaxEnd.
        if (AjaxUtils.isAjaxRequest(context)) {
            boolean refresh = RenderKitUtils.isRefreshCurrentComponent(context, component);
            if (!refresh) {
                return;
            }
            RenderKitUtils.writeAjaxStart(jsWriter);
            // Turns null into an empty string, so the script assigns "" and not the text null.
            if (currentValue == null) {
                currentValue = "";
            }
            if (toText != null && toText) {
                jsWriter.write(RenderKitUtils.writeISCToTextContentAjax(currentValue, currentValue, itemID, "", styleClass));
            } else {
                RenderKitUtils.writeISCStyleForAjax(context, component, jsWriter);
                currentValue = RenderKitUtils.convertSpecialCharacter(currentValue);
                // Updates the existing DOM input by id; the value has already been escaped by
                // convertSpecialCharacter.
                jsWriter.write("document.getElementById(" + "\"" + itemID + "\"" + ").value=\"" + currentValue + "\";");

                // An editable component first resets block to false, then sets it true if
                // canEditable says no; when both writes happen, the later true wins.
                if (!disabled) {
                    jsWriter.write(" slider" + itemID + ".block=false;");
                    boolean canEdit = RenderKitUtils.canEditableCurrentComponent(context, component);
                    if (!canEdit) {
                        jsWriter.write(" slider" + itemID + ".block=true;");
                    }
                } else {
                    jsWriter.write(" slider" + itemID + ".block=true;");
                }

            }
            RenderKitUtils.writeAjaxEnd(jsWriter);
            return;
        }
        String defaultValue = RenderKitUtils.getDefaultValue(context, component);
        // Text mode falls back to the default value when there is no current value, and skips the
        // slider markup and script entirely.
        if (toText != null && toText) {
            String textValue = currentValue;
            if (textValue == null) {
                textValue = defaultValue;
            }
            RenderKitUtils.writeISCToTextContent(context, textValue, textValue, component, itemID);
            return;
        }
        StringBuffer inputHtml = new StringBuffer();
        inputHtml.append("<div id=\"").append(itemID).append("_div\"").append(" class=\"input-group");
        inputHtml.append(" default-width ");
        // For example, col=6 yields the class col-md-6, and no col attribute yields col-md-12.
        if (col != null) {
            inputHtml.append("col-md-").append(col).append(" ");
        } else {
            inputHtml.append("col-md-12 ");
        }
        if (!FacesUtils.isEmpty(styleClass)) {
            inputHtml.append(styleClass).append(" ");
        }

        inputHtml.append(" \" ");
        String style = inputRangeSlider.getStyle();
        // A non-blank custom style replaces the default width of 400px rather than adding to it.
        if (style != null && style.trim().length() > 0) {
            inputHtml.append(" style=\"").append(style);
        } else {
            inputHtml.append(" style=\"width:400px; ");
        }
        // A hidden component is still written, with display: none, so the element exists in the
        // page.
        if (!rendered) {
            inputHtml.append(" display: none; ");
        }
        /* -- 现在都设置完毕, 最后关闭style标签 end -- */
        inputHtml.append(" \" ");
        inputHtml.append(" > ");

        inputHtml.append("<input id=\"");
        inputHtml.append(itemID);
        inputHtml.append("\" name=\"");
        inputHtml.append(itemID);
        inputHtml.append("\" ");
        // A non-blank current value is used first. The default applies only on the first,
        // non-postback display. On a postback with an empty value, the input gets no value
        // attribute.
        if (currentValue != null && currentValue.trim().length() > 0) {
            currentValue = RenderKitUtils.convertSpecialCharacter(currentValue);
            inputHtml.append(" value=\"").append(currentValue).append("\"");
        } else if (defaultValue != null && defaultValue.trim().length() > 0 && !FacesUtils.isPostBack(context)) {// 如果提交后取当前值，否则值为默认值
            // 未赋默认值的不该显示
            inputHtml.append(" value=\"").append(RenderKitUtils.convertSpecialCharacter(defaultValue)).append("\"");
        }

        if (step != null && step.trim().length() > 0) {
            inputHtml.append(" step=\"");
            inputHtml.append(step);
            inputHtml.append("\" ");
        }

        if (disabled) {
            inputHtml.append(" disabled=\"disabled\" ");

        }

        // canEditable is checked separately from disabled, so an enabled input can still carry
        // block=true.
        boolean canEdit = RenderKitUtils.canEditableCurrentComponent(context, component);
        if (!canEdit) {
            inputHtml.append(" block=true ");
        }

        inputHtml.append("/> ");
        /* divPanel End */
        inputHtml.append("</div>");
        writer.write(inputHtml.toString());
        StringBuffer componentJS = new StringBuffer();
        componentJS.append("<script>");
        componentJS.append("$(document).ready(function() {");
        componentJS.append("$(\"#").append(itemID).append("\").ionRangeSlider({");

        // min and max are appended unquoted, so they must be valid JavaScript literals; a null
        // getter result would emit the word null.
        componentJS.append(" min: ").append(min).append(",");
        componentJS.append(" max: ").append(max).append(",");
        if (step != null && step.trim().length() > 0) {
            componentJS.append(" step: ").append(step).append(",");
        }
        // prefix, postfix, the prettify bounds and values are inserted as raw JavaScript
        // expressions. Any string value must therefore carry its own quotes in the attribute.
        if (prefix != null && prefix.trim().length() > 0) {
            componentJS.append(" prefix: ").append(prefix).append(",");
        }
        if (postfix != null && postfix.trim().length() > 0) {
            componentJS.append(" postfix: ").append(postfix).append(",");
        }
        if (minPrettify != null && minPrettify.trim().length() > 0) {
            componentJS.append(" minPrettify: ").append(minPrettify).append(",");
        }
        if (maxPrettify != null && maxPrettify.trim().length() > 0) {
            componentJS.append(" maxPrettify: ").append(maxPrettify).append(",");
        }
        if (gridValues != null && gridValues.trim().length() > 0) {
            componentJS.append(" values: ").append(gridValues).append(",");
        }
        if (!grid) {
            componentJS.append(" grid: false,");
        }
        // prettify is wrapped as a function body. For example, num + ' km' becomes function (num)
        // {return num + ' km';}. It is emitted only when getPrettifyEnable is true.
        if (inputRangeSlider.getPrettifyEnable()) {
            componentJS.append(" prettify_enabled: true,");
            if (prettify != null && prettify.trim().length() > 0) {
                componentJS.append(" prettify: function (num) {return ").append(prettify).append(";},");
            }
        }
        /*
         * 插件回调事件: onStart, onChange, onFinish, onUpdate
         */
        String onStart = inputRangeSlider.getOnStart();
        // Each callback attribute is pasted verbatim as the option value. It should name or define
        // a function the plugin can call.
        if (onStart != null && onStart.trim().length() > 0) {
            componentJS.append(" onStart: ").append(onStart).append(",");
        }
        String onChange = inputRangeSlider.getOnChange();
        if (onChange != null && onChange.trim().length() > 0) {
            componentJS.append(" onChange: ").append(onChange).append(",");
        }
        String onFinish = inputRangeSlider.getOnFinish();
        if (onFinish != null && onFinish.trim().length() > 0) {
            componentJS.append(" onFinish: ").append(onFinish).append(",");
        }
        String onUpdate = inputRangeSlider.getOnUpdate();
        if (onUpdate != null && onUpdate.trim().length() > 0) {
            componentJS.append(" onUpdate: ").append(onUpdate).append(",");
        }

        // hide_min_max is always the last option and has no trailing comma, which is why every
        // option before it ends with one.
        if (hideMinMax) {
            componentJS.append(" hide_min_max: true");
        } else {
            componentJS.append(" hide_min_max: false");
        }
        componentJS.append("});");
        componentJS.append("});");

        // Declares the global slider variable that the ajax branch sets .block on. It holds
        // whatever jQuery data stores under the ionRangeSlider key for this input.
        componentJS.append("var slider" + itemID + " = $(" + "\"#" + itemID + "\"" + ").data(" + "\"ionRangeSlider\"" + ");");
        componentJS.append("</script>");

        jsWriter.write(componentJS.toString());
    }

    /**
     * With the BigDecimal flag set, "12.50" converts to 12.50, and null or "" converts to null.
     * Unparseable text such as "abc" raises MConverterException with the TYPECONVERSION_ERROR
     * message. Its arguments are the submitted value and a title looked up by client id. Without
     * the flag, the parent converter handles the value.
     */
    @Override
    public Object getConvertedValue(MFacesContext context, MUIComponent component, Object submittedValue)
            throws MConverterException {
        boolean isBigDecimal = ((InputText) component).isBigDecimal();
        if (isBigDecimal) {
            if (submittedValue != null && !submittedValue.equals("")) {
                try {
                    return new BigDecimal(submittedValue + "");
                } catch (Exception e) {
                    e.printStackTrace();
                    String title = Messages.getResourceString(component.getClientId(context));
                    Object args[] = new Object[] { submittedValue, title };
                    throw new MConverterException(
                            MessageFactory2.getMessage(context, "com.gallarel.form.faces.TYPECONVERSION_ERROR", args));
                }
            } else {
                return null;
            }
        } else {
            return super.getConvertedValue(context, component, submittedValue);
        }

    }

    /**
     * Overridden to write nothing after the input, so the slider gets no trailing text.
     */
    protected void getEndTextToRender(MFacesContext context, MUIComponent component, String currentValue) throws IOException {
    }

}
