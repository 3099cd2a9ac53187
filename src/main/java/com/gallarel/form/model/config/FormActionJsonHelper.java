/*
 * Converts toolbar buttons, plain command buttons and toolbar separators between their form model
 * objects and a JSON text form, in both directions. Each writer appends one JSON object to a
 * shared StringBuffer: top-level type, key and name, then an "options" object of display and
 * script attributes, then the button's event operations and transitions written by
 * convertFormEvent2Json. Each reader takes the same layout from a json-lib JSONObject and calls
 * convertJson2FormEvent to rebuild the event. escapeJson is the shared helper that escapes quotes
 * and backslashes inside the string values that pass through it.
 */
package com.gallarel.form.model.config;

import com.gallarel.form.model.action.FormEvent;
import com.gallarel.form.model.action.InputPO;
import com.gallarel.form.model.action.Operation;
import com.gallarel.form.model.action.ReturnPO;
import com.gallarel.form.model.action.Transition;
import com.gallarel.form.model.component.basic.CommandButton;
import com.gallarel.form.model.component.basic.ToolBarItem;
import com.gallarel.form.model.component.basic.ToolBarSeperator;
import com.gallarel.form.model.form.FormModel;
import com.gallarel.form.util.CommonUtil;

import java.util.Iterator;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.cxf.common.util.StringUtils;

/**
 * json parse helper for buttons
 */
public class FormActionJsonHelper {

    /**
     * Builds a ToolBarItem from one JSON object in the layout written by convertToolBarItem2Json.
     * It reads "key" and "name" from the top level and reads attributes from "options", setting
     * only the keys that are present. Absent keys leave the new item's own defaults in place.
     * Operations and transitions are read from the same top level as "options", not from inside
     * it.
     */
    public ToolBarItem convertJson2ToolBarItem(FormModel formModel, JSONObject item) {
        ToolBarItem button = new ToolBarItem();
        if (item.containsKey("key")) {
            button.setId(item.getString("key"));
        }
        if (item.containsKey("name")) {
            button.setName(item.getString("name"));
        }
        // Without an "options" object, no display attribute is set, and the action expression
        // below is not set either. Only the id, the name and the event are filled in.
        if (item.containsKey("options")) {
            JSONObject tmpProperties = item.getJSONObject("options");
            if (tmpProperties.containsKey("contentValue")) {
                String contentValue = tmpProperties.getString("contentValue");
                // When "contentValue" is present but blank or whitespace-only, the caption becomes
                // the fixed literal below instead of an empty string. Only a missing key leaves
                // the value unset.
                if(contentValue!=null && contentValue.trim().length()>0) {
                    button.setValue(tmpProperties.getString("contentValue"));
                }else {
                    button.setValue("按钮");
                }
            }
            if (tmpProperties.containsKey("iconClass")) {
                button.setIconClass(tmpProperties.getString("iconClass"));
            }
            if (tmpProperties.containsKey("customIcon")) {
                button.setCustomIcon(tmpProperties.getString("customIcon"));
            }
            if (tmpProperties.containsKey("buttonType")) {
                button.setButtonType(tmpProperties.getString("buttonType"));
            }
            // The action expression is a fixed string set whenever "options" exists. It is never
            // read from the JSON, and convertToolBarItem2Json does not write it.
            button.setActionStr("#{FormAction.doAction}");
            if (tmpProperties.containsKey("onclick")) {
                button.setOnclick(tmpProperties.getString("onclick"));
            }
            if (tmpProperties.containsKey("onblur")) {
                button.setOnblur(tmpProperties.getString("onblur"));
            }
            if (tmpProperties.containsKey("onchange")) {
                button.setOnchange(tmpProperties.getString("onchange"));
            }
            if (tmpProperties.containsKey("ondblclick")) {
                button.setOndblclick(tmpProperties.getString("ondblclick"));
            }
            if (tmpProperties.containsKey("onfocus")) {
                button.setOnfocus(tmpProperties.getString("onfocus"));
            }
            if (tmpProperties.containsKey("onkeydown")) {
                button.setOnkeydown(tmpProperties.getString("onkeydown"));
            }

            if (tmpProperties.containsKey("onkeypress")) {
                button.setOnkeypress(tmpProperties.getString("onkeypress"));
            }
            if (tmpProperties.containsKey("onkeyup")) {
                button.setOnkeyup(tmpProperties.getString("onkeyup"));
            }

            if (tmpProperties.containsKey("onmousedown")) {
                button.setOnmousedown(tmpProperties.getString("onmousedown"));
            }
            if (tmpProperties.containsKey("onmousemove")) {
                button.setOnmousemove(tmpProperties.getString("onmousemove"));
            }
            if (tmpProperties.containsKey("onmouseout")) {
                button.setOnmouseout(tmpProperties.getString("onmouseout"));
            }
            if (tmpProperties.containsKey("onmouseover")) {
                button.setOnmouseover(tmpProperties.getString("onmouseover"));
            }
            if (tmpProperties.containsKey("onmouseup")) {
                button.setOnmouseup(tmpProperties.getString("onmouseup"));
            }

            if (tmpProperties.containsKey("onselect")) {
                button.setOnselect(tmpProperties.getString("onselect"));
            }
            if (tmpProperties.containsKey("onpreclick")) {
                button.setOnpreclick(tmpProperties.getString("onpreclick"));
            }
            if (tmpProperties.containsKey("onpostclick")) {
                button.setOnpostclick(tmpProperties.getString("onpostclick"));
            }
            // json-lib's getBoolean accepts a Boolean or the strings "true" and "false" in any
            // case, and throws a JSONException for anything else. A malformed flag in any of these
            // boolean keys therefore aborts the whole conversion.
            if (tmpProperties.containsKey("autoFit")) {
                button.setAutoFit(tmpProperties.getBoolean("autoFit"));
            }

            if (tmpProperties.containsKey("confirmMessage")) {
                button.setConfirmMessage(tmpProperties.getString("confirmMessage"));
            }
            if (tmpProperties.containsKey("confirm")) {
                button.setConfirm(tmpProperties.getBoolean("confirm"));
            }
            if (tmpProperties.containsKey("disabled")) {
                button.setDisabled(tmpProperties.getBoolean("disabled"));
            }
            if (tmpProperties.containsKey("extentionAttribute")) {
                button.setExtentionAttribute(tmpProperties.getString("extentionAttribute"));
            }

            if (tmpProperties.containsKey("iconAlign")) {
                button.setIconAlign(tmpProperties.getString("iconAlign"));
            }
            if (tmpProperties.containsKey("iconOrientation")) {
                button.setIconOrientation(tmpProperties.getString("iconOrientation"));
            }
            if (tmpProperties.containsKey("immediate")) {
                button.setImmediate(tmpProperties.getBoolean("immediate"));
            }
            if (tmpProperties.containsKey("isViewEnable")) {
                button.setViewEnable(tmpProperties.getBoolean("isViewEnable"));
            }
            if (tmpProperties.containsKey("partialSubmit")) {
                button.setPartialSubmit(tmpProperties.getBoolean("partialSubmit"));
            }

            if (tmpProperties.containsKey("promptStyleClass")) {
                button.setPromptStyleClass(tmpProperties.getString("promptStyleClass"));
            }
            if (tmpProperties.containsKey("prompt")) {
                button.setPrompt(tmpProperties.getString("prompt"));
            }
            // This reader takes "rendered" as a boolean. convertToolBarItem2Json writes its render
            // setting under the key "renderedStr" as a string.
            if (tmpProperties.containsKey("rendered")) {
                button.setRendered(tmpProperties.getBoolean("rendered"));
            }
            if (tmpProperties.containsKey("showDisabledIcon")) {
                button.setShowDisabledIcon(tmpProperties.getBoolean("showDisabledIcon"));
            }
            if (tmpProperties.containsKey("showDisabled")) {
                button.setShowDisabled(tmpProperties.getBoolean("showDisabled"));
            }

            if (tmpProperties.containsKey("styleClass")) {
                button.setStyleClass(tmpProperties.getString("styleClass"));
            }
            // The JSON key "styleText" maps to the model's style property. A blank value is stored
            // as an empty string rather than being left unset, so the writer can later emit "" for
            // it.
            if (tmpProperties.containsKey("styleText")) {
                String styleText = tmpProperties.getString("styleText");
                if(styleText!=null && styleText.trim().length()>0) {
                    button.setStyle(tmpProperties.getString("styleText"));
                }else {
                    button.setStyle("");
                }
            }

            if (tmpProperties.containsKey("validateForm")) {
                button.setValidateForm(tmpProperties.getBoolean("validateForm"));
            }
        }

        // A FormEvent is always created and attached, even when the JSON has neither "operations"
        // nor "transitions". Callers can therefore rely on getFormEvent returning an object for
        // items built here.
        FormEvent formEvent = new FormEvent();
        this.convertJson2FormEvent(formEvent, item);
        button.setFormEvent(formEvent);

        return button;
    }

