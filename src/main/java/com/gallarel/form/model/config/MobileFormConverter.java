/*
 * Rewrites a desktop form model in place into a single-column mobile form. convert first renames
 * list variables whose ids end in AllListVar to the RAllListVar form. It then pushes each rename
 * through validations, the unique key, data-in mappings, formulas and triggers by plain substring
 * replacement. Next it gathers the editable components from the view tree, turns each into a
 * full-width FormItem (edit lists pass through, data lists have their children rebuilt), and makes
 * them the only children of the first relative layout. transfer2MobileForm runs this on a clone of
 * a desktop model that carries the mobile model's identity fields.
 */
package com.gallarel.form.model.config;

import com.gallarel.form.admin.custom.datainmapping.model.DataInMapping;
import com.gallarel.form.admin.custom.formula.model.FormulaItems;
import com.gallarel.form.admin.custom.formula.model.FormulaModel;
import com.gallarel.form.admin.custom.formula.model.IfModel;
import com.gallarel.form.admin.custom.trigger.model.DataMapping;
import com.gallarel.form.admin.custom.trigger.model.FormTrigger;
import com.gallarel.form.admin.custom.validation.model.Validation;
import com.gallarel.form.model.component.basic.CheckBox;
import com.gallarel.form.model.component.basic.CheckBoxGroup;
import com.gallarel.form.model.component.basic.ComboBox;
import com.gallarel.form.model.component.basic.DateTextBox;
import com.gallarel.form.model.component.basic.InputText;
import com.gallarel.form.model.component.basic.NumberSpinner;
import com.gallarel.form.model.component.basic.OutputLabel;
import com.gallarel.form.model.component.basic.RadioGroup;
import com.gallarel.form.model.component.basic.SelectItems;
import com.gallarel.form.model.component.composite.CustomComponent;
import com.gallarel.form.model.component.composite.DataCell;
import com.gallarel.form.model.component.composite.DataList;
import com.gallarel.form.model.component.composite.EditList;
import com.gallarel.form.model.component.composite.FormItem;
import com.gallarel.form.model.component.layout.UIRelativeLayout;
import com.gallarel.form.model.component.layout.UITableLayout;
import com.gallarel.form.model.component.layout.UITd;
import com.gallarel.form.model.component.layout.UITr;
import com.gallarel.form.model.form.FormModel;
import com.gallarel.form.model.form.FormVariable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.el.ValueExpression;
import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.component.MUIInput;
import javax.matrix.faces.component.MUIViewRoot;

import org.apache.commons.lang.StringUtils;

