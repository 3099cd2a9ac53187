/*
 * Turns the form model in the current request into client-side recalculation wiring. Fields that
 * feed data mappings or appear in formulas are found by property name, sorted into single-record
 * (DataObject variable) and list-row (other variable) groups, and a name used by both a mapping
 * and a formula moves into a shared group. For each non-empty group one JavaScript function is
 * appended to the form model's jsSrc, and a call to it is appended to the change, blur or keypress
 * handler of the component whose id equals the property name. The generated functions post the
 * form with the getDataMappingAndFormula command and write the returned values back into the page.
 * getDataMappingFormula must run while an MFacesContext exists whose request map holds the form
 * model and whose view root already contains the components.
 */
package com.gallarel.form.engine.datamapping;

import com.gallarel.form.admin.custom.datainmapping.model.DataInMapping;
import com.gallarel.form.admin.custom.formula.model.FormulaItems;
import com.gallarel.form.admin.custom.formula.model.FormulaModel;
import com.gallarel.form.admin.custom.formula.model.IfModel;
import com.gallarel.form.admin.custom.trigger.model.DataMapping;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.core.util.FacesUtils;
import com.gallarel.form.designer.action.ActionConstants;
import com.gallarel.form.engine.foundation.FormStore;
import com.gallarel.form.model.component.basic.CheckBox;
import com.gallarel.form.model.component.basic.CheckBoxGroup;
import com.gallarel.form.model.component.basic.ComboBox;
import com.gallarel.form.model.component.basic.DateTextBox;
import com.gallarel.form.model.component.basic.Radio;
import com.gallarel.form.model.component.basic.RadioGroup;
import com.gallarel.form.model.component.composite.CustomComponent;
import com.gallarel.form.model.component.composite.DataList;
import com.gallarel.form.model.component.composite.FormItem;
import com.gallarel.form.model.form.FormModel;
import com.gallarel.form.model.form.FormVariable;
import com.gallarel.form.util.DataObjectHelper;

import commonj.sdo.DataObject;
import commonj.sdo.Property;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.component.MUIInput;
import javax.matrix.faces.context.MFacesContext;

/**
 * Holds no fields, so each call works only on its argument and on the form model, view root and
 * services reached through the current faces and form contexts.
 */
public class DataMappingAndFormulaHelper {


    /**
     * Builds one FormulaItems for target id MyAppTestEntityVar.mfield0 with a single if-branch and
     * an else-result, written in the same two reference notations that getDataMappingFormula
     * searches formula text for.
     */
    public FormulaItems getFormular() {
        FormulaItems item = new FormulaItems();
        item.setId("MyAppTestEntityVar.mfield0");
        FormulaModel fmodel = new FormulaModel();
        // The square-bracket form [Variable.property] is the notation the formula scan treats as a
        // reference to a column of a non-DataObject variable, so field0 of MyAppTest0AllListVar
        // would land in the list-row formula group.
        fmodel.setElseResult("sum([MyAppTest0AllListVar.field0])");
        fmodel.setSetType("1");
        List ifList = new ArrayList();
        IfModel ifmodel = new IfModel();
        // The #{Variable.property} form is the notation the formula scan treats as a single-record
        // reference; here both mfield1 and mfield2 of MyAppTestEntityVar would be found in the
        // condition and mfield2 again in the result.
        ifmodel.setIfCondition("#{MyAppTestEntityVar.mfield2}==#{MyAppTestEntityVar.mfield1}");
        ifmodel.setIfResult("#{MyAppTestEntityVar.mfield2}");
        ifList.add(ifmodel);
        fmodel.setIfList(ifList);
        item.setFormulaModel(fmodel);
        return item;
    }