    /**
     * Appends one ToolBarItem as a JSON object to formStr, and the caller is responsible for
     * separators between items. Unlike convertCommandButton2Json, this writer always emits name,
     * contentValue, styleText and several flags, so "options" is never empty and always starts
     * with contentValue without a leading comma.
     */
    public void convertToolBarItem2Json(StringBuffer formStr, ToolBarItem commandButton) {
        formStr.append("{");
        formStr.append("\"type\":");
        formStr.append("\"ToolBarItem\"");
        formStr.append(",\"key\":");
        formStr.append("\"");
        // The id is appended as-is between quotes. A null id becomes the text null inside the
        // quotes, because StringBuffer.append writes null objects as that word.
        formStr.append(commandButton.getId());
        formStr.append("\"");
        String name = commandButton.getName();
        // A null or whitespace-only name is written as "" so the "name" key is always present,
        // which keeps the reader's containsKey check satisfied.
        if (name == null || name.trim().length() == 0) {
            name = "";
        }

        formStr.append(",\"name\":");
        formStr.append("\"");
        formStr.append(escapeJson(name));
        formStr.append("\"");
        formStr.append(",\"options\":{");

        // The value is cast to String, so a non-String value object in the model throws a
        // ClassCastException here. A null or blank caption is written as "" and, on reading back,
        // is turned into the default caption literal.
        String value = (String) commandButton.getValue();
        if (value == null || value.trim().length() == 0) {
            value = "";
        }
        // contentValue is always the first member of "options", which is why every later member
        // can start with a comma without any first-member bookkeeping.
        formStr.append("\"contentValue\":");
        formStr.append("\"");
        formStr.append(escapeJson(value));
        formStr.append("\"");

        String iconClass = commandButton.getIconClass();
        // Each optional string attribute follows the same pattern: it is emitted only when
        // non-null and not whitespace-only. A field that was set to blank therefore disappears
        // from the JSON and stays unset after a round trip.
        if (iconClass != null && iconClass.trim().length() > 0) {
            formStr.append(",\"iconClass\":");
            formStr.append("\"");
            formStr.append(iconClass);
            formStr.append("\"");
        }

        String customIcon = commandButton.getCustomIcon();
        if (customIcon != null && customIcon.trim().length() > 0) {
            formStr.append(",\"customIcon\":");
            formStr.append("\"");
            formStr.append(customIcon);
            formStr.append("\"");
        }

        String buttonType = commandButton.getButtonType();
        if (buttonType != null && buttonType.trim().length() > 0) {
            formStr.append(",\"buttonType\":");
            formStr.append("\"");
            formStr.append(buttonType);
            formStr.append("\"");
        }

        String onclick = commandButton.getOnclick();
        if (onclick != null && onclick.trim().length() > 0) {
            formStr.append(",\"onclick\":");
            formStr.append("\"");
            // Script text passes through escapeJson so that a double quote or backslash in the
            // handler code stays inside the JSON string. For example, alert("x") is written as
            // alert(\"x\").
            formStr.append(escapeJson(onclick));
            formStr.append("\"");
        }

        String onblur = commandButton.getOnblur();
        if (onblur != null && onblur.trim().length() > 0) {
            formStr.append(",\"onblur\":");
            formStr.append("\"");
            formStr.append(onblur);
            formStr.append("\"");
        }
        String onchange = commandButton.getOnchange();
        if (onchange != null && onchange.trim().length() > 0) {
            formStr.append(",\"onchange\":");
            formStr.append("\"");
            formStr.append(onchange);
            formStr.append("\"");
        }
        String ondblclick = commandButton.getOndblclick();
        if (ondblclick != null && ondblclick.trim().length() > 0) {
            formStr.append(",\"ondblclick\":");
            formStr.append("\"");
            formStr.append(ondblclick);
            formStr.append("\"");
        }
        String onfocus = commandButton.getOnfocus();
        if (onfocus != null && onfocus.trim().length() > 0) {
            formStr.append(",\"onfocus\":");
            formStr.append("\"");
            formStr.append(onfocus);
            formStr.append("\"");
        }
        String onkeydown = commandButton.getOnkeydown();
        if (onkeydown != null && onkeydown.trim().length() > 0) {
            formStr.append(",\"onkeydown\":");
            formStr.append("\"");
            formStr.append(escapeJson(onkeydown));
            formStr.append("\"");
        }
        String onkeypress = commandButton.getOnkeypress();
        if (onkeypress != null && onkeypress.trim().length() > 0) {
            formStr.append(",\"onkeypress\":");
            formStr.append("\"");
            formStr.append(escapeJson(onkeypress));
            formStr.append("\"");
        }
        String onkeyup = commandButton.getOnkeyup();
        if (onkeyup != null && onkeyup.trim().length() > 0) {
            formStr.append(",\"onkeyup\":");
            formStr.append("\"");
            formStr.append(escapeJson(onkeyup));
            formStr.append("\"");
        }
        String onmousedown = commandButton.getOnmousedown();
        if (onmousedown != null && onmousedown.trim().length() > 0) {
            formStr.append(",\"onmousedown\":");
            formStr.append("\"");
            formStr.append(escapeJson(onmousedown));
            formStr.append("\"");
        }
        String onmousemove = commandButton.getOnmousemove();
        if (onmousemove != null && onmousemove.trim().length() > 0) {
            formStr.append(",\"onmousemove\":");
            formStr.append("\"");
            formStr.append(escapeJson(onmousemove));
            formStr.append("\"");
        }
        String onmouseout = commandButton.getOnmouseout();
        if (onmouseout != null && onmouseout.trim().length() > 0) {
            formStr.append(",\"onmouseout\":");
            formStr.append("\"");
            formStr.append(escapeJson(onmouseout));
            formStr.append("\"");
        }
        String onmouseover = commandButton.getOnmouseover();
        if (onmouseover != null && onmouseover.trim().length() > 0) {
            formStr.append(",\"onmouseover\":");
            formStr.append("\"");
            formStr.append(escapeJson(onmouseover));
            formStr.append("\"");
        }
        String onmouseup = commandButton.getOnmouseup();
        if (onmouseup != null && onmouseup.trim().length() > 0) {
            formStr.append(",\"onmouseup\":");
            formStr.append("\"");
            formStr.append(escapeJson(onmouseup));
            formStr.append("\"");
        }
        // autoFit is written on every call with no null check. StringBuffer renders the getter's
        // result with String.valueOf, giving the bare token true or false.
        formStr.append(",\"autoFit\":");
        formStr.append(commandButton.isAutoFit());
        String iconAlign = commandButton.getIconAlign();
        if (iconAlign != null && iconAlign.trim().length() > 0) {
            formStr.append(",\"iconAlign\":");
            formStr.append("\"");
            formStr.append(iconAlign);
            formStr.append("\"");
        }
        // showDisabled is written unconditionally, like autoFit, so it always appears in the
        // output regardless of whether it was set.
        formStr.append(",\"showDisabled\":");
        formStr.append(commandButton.isShowDisabled());

        String onselect = commandButton.getOnselect();
        if (onselect != null && onselect.trim().length() > 0) {
            formStr.append(",\"onselect\":");
            formStr.append("\"");
            formStr.append(onselect);
            formStr.append("\"");
        }
        String onpreclick = commandButton.getOnpreclick();
        if (onpreclick != null && onpreclick.trim().length() > 0) {
            formStr.append(",\"onpreclick\":");
            formStr.append("\"");
            formStr.append(onpreclick);
            formStr.append("\"");
        }
        String onpostclick = commandButton.getOnpostclick();
        if (onpostclick != null && onpostclick.trim().length() > 0) {
            formStr.append(",\"onpostclick\":");
            formStr.append("\"");
            formStr.append(onpostclick);
            formStr.append("\"");
        }

        String confirmMessage = commandButton.getConfirmMessage();
        if (confirmMessage != null && confirmMessage.trim().length() > 0) {
            formStr.append(",\"confirmMessage\":");
            formStr.append("\"");
            formStr.append(confirmMessage);
            formStr.append("\"");
        }
        // confirm is emitted only when the Boolean is non-null, so an unset confirmation is left
        // out instead of being written as false.
        Boolean confirm = commandButton.getConfirm();
        if (confirm != null) {
            formStr.append(",\"confirm\":");
            formStr.append(confirm);
        }

        // disabled, immediate, isViewEnable, partialSubmit and validateForm are appended without a
        // null check. If a getter returns a null object, StringBuffer writes the bare word null,
        // which JSON parses as null.
        formStr.append(",\"disabled\":");
        formStr.append(commandButton.getDisabled());

        String extentionAttribute = commandButton.getExtentionAttribute();
        if (extentionAttribute != null && extentionAttribute.trim().length() > 0) {
            formStr.append(",\"extentionAttribute\":");
            formStr.append("\"");
            formStr.append(extentionAttribute);
            formStr.append("\"");
        }

        formStr.append(",\"immediate\":");
        formStr.append(commandButton.getImmediate());

        formStr.append(",\"isViewEnable\":");
        formStr.append(commandButton.getIsViewEnable());
        formStr.append(",\"partialSubmit\":");
        formStr.append(commandButton.getPartialSubmit());

        String prompt = commandButton.getPrompt();
        if (prompt != null && prompt.trim().length() > 0) {
            formStr.append(",\"prompt\":");
            formStr.append("\"");
            formStr.append(prompt);
            formStr.append("\"");
        }

        // The render expression goes out under "renderedStr" without escaping. The ToolBarItem
        // reader reads a boolean "rendered" key instead, so this value is not restored by
        // convertJson2ToolBarItem.
        String renderedStr = commandButton.getRenderedStr();
        if (renderedStr != null && renderedStr.trim().length() > 0) {
            formStr.append(",\"renderedStr\":");
            formStr.append("\"");
            formStr.append(commandButton.getRenderedStr());
            formStr.append("\"");

        }

        String styleClass = commandButton.getStyleClass();
        if (styleClass != null && styleClass.trim().length() > 0) {
            formStr.append(",\"styleClass\":");
            formStr.append("\"");
            formStr.append(styleClass);
            formStr.append("\"");
        }

        // The model's style property is written as "styleText", which is always present and
        // defaults to "". This mirrors the reader's mapping of that key to setStyle.
        String styleText = commandButton.getStyle();
        if (styleText == null || styleText.trim().length() == 0) {
            styleText = "";
        }

        formStr.append(",\"styleText\":");
        formStr.append("\"");
        formStr.append(escapeJson(styleText));
        formStr.append("\"");
        formStr.append(",\"validateForm\":");
        formStr.append(commandButton.getValidateForm());

        // The brace closes "options" before the event is appended. Operations and transitions
        // therefore land at the button's top level, which is where convertJson2FormEvent looks for
        // them.
        formStr.append("}");
        FormEvent formEvent = commandButton.getFormEvent();
        this.convertFormEvent2Json(formStr, formEvent);

        // Closes the button object. When the item has no FormEvent, convertFormEvent2Json returns
        // early and the object ends right after "options".
        formStr.append("}");
    }