public class MobileFormConverter
{
    /**
     * Mutates and returns the same model. Variable renaming runs first, because the later
     * replacement passes only know which ids to rewrite from variableMap. The component pass then
     * rebuilds the layout from components collected before the layout is cleared.
     */
    public FormModel convert(FormModel model)
    {
        // *** 处理变量
        HashMap<String, String> variableMap = new HashMap<>();
        // Each variable's id is read without a null check, so every FormVariable needs an id.
        List variables = model.getFormVariables();
        List list = new ArrayList();
        Iterator iter = variables.iterator();
        while(iter.hasNext())
        {
            FormVariable variable = (FormVariable) iter.next();
            String variableId = variable.getId();
            // RAllListVar also ends with AllListVar, so the second test keeps already renamed ids
            // out; running convert twice renames nothing the second time. Example: orderAllListVar
            // has length 15, cutting the last 10 characters leaves order, and the new id is
            // orderRAllListVar.
            if(variableId.endsWith("AllListVar") && !variableId.endsWith("RAllListVar"))
            {
                String name = variableId.substring(0, (variableId.length()-10));
                variable.setId(name + "RAllListVar");
                
                // Old id to new id; this map alone drives every rewrite pass below, and as a
                // HashMap it hands back the renames in no fixed order.
                variableMap.put(variableId, name + "RAllListVar");
            }
            
            // The list keeps the same FormVariable objects, already renamed in place, in their
            // original order.
            list.add(variable);
        }
        model.setFormVariables(list);
        
        // ***处理验证、触发等
        Iterator<String> it = variableMap.keySet().iterator();
        // One full pass over every expression-bearing part of the model per renamed variable. Each
        // pass replaces every occurrence of the old id as a substring, so text such as
        // orderAllListVar.rowCount becomes orderRAllListVar.rowCount.
        while(it.hasNext())
        {
            String oldVariableId = it.next(); //旧的编辑表编号
            String newVariableId = variableMap.get(oldVariableId); //新的表格编号
            // 处理验证
            List<Validation> validationList = model.getValidations();
            // The validation, data-in mapping, formula and trigger lists, and the nested
            // condition, property and copy lists, are iterated without null checks, so the model
            // must supply a list, possibly empty, for each of them.
            for(Validation validation : validationList)
            {
                String adValidation = validation.getAdValidation();
                // Blank expressions are skipped here; replaceStr would return them unchanged
                // anyway.
                if(adValidation != null && adValidation.trim().length() > 0)
                {
                    adValidation = replaceStr(adValidation, oldVariableId, newVariableId);
                    validation.setAdValidation(adValidation);
                }
            }
            // 处理唯一性验证
            String unionPk = model.getUnionPK();
            // unionPK is one string on the model, so it is rewritten once for each renamed
            // variable.
            if(unionPk != null && unionPk.trim().length() > 0)
            {
                unionPk = replaceStr(unionPk, oldVariableId, newVariableId);
                model.setUnionPK(unionPk);
            }
            // Data-in mappings can mention the variable in their trigger property name, their
            // popup condition and both mapping lists.
            List<DataInMapping> dataInMappingList = model.getInMappings();
            for(DataInMapping dataInMapping : dataInMappingList)
            {
                String triggerName = dataInMapping.getTriggerProName();
                // triggerProName and popupCondition go straight to replaceStr, which returns null
                // or blank values unchanged.
                triggerName = replaceStr(triggerName, oldVariableId, newVariableId);
                dataInMapping.setTriggerProName(triggerName);
                
                // 处理触发
                String popupCondition = dataInMapping.getPopupCondition();
                popupCondition = replaceStr(popupCondition, oldVariableId, newVariableId);
                dataInMapping.setPopupCondition(popupCondition);
                
                List<DataMapping> conditionList = dataInMapping.getConditionList();
                // Either side of a mapping may name a list variable, so both the from id and the
                // to id are rewritten.
                for(DataMapping dataMapping : conditionList)
                {
                    String dataMapping_formId = dataMapping.getFromId();
                    dataMapping_formId = replaceStr(dataMapping_formId, oldVariableId, newVariableId);
                    dataMapping.setFromId(dataMapping_formId);
                    
                    String toId = dataMapping.getToId();
                    toId = replaceStr(toId, oldVariableId, newVariableId);
                    dataMapping.setToId(toId);
                }
                
                List<DataMapping> propetyList = dataInMapping.getPropetyList();
                for(DataMapping dataMapping : propetyList)
                {
                    String dataMapping_formId = dataMapping.getFromId();
                    dataMapping_formId = replaceStr(dataMapping_formId, oldVariableId, newVariableId);
                    dataMapping.setFromId(dataMapping_formId);
                    
                    String toId = dataMapping.getToId();
                    toId = replaceStr(toId, oldVariableId, newVariableId);
                    dataMapping.setToId(toId);
                }
                
            }
            
            // 处理公式
            List<FormulaItems> formulaList = model.getFormulas();
            for(FormulaItems formulaItem : formulaList)
            {
                // The formula's own id, its expression and its dependency string are all
                // rewritten, since any of them can carry the variable id.
                String id = formulaItem.getId();
                id = replaceStr(id, oldVariableId, newVariableId);
                formulaItem.setId(id);
                String formula = formulaItem.getFormula();
                formula = replaceStr(formula, oldVariableId, newVariableId);
                formulaItem.setFormula(formula);
                String dependencyPro = formulaItem.getDependencyPro();
                dependencyPro = replaceStr(dependencyPro, oldVariableId, newVariableId);
                formulaItem.setDependencyPro(dependencyPro);
                
                FormulaModel formulaModel = formulaItem.getFormulaModel();
                // The formula model is dereferenced without a check, so every FormulaItems needs
                // one; its if-list, in contrast, may be null.
                String elseResult = formulaModel.getElseResult();
                elseResult = replaceStr(elseResult, oldVariableId, newVariableId);
                formulaModel.setElseResult(elseResult);
                
                List<IfModel> ifList = formulaModel.getIfList();
                if(ifList!=null)
                {
                    Iterator ifIter = ifList.iterator();
                    while(ifIter.hasNext())
                    {
                        IfModel ifModel = (IfModel) ifIter.next();

                        String ifCondition = ifModel.getIfCondition();
                        ifCondition = replaceStr(ifCondition, oldVariableId, newVariableId);
                        ifModel.setIfCondition(ifCondition);

                        String result = ifModel.getIfResult();
                        result = replaceStr(result, oldVariableId, newVariableId);
                        ifModel.setIfResult(result);
                    }
                }
            }
            
            List<FormTrigger> triggerList = model.getTriggers();
            for(FormTrigger formTrigger : triggerList)
            {
                // Trigger mappings also carry a condition expression, which is rewritten along
                // with the from and to ids.
                List<DataMapping> conditionCopyList = formTrigger.getConditionCopyList();
                for(DataMapping dataMapping : conditionCopyList)
                {
                    String dataMapping_formId = dataMapping.getFromId();
                    dataMapping_formId = replaceStr(dataMapping_formId, oldVariableId, newVariableId);
                    dataMapping.setFromId(dataMapping_formId);
                    
                    String toId = dataMapping.getToId();
                    toId = replaceStr(toId, oldVariableId, newVariableId);
                    dataMapping.setToId(toId);
                    
                    String condition = dataMapping.getCondition();
                    condition = replaceStr(condition, oldVariableId, newVariableId);
                    dataMapping.setCondition(condition);
                }
                // copyList gets the same three rewrites as conditionCopyList.
                List<DataMapping> copyList = formTrigger.getCopyList();
                for(DataMapping dataMapping : copyList)
                {
                    String dataMapping_formId = dataMapping.getFromId();
                    dataMapping_formId = replaceStr(dataMapping_formId, oldVariableId, newVariableId);
                    dataMapping.setFromId(dataMapping_formId);
                    
                    String toId = dataMapping.getToId();
                    toId = replaceStr(toId, oldVariableId, newVariableId);
                    dataMapping.setToId(toId);
                    
                    String condition = dataMapping.getCondition();
                    condition = replaceStr(condition, oldVariableId, newVariableId);
                    dataMapping.setCondition(condition);
                }
            }
        }
        
        
        // *** 处理组件
        List editItems = getEditItems(model);
        
//****** 布局方式：默认为栅格布局
        boolean isGridLayout = true;
        
        
        // The components were collected above, before this layout's children are cleared, because
        // they live inside it; clearing first would leave nothing to convert. getRelativeLayout
        // follows first children only, and a null result fails at clear().
        UIRelativeLayout rootLayout = getRelativeLayout(model.getViewRoot());
        rootLayout.getChildren().clear();
        if(isGridLayout)
        {
            // Collected components become full-width FormItems in document order; components with
            // no mapping are dropped.
            List items = convertToFormItems(editItems);
            rootLayout.getChildren().addAll(items);
        }
        else
        {
            UITableLayout table = convertToTable(editItems);
            table.setStyle("width:100%;");
            
            rootLayout.getChildren().add(table);
        }
        
        
        // This is the view root getRelativeLayout searched, now holding the rebuilt layout.
        MUIViewRoot viewRoot = model.getViewRoot();
        viewRoot.getForm().setLablePosition("top");
        // Ids are initialised only after the rebuild, so this call sees the final component tree,
        // including FormItems created during conversion.
        ComponentUtil.initComponentIdsOfModel(viewRoot, viewRoot);
        
        model.setViewRoot(viewRoot);
        
        return model;
    }
    
