/*
 * Renders a multi-select dropdown form component and reads its submitted values back. decode takes
 * the request parameter values stored under the client id, trying the key with a "[]" suffix first
 * and then the bare client id, and passes the string array to setSubmittedValue. encodeBegin
 * splits the current comma-joined value into an array and then takes one of two paths. On an Ajax
 * refresh it writes a script that rebuilds the options and reselects values, using
 * renderMultiFilteringSelectValueMap. On a normal request it writes a wrapping div, a select
 * element with its options, and a script that initializes select2. Either path renders read-only
 * text instead when the component is marked to-text, and escapeHtml and escapeJs encode values
 * placed into markup and into script strings.
 */
package com.gallarel.form.render.runtime.html5.basic;

import com.gallarel.form.core.util.FacesUtils;
import com.gallarel.form.core.web.AjaxUtils;
import com.gallarel.form.faces.util.MessageUtils2;
import com.gallarel.form.model.component.abstracts.AbstractMultiFilteringSelect;
import com.gallarel.form.model.component.basic.MultiFilteringSelect;
import com.gallarel.form.render.abstracts.AbstractMultiFilteringSelectRenderer;
import com.gallarel.form.render.message.Messages;
import com.gallarel.form.render.util.CommonDBServiceProxy;
import com.gallarel.form.render.util.RenderKitUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.component.MUIInput;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MResponseWriter;
import javax.matrix.faces.model.MSelectItem;

public class MultiFilteringSelectRenderer extends AbstractMultiFilteringSelectRenderer
{

    /**
     * Both arguments are checked first, and a null either way throws a NullPointerException with a
     * localized message naming the parameter. Only MUIInput components carry a submitted value, so
     * anything else returns before the request is read.
     */
    @Override
    public void decode (MFacesContext context, MUIComponent component)
    {
        if (context == null)
        {
            throw new NullPointerException(MessageUtils2
                    .getExceptionMessageString("com.gallarel.form.faces.NULL_PARAMETERS_ERROR", new Object []{"context"}));
        }
        if (component == null)
        {
            throw new NullPointerException(MessageUtils2
                    .getExceptionMessageString("com.gallarel.form.faces.NULL_PARAMETERS_ERROR", new Object []{"component"}));
        }

        if (logger.isLoggable(Level.FINER))
        {
            logger.log(Level.FINER, "Begin decoding component " + component.getId());
        }
        if (!(component instanceof MUIInput))
        {
            if (logger.isLoggable(Level.FINE))
            {
                logger.fine("No decoding necessary since the component " + component.getId()
                        + " is not an instance or a sub class of UIInput");
            }
            return;

        }
        String clientId = component.getClientId(context);
        assert(clientId != null);
        Map<String, String[]> requestMap = context.getExternalContext().getRequestParameterValuesMap();
        // The "[]" key is checked before the bare client id, so it wins when both are present. For
        // example, a client id "f:tags" with parameter "f:tags[]" = ["a","b"] stores ["a","b"].
        // When neither key is present, setSubmittedValue is not called and the component keeps
        // whatever submitted value it already had.
        if (requestMap.containsKey(clientId + "[]"))
        {
            String[] newValue = requestMap.get(clientId + "[]");
            this.setSubmittedValue(component, newValue);
            if (logger.isLoggable(Level.FINE))
            {
                logger.fine("new value after decoding" + newValue);
            }
        }
        else if (requestMap.containsKey(clientId))
        {
            String[] newValue = requestMap.get(clientId);
            this.setSubmittedValue(component, newValue);
            if (logger.isLoggable(Level.FINE))
            {
                logger.fine("new value after decoding" + newValue);
            }
        }
        if (logger.isLoggable(Level.FINER))
        {
            logger.log(Level.FINER, "End decoding component " + component.getId());
        }
    }