    /**
     * Appends one CommandButton as a JSON object. Unlike the ToolBarItem writer, every attribute
     * here is optional, including name, contentValue and styleText, so the output holds only what
     * was set. Because any member may come first inside "options", each one is written with a
     * leading comma and the stray first comma is removed at the end.
     */
    public void convertCommandButton2Json(StringBuffer formStr, CommandButton commandButton) {
        formStr.append("{");
        formStr.append("\"type\":");
        formStr.append("\"button\"");
        formStr.append(",\"key\":");
        formStr.append("\"");
        formStr.append(commandButton.getId());
        formStr.append("\"");
        String name = commandButton.getName();
        // Unlike convertToolBarItem2Json, a blank name is left out entirely rather than written as
        // "".
        if (name != null && name.trim().length() > 0) {
            formStr.append(",\"name\":");
            formStr.append("\"");
            formStr.append(escapeJson(name));
            formStr.append("\"");
        }

        formStr.append(",\"options\":{");
        // Records the position just after the opening brace of "options". The cleanup at the end
        // checks this position for a leading comma, which is how it finds the comma of whichever
        // member happened to be written first.
        int optionsStart = formStr.length();
        String value = (String) commandButton.getValue();
        // contentValue is the only member written without a leading comma. When it is blank, the
        // next member written starts with a comma that the cleanup must remove.
        if (value != null && value.trim().length() > 0) {
            formStr.append("\"contentValue\":");
            formStr.append("\"");
            formStr.append(escapeJson(value));
            formStr.append("\"");
        }

        String iconClass = commandButton.getIconClass();
        if (iconClass != null && iconClass.trim().length() > 0) {
            formStr.append(",\"iconClass\":");
            formStr.append("\"");
            formStr.append(iconClass);
            formStr.append("\"");
        }

        String customIcon = commandButton.getCustomIcon();
        if (customIcon != null && customIcon.trim().length() > 0) {
            formStr.append(",\"customIcon\":");
            formStr.append("\"");
            formStr.append(customIcon);
            formStr.append("\"");
        }

        String buttonType = commandButton.getButtonType();
        if (buttonType != null && buttonType.trim().length() > 0) {
            formStr.append(",\"buttonType\":");
            formStr.append("\"");
            formStr.append(buttonType);
            formStr.append("\"");
        }

        String onclick = commandButton.getOnclick();
        if (onclick != null && onclick.trim().length() > 0) {
            formStr.append(",\"onclick\":");
            formStr.append("\"");
            formStr.append(escapeJson(onclick));
            formStr.append("\"");
        }

        String onblur = commandButton.getOnblur();
        if (onblur != null && onblur.trim().length() > 0) {
            formStr.append(",\"onblur\":");
            formStr.append("\"");
            formStr.append(onblur);
            formStr.append("\"");
        }
        String onchange = commandButton.getOnchange();
        if (onchange != null && onchange.trim().length() > 0) {
            formStr.append(",\"onchange\":");
            formStr.append("\"");
            formStr.append(onchange);
            formStr.append("\"");
        }
        String ondblclick = commandButton.getOndblclick();
        if (ondblclick != null && ondblclick.trim().length() > 0) {
            formStr.append(",\"ondblclick\":");
            formStr.append("\"");
            formStr.append(ondblclick);
            formStr.append("\"");
        }
        String onfocus = commandButton.getOnfocus();
        if (onfocus != null && onfocus.trim().length() > 0) {
            formStr.append(",\"onfocus\":");
            formStr.append("\"");
            formStr.append(onfocus);
            formStr.append("\"");
        }
        String onkeydown = commandButton.getOnkeydown();
        if (onkeydown != null && onkeydown.trim().length() > 0) {
            formStr.append(",\"onkeydown\":");
            formStr.append("\"");
            formStr.append(onkeydown);
            formStr.append("\"");
        }

        String onkeypress = commandButton.getOnkeypress();
        if (onkeypress != null && onkeypress.trim().length() > 0) {
            formStr.append(",\"onkeypress\":");
            formStr.append("\"");
            formStr.append(onkeypress);
            formStr.append("\"");
        }
        String onkeyup = commandButton.getOnkeyup();
        if (onkeyup != null && onkeyup.trim().length() > 0) {
            formStr.append(",\"onkeyup\":");
            formStr.append("\"");
            formStr.append(onkeyup);
            formStr.append("\"");
        }

        String onmousedown = commandButton.getOnmousedown();
        if (onmousedown != null && onmousedown.trim().length() > 0) {
            formStr.append(",\"onmousedown\":");
            formStr.append("\"");
            formStr.append(onmousedown);
            formStr.append("\"");
        }
        String onmousemove = commandButton.getOnmousemove();
        if (onmousemove != null && onmousemove.trim().length() > 0) {
            formStr.append(",\"onmousemove\":");
            formStr.append("\"");
            formStr.append(onmousemove);
            formStr.append("\"");
        }
        String onmouseout = commandButton.getOnmouseout();
        if (onmouseout != null && onmouseout.trim().length() > 0) {
            formStr.append(",\"onmouseout\":");
            formStr.append("\"");
            formStr.append(onmouseout);
            formStr.append("\"");
        }
        String onmouseover = commandButton.getOnmouseover();
        if (onmouseover != null && onmouseover.trim().length() > 0) {
            formStr.append(",\"onmouseover\":");
            formStr.append("\"");
            formStr.append(onmouseover);
            formStr.append("\"");
        }
        String onmouseup = commandButton.getOnmouseup();
        if (onmouseup != null && onmouseup.trim().length() > 0) {
            formStr.append(",\"onmouseup\":");
            formStr.append("\"");
            formStr.append(onmouseup);
            formStr.append("\"");
        }

        String onselect = commandButton.getOnselect();
        if (onselect != null && onselect.trim().length() > 0) {
            formStr.append(",\"onselect\":");
            formStr.append("\"");
            formStr.append(onselect);
            formStr.append("\"");
        }
        String onpreclick = commandButton.getOnpreclick();
        if (onpreclick != null && onpreclick.trim().length() > 0) {
            formStr.append(",\"onpreclick\":");
            formStr.append("\"");
            formStr.append(onpreclick);
            formStr.append("\"");
        }
        String onpostclick = commandButton.getOnpostclick();
        if (onpostclick != null && onpostclick.trim().length() > 0) {
            formStr.append(",\"onpostclick\":");
            formStr.append("\"");
            formStr.append(onpostclick);
            formStr.append("\"");
        }
        // The Boolean flags in this writer are emitted only when non-null. A button read from JSON
        // that lacked these keys therefore writes them back out as absent rather than as false.
        Boolean autoFit = commandButton.getAutoFit();
        if (autoFit != null) {
            formStr.append(",\"autoFit\":");
            formStr.append(autoFit);
        }

        String btnsize = commandButton.getBtnSize();
        if (btnsize != null && btnsize.trim().length() > 0) {
            formStr.append(",\"btnsize\":");
            formStr.append("\"");
            formStr.append(btnsize);
            formStr.append("\"");
        }

        String btnType = commandButton.getBtnType();
        if (btnType != null && btnType.trim().length() > 0) {
            formStr.append(",\"btnType\":");
            formStr.append("\"");
            formStr.append(btnType);
            formStr.append("\"");
        }
        String confirmMessage = commandButton.getConfirmMessage();
        if (confirmMessage != null && confirmMessage.trim().length() > 0) {
            formStr.append(",\"confirmMessage\":");
            formStr.append("\"");
            formStr.append(confirmMessage);
            formStr.append("\"");
        }
        Boolean confirm = commandButton.getConfirm();
        if (confirm != null) {
            formStr.append(",\"confirm\":");
            formStr.append(confirm);
        }
        // The string form of disabled takes precedence over the Boolean whenever
        // CommonUtil.isNullOrEmpty reports it as having content. For example, disabledStr "true"
        // writes true, while "false", "FALSE" or any other text writes false, because the
        // comparison is exact and case-sensitive.
        Boolean disabled = commandButton.getDisabled();
        String disabledStr = commandButton.getDisabledStr();
        if (!CommonUtil.isNullOrEmpty(disabledStr)) {
            disabled = "true".equals(disabledStr);
        }
        if (disabled != null) {
            formStr.append(",\"disabled\":");
            formStr.append(disabled);
        }

        String extentionAttribute = commandButton.getExtentionAttribute();
        if (extentionAttribute != null && extentionAttribute.trim().length() > 0) {
            formStr.append(",\"extentionAttribute\":");
            formStr.append("\"");
            formStr.append(extentionAttribute);
            formStr.append("\"");
        }

        String fontIcon = commandButton.getFontIcon();
        if (fontIcon != null && fontIcon.trim().length() > 0) {
            formStr.append(",\"fontIcon\":");
            formStr.append("\"");
            formStr.append(fontIcon);
            formStr.append("\"");
        }

        String iconAlign = commandButton.getIconAlign();
        if (iconAlign != null && iconAlign.trim().length() > 0) {
            formStr.append(",\"iconAlign\":");
            formStr.append("\"");
            formStr.append(iconAlign);
            formStr.append("\"");
        }

        String iconHeight = commandButton.getIconHeight();
        if (iconHeight != null && iconHeight.trim().length() > 0) {
            formStr.append(",\"iconHeight\":");
            formStr.append("\"");
            formStr.append(iconHeight);
            formStr.append("\"");
        }

        String iconOrientation = commandButton.getIconOrientation();
        if (iconOrientation != null && iconOrientation.trim().length() > 0) {
            formStr.append(",\"iconOrientation\":");
            formStr.append("\"");
            formStr.append(iconOrientation);
            formStr.append("\"");
        }

        String iconSize = commandButton.getIconSize();
        if (iconSize != null && iconSize.trim().length() > 0) {
            formStr.append(",\"iconSize\":");
            formStr.append("\"");
            formStr.append(iconSize);
            formStr.append("\"");
        }

        String iconWidth = commandButton.getIconWidth();
        if (iconWidth != null && iconWidth.trim().length() > 0) {
            formStr.append(",\"iconWidth\":");
            formStr.append("\"");
            formStr.append(iconWidth);
            formStr.append("\"");
        }
        Boolean immediate = commandButton.getImmediate();
        if (immediate != null) {
            formStr.append(",\"immediate\":");
            formStr.append(immediate);
        }

        // isViewEnable is taken from the isViewEnable getter but emitted under the same key that
        // convertJson2CommandButton passes to setViewEnable.
        Boolean isViewEnable = commandButton.isViewEnable();
        if (isViewEnable != null) {
            formStr.append(",\"isViewEnable\":");
            formStr.append(isViewEnable);
        }

        Boolean partialSubmit = commandButton.getPartialSubmit();
        if (partialSubmit != null) {
            formStr.append(",\"partialSubmit\":");
            formStr.append(partialSubmit);
        }

        String promptStyleClass = commandButton.getPromptStyleClass();
        if (promptStyleClass != null && promptStyleClass.trim().length() > 0) {
            formStr.append(",\"promptStyleClass\":");
            formStr.append("\"");
            formStr.append(promptStyleClass);
            formStr.append("\"");
        }

        String prompt = commandButton.getPrompt();
        if (prompt != null && prompt.trim().length() > 0) {
            formStr.append(",\"prompt\":");
            formStr.append("\"");
            formStr.append(prompt);
            formStr.append("\"");
        }

        // Unlike the ToolBarItem writer, the render expression here passes through escapeJson, and
        // it is read back by the command button reader under the same "renderedStr" key.
        String renderedStr = commandButton.getRenderedStr();
        if (renderedStr != null && renderedStr.trim().length() > 0) {
            formStr.append(",\"renderedStr\":");
            formStr.append("\"");
            formStr.append(escapeJson(renderedStr));
            formStr.append("\"");
        }
        Boolean round = commandButton.getRound();
        if (round != null) {
            formStr.append(",\"round\":");
            formStr.append(round);
        }
        Boolean showDisabledIcon = commandButton.getShowDisabledIcon();
        if (showDisabledIcon != null) {
            formStr.append(",\"showDisabledIcon\":");
            formStr.append(showDisabledIcon);
        }
        Boolean showDisabled = commandButton.getShowDisabled();
        if (showDisabled != null) {
            formStr.append(",\"showDisabled\":");
            formStr.append(showDisabled);
        }
        Boolean showDownIcon = commandButton.getShowDownIcon();
        if (showDownIcon != null) {
            formStr.append(",\"showDownIcon\":");
            formStr.append(showDownIcon);
        }

        Boolean showDown = commandButton.getShowDown();
        if (showDown != null) {
            formStr.append(",\"showDown\":");
            formStr.append(showDown);
        }
        Boolean showRollOverIcon = commandButton.getShowRollOverIcon();
        if (showRollOverIcon != null) {
            formStr.append(",\"showRollOverIcon\":");
            formStr.append(showRollOverIcon);
        }
        Boolean showRollOver = commandButton.getShowRollOver();
        if (showRollOver != null) {
            formStr.append(",\"showRollOver\":");
            formStr.append(showRollOver);
        }

        String styleClass = commandButton.getStyleClass();
        if (styleClass != null && styleClass.trim().length() > 0) {
            formStr.append(",\"styleClass\":");
            formStr.append("\"");
            formStr.append(styleClass);
            formStr.append("\"");
        }
        // styleText is optional here and is emitted only when non-blank, whereas the ToolBarItem
        // writer always emits it.
        String styleText = commandButton.getStyle();
        if (styleText != null && styleText.trim().length() > 0) {
            formStr.append(",\"styleText\":");
            formStr.append("\"");
            formStr.append(escapeJson(styleText));
            formStr.append("\"");
        }

        String titleAlign = commandButton.getTitleAlign();
        if (titleAlign != null && titleAlign.trim().length() > 0) {
            formStr.append(",\"titleAlign\":");
            formStr.append("\"");
            formStr.append(titleAlign);
            formStr.append("\"");
        }
        String titleVAlign = commandButton.getTitleVAlign();
        if (titleVAlign != null && titleVAlign.trim().length() > 0) {
            formStr.append(",\"titleVAlign\":");
            formStr.append("\"");
            formStr.append(titleVAlign);
            formStr.append("\"");
        }

        Boolean validateForm = commandButton.getValidateForm();
        if (validateForm != null) {
            formStr.append(",\"validateForm\":");
            formStr.append(validateForm);
        }

        // Removes the leading comma of the first member written, if any. For example, with a blank
        // caption and iconClass "x", options first holds {,"iconClass":"x" and becomes
        // {"iconClass":"x". When nothing was written, the length equals optionsStart, nothing is
        // deleted, and options becomes {}.
        if (formStr.length() > optionsStart && formStr.charAt(optionsStart) == ',') {
            formStr.deleteCharAt(optionsStart);
        }
        formStr.append("}");

        // The event is appended after "options" closes, at the button's top level, matching the
        // layout that convertJson2CommandButton reads.
        FormEvent formEvent = commandButton.getFormEvent();
        this.convertFormEvent2Json(formStr, formEvent);

        formStr.append("}");
    }