    /**
     * Builds a two-column table with one row per component: a label cell holding an OutputLabel
     * with the component's name, and a value cell holding the component itself. Edit and data
     * lists still get a row, but it stays empty.
     */
    private UITableLayout convertToTable(List editItems)
    {
        UITableLayout table = new UITableLayout();
        
        Iterator iter = editItems.iterator();
        while(iter.hasNext())
        {
            MUIComponent component = (MUIComponent)iter.next();
            
            UITr tr = new UITr();
            table.getChildren().add(tr);
            
            
            if(component instanceof EditList || component instanceof DataList)
            {
                // 编辑表、明细表等不支持
            }
            else
            {
                UITd labelTd = new UITd();
                labelTd.setStyleClass("mTdLabelCls");
                
                OutputLabel label = new OutputLabel();
                label.setValue(component.getName());
                
                labelTd.getChildren().add(label);
                tr.getChildren().add(labelTd);
                
                UITd valueTd = new UITd();
                valueTd.setStyleClass("mTdValueCls");
                valueTd.getChildren().add(component);
                tr.getChildren().add(valueTd);
            }
        }
        
        return table;
    }
    
    
    /**
     * Maps one component to a full-width FormItem (colClass 12). An existing FormItem is widened
     * and returned as the same instance. Inputs and custom components get a new FormItem with the
     * same id and name. Anything else yields null, which convertToFormItems drops.
     */
    private FormItem convertInput2FormItem(MUIComponent component)
    {
        if(component instanceof FormItem)
        {
            ((FormItem) component).setColClass(12);
            return (FormItem) component;
        }
        
        FormItem formItem = new FormItem();
        // 设置基本属性
        formItem.setId(component.getId());
        formItem.setName(component.getName());
        // 布局
        formItem.setTitle(component.getName());
        formItem.setColClass(12);
        
        if(component instanceof MUIInput)
        {
            MUIInput input = (MUIInput) component;
            // 绑定变量
            ValueExpression expression = input.getValueExpression("value");
            if(expression!=null)
            {
                String exStr = expression.getExpressionString();
                if(exStr!=null && exStr.trim().length()>0)
                {
                    exStr = exStr.trim();
                    if(exStr.startsWith("#{") && exStr.endsWith("}"))
                    {
                        exStr = exStr.substring(2, exStr.length()-1);
                        String[] strs = exStr.split("[.]");
                        if(strs.length>0)
                        {
                            String variable = strs[0];
                            formItem.setVariable(variable);
                        }
                    }
                }
            }
            
            // 设置默认值
            formItem.setDefaultValue(((MUIInput)component).getIsDefaultValueStr());
            // 设置事件
            formItem.setOnclick(input.getOnclick());
            formItem.setOnblur(input.getOnblur());
            formItem.setOnchange(input.getOnchange());
            formItem.setOnselect(input.getOnselect());
            formItem.setOnkeypress(input.getOnkeypress());
            
            if(input instanceof InputText)
            {
                // do nothing
            }
            else
            // 控件类型
            if(input instanceof NumberSpinner)
            {
                // The number's format pattern and currency flag are copied; the BigDecimal flag is
                // only ever set to true by this method, never to false.
                NumberSpinner number = (NumberSpinner) input;
                formItem.setPattern(number.getFormatPattern());
                formItem.setIsCurrency(number.isCurrency);
                
                if(number.isBigDecimal())
                {
                    formItem.setIsBigDecimal(true);
                }
            }
            else if(input instanceof InputText)
            {
                InputText inputText = (InputText) input;
                formItem.setMask(inputText.getMask());
            }
            else if(input instanceof DateTextBox)
            {
                DateTextBox dateText = (DateTextBox) input;
                formItem.setPattern(dateText.getDatePattern());
            }
            else if(input instanceof RadioGroup)
            {
                RadioGroup radioGroup = (RadioGroup) input;
                // Radio and checkbox groups pass on their column count.
                formItem.setColums(radioGroup.getColumns());
            }
            else if(input instanceof CheckBoxGroup)
            {
                CheckBoxGroup checkBoxGroup = (CheckBoxGroup) input;
                formItem.setColums(checkBoxGroup.getColumns());
            }
            else if(input instanceof CheckBox)
            {
                CheckBox checkBox = (CheckBox) input;
                formItem.setLabelValue(checkBox.getLabelValue());
            }
            else if(input instanceof ComboBox)
            {
                ComboBox comboBox = (ComboBox) input;
                formItem.setRelationType(comboBox.getRelationType());
                formItem.setRelationId(comboBox.getRelationId());
                formItem.setRelationProperty(comboBox.getRelationProperty());
                formItem.setDigit(comboBox.getDigit());
                formItem.setLevelDigit(comboBox.getLevelDigit());
            }
            
            // 验证
            List validators = input.getValidatorList();
            formItem.setValidatorList(validators);
            
            List subList = input.getChildren();
            Iterator subIter = subList.iterator();
            // Option lists come from SelectItems children; if there are several, the last one's
            // catalog id and data type win.
            while(subIter.hasNext())
            {
                MUIComponent subCom = (MUIComponent) subIter.next();
                if(subCom instanceof SelectItems)
                {
                    SelectItems selectItems = (SelectItems) subCom;
                    formItem.setCodeId(selectItems.getCatalogId());
                    formItem.setCodeType(selectItems.getDataType());
                }
            }
            
            return formItem;
        }
        else if(component instanceof CustomComponent)
        {
            // Custom components keep their binding expression in propertyA, parsed the same way as
            // an input's value expression; what propertyB to propertyE mean depends on the custom
            // type.
            String type = ((CustomComponent)component).getCustomType();
            
            String exStr = ((CustomComponent)component).getPropertyA();
            if(exStr!=null && exStr.trim().length()>0)
            {
                exStr = exStr.trim();
                if(exStr.startsWith("#{") && exStr.endsWith("}"))
                {
                    exStr = exStr.substring(2, exStr.length()-1);
                    String[] strs = exStr.split("[.]");
                    if(strs.length>0)
                    {
                        String variable = strs[0];
                        formItem.setVariable(variable);
                    }
                }
            }
            
            // singleFile and multiFile both take the file type from propertyC; multiFile also
            // reads a file count from propertyB and a size from propertyD.
            if("singleFile".equals(type))
            {
                formItem.setFileType(((CustomComponent)component).getPropertyC());
            }
            else if("multiFile".equals(type))
            {
                formItem.setFileType(((CustomComponent)component).getPropertyC());
                String propertyB = ((CustomComponent)component).getPropertyB();
                if(propertyB!=null && propertyB.trim().length()>0)
                {
                    // A value Integer.valueOf cannot parse is silently ignored and the field stays
                    // unset; that includes one with surrounding spaces, because only the emptiness
                    // test trims.
                    try
                    {
                        formItem.setFileNumber(Integer.valueOf(propertyB));
                    }
                    catch(Exception e){}
                }
                String propertyD = ((CustomComponent)component).getPropertyD();
                if(propertyD!=null && propertyD.trim().length()>0)
                {
                    try
                    {
                        formItem.setFileSize(Integer.valueOf(propertyD));
                    }
                    catch(Exception e){}
                }
            }
            else if("flowComment".equals(type))
            {
                // flowComment uses propertyB as the pattern and propertyC as the text pattern,
                // then treats propertyD and propertyE as flags compared with the literal string
                // true.
                formItem.setPattern(((CustomComponent)component).getPropertyB());
                formItem.setTextPattern(((CustomComponent)component).getPropertyC());
                
                String propertyD = ((CustomComponent)component).getPropertyD();
                String propertyE = ((CustomComponent)component).getPropertyE();
                // propertyD takes precedence: when it is true, isMultiUsers is not set even if
                // propertyE is true as well.
                if("true".equals(propertyD))
                {
                    formItem.setIsShowDep(true);
                }
                else if("true".equals(propertyE))
                {
                    formItem.setIsMultiUsers(true);
                }
            }
            
            return formItem;
        }
        
        
        // Components that are neither inputs nor custom components end up here.
        return null;
    }
    
