/*
 * Serves the form designer's property panel over HTTP. One entry point reads the form stored in
 * the session, or one component found in its view tree by id, and writes that object's editable
 * properties back as a hand-built JSON object. The other entry point applies one changed property
 * and answers with a small JSON object naming what was set. Changes reach components through
 * reflection: a setter named after the property is looked up through the class hierarchy, and the
 * request string is converted to the type of the field with the same name, while CSS-like
 * properties are merged into the component's inline style string. Number spinners carry extra
 * pre-deduction settings, stored as FormulaItems on the form model and keyed by form variable id
 * plus field mid; the read path, the write path and the option-list builder all derive that key
 * the same way. Both entry points depend on the form model having been put into the session under
 * ActionConstants.FORM_MODEL first.
 */
package com.gallarel.form.admin.designer.properties.action;

import com.gallarel.form.admin.common.action.BaseAction;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.extention.SessionContextHolder;
import com.gallarel.form.admin.custom.formula.model.FormulaItems;
import com.gallarel.form.admin.custom.helper.CommonHelper;
import com.gallarel.form.admin.custom.trigger.model.Formula;
import com.gallarel.form.admin.custom.validation.model.Validation;
import com.gallarel.form.admin.entity.model.EntityProperty;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.designer.action.ActionConstants;
import com.gallarel.form.model.PropertyBasicInfo;
import com.gallarel.form.model.component.abstracts.AbstractComposite;
import com.gallarel.form.model.component.basic.CheckBox;
import com.gallarel.form.model.component.basic.CheckBoxGroup;
import com.gallarel.form.model.component.basic.CommandButton;
import com.gallarel.form.model.component.basic.CommandLink;
import com.gallarel.form.model.component.basic.DateTextBox;
import com.gallarel.form.model.component.basic.Image;
import com.gallarel.form.model.component.basic.ImageButton;
import com.gallarel.form.model.component.basic.InnerHtml;
import com.gallarel.form.model.component.basic.InputText;
import com.gallarel.form.model.component.basic.InputTextArea;
import com.gallarel.form.model.component.basic.NumberSpinner;
import com.gallarel.form.model.component.basic.OutputLabel;
import com.gallarel.form.model.component.basic.Radio;
import com.gallarel.form.model.component.basic.RadioGroup;
import com.gallarel.form.model.component.basic.TimeField;
import com.gallarel.form.model.component.basic.ToolBarItem;
import com.gallarel.form.model.component.basic.ToolBarMenu;
import com.gallarel.form.model.component.composite.CustomComponent;
import com.gallarel.form.model.component.layout.AbstractCssComponent;
import com.gallarel.form.model.component.layout.AbstractGeneralComponent;
import com.gallarel.form.model.component.layout.ContainerPanel;
import com.gallarel.form.model.component.layout.PanelContent;
import com.gallarel.form.model.component.layout.TabPanel;
import com.gallarel.form.model.component.layout.ToolBar;
import com.gallarel.form.model.component.layout.UITableLayout;
import com.gallarel.form.model.component.layout.UITd;
import com.gallarel.form.model.component.layout.UITitlePanel;
import com.gallarel.form.model.component.layout.UITr;
import com.gallarel.form.model.config.ComponentUtil;
import com.gallarel.form.model.form.FormModel;
import com.gallarel.form.model.form.FormVariable;
import com.opensymphony.xwork2.ActionContext;

import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.component.MUIInput;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

/**
 * Prototype scope makes Spring build a new instance each time the bean is looked up, rather than
 * sharing one instance across requests.
 */