    /**
     * Appends ",\"operations\": [...]" and ",\"transitions\": [...]" to an object that is already
     * open; the leading commas assume at least one member precedes them. A null event appends
     * nothing. Operations and their inputs keep their list order, and each value is written as a
     * quoted string without escaping.
     */
    public void convertFormEvent2Json(StringBuffer formStr, FormEvent formEvent) {
        if (formEvent == null) {
            return;
        }
        // The operation and transition lists are iterated directly, so this writer depends on
        // FormEvent supplying non-null lists whenever the event itself is non-null.
        List operations = formEvent.getOperations();
        formStr.append(",\"operations\": [");
        // This flag is true only before the first operation, so commas are placed between elements
        // and never before the first. The same pattern is used for inputs and transitions below.
        boolean isOpeInput = true;
        for (Iterator operationIter = operations.iterator(); operationIter.hasNext(); ) {

            Operation operation = (Operation) operationIter.next();

            if (!isOpeInput) {
                formStr.append(",");
            }
            formStr.append("{");
            formStr.append("\"name\":");
            formStr.append("\"");
            // Name, service, type and method are always written as strings. A null field becomes
            // the text null inside quotes, and on reading back that text is stored as the field's
            // value.
            formStr.append(operation.getName());
            formStr.append("\"");
            formStr.append(",\"service\":");
            formStr.append("\"");
            formStr.append(operation.getService());
            formStr.append("\"");
            formStr.append(",\"type\":");
            formStr.append("\"");
            formStr.append(operation.getType());
            formStr.append("\"");
            formStr.append(",\"method\":");
            formStr.append("\"");
            formStr.append(operation.getMethodName());
            formStr.append("\"");

            // The condition key is always present. An empty condition, as judged by CXF's
            // StringUtils.isEmpty, is written as "", and on reading back convertJson2FormEvent
            // skips that empty value, leaving the operation's condition unset.
            String condiition = operation.getCondition();
            if (!StringUtils.isEmpty(condiition)) {
                formStr.append(",\"condition\":");
                formStr.append("\"");
                formStr.append(condiition);
                formStr.append("\"");
            } else {
                formStr.append(",\"condition\":");
                formStr.append("\"");
                formStr.append("\"");
            }

            formStr.append(",\"inputs\": [");
            List inputs = operation.getInputs();
            // A null or empty input list still yields "inputs": [], so the reader always finds an
            // array under this key.
            if (inputs != null && inputs.size() > 0) {
                boolean isFirstInput = true;
                for (Iterator inputIter = inputs.iterator(); inputIter.hasNext(); ) {
                    InputPO inputPO = (InputPO) inputIter.next();

                    if (!isFirstInput) {
                        formStr.append(",");
                    }
                    formStr.append("{");
                    formStr.append("\"name\":");
                    formStr.append("\"");
                    formStr.append(inputPO.getName());
                    formStr.append("\"");
                    formStr.append(",\"type\":");
                    formStr.append("\"");
                    formStr.append(inputPO.getType());
                    formStr.append("\"");
                    formStr.append(",\"toType\":");
                    formStr.append("\"");
                    formStr.append(inputPO.getToType());
                    formStr.append("\"");
                    formStr.append(",\"value\":");
                    formStr.append("\"");
                    // A null input value is appended as the word null inside quotes.
                    // convertJson2FormEvent turns that exact text back into an empty string, so
                    // null and "" both round-trip to "".
                    formStr.append(inputPO.getValue());
                    formStr.append("\"");
                    formStr.append("}");

                    isFirstInput = false;

                }
            }
            formStr.append("]");

            ReturnPO returnPO = operation.getReturnPO();

            // The "output" object is written only when the operation has a ReturnPO. Without one,
            // the reader never calls setReturnPO.
            if (returnPO != null) {
                formStr.append(",\"output\": {");
                formStr.append("\"name\":");
                formStr.append("\"");
                formStr.append(returnPO.getName());
                formStr.append("\"");
                formStr.append(",\"type\":");
                formStr.append("\"");
                formStr.append(returnPO.getType());
                formStr.append("\"");
                formStr.append(",\"value\":");
                formStr.append("\"");
                formStr.append(returnPO.getValue());
                formStr.append("\"");
                formStr.append("}");
            }

            formStr.append("}");
            isOpeInput = false;
        }
        formStr.append("]");

        // Transitions follow the same first-element flag scheme as operations, each written with
        // all five string fields regardless of whether they are set.
        List transitions = formEvent.getTransitions();
        formStr.append(",\"transitions\": [");
        boolean flag = true;
        for (Iterator transitionIter = transitions.iterator(); transitionIter.hasNext(); ) {
            Transition transition = (Transition) transitionIter.next();
            if (!flag) {
                formStr.append(",");
            }
            formStr.append("{");
            formStr.append("\"target\":");
            formStr.append("\"");
            formStr.append(transition.getTarget());
            formStr.append("\"");
            formStr.append(",\"type\":");
            formStr.append("\"");
            formStr.append(transition.getType());
            formStr.append("\"");
            formStr.append(",\"targetType\":");
            formStr.append("\"");
            formStr.append(transition.getTargetType());
            formStr.append("\"");
            formStr.append(",\"condition\":");
            formStr.append("\"");
            // Unlike operation conditions, a transition condition has no empty check. A null
            // condition is written as "null" in quotes, and the reader stores that text back
            // unchanged.
            formStr.append(transition.getCondition());
            formStr.append("\"");
            formStr.append(",\"conditionType\":");
            formStr.append("\"");
            formStr.append(transition.getConditionType());
            formStr.append("\"");

            formStr.append("}");
            flag = false;
        }
        formStr.append("]");
    }