    @Override
    public void encodeBegin (MFacesContext context, MUIComponent component) throws IOException
    {
        // Page markup goes through writer, while scripts, including the whole Ajax response, go
        // through the separate jsWriter.
        MResponseWriter writer = context.getResponseWriter();
        MResponseWriter jsWriter = context.getJsWriter();
        Boolean rendered = RenderKitUtils.isRenderCurrentComponent(context, component);
        MultiFilteringSelect multiSelect = (MultiFilteringSelect) component;
        String placeholder = multiSelect.getHint();
        String clientId = multiSelect.getClientId(context);
        String itemID = clientId;
        String formClientId = RenderKitUtils.getFormProxyId(component, context);
        Boolean toText = RenderKitUtils.isToTextCurrentComponent(context, component);
        boolean disabled = !RenderKitUtils.isEditableCurrentComponent(context, component);
        Integer col = (Integer) multiSelect.getAttributes().get("col");
        // A null value becomes "" so the split below cannot fail. "a,b" splits into ["a","b"], and
        // "" splits into [""], a one-element array, which is why the empty check further down
        // looks at the first element.
        String values = this.getCurrentValue(context, component);
        if (values == null)
        {
            values = "";
        }
        String[] currentValues = values.split(",");

        //Ajax请求仅返回更新下拉列表框数据信息
        if (AjaxUtils.isAjaxRequest(context))
        {
            // An Ajax request that does not target this component writes nothing at all.
            if (!RenderKitUtils.isRefreshCurrentComponent(context, component))
            {
                return;
            }
            // Everything written to jsWriter between writeAjaxStart and writeAjaxEnd forms this
            // component's part of the Ajax response.
            RenderKitUtils.writeAjaxStart(jsWriter);
            // In to-text mode the response carries the display labels joined with the display
            // separator, plus the raw values rejoined with commas by getValue.
            if (toText != null && toText)
            {
                List<MSelectItem> selects = RenderKitUtils.getSelectItems(context, component, CommonDBServiceProxy.getInstance());
                String style = (String) multiSelect.getAttributes().get("style");
                String styleClass = (String) multiSelect.getAttributes().get("styleClass");
                String displayValue = RenderKitUtils.convertToTextString(currentValues, selects, multiSelect.getDisplaySeparator());
                jsWriter.write(RenderKitUtils.writeISCToTextContentAjax(this.getValue(currentValues), displayValue, clientId, style, styleClass));
            }
            else
            {
                String styleClass = (String) multiSelect.getAttributes().get("styleClass");
                RenderKitUtils.writeISCStyleForAjax(context, component, jsWriter);
                if (!FacesUtils.isEmpty(styleClass))
                {
                }
                // VM
                StringBuffer vm = new StringBuffer();
                // The generated script empties the existing select, re-adds every option, and
                // restores the selection, so the values shown in the browser follow the current
                // server state.
                this.renderMultiFilteringSelectValueMap(vm, context, multiSelect);
                // 存储脚本信息
                jsWriter.write(vm.toString());
                // When the component is editable, the disabled flag is cleared and readOnly is set
                // only if the readonly attribute is true. When it is not editable, only disabled
                // is set.
                if (!disabled)
                {//可编辑
                    jsWriter.write("document.getElementById(\"" + itemID + "\").disabled=false;");
                    boolean readonly = (Boolean) multiSelect.getAttributes().get("readonly");
                    if (readonly)
                    {
                        jsWriter.write("document.getElementById(\"" + itemID + "\").readOnly=true;");
                    }
                }
                else
                {
                    jsWriter.write("document.getElementById(\"" + itemID + "\").disabled=true;");
                }
            }
            RenderKitUtils.writeAjaxEnd(jsWriter);
        }
        else
        //普通页面请求
        {
            Boolean isDefault = RenderKitUtils.isDefaultValue(context, component);
            String defaultValue = RenderKitUtils.getDefaultValue(context, component);

            String style = (String) multiSelect.getAttributes().get("style");
            String styleClass = (String) multiSelect.getAttributes().get("styleClass");

            // Because an empty value arrives as [""], this check catches it. The default is
            // applied only on the first request and never on a postback, so a user who clears the
            // selection does not get the default back. For example, defaultValue "A,C" gives
            // ["A","C"].
            if (currentValues == null || currentValues.length ==0 || ( currentValues[0] != null && currentValues[0].toString().trim().length() == 0))
            {
                if (isDefault  && defaultValue != null)
                {
                    if (!FacesUtils.isPostBack(context))
                    {
                        currentValues = defaultValue.split(",");
                    }
                }
            } 

            // Rejoins the possibly replaced values with commas for the to-text hidden value.
            StringBuffer currentValue = new StringBuffer();
            if (currentValues != null)
            {
                for (Object o : currentValues)
                {
                    if (currentValue.length() > 0)
                    {
                        currentValue.append(",");
                    }
                    currentValue.append(o);
                }
            }
            if (toText != null && toText)
            {
                List<MSelectItem> kids = RenderKitUtils.getSelectItems(context, component, CommonDBServiceProxy.getInstance());
                String displayValue = RenderKitUtils.convertToTextString(currentValues, kids, multiSelect.getDisplaySeparator());
                RenderKitUtils.writeISCToTextContent(context, displayValue, currentValue.toString(), multiSelect, clientId);
            }
            else
            {
                String itemVM = itemID + "_VM";
                String itemVIS = itemID + "_VIS";
                Boolean showIcon = multiSelect.getShowIcon();
                StringBuffer html5Str = new StringBuffer();
                //下拉框外部的div标签,包括多选框放在其中,设置样式
                html5Str.append("<div id=\"" + itemID + "_div\" class=\"input-group default-width ");
                // The width class comes from the "col" attribute: col 4 gives "col-md-4", and no
                // col attribute gives the full-width "col-md-12".
                if (col != null)
                {
                    html5Str.append("col-md-"+col+" ");
                }
                else
                {
                    html5Str.append("col-md-12 ");
                }
                if (!FacesUtils.isEmpty(styleClass))
                {
                    html5Str.append(styleClass+ " ");
                }
                html5Str.append("\" ");
                boolean canEdit = RenderKitUtils.canEditableCurrentComponent(context, component);
                if (!canEdit)
                {
                    html5Str.append("readonly=" + "'" + "true" + "'");
                }
                html5Str.append("style=\"display: inline-table; vertical-align: middle; ");
                // "display: none" is appended after "display: inline-table", so the later
                // declaration wins and the div stays in the page but hidden.
                if (!rendered)
                {
                    html5Str.append(" display: none; ");
                }
                // A style that is blank or the literal text "null" is left out of the inline
                // style.
                if (style != null && style.trim().length() > 0 && !"null".equals(style.trim()))
                {
                    html5Str.append(style);
                }
                html5Str.append(" \"> ");
                html5Str.append("<select class=\"select2_multiple form-control\" id=\"" + itemID + "\" name=\"" + itemID + "\" tabindex=\"-1\" ");
                // The select gets the readonly attribute when the component is either not editable
                // or cannot be edited.
                if (disabled || !canEdit)
                {
                    html5Str.append(" readonly=" + "'" + "true" + "'" +" ");
                }
                boolean isRequired = RenderKitUtils.isRequiredCurrentComponent(context,component);
                if(isRequired)
                {
                    html5Str.append("required ");
                }
                html5Str.append("style=\" ");
                html5Str.append("width:100%;height:100%;");
                html5Str.append("\" ");
                // Appends whatever validator attributes the helper produces for this component
                // inside the select's opening tag.
                html5Str.append(ComponentValidatorHelper.getComponentValidatorsHtml(multiSelect));
                html5Str.append(" multiple=\"multiple\" >");
                //选项信息
                //select option
                List<MSelectItem> kids = new ArrayList<MSelectItem>();
                // If loading the items fails, the warning is logged and the empty list is kept.
                // The page then renders a select with no options instead of failing the whole
                // response.
                try
                {
                    kids = RenderKitUtils.getSelectItems(context, component, CommonDBServiceProxy.getInstance());
                }
                catch (Exception e)
                {
                    logger.log(Level.WARNING, "Failed to load select items for component " + component.getId(), e);
                }
                if (kids != null && kids.size() > 0)
                {
                    Iterator iter = kids.iterator();
                    while (iter.hasNext())
                    {
                        MSelectItem item = (MSelectItem) iter.next();
                        // Option values are cast to String, so every item's value must be a String
                        // or a null.
                        String optionValue = (String) item.getValue();
                        String optionText = item.getLabel();
                        // The same escaped value is used for the id, name and value attributes, so
                        // quotes or angle brackets in a value cannot break out of the tag.
                        String encodedValue = escapeHtml(optionValue);
                        html5Str.append("<option id=\"" + encodedValue + "\" name=\"" + encodedValue + "\" value=\"" + encodedValue + "\" ");
                        if (optionText != null)
                        {
                            // Labels are treated as resource keys and resolved through Messages
                            // before being escaped into the option text.
                            optionText = Messages.getResourceString(optionText);
                        }
                        //多选
                        if (currentValues != null)
                        {
                            // Matching is exact string equality against each current value. For
                            // example, current values ["A","C"] mark the options with values "A"
                            // and "C", while " A" with a leading space would match nothing.
                            for (int i = 0; i < currentValues.length; i++)
                            {
                                if (currentValues[i].equals(optionValue))
                                {
                                    html5Str.append("selected");
                                }
                            }
                        }
                        html5Str.append(">");
                        html5Str.append(escapeHtml(optionText));
                        html5Str.append("</option>");
                    }
                }
                html5Str.append("</select>");
                // This hidden input has an id but no name, so the browser never submits it with
                // the form.
                html5Str.append("<input type=\"hidden\" id=\"" + itemID + "_value\" />");
                html5Str.append("</div> \n");
                writer.write(html5Str.toString());
                //Script初始化代码
                StringBuffer componentJS = new StringBuffer();
                // The select2 call is wrapped in a document-ready handler so it runs only after
                // the select element above exists.
                componentJS.append("<script>");
                componentJS.append("$(document).ready(function() {\n");
                componentJS.append("$(\"#" + clientId + "\").select2({\n");
                componentJS.append("placeholder:");
                if(placeholder!=null&&!placeholder.isEmpty())
                {
                    // The hint is escaped for a double-quoted script string. When there is no
                    // hint, an empty placeholder is written, and allowClear is always enabled.
                    componentJS.append("\"" + escapeJs(placeholder) + "\"" + ",");
                }
                else
                {
                    componentJS.append("\"\"" + ",");
                }
                componentJS.append(" allowClear: true");
                componentJS.append(" });");
                componentJS.append("});");
                componentJS.append("</script>");
                jsWriter.write(componentJS.toString());
            }
        }
    }