    /**
     * Keeps input order. Edit lists pass through unchanged, and data lists are kept but have their
     * children rebuilt in place first. Everything else goes through convertInput2FormItem, with
     * null results dropped.
     */
    private List convertToFormItems(List editItems)
    {
        List list = new ArrayList();
        
        Iterator iter = editItems.iterator();
        while(iter.hasNext())
        {
            // Every element must be an MUIComponent, or the cast fails.
            MUIComponent component = (MUIComponent)iter.next();
            
            if(component instanceof EditList)
            {
                list.add(component);
            }            
            else if(component instanceof DataList)
            {
                // convertToFormItems and convertDataList call each other; the nested call only
                // gets what handleSubComponentOfDataList collected inside this list.
                convertDataList((DataList)component);
                list.add(component);
            }
            else
            {
                FormItem formItem = convertInput2FormItem(component);
                if(formItem!=null)
                {
                    list.add(formItem);
                }
            }
        }
        
        return list;
    }
    
    /**
     * Flattens a data list so that all input-like descendants, however deeply wrapped, become its
     * direct children as FormItems. They are collected before clear() runs, since the collected
     * list refers to the very children being removed.
     */
    private void convertDataList(DataList dataList)
    {
        List list = new ArrayList();
        
        handleSubComponentOfDataList(dataList, list);
        
        List formItems = convertToFormItems(list);
        
        dataList.getChildren().clear();
        dataList.getChildren().addAll(formItems);
    }
    
    
    /**
     * Walks the whole view tree from the root and returns the components convert works on, in
     * document order.
     */
    public List getEditItems(FormModel model)
    {
        List list = new ArrayList();
        
        handleSubComponent(model.getViewRoot(), list);
        
        return list;
    }
    
    
    /**
     * Depth-first collection used inside a data list. FormItems, inputs and custom components are
     * taken whole and not descended into. Every other component with children is walked, so layout
     * wrappers disappear from the result.
     */
    private void handleSubComponentOfDataList(MUIComponent component, List list)
    {
        List children = component.getChildren();
        Iterator iter = children.iterator();
        while(iter.hasNext())
        {
            MUIComponent subCom = (MUIComponent) iter.next();
            
            if(subCom instanceof FormItem)
            {
                list.add(subCom);
                continue;
            }
            
            if(subCom instanceof MUIInput)
            {
                // 元控件
                // UI控件
                list.add(subCom);
                continue;
            }
            else if(subCom instanceof CustomComponent)
            {
                list.add(subCom);
                continue;
            }
            
            if(subCom.getChildCount() > 0)
            {
                handleSubComponentOfDataList(subCom, list);
            }
        }
        
    }
    
    
    /**
     * Same walk as handleSubComponentOfDataList, with two extra rules for the top level. Edit
     * lists are skipped together with everything inside them. Data lists are taken whole, so their
     * contents are handled later by convertDataList.
     */
    private void handleSubComponent(MUIComponent component, List list)
    {
        List children = component.getChildren();
        Iterator iter = children.iterator();
        while(iter.hasNext())
        {
            MUIComponent subCom = (MUIComponent) iter.next();
            
            if(subCom instanceof FormItem)
            {
                list.add(subCom);
                continue;
            }
            
            if(subCom instanceof MUIInput)
            {
                // 元控件
                // UI控件
                list.add(subCom);
                continue;
            }
            else if(subCom instanceof CustomComponent)
            {
                list.add(subCom);
                continue;
            }
            else if(subCom instanceof EditList)
            {
                // 编辑表不处理
                continue;
            }
            else if(subCom instanceof DataList)
            {
                list.add(subCom);
                continue;
            }
            
            if(subCom.getChildCount() > 0)
            {
                handleSubComponent(subCom, list);
            }
        }
    }
    
    
    