    /**
     * Builds a CommandButton from JSON in the layout written by convertCommandButton2Json. Keys
     * are applied only when present, blank captions get the default literal, and the event is
     * rebuilt by convertJson2FormEvent. It reads several attributes that the ToolBarItem reader
     * does not, such as the button size and type, icon dimensions, title alignment and the
     * roll-over and down flags.
     */
    public CommandButton convertJson2CommandButton(FormModel formModel, JSONObject item) {
        CommandButton button = new CommandButton();
        if (item.containsKey("key")) {
            button.setId(item.getString("key"));
        }
        if (item.containsKey("name")) {
            button.setName(item.getString("name"));
        }

        if (item.containsKey("options")) {
            JSONObject tmpProperties = item.getJSONObject("options");
            if (tmpProperties.containsKey("contentValue")) {
                String contentValue = tmpProperties.getString("contentValue");
                if(contentValue!=null && contentValue.trim().length()>0) {
                    button.setValue(tmpProperties.getString("contentValue"));
                }else {
                    button.setValue("按钮");
                }
            }
            if (tmpProperties.containsKey("iconClass")) {
                button.setIconClass(tmpProperties.getString("iconClass"));
            }
            if (tmpProperties.containsKey("customIcon")) {
                button.setCustomIcon(tmpProperties.getString("customIcon"));
            }
            if (tmpProperties.containsKey("buttonType")) {
                button.setButtonType(tmpProperties.getString("buttonType"));
            }
            // As in the ToolBarItem reader, this fixed action expression is set whenever "options"
            // exists and is never read from or written to the JSON.
            button.setActionStr("#{FormAction.doAction}");
            if (tmpProperties.containsKey("onclick")) {
                button.setOnclick(tmpProperties.getString("onclick"));
            }
            if (tmpProperties.containsKey("onblur")) {
                button.setOnblur(tmpProperties.getString("onblur"));
            }
            if (tmpProperties.containsKey("onchange")) {
                button.setOnchange(tmpProperties.getString("onchange"));
            }
            if (tmpProperties.containsKey("ondblclick")) {
                button.setOndblclick(tmpProperties.getString("ondblclick"));
            }
            if (tmpProperties.containsKey("onfocus")) {
                button.setOnfocus(tmpProperties.getString("onfocus"));
            }
            if (tmpProperties.containsKey("onselect")) {
                button.setOnselect(tmpProperties.getString("onselect"));
            }
            if (tmpProperties.containsKey("onpreclick")) {
                button.setOnpreclick(tmpProperties.getString("onpreclick"));
            }
            if (tmpProperties.containsKey("onpostclick")) {
                button.setOnpostclick(tmpProperties.getString("onpostclick"));
            }
            if (tmpProperties.containsKey("autoFit")) {
                button.setAutoFit(tmpProperties.getBoolean("autoFit"));
            }

            if (tmpProperties.containsKey("btnsize")) {
                button.setBtnSize(tmpProperties.getString("btnsize"));
            }
            if (tmpProperties.containsKey("btnType")) {
                button.setBtnType(tmpProperties.getString("btnType"));
            }
            if (tmpProperties.containsKey("confirmMessage")) {
                button.setConfirmMessage(tmpProperties.getString("confirmMessage"));
            }
            if (tmpProperties.containsKey("confirm")) {
                button.setConfirm(tmpProperties.getBoolean("confirm"));
            }
            // disabled is kept in two forms. getString keeps the raw text, for example "true", and
            // getBoolean parses it, throwing a JSONException for text other than true or false.
            // The writer later prefers the string form when it is non-empty.
            if (tmpProperties.containsKey("disabled")) {
                button.setDisabledStr(tmpProperties.getString("disabled"));
                button.setDisabled(tmpProperties.getBoolean("disabled"));
            }
            if (tmpProperties.containsKey("extentionAttribute")) {
                button.setExtentionAttribute(tmpProperties.getString("extentionAttribute"));
            }
            if (tmpProperties.containsKey("fontIcon")) {
                button.setFontIcon(tmpProperties.getString("fontIcon"));
            }

            if (tmpProperties.containsKey("iconAlign")) {
                button.setIconAlign(tmpProperties.getString("iconAlign"));
            }
            if (tmpProperties.containsKey("iconHeight")) {
                button.setIconHeight(tmpProperties.getString("iconHeight"));
            }
            if (tmpProperties.containsKey("iconOrientation")) {
                button.setIconOrientation(tmpProperties.getString("iconOrientation"));
            }
            if (tmpProperties.containsKey("iconSize")) {
                button.setIconSize(tmpProperties.getString("iconSize"));
            }
            if (tmpProperties.containsKey("iconWidth")) {
                button.setIconWidth(tmpProperties.getString("iconWidth"));
            }
            if (tmpProperties.containsKey("immediate")) {
                button.setImmediate(tmpProperties.getBoolean("immediate"));
            }
            if (tmpProperties.containsKey("isViewEnable")) {
                button.setViewEnable(tmpProperties.getBoolean("isViewEnable"));
            }
            if (tmpProperties.containsKey("partialSubmit")) {
                button.setPartialSubmit(tmpProperties.getBoolean("partialSubmit"));
            }

            if (tmpProperties.containsKey("promptStyleClass")) {
                button.setPromptStyleClass(tmpProperties.getString("promptStyleClass"));
            }
            if (tmpProperties.containsKey("prompt")) {
                button.setPrompt(tmpProperties.getString("prompt"));
            }
            // The render expression is stored as a string here. convertCommandButton2Json writes
            // it back under the same key after escaping quotes and backslashes.
            if (tmpProperties.containsKey("renderedStr")) {
                button.setRenderedStr(tmpProperties.getString("renderedStr"));
            }
            if (tmpProperties.containsKey("round")) {
                button.setRound(tmpProperties.getBoolean("round"));
            }
            if (tmpProperties.containsKey("showDisabledIcon")) {
                button.setShowDisabledIcon(tmpProperties.getBoolean("showDisabledIcon"));
            }
            if (tmpProperties.containsKey("showDisabled")) {
                button.setShowDisabled(tmpProperties.getBoolean("showDisabled"));
            }

            if (tmpProperties.containsKey("showDownIcon")) {
                button.setShowDisabledDownIcon(tmpProperties.getBoolean("showDownIcon"));
            }
            if (tmpProperties.containsKey("showDown")) {
                button.setShowDisabledDown(tmpProperties.getBoolean("showDown"));
            }
            if (tmpProperties.containsKey("showRollOverIcon")) {
                button.setShowRollOverIcon(tmpProperties.getBoolean("showRollOverIcon"));
            }
            if (tmpProperties.containsKey("showRollOver")) {
                button.setShowRollOver(tmpProperties.getBoolean("showRollOver"));
            }

            if (tmpProperties.containsKey("styleClass")) {
                button.setStyleClass(tmpProperties.getString("styleClass"));
            }
            // As in the ToolBarItem reader, "styleText" feeds the style property and a blank value
            // becomes "". In this writer, however, an empty style is then omitted on output.
            if (tmpProperties.containsKey("styleText")) {
                String styleText = tmpProperties.getString("styleText");
                if(styleText!=null && styleText.trim().length()>0) {
                    button.setStyle(tmpProperties.getString("styleText"));
                }else {
                    button.setStyle("");
                }
            }
            if (tmpProperties.containsKey("titleAlign")) {
                button.setTitleAlign(tmpProperties.getString("titleAlign"));
            }
            if (tmpProperties.containsKey("titleVAlign")) {
                button.setTitleVAlign(tmpProperties.getString("titleVAlign"));
            }

            if (tmpProperties.containsKey("validateForm")) {
                button.setValidateForm(tmpProperties.getBoolean("validateForm"));
            }
        }

        // The event object is always attached, even when the JSON carries no operations or
        // transitions, so later writes go through convertFormEvent2Json's list handling rather
        // than its null return.
        FormEvent formEvent = new FormEvent();
        this.convertJson2FormEvent(formEvent, item);
        button.setFormEvent(formEvent);

        return button;
    }