@Controller
@Scope("prototype")
public class DesignPropertiesAction extends BaseAction {
    /**
     * 根据类型属性 到中间件中获取属性 封装好传递到页面
     */
    public void getPropertiesByType()  {
        // The reply is a JSON object assembled by string concatenation. Each property is appended
        // as "key":"value" followed by a comma, and the last comma is cut before the closing
        // brace. A missing or blank type yields just {}. Only InnerHtml contents and style are
        // escaped, so every other value is inserted exactly as its text stands.
        String type = request.getParameter("type");
        // Read before the type is checked, and both branches below use it without a null check, so
        // the form model must already be in the session.
        FormModel formModel = (FormModel)SessionContextHolder.getRequest().getSession().getAttribute(ActionConstants.FORM_MODEL);
        StringBuffer result = new StringBuffer();
        result.append("{");
        if(type!=null && type.trim().length()>0) { //type不为空
            if("form".equals(type)) { //对表单进行属性设置
                String formCode = formModel.getId();
                String formName = formModel.getName();
                String jointValidation = formModel.getAdValidationStr();
                if(jointValidation==null||jointValidation.trim().length()==0) {
                    jointValidation = "";
                }
                String failureTips = formModel.getValidAlert();
                if(failureTips==null||failureTips.trim().length()==0) {
                    failureTips = "";
                }
                String dataUnique = formModel.getUnionPKStr();
                if(dataUnique==null||dataUnique.trim().length()==0) {
                    dataUnique = "";
                }
                // formCode and formName skip the blank-to-empty normalisation applied to the other
                // three form values, so a null is written as the text null.
                result.append("\"formCode\":\""+formCode+"\",");
                result.append("\"formName\":\""+formName+"\",");
                result.append("\"jointValidation\":\""+jointValidation+"\",");
                result.append("\"failureTips\":\""+failureTips+"\",");
                result.append("\"dataUnique\":\""+dataUnique+"\"");
            } else if("control".equals(type)) { //对控件进行属性设置
                String id = request.getParameter("id");
                if(id!=null && id.trim().length()>0) {
                    // The page may send the id with a C_ prefix and a _list suffix, and both are
                    // removed before the tree lookup. For example, C_amount_list becomes
                    // amount_list after the prefix step, then amount after the suffix step, which
                    // cuts at the first occurrence of _list.
                    if(id.startsWith("C_")) {
                        id = id.substring(2);
                    }
                    if(id.endsWith("_list")){
                        id = id.substring(0, id.indexOf("_list"));
                    }
                    // Searches the form's view tree by the normalised id. If no component has this
                    // id, nothing is appended and the page receives {}.
                    MUIComponent component = ComponentUtil.findComponentById(formModel.getViewRoot(), id);
                    if(component!=null) {

                        String name = component.getName();
                        if(name==null||name.trim().length()==0) {
                            name = "";
                        }
                        String componentTypeId = component.getTagName();
                        result.append("\"id\":\""+id+"\",");
                        result.append("\"name\":\""+name+"\",");
                        result.append("\"componentTypeId\":\""+componentTypeId+"\",");

                        // CustomComponent is excluded here because its own branch further down
                        // sends componentTypeName from convertCustomName. Adding the key in both
                        // places would give the object that key twice.
                        String componentTypeName = "";
                        if(!"CustomComponent".equals(componentTypeId)){
                            componentTypeName = this.convertTagName(componentTypeId);
                            result.append("\"componentTypeName\":\""+componentTypeName+"\",");
                        }

                        //数字控件需要判断是否是预扣控件
                        if("numberSpinner".equals(componentTypeId)){
                            // Runs before the instanceof chain, so a spinner's pre-deduction data
                            // come before its input fields. The matching FormulaItems entry is the
                            // one whose id equals getFormulaId(id), i.e. form variable id, a dot
                            // and the field mid. When no entry matches, preDeduction stays false
                            // and dependencyPro is left out.
                            boolean preDeduction  = false;
                            String dependencyPro = "";
                            //取出预扣开关和依赖属性的值
                            String formulaId = this.getFormulaId(id);
                            // A null formula list is treated as empty here, and the empty list is
                            // not stored back on the model.
                            List<FormulaItems> valueList = formModel.getFormulas();
                            if(valueList==null) {
                                valueList = new ArrayList<FormulaItems>();
                            }
                            //判断是否存在预扣条件
                            for (FormulaItems formulaItems : valueList) {
                                if(formulaItems.getId().equals(formulaId)){
                                    preDeduction = formulaItems.isPreDeduction();
                                    dependencyPro = formulaItems.getDependencyPro();
                                    break;
                                }
                            }
                            result.append("\"preDeduction\":\""+preDeduction+"\",");
                            if(preDeduction){
                                result.append("\"dependencyPro\":\""+dependencyPro+"\",");
                            }
                            //组装数字控件的依赖属性下拉选项数据
                            StringBuffer optionStr = getDependencyProOptions();
                            // optionStr already holds a JSON array, so it is inserted without
                            // quotes, e.g. "optionStr":[{"id":"1","name":""},...].
                            result.append("\"optionStr\":" + optionStr.toString() + ",");


                        }
                        // Only the first matching branch of this instanceof chain runs, so moving
                        // a broader type such as AbstractCssComponent above a narrower one would
                        // change which fields are sent. The AbstractComposite, PanelContent and
                        // AbstractGeneralComponent branches add nothing. Components that match no
                        // branch also get nothing beyond id, name and the type keys.
                        if(component instanceof OutputLabel ) { //标签组件
                            OutputLabel label = (OutputLabel)component;
                            String value = (String)label.getValue();
                            if(value==null||value.trim().length()==0) {
                                value = "";
                            }
                            String style = label.getStyle();
                            if(style==null||style.trim().length()==0) {
                                style = "";
                            }
                            String styleClass = label.getStyleClass();
                            if(styleClass==null||styleClass.trim().length()==0) {
                                styleClass = "";
                            }
                            result.append("\"value\":\""+value+"\",");
                            result.append("\"style\":\""+style+"\",");
                            result.append("\"styleClass\":\""+styleClass+"\"");
                        }
                        else if(component instanceof Image) { //图片组件
                            Image image = (Image)component;
                            String src = image.getSrc();
                            if(src==null||src.trim().length()==0) {
                                src = "";
                            }
                            String imageType = image.getImageType();
                            if(imageType==null||imageType.trim().length()==0) {
                                imageType = "";
                            }
                            String style = image.getStyle();
                            if(style==null||style.trim().length()==0) {
                                style = "";
                            }
                            result.append("\"src\":\""+src+"\",");
                            result.append("\"imageType\":\""+imageType+"\",");
                            result.append("\"style\":\""+style+"\"");
                        }
                        else if(component instanceof InnerHtml) { //HTML片段组件
                            InnerHtml innerHtml = (InnerHtml)component;
                            String contents = innerHtml.getContents();
                            if(contents==null||contents.trim().length()==0) {
                                contents = "";
                            }
                            String style = innerHtml.getStyle();
                            if(style==null||style.trim().length()==0) {
                                style = "";
                            }
                            // Backslashes are doubled first, so the backslashes added later before
                            // quotes and newlines are not doubled again. This keeps HTML that
                            // contains quotes or line breaks a valid JSON string. For example, one
                            // quote character in the contents is sent with a single backslash
                            // before it.
                            contents = contents.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n");
                            style = style.replace("\\", "\\\\").replace("\"", "\\\"");
                            result.append("\"contents\":\""+contents+"\",");
                            result.append("\"style\":\""+style+"\"");
                        }
                        else if(component instanceof MUIInput) { //表单控件
                            // Inside this branch the subtype checks are separate ifs, not
                            // else-ifs, so a component that is an instance of several of these
                            // types gets the fields of each.
                            MUIInput inputCom = (MUIInput)component;
                            Object defaultValue = inputCom.getDefaultValue();
                            if(defaultValue==null) {
                                defaultValue = "";
                            }
                            String style = inputCom.getStyle();
                            if(style==null||style.trim().length()==0) {
                                style = "";
                            }
                            // isMuiInput is sent only from this branch, and always as the quoted
                            // string true.
                            result.append("\"isMuiInput\":\"true\",");
                            if(component instanceof InputText) { //文本框
                                String mask = ((InputText)component).getMask();
                                if(mask==null||mask.trim().length()==0) {
                                    mask = "";
                                }
                                String hint = ((InputText)component).getHint();
                                if(hint==null||hint.trim().length()==0) {
                                    hint = "";
                                }
                                result.append("\"mask\":\""+mask+"\",");
                                result.append("\"hint\":\""+hint+"\",");
                            }
                            if(component instanceof InputTextArea) { //文本域
                                String hint = ((InputTextArea)component).getHint();
                                if(hint==null||hint.trim().length()==0) {
                                    hint = "";
                                }
                                result.append("\"hint\":\""+hint+"\",");
                            }
                            if(component instanceof NumberSpinner) { //数字框
                                String textPattern = ((NumberSpinner)component).getTextPattern();
                                if(textPattern==null||textPattern.trim().length()==0) {
                                    textPattern = "";
                                }
                                result.append("\"textPattern\":\""+textPattern+"\",");

                                String formatPattern = ((NumberSpinner)component).getFormatPattern();
                                if(formatPattern==null||formatPattern.trim().length()==0) {
                                    formatPattern = "";
                                }
                                result.append("\"formatPattern\":\""+formatPattern+"\",");
                                String hint = ((NumberSpinner)component).getHint();
                                if(hint==null||hint.trim().length()==0) {
                                    hint = "";
                                }
                                result.append("\"hint\":\""+hint+"\",");
                                // isCurrency, like preDeduction, is sent as the quoted string true
                                // or false, not as a JSON boolean.
                                boolean isCurrency = ((NumberSpinner)component).getIsCurrency();
                                result.append("\"isCurrency\":\""+isCurrency+"\",");
                            }
                            if(component instanceof DateTextBox) { //日期框
                                String datePattern = ((DateTextBox)component).getDatePattern();
                                if(datePattern==null||datePattern.trim().length()==0) {
                                    datePattern = "";
                                }
                                result.append("\"datePattern\":\""+datePattern+"\",");
                                String hint = ((DateTextBox)component).getHint();
                                if(hint==null||hint.trim().length()==0) {
                                    hint = "";
                                }
                                result.append("\"hint\":\""+hint+"\",");
                            }
                            if(component instanceof TimeField) { //时间框
                                String hint = ((TimeField)component).getHint();
                                if(hint==null||hint.trim().length()==0) {
                                    hint = "";
                                }
                                result.append("\"hint\":\""+hint+"\",");
                            }
                            if(component instanceof Radio) { //单选按钮
                                String labelValue = ((Radio)component).getLabelValue();
                                if(labelValue==null||labelValue.trim().length()==0) {
                                    labelValue = "";
                                }
                                result.append("\"labelValue\":\""+labelValue+"\",");
                            }
                            if(component instanceof RadioGroup) { //单选按钮组
                                // A null column count is sent as an empty string. Otherwise the
                                // number is sent quoted, e.g. 3 becomes "3".
                                Integer columns = ((RadioGroup)component).getColumns();
                                if(columns==null) {
                                    result.append("\"columns\":\"\",");
                                }
                                else {
                                    result.append("\"columns\":\""+columns+"\",");
                                }
                            }
                            if(component instanceof CheckBox) { //复选按钮
                                String labelValue = ((CheckBox)component).getLabelValue();
                                if(labelValue==null||labelValue.trim().length()==0) {
                                    labelValue = "";
                                }
                                String defaultValueStr = ((CheckBox)component).getDefaultValueStr();
                                if(defaultValueStr==null||defaultValueStr.trim().length()==0) {
                                    defaultValueStr = "";
                                }
                                result.append("\"labelValue\":\""+labelValue+"\",");
                                result.append("\"defaultValueStr\":\""+defaultValueStr+"\",");
                            }
                            if(component instanceof CheckBoxGroup) { //复选框组
                                Integer columns = ((CheckBoxGroup)component).getColumns();
                                if(columns==null) {
                                    result.append("\"columns\":\"\",");
                                }
                                else {
                                    result.append("\"columns\":\""+columns+"\",");
                                }
                            }
                            // CheckBox sends defaultValueStr in place of the generic defaultValue.
                            // style is written last without a comma, so this branch leaves no
                            // trailing comma.
                            if(!(component instanceof CheckBox)) {
                                result.append("\"defaultValue\":\""+defaultValue+"\",");
                            }
                            result.append("\"style\":\""+style+"\"");
                        }
                        else if(component instanceof CommandButton) { //按钮
                            CommandButton button = (CommandButton)component;
                            String value = (String)button.getValue();
                            if(value==null||value.trim().length()==0) {
                                value = "";
                            }
                            result.append("\"value\":\""+value+"\"");
                        }
                        else if(component instanceof CommandLink) { //链接
                            CommandLink link = (CommandLink)component;
                            String value = (String)link.getValue();
                            if(value==null||value.trim().length()==0) {
                                value = "";
                            }
                            String href = link.getHref();
                            if(href==null||href.trim().length()==0) {
                                href = "";
                            }
                            result.append("\"value\":\""+value+"\",");
                            result.append("\"href\":\""+href+"\"");
                        }
                        else if(component instanceof ImageButton) { //图片按钮
                            ImageButton imageButton = (ImageButton)component;
                            String value = (String)imageButton.getValue();
                            if(value==null||value.trim().length()==0) {
                                value = "";
                            }
                            result.append("\"value\":\""+value+"\"");
                        }
                        else if(component instanceof ToolBar) { //工具栏
                            ToolBar toolBar = (ToolBar)component;
                            String style = toolBar.getStyle();
                            if(style==null||style.trim().length()==0) {
                                style = "";
                            }
                            result.append("\"style\":\""+style+"\"");
                        }
                        else if(component instanceof ToolBarItem) { //工具栏按钮
                            ToolBarItem toolBarItem = (ToolBarItem)component;
                            String controlCode = toolBarItem.getId();
                            String controlName = toolBarItem.getName();
                            String controlTypeId = toolBarItem.getTagName();
                            // ToolBarItem repeats its own id, name and type under control* keys,
                            // in addition to the common id, name and componentTypeId pairs written
                            // above.
                            String controlTypeName = convertTagName(controlTypeId);
                            String displayValue = (String)toolBarItem.getValue();
                            if(displayValue==null || displayValue.trim().length()==0) {
                                displayValue = "";
                            }
                            result.append("\"controlCode\":\""+controlCode+"\",");
                            result.append("\"controlName\":\""+controlName+"\",");
                            result.append("\"controlTypeId\":\""+controlTypeId+"\",");
                            result.append("\"controlTypeName\":\""+controlTypeName+"\",");
                            result.append("\"displayValue\":\""+displayValue+"\"");
                        }
                        else if(component instanceof ToolBarMenu) { //工具栏菜单
                            ToolBarMenu toolBarMenu = (ToolBarMenu)component;
                            String value = (String)toolBarMenu.getValue();
                            if(value==null||value.trim().length()==0) {
                                value = "";
                            }
                            result.append("\"value\":\""+value+"\"");
                        }
                        else if(component instanceof AbstractComposite) { //组合控件

                        }
                        else if(component instanceof AbstractCssComponent) { //css样式组件
                            AbstractCssComponent abstractCssComponent = (AbstractCssComponent)component;
                            String style = abstractCssComponent.getStyle();
                            if(style==null||style.trim().length()==0) {
                                style = "";
                            }
                            // TabPanel is the only CSS component here that sends title instead of
                            // style; every other one ends with style. styleClass for tables and
                            // cells is appended as returned, without the blank-to-empty
                            // normalisation used elsewhere.
                            if(component instanceof UITableLayout ) { //表格
                                String styleClass = ((UITableLayout)component).getStyleClass();
                                result.append("\"styleClass\":\""+styleClass+"\",");
                            }
                            if(component instanceof UITd ) { //单元格
                                String styleClass = ((UITd)component).getStyleClass();
                                result.append("\"styleClass\":\""+styleClass+"\",");
                            }
                            if(component instanceof UITr ) { //行
                            }
                            if(component instanceof TabPanel) { //标签页
                                String title = ((TabPanel)component).getTitle();
                                if(title==null||title.trim().length()==0) {
                                    title = "";
                                }
                                result.append("\"title\":\""+title+"\",");
                            } else  {
                                result.append("\"style\":\""+style+"\"");
                            }

                        }
                        else if(component instanceof UITitlePanel) { //标题面板
                            UITitlePanel uiTitlePanel = (UITitlePanel)component;
                            String title = uiTitlePanel.getTitle();
                            if(title==null||title.trim().length()==0) {
                                title = "";
                            }
                            String style = uiTitlePanel.getStyle();
                            if(style==null||style.trim().length()==0) {
                                style = "";
                            }
                            // The Boolean objects are concatenated directly, so each is sent
                            // quoted as true or false, and a null as the text null.
                            Boolean showMinimizeButton = uiTitlePanel.getShowMinimizeButton();
                            Boolean showCloseButton = uiTitlePanel.getShowCloseButton();
                            result.append("\"title\":\""+title+"\",");
                            result.append("\"style\":\""+style+"\",");
                            result.append("\"showMinimizeButton\":\""+showMinimizeButton+"\",");
                            result.append("\"showCloseButton\":\""+showCloseButton+"\"");
                        }
                        else if(component instanceof PanelContent) { //面板内容
                            PanelContent content = (PanelContent)component;
                        }
                        else if(component instanceof AbstractGeneralComponent) { //普通组件

                        }
                        else if(component instanceof ContainerPanel) { //容器控件
                            ContainerPanel containerPanel = (ContainerPanel)component;
                            String style = containerPanel.getStyle();
                            if(style==null||style.trim().length()==0) {
                                style = "";
                            }
                            result.append("\"style\":\""+style+"\"");
                        }
                        else if(component instanceof CustomComponent) { //自定义控件
                            CustomComponent customComponent = (CustomComponent) component;
                            // componentTypeName is computed here from the custom type rather than
                            // the tag name, which is why it was skipped near the top.
                            String customTypeId = customComponent.getCustomType();
                            componentTypeName = this.convertCustomName(customTypeId);
                            String style = customComponent.getStyle();
                            if(style==null||style.trim().length()==0) {
                                style = "";
                            }
                            String propertyB = customComponent.getPropertyB();
                            if(propertyB==null||propertyB.trim().length()==0) {
                                propertyB = "";
                            }
                            result.append("\"customTypeId\":\""+customTypeId+"\",");
                            result.append("\"componentTypeName\":\""+componentTypeName+"\",");
                            result.append("\"style\":\""+style+"\",");
                            //成员选择控件
                            if(customTypeId.endsWith("Select")){
                                // Custom types ending in Select (userSelect, usersSelect,
                                // depSelect and depsSelect in convertCustomName all do) send
                                // propertyB as defaultValue and propertyE as hint.
                                result.append("\"defaultValue\":\""+propertyB+"\",");
                                String hint = customComponent.getPropertyE();
                                if(hint==null||hint.trim().length()==0) {
                                    hint = "";
                                }
                                result.append("\"hint\":\""+hint+"\",");
                            }
                            //意见域
                            if("flowComment".equals(customTypeId)){
                                result.append("\"propertyB\":\""+propertyB+"\",");
                                String propertyD = customComponent.getPropertyD();
                                if(propertyD==null||propertyD.trim().length()==0) {
                                    propertyD = "";
                                }
                                result.append("\"propertyD\":\""+propertyD+"\",");
                            }
                            // The one propertyB slot is reported under a different key for each
                            // custom type: defaultValue for selectors, propertyB for flowComment,
                            // and maxFileCount for multiFile. propertyC is sent only for the two
                            // file types.
                            if("singleFile".equals(customTypeId) || "multiFile".equals(customTypeId)){
                                //控件数据类型
                                String propertyC = customComponent.getPropertyC();
                                if(propertyC==null||propertyC.trim().length()==0) {
                                    propertyC = "";
                                }
                                result.append("\"propertyC\":\""+propertyC+"\",");
                            }
                            if("multiFile".equals(customTypeId)){
                                result.append("\"maxFileCount\":\""+propertyB+"\",");
                            }
                            // propertyE is written without a trailing comma. For other custom
                            // types the object ends with a comma, which the trim below removes.
                            if("multiFile".equals(customTypeId) || "flowComment".equals(customTypeId)){
                                String propertyE = customComponent.getPropertyE();
                                if(propertyE==null||propertyE.trim().length()==0) {
                                    propertyE = "";
                                }
                                result.append("\"propertyE\":\""+propertyE+"\"");
                            }

                        }
                    }
                }
            }
        }
        // Removes the comma left after the last appended property. With nothing appended the
        // buffer is just { and stays unchanged.
        if(result.charAt(result.length()-1)==','){
            result = result.deleteCharAt(result.length()-1);
        }
        result.append("}");
        // Errors from getting or writing the response writer are printed and not rethrown, so the
        // caller sees no failure.
        PrintWriter out = null;
        try {
            out = response.getWriter();
            out.write(result.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 更改属性内容 封装成页面需要的json格式 返回到页面上
     */
    public void updatePropertiesByType() {
        // Changes one attribute on the session form model (type form) or on a component found by
        // id (type control). The reply holds what resetAttribute reported, optionally followed by
        // formVarId and formId.
        DataService dataService = (DataService) MFormContext.getService("DataService"); // 公共服务类
        String type = request.getParameter("type");
        String id = request.getParameter("id");
        String attrName = request.getParameter("attrName");
        String attrValue = request.getParameter("attrValue");
        StringBuffer result = new StringBuffer();
        result.append("{");
        // Both attrName and type must be non-blank; otherwise nothing changes and the reply is {}.
        if(attrName!=null && attrName.trim().length()>0 && type!=null && type.trim().length()>0) {
            if("form".equals(type)) { //对表单的属性设置
                FormModel formModel = (FormModel)SessionContextHolder.getRequest().getSession().getAttribute(ActionConstants.FORM_MODEL);
                if(formModel!=null) {
                    this.resetAttribute(formModel, attrName, attrValue, result);
                }
            } else if("control".equals(type)) { //对控件的属性设置
                FormModel formModel = (FormModel)SessionContextHolder.getRequest().getSession().getAttribute(ActionConstants.FORM_MODEL);
                if(formModel!=null && id!=null && id.trim().length()>0) {
                    // The C_ prefix is stripped before the tree lookup, as in getPropertiesByType.
                    if(id.startsWith("C_")) {
                        id = id.substring(2);
                    }
                    MUIComponent component = ComponentUtil.findComponentById(formModel.getViewRoot(), id);
                    if(component!=null) {
                        // resetAttribute writes at most one "attrName" and "value" pair into
                        // result, and writes it only after the setter call succeeds.
                        this.resetAttribute(component, attrName, attrValue, result);
                    }
                    // These five attributes are also copied to the entity property bound to the
                    // field, so that the session's cached data model matches the designer. This
                    // copying runs even when no component was found for the id.
                    if("name".equals(attrName) || "defaultValue".equals(attrName) || "propertyB".equals(attrName) ||
                            "formatPattern".equals(attrName) || "datePattern".equals(attrName)) {
                        String formId = formModel.getId();
                        // Only ids starting with m or s, then the form id, then the word field are
                        // treated as bound fields; e.g. for form id 42, m42field_amount qualifies.
                        // Ids ending in Label are skipped.
                        if(id.startsWith("m"+formId+"field") || id.startsWith("s"+formId+"field")) {
                            if(!id.endsWith("Label")) {
                                // The entity properties are kept in the action context session
                                // under DataSourceModel, keyed by form variable id. Without that
                                // entry no form variable can be found, and formVarId stays empty.
                                Map<String, Object> curSession = ActionContext.getContext().getSession();
                                boolean isContainFormDataSourceModel = curSession.containsKey("DataSourceModel");
                                Map<String,List> map = null;
                                if(isContainFormDataSourceModel){
                                    map = (Map<String,List>)curSession.get("DataSourceModel");
                                }
                                String formVarId = "";
                                CommonHelper comHelper = new CommonHelper();
                                List<FormVariable> formVars = formModel.getFormVariables();

                                if(map!=null){
                                    boolean flag = false;
                                    // Finds the form variable that owns the field by matching each
                                    // filtered property's mid against the id. flag stops the outer
                                    // loop after the first variable that contains a match, so if
                                    // two variables hold the same mid, the first one wins.
                                    for (FormVariable formVar : formVars) {
                                        List properties=CommonHelper.getEntityProps(formVar.getId(),map);
                                        List<PropertyBasicInfo> requiredPros=comHelper.filtField(properties);
                                        for (Iterator iter = requiredPros.iterator(); iter.hasNext();) {
                                            PropertyBasicInfo entityProperty = (PropertyBasicInfo)iter.next();
                                            if(entityProperty.getMid().equals(id)){
                                                formVarId = formVar.getId();
                                                flag = true;
                                            }
                                        }
                                        if(flag){
                                            break;
                                        }
                                    }
                                }

                                // formVarId is set only inside the map!=null block, so map.get is
                                // reached only with a non-null map. Every entity property with
                                // this mid in that variable is updated: name sets the name,
                                // defaultValue and propertyB both set the default value, and both
                                // pattern attributes set the display format.
                                if(formVarId!=null && formVarId.trim().length()>0) {
                                    List<EntityProperty> props = map.get(formVarId);
                                    if(props!=null && props.size()>0) {
                                        for (EntityProperty pro : props) {
                                            if(pro.getMid().equals(id)) {
                                                if("name".equals(attrName)) {
                                                    pro.setName(attrValue);
                                                } else if("defaultValue".equals(attrName) || "propertyB".equals(attrName)) {
                                                    pro.setDefaultValue(attrValue);
                                                } else if("formatPattern".equals(attrName)){
                                                    pro.setDisplayFormat(attrValue);
                                                } else if("datePattern".equals(attrName)){
                                                    pro.setDisplayFormat(attrValue);
                                                }
                                            }
                                        }
                                    }
                                }
                                // resetAttribute leaves either a bare { or a complete pair with no
                                // trailing comma, so the separator is chosen from the last
                                // character. For example, after {"attrName":"name","value":"x"
                                // this appends ,"formVarId":..., while after a bare { it starts
                                // without a comma.
                                if(result.charAt(result.length()-1)==',' || result.charAt(result.length()-1)=='{') {
                                    result.append("\"formVarId\":\""+formVarId+"\"");
                                    result.append(",\"formId\":\""+formId+"\"");
                                } else {
                                    result.append(",\"formVarId\":\""+formVarId+"\"");
                                    result.append(",\"formId\":\""+formId+"\"");
                                }
                            }
                        }
                    }
                }
            }
        }

        // The reply is always closed with }, even when nothing was set, which gives {}.
        result.append("}");
        PrintWriter out = null;
        try {
            out = response.getWriter();
            out.write(result.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 使用反射机制动态的设置组件的属性值
     * @param component 需要重置属性的组件
     * @param attrName 属性名称
     * @param attrValue 属性值
     * @param result JSON字符串
     */
    @SuppressWarnings("unchecked")
    public void resetAttribute(Object component, String attrName, String attrValue, StringBuffer result) {
        //样式属性保存 效果会立即显示
        //attrName中含有 style/position/left/top/width/height 等和css样式密切相关的关键字时候 统一合并到style中处理
        String[] style_attribute = new String[]{"style", "position", "left", "top", "width", "height"};
        // binarySearch needs a sorted array, and the literal order above is not sorted; without
        // this sort some names would not be found. After sorting, the order is height, left,
        // position, style, top, width.
        Arrays.sort(style_attribute);
        // CSS-like names update the inline style string here, then fall through to the reflective
        // setter below like any other attribute. A component that also declares a matching setter
        // therefore receives the value both ways.
        if(Arrays.binarySearch(style_attribute, attrName) >= 0 && component instanceof MUIComponent){
            //将页面传过来的attrName和attrValue 统一处理成style和具体的样式信息
            updateComponentStyle((MUIComponent)component, attrName, attrValue);
        }
        // Form attributes are matched case-insensitively and stored under the model's own property
        // names, e.g. jointValidation goes to adValidationStr and dataUnique to unionPKStr.
        if(component instanceof FormModel){//表单的
            if("jointValidation".equalsIgnoreCase(attrName)){//联合校验公式
                ((FormModel) component).setAdValidationStr(attrValue);//将数据保存到adValidationStr里面
            }else if("jointValidation2".equalsIgnoreCase(attrName)){//多条联合校验公式
                new Formula();
                //校验公式列表
                List<Validation> validations = new ArrayList<Validation>();
                JSONObject jsonData = null;
                // attrValue must be a JSON array whose elements are objects with adValidation and
                // validAlert keys. Each formula text is converted with Formula.convertTextToValue
                // before it is stored. The new list replaces the model's validations entirely, so
                // an empty array clears them.
                JSONArray jsonArr = JSONArray.fromObject(attrValue);
                for(int i=0; i<jsonArr.size(); i++ ){
                    jsonData = (JSONObject)jsonArr.get(i);
                    String adValidation = jsonData.getString("adValidation");
                    String validAlert = jsonData.getString("validAlert");
                    Validation validation = new Validation();
                    validation.setAdValidation(Formula.convertTextToValue(adValidation));
                    validation.setValidAlert(validAlert);
                    validations.add(validation);
                }
                ((FormModel) component).setValidations(validations);
            }else if("failureTips".equalsIgnoreCase(attrName)){//失败提示
                ((FormModel) component).setValidAlert(attrValue);
            }else if("dataUnique".equalsIgnoreCase(attrName)){//数据唯一性键值

                ((FormModel) component).setUnionPKStr(attrValue);

            }
        }
        //组件预扣开关和依赖属性的保存
        if(component instanceof NumberSpinner){
            // A spinner's pre-deduction settings live on the form model, not on the component, in
            // the FormulaItems entry whose id is getFormulaId of the spinner id. If the spinner is
            // not a qualifying bound field, that id is empty and nothing is stored.
            FormModel model = (FormModel)SessionContextHolder.getRequest().getSession().getAttribute(ActionConstants.FORM_MODEL);
            String formulaId = this.getFormulaId(((NumberSpinner) component).getId());
            if(formulaId!=null && formulaId.trim().length() > 0){
                if("preDeduction".equalsIgnoreCase(attrName)) {//预扣属性
                    boolean preDeduction  = false;
                    // Only the exact text true turns pre-deduction on; any other value, including
                    // TRUE, turns it off.
                    if("true".equals(attrValue)){
                        preDeduction = true;
                    }
                    // An existing entry with this formula id is updated in place; otherwise a
                    // default entry from construction is added. For example, the first toggle for
                    // field amount in variable v1 adds an entry with id v1.amount, preDeduction
                    // true and dependencyPro 1.
                    List<FormulaItems> formList = model.getFormulas();
                    if(formList!=null && formList.size()>0){
                        boolean flag = false;
                        for (FormulaItems fi : formList) {
                            if(fi.getId().equals(formulaId)){
                                flag = true;
                                fi.setPreDeduction(preDeduction);
                                break;
                            }
                        }
                        if(!flag){
                            FormulaItems formulaItems = this.construction(formulaId);
                            formulaItems.setPreDeduction(preDeduction);
                            formList.add(formulaItems);
                        }
                        model.setFormulas(formList);
                    }else{
                        // A null or empty list is replaced by a new list holding only the new
                        // entry.
                        List<FormulaItems> formulaList = new ArrayList<FormulaItems>();
                        FormulaItems formulaItems = this.construction(formulaId);
                        formulaItems.setPreDeduction(preDeduction);
                        formulaList.add(formulaItems);
                        model.setFormulas(formulaList);
                    }
                }else if("dependencyPro".equalsIgnoreCase(attrName)){//依赖属性
                    // Same lookup-or-create as for preDeduction, but for the dependency property.
                    // A newly created entry keeps preDeduction false from construction.
                    List<FormulaItems> formList = model.getFormulas();
                    if(formList!=null && formList.size()>0){
                        boolean flag = false;
                        for (FormulaItems fi : formList) {
                            if(fi.getId().equals(formulaId)){
                                flag = true;
                                fi.setDependencyPro(attrValue);
                                break;
                            }
                        }
                        if(!flag){
                            FormulaItems formulaItems = this.construction(formulaId);
                            formulaItems.setDependencyPro(attrValue);
                            formList.add(formulaItems);
                        }
                        model.setFormulas(formList);
                    }else{
                        List<FormulaItems> formulaList = new ArrayList<FormulaItems>();
                        FormulaItems formulaItems = this.construction(formulaId);
                        formulaItems.setDependencyPro(attrValue);
                        formulaList.add(formulaItems);
                        model.setFormulas(formulaList);
                    }
                }
            }
        }

        //image特殊处理
        if("src".equals(attrName)){
            ((MUIComponent)component).getAttributes().put("src", attrValue);//中间件方法存属性
        }

        // Finds a setter named set plus the capitalised attribute name anywhere in the class
        // hierarchy, and converts the string to the type of the field with the same name. When no
        // setter exists nothing is appended, and result is left as it was.
        Method method = getSetMethod(component.getClass(), attrName);
        try {
            if(method!=null) {
                // With no field named attrName the raw string is passed, and invoke throws if that
                // argument does not fit the setter. Because the pair is appended only after invoke
                // returns, a failed set adds nothing to result.
                Object value = convertAttrValue(component.getClass(), attrName, attrValue);
                method.invoke(component, value);
                result.append("\"attrName\":\""+attrName+"\",");
                // The stored value stays raw; only the echoed copy of contents is escaped, so the
                // reply stays valid JSON. The escaping uses the same order as in
                // getPropertiesByType.
                if(("contents").equals(attrName) && value != null){
                    value = value.toString().replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n");
                }
                result.append("\"value\":\""+value+"\"");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新组件的样式
     * @param component 更新样式的mui组件
     * @param attrName 样式属性
     * @param attrValue 属性值
     */
    @SuppressWarnings("static-access")
    private void updateComponentStyle(MUIComponent component, String attrName, String attrValue){
        // For attrName style, the whole new value replaces the style. For the other CSS names, a
        // single name:value; declaration is replaced or appended in the current style.
        String style = "";
        //直接将style属性的值转移到target中去
        if("style".equals(attrName)){
            style = attrValue;
        }else{
            //取出style属性值
            if(component.getAttributes().get("style")!=null){
                // The attribute map is read first, and the component's own style property only if
                // that is blank. The two can differ until the final write below sets both.
                style = (String)component.getAttributes().get("style");
            }
            if((style == null || style.trim().length() == 0) && component instanceof AbstractCssComponent){
                style = ((AbstractCssComponent)component).getStyle();
            }
            if(style != null){
                if(attrValue!=null && attrValue.trim().length()>0) {
                    // A closing semicolon is added so the next declaration can be appended
                    // directly, e.g. 20px becomes 20px;. A blank attrValue leaves the style
                    // unchanged, so this path cannot remove a declaration.
                    if(!attrValue.trim().endsWith(";")){     //组装样式信息
                        attrValue += ";";
                    }
                    // An earlier declaration of the same name is cut out, from its name to its
                    // semicolon, before the new one is appended. Example:
                    // color:red;width:10px;height:5px; with width=20px first becomes
                    // color:red;height:5px;, then color:red;height:5px;width:20px;.
                    int bi = indexOfStyleAttr(style, attrName);
                    if (bi!=-1) { //重复的属性覆盖原来的值
                        int ei = style.indexOf(";", bi);
                        // A last declaration with no semicolon runs to the end of the string.
                        // Setting ei to the last index makes the cut below remove everything from
                        // bi onward.
                        if(ei == -1){
                            ei = style.length()-1;
                        }
                        style = style.substring(0, bi) + style.substring(ei+1);//+1 去除;
                    }
                    // A semicolon is inserted only when the remaining style is not blank and does
                    // not already end with one.
                    if(style.trim().length()==0 || style.trim().endsWith(";")) {
                        style += attrName + ":" + attrValue;
                    }
                    else {
                        style += ";" + attrName + ":" + attrValue;
                    }
                }
            }else{
                // With no style at all, the result is the single new declaration, or empty if
                // attrValue is blank.
                style = "";
                if(attrValue!=null && attrValue.trim().length()>0){
                    if(!attrValue.trim().endsWith(";")){
                        attrValue += ";";
                    }
                    style += attrName + ":" + attrValue;
                }
            }
        }
        // Written to both the attribute map and, for CSS components, the style property, so the
        // two stores agree afterwards.
        component.getAttributes().put("style", style);

        if(component instanceof AbstractCssComponent){
            ((AbstractCssComponent)component).setStyle(style);
        }
    }


    /**
     * Returns the index where a declaration of attrName begins in a style string, or -1. The name
     * must follow the string start or a semicolon, with optional spaces, and be followed by
     * optional spaces and a colon, so width does not match inside max-width:10px. Pattern.quote
     * stops characters in the name from acting as regex syntax. start(2) is the index of the name
     * itself, so the cut in updateComponentStyle keeps the preceding semicolon.
     */
    private static int indexOfStyleAttr(String style, String attrName) {
        Matcher m = Pattern.compile("(^|;)\\s*(" + Pattern.quote(attrName) + ")\\s*:").matcher(style);
        return m.find() ? m.start(2) : -1;
    }

    /**
     * Builds the setter name by capitalising the first letter, e.g. contents gives setContents. It
     * returns the first one-argument method of that name, checking the class's own declared
     * methods and then each superclass until Object, whose superclass is null. Declared methods
     * include non-public ones, and reflection returns them in no fixed order, so with several
     * one-argument overloads the choice is not fixed. Returns null when none exists. attrName must
     * be non-empty, or substring throws.
     */
    @SuppressWarnings("unchecked")
    private Method getSetMethod(Class cls, String attrName) {
        attrName = attrName.substring(0, 1).toUpperCase() + attrName.substring(1);
        String methodName = "set" + attrName;
        Method opMethod = null;
        Method methods[] = cls.getDeclaredMethods();
        for (int i=0; i < methods.length; i++) {
            Method method = methods[i];
            if (method.getName().equals(methodName.toString()) && method.getParameterTypes().length==1) {
                opMethod = method;
                break;
            }
        }
        while (opMethod==null && cls.getSuperclass()!=null) {
            cls = cls.getSuperclass();
            methods = cls.getDeclaredMethods();
            for (int i=0; i < methods.length; i++) {
                Method method = methods[i];
                if (method.getName().equals(methodName.toString()) && method.getParameterTypes().length==1) {
                    opMethod = method;
                    break;
                }
            }
        }
        return opMethod;
    }

    /**
     * Finds the field named exactly attrName in the class or its superclasses and converts the
     * string to that field's type. With no such field, the string is returned as is and the
     * setter's parameter type is not consulted.
     */
    @SuppressWarnings("unchecked")
    private Object convertAttrValue(Class cls, String attrName, String value) {
        Field attrField = null;
        Field fields[] = cls.getDeclaredFields();
        for (int i=0; i < fields.length; i++) {
            Field field = fields[i];
            if (field.getName().equals(attrName)) {
                attrField = field;
                break;
            }
        }
        while (attrField==null && cls.getSuperclass()!=null) {
            cls = cls.getSuperclass();
            fields = cls.getDeclaredFields();
            for (int i=0; i < fields.length; i++) {
                Field field = fields[i];
                if (field.getName().equals(attrName)) {
                    attrField = field;
                    break;
                }
            }
        }
        if (attrField!=null) {
            Class type = attrField.getType();
            return convertValue(value, type);
        }
        return value;
    }

    /**
     * Converts only to boolean, int, double and long, whether primitive or wrapper; any other type
     * receives the string unchanged. Primitive classes print as their keyword, e.g. int, while
     * wrapper classes are matched with equals. Any text other than true (in any case) gives false,
     * and an unparsable number such as abc falls back to 0.
     */
    private static Object convertValue(String value, Class type) {
        String typeStr = type.toString();
        if ((Boolean.class.equals(type)) || ("boolean".equals(typeStr))) {
            if ("true".equalsIgnoreCase(value)) {
                return true;
            } else {
                return false;
            }
        } else if ((Integer.class.equals(type)) || ("int".equals(typeStr))) {
            try {
                return Integer.valueOf(value);
            } catch (Exception e) {}
            return 0;
        } else if ((Double.class.equals(type)) || ("double".equals(typeStr))) {
            try {
                return Double.valueOf(value);
            } catch (Exception e) {}
            return 0;
        } else if ((Long.class.equals(type)) || ("long".equals(typeStr))) {
            try {
                return Long.valueOf(value);
            } catch (Exception e) {}
            return 0;
        }
        return value;
    }

    /**
     * 获取预扣控件的依赖属性的下拉选项
     */
    public StringBuffer getDependencyProOptions(){

        // Builds the JSON array of fields the page offers as a spinner's dependency. The first
        // entry, with id 1 and an empty name, is always present, so the array is never empty and
        // the trailing-comma trim always has a comma to remove.
        FormModel formModel = (FormModel)SessionContextHolder.getRequest().getSession().getAttribute(ActionConstants.FORM_MODEL);
        List<FormVariable> formVars = null;
        if(formModel != null){
            formVars = formModel.getFormVariables();
        }

        StringBuffer optionStr=new StringBuffer();
        optionStr.append("[");
        optionStr.append("{\"id\":\"1\",\"name\":\"\"},");
        if(formVars!=null && formVars.size()>0){
            for (FormVariable formVar : formVars) {
                // Only properties whose type is 2, 3, 4, 5 or 9 and whose editor is not
                // InputHidden are listed. getProperty already removes hidden editors, and the
                // check below applies the same rule again.
                List<PropertyBasicInfo> properties = getProperty(CommonHelper.getEntityProps(formVar.getId()));
                for (Iterator iter = properties.iterator(); iter.hasNext();) {
                    PropertyBasicInfo basicInfo = (PropertyBasicInfo) iter.next();
                    //添加可作为预扣的控件类型
                    if(basicInfo.getType() != 2 && basicInfo.getType() != 3 && basicInfo.getType() != 4 &&
                            basicInfo.getType() != 5 && basicInfo.getType() != 9) continue;
                    if("InputHidden".equals(basicInfo.getEditorType())) continue;
                    optionStr.append("{");
                    // The label prefix depends on the variable: DataObject variables get [主表], ids
                    // ending in AllListVar but not RAllListVar get [重复表], and all others get
                    // [重复节]. The option id, variable id then a dot then mid, has the same form as
                    // the ids returned by getFormulaId.
                    if(formVar.getType().equals("DataObject")){
                        optionStr.append("\"id\":\""+formVar.getId()+"."+basicInfo.getMid()+"\",\"name\":\""+"[主表]"+basicInfo.getName()+"\"");
                    }else{
                        if(formVar.getId().endsWith("AllListVar") && !formVar.getId().endsWith("RAllListVar")){
                            optionStr.append("\"id\":\""+formVar.getId()+"."+basicInfo.getMid()+"\",\"name\":\""+"[重复表]"+basicInfo.getName()+"\"");
                        }else{
                            optionStr.append("\"id\":\""+formVar.getId()+"."+basicInfo.getMid()+"\",\"name\":\""+"[重复节]"+basicInfo.getName()+"\"");
                        }

                    }
                    optionStr.append("},");
                }
            }
        }
        if(optionStr.charAt(optionStr.length()-1)==','){
            optionStr = optionStr.deleteCharAt(optionStr.length()-1);
        }
        optionStr.append("]");
        return optionStr;
    }

    /**
     * 获取预扣公式列表
     */
    public List<FormulaItems> getFormulaItemList() {

        // Returns the form's formula list. When it is null, an empty list is created and stored
        // first, so later calls return that same list. Requires the form model in the session.
        FormModel formModel = (FormModel)SessionContextHolder.getRequest().getSession().getAttribute(ActionConstants.FORM_MODEL);

        List<FormulaItems> valueList = formModel.getFormulas();
        if(valueList==null){
            List<FormulaItems> formulaList = new ArrayList<FormulaItems>();
            formModel.setFormulas(formulaList);
            return  formulaList;
        }
        return valueList;
    }

    /**
     * 重新过滤不需要编辑的字段
     */
    public List<PropertyBasicInfo> getProperty(List<PropertyBasicInfo> properties){
        // Removes entries whose editor type is InputHidden from the given list in place and
        // returns that same list. i is stepped back after each removal because the next element
        // shifts into slot i. For example, with hidden, hidden, shown, both hidden entries are
        // removed and shown stays.
        for (int i = 0;i<properties.size();i++) {
            PropertyBasicInfo basicInfo = properties.get(i);
            if("InputHidden".equals(basicInfo.getEditorType())){
                properties.remove(i);
                i--;
            }
        }
        return properties;
    }


    /**
     * Builds a new FormulaItems for a spinner, with pre-deduction off and no formula.
     * dependencyPro 1 is the id of the blank first option produced by getDependencyProOptions.
     */
    public FormulaItems construction(String formulaId) {
        FormulaItems fi = new FormulaItems();
        fi.setPreDeduction(false);
        fi.setFormula(null);
        fi.setFormulaModel(null);
        fi.setId(formulaId);
        fi.setDependencyPro("1");
        return fi;
    }

    /**
     * 获取公式Id
     * @param id 控件id
     * @return 公式Id
     */
    public String getFormulaId(String id){
        // Returns the variable id, a dot and the mid for the field whose mid equals the control
        // id, or an empty string when there is none. It applies the same type and editor filters
        // as getDependencyProOptions. The break leaves only the inner loop, so if several
        // variables contain the id, the last one wins.
        String formulaId = "";
        FormModel formModel = (FormModel)SessionContextHolder.getRequest().getSession().getAttribute(ActionConstants.FORM_MODEL);
        List<FormVariable> formVars = null;
        if(formModel != null){
            formVars = formModel.getFormVariables();
        }
        if(formVars!=null && formVars.size()>0){
            for (FormVariable formVar : formVars) {
                List<PropertyBasicInfo> properties = getProperty(CommonHelper.getEntityProps(formVar.getId()));
                for (Iterator iter = properties.iterator(); iter.hasNext();) {
                    PropertyBasicInfo basicInfo = (PropertyBasicInfo) iter.next();
                    //添加可作为预扣的控件类型
                    if(basicInfo.getType() != 2 && basicInfo.getType() != 3 && basicInfo.getType() != 4 &&
                            basicInfo.getType() != 5 && basicInfo.getType() != 9) continue;
                    if("InputHidden".equals(basicInfo.getEditorType())) continue;
                    if(basicInfo.getMid().equals(id)){
                        formulaId = formVar.getId()+"."+basicInfo.getMid();
                        break;
                    }
                }
            }
        }
        return formulaId;
    }

    /**
     * 添加属性设置前台页面的控件类型中文名称
     * @param tagName 控件标签名
     * @return 控件类型中文名称
     */
    public static String convertTagName(String tagName) {
        // Maps a tag name to the label shown on the property page, ignoring case. A tag with no
        // mapping is returned unchanged, and a null tag returns null.
        String typeName = "";
        if("label".equalsIgnoreCase(tagName)) {
            typeName = "标签";
        } else if("image".equalsIgnoreCase(tagName)) {
            typeName = "图片";
        } else if("innerHtml".equalsIgnoreCase(tagName)) {
            typeName = "HTML片段";
        } else if("input".equalsIgnoreCase(tagName) || "InputText".equalsIgnoreCase(tagName)) {
            typeName = "文本框";
        } else if("numberSpinner".equalsIgnoreCase(tagName)) {
            typeName = "数字框";
        } else if("inputTextArea".equalsIgnoreCase(tagName)) {
             typeName = "文本域";
        } else if("inputDate".equalsIgnoreCase(tagName)) {
             typeName = "日期框";
        } else if("inputTime".equalsIgnoreCase(tagName)) {
             typeName = "时间框";
        } else if("richText".equalsIgnoreCase(tagName)) {
             typeName = "富文本框";
        } else if("radio".equalsIgnoreCase(tagName)) {
             typeName = "单选按钮";
        } else if("radioGroup".equalsIgnoreCase(tagName)) {
             typeName = "单选按钮组";
        } else if("checkBox".equalsIgnoreCase(tagName)) {
             typeName = "复选按钮";
        } else if("checkBoxGroup".equalsIgnoreCase(tagName)) {
             typeName = "复选框组";
        } else if("comboBox".equalsIgnoreCase(tagName)) {
             typeName = "下拉框";
        } else if("multiFilteringSelect".equalsIgnoreCase(tagName)) {
             typeName = "多选下拉框";
        } else if("listBox".equalsIgnoreCase(tagName)) {
             typeName = "列表框";
        } else if("fileUpload".equalsIgnoreCase(tagName)) {
             typeName = "单文件上传";
        } else if("multiFileUpload".equalsIgnoreCase(tagName)) {
             typeName = "多文件上传";
        } else if("popupSelectDialog".equalsIgnoreCase(tagName)) {
             typeName = "弹出选择";
        } else if("button".equalsIgnoreCase(tagName)) {
             typeName = "按钮";
        } else if("link".equalsIgnoreCase(tagName)) {
             typeName = "链接";
        } else if("imgButton".equalsIgnoreCase(tagName)) {
             typeName = "图片按钮";
        } else if("toolBar".equalsIgnoreCase(tagName)) {
             typeName = "工具栏";
        } else if("toolBarItem".equalsIgnoreCase(tagName)) {
             typeName = "工具栏按钮";
        } else if("toolBarMenu".equalsIgnoreCase(tagName)) {
             typeName = "工具栏菜单";
        } else if("table".equalsIgnoreCase(tagName)) {
             typeName = "表格";
        } else if("tr".equalsIgnoreCase(tagName)) {
             typeName = "行";
        } else if("td".equalsIgnoreCase(tagName)) {
             typeName = "单元格";
        } else if("TabContainer".equalsIgnoreCase(tagName)) {
             typeName = "标签容器";
        } else if("TabPanel".equalsIgnoreCase(tagName)) {
             typeName = "标签页";
        } else if("TitlePanel".equalsIgnoreCase(tagName)) {
             typeName = "标题面板";
        } else if("PanelContent".equalsIgnoreCase(tagName)) {
             typeName = "面板内容";
        } else if("HorizontalContainer".equalsIgnoreCase(tagName)) {
             typeName = "水平分栏";
        } else if("VerticalContainer".equalsIgnoreCase(tagName)) {
             typeName = "垂直分栏";
        } else if("SectionStack".equalsIgnoreCase(tagName)) {
             typeName = "抽屉布局";
        } else if("ContainerPanel".equalsIgnoreCase(tagName)) {
             typeName = "容器控件";
        } else if("CustomComponent".equalsIgnoreCase(tagName)) {
             typeName = "自定义组件";
        } else if("ContainerPanel".equalsIgnoreCase(tagName)) {
             typeName = "容器控件";
        } else if("EditList".equalsIgnoreCase(tagName)) {
             typeName = "重复表";
        } else if("DataCell".equalsIgnoreCase(tagName)) {
             typeName = "重复表字段";
        } else if("DataList".equalsIgnoreCase(tagName)) {
             typeName = "重复节";
        }
        if(typeName== null || typeName.trim().length()==0) {
            typeName = tagName;
        }
        return typeName;
    }

    /**
     * Maps a custom component type to its display label, matching case-sensitively. Unknown types
     * give an empty string rather than the type itself, unlike convertTagName.
     */
    public static String convertCustomName(String customType) {
        String CustomName = "";
        if("flowComment".equals(customType)) {
            CustomName = "意见";
        } else if("userSelect".equals(customType)) {
            CustomName = "单选用户";
        } else if("usersSelect".equals(customType)) {
            CustomName = "多选用户";
        } else if("depSelect".equals(customType)) {
            CustomName = "单选部门";
        } else if("depsSelect".equals(customType)) {
            CustomName = "多选部门";
        } else if("singleFile".equals(customType)) {
            CustomName = "单文件上传";
        } else if("multiFile".equals(customType)) {
            CustomName = "多文件上传";
        }
        return CustomName;
    }

}