    /**
     * Looks for the relative layout only along the chain of first children: at each level it
     * checks the first child and descends into it. Returns null when it reaches a component with
     * no children before meeting a UIRelativeLayout.
     */
    private UIRelativeLayout getRelativeLayout(MUIComponent container)
    {
        List childs = container.getChildren();
        Iterator iter = childs.iterator();
        if(iter.hasNext())
        {
            MUIComponent child = (MUIComponent) iter.next();
            if(child instanceof UIRelativeLayout)
            {
                return (UIRelativeLayout) child;
            }
            
            return getRelativeLayout(child);
        }
        
        return null;
    }
    
    /**
     * Builds a mobile form from a desktop one. The desktop model is cloned, and the clone takes
     * over the mobile model's id, name, formId, formTId and ftid. The clone is then converted and
     * returned; the mobileModel argument is only read.
     */
    public FormModel transfer2MobileForm(FormModel pcModel, FormModel mobileModel)
    {
        FormContentHelper helper = new FormContentHelper();
        FormModel cloneModel = helper.cloneFormModel(pcModel);
        
        cloneModel.setId(mobileModel.getId());
        cloneModel.setName(mobileModel.getName());
        cloneModel.setFormId(mobileModel.getFormId());
    
        cloneModel.setFormTId(mobileModel.getFormTId());
        cloneModel.setFtid(mobileModel.getFtid());
        
        mobileModel = cloneModel;
        
        mobileModel = convert(mobileModel); // 转为移动表单
        
        return mobileModel;
    }
    