    /**
     * 生成重新填充下拉选项并恢复选中项的脚本
     */
    private void renderMultiFilteringSelectValueMap (StringBuffer vm, MFacesContext context, AbstractMultiFilteringSelect multiSelect )
            throws IOException
    {
        // Builds the script text into vm. It works out which values to preselect, turns the items
        // into an option map, and emits code that repopulates the select and sets its selection.
        boolean ajaxRequest = AjaxUtils.isAjaxRequest(context);
        List<MSelectItem> kids = new ArrayList<MSelectItem>();
        kids = RenderKitUtils.getSelectItems(context, multiSelect, CommonDBServiceProxy.getInstance());
        String itemID = multiSelect.getClientId(context);
        String itemVM = itemID + "_VM";
        Object[] selectedValues = getCurrentSelectedValues(context, multiSelect);
        String defaultValue = (String)multiSelect.getAttributes().get("defaultValue");//component's default value。
        boolean isSelectAll = false;//是否全选Flag
        // The defaultValue attribute or selectAll is used only when the request is not Ajax, no
        // values are selected and it is not a postback. A defaultValue wins over selectAll, so
        // selectAll applies only when no defaultValue is set.
        if (!ajaxRequest && selectedValues == null)
        {
            if (!FacesUtils.isPostBack(context))
            {
                if (defaultValue != null)
                {
                    // defaultValue 是否包含多个值[A,B,C,D] 
                    selectedValues = defaultValue.split(",");
                }
                else
                {
                    // selectAll
                    if (multiSelect.getSelectAll() != null && multiSelect.getSelectAll())
                    {
                        isSelectAll = true;
                    }
                }
            }
        }
        // multi values display
        StringBuffer currentValue = new StringBuffer();
        // With select all, every item value is quoted for the script. For example, items A and B
        // give 'A','B'.
        if (isSelectAll)
        {
            if (kids != null && kids.size() > 0)
            {
                Iterator it = kids.iterator();
                while (it.hasNext())
                {
                    MSelectItem item = (MSelectItem) it.next();
                    if (currentValue.length() > 0)
                    {
                        currentValue.append(",");
                    }
                    currentValue.append("'" + escapeJs(item.getValue()) + "'");
                }
            }
        }
        else if (selectedValues != null)
        {
            // Each selected value is escaped and single-quoted, giving the argument list for the
            // val([...]) call written further down.
            for (Object o : selectedValues)
            {
                if (currentValue.length() > 0)
                {
                    currentValue.append(",");
                }
                currentValue.append("'" + escapeJs(o) + "'");
            }
        }
        // valueMap
        String displayValueMap = RenderKitUtils.convertItemsToValueArray(kids);
        // optionsMap
        StringBuffer valueMap = new StringBuffer();
        // Builds a script array of one-key objects, one per item, for example
        // [{'A':'Apple'},{'B':'Banana'}]. Null entries, non-MSelectItem entries and items with
        // null values are skipped, and keys are trimmed. The first flag puts commas only between
        // entries.
        if (kids != null)
        {
            valueMap.append("[");
            boolean first = true;
            Iterator it = kids.iterator();
            while (it.hasNext())
            {
                Object itemObj = it.next();
                if (itemObj == null)
                {
                    continue;
                }
                if (itemObj instanceof MSelectItem)
                {
                    MSelectItem selectItem = (MSelectItem) itemObj;
                    if (selectItem.getValue() != null)
                    {
                        if (!first)
                        {
                            valueMap.append(",");
                        }
                        String key = selectItem.getValue().toString().trim();
                        String value = selectItem.getLabel();
                        valueMap.append("{'" + escapeJs(key) + "':" + "'" + escapeJs(value) + "'}");
                        if (first) {
                            first = false;
                        }
                    }
                }
            }
            valueMap.append("]");
        }
        // The script clears the select's markup before re-adding options, so options from earlier
        // renders are not left behind.
        vm.append("var x=document.getElementById(\"" + itemID + "\");");
        // 初始化
        vm.append("x.innerHTML = \"\";");
        vm.append("var option = " + valueMap.toString() + ";");
        vm.append("var array = " + displayValueMap.toString() + ";");

        // The loop runs until option[i] is undefined. It takes option i's label through the key
        // array[i], so both arrays must list the items in the same order.
        vm.append("for(var i = 0; i > -1; i++) {");
        vm.append("if(option[i] == undefined) {");
        vm.append("break;");
        vm.append("}");
        vm.append("x.options.add(new Option(option[i][array[i]], array[i]));");
        vm.append("}");
        // 默认初始化选中项
        if (!FacesUtils.isEmpty(currentValue.toString()))
        {
            vm.append("$(\"#" + itemID + "\").val([" + currentValue.toString() + "]).trigger('change');");
        }
        else
        {
            vm.append("$(\"#" + itemID + "\").val(null);");
        }
        Boolean showIcon = multiSelect.getShowIcon();
        if (showIcon != null && showIcon)
        {
            String valueIcons = multiSelect.getValueIcons();
            FacesUtils.isEmpty(valueIcons);
        }
    }

