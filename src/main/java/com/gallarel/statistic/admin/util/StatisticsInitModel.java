/*
 * Builds the form model for a statistics diagram by loading an XML template from the classpath,
 * parsing it and adapting its components to the diagram fetched from the StatisticsManagerService.
 * getFormModel finds each template component with getObjOfType. It then rewrites the diagram's
 * stored dynamic condition into display labels with convertValue. Finally, addUserInputCondition
 * pairs those labels with the raw condition entries to add QueryField children to the query form.
 * No state is kept between calls, and the static helpers can be called on their own.
 */
package com.gallarel.statistic.admin.util;

import com.gallarel.form.admin.custom.queryset.model.Options;
import com.gallarel.form.admin.custom.queryset.model.QueryModel;
import com.gallarel.form.admin.custom.utilization.model.UtiliOptions;
import com.gallarel.form.api.MDebugger;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.model.component.basic.OutputLabel;
import com.gallarel.form.model.component.basic.SelectItems;
import com.gallarel.form.model.component.composite.CustomComponent;
import com.gallarel.form.model.component.composite.QueryField;
import com.gallarel.form.model.component.composite.QueryForm;
import com.gallarel.form.model.component.composite.QueryList;
import com.gallarel.form.model.component.layout.ContainerPanel;
import com.gallarel.form.model.component.layout.UITableLayout;
import com.gallarel.form.model.config.FormContentHelper;
import com.gallarel.form.model.form.FormModel;
import com.gallarel.form.render.util.MCodeInfoContainer;
import com.gallarel.form.render.util.RenderKitUtils;
import com.gallarel.form.util.CommonUtil;
import com.gallarel.statistic.admin.model.StatisticsDiagram;
import com.gallarel.statistic.admin.model.Variable;
import com.gallarel.statistic.admin.service.StatisticsManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.component.MUIViewRoot;
import javax.matrix.faces.context.MFacesContext;

/**
 * Singleton holder whose only instance method is getFormModel; the other helpers are static.
 */
public class StatisticsInitModel {
    private static StatisticsInitModel model;
    
    private StatisticsInitModel() {
        
    }
    
    /**
     * Creates the instance on the first call and returns that same instance afterwards. The
     * instance has no fields, so each getFormModel call works only from its arguments and the
     * services it looks up.
     */
    public static StatisticsInitModel getInstance() {
        if (model == null) {
            model = new StatisticsInitModel();
        }
        
        return model;
    }
    