    /**
     * Replaces every occurrence of oldStr in str; null, empty and whitespace-only strings come
     * back unchanged. Example: replaceStr with orderAllListVar.size>0, orderAllListVar and
     * orderRAllListVar gives orderRAllListVar.size>0.
     */
    private String replaceStr(String str,String oldStr,String newStr){
		if(str!= null && str.trim().length() != 0){
			return StringUtils.replace(str, oldStr, newStr);
		}
		return str;
    }
    
    /**
     * Builds a DataList from an edit list. The data list id is the edit list id minus its last
     * eight characters, and its value binds to that id plus RAllListVar, the same form convert
     * renames list variables to. Rows are exposed as rowData and rowIndex, and one FormItem is
     * added per cell in the edit list's data row.
     */
    private DataList convertEditList2DataList(EditList editList)
    {
        String editListId = editList.getId();
        // The edit list id must be at least eight characters long, or substring throws.
        String dataListId = editListId.substring(0, editListId.length()-8);
        
        DataList dataList = new DataList();
        dataList.setId(dataListId);
        dataList.setName(editList.getName());
        
        dataList.setEntityType(editList.getEntity());
        dataList.setRelationId(editList.getRelationId());
        dataList.setRelationValue(editList.getRelationValue());
        
        
        dataList.setOutFirstRow(true);
        dataList.setValueStr("#{" + dataListId + "RAllListVar}");
        dataList.setRowIndexVar("rowIndex");
        dataList.setVar("rowData");
        
        
        // Cells come from the data row of the edit list's grid, and each is cast to DataCell.
        List dataCells = editList.getDataGrid().getDataRow().getChildren();
        Iterator iter = dataCells.iterator();
        while(iter.hasNext())
        {
            DataCell dataCell = (DataCell) iter.next();
            FormItem formItem = convertDataCell2FormItem(dataCell);
            dataList.getChildren().add(formItem);
        }
        
        return dataList;
    }
    