    /**
     * Returns nothing; its results are the script appended to the form model's jsSrc and the
     * handler text added to components in the current view root. Each call appends again, and
     * nothing here checks for an earlier call on the same model or view. Exceptions from the
     * execution service lookups propagate to the caller.
     */
    public void getDataMappingFormula(List<DataInMapping> mappings) throws Exception {
        MFacesContext context = MFacesContext.getCurrentInstance();
        // The form model must already be stored in the request map under
        // ActionConstants.FORM_MODEL; its variables decide which properties count as single-record
        // or list-row, and its jsSrc receives every generated function.
        FormModel formModel = (FormModel) context.getExternalContext().getRequestMap().get(ActionConstants.FORM_MODEL);
        List<FormVariable> formVariables = formModel.getFormVariables();
        List<FormulaItems> formulas = formModel.getFormulas();
        List<FormulaItems> subFormulas = new ArrayList<FormulaItems>();
        // A blank or missing formId request parameter leaves subFormulas empty, so only the
        // current model's own formulas are scanned.
        String formIdParam = MFormContext.getParameter("formId");
        if (formIdParam != null && formIdParam.trim().length() > 0) {
            // Loads the latest model for that form definition id; a null result keeps the empty
            // list, so the append below adds nothing.
            FormModel subModel = MFormContext.getExecutionService().getLatestFormModelByFDID(formIdParam);
            if (subModel != null) {
                subFormulas = subModel.getFormulas();
            }
        }
        // After this, formulas of the form named by the request parameter are scanned together
        // with the current model's formulas in one pass.
        formulas.addAll(subFormulas);
        // mainList gathers mapping source property names found in a DataObject variable's entity;
        // subList gathers those found in any variable of another type.
        List<String> mainList = new ArrayList<String>();
        List<String> subList = new ArrayList<String>();

        FormStore formStore = (FormStore) MFormContext.getService("matrixFormStore");
        // propertiesMap caches entity name to its SDO property list and is shared by every later
        // scan, so each entity's DataObject is resolved at most once per call; formModelMap caches
        // the target form models of the mappings by form id.
        HashMap propertiesMap = new HashMap();
        HashMap formModelMap = new HashMap();
        // A mapping whose form id has no latest model is skipped entirely, so none of its
        // conditions contribute names; a found model is cached for later mappings with the same
        // form id.
        for (int i = 0; i < mappings.size(); i++) {
            DataInMapping mapping = mappings.get(i);
            List<DataMapping> conditionList = mapping.getConditionList();
            String formId = mapping.getFormId();
            FormModel mappingModel = (FormModel) formModelMap.get(formId);
            if (mappingModel == null) {
                mappingModel = MFormContext.getExecutionService().getLatestFormModelByFDID(formId);
                if (mappingModel == null)
                    continue;
                formModelMap.put(formId, mappingModel);
            }
            List<FormVariable> mappingFormVariables = mappingModel.getFormVariables();
            boolean isOnlyMain = true;
            boolean isOnlyMain2 = true;
            for (int j = 0; j < conditionList.size(); j++) {
                DataMapping condition = conditionList.get(j);
                String fromId = condition.getFromId();
                String toId = condition.getToId();
                // fromId must contain a dot, otherwise index 1 does not exist and the split
                // throws. For fromId "OrderVar.amount" the property part is "amount"; only that
                // part takes part in matching below, so a name found in any variable's entity
                // counts.
                String[] fromIdArr = fromId.split("\\.");
                String fromEntity = fromIdArr[0];
                String[] toIdArr = toId.split("\\.");
                String toEntity = toIdArr[0];
                String fromProperty = fromIdArr[1];
                // Every form variable is checked against the same source property name, so one
                // name can be added to both groups when a DataObject entity and a list entity
                // share it; a variable whose entity yields no DataObject is skipped.
                for (FormVariable formInfo : formVariables) {
                    List properties = (List) propertiesMap.get(formInfo.getEntity());
                    if (properties == null) {
                        DataObject dataObject = DataObjectHelper.getDataObjectOfEntity(formInfo.getEntity());
                        if (dataObject == null)
                            continue;
                        properties = dataObject.getType().getProperties();
                        if (properties != null) {
                            propertiesMap.put(formInfo.getEntity(), properties);
                        }
                    }
                    // The variable type string decides the group: exactly "DataObject" sends a
                    // match to mainList, and every other type, such as "List", sends it to
                    // subList.
                    if (formInfo.getType().equals("DataObject")) {
                        if (formInfo != null) {
                            Iterator iter = properties.iterator();
                            while (iter.hasNext()) {
                                Property property = (Property) iter.next();
                                String mid = property.getName();
                                if (fromProperty.equals(mid))
                                    mainList.add(mid);
                            }
                        }
                    } else {

                        Iterator iter = properties.iterator();
                        while (iter.hasNext()) {
                            Property property = (Property) iter.next();
                            String mid = property.getName();
                            if (fromProperty.equals(mid))
                                subList.add(mid);
                        }

                    }
                }

            }

        }
        // remove duplicate entries
        for (int m = 0; m < mainList.size() - 1; m++) {
            // Walking j backward from the end means removing index j never shifts an index not yet
            // visited, and the first occurrence always survives in its place. Example:
            // ["a","b","a","a"] at m=0 removes indices 3 and 2, leaving ["a","b"]; the outer bound
            // is re-read each pass as the list shrinks.
            for (int j = mainList.size() - 1; j > m; j--) {
                if (mainList.get(j).equals(mainList.get(m))) {
                    mainList.remove(j);
                }
            }
        }
        // Same first-occurrence deduplication for the list-row mapping names, so each property
        // gets at most one handler call from this group.
        for (int m = 0; m < subList.size() - 1; m++) {
            for (int j = subList.size() - 1; j > m; j--) {
                if (subList.get(j).equals(subList.get(m))) {
                    subList.remove(j);
                }
            }
        }
        List<String> formulaMainList = new ArrayList<String>();
        List<String> formulaSubList = new ArrayList<String>();
        // Scans every collected formula's text for references to form variable properties, adding
        // the property names to formulaMainList or formulaSubList by the notation used.
        for (int i = 0; i < formulas.size(); i++) {
            FormulaItems formula = formulas.get(i);
            formula.getId();
            formula.getDependencyPro();
            FormulaModel fmodel = formula.getFormulaModel();

            // A formula with a blank or null else-result is skipped before its if-branches are
            // read, so names used only in its conditions or branch results are never collected.
            String result = fmodel.getElseResult();
            if (result == null || result.trim().length() == 0)
                continue;
            // Matching is textual and uses the variable's id with each property of the variable's
            // entity, so a reference to an id not among the form variables is never found.
            for (FormVariable formInfo : formVariables) {
                List properties = (List) propertiesMap.get(formInfo.getEntity());
                if (properties == null) {
                    DataObject dataObject = DataObjectHelper.getDataObjectOfEntity(formInfo.getEntity());
                    // Here a missing DataObject ends the whole method at once, so no function is
                    // appended to jsSrc and no handler is changed, even for names already
                    // collected by the mapping scan.
                    if (dataObject == null)
                        return;
                    properties = dataObject.getType().getProperties();
                    if (properties != null) {
                        propertiesMap.put(formInfo.getEntity(), properties);
                    }
                }
                if (formInfo.getType().equals("DataObject")) {
                    if (formInfo != null) {
                        Iterator iter = properties.iterator();
                        while (iter.hasNext()) {
                            Property property = (Property) iter.next();
                            String mid = property.getName();
                            // For variable id "OrderVar" with property "total", the text searched
                            // for is "#{OrderVar.total}"; any formula whose else-result contains
                            // it adds "total" to formulaMainList.
                            String optValue = formInfo.getId() + "." + property.getName();
                            String replaceStr = "#{" + optValue + "}";
                            if (result.contains(replaceStr))
                                formulaMainList.add(property.getName());
                        }

                    }
                } else {
                    Iterator iter = properties.iterator();
                    while (iter.hasNext()) {
                        Property property = (Property) iter.next();

                        String mid = property.getName();

                        String optValue = formInfo.getId() + "." + mid;
                        // For a non-DataObject variable the bracket notation is searched instead:
                        // "sum([LinesVar.qty])" contains "[LinesVar.qty]", so "qty" is added to
                        // formulaSubList.
                        String replaceStr = "[" + optValue + "]";
                        if (result.contains(replaceStr))
                            formulaSubList.add(mid);
                    }
                }
            }
            // Each if-branch is searched in both its condition and its result with the same two
            // notations; ifCondition and ifResult must be non-null here because contains is called
            // on both.
            List ifList = fmodel.getIfList();
            if (ifList != null) {
                for (int k = 0; k < ifList.size(); k++) {
                    IfModel ifmodel = (IfModel) ifList.get(k);
                    String ifcondition = ifmodel.getIfCondition();
                    String ifresult = ifmodel.getIfResult();
                    for (FormVariable formInfo : formVariables) {
                        List properties = (List) propertiesMap.get(formInfo.getEntity());
                        if (properties == null) {
                            DataObject dataObject = DataObjectHelper.getDataObjectOfEntity(formInfo.getEntity());
                            properties = dataObject.getType().getProperties();
                            if (properties != null) {
                                propertiesMap.put(formInfo.getEntity(), properties);
                            }
                        }
                        if (formInfo.getType().equals("DataObject")) {
                            if (formInfo != null) {
                                Iterator iter = properties.iterator();
                                while (iter.hasNext()) {
                                    Property property = (Property) iter.next();
                                    String mid = property.getName();
                                    String optValue = formInfo.getId() + "." + mid;
                                    String replaceStr = "#{" + optValue + "}";
                                    // A match in either the condition or the result adds the name
                                    // once per matching property and branch; repeats are removed
                                    // by the deduplication that follows.
                                    if (ifcondition.contains(replaceStr) || ifresult.contains(replaceStr)) {
                                        formulaMainList.add(mid);
                                    }
                                }

                            }
                        } else {
                            Iterator iter = properties.iterator();
                            while (iter.hasNext()) {
                                Property property = (Property) iter.next();

                                String mid = property.getName();

                                String optValue = formInfo.getId() + "." + mid;
                                String replaceStr = "[" + optValue + "]";
                                if (ifcondition.contains(replaceStr) || ifresult.contains(replaceStr))
                                    formulaSubList.add(mid);
                            }
                        }
                    }
                }
            }
        }
        // remove duplicate entries
        for (int m = 0; m < formulaMainList.size() - 1; m++) {
            // Same backward-removal deduplication as for the mapping names, applied to formula
            // single-record names so each keeps only its first position.
            for (int j = formulaMainList.size() - 1; j > m; j--) {
                if (formulaMainList.get(j).equals(formulaMainList.get(m))) {
                    formulaMainList.remove(j);
                }
            }
        }
        // Same deduplication for formula list-row names.
        for (int m = 0; m < formulaSubList.size() - 1; m++) {
            for (int j = formulaSubList.size() - 1; j > m; j--) {
                if (formulaSubList.get(j).equals(formulaSubList.get(m))) {
                    formulaSubList.remove(j);
                }
            }
        }

        // fields used both by a data mapping and a formula
        List<String> bothMain = new ArrayList<String>();
        List<String> bothSub = new ArrayList<String>();
        // Moves each name present in both lists into bothMain and removes it from both sources, so
        // after this loop a name sits in exactly one of mainList, formulaMainList or bothMain.
        // Example: mainList ["a","b"], formulaMainList ["b","c"] gives bothMain ["b"], mainList
        // ["a"], formulaMainList ["c"]. The i-- keeps the element shifted into index i from being
        // skipped; break is enough because both lists are already free of repeats.
        for (int i = 0; i < mainList.size(); i++) {
            String temp = mainList.get(i);
            for (int j = 0; j < formulaMainList.size(); j++) {
                if (temp.equals(formulaMainList.get(j))) {
                    bothMain.add(temp);
                    mainList.remove(i);
                    formulaMainList.remove(j);
                    i--;
                    break;
                }
            }
        }
        // Same split for list-row names into bothSub, subList and formulaSubList; a name can still
        // be in bothMain and in a sub list at once, since single-record and list-row groups are
        // never compared.
        for (int i = 0; i < subList.size(); i++) {
            String temp = subList.get(i);
            for (int j = 0; j < formulaSubList.size(); j++) {
                if (temp.equals(formulaSubList.get(j))) {
                    bothSub.add(temp);
                    subList.remove(i);
                    formulaSubList.remove(j);
                    i--;
                    break;
                }
            }
        }
        // Each block below appends to this local copy and stores it back, and prefixes "; " when
        // the script so far is non-blank, so the appended function starts a new statement.
        String jssrc = formModel.getJsSrc();
        // blurJSmain is generated only when at least one mapping-only single-record name remains;
        // it posts the whole form with isMainTrigger=1 and the triggering property as comId.
        if (mainList != null && mainList.size() > 0) {
            StringBuffer blurJS = new StringBuffer();
            if (jssrc != null && jssrc.trim().length() > 0)
                blurJS.append("; ");
            blurJS.append("function blurJSmain(mainId){");
            blurJS.append("var formId = Matrix.getFormItemValue('formId');");
            blurJS.append("var ftid = document.getElementById(\"matrix_form_tid\").value;");
            blurJS.append("  var url = webContextPath+'/matrix.rform?formId='+formId+'&isMainTrigger=1&comId='+mainId+'&matrix_send_request=true&"
                    + "matrix_user_command" + "=getDataMappingAndFormula&matrix_form_tid='+ftid;");
            // When converting grid data reports false the mask is hidden and the function returns
            // without sending the request.
            blurJS.append("var _mgr=Matrix.convertDataGridDataOfForm('form0');");
            blurJS.append("if(_mgr!=null&&_mgr==false){");
            blurJS.append("Matrix.hideMask();");
            blurJS.append("return false;}");
            blurJS.append("var formdata = Matrix.formToObject('form0');");
            blurJS.append(" Matrix.sendRequest(url,formdata, function(data){");
            blurJS.append("if(data!=null&&data.data!=null){");
            // The response's data string is JSON-decoded and its datamapping member evaluated into
            // an array; each entry carries gridId, formdata pairs written directly by property id,
            // and griddata rows.
            blurJS.append("var getResult = isc.JSON.decode(data.data);");
            blurJS.append("var datamapping = getResult.datamapping;");
            blurJS.append("var resultarr = eval(datamapping);");
            blurJS.append("if(resultarr!=null&&resultarr.length>0){");
            blurJS.append("for(var k=0;k<resultarr.length;k++){");
            blurJS.append("var result = resultarr[k];");
            blurJS.append("var gridId = result.gridId;");
            blurJS.append("var result1 = result.formdata;");
            blurJS.append(" if(result1!=null&&result1.length>0){");
            blurJS.append("for(var p in result1){");
            blurJS.append("Matrix.setFormItemValue(result1[p].property,result1[p].value);");
            blurJS.append("}");
            blurJS.append("}");
            blurJS.append("var griddata = result.griddata;");
            // griddata[n] is applied to the row whose position in the comma-separated _rows value
            // equals n, with that row number appended as a suffix. Example: _rows "3,7" makes
            // griddata[1] write property "qty" to item "qty_7".
            blurJS.append("for(var n=0;n<griddata.length; ++n){");
            blurJS.append("var result2 = griddata[n];");
            blurJS.append("if(result2!=null && gridId!=\"\"){");
            blurJS.append("var gridRows = document.getElementById(gridId+'_rows').value;");
            blurJS.append("if(gridRows!=null&&gridRows!=''){");
            blurJS.append("var gridArr = gridRows.split(',');");
            blurJS.append("for(var j=0;j<gridArr.length;j++){");
            blurJS.append("if(n == j){");
            blurJS.append("var num = gridArr[j];");
            blurJS.append("var value = result2.value;");
            blurJS.append("for(var p =0;p<value.length;p++){");
            blurJS.append("var propertyId = value[p].property+\"_\"+num;");
            blurJS.append("var propertyValue = value[p].value;");
            blurJS.append("Matrix.setFormItemValue(propertyId,propertyValue);");
            blurJS.append("}");
            blurJS.append("}");
            blurJS.append("}");
            blurJS.append("}");
            blurJS.append("}");
            blurJS.append("}");
            blurJS.append("}");
            blurJS.append("}");
            blurJS.append("}");
            blurJS.append(" }); ");
            blurJS.append("}");
            // A null jssrc is treated as empty here before the function is appended and stored on
            // the form model.
            jssrc = (jssrc == null ? "" : jssrc) + blurJS.toString();
            formModel.setJsSrc(jssrc);
        }
        // Components are looked up in the view root by the bare property name, so a property
        // reaches the page only when some component id equals it; names without a component are
        // skipped.
        for (int i = 0; i < mainList.size(); i++) {
            String mainId = mainList.get(i).toString();
            MUIComponent componentclick = FacesUtils.findComponentById(MFacesContext.getCurrentInstance().getViewRoot(), mainId);
            if (componentclick == null)
                continue;
            // For a CustomComponent the call is appended to the text held in propertyE, keeping
            // any text already there.
            if (componentclick instanceof CustomComponent) {
                String change = ((CustomComponent) componentclick).getPropertyE();
                if (change != null && change.trim().length() > 0) {
                    change = change + "blurJSmain('" + mainId + "');";
                } else
                    change = "blurJSmain('" + mainId + "');";
                ((CustomComponent) componentclick).setPropertyE(change);
            } else if (componentclick instanceof MUIInput) {
                if (componentclick == null)
                    continue;
                MUIInput com1 = (MUIInput) componentclick;

                // Choice components get the call in onchange; every other input gets it in onblur,
                // or in onchange for DateTextBox, plus an Enter-key call in onkeypress.
                if (com1 instanceof ComboBox || com1 instanceof CheckBoxGroup || com1 instanceof CheckBox || com1 instanceof RadioGroup || com1 instanceof Radio) {
                    String change = com1.getOnchange();
                    if (change != null && change.trim().length() > 0) {
                        change = change + "blurJSmain('" + mainId + "');";
                    } else
                        change = "blurJSmain('" + mainId + "');";
                    com1.setOnchange(change);
                } else {
                    String blur = com1.getOnblur();
                    if (blur != null && blur.trim().length() > 0) {
                        blur = blur + "blurJSmain('" + mainId + "');";
                    } else
                        blur = "blurJSmain('" + mainId + "');";
                    // For DateTextBox the text built from onblur, including any existing onblur
                    // text, is stored as onchange instead of onblur.
                    if (!(com1 instanceof DateTextBox))
                        com1.setOnblur(blur);
                    else
                        com1.setOnchange(blur);
                    // The keypress handler is replaced, not appended to, so it fires the call only
                    // when keyCode is 13.
                    StringBuffer keyup = new StringBuffer();
                    keyup.append("if(event.keyCode==13) {");
                    keyup.append("blurJSmain('" + mainId + "');");
                    keyup.append("}");
                    com1.setOnkeypress(keyup.toString());
                }
            }

        }


        // blurJSsub is generated only when mapping-only list-row names remain; it is called with
        // the property name, the owning grid id and the edited element, plus true for date fields.
        if (subList != null && subList.size() > 0) {
            StringBuffer blurJS = new StringBuffer();
            if (jssrc != null && jssrc.trim().length() > 0)
                blurJS.append("; ");
            blurJS.append("function blurJSsub(subId,gridId,obj,isDate){");
            blurJS.append("var oldGridId = gridId;");
            // Passing isDate true skips showing the mask, though the mask is still hidden when the
            // response is processed.
            blurJS.append("if(isDate == null || isDate == false)Matrix.showMask();");
            blurJS.append("var formId = Matrix.getFormItemValue('formId');");
            // The last 10 characters of the grid id are replaced with EditListD to find the rows
            // element; a 16-character id keeps its first 6 characters and gains that suffix.
            blurJS.append("gridId = gridId.substring(0,gridId.length-10)+\"EditListD\";");
            blurJS.append("var ftid = document.getElementById(\"matrix_form_tid\").value;");
            blurJS.append("var editRecordNum = 0;");
            blurJS.append("if(obj.ID==null||obj.ID==\"\"||typeof(obj.ID)=='undifined')");
            blurJS.append("var triggerId = obj.id;");
            blurJS.append("else ");
            blurJS.append("var triggerId = obj.ID;");
            // The row number is the second underscore-separated part of the element id: "qty_7"
            // gives num "7". Only that part is used, even when the id holds more underscores.
            blurJS.append("var q = triggerId.split('_');");
            blurJS.append("var num = q[1];");
            // If the rewritten id has no _rows element, the grid id as passed in is used instead.
            blurJS.append("if(document.getElementById(gridId+'_rows')){");
            blurJS.append("var gridRows = document.getElementById(gridId+'_rows').value;");
            blurJS.append("}else{");
            blurJS.append("var gridRows = document.getElementById(oldGridId+'_rows').value;");
            blurJS.append("}");
            blurJS.append("if(gridRows!=null&&gridRows!=''){");
            blurJS.append("var gridArr = gridRows.split(',');");
            // editRecordNum becomes the position of num in the rows list and stays 0 when num is
            // absent. Example: _rows "3,7" with num "7" gives 1.
            blurJS.append("for(var j=0;j<gridArr.length;j++){");
            blurJS.append("if(gridArr[j]==num){");
            blurJS.append("var editRecordNum = j;");
            blurJS.append("}");
            blurJS.append("}");
            blurJS.append("}");

            // The request carries isMainTrigger=2 with curRowNum and editRecordNum, so the server
            // can tell which row was edited.
            blurJS.append("  var url = webContextPath+'/matrix.rform?formId='+formId+'&isMainTrigger=2&comId='+subId+'&curRowNum='+num+'&editRecordNum='+editRecordNum+'&matrix_send_request=true&"
                    + "matrix_user_command" + "=getDataMappingAndFormula&matrix_form_tid='+ftid;");
            blurJS.append("var _mgr=Matrix.convertDataGridDataOfForm('form0');");
            blurJS.append("if(_mgr!=null&&_mgr==false){");
            blurJS.append("Matrix.hideMask();");
            blurJS.append("return false;}");
            blurJS.append("var formdata = Matrix.formToObject('form0');");
            blurJS.append(" Matrix.sendRequest(url,formdata, function(data){");
            blurJS.append("if(data!=null&&data.data!=null){");
            blurJS.append("var getResult = isc.JSON.decode(data.data);");
            blurJS.append("var datamapping = getResult.datamapping;");
            blurJS.append("var resultarr = eval(datamapping);");
            blurJS.append("if(resultarr!=null&&resultarr.length>0){");
            blurJS.append("for(var k=0;k<resultarr.length;k++){");
            blurJS.append("var result = resultarr[k];");
            blurJS.append("var gridId = result.gridId;");
            blurJS.append("var result1 = result.formdata;");
            blurJS.append(" if(result1!=null&&result1.length>0){");
            blurJS.append("for(var p in result1){");
            blurJS.append("Matrix.setFormItemValue(result1[p].property,result1[p].value);");
            blurJS.append("}");
            blurJS.append("}");
            // Unlike blurJSmain, griddata entries here carry full item ids and are written
            // directly without adding a row suffix.
            blurJS.append("var result2 = result.griddata;");
            blurJS.append(" if(result2!=null&&result2.length>0){");
            blurJS.append("for(var p in result2){");
            blurJS.append("var propertyId = result2[p].property;");
            blurJS.append("var propertyValue = result2[p].value;");
            blurJS.append("var isCalulateItem = result2[p].isCalulateItem;");
            blurJS.append("Matrix.setFormItemValue(propertyId,propertyValue);");
            blurJS.append("var ele = document.getElementsByName(propertyId)[0]; if(ele){  ");
            blurJS.append("var subCom = Matrix.getComponentById(propertyId);");
            // For a returned item marked as a calculated item, the text after the last underscore
            // is cut off to get the property name and blurJSsub2 is called for it; any error,
            // including blurJSsub2 not being defined, is caught and ignored.
            blurJS.append("if(isCalulateItem == 'true'){var index=propertyId.lastIndexOf(\'_\');var propId=propertyId.substring(0,index);try{blurJSsub2(propId,oldGridId,subCom);}catch(err){}}");
            blurJS.append("}");
            blurJS.append("}");
            blurJS.append("}");
            blurJS.append("}");
            blurJS.append("}");
            blurJS.append("}");
            blurJS.append("Matrix.hideMask();");
            blurJS.append(" }); ");
            blurJS.append("}");
            jssrc = jssrc + blurJS.toString();
            formModel.setJsSrc(jssrc);
        }

        // Attaches blurJSsub calls to the components of mapping-only list-row names, passing the
        // owning grid id as a string.
        for (int i = 0; i < subList.size(); i++) {
            String subId = subList.get(i).toString();
            MUIComponent componentclick = FacesUtils.findComponentById(MFacesContext.getCurrentInstance().getViewRoot(), subId);
            MUIComponent com1 = componentclick;
            if (com1 == null)
                continue;
            // id of the list variable that owns this property
            String grid = "";
            // grid becomes the id of the last List-typed variable whose entity has a property
            // named subId, and stays an empty string when none has; later matches overwrite
            // earlier ones.
            for (FormVariable formInfo : formVariables) {
                List properties = (List) propertiesMap.get(formInfo.getEntity());
                if (properties == null) {
                    DataObject dataObject = DataObjectHelper.getDataObjectOfEntity(formInfo.getEntity());
                    properties = dataObject.getType().getProperties();
                    if (properties != null) {
                        propertiesMap.put(formInfo.getEntity(), properties);
                    }
                }
                if (formInfo.getType().equals("List")) {
                    if (formInfo != null) {
                        Iterator iter = properties.iterator();
                        while (iter.hasNext()) {
                            Property property = (Property) iter.next();
                            String mid = property.getName();
                            String optValue = mid;
                            if (subId.equals(optValue))
                                grid = formInfo.getId();
                        }
                    }
                }
            }

            // CustomComponent gets the call in propertyE and ComboBox in onchange; components
            // matching none of the branches get nothing.
            if (com1 instanceof CustomComponent) {
                String change = ((CustomComponent) componentclick).getPropertyE();
                if (change != null && change.trim().length() > 0) {
                    change = change + "blurJSsub('" + subId + "','" + grid + "',this);";
                } else
                    change = "blurJSsub('" + subId + "','" + grid + "',this);";
                ((CustomComponent) componentclick).setPropertyE(change);
            } else if (com1 instanceof ComboBox) {
                String change = ((ComboBox) com1).getOnchange();
                if (change != null && change.trim().length() > 0) {
                    change = change + "blurJSsub('" + subId + "','" + grid + "',this);";
                } else
                    change = "blurJSsub('" + subId + "','" + grid + "',this);";
                ((ComboBox) com1).setOnchange(change);
            } else if (com1 instanceof DateTextBox) {
                // A DateTextBox gets the call with true as the fourth argument, and the text built
                // from onblur is stored as onchange; Enter in the field fires the same call.
                String blur = ((MUIInput) com1).getOnblur();
                if (blur != null && blur.trim().length() > 0) {
                    blur = blur + "blurJSsub('" + subId + "','" + grid + "',this,true);";
                } else
                    blur = "blurJSsub('" + subId + "','" + grid + "',this,true);";
                ((MUIInput) com1).setOnchange(blur);
                StringBuffer keyup = new StringBuffer();
                keyup.append("if(event.keyCode==13) {");
                keyup.append("blurJSsub('" + subId + "','" + grid + "',this,true);");
                keyup.append("}");
                ((MUIInput) com1).setOnkeypress(keyup.toString());

            } else if (com1 instanceof MUIInput) {
                // Any other input gets the call in onblur and on Enter, with no date flag, so the
                // mask is shown while the request runs.
                String blur = ((MUIInput) com1).getOnblur();
                if (blur != null && blur.trim().length() > 0) {
                    blur = blur + "blurJSsub('" + subId + "','" + grid + "',this);";
                } else
                    blur = "blurJSsub('" + subId + "','" + grid + "',this);";
                ((MUIInput) com1).setOnblur(blur);
                StringBuffer keyup = new StringBuffer();
                keyup.append("if(event.keyCode==13) {");
                keyup.append("blurJSsub('" + subId + "','" + grid + "',this);");
                keyup.append("}");
                ((MUIInput) com1).setOnkeypress(keyup.toString());
            }

        }


        // blurJSmain2 is generated only when formula-only single-record names remain; its URL has
        // no isMainTrigger, and it reads the expression member of the response instead of
        // datamapping.
        if (formulaMainList != null && formulaMainList.size() > 0) {
            StringBuffer blurJS = new StringBuffer();
            if (jssrc != null && jssrc.trim().length() > 0)
                blurJS.append("; ");
            blurJS.append("function blurJSmain2(mainId){");
            blurJS.append("Matrix.showMask();");
            blurJS.append("var formId = Matrix.getFormItemValue('formId');");
            blurJS.append("var ftid = document.getElementById(\"matrix_form_tid\").value;");
            blurJS.append("  var url = webContextPath+'/matrix.rform?formId='+formId+'&comId='+mainId+'&matrix_send_request=true&" + "matrix_user_command"
                    + "=getDataMappingAndFormula&matrix_form_tid='+ftid;");
            blurJS.append("var _mgr=Matrix.convertDataGridDataOfForm('form0');");
            blurJS.append("if(_mgr!=null&&_mgr==false){");
            blurJS.append("Matrix.hideMask();");
            blurJS.append("return false;}");
            blurJS.append("var formdata = Matrix.formToObject('form0');");
            blurJS.append(" Matrix.sendRequest(url,formdata, function(data){");
            blurJS.append("if(data!=null&&data.data!=null&&data.data!=''){");
            blurJS.append("var getResult = isc.JSON.decode(data.data);");
            blurJS.append("var expression = getResult.expression;");
            blurJS.append("var resultarr = eval(expression);");
            blurJS.append("if(resultarr!=null&&resultarr.length>0){");
            blurJS.append("for(var k=0;k<resultarr.length;k++){");
            blurJS.append("var resultdata = resultarr[k];");
            blurJS.append("var result = resultdata.result;");
            blurJS.append("var precision = resultdata.precision;");
            blurJS.append("var instanceclass = resultdata.instanceclass;");
            blurJS.append("var gridId= resultdata.gridId;");
            blurJS.append("var setType = resultdata.setType;");
            blurJS.append("var isCalulateItem = resultdata.isCalulateItem;");
            blurJS.append("var fromId1 = resultdata.id;");
            // Only for the three numeric classes is the result evaluated into result2; for any
            // other class result2 is never set and the raw result is written.
            blurJS.append("if(\"java.lang.Integer\"==instanceclass||\"java.lang.Float\"==instanceclass||\"java.math.BigDecimal\"==instanceclass)");
            blurJS.append("var result2 = eval(result);");
            // With no grid the value goes to the item named by the returned id. An empty result is
            // written as-is; Integer uses parseInt, so "7/2" evaluates to 3.5 and writes 3; Float
            // and BigDecimal use toFixed, so "2*3.5" with precision 2 writes "7.00".
            blurJS.append("if(gridId==\"\"){");
            blurJS.append("if(result==\"\"){");
            blurJS.append(" Matrix.setFormItemValue(fromId1,result);");
            blurJS.append("}");
            blurJS.append("else{");
            blurJS.append("if(\"java.lang.Integer\"==instanceclass)");
            blurJS.append("Matrix.setFormItemValue(fromId1,parseInt(result2));");
            blurJS.append("else if(\"java.lang.Float\"==instanceclass&&result2!=null&&typeof(result2)!='undefined')");
            blurJS.append("Matrix.setFormItemValue(fromId1,parseFloat(result2).toFixed(precision));");
            blurJS.append("else if(\"java.math.BigDecimal\"==instanceclass&&result2!=null&&typeof(result2)!='undefined')");
            blurJS.append("Matrix.setFormItemValue(fromId1,parseFloat(result2).toFixed(precision));");
            blurJS.append("else ");
            blurJS.append(" Matrix.setFormItemValue(fromId1,result);");
            blurJS.append("}");
            blurJS.append("var ele = document.getElementsByName(fromId1)[0]; if(ele){  ");
            // When the item exists on the page and is marked as a calculated item, blurJSmain2
            // runs again for it, so formulas that depend on this result are recalculated in turn.
            blurJS.append("if(isCalulateItem == 'true'){blurJSmain2(fromId1);}");
            blurJS.append("}");
            blurJS.append("}");
            // With a grid, the same result is written to every row listed in _rows: for _rows
            // "3,7" and id "total", items "total_3" and "total_7" are set.
            blurJS.append("if(gridId!=\"\"){");
            blurJS.append("var gridRows = document.getElementById(gridId+'_rows').value;");
            blurJS.append("if(gridRows!=null&&gridRows!=''){");
            blurJS.append("var gridArr = gridRows.split(',');");
            blurJS.append("for(var j=0;j<gridArr.length;j++){");
            blurJS.append("var num = gridArr[j];");
            blurJS.append("var propertyId = fromId1+\"_\"+num;");
            blurJS.append("if(\"java.lang.Integer\"==instanceclass)");
            blurJS.append("Matrix.setFormItemValue(propertyId,parseInt(result2));");
            blurJS.append("else if(\"java.lang.Float\"==instanceclass&&result2!=null&&typeof(result2)!='undefined')");
            blurJS.append("Matrix.setFormItemValue(propertyId,parseFloat(result2).toFixed(precision));");
            blurJS.append("else if(\"java.math.BigDecimal\"==instanceclass&&result2!=null&&typeof(result2)!='undefined')");
            blurJS.append("Matrix.setFormItemValue(propertyId,parseFloat(result2).toFixed(precision));");
            blurJS.append("else ");
            blurJS.append("Matrix.setFormItemValue(propertyId,result);");
            blurJS.append("var ele = document.getElementsByName(propertyId)[0]; if(ele){  ");
            blurJS.append("var subCom = Matrix.getComponentById(propertyId);");
            // Each row item marked as calculated starts blurJSsub2 for its property name with the
            // last underscore part removed; failures are caught and ignored.
            blurJS.append("if(isCalulateItem == 'true'){var index=propertyId.lastIndexOf(\'_\');var propId=propertyId.substring(0,index);try{blurJSsub2(propId,gridId,subCom);}catch(err){}}");
            blurJS.append("}");
            blurJS.append("}");
            blurJS.append("}");
            blurJS.append("}");
            blurJS.append("}");
            blurJS.append("}");
            blurJS.append("}");
            blurJS.append("Matrix.hideMask();");
            blurJS.append(" }); ");
            blurJS.append("}");
            jssrc = jssrc + blurJS.toString();
            formModel.setJsSrc(jssrc);
        }

        // Attaches blurJSmain2 calls to the components of formula-only single-record names; null
        // names, missing components and non-input components are skipped.
        for (int j = 0; j < formulaMainList.size(); j++) {
            String mainId = formulaMainList.get(j).toString();
            if (mainId == null)
                continue;
            MUIComponent componentclick = FacesUtils.findComponentById(MFacesContext.getCurrentInstance().getViewRoot(), mainId);
            if (componentclick == null)
                continue;
            if (!(componentclick instanceof MUIInput))
                continue;
            MUIInput com1 = (MUIInput) componentclick;
            // A FormItem's handler goes on its sub-edit component when that is an input; otherwise
            // the name is skipped. The call still passes the property name as the id.
            if (com1 instanceof FormItem) {
                MUIComponent subEditItem = ((FormItem) com1).getSubEditCom();
                if (subEditItem == null || !(subEditItem instanceof MUIInput))
                    continue;
                com1 = (MUIInput) subEditItem;
            }

            // Choice components get onchange; other inputs get onblur, or onchange for
            // DateTextBox, plus a call on Enter.
            if (com1 instanceof ComboBox || com1 instanceof CheckBoxGroup || com1 instanceof CheckBox || com1 instanceof RadioGroup || com1 instanceof Radio) {
                String change = com1.getOnchange();
                if (change != null && change.trim().length() > 0) {
                    change = change + "blurJSmain2('" + mainId + "');";
                } else
                    change = "blurJSmain2('" + mainId + "');";
                com1.setOnchange(change);
            } else {
                String blur = com1.getOnblur();
                if (blur != null && blur.trim().length() > 0) {
                    blur = blur + "blurJSmain2('" + mainId + "');";
                } else
                    blur = "blurJSmain2('" + mainId + "');";
                if (!(com1 instanceof DateTextBox))
                    com1.setOnblur(blur);
                else
                    com1.setOnchange(blur);
                StringBuffer keyup = new StringBuffer();
                keyup.append("if(event.keyCode==13) {");
                keyup.append("blurJSmain2('" + mainId + "');");
                keyup.append("}");
                com1.setOnkeypress(keyup.toString());
            }

        }

        // blurJSsub2 is generated only when formula-only list-row names remain; calculated grid
        // items in the other generated functions also call it.
        if (formulaSubList != null && formulaSubList.size() > 0) {
            StringBuffer blurJS = new StringBuffer();
            if (jssrc != null && jssrc.trim().length() > 0)
                blurJS.append("; ");
            blurJS.append("function blurJSsub2(subId,gridId,obj,isDate){");
            blurJS.append("var oldGridId = gridId;if(isDate == null || isDate == false)Matrix.showMask();");
            blurJS.append("var formId = Matrix.getFormItemValue('formId');");
            // The grid id is kept when its _rows element exists; otherwise its last 10 characters
            // are replaced with EditListD, and if that element is also missing, with EditList.
            blurJS.append("if(document.getElementById(gridId+'_rows')){");
            blurJS.append("}else{");
            blurJS.append("var rowsId = gridId.substring(0,gridId.length-10)+\"EditListD\";");
            blurJS.append("if(document.getElementById(rowsId+'_rows')){");
            blurJS.append("}else{");
            blurJS.append("rowsId = gridId.substring(0,gridId.length-10)+\"EditList\";");
            blurJS.append("}");
            blurJS.append("gridId = rowsId;");
            blurJS.append("}");
            // Same row lookup as in blurJSsub: num is the second underscore part of the edited
            // element's id and editRecordNum its position in the rows list, or 0 if absent.
            blurJS.append("var editRecordNum = 0;");
            blurJS.append("if(obj.ID==null||obj.ID==\"\"||typeof(obj.ID)=='undefined')");
            blurJS.append("var triggerId = obj.id;");
            blurJS.append("else ");
            blurJS.append("var triggerId = obj.ID;");
            blurJS.append("var q = triggerId.split('_');");
            blurJS.append("var num = q[1];");
            blurJS.append("var gridRows = document.getElementById(gridId+'_rows').value;");
            blurJS.append("if(gridRows!=null&&gridRows!=''){");
            blurJS.append("var gridArr = gridRows.split(',');");
            blurJS.append("for(var j=0;j<gridArr.length;j++){");
            blurJS.append("if(gridArr[j]==num){");
            blurJS.append("var editRecordNum = j;");
            blurJS.append("}");
            blurJS.append("}");
            blurJS.append("}");

            blurJS.append("var ftid = document.getElementById(\"matrix_form_tid\").value;");
            // The request carries comId, curRowNum and editRecordNum but no isMainTrigger, so the
            // server side gets the formula path for one row.
            blurJS.append("  var url = webContextPath+'/matrix.rform?formId='+formId+'&comId='+subId+'&matrix_send_request=true&" + "matrix_user_command"
                    + "=getDataMappingAndFormula&curRowNum='+num+'&editRecordNum='+editRecordNum+'&matrix_form_tid='+ftid;");
            blurJS.append("var _mgr=Matrix.convertDataGridDataOfForm('form0');");
            blurJS.append("if(_mgr!=null&&_mgr==false){");
            blurJS.append("Matrix.hideMask();");
            blurJS.append("return false;}");
            blurJS.append("var formdata = Matrix.formToObject('form0');");
            // This function sends with sendSyncRequest, while every other generated function uses
            // sendRequest.
            blurJS.append(" Matrix.sendSyncRequest(url,formdata, function(data){");
            blurJS.append("if(data!=null&&data.data!=null&&data.data!=''){");
            blurJS.append("var getResult = isc.JSON.decode(data.data);");
            blurJS.append("var expression = getResult.expression;");
            blurJS.append("var resultarr = eval(expression);");
            blurJS.append("if(resultarr!=null&&resultarr.length>0){");
            blurJS.append("for(var k=0;k<resultarr.length;k++){");
            blurJS.append("var resultdata = resultarr[k];");
            blurJS.append("var result = resultdata.result;");
            blurJS.append("var instanceclass = resultdata.instanceclass;");
            blurJS.append("var gridId= resultdata.gridId;");
            blurJS.append("var precision = resultdata.precision;");
            blurJS.append("var setType = resultdata.setType;");
            blurJS.append("var isCalulateItem = resultdata.isCalulateItem;");
            blurJS.append("var fromId1 = resultdata.id;");
            blurJS.append("if(\"java.lang.Integer\"==instanceclass||\"java.lang.Float\"==instanceclass||\"java.math.BigDecimal\"==instanceclass)");
            blurJS.append("var result2 = eval(result);");
            // Same numeric formatting as blurJSmain2 for a result without a grid, except that an
            // empty result is not written separately.
            blurJS.append(" if(gridId==\"\"){");
            blurJS.append("if(\"java.lang.Integer\"==instanceclass)");
            blurJS.append("Matrix.setFormItemValue(fromId1,parseInt(result2));");
            blurJS.append("else if(\"java.lang.Float\"==instanceclass&&result2!=null&&typeof(result2)!='undefined')");
            blurJS.append("Matrix.setFormItemValue(fromId1,(parseFloat(result2).toFixed(precision)));");
            blurJS.append("else if(\"java.math.BigDecimal\"==instanceclass&&result2!=null&&typeof(result2)!='undefined')");
            blurJS.append("Matrix.setFormItemValue(fromId1,(parseFloat(result2).toFixed(precision)));");
            blurJS.append("else ");
            blurJS.append("Matrix.setFormItemValue(fromId1,result);");
            blurJS.append("var ele = document.getElementsByName(fromId1)[0]; if(ele){  ");
            // A calculated item starts blurJSmain2; otherwise the element is focused and then
            // blurred, which fires its blur handler and any call attached to it.
            blurJS.append("if(isCalulateItem == 'true'){blurJSmain2(fromId1);}else{if(ele){ele.focus();ele.blur();}}");
            blurJS.append("}");
            blurJS.append("  }");
            // For a grid result only the edited row is updated: editing "qty_7" writes the result
            // to "total_7", not to every row.
            blurJS.append("if(gridId!=\"\"){");
            blurJS.append("var propertyId = fromId1+\"_\"+num;");
            blurJS.append("if(\"java.lang.Integer\"==instanceclass)");
            blurJS.append("Matrix.setFormItemValue(propertyId,parseInt(result2));");
            blurJS.append("else if(\"java.lang.Float\"==instanceclass&&result2!=null&&typeof(result2)!='undefined')");
            blurJS.append("Matrix.setFormItemValue(propertyId,(parseFloat(result2).toFixed(precision)));");
            blurJS.append("else if(\"java.math.BigDecimal\"==instanceclass&&result2!=null&&typeof(result2)!='undefined')");
            blurJS.append("Matrix.setFormItemValue(propertyId,(parseFloat(result2).toFixed(precision)));");
            blurJS.append("else ");
            blurJS.append("Matrix.setFormItemValue(propertyId,result);");
            blurJS.append("var ele = document.getElementsByName(propertyId)[0]; if(ele){  ");
            blurJS.append("var subCom = Matrix.getComponentById(propertyId);");
            blurJS.append("if(isCalulateItem == 'true'){var index=propertyId.lastIndexOf(\'_\');var propId=propertyId.substring(0,index);try{blurJSsub2(propId,oldGridId,subCom);}catch(err){}}");
            blurJS.append("}");
            blurJS.append("}");
            blurJS.append("}");
            blurJS.append("}");
            blurJS.append("}");
            blurJS.append("Matrix.hideMask(); ");
            blurJS.append(" }); ");
            blurJS.append("}");
            jssrc = jssrc + blurJS.toString();
            formModel.setJsSrc(jssrc);
        }

        // Attaches blurJSsub2 calls to formula-only list-row names; missing or non-input
        // components are skipped.
        for (int k = 0; k < formulaSubList.size(); k++) {
            String subId = formulaSubList.get(k).toString();
            MUIComponent componentclick = FacesUtils.findComponentById(MFacesContext.getCurrentInstance().getViewRoot(), subId);
            if (componentclick == null)
                continue;
            if (!(componentclick instanceof MUIInput))
                continue;
            MUIInput com1 = (MUIInput) componentclick;
            String grid = "";
            // Same search as for mapping list-row names: grid is the id of the last List variable
            // whose entity has this property, else an empty string.
            for (FormVariable formInfo : formVariables) {
                List properties = (List) propertiesMap.get(formInfo.getEntity());
                if (properties == null) {
                    DataObject dataObject = DataObjectHelper.getDataObjectOfEntity(formInfo.getEntity());
                    properties = dataObject.getType().getProperties();
                    if (properties != null) {
                        propertiesMap.put(formInfo.getEntity(), properties);
                    }
                }
                if (formInfo.getType().equals("List")) {
                    if (formInfo != null) {
                        String optValue;
                        Iterator iter = properties.iterator();
                        while (iter.hasNext()) {
                            Property property = (Property) iter.next();
                            String mid = property.getName();

                            optValue = mid;
                            if (subId.equals(optValue))
                                grid = formInfo.getId();
                        }
                    }
                }
            }
            if (com1 == null)
                continue;
            // an enclosing data list overrides the grid id
            MUIComponent parent = com1.getParent();

            // Walks up the parent chain and stops at the first DataList, so the nearest enclosing
            // data list wins over the variable id found above.
            while (parent != null) {
                if (parent instanceof DataList) {
                    grid = parent.getId();
                    break;
                }
                parent = parent.getParent();
            }
            // Choice components get only an onchange call, without an Enter-key handler.
            if (com1 instanceof ComboBox || com1 instanceof CheckBoxGroup || com1 instanceof CheckBox || com1 instanceof RadioGroup || com1 instanceof Radio) {
                String change = com1.getOnchange();
                if (change != null && change.trim().length() > 0) {
                    change = change + "blurJSsub2('" + subId + "','" + grid + "',this);";
                } else
                    change = "blurJSsub2('" + subId + "','" + grid + "',this);";
                com1.setOnchange(change);
            } else if (com1 instanceof DateTextBox) {
                // A DateTextBox gets the date flag in the onchange call, but its Enter-key call
                // omits the flag, so pressing Enter shows the mask.
                String blur = com1.getOnblur();
                if (blur != null && blur.trim().length() > 0) {
                    blur = blur + "blurJSsub2('" + subId + "','" + grid + "',this,true);";
                } else
                    blur = "blurJSsub2('" + subId + "','" + grid + "',this,true);";
                com1.setOnchange(blur);
                StringBuffer keyup = new StringBuffer();
                keyup.append("if(event.keyCode==13) {");
                keyup.append("blurJSsub2('" + subId + "','" + grid + "',this);");
                keyup.append("}");
                com1.setOnkeypress(keyup.toString());
            } else {
                String blur = com1.getOnblur();
                if (blur != null && blur.trim().length() > 0) {
                    blur = blur + "blurJSsub2('" + subId + "','" + grid + "',this);";
                } else
                    blur = "blurJSsub2('" + subId + "','" + grid + "',this);";
                com1.setOnblur(blur);
                StringBuffer keyup = new StringBuffer();
                keyup.append("if(event.keyCode==13) {");
                keyup.append("blurJSsub2('" + subId + "','" + grid + "',this);");
                keyup.append("}");
                com1.setOnkeypress(keyup.toString());
            }
        }

        // blurJSboth is generated only when single-record names used by both a mapping and a
        // formula exist; one request returns both datamapping and expression results.
        if (bothMain != null && bothMain.size() > 0) {
            StringBuffer blurJS = new StringBuffer();
            if (jssrc != null && jssrc.trim().length() > 0)
                blurJS.append("; ");
            blurJS.append("function blurJSboth(mainId){");
            blurJS.append("var formId = Matrix.getFormItemValue('formId');");
            blurJS.append("var ftid = document.getElementById(\"matrix_form_tid\").value;");
            blurJS.append("  var url = webContextPath+'/matrix.rform?formId='+formId+'&isMainTrigger=1&comId='+mainId+'&matrix_send_request=true&"
                    + "matrix_user_command" + "=getDataMappingAndFormula&matrix_form_tid='+ftid;");
            blurJS.append("var _mgr=Matrix.convertDataGridDataOfForm('form0');");
            blurJS.append("if(_mgr!=null&&_mgr==false){");
            blurJS.append("Matrix.hideMask();");
            blurJS.append("return false;}");
            blurJS.append("var formdata = Matrix.formToObject('form0');");
            blurJS.append(" Matrix.sendRequest(url,formdata, function(data){");
            blurJS.append("if(data!=null&&data.data!=null){");
            blurJS.append("var getResult = isc.JSON.decode(data.data);");
            blurJS.append("var datamapping = getResult.datamapping;");
            blurJS.append("var expression = getResult.expression;");
            blurJS.append("var resultarr = eval(datamapping);");
            blurJS.append("if(resultarr!=null&&resultarr.length>0){");
            blurJS.append("for(var k=0;k<resultarr.length;k++){");
            blurJS.append("var result = resultarr[k];");
            blurJS.append("var gridId = result.gridId;");
            blurJS.append("var result1 = result.formdata;");
            blurJS.append(" if(result1!=null&&result1.length>0){");
            blurJS.append("for(var p in result1){");
            blurJS.append("Matrix.setFormItemValue(result1[p].property,result1[p].value);");
            blurJS.append("}");
            blurJS.append("}");
            blurJS.append("var result2 = result.griddata;");
            // Here each griddata entry is written to every row listed in _rows: with _rows "3,7"
            // and property "qty", both "qty_3" and "qty_7" get the value.
            blurJS.append(" if(result2!=null&&result2.length>0 && gridId!=\"\"){");
            blurJS.append("var gridRows = document.getElementById(gridId+'_rows').value;");
            blurJS.append("if(gridRows!=null&&gridRows!=''){");
            blurJS.append("var gridArr = gridRows.split(',');");
            blurJS.append("for(var j=0;j<gridArr.length;j++){");
            blurJS.append("var num = gridArr[j];");
            blurJS.append("for(var p =0;p<result2.length;p++){");
            blurJS.append("var propertyId = result2[p].property+\"_\"+num;");
            blurJS.append("var propertyValue = result2[p].value;");
            blurJS.append("Matrix.setFormItemValue(propertyId,propertyValue);");
            blurJS.append("}");
            blurJS.append("}");
            blurJS.append("}");
            blurJS.append("}");
            blurJS.append("}");
            blurJS.append("}");

            // Formula results are applied after the mapping values, with the same numeric
            // formatting as blurJSmain2 but without the calculated-item recursion.
            blurJS.append("var resultarr2 = eval(expression);");
            blurJS.append("if(resultarr2!=null&&resultarr2.length>0){");
            blurJS.append("for(var k=0;k<resultarr2.length;k++){");
            blurJS.append("var resultdata = resultarr2[k];");
            blurJS.append("var result = resultdata.result;");
            blurJS.append("var instanceclass = resultdata.instanceclass;");
            blurJS.append("var gridId= resultdata.gridId;");
            blurJS.append("var precision = resultdata.precision;");
            blurJS.append("var setType = resultdata.setType;");
            blurJS.append("var fromId1 = resultdata.id;");
            blurJS.append("if(\"java.lang.Integer\"==instanceclass||\"java.lang.Float\"==instanceclass||\"java.math.BigDecimal\"==instanceclass)");
            blurJS.append("var result2 = eval(result);");
            blurJS.append("if(gridId==\"\"){");
            blurJS.append("if(result==\"\"){");
            blurJS.append(" Matrix.setFormItemValue(fromId1,result);");
            blurJS.append("}");
            blurJS.append("else{");
            blurJS.append("if(\"java.lang.Integer\"==instanceclass)");
            blurJS.append("Matrix.setFormItemValue(fromId1,parseInt(result2));");
            blurJS.append("else if(\"java.lang.Float\"==instanceclass&&result2!=null&&typeof(result2)!='undefined')");
            blurJS.append("Matrix.setFormItemValue(fromId1,parseFloat(result2).toFixed(precision));");
            blurJS.append("else if(\"java.math.BigDecimal\"==instanceclass&&result2!=null&&typeof(result2)!='undefined')");
            blurJS.append("Matrix.setFormItemValue(fromId1,parseFloat(result2).toFixed(precision));");
            blurJS.append("else ");
            blurJS.append(" Matrix.setFormItemValue(fromId1,result);");
            blurJS.append("}");
            blurJS.append("}");
            blurJS.append("if(gridId!=\"\"){");
            // The rows element's value is read here; the formula results are then
            // written to every listed row.
            blurJS.append("var gridRows = document.getElementById(gridId+'_rows').value;");
            blurJS.append("if(gridRows!=null&&gridRows!=''){");
            blurJS.append("var gridArr = gridRows.split(',');");
            blurJS.append("for(var j=0;j<gridArr.length;j++){");
            blurJS.append("var num = gridArr[j];");
            blurJS.append("var propertyId = fromId1+\"_\"+num;");
            blurJS.append("if(\"java.lang.Integer\"==instanceclass)");
            blurJS.append("Matrix.setFormItemValue(propertyId,parseInt(result2));");
            blurJS.append("else if(\"java.lang.Float\"==instanceclass&&result2!=null&&typeof(result2)!='undefined')");
            blurJS.append("Matrix.setFormItemValue(propertyId,parseFloat(result2).toFixed(precision));");
            blurJS.append("else if(\"java.math.BigDecimal\"==instanceclass&&result2!=null&&typeof(result2)!='undefined')");
            blurJS.append("Matrix.setFormItemValue(propertyId,parseFloat(result2).toFixed(precision));");
            blurJS.append("else ");
            blurJS.append("Matrix.setFormItemValue(propertyId,result);");
            blurJS.append("}");
            blurJS.append("}");
            blurJS.append("}");
            blurJS.append("}");
            blurJS.append("}");
            blurJS.append("}");
            blurJS.append(" }); ");
            blurJS.append("}");
            jssrc = jssrc + blurJS.toString();
            formModel.setJsSrc(jssrc);
        }
        // Attaches blurJSboth calls; here a FormItem is not unwrapped to its sub-edit component,
        // and non-input components, including custom components, are skipped.
        for (int i = 0; i < bothMain.size(); i++) {
            String mainId = bothMain.get(i);
            MUIComponent componentclick = FacesUtils.findComponentById(MFacesContext.getCurrentInstance().getViewRoot(), mainId);
            if (componentclick == null)
                continue;
            if (!(componentclick instanceof MUIInput))
                continue;
            MUIInput com1 = (MUIInput) componentclick;

            // Choice components get onchange; other inputs get onblur, or onchange for
            // DateTextBox, plus a call on Enter.
            if (com1 instanceof ComboBox || com1 instanceof CheckBoxGroup || com1 instanceof CheckBox || com1 instanceof RadioGroup || com1 instanceof Radio) {
                String change = com1.getOnchange();
                if (change != null && change.trim().length() > 0) {
                    change = change + "blurJSboth('" + mainId + "');";
                } else
                    change = "blurJSboth('" + mainId + "');";
                com1.setOnchange(change);
            } else {
                String blur = com1.getOnblur();
                if (blur != null && blur.trim().length() > 0) {
                    blur = blur + "blurJSboth('" + mainId + "');";
                } else
                    blur = "blurJSboth('" + mainId + "');";
                if (!(com1 instanceof DateTextBox))
                    com1.setOnblur(blur);
                else
                    com1.setOnchange(blur);
                StringBuffer keyup = new StringBuffer();
                keyup.append("if(event.keyCode==13) {");
                keyup.append("blurJSboth('" + mainId + "');");
                keyup.append("}");
                com1.setOnkeypress(keyup.toString());
            }

        }

        // blurJSsubboth is generated only when list-row names used by both a mapping and a formula
        // exist; it has no date flag, so it neither shows the mask nor varies for date fields.
        if (bothSub != null && bothSub.size() > 0) {
            StringBuffer blurJS = new StringBuffer();
            if (jssrc != null && jssrc.trim().length() > 0)
                blurJS.append("; ");
            blurJS.append("function blurJSsubboth(subId,gridId,obj){");
            blurJS.append("var oldGridId = gridId;");
            blurJS.append("var formId = Matrix.getFormItemValue('formId');");
            // The rows id is always rewritten with the EditListD suffix, with none of the
            // fallbacks used in blurJSsub and blurJSsub2.
            blurJS.append("gridId = gridId.substring(0,gridId.length-10)+\"EditListD\";");
            blurJS.append("var editRecordNum = 0;");
            blurJS.append("if(obj.ID==null||obj.ID==\"\"||typeof(obj.ID)=='undifined')");
            blurJS.append("var triggerId = obj.id;");
            blurJS.append("else ");
            blurJS.append("var triggerId = obj.ID;");
            blurJS.append("var q = triggerId.split('_');");
            blurJS.append("var num = q[1];");
            blurJS.append("var gridRows = document.getElementById(gridId+'_rows').value;");
            blurJS.append("if(gridRows!=null&&gridRows!=''){");
            blurJS.append("var gridArr = gridRows.split(',');");
            blurJS.append("for(var j=0;j<gridArr.length;j++){");
            blurJS.append("if(gridArr[j]==num){");
            blurJS.append("var editRecordNum = j;");
            blurJS.append("}");
            blurJS.append("}");
            blurJS.append("}");
            blurJS.append("var ftid = document.getElementById(\"matrix_form_tid\").value;");
            blurJS.append("  var url = webContextPath+'/matrix.rform?formId='+formId+'&comId='+subId+'&matrix_send_request=true&" + "matrix_user_command"
                    + "=getDataMappingAndFormula&curRowNum='+num+'&editRecordNum='+editRecordNum+'&matrix_form_tid='+ftid;");
            blurJS.append("var _mgr=Matrix.convertDataGridDataOfForm('form0');");
            blurJS.append("if(_mgr!=null&&_mgr==false){");
            blurJS.append("Matrix.hideMask();");
            blurJS.append("return false;}");
            blurJS.append("var formdata = Matrix.formToObject('form0');");
            blurJS.append(" Matrix.sendRequest(url,formdata, function(data){");
            blurJS.append("if(data!=null&&data.data!=null&&data.data!=''){");
            blurJS.append("var getResult = isc.JSON.decode(data.data);");
            blurJS.append("var datamapping = getResult.datamapping;");
            blurJS.append("var expression = getResult.expression;");
            blurJS.append("var resultarr = eval(datamapping);");
            blurJS.append("if(resultarr!=null&&resultarr.length>0){");
            blurJS.append("for(var k=0;k<resultarr.length;k++){");
            blurJS.append("var result = resultarr[k];");
            blurJS.append("var gridId = result.gridId;");
            blurJS.append("var result1 = result.formdata;");
            blurJS.append(" if(result1!=null&&result1.length>0){");
            blurJS.append("for(var p in result1){");
            blurJS.append("Matrix.setFormItemValue(result1[p].property,result1[p].value);");
            blurJS.append("}");
            blurJS.append("}");
            blurJS.append("var result2 = result.griddata;");
            // Mapping griddata entries are written directly by their full item ids, as in
            // blurJSsub.
            blurJS.append(" if(result2!=null&&result2.length>0){");
            blurJS.append("for(var p =0;p<result2.length;p++){");
            blurJS.append("var propertyId = result2[p].property;");
            blurJS.append("var propertyValue = result2[p].value;");
            blurJS.append("Matrix.setFormItemValue(propertyId,propertyValue);");
            blurJS.append("}");
            blurJS.append("}");
            blurJS.append("}");
            blurJS.append("}");
            // Formula results follow with the same per-row rule as blurJSsub2: grid results go
            // only to the row of the edited element, and calculated items start blurJSmain2 or
            // blurJSsub2.
            blurJS.append("var resultarr2 = eval(expression);");
            blurJS.append("if(resultarr2!=null&&resultarr2.length>0){");
            blurJS.append("for(var k=0;k<resultarr2.length;k++){");
            blurJS.append("var resultdata = resultarr2[k];");
            blurJS.append("var result = resultdata.result;");
            blurJS.append("var instanceclass = resultdata.instanceclass;");
            blurJS.append("var gridId= resultdata.gridId;");
            blurJS.append("var precision = resultdata.precision;");
            blurJS.append("var setType = resultdata.setType;");
            blurJS.append("var precision = resultdata.precision;");
            blurJS.append("var isCalulateItem = resultdata.isCalulateItem;");
            blurJS.append("var fromId1 = resultdata.id;");
            blurJS.append("if(\"java.lang.Integer\"==instanceclass||\"java.lang.Float\"==instanceclass||\"java.math.BigDecimal\"==instanceclass)");
            blurJS.append("var result2 = eval(result);");
            blurJS.append(" if(gridId==\"\"){");
            blurJS.append("if(\"java.lang.Integer\"==instanceclass)");
            blurJS.append("Matrix.setFormItemValue(fromId1,parseInt(result2));");
            blurJS.append("else if(\"java.lang.Float\"==instanceclass&&result2!=null&&typeof(result2)!='undefined')");
            blurJS.append("Matrix.setFormItemValue(fromId1,parseFloat(result2).toFixed(precision));");
            blurJS.append("else if(\"java.math.BigDecimal\"==instanceclass&&result2!=null&&typeof(result2)!='undefined')");
            blurJS.append("Matrix.setFormItemValue(fromId1,parseFloat(result2).toFixed(precision));");
            blurJS.append("else ");
            blurJS.append("Matrix.setFormItemValue(fromId1,result);");
            blurJS.append("var ele = document.getElementsByName(fromId1)[0]; if(ele){  ");
            blurJS.append("if(isCalulateItem == 'true'){blurJSmain2(fromId1);}");
            blurJS.append("}");
            blurJS.append("  }");
            blurJS.append("if(gridId!=\"\"){");
            blurJS.append("var propertyId = fromId1+\"_\"+num;");
            blurJS.append("if(\"java.lang.Integer\"==instanceclass)");
            blurJS.append("Matrix.setFormItemValue(propertyId,parseInt(result2));");
            blurJS.append("else if(\"java.lang.Float\"==instanceclass&&result2!=null&&typeof(result2)!='undefined')");
            blurJS.append("Matrix.setFormItemValue(propertyId,parseFloat(result2).toFixed(precision));");
            blurJS.append("else if(\"java.math.BigDecimal\"==instanceclass&&result2!=null&&typeof(result2)!='undefined')");
            blurJS.append("Matrix.setFormItemValue(propertyId,parseFloat(result2).toFixed(precision));");
            blurJS.append("else ");
            blurJS.append("Matrix.setFormItemValue(propertyId,result);");
            blurJS.append("var ele = document.getElementsByName(propertyId)[0]; if(ele){  ");
            blurJS.append("var subCom = Matrix.getComponentById(propertyId);");
            blurJS.append("if(isCalulateItem == 'true'){var index=propertyId.lastIndexOf(\'_\');var propId=propertyId.substring(0,index);try{blurJSsub2(propId,oldGridId,subCom);}catch(err){}}");
            blurJS.append("}");
            blurJS.append("}");
            blurJS.append("}");
            blurJS.append("}");
            blurJS.append("}");
            blurJS.append(" }); ");
            blurJS.append("}");
            jssrc = jssrc + blurJS.toString();
            formModel.setJsSrc(jssrc);
        }

        // Attaches blurJSsubboth calls, using the same grid id resolution as for formula list-row
        // names, with the nearest DataList ancestor overriding the variable id.
        for (int i = 0; i < bothSub.size(); i++) {
            String subId = bothSub.get(i);
            MUIComponent componentclick = FacesUtils.findComponentById(MFacesContext.getCurrentInstance().getViewRoot(), subId);
            if (componentclick == null)
                continue;
            if (!(componentclick instanceof MUIInput))
                continue;
            MUIInput com1 = (MUIInput) componentclick;
            String grid = "";
            for (FormVariable formInfo : formVariables) {
                List properties = (List) propertiesMap.get(formInfo.getEntity());
                if (properties == null) {
                    DataObject dataObject = DataObjectHelper.getDataObjectOfEntity(formInfo.getEntity());
                    properties = dataObject.getType().getProperties();
                    if (properties != null) {
                        propertiesMap.put(formInfo.getEntity(), properties);
                    }
                }
                if (formInfo.getType().equals("List")) {
                    if (formInfo != null) {
                        String optValue;
                        Iterator iter = properties.iterator();
                        while (iter.hasNext()) {
                            Property property = (Property) iter.next();
                            String mid = property.getName();

                            optValue = mid;
                            if (subId.equals(optValue))
                                grid = formInfo.getId();
                        }
                    }
                }
            }

            if (com1 == null)
                continue;
            MUIComponent parentCom = com1.getParent();
            while (parentCom != null) {
                if (parentCom instanceof DataList) {
                    grid = parentCom.getId();
                    break;
                }
                parentCom = parentCom.getParent();
            }
            // ComboBox gets the call in onchange; every other input gets it in onblur, or onchange
            // for DateTextBox, plus a call on Enter.
            if (com1 instanceof ComboBox) {
                String change = com1.getOnchange();
                if (change != null && change.trim().length() > 0) {
                    change = change + "blurJSsubboth('" + subId + "','" + grid + "',this);";
                } else
                    change = "blurJSsubboth('" + subId + "','" + grid + "',this);";
                com1.setOnchange(change);
            } else {
                String blur = com1.getOnblur();
                if (blur != null && blur.trim().length() > 0) {
                    blur = blur + "blurJSsubboth('" + subId + "','" + grid + "',this);";
                } else
                    blur = "blurJSsubboth('" + subId + "','" + grid + "',this);";
                if (!(com1 instanceof DateTextBox))
                    com1.setOnblur(blur);
                else
                    com1.setOnchange(blur);

                StringBuffer keyup = new StringBuffer();
                keyup.append("if(event.keyCode==13) {");
                keyup.append("blurJSsubboth('" + subId + "','" + grid + "',this);");
                keyup.append("}");
                com1.setOnkeypress(keyup.toString());
            }

        }

    }

}