    /**
     * Fills an existing FormEvent from the "operations" and "transitions" arrays at the top level
     * of item. It adds to whatever lists the event already holds rather than replacing them, so
     * calling it twice on one event duplicates the entries. Missing keys or empty arrays add
     * nothing.
     */
    public void convertJson2FormEvent(FormEvent formEvent, JSONObject item) {
        if (item.containsKey("operations")) {
            JSONArray operations = item.getJSONArray("operations");
            if (operations != null && operations.size() > 0) {
                for (int i = 0; i < operations.size(); i++) {
                    // Each array element is cast to JSONObject, so a non-object element, such as a
                    // bare string, throws a ClassCastException and stops the conversion partway
                    // through.
                    JSONObject operationObj = (JSONObject) operations.get(i);
                    Operation operation = new Operation();
                    if (operationObj.containsKey("name")) {
                        operation.setName(operationObj.getString("name"));
                    }
                    if (operationObj.containsKey("service")) {
                        operation.setService(operationObj.getString("service"));
                    }
                    if (operationObj.containsKey("type")) {
                        operation.setType(operationObj.getString("type"));
                    }
                    if (operationObj.containsKey("method")) {
                        operation.setMethodName(operationObj.getString("method"));
                    }

                    // A blank condition is not stored, which leaves the operation's condition at
                    // its default. This is the reverse of the writer, which emits "" for such
                    // operations.
                    if (operationObj.containsKey("condition")) {
                        String condition = operationObj.getString("condition");
                        if (!StringUtils.isEmpty(condition)) {
                            operation.setCondition(condition);
                        }
                    }

                    if (operationObj.containsKey("inputs")) {
                        JSONArray inputs = operationObj.getJSONArray("inputs");
                        // Inputs are added in array order. The array is used directly with no null
                        // or size guard, but json-lib's getJSONArray either returns an array or
                        // throws, so an empty array simply adds no inputs.
                        for (int k = 0; k < inputs.size(); k++) {
                            JSONObject input = (JSONObject) inputs.get(k);
                            InputPO inputPO = new InputPO();

                            if (input.containsKey("name")) {
                                inputPO.setName(input.getString("name"));
                            }
                            if (input.containsKey("toType")) {
                                inputPO.setToType(input.getString("toType"));
                            }
                            if (input.containsKey("type")) {
                                inputPO.setType(input.getString("type"));
                            }
                            // json-lib's getString returns the text "null" for a JSON null, so
                            // both a JSON null and the literal string "null" are stored as an
                            // empty string. For example, {"value":null} and {"value":"null"} both
                            // give "".
                            if (input.containsKey("value")) {
                                inputPO.setValue(
                                        input.getString("value") != null && !"null".equals(input.getString("value")) ? input
                                                .getString("value") : "");
                            }
                            operation.addInputPO(inputPO);

                        }
                    }

                    if (operationObj.containsKey("output")) {
                        JSONObject output = operationObj.getJSONObject("output");
                        ReturnPO returnPO = new ReturnPO();

                        if (output.containsKey("name")) {
                            returnPO.setName(output.getString("name"));
                        }
                        if (output.containsKey("type")) {
                            returnPO.setType(output.getString("type"));
                        }
                        // The output value gets the same treatment as input values: JSON null or
                        // the text "null" becomes "", and any other string is kept as is.
                        if (output.containsKey("value")) {
                            returnPO.setValue(output.getString("value") != null
                                    && !"null".equals(output.getString("value")) ? output.getString("value") : "");
                        }

                        operation.setReturnPO(returnPO);
                    }

                    // Each operation is added after all of its inputs and output are filled, in
                    // the order it appears in the array.
                    formEvent.addOperation(operation);
                }
            }
        }
        // Transitions are read independently of operations, so either array may be present without
        // the other. Every field is optional and is set only when its key exists.
        if (item.containsKey("transitions")) {
            JSONArray transitions = item.getJSONArray("transitions");
            if (transitions != null && transitions.size() > 0) {
                for (int i = 0; i < transitions.size(); i++) {
                    JSONObject transitionObj = (JSONObject) transitions.get(i);
                    Transition transition = new Transition();
                    if (transitionObj.containsKey("target")) {
                        transition.setTarget(transitionObj.getString("target"));
                    }
                    if (transitionObj.containsKey("type")) {
                        transition.setType(transitionObj.getString("type"));
                    }
                    if (transitionObj.containsKey("targetType")) {
                        transition.setTargetType(transitionObj.getString("targetType"));
                    }
                    if (transitionObj.containsKey("condition")) {
                        // The condition is stored as given, with no blank check. A JSON null
                        // arrives through getString as the text "null".
                        transition.setCondition(transitionObj.getString("condition"));
                    }
                    if (transitionObj.containsKey("conditionType")) {
                        transition.setConditionType(transitionObj.getString("conditionType"));
                    }
                    formEvent.addTransition(transition);
                }
            }
        }
    }