    /**
     * Returns null for a blank id, a missing diagram or template, or a failure before parsing.
     * Otherwise it returns the parsed template, which may be only partly configured if a later
     * step throws, because the inner catch only prints the error.
     */
    public FormModel getFormModel(String statisticsDiagramId, MFacesContext context) {
        if (statisticsDiagramId == null || statisticsDiagramId.trim().length() <= 0) {
            return null;
        }
        StatisticsManager statisticsManagerService = (StatisticsManager) MFormContext.getService("StatisticsManagerService");

        FormModel model = null;
        Date date = null;
        Date newDate = null;

        StatisticsDiagram sdm = null;

        boolean hasModel = false;
        if ((!hasModel)) {
            try {
                boolean isMobile = RenderKitUtils.isMobile();
                
                FormModel formModel = null;
                MUIViewRoot root = null;

                String fileName = "template/statistics-template.xml";
                FormContentHelper helper = new FormContentHelper();
                
                // If the context class loader misses the template, the lookup retries through this
                // class, which resolves the path relative to this class's package because the name
                // has no leading slash.
                ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
                InputStream in = classLoader.getResourceAsStream(fileName);
                if (in == null) {
                    in = this.getClass().getResourceAsStream(fileName);
                }
                
                // The diagram is fetched after the stream is opened, so the null-diagram path must
                // close the stream itself, as the branch below does.
                sdm = statisticsManagerService.getStatisticsDiagram(statisticsDiagramId);
                if (sdm == null || in == null) {
                    if (in != null) {
                        in.close();
                    }
                } else {
                    List<Options> optionList = null;
                    List<UtiliOptions> utiliOptionList = null;
                    String entity = "";

                    String formName = sdm.getName();

                    try {
                        // The diagram name becomes both the id and the name of the parsed form.
                        formModel = helper.parseDocument(in, false);
                        formModel.setId(formName);
                        formModel.setName(formName);
                        root = formModel.getViewRoot();
                        
                        String userInputConditionVal = sdm.getDynamicCondititonId(); 

                        // getObjOfType returns the first matching component in depth-first order,
                        // so the template is expected to hold the intended QueryList,
                        // CustomComponent, UITableLayout and OutputLabel as the first of their
                        // kind.
                        QueryList queryList = (QueryList) StatisticsInitModel.getObjOfType(root, new QueryList());
                        
                        CustomComponent customComponent = (CustomComponent) StatisticsInitModel.getObjOfType(root, new CustomComponent());
                        customComponent.setPropertyA(statisticsDiagramId);
                        customComponent.setPropertyB(formName);
                    	
                        // The panel's original style is kept in divStyle, so each setStyle below
                        // appends to the template style, not to an earlier edit. When both
                        // branches apply, the no-condition style replaces the centering style
                        // instead of adding to it.
                        ContainerPanel containerpanel = (ContainerPanel)customComponent.getParent();
                        String divStyle = containerpanel.getStyle();
                        
                        UITableLayout table = (UITableLayout)StatisticsInitModel.getObjOfType(root, new UITableLayout());
                        // Any diagram type other than the table chart type hides the table layout
                        // and centers the container. The table type keeps the layout and writes
                        // the diagram name into the first OutputLabel found.
                        if(DiagramEnum.CHARTTYPE.CHART_TYPE.CHART_TYPE_TABLE.getValue()!=sdm.getType().intValue()){
                        	containerpanel.setStyle(divStyle+"text-align: center;display:flex;align-items:center;");
                        	table.setRendered(false);
                        }else{
                           OutputLabel label = (OutputLabel)StatisticsInitModel.getObjOfType(root, new OutputLabel());
                           label.setValue(sdm.getName());
                        }
                        
                        // A diagram without a dynamic condition id gets no query area. The query
                        // list is hidden and the form is returned here, before the view id is set
                        // below. The finally block still closes the stream.
                        if (CommonUtil.isNullOrEmpty(userInputConditionVal)) {
                        	containerpanel.setStyle(divStyle+"height:100%;margin-top: 30px;");
                        	queryList.setRendered(false);
                            return formModel;
                        }
                        
                        // Only desktop rendering switches the query list to the query flow form;
                        // mobile keeps the template setting.
                        if (!isMobile){
                           
                            queryList.setQueryFlowForm(true);
                        }
                        
                        QueryForm queryForm = queryList.getQueryForm();
                        queryForm.getData();
                        
                        String userInputCondition = "";
                        
                        String mainTable = null;
                        
                        // Maps each property to its variable; if two variables share a property,
                        // the later one wins.
                        List<Variable> variables = statisticsManagerService.getVariableListOfDiagramId(statisticsDiagramId);
                        Map<String, Variable> variablesMap = new HashMap<String, Variable>();
                        for (Iterator it = variables.iterator(); it.hasNext();) {
                            Variable o = (Variable) it.next();
                            variablesMap.put(o.getProperty(), o);
                            String property = o.getProperty();
                            // Any variable that is a system column or starts with "mm" marks its
                            // table as the main table. The last such variable wins. The system
                            // column names are matched exactly.
                            if (property.startsWith("mm") || "mBizId".equals(property) || "createUser".equals(property)
                                    || "lastModifyUser".equals(property) || "createDate".equals(property) || "lastModifyDate".equals(property)
                                    || "lockUser".equals(property) || "mStatus".equals(property)) {
                                mainTable = o.getTableName();
                            }
                        }
                        
                        //判断是否为嵌套子表，获取主表
                        if (CommonUtil.isNullOrEmpty(mainTable)) {
                            mainTable = sdm.getMainTable();
                            List<Variable> tmpList = statisticsManagerService.getVariableOfMainTable(mainTable);
                            for (Iterator it = tmpList.iterator(); it.hasNext();) {
                                Variable o = (Variable) it.next();
                                variablesMap.put(o.getProperty(), o);
                            }
                            variables.addAll(tmpList);
                        }
                        
                        // The converted text is a comma-separated label list. For example,
                        // "{[主表]A},{[主表]B}," loses its last character and becomes
                        // "{[主表]A},{[主表]B}". Text that does not end in a comma leaves
                        // userInputCondition empty, and the fallback below then applies.
                        String convertStr = convertValue(sdm.getDynamicCondititon(), variables);
                        if (convertStr != null && convertStr.trim().length() > 0 && convertStr.trim().endsWith(",")) {
                            userInputCondition = convertStr.substring(0, convertStr.length() - 1);
                        }
                        if (userInputConditionVal == null || userInputConditionVal.trim().length() == 0) {
                            userInputConditionVal = sdm.getDynamicCondititon();
                        }
                        // When no trailing comma was cut, the converted text is used as is. If the
                        // stored condition was null, this yields null and addUserInputCondition
                        // adds nothing.
                        if (userInputCondition == null || userInputCondition.trim().length() == 0) {
                            userInputCondition = convertStr;
                        }
                        
                        // Filters from the template are cleared, so they do not carry over into
                        // this diagram's query form.
                        queryForm.getQueryFormFilters().clear();
                        
                        // On mobile the filters are still cleared, but no fields are added and the
                        // container type stays as in the template.
                        if (!isMobile) {
                            addUserInputCondition(queryForm, userInputCondition, userInputConditionVal, variablesMap);
                            queryList.setQueryContainerType("table");
                        }
                    } catch (Exception ex) {
                        System.out.println("Error parse document for create QueryList , init file is:#" + fileName);
                        ex.printStackTrace();
                    } finally {
                        try {
                            in.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // root is null when the diagram or template was missing or parsing failed, so no
                // view id is set then.
                if (root != null) {
                    root.setViewId("/matrix.rform");
                }

                return formModel;
            } catch (Exception ex) {
                ex.printStackTrace();
                if (MDebugger.isLogEnable()) {
                    MDebugger.debug("can not get form model from did or tid");
                }
            }
        }

        return null;
    }
    
    /**
     * Pairs the i-th comma-separated label in condText with the i-th entry of condValue. Each
     * entry is a path with an optional operator, e.g. "EEntityVar.age:equal". An entry whose
     * property (text after the first dot, here "age") is in variablesMap becomes a QueryField
     * child of queryForm. Blank entries and unknown properties are skipped, and a blank argument
     * adds nothing.
     */
    private static void addUserInputCondition(QueryForm queryForm, String condText, String condValue, Map<String, Variable> variablesMap) {
        if (condText == null || condText.trim().length() <= 0 || condValue == null || condValue.trim().length() <= 0) {
            return;
        }
        String[] nameArr = condText.split(",");
        String[] valueArr = condValue.split(",");
        for (int i = 0; i < valueArr.length; i++) {
            String name = nameArr[i];
            String value = valueArr[i];
            
            if (value == null || value.trim().length() == 0) {
                continue;
            }

            String[] values = value.split(":");
            // A value made only of colons, such as ":", splits to an empty array and is skipped.
            if (values.length < 1) {
                continue;
            }

            String condKey = values[0];
            String operator = null;

            // An operator is taken only when exactly one colon is present. "a:b:c" gives no
            // operator and falls back to the editor-type default.
            if (values.length == 2) {
                operator = values[1];
            }

            QueryField queryField = new QueryField();
            // The label is the text between the first "]" and the first "}", so "{[主表]Age}" gives
            // "Age". A missing closing brace is appended first so that the substring has an end.
            // If "]" is absent or at index 0, a fixed label is used instead.
            if (name.indexOf("]") > 0) {
                if (!name.endsWith("}")) {
                    name += "}";
                }
                queryField.setDisplayLabel(name.substring(name.indexOf("]") + 1, name.indexOf("}")));
            } else {
                queryField.setDisplayLabel("有问题");
            }
            // With no dot in the key, indexOf gives -1 and the whole key becomes the property.
            String property = condKey.substring(condKey.indexOf(".") + 1);
            Variable var = variablesMap.get(property);
            if (var != null) {
                queryField.setPropertyName(var.getColName());

                String editorType = StatisticsHelper.getInstance().getEditorType(var);
                // With no operator given, input editors default to "like" and date and number
                // editors to "equal". Other editor types keep null unless a branch below sets one.
                if (operator == null || operator.trim().length() == 0) {
                    if ("input".equals(editorType)) {
                        operator = "like";
                    } else if ("date".equals(editorType) || "number".equals(editorType)) {
                        operator = "equal";
                    }
                }
                queryField.setOperator(operator);

                queryField.setEditorType(editorType);
                if ("date".equals(editorType)) {
                    queryField.setFormat("yyyy-MM-dd");
                }

                queryField.setIsInterval(false);
                queryField.setStyle("width:100%;");
                if ("like".equals(operator)) {
                    queryField.setIsLike(false);
                }
                int count = queryForm.getChildren().size();
                // Id and name equal the property part of the key. The field is added to the form
                // before the editor-specific settings below, which still take effect because the
                // same object is changed.
                queryField.setId(condKey.substring(condKey.indexOf(".") + 1));
                queryField.setName(condKey.substring(condKey.indexOf(".") + 1));
                queryForm.getChildren().add(queryField);
                // User and department pickers get an "Id" suffix on the column name, except the
                // createUser and lastModifyUser columns. Single-select pickers match with "equal";
                // multi-select pickers keep the operator chosen above.
                if ("userSelect".equals(editorType) || "depSelect".equals(editorType) || "usersSelect".equals(editorType)
                        || "depsSelect".equals(editorType)) {
                    if (!"createUser".equals(queryField.getPropertyName()) && !"lastModifyUser".equals(queryField.getPropertyName())) {// 这两个不用加Id
                        queryField.setPropertyName(queryField.getPropertyName() + "Id");
                    }
                    if ("userSelect".equals(editorType) || "depSelect".equals(editorType)) {
                        queryField.setOperator("equal");
                    }
                }
                // Select editors always match with "equal" and get a SelectItems child whose id
                // uses the loop index, e.g. "selectItem2", so sibling fields get different child
                // ids. The data type is "code" when the data code starts with the fixed prefix,
                // otherwise "custom".
                if ("select".equals(editorType)) {
                    MCodeInfoContainer container = MCodeInfoContainer.getInstance();
                    // 公共下拉
                    queryField.setOperator("equal");
                    SelectItems selectItems = new SelectItems();
                    selectItems.setId("selectItem" + i);
                    selectItems.setName("selectItem" + i);
                    selectItems.setReGetData(false);
                    String catalogId = var.getDataCode();
                    if (catalogId.startsWith("基本代码")) {
                        // 基本代码使用code类型
                        selectItems.setDataType("code");
                    } else {
                        selectItems.setDataType("custom");
                    }
                    selectItems.setCatalogId(StatisticsHelper.getInstance().extractCodeId(catalogId));
                    queryField.getChildren().add(selectItems);
                }

            }
        }
    }
    
    /**
     * Rewrites variable paths in a stored condition into display tokens. Main-table variables
     * ("mm" prefix) become "{[主表]name}," and others become "{[重复表]name}," or "{[重复节]name},". Only
     * paths followed by a comma match, so a final path without a trailing comma stays unchanged.
     * Afterwards, bracketed org and date names are swapped for their paired values and audit
     * column names for fixed labels. A null condition returns null.
     */
    public static String convertValue(String condition,List<Variable> variables) {
        if(condition==null){
            return condition;
        }
        try{
            String formInfo="";
            Iterator iter = variables.iterator();
            while (iter.hasNext()) {
                Variable v = (Variable)iter.next();
                if(v.getProperty().startsWith("mm")){//主表
                    String optValue = null;
                    // formInfo is set only in this branch. Sub-table variables below therefore
                    // build their path from the entity of the last main-table variable before them
                    // in the list, or with no prefix, giving a path that starts with a dot.
                    formInfo=v.getEntityId()+"EntityVar";

                    // For uiType 23 to 26, both the "Id"-suffixed path and the plain path are
                    // rewritten to the same token; other types rewrite only the path built here.
                    if (23 == v.getUiType() || 24 == v.getUiType() || 25 == v.getUiType() || 26 == v.getUiType()) {
                        optValue = formInfo + "." + v.getProperty() + "Id";
                    } else {
                        optValue = formInfo + "." + v.getProperty();
                    }
                    
                    // For example, a variable named X with property p of entity E with uiType 23
                    // has the path "EEntityVar.pId," rewritten to "{[主表]X},".
                    String optText = "[主表]"+v.getName();
                    
                    String reg = "{"+optText+"},";
                    String replaceStr=optValue+",";
                    condition = condition.replace(replaceStr, reg);
                    if(23==v.getUiType()||24==v.getUiType()||25==v.getUiType()||26==v.getUiType()){
                        optValue = formInfo+"."+v.getProperty();
                        optText = "[主表]"+v.getName();
                        reg = "{"+optText+"},";
                        replaceStr=optValue+",";
                        condition = condition.replace(replaceStr, reg);
                    }
                } else {//子表
                    String optValue = null;
                    if (23 == v.getUiType() || 24 == v.getUiType() || 25 == v.getUiType() || 26 == v.getUiType()) {
                        optValue = formInfo + "." + v.getProperty() + "Id";
                    } else {
                        optValue = formInfo + "." + v.getProperty();
                    }
                    
                    String optText = "[重复表]"+v.getName();
                    
                    String reg = "{"+optText+"},";
                    String replaceStr=optValue+",";
                    condition = condition.replace(replaceStr, reg);
                    // For the same ui types, the entity's AllListVar path maps to a [重复表] token
                    // and its RAllListVar path to a [重复节] token.
                    if(23==v.getUiType()||24==v.getUiType()||25==v.getUiType()||26==v.getUiType()){
                        optValue = v.getEntityId()+"AllListVar."+v.getProperty();
                        optText = "[重复表]"+v.getName();
                        reg = "{"+optText+"},";
                        replaceStr=optValue+",";
                        condition = condition.replace(replaceStr, reg);

                        optValue = v.getEntityId()+"RAllListVar."+v.getProperty();
                        optText = "[重复节]"+v.getName();
                        String reg2 = "{"+optText+"},";
                        String replaceStr2=optValue+",";
                        condition = condition.replace(replaceStr2, reg2);
                    }
                }
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
        // orgVarArray and orgVarArrayVal are read as parallel arrays: the i-th bracketed name is
        // replaced by the i-th bracketed value. The date arrays below are paired the same way.
        for(int i=0;i<QueryModel.orgVarArray.length;i++){
            String reg = "[" + QueryModel.orgVarArray[i] + "]";
            String replaceStr = "[" + QueryModel.orgVarArrayVal[i] + "]";
            condition = condition.replace(reg, replaceStr);
        }
        for(int i=0;i<QueryModel.dateVarArray.length;i++){
            String reg = "[" + QueryModel.dateVarArray[i] + "]";
            String replaceStr = "[" + QueryModel.dateVarArrayVal[i] + "]";
            condition = condition.replace(reg, replaceStr);
        }
        // These are plain substring replacements over the whole string, including text already
        // produced above. None of these tokens contains another, so their order does not matter.
        condition = condition.replace("createUser", "{[主表]记录创建人}");
        condition = condition.replace("lastModifyUser", "{[主表]记录最后修改人}");
        condition = condition.replace("createDate", "{[主表]记录创建时间}");
        condition = condition.replace("lastModifyDate", "{[主表]记录最后修改时间}");
        return condition;
    }
    
    /**
     * Searches depth-first below component for the first descendant whose class is typeObj's class
     * or a subclass; typeObj serves only as a type sample. A child is tested before its own
     * children, and its whole subtree is searched before the next sibling. The starting component
     * itself is never tested, and null is returned when nothing matches.
     */
    public static MUIComponent getObjOfType(MUIComponent component,Object typeObj){
        List list = component.getChildren();
        Iterator iter = list.iterator();
        while (iter.hasNext()) {
            MUIComponent subCom = (MUIComponent) iter.next();
            if (typeObj.getClass().isInstance(subCom)){
                return subCom;
            }
            if(subCom.getChildCount()>0){
                MUIComponent comp = getObjOfType(subCom,typeObj);
                if(typeObj.getClass().isInstance(comp)){
                    return comp;
                }
            }
        }
        return null;
    }
}