    /**
     * Maps a grid cell to a full-width FormItem by its type string. Basic input types copy every
     * attribute the cell carries. Selector, file and archive types bind to the row variable
     * rowData. Unknown types return null.
     */
    private FormItem convertDataCell2FormItem(DataCell component)
    {
        
        FormItem formItem = new FormItem();
        // 设置基本属性
        formItem.setId(component.getId());
        formItem.setName(component.getName());
        // 布局
        formItem.setTitle(component.getName());
        formItem.setColClass(12);
        
        String type = component.getType();
        if("Text".equals(type)
                || "DateItem".equals(type) 
                || "TimeItem".equals(type)
                || "Spinner".equals(type)
                || "ComboBox".equals(type) 
                || "Checkbox".equals(type)
                || "TextArea".equals(type) 
                || "RadioGroup".equals(type)
                || "CheckboxGroup".equals(type)
                || "MultiFilteringSelect".equals(type)
            )
        {
            // 设置默认值
            formItem.setDefaultValue(((MUIInput)component).getIsDefaultValueStr());
            // 设置事件
            formItem.setOnclick(component.getOnclick());
            formItem.setOnblur(component.getOnblur());
            formItem.setOnchange(component.getOnchange());
            formItem.setOnselect(component.getOnselect());
            formItem.setOnkeypress(component.getOnkeypress());
            
            // A cell holds the attributes of every input kind, so mask, number format, columns,
            // label and combo settings are copied whatever the type.
            formItem.setMask(component.getMask());
            
            // 数字
            formItem.setPattern(component.getFormatPattern());
            formItem.setIsCurrency(component.isCurrency);
            
            // 选择项
            formItem.setColums(component.getColumns());
            formItem.setLabelValue(component.getLabelValue());
            
            // 下拉
            formItem.setRelationType(component.getRelationType());
            formItem.setRelationId(component.getRelationId());
            formItem.setRelationProperty(component.getRelationProperty());
            formItem.setDigit(component.getDigit());
            formItem.setLevelDigit(component.getLevelDigit());
            
            // 验证
            List validators = component.getValidatorList();
            formItem.setValidatorList(validators);
            
            List subList = component.getChildren();
            Iterator subIter = subList.iterator();
            while(subIter.hasNext())
            {
                MUIComponent subCom = (MUIComponent) subIter.next();
                if(subCom instanceof SelectItems)
                {
                    SelectItems selectItems = (SelectItems) subCom;
                    formItem.setCodeId(selectItems.getCatalogId());
                    formItem.setCodeType(selectItems.getDataType());
                }
            }
            
            return formItem;
        }
        else if("SingleUserSelect".equals(type)
                || "MultiUserSelect".equals(type)
                || "SingleDepSelect".equals(type)
                || "MultiDepSelect".equals(type)
                || "singleFile".equals(type)
                || "multiFile".equals(type)
                || "relativeArchive".equals(type)
        )
        {
            component.getId();
            // These types bind to the row variable as a whole, not to a property path.
            formItem.setVariable("rowData");
            
            if("singleFile".equals(type))
            {
                // A single-file cell gets a file size of 1; multi-file cells keep the FormItem
                // defaults.
                formItem.setFileSize(1);
            }
            else if("multiFile".equals(type))
            {
            }
            
            return formItem;
        }
        
        return null;
    }
}