    /**
     * Appends a separator as a JSON object with type, key, an optional name and an "options"
     * object that holds only isNewLine. Unlike the button writers, the name is not passed through
     * escapeJson, and no event data is written.
     */
    public void convertToolBarSeperator2Json(StringBuffer formStr, ToolBarSeperator toolBarSeperator) {
        formStr.append("{");

        formStr.append("\"type\":");
        formStr.append("\"ToolBarSeperator\"");
        formStr.append(",\"key\":");
        formStr.append("\"");
        formStr.append(toolBarSeperator.getId());
        formStr.append("\"");

        String name = toolBarSeperator.getName();
        if (name != null && name.trim().length() > 0) {
            formStr.append(",\"name\":");
            formStr.append("\"");
            formStr.append(name);
            formStr.append("\"");
        }

        formStr.append(",\"options\":{");
        // isNewLine is always written as true, whatever the separator object holds, matching
        // convertJson2ToolBarSeperator, which forces the flag to true on reading.
        formStr.append("\"isNewLine\":").append(true);
        formStr.append("}");
        formStr.append("}");
    }

    /**
     * Builds a separator from the "key" and "name" at the top level. The "options" object is not
     * read at all.
     */
    public ToolBarSeperator convertJson2ToolBarSeperator(FormModel formModel, JSONObject item) {
        ToolBarSeperator toolBarSeperator = new ToolBarSeperator();
        if (item.containsKey("key")) {
            toolBarSeperator.setId(item.getString("key"));
        }
        if (item.containsKey("name")) {
            toolBarSeperator.setName(item.getString("name"));
        }

        // The new-line flag is set to true unconditionally, so a JSON value of false under options
        // would have no effect.
        toolBarSeperator.setIsNewLine(true);

        return toolBarSeperator;
    }

    /**
     * Escapes only backslashes and double quotes so the text can sit inside a JSON string literal.
     * The argument must be non-null because replace is called on it directly; every caller checks
     * for null or substitutes "" first.
     */
    private static String escapeJson(String text) {
        // Backslashes are doubled before quotes are escaped. In the other order, the backslash
        // added before each quote would itself be doubled, turning a"b into a\\"b instead of a\"b.
        return text.replace("\\", "\\\\").replace("\"", "\\\"");
    }

}