    /**
     * 取得值图标
     */
    @SuppressWarnings("unchecked")
    private String getValueIconsByItems (List items)
    {
        // valueLabelMap
        StringBuffer valueIcons = new StringBuffer();
        // Produces an object literal where each item's value is both key and value. For example,
        // items A and B give {"A":"A","B":"B"}. Non-MSelectItem entries are skipped, and a null or
        // empty list gives "{}".
        if (items != null && items.size() > 0)
        {
            Iterator it = items.iterator();
            while (it.hasNext())
            {
                Object itemObj = it.next();
                if (!(itemObj instanceof MSelectItem))
                {
                    continue;
                }
                MSelectItem sItem = (MSelectItem) itemObj;
                if (valueIcons.length() > 0)
                {
                    valueIcons.append(",");
                }
                // 'key:value'
                valueIcons.append("\"" + sItem.getValue() + "\"");
                valueIcons.append(":" + "\"" + sItem.getValue() + "\"");
            }
        }
        return "{" + valueIcons.toString().trim() + "}";
    }

    /**
     * 取得选择值
     */
    private String getValue (String[] currentValue)
    {
        // Joins the parts with commas. For example, ["a","b"] becomes "a,b", and a null array
        // gives "".
        String value = "";
        if (currentValue != null)
        {
            for (String part : currentValue)
            {
                value += part + ",";
            }
        }
        // Drops the single trailing comma left by the loop. The check keeps an empty result from
        // being cut.
        if (!value.equals("")) {
            value = value.substring(0, value.length() - ",".length());
        }
        return value;
    }

    /**
     * HTML 文本/属性编码
     */
    private static String escapeHtml (String text)
    {
        // A null stays null. Otherwise each of the five HTML-special characters becomes an entity,
        // so a"<b becomes a&quot;&lt;b.
        if (text == null)
        {
            return null;
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++)
        {
            char c = text.charAt(i);
            switch (c)
            {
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
     * JavaScript 字符串编码
     */
    private static String escapeJs (Object value)
    {
        // String.valueOf turns a null into the text "null". Backslashes and both quote characters
        // are escaped, so the result fits inside either a single- or double-quoted string. For
        // example, O'Neil becomes O\'Neil.
        String text = String.valueOf(value);
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++)
        {
            char c = text.charAt(i);
            switch (c)
            {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '"': sb.append("\\\""); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                // Angle brackets and ampersands become unicode escapes, so a value containing
                // "</script>" cannot close an inline script block early.
                case '<': sb.append("\\u003C"); break;
                case '>': sb.append("\\u003E"); break;
                case '&': sb.append("\\u0026"); break;
                // U+2028 and U+2029 are escaped because older JavaScript engines treat them as
                // line breaks, which would end a string literal.
                case '\u2028': sb.append("\\u2028"); break;
                case '\u2029': sb.append("\\u2029"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }


}
