/*
 * Prepares the server-side data for the pages that configure a data-copy trigger between the form
 * being edited (the source, read from the session or CommonHelper) and a target form identified by
 * its m_id. Each page action first resolves the target form's newest FTID with a SQL lookup, then
 * builds field option lists for both forms as request attributes, and parses any previously saved
 * copy and condition JSON into DataMapping rows for the view. The static converters translate a
 * condition expression in both directions between display labels such as {[a主表]name} and stored
 * references such as #{var.mid} or [var.mid], using the same label rules as the option builders,
 * so labels shown on the pages can be converted back. outToIn is the one action that writes a JSON
 * response directly instead of returning a view name.
 */
package com.gallarel.form.admin.custom.trigger.action;

import com.gallarel.client.common.action.BaseAction;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.engine.proxy.SpringAdapter;
import com.gallarel.extention.SessionContextHolder;
import com.gallarel.form.admin.custom.helper.CommonHelper;
import com.gallarel.form.admin.custom.trigger.model.DataMapping;
import com.gallarel.form.admin.custom.trigger.model.Formula;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.designer.action.ActionConstants;
import com.gallarel.form.engine.foundation.FormStore;
import com.gallarel.form.model.PropertyBasicInfo;
import com.gallarel.form.model.config.FormContentHelper;
import com.gallarel.form.model.form.FormModel;
import com.gallarel.form.model.form.FormVariable;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

/**
 * Prototype scope makes Spring create a new instance each time the bean is looked up; the request
 * and response fields used throughout come from BaseAction.
 */
@Controller
@Scope("prototype")
public class DataCopySetAction extends BaseAction {

    /**
     * Builds the copy-list editor: resolves the target FTID (returns "error" before setting any
     * attribute if none is found), publishes both forms' option lists via getOptionsList, then
     * turns dataCopyStr into condition and copy DataMapping rows plus the last-row indexes
     * num_condition and num_copy, and returns "editCopyList". The source form here comes from
     * CommonHelper.getFormModel(), unlike loadDataCopySet which reads the session attribute.
     */
    @SuppressWarnings("unchecked")
    public String loadCopySet() throws Exception {
        // The return value is discarded; under the servlet API this call creates an HTTP session
        // if the request has none.
        request.getSession();
        // 当前配置的表单FTID
        String ftid = CommonHelper.getFormModel().getFtid();
        // 目标表单URL
        String targetFormId = request.getParameter("targetFormId");
        // Saved configuration as a JSON array of one or two objects; the first may carry a
        // "condition" object and the last carries "copyData".
        String dataCopyStr = request.getParameter("dataCopyStr");

        // Fallback values published when the corresponding list ends up empty.
        int num_condition = 0;
        int num_copy = 0;

        // 根据URL查找数据库，从而找到FTID,考虑到同一个configId可能会存在多个版本，因此我们取最新的一个版本
        DataService ds = (DataService) MFormContext.getService("DataService");
        // Picks the m_ftid of the row with the newest m_created_date for this m_id; escapeSql
        // doubles any single quote in the id first. If the parameter is absent, escapeSql returns
        // null and string concatenation puts the text null into the query.
        String sql = "select m_ftid from mf_tmpl_form where m_id='" + escapeSql(targetFormId) + "' and m_created_date = (select max(m_created_date) from mf_tmpl_form where m_id='" + escapeSql(targetFormId) + "')";
        String targetFormFtid = (String) ds.querySqlValue(sql, null, null);
        // Stops before getOptionsList runs, so the view gets none of the option or mapping
        // attributes.
        if (targetFormFtid == null || targetFormFtid.isEmpty()) {
            return "error";
        }

        // 解析双方实体属性,获取 “xxx.xxx => 主表 - 必填字段” 格式序列 此处已经区分单双方
        getOptionsList(ftid, targetFormFtid);
        // "add" means only copy rows are read back; any other value, including null, also reads
        // condition rows.
        String operateType = request.getParameter("operateType");

        List<DataMapping> conditionCopyList = new ArrayList<DataMapping>();
        List<DataMapping> copyList = new ArrayList<DataMapping>();
        // Without a saved string both lists stay empty and both counts are published as 0.
        if (dataCopyStr != null && dataCopyStr.length() > 0){
            JSONArray jsonArray = new JSONArray();
            // Replaces the empty array created on the line above with the parsed one.
            jsonArray = JSONArray.fromObject(dataCopyStr);

            if ("add".equals(operateType)){
                JSONObject obj = null;
                if (jsonArray.size() == 1){//无directRootMid的情况
                    obj = ((JSONObject)jsonArray.get(0));
                }else{//有directRootMid的情况，会有两个对象的数组
                    obj = ((JSONObject)jsonArray.get(1));
                }
                // 数据复制设置
                JSONObject jsonCopyData = obj.getJSONObject("copyData");
                if(jsonCopyData != null){
                    // Each copy row uses three keys (fromData_i, toData_i, tarCondition_i), so the
                    // row count is the key count divided by three; for example six keys give rows
                    // 0 and 1, and any extra key that does not complete a triple is ignored by the
                    // integer division.
                    for(int i = 0; i < jsonCopyData.size()/3;i++){
                        String fromId = jsonCopyData.getString("fromData_" + i);
                        String toId = jsonCopyData.getString("toData_" + i);
                        // The display text is produced from the fromData value, not the toData
                        // value, by converting it against both forms with convertValueToText, and
                        // is stored as the mapping's fromIdText.
                        String toIdText= convertValueToText(jsonCopyData.getString("fromData_" + i),targetFormFtid);
                        String tarCondition = jsonCopyData.getString("tarCondition_" + i);
                        // A row whose both sides are the placeholder "empty_emp" is dropped from
                        // the copy list.
                        if (!("empty_emp".equals(fromId) && "empty_emp".equals(toId))){
                            DataMapping dataMapping = new DataMapping(fromId,toId);
                            dataMapping.setFromIdText(toIdText);
                            dataMapping.setCondition(tarCondition);
                            copyList.add(dataMapping);
                        }
                    }
                }
            }else{
                // In edit mode the conditions always come from the first array element, whether
                // the array has one or two objects.
                JSONObject obj = ((JSONObject)jsonArray.get(0));
                // 数据复制条件设置
                JSONObject jsonCondition = obj.getJSONObject("condition");
                // json-lib represents a JSON null as a null object; only a real object is read for
                // rows.
                if(!jsonCondition.isNullObject()){
                    // Condition rows use two keys each (fromCondition_i, toCondition_i), so four
                    // keys give rows 0 and 1.
                    for(int i = 0; i < jsonCondition.size()/2;i++){
                        String fromId = jsonCondition.getString("fromCondition_" + i);
                        String toId = jsonCondition.getString("toCondition_" + i);
                        // When the condition holds exactly one row and it is the placeholder pair,
                        // the row is kept so the editor still has one row to show; with two or
                        // more rows, placeholder rows are skipped by the next branch instead.
                        if("empty_emp".equals(fromId) && "empty_emp".equals(toId) && jsonCondition.size()/2==1){
                            DataMapping dataMapping = new DataMapping(fromId,toId);
                            conditionCopyList.add(dataMapping);
                        } else if (!("empty_emp".equals(fromId) && "empty_emp".equals(toId))){
                            DataMapping dataMapping = new DataMapping(fromId,toId);
                            conditionCopyList.add(dataMapping);
                        }
                    }
                }

                // With a single-element array the copy data sits in the same object as the
                // condition; with two elements it is read from the second.
                if (jsonArray.size()==1){
                    obj = ((JSONObject)jsonArray.get(0));
                }else{
                    obj = ((JSONObject)jsonArray.get(1));
                }
                // 数据复制设置
                JSONObject jsonCopyData = obj.getJSONObject("copyData");
                if(jsonCopyData != null){
                    // Same three-key row layout and placeholder filtering as the add branch above.
                    for(int i = 0; i < jsonCopyData.size()/3;i++){
                        String fromId = jsonCopyData.getString("fromData_" + i);
                        String toId = jsonCopyData.getString("toData_" + i);
                        String toIdText= convertValueToText(jsonCopyData.getString("fromData_" + i),targetFormFtid);
                        String tarCondition = jsonCopyData.getString("tarCondition_" + i);
                        if (!("empty_emp".equals(fromId) && "empty_emp".equals(toId))){
                            DataMapping dataMapping = new DataMapping(fromId,toId);
                            dataMapping.setFromIdText(toIdText);
                            dataMapping.setCondition(tarCondition);
                            copyList.add(dataMapping);
                        }
                    }
                }
            }

        }
        if (conditionCopyList != null && conditionCopyList.size() > 0 ){
            // Publishes the index of the last row rather than the row count: three mappings give
            // 2, and a single mapping gives 0, the same as an empty list.
            request.setAttribute("num_condition", conditionCopyList.size() -1);
        }else{
            request.setAttribute("num_condition", num_condition);
        }
        if (copyList != null && copyList.size() > 0 ){
            request.setAttribute("num_copy", copyList.size() -1);
        }else{
            request.setAttribute("num_copy", num_copy);
        }

        // Both lists are published even when empty so the view can iterate them unconditionally.
        request.setAttribute("conditionCopyList", conditionCopyList);
        request.setAttribute("copyList", copyList);
        return "editCopyList";
    }

    /**
     * 取源表单参数和目标表单参数
     * @param fromFid 源表单
     * @param toFid 目标表单
     */
    private void getOptionsList(String fromFid, String toFid){
        List<String> fromEntVal = new ArrayList<String>();
        List<String> fromColVal = new ArrayList<String>();
        List<String> toEntVal = new ArrayList<String>();
        List<String> toColVal = new ArrayList<String>();

        // Temporary lists keep main-table and repeating-table labels apart so they can be
        // concatenated main-first after the loops.
        List<String> fromMainEntValTmpl = new ArrayList<String>();
        List<String> fromSubEntValTmpl = new ArrayList<String>();
        List<String> toMainEntValTmpl = new ArrayList<String>();
        List<String> toSubValTmpl = new ArrayList<String>();

        FormStore formStore = (FormStore) MFormContext.getService("matrixFormStore");
        FormContentHelper helper = new FormContentHelper();
        StringBuffer fromStrBuffer = new StringBuffer();
        StringBuffer toStrBuffer = new StringBuffer();

        // The target string is opened outside the try block, while the source string is opened
        // inside it; the closing braces are appended only when the try block reaches them.
        toStrBuffer.append("{");
        try {
            CommonHelper comHelper = new CommonHelper();
            FormModel model = CommonHelper.getFormModel();
            List<FormVariable> formVars = model.getFormVariables();
            fromStrBuffer.append("{");
            for (FormVariable formVar : formVars) {

                List<PropertyBasicInfo> properties = CommonHelper.getEntityProps(formVar.getId());

                // Only properties kept by CommonHelper.filtField are offered as options.
                List<PropertyBasicInfo> requiredPros = comHelper.filtField(properties);
                // 主表
                if (formVar.getType().equals("DataObject")){
                    Iterator iter = requiredPros.iterator();
                    while (iter.hasNext()) {
                        PropertyBasicInfo entityProperty = (PropertyBasicInfo) iter.next();
                        String optValue = formVar.getId() + "." + entityProperty.getMid();
                        String optText = "[主表]" + entityProperty.getName();
                        // Here the business-key check compares the property name; the other
                        // builders in this class compare the mid.
                        if ("mBizId".equals(entityProperty.getName())){
                            optText = "[主表]业务主键";
                        }
                        String editorType =  entityProperty.getUiType().toString();

                        fromMainEntValTmpl.add(optText);
                        fromColVal.add(optValue);
                        // Appends one pair in the form 'varId.mid':'uiType', with a trailing comma
                        // that is trimmed after the loops; for variable v1 and mid f2 the entry is
                        // 'v1.f2':'<uiType>',.
                        fromStrBuffer.append("'");
                        fromStrBuffer.append(optValue);
                        fromStrBuffer.append("':'");
                        fromStrBuffer.append(editorType);
                        fromStrBuffer.append("',");
                    }
                }else{// 重复表
                    Iterator iter = requiredPros.iterator();
                    while (iter.hasNext()) {
                        PropertyBasicInfo entityProperty = (PropertyBasicInfo) iter.next();
                        String optValue = formVar.getId() + "." + entityProperty.getMid();
                        String optText ;
                        // An id ending in "AllListVar" is labelled a repeating table unless it
                        // ends in "RAllListVar"; for example orderAllListVar gives [重复表] while
                        // orderRAllListVar, or an id with neither suffix, gives [重复节].
                        if (formVar.getId().endsWith("AllListVar") && !formVar.getId().endsWith("RAllListVar")){
                            optText = "[重复表]" + entityProperty.getName();
                        }else{
                            optText = "[重复节]" + entityProperty.getName();
                        }
                        String editorType =  entityProperty.getUiType().toString();

                        fromSubEntValTmpl.add(optText);
                        fromColVal.add(optValue);
                        fromStrBuffer.append("'");
                        fromStrBuffer.append(optValue);
                        fromStrBuffer.append("':'");
                        fromStrBuffer.append(editorType);
                        fromStrBuffer.append("',");
                    }
                }
            }

            // A length above one means at least one pair was written, so the last character is the
            // trailing comma; with no pairs the result is just {}.
            if (fromStrBuffer.length() > 1){
                fromStrBuffer.deleteCharAt(fromStrBuffer.length() - 1);
            }
            fromStrBuffer.append("}");

            // Main-table labels are placed before repeating-table labels, while fromColVal keeps
            // the order in which variables were visited.
            for (String str : fromMainEntValTmpl){
                fromEntVal.add(str);
            }

            for (String str : fromSubEntValTmpl){
                fromEntVal.add(str);
            }

            // The target pass is skipped for a null, empty or literal "null" FTID, leaving the
            // target lists empty and toTypeJsonStr as {}.
            if (toFid != null && !toFid.isEmpty() && !"null".equals(toFid)){
                // The target form model is parsed from the document the form store holds for that
                // FTID.
                model = helper.parseDocument(formStore.getFormModelByFTID(toFid), true);
                formVars = model.getFormVariables();
                for (FormVariable formVar : formVars) {

                    List<PropertyBasicInfo> properties = formStore.getEntityPropsByName(formVar.getEntity());
                    List<PropertyBasicInfo> requiredPros = comHelper.filtField(properties);
                    // 主表
                    if (formVar.getType().equals("DataObject")){
                        Iterator iter = requiredPros.iterator();
                        while (iter.hasNext()) {
                            PropertyBasicInfo entityProperty = (PropertyBasicInfo) iter.next();
                            String optValue = formVar.getId() + "." + entityProperty.getMid();
                            String optText = "[主表]" + entityProperty.getName();
                            if ("mBizId".equals(entityProperty.getName())){
                                optText = "[主表]业务主键";
                            }
                            String editorType =  entityProperty.getUiType().toString();

                            toMainEntValTmpl.add(optText);
                            toColVal.add(optValue);
                            toStrBuffer.append("'");
                            toStrBuffer.append(optValue);
                            toStrBuffer.append("':'");
                            toStrBuffer.append(editorType);
                            toStrBuffer.append("',");
                        }
                    }else{// 重复表
                        Iterator iter = requiredPros.iterator();
                        while (iter.hasNext()) {
                            PropertyBasicInfo entityProperty = (PropertyBasicInfo) iter.next();
                            String optValue = formVar.getId() + "." + entityProperty.getMid();
                            String optText ;
                            if (formVar.getId().endsWith("AllListVar") && !formVar.getId().endsWith("RAllListVar")){
                                optText = "[重复表]" + entityProperty.getName();
                            }else{
                                optText = "[重复节]" + entityProperty.getName();
                            }
                            String editorType =  entityProperty.getUiType().toString();

                            toSubValTmpl.add(optText);
                            toColVal.add(optValue);
                            toStrBuffer.append("'");
                            toStrBuffer.append(optValue);
                            toStrBuffer.append("':'");
                            toStrBuffer.append(editorType);
                            toStrBuffer.append("',");
                        }
                    }
                }
            }
            if (toStrBuffer.length() > 1){
                toStrBuffer.deleteCharAt(toStrBuffer.length() - 1);
            }

            toStrBuffer.append("}");

            for (String str : toMainEntValTmpl){
                toEntVal.add(str);
            }

            for (String str : toSubValTmpl){
                toEntVal.add(str);
            }

        } catch (Exception e) {
            // Any failure is only printed; whatever was collected before it is still published
            // below.
            e.printStackTrace();
        }

        // Published after the try block so the view receives these attributes even when building
        // failed part way.
        request.setAttribute("fromEntVal", fromEntVal);
        request.setAttribute("fromColVal", fromColVal);
        request.setAttribute("toEntVal", toEntVal);
        request.setAttribute("toColVal", toColVal);
        request.setAttribute("fromTypeJsonStr", fromStrBuffer.toString());
        request.setAttribute("toTypeJsonStr", toStrBuffer.toString());

    }

    /**
     * Builds the field pickers for the condition editor: display labels of the source form with
     * "a" prefixes and of the target form with "b" prefixes, the form names, the source form id as
     * mid, and the incoming condition converted to display text. Unlike loadCopySet, a missing
     * target FTID does not stop it; only the target list stays empty.
     */
    @SuppressWarnings("unchecked")
	public String loadTargetForm() throws Exception{
        response.setContentType("text/html;charset=UTF-8");
        // The request encoding must be set before the first getParameter call to affect how
        // parameters are decoded, which is why it precedes the reads below.
        request.setCharacterEncoding("UTF-8");
        DataService ds = (DataService) MFormContext.getService("DataService");

        List<String> aentVal = new ArrayList<String>();
        List<String> bentVal = new ArrayList<String>();
        String content = request.getParameter("firstCondition");
        String targetFormId = request.getParameter("targetFormId");

        // 根据URL查找数据库，从而找到FTID,考虑到同一个configId可能会存在多个版本，因此我们取最新的一个版本
        String sql = "select m_ftid from mf_tmpl_form where m_id='" + escapeSql(targetFormId) + "' and m_created_date = (select max(m_created_date) from mf_tmpl_form where m_id='" + escapeSql(targetFormId) + "')";
        String targetFormFtid = (String) ds.querySqlValue(sql, null, null);

        String text = "";
        // The "condition" attribute is always set, to the empty string when no firstCondition was
        // sent.
        if(content != null && content.length() > 0){
        	 text = convertValueToText(content,targetFormFtid);
        	 request.setAttribute("condition", text);
        }else{
        	 request.setAttribute("condition", text);
        }

        // 源表单
        FormModel model_a = CommonHelper.getFormModel();
        String formName_a = "";
        FormStore formStore = (FormStore) MFormContext.getService("matrixFormStore");
        CommonHelper comHelper = new CommonHelper();
        if (model_a != null){
        	formName_a = model_a.getName();
            List<FormVariable> formVars = model_a.getFormVariables();
            for (FormVariable formVar : formVars) {

                List properties = CommonHelper.getEntityProps(formVar.getId());

                List<PropertyBasicInfo> requiredPros = comHelper.filtField(properties);
                Iterator iter = requiredPros.iterator();
                while (iter.hasNext()) {
                    PropertyBasicInfo entityProperty = (PropertyBasicInfo) iter.next();
                    String optText = null;
                    String optValue = formVar.getId() + "." + entityProperty.getMid();
                    if (formVar.getType().equals("DataObject")){
                    	optText = "[a主表]" + entityProperty.getName();
                        // The business-key label is chosen by comparing the property mid with
                        // "mBizId".
                        if ("mBizId".equals(entityProperty.getMid())){
                            optText = "[a主表]业务主键";
                        }
                    }else{// 重复表
                        if (formVar.getId().endsWith("AllListVar") && !formVar.getId().endsWith("RAllListVar")){
                        	optText = "[a重复表]" + entityProperty.getName();
                        }else{
                        	optText = "[a重复节]" + entityProperty.getName();
                        }
                    }
                    // The list carries display labels only; the variableId.mid value computed
                    // above is overwritten, so conversion back to values relies on
                    // convertTextToValue matching these labels.
                    optValue = optText;
                    aentVal.add(optValue);
               }
            }

        }

        // 目标表单
        FormContentHelper helper = new FormContentHelper();
		FormModel model_b = null;
		String formName_b = "";
		// Without a resolved FTID the target model stays null and the b-side list and form name
		// stay empty.
		if (targetFormFtid != null && !targetFormFtid.isEmpty()){
			model_b = helper.parseDocument(formStore.getFormModelByFTID(targetFormFtid), true);
		}
		if(model_b != null){
			formName_b = model_b.getName();
			List<FormVariable> formVars = model_b.getFormVariables();
			for (FormVariable formVar : formVars) {
				List<PropertyBasicInfo> properties = formStore.getEntityPropsByName(formVar.getEntity());
				List<PropertyBasicInfo> requiredPros = comHelper.filtField(properties);

				Iterator iter = requiredPros.iterator();
				while (iter.hasNext()) {
					PropertyBasicInfo entityProperty = (PropertyBasicInfo) iter.next();
					String optText = null;
					String optValue = formVar.getId() + "." + entityProperty.getMid();
					if (formVar.getType().equals("DataObject")){
                    	optText = "[b主表]" + entityProperty.getName();
                        // Same rules as the source side, with "b" prefixes so the two forms'
                        // fields can be told apart in one expression.
                        if ("mBizId".equals(entityProperty.getMid())){
                            optText = "[b主表]业务主键";
                        }
                    }else{// 重复表
                        if (formVar.getId().endsWith("AllListVar") && !formVar.getId().endsWith("RAllListVar")){
                        	optText = "[b重复表]" + entityProperty.getName();
                        }else{
                        	optText = "[b重复节]" + entityProperty.getName();
                        }
                    }
					optValue = optText;
					bentVal.add(optValue);
				}
			}
		}

		// 主表固定显示目标流程相关字段
		aentVal.add("[主表]流程标题");
		aentVal.add("[主表]流程关联文档");

        request.setAttribute("aentVal",aentVal);
        request.setAttribute("bentVal",bentVal);
        request.setAttribute("formName_a",formName_a);
        request.setAttribute("formName_b",formName_b);

        // mid is null when no source model is available.
        String mid = model_a != null ? model_a.getId() : null ;
        request.setAttribute("mid",mid) ;

        return "targetForm";
    }

    /**
     * Renders the single-form condition editor: loads the source field data with
     * loadConditionSetData, then converts firstCondition to unprefixed display labels with
     * convertValueToText_2, treating a missing or literal "null" parameter as an empty condition.
     * Returns "condition".
     */
    public String condition(){
        // 解决中文路径和中文传参时乱码的问题
        response.setContentType("text/html;charset=UTF-8");
        try {
            // Set before the parameter reads below so they are decoded as UTF-8.
            request.setCharacterEncoding("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        loadConditionSetData();

        String firstCondition =request.getParameter("firstCondition");
        request.getParameter("targetFormFtid");

        if(firstCondition != null && !"null".equals(firstCondition)){
            request.setAttribute("firstCondition", convertValueToText_2(firstCondition));
        }else{
            request.setAttribute("firstCondition", "");
        }

        return "condition";
    }


    // 源表单对应的EntityProps属性值
    @SuppressWarnings("unchecked")
	private void loadConditionSetData() {
        // 读取表单model以及实体属性
        FormModel model = null;
        try {
        	// The form model is read from the session attribute; an exception here is only printed
        	// and leaves model null.
        	model=(FormModel)SessionContextHolder.getRequest().getSession().getAttribute(ActionConstants.FORM_MODEL);	//获取表单对象
        	
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 当前配置的表单字段
        List<String> mainFieldsTemp = new ArrayList<String>();
        List<String> subFieldsTemp = new ArrayList<String>();
        FormStore formStore = (FormStore) MFormContext.getService("matrixFormStore");
        List<String> entVal = new ArrayList<String>();

        List<FormVariable> formVars = model.getFormVariables();
        CommonHelper comHelper = new CommonHelper();

        StringBuffer strBuffer = new StringBuffer();
        StringBuffer strBuffertwo = new StringBuffer();
        strBuffer.append("{");
        strBuffertwo.append("{");
        for (FormVariable formVar : formVars) {
            List properties = CommonHelper.getEntityProps(formVar.getId());

            // filtField2 is used here instead of filtField, so this page may offer a different set
            // of properties than the copy editor.
            List<PropertyBasicInfo> requiredPros = comHelper.filtField2(properties);
            // 主表
            if (formVar.getType().equals("DataObject")){
                Iterator iter = requiredPros.iterator();
                while (iter.hasNext()) {
                    PropertyBasicInfo entityProperty = (PropertyBasicInfo) iter.next();
                    String optValue = formVar.getId() + "." + entityProperty.getMid();
                    String optText = "[主表]" + entityProperty.getName();
                    if ("mBizId".equals(entityProperty.getName())){
                        optText = "[主表]业务主键";
                    }
                    String type =  entityProperty.getUiType().toString();
                    String entityId = formVar.getEntity();
                    mainFieldsTemp.add(optText);

                    // Writes 'label':'uiType', into the type map and, below, 'label':'options',
                    // into the option map; a label that occurs twice produces two pairs with the
                    // same key.
                    strBuffer.append("'");
                    strBuffer.append(optText);
                    strBuffer.append("':'");
                    strBuffer.append(type);
                    strBuffer.append("',");


                    strBuffertwo.append("'");
                    strBuffertwo.append(optText);
                    strBuffertwo.append("':'");
                    DataService dataService = (DataService) SpringAdapter.getBean("DataService");
                    // Two queries per property: the entity's M_UUID by entity name, then the
                    // property's M_OPTIONS by mid and that uuid. A null result is appended by
                    // StringBuffer as the text null.
                    String uuid = (String) dataService.querySqlValue("select M_UUID from mf_tmpl_entity where M_ENTITY='"+entityId+"'",null, null);
                    String option = (String) dataService.querySqlValue("select M_OPTIONS from mf_tmpl_entity_property where M_MID='"+entityProperty.getMid()+"' and M_ENTITY_UUID='"+uuid+"'",null,null);
                    strBuffertwo.append(option);
                    strBuffertwo.append("',");
                }
            }else{// 重复表
                Iterator iter = requiredPros.iterator();
                while (iter.hasNext()) {
                    PropertyBasicInfo entityProperty = (PropertyBasicInfo) iter.next();
                    String optValue = formVar.getId() + "." + entityProperty.getMid();
                    String optText ;
                    // Same repeating-table versus repeating-section rule as in getOptionsList.
                    if (formVar.getId().endsWith("AllListVar") && !formVar.getId().endsWith("RAllListVar")){
                        optText = "[重复表]" + entityProperty.getName();
                    }else{
                        optText = "[重复节]" + entityProperty.getName();
                    }
                    String type =  entityProperty.getUiType().toString();
                    String entityId = formVar.getEntity();
                    subFieldsTemp.add(optText);

                    strBuffer.append("'");
                    strBuffer.append(optText);
                    strBuffer.append("':'");
                    strBuffer.append(type);
                    strBuffer.append("',");


                    strBuffertwo.append("'");
                    strBuffertwo.append(optText);
                    strBuffertwo.append("':'");
                    DataService dataService = (DataService) SpringAdapter.getBean("DataService");
                    String uuid = (String) dataService.querySqlValue("select M_UUID from mf_tmpl_entity where M_ENTITY='"+entityId+"'",null, null);
                    String option = (String) dataService.querySqlValue("select M_OPTIONS from mf_tmpl_entity_property where M_MID='"+entityProperty.getMid()+"' and M_ENTITY_UUID='"+uuid+"'",null,null);
                    strBuffertwo.append(option);
                    strBuffertwo.append("',");
                }
            }
        }

        // Trims the trailing comma only when at least one pair was written, so an empty form
        // yields {} in both strings.
        if (strBuffer.length() > 1){
            strBuffer.deleteCharAt(strBuffer.length() - 1);
        }
        strBuffer.append("}");

        if (strBuffertwo.length() > 1){
            strBuffertwo.deleteCharAt(strBuffertwo.length() - 1);
        }
        strBuffertwo.append("}");


        for (String field : mainFieldsTemp){
            entVal.add(field);
        }

        for (String field : subFieldsTemp){
            entVal.add(field);
        }

        // Formula supplies fixed lists of organisation and date variables offered alongside the
        // form fields.
        List<String> orgVars = Formula.getOrgVarsList();

        List<String> dateVars = Formula.getDateVarsList();

        request.setAttribute("entVal", entVal);
        request.setAttribute("orgVars", orgVars);
        request.setAttribute("typeJsonStr", strBuffer.toString());
        request.setAttribute("optionJsonStr", strBuffertwo.toString());
        request.setAttribute("dateVars", dateVars);
    }

    /**
     * Counterpart of loadCopySet for the H5 editor: the source form comes from the session
     * attribute FORM_MODEL, options come from getH5OptionsList, the empty-row placeholder is the
     * empty string instead of "empty_emp", a missing target returns "loadError", and success
     * returns "dataCopySet". Parsing and counting otherwise follow loadCopySet step for step.
     */
    public String loadDataCopySet() throws Exception {
    	
        // 当前配置的表单FTID
		FormModel formModel=(FormModel)SessionContextHolder.getRequest().getSession().getAttribute(ActionConstants.FORM_MODEL);	//获取表单对象
		// Throws a NullPointerException if the session holds no form model.
		String ftid=formModel.getFtid();
		
        // 目标表单URL
        String targetFormId = request.getParameter("targetFormId");
        String dataCopyStr = request.getParameter("dataCopyStr");

        int num_condition = 0;
        int num_copy = 0;

        // 根据URL查找数据库，从而找到FTID,考虑到同一个configId可能会存在多个版本，因此我们取最新的一个版本
        DataService ds = (DataService) MFormContext.getService("DataService");
        // Newest version of the target form by m_created_date, with single quotes in the id
        // doubled.
        String sql = "select m_ftid from mf_tmpl_form where m_id='" + escapeSql(targetFormId) + "' and m_created_date = (select max(m_created_date) from mf_tmpl_form where m_id='" + escapeSql(targetFormId) + "')";
        String targetFormFtid = (String) ds.querySqlValue(sql, null, null);
        if (targetFormFtid == null || targetFormFtid.isEmpty()) {
            return "loadError";
        }

        // 解析双方实体属性,获取 “xxx.xxx => 主表 - 必填字段” 格式序列 此处已经区分单双方
        getH5OptionsList(ftid, targetFormFtid);
        String operateType = request.getParameter("operateType");

        List<DataMapping> conditionCopyList = new ArrayList<DataMapping>();
        List<DataMapping> copyList = new ArrayList<DataMapping>();
        if (dataCopyStr != null && dataCopyStr.length() > 0){
            JSONArray jsonArray = new JSONArray();
            jsonArray = JSONArray.fromObject(dataCopyStr);
    
            if ("add".equals(operateType)){
                JSONObject obj = null;
                if (jsonArray.size() == 1){//无directRootMid的情况
                    obj = ((JSONObject)jsonArray.get(0));
                }else{//有directRootMid的情况，会有两个对象的数组
                    obj = ((JSONObject)jsonArray.get(1));
                }
                // 数据复制设置
                JSONObject jsonCopyData = obj.getJSONObject("copyData");
                if(jsonCopyData != null){
                    for(int i = 0; i < jsonCopyData.size()/3;i++){
                        String fromId = jsonCopyData.getString("fromData_" + i);
                        String toId = jsonCopyData.getString("toData_" + i);
                        String toIdText= convertValueToText(jsonCopyData.getString("fromData_" + i),targetFormFtid);
                        String tarCondition = jsonCopyData.getString("tarCondition_" + i);
                        // Rows with both sides empty are dropped; for example
                        // {"fromData_0":"","toData_0":"","tarCondition_0":""} yields no mapping.
                        if (!("".equals(fromId) && "".equals(toId))){
                            DataMapping dataMapping = new DataMapping(fromId,toId);
                            dataMapping.setFromIdText(toIdText);
                            dataMapping.setCondition(tarCondition);
                            copyList.add(dataMapping);
                        }
                    }
                }
            }else{
                JSONObject obj = ((JSONObject)jsonArray.get(0));
                // 数据复制条件设置
                JSONObject jsonCondition = obj.getJSONObject("condition");
                if(!jsonCondition.isNullObject()){
                    for(int i = 0; i < jsonCondition.size()/2;i++){
                        String fromId = jsonCondition.getString("fromCondition_" + i);
                        String toId = jsonCondition.getString("toCondition_" + i);
                        // A lone all-empty condition row is kept so the page shows one blank row;
                        // with more rows, empty ones are skipped.
                        if("".equals(fromId) && "".equals(toId) && jsonCondition.size()/2==1){
                            DataMapping dataMapping = new DataMapping(fromId,toId);
                            conditionCopyList.add(dataMapping);
                        } else if (!("".equals(fromId) && "".equals(toId))){
                            DataMapping dataMapping = new DataMapping(fromId,toId);
                            conditionCopyList.add(dataMapping);
                        }
                    }
                }
    
                if (jsonArray.size()==1){
                    obj = ((JSONObject)jsonArray.get(0));
                }else{
                    obj = ((JSONObject)jsonArray.get(1));
                }
                // 数据复制设置
                JSONObject jsonCopyData = obj.getJSONObject("copyData");
                if(jsonCopyData != null){
                    for(int i = 0; i < jsonCopyData.size()/3;i++){
                        String fromId = jsonCopyData.getString("fromData_" + i);
                        String toId = jsonCopyData.getString("toData_" + i);
                        String toIdText= convertValueToText(jsonCopyData.getString("fromData_" + i),targetFormFtid);
                        String tarCondition = jsonCopyData.getString("tarCondition_" + i);
                        if (!("".equals(fromId) && "".equals(toId))){
                            DataMapping dataMapping = new DataMapping(fromId,toId);
                            dataMapping.setFromIdText(toIdText);
                            dataMapping.setCondition(tarCondition);
                            copyList.add(dataMapping);
                        }
                    }
                }
            }
    
        }
        // Publishes the index of the last row: two mappings give 1, one mapping or none gives 0.
        if (conditionCopyList != null && conditionCopyList.size() > 0 ){
            request.setAttribute("num_condition", conditionCopyList.size() -1);
        }else{
            request.setAttribute("num_condition", num_condition);
        }
        if (copyList != null && copyList.size() > 0 ){
            request.setAttribute("num_copy", copyList.size() -1);
        }else{
            request.setAttribute("num_copy", num_copy);
        }
    
        request.setAttribute("conditionCopyList", conditionCopyList);
        request.setAttribute("copyList", copyList);
        return "dataCopySet";
                    
    }
    
    
    /**
     * 取源表单参数和目标表单参数（H5版）
     * @param fromFid 源表单
     * @param toFid 目标表单
     */
    @SuppressWarnings("unchecked")
	private void getH5OptionsList(String fromFid, String toFid){
        List<String> fromEntVal = new ArrayList<String>();
        List<String> fromColVal = new ArrayList<String>();
        List<String> toEntVal = new ArrayList<String>();
        List<String> toColVal = new ArrayList<String>();
    
        List<String> fromMainEntValTmpl = new ArrayList<String>();
        List<String> fromSubEntValTmpl = new ArrayList<String>();
        List<String> toMainEntValTmpl = new ArrayList<String>();
        List<String> toSubValTmpl = new ArrayList<String>();
    
        FormStore formStore = (FormStore) MFormContext.getService("matrixFormStore");
        FormContentHelper helper = new FormContentHelper();
        StringBuffer fromStrBuffer = new StringBuffer();
        StringBuffer toStrBuffer = new StringBuffer();
    
        toStrBuffer.append("{");
        try {
            CommonHelper comHelper = new CommonHelper();
    		FormModel model=(FormModel)SessionContextHolder.getRequest().getSession().getAttribute(ActionConstants.FORM_MODEL);	//获取表单对象
			
            // A missing session model makes this throw; the catch below prints it and the
            // attributes are still published with empty lists and an unclosed source string.
            List<FormVariable> formVars = model.getFormVariables();
            fromStrBuffer.append("{");
            for (FormVariable formVar : formVars) {
                
                List<PropertyBasicInfo> properties = CommonHelper.getEntityProps(formVar.getId());
                
                List<PropertyBasicInfo> requiredPros = comHelper.filtField(properties);
                // 主表
                if (formVar.getType().equals("DataObject")){
                    Iterator iter = requiredPros.iterator();
                    while (iter.hasNext()) {
                        PropertyBasicInfo entityProperty = (PropertyBasicInfo) iter.next();
                        String optValue = formVar.getId() + "." + entityProperty.getMid();
                        String optText = "[主表]" + entityProperty.getName();
                        if ("mBizId".equals(entityProperty.getName())){
                            optText = "[主表]业务主键";
                        }
                        String editorType =  entityProperty.getUiType().toString();
                        
                        fromMainEntValTmpl.add(optText);
                        fromColVal.add(optValue);
                        fromStrBuffer.append("'");
                        fromStrBuffer.append(optValue);
                        fromStrBuffer.append("':'");
                        fromStrBuffer.append(editorType);
                        fromStrBuffer.append("',");
                    }
                }else{// 重复表
                    Iterator iter = requiredPros.iterator();
                    while (iter.hasNext()) {
                        PropertyBasicInfo entityProperty = (PropertyBasicInfo) iter.next();
                        String optValue = formVar.getId() + "." + entityProperty.getMid();
                        String optText ;
                        if (formVar.getId().endsWith("AllListVar") && !formVar.getId().endsWith("RAllListVar")){
                            optText = "[重复表]" + entityProperty.getName();
                        }else{
                            optText = "[重复节]" + entityProperty.getName();
                        }
                        String editorType =  entityProperty.getUiType().toString();
                        
                        fromSubEntValTmpl.add(optText);
                        fromColVal.add(optValue);
                        fromStrBuffer.append("'");
                        fromStrBuffer.append(optValue);
                        fromStrBuffer.append("':'");
                        fromStrBuffer.append(editorType);
                        fromStrBuffer.append("',");
                    }
                }
            }
            
            if (fromStrBuffer.length() > 1){
                fromStrBuffer.deleteCharAt(fromStrBuffer.length() - 1);
            }
            fromStrBuffer.append("}");
            
            for (String str : fromMainEntValTmpl){
                fromEntVal.add(str);
            }
            
            for (String str : fromSubEntValTmpl){
                fromEntVal.add(str);
            }
            
            // As in getOptionsList, the target pass runs only for a non-empty FTID other than the
            // text "null".
            if (toFid != null && !toFid.isEmpty() && !"null".equals(toFid)){
                model = helper.parseDocument(formStore.getFormModelByFTID(toFid), true);
                formVars = model.getFormVariables();
                for (FormVariable formVar : formVars) {
                
                    List<PropertyBasicInfo> properties = formStore.getEntityPropsByName(formVar.getEntity());
                    List<PropertyBasicInfo> requiredPros = comHelper.filtField(properties);
                    // 主表
                    if (formVar.getType().equals("DataObject")){
                        Iterator iter = requiredPros.iterator();
                        while (iter.hasNext()) {
                            PropertyBasicInfo entityProperty = (PropertyBasicInfo) iter.next();
                            String optValue = formVar.getId() + "." + entityProperty.getMid();
                            String optText = "[主表]" + entityProperty.getName();
                            if ("mBizId".equals(entityProperty.getName())){
                                optText = "[主表]业务主键";
                            }
                            String editorType =  entityProperty.getUiType().toString();
                            
                            toMainEntValTmpl.add(optText);
                            toColVal.add(optValue);
                            toStrBuffer.append("'");
                            toStrBuffer.append(optValue);
                            toStrBuffer.append("':'");
                            toStrBuffer.append(editorType);
                            toStrBuffer.append("',");
                        }
                    }else{// 重复表
                        Iterator iter = requiredPros.iterator();
                        while (iter.hasNext()) {
                            PropertyBasicInfo entityProperty = (PropertyBasicInfo) iter.next();
                            String optValue = formVar.getId() + "." + entityProperty.getMid();
                            String optText ;
                            if (formVar.getId().endsWith("AllListVar") && !formVar.getId().endsWith("RAllListVar")){
                                optText = "[重复表]" + entityProperty.getName();
                            }else{
                                optText = "[重复节]" + entityProperty.getName();
                            }
                            String editorType =  entityProperty.getUiType().toString();
                            
                            toSubValTmpl.add(optText);
                            toColVal.add(optValue);
                            toStrBuffer.append("'");
                            toStrBuffer.append(optValue);
                            toStrBuffer.append("':'");
                            toStrBuffer.append(editorType);
                            toStrBuffer.append("',");
                        }
                    }
                }
            }
            // Closing the target string after the optional pass leaves {} when no target fields
            // were written.
            if (toStrBuffer.length() > 1){
                toStrBuffer.deleteCharAt(toStrBuffer.length() - 1);
            }
            
            toStrBuffer.append("}");

            for (String str : toMainEntValTmpl){
                toEntVal.add(str);
            }
            
            for (String str : toSubValTmpl){
                toEntVal.add(str);
            }
            
        } catch (Exception e) {
            e.printStackTrace();
        }
    
        request.setAttribute("fromEntVal", fromEntVal);
        request.setAttribute("fromColVal", fromColVal);
        request.setAttribute("toEntVal", toEntVal);
        request.setAttribute("toColVal", toColVal);
        request.setAttribute("fromTypeJsonStr", fromStrBuffer.toString());
        request.setAttribute("toTypeJsonStr", toStrBuffer.toString());
    
    }
    
    /**
     * Converts a condition from display text to stored syntax. Formula.convertTextToValue runs
     * first and a null result returns "" at once; then each source field label {[a主表]name} becomes
     * #{var.mid} and each repeating label {[a重复表]name} or {[a重复节]name} becomes [var.mid], the
     * target form does the same with "b" labels, and Formula.convertSysText2Value handles system
     * texts last. For variable v with mid m1 named Amount, "{[a主表]Amount}>0" becomes "#{v.m1}>0".
     */
    public static String convertTextToValue(String condition,String targetFormFtid){
        condition = Formula.convertTextToValue(condition);

        if( condition == null){
            return "";
        }
        try {
            FormStore formStore = (FormStore) MFormContext.getService("matrixFormStore");
            // 源表单替换
            FormModel model = (FormModel)SessionContextHolder.getRequest().getSession().getAttribute(ActionConstants.FORM_MODEL);	//获取表单对象
			// Source fields are taken from the session form model; if that is missing the
			// exception is caught below and the condition keeps only the replacements done so far.
			List<FormVariable> formVars = model.getFormVariables();

            for (FormVariable formVar : formVars) {
                List properties = CommonHelper.getEntityProps(formVar.getId());
                if (formVar.getType().equals("DataObject")){
                    Iterator iter = properties.iterator();
                    while (iter.hasNext()) {
                        PropertyBasicInfo basicInfo = (PropertyBasicInfo) iter.next();
                        String optValue = formVar.getId() + "." + basicInfo.getMid();
                        String optText = "[a主表]" +  basicInfo.getName();
                        if ("mBizId".equals(basicInfo.getMid())){
                            optText = "[a主表]业务主键";
                        }
                        // String.replace swaps every literal occurrence, so when two properties
                        // share a label the first one visited takes all of them and later ones
                        // find nothing.
                        String reg = "{"+optText+"}";
                        String replaceStr = "#{"+optValue+"}";
                        condition = condition.replace(reg, replaceStr);
                    }

                    // The first main-table variable visited claims every [创建时间] and [修改时间]; for
                    // variable v they become #{v.createDate} and #{v.lastModifyDate}, and later
                    // variables, including the target form's, find no text left to replace.
                    condition = condition.replace("[创建时间]", "#{"+formVar.getId()+".createDate}");
                    condition = condition.replace("[修改时间]", "#{"+formVar.getId()+".lastModifyDate}");

                }else{
                    Iterator iter = properties.iterator();
                    while (iter.hasNext()) {
                        PropertyBasicInfo basicInfo = (PropertyBasicInfo) iter.next();
                        String optValue = formVar.getId() + "." + basicInfo.getMid();
                        basicInfo.getEditorType();
                        String optText ;
                        if (formVar.getId().endsWith("AllListVar") && !formVar.getId().endsWith("RAllListVar")){
                            optText = "[a重复表]" + basicInfo.getName();
                        }else{
                            optText = "[a重复节]" + basicInfo.getName();
                        }
                        String reg = "{"+optText+"}";
                        // Repeating-table fields are stored in square brackets without the #
                        // marker, unlike main-table fields.
                        String replaceStr = "["+optValue+"]";
                        condition = condition.replace(reg, replaceStr);
                    }
                }


            }
            // 目标表单替换
            FormContentHelper helper = new FormContentHelper();
            FormModel model_b = null;
            // The target replacements are skipped when no FTID is given, leaving any "b" labels in
            // the result unchanged.
            if (targetFormFtid != null && !targetFormFtid.isEmpty()){
                model_b = helper.parseDocument(formStore.getFormModelByFTID(targetFormFtid), true);
            }
            if(model_b != null){
                List<FormVariable> b_formVars = model_b.getFormVariables();
                for (FormVariable formVar : b_formVars) {
                    List properties = formStore.getEntityPropsByName(formVar.getEntity());
                    if (formVar.getType().equals("DataObject")){
                        Iterator iter = properties.iterator();
                        while (iter.hasNext()) {
                            PropertyBasicInfo basicInfo = (PropertyBasicInfo) iter.next();
                            String optValue = formVar.getId() + "." + basicInfo.getMid();
                            String optText = "[b主表]" +  basicInfo.getName();
                            if ("mBizId".equals(basicInfo.getMid())){
                                optText = "[b主表]业务主键";
                            }
                            String reg = "{"+optText+"}";
                            String replaceStr = "#{"+optValue+"}";
                            condition = condition.replace(reg, replaceStr);
                        }
                        condition = condition.replace("[创建时间]", "#{"+formVar.getId()+".createDate}");
                        condition = condition.replace("[修改时间]", "#{"+formVar.getId()+".lastModifyDate}");

                    }else{
                        Iterator iter = properties.iterator();
                        while (iter.hasNext()) {
                            PropertyBasicInfo basicInfo = (PropertyBasicInfo) iter.next();
                            String optValue = formVar.getId() + "." + basicInfo.getMid();
                            basicInfo.getEditorType();
                            String optText ;
                            if (formVar.getId().endsWith("AllListVar") && !formVar.getId().endsWith("RAllListVar")){
                                optText = "[b重复表]" + basicInfo.getName();
                            }else{
                                optText = "[b重复节]" + basicInfo.getName();
                            }
                            String reg = "{"+optText+"}";
                            String replaceStr = "["+optValue+"]";
                            condition = condition.replace(reg, replaceStr);
                        }
                    }
                }
            }

            // System texts are converted only after all field labels, so field labels are matched
            // first.
            condition = Formula.convertSysText2Value(condition);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        if (condition == null){
            condition = "";
        }
        // These two process-field replacements run outside the try block, so they apply even when
        // the field conversion failed part way.
        condition = condition.replace("{[主表]流程标题}", "[m_ptitle]");
        condition = condition.replace("{[主表]流程关联文档}", "[m_pRelaDoc]");
        return condition;
    }

    /**
     * Reverse of convertTextToValue for the source form only, producing the unprefixed labels used
     * by the single-form condition editor: #{var.mid} becomes {[主表]name}, [var.mid] and
     * {[var.mid]} become {[重复表]name} or {[重复节]name}, and creation and modification date references
     * become [创建时间] and [修改时间]. Formula.convertValueToText finishes the result. A null input
     * yields "", and unlike convertValueToText it does not map [m_ptitle] or [m_pRelaDoc].
     */
    public static String convertValueToText_2(String condition) {
        if( condition != null){
            FormStore formStore = (FormStore) MFormContext.getService("matrixFormStore");
            try {
            	
            	// A missing session model throws inside the try; the exception is printed and the
            	// condition is returned as far as it was converted.
            	FormModel model=(FormModel)SessionContextHolder.getRequest().getSession().getAttribute(ActionConstants.FORM_MODEL);	//获取表单对象
				
                List<FormVariable> formVars = model.getFormVariables() ;

                for (FormVariable formVar : formVars) {
                    List properties = CommonHelper.getEntityProps(formVar.getId());
                    if (formVar.getType().equals("DataObject")){
                        Iterator iter = properties.iterator();
                        while (iter.hasNext()) {
                            PropertyBasicInfo basicInfo = (PropertyBasicInfo) iter.next();
                            String optValue = formVar.getId() + "." + basicInfo.getMid();
                            String optText = "[主表]" +  basicInfo.getName();
                            if ("mBizId".equals(basicInfo.getMid())){
                                optText = "[主表]业务主键";
                            }
                            basicInfo.getEditorType();
                            condition = condition.replace("#{"+optValue+"}", "{"+optText+"}");
                        }
                        condition = condition.replace("#{"+formVar.getId()+".createDate}", "[创建时间]");
                        condition = condition.replace("#{"+formVar.getId()+".lastModifyDate}", "[修改时间]");

                    }else{
                        Iterator iter = properties.iterator();
                        while (iter.hasNext()) {
                            PropertyBasicInfo basicInfo = (PropertyBasicInfo) iter.next();
                            String optValue = formVar.getId() + "." + basicInfo.getMid();
                            basicInfo.getEditorType();
                            String optText ;
                            if (formVar.getId().endsWith("AllListVar") && !formVar.getId().endsWith("RAllListVar")){
                                optText = "[重复表]" +  basicInfo.getName();
                            }else{
                                optText = "[重复节]" + basicInfo.getName();
                            }

                            // The braced form is replaced before the bare form: for variable r
                            // with mid m2 named Qty, "{[r.m2]}" becomes "{[重复节]Qty}"; doing the
                            // bare form first would leave "{{[重复节]Qty}}".
                            String str = "{[" + optValue + "]}" ;
                            // String.replace already removes every occurrence, so this loop
                            // re-checks and normally finishes after one pass.
                            while (condition.indexOf(str) >= 0){
                                condition = condition.replace(str, "{"+optText+"}");
                            }
                            String str2 = "[" + optValue + "]" ;
                            while (condition.indexOf(str2) >= 0){
                                condition = condition.replace(str2, "{"+optText+"}");
                            }
                        }
                    }


                }

                // System values are turned into text after the field references.
                condition = Formula.convertValueToText(condition);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if(condition == null){
            return "";
        }else{
            return condition;
        }
    }

    /**
     * Reverse of convertTextToValue across both forms: source references become "a" labels and
     * target references become "b" labels, for example #{v.m1} becomes {[a主表]Amount}.
     * Formula.convertValueToText then converts system values, and finally [m_ptitle] and
     * [m_pRelaDoc] become the fixed process-field labels. loadCopySet uses it for each mapping's
     * fromIdText and loadTargetForm uses it for the initial condition. A null input yields "".
     */
    public static String convertValueToText(String condition,String targetFormFtid) {
        if( condition != null){
            FormStore formStore = (FormStore) MFormContext.getService("matrixFormStore");
            try {
            	FormModel model=(FormModel)SessionContextHolder.getRequest().getSession().getAttribute(ActionConstants.FORM_MODEL);	//获取表单对象
				
                List<FormVariable> formVars = model.getFormVariables();

                for (FormVariable formVar : formVars) {
                    List properties = CommonHelper.getEntityProps(formVar.getId());
                    if (formVar.getType().equals("DataObject")){
                        Iterator iter = properties.iterator();
                        while (iter.hasNext()) {
                            PropertyBasicInfo basicInfo = (PropertyBasicInfo) iter.next();
                            String optValue = formVar.getId() + "." + basicInfo.getMid();
                            String optText = "[a主表]" +  basicInfo.getName();
                            if ("mBizId".equals(basicInfo.getMid())){
                                optText = "[a主表]业务主键";
                            }
                            basicInfo.getEditorType();
                            condition = condition.replace("#{"+optValue+"}", "{"+optText+"}");
                        }
                        // Because the source loop runs first, date references of a source
                        // main-table variable get labels here; a target variable's date references
                        // are handled in the target loop only when their ids differ.
                        condition = condition.replace("#{"+formVar.getId()+".createDate}", "[创建时间]");
                        condition = condition.replace("#{"+formVar.getId()+".lastModifyDate}", "[修改时间]");

                    }else{
                        Iterator iter = properties.iterator();
                        while (iter.hasNext()) {
                            PropertyBasicInfo basicInfo = (PropertyBasicInfo) iter.next();
                            String optValue = formVar.getId() + "." + basicInfo.getMid();
                            basicInfo.getEditorType();
                            String optText ;
                            if (formVar.getId().endsWith("AllListVar") && !formVar.getId().endsWith("RAllListVar")){
                                optText = "[a重复表]" +  basicInfo.getName();
                            }else{
                                optText = "[a重复节]" + basicInfo.getName();
                            }

                            // The braced repeating-table form is handled before the bare form so
                            // the label is not wrapped in a second pair of braces.
                            String str = "{[" + optValue + "]}" ;
                            while (condition.indexOf(str) >= 0){
                                condition = condition.replace(str, "{"+optText+"}");
                            }
                            String str2 = "[" + optValue + "]" ;
                            while (condition.indexOf(str2) >= 0){
                                condition = condition.replace(str2, "{"+optText+"}");
                            }
                        }
                    }


                }

                // 目标表单替换
                FormContentHelper helper = new FormContentHelper();
                FormModel model_b = null;
                // Without a target FTID, target references stay in stored syntax.
                if (targetFormFtid != null && !targetFormFtid.isEmpty()){
                    model_b = helper.parseDocument(formStore.getFormModelByFTID(targetFormFtid), true);
                }

                if(model_b != null){
                    List<FormVariable> b_formVars = model_b.getFormVariables();
                    for (FormVariable formVar : b_formVars) {
                        List properties = formStore.getEntityPropsByName(formVar.getEntity());
                        if (formVar.getType().equals("DataObject")){
                            Iterator iter = properties.iterator();
                            while (iter.hasNext()) {
                                PropertyBasicInfo basicInfo = (PropertyBasicInfo) iter.next();
                                String optValue = formVar.getId() + "." + basicInfo.getMid();
                                String optText = "[b主表]" +  basicInfo.getName();
                                if ("mBizId".equals(basicInfo.getMid())){
                                    optText = "[b主表]业务主键";
                                }
                                basicInfo.getEditorType();
                                condition = condition.replace("#{"+optValue+"}", "{"+optText+"}");
                            }
                            condition = condition.replace("#{"+formVar.getId()+".createDate}", "[创建时间]");
                            condition = condition.replace("#{"+formVar.getId()+".lastModifyDate}", "[修改时间]");

                        }else{
                            Iterator iter = properties.iterator();
                            while (iter.hasNext()) {
                                PropertyBasicInfo basicInfo = (PropertyBasicInfo) iter.next();
                                String optValue = formVar.getId() + "." + basicInfo.getMid();
                                basicInfo.getEditorType();
                                String optText ;
                                if (formVar.getId().endsWith("AllListVar") && !formVar.getId().endsWith("RAllListVar")){
                                    optText = "[b重复表]" +  basicInfo.getName();
                                }else{
                                    optText = "[b重复节]" + basicInfo.getName();
                                }

                                String str = "{[" + optValue + "]}" ;
                                while (condition.indexOf(str) >= 0){
                                    condition = condition.replace(str, "{"+optText+"}");
                                }
                                String str2 = "[" + optValue + "]" ;
                                while (condition.indexOf(str2) >= 0){
                                    condition = condition.replace(str2, "{"+optText+"}");
                                }
                            }
                        }
                    }
                }

                condition = Formula.convertValueToText(condition);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if(condition == null){
            condition = "";
        }

        // Applied outside the try so these process-field references get their labels even when
        // earlier steps failed; they match the entries loadTargetForm appends.
        condition = condition.replace("[m_ptitle]", "{[主表]流程标题}");
        condition = condition.replace("[m_pRelaDoc]", "{[主表]流程关联文档}");

        return condition;
    }

    /**
     * Ajax endpoint: converts the posted display-text condition to stored syntax against the
     * newest version of the target form and writes {"conditionText":...,"conditionVal":...}
     * straight to the response, without returning a view name.
     */
    public void outToIn() throws Exception {
        DataService ds = (DataService) MFormContext.getService("DataService");
        String condition=request.getParameter("condition");
        String targetFormId = request.getParameter("targetFormId");

        String sql = "select m_ftid from mf_tmpl_form where m_id='" + escapeSql(targetFormId) + "' and m_created_date = (select max(m_created_date) from mf_tmpl_form where m_id='" + escapeSql(targetFormId) + "')";
        // A missing target yields a null FTID; convertTextToValue then skips the target-form
        // replacements.
        String targetFormFtid = (String) ds.querySqlValue(sql, null, null);

        String conditionVal = convertTextToValue(condition,targetFormFtid);

        StringBuffer strBuffer = new StringBuffer();
        strBuffer.append("{\"conditionText\":\"");
        // String.valueOf turns a missing condition into the text "null"; both values pass through
        // jsonEscape so quotes and control characters cannot end the JSON string early.
        strBuffer.append(jsonEscape(String.valueOf(condition)));
        strBuffer.append("\",\"conditionVal\":\"");
        strBuffer.append(jsonEscape(conditionVal));
        strBuffer.append("\"}");
        // The content type with its charset is set before getWriter is obtained, which is required
        // for the writer to use UTF-8.
        response.setContentType("text/plain;charset=UTF-8");
        response.getWriter().write(strBuffer.toString());
    }

    // 转义JSON字符串常量中的特殊字符
    private static String jsonEscape(String value) {
        if (value == null) {
            return "";
        }
        // Sixteen extra characters of capacity leave room for a few escapes before the builder has
        // to grow.
        StringBuilder sb = new StringBuilder(value.length() + 16);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                default:
                    if (c < 0x20 || c == '<' || c == '>' || c == '&' || c == '\u2028' || c == '\u2029') {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        return sb.toString();
    }

    // 转义SQL字符串常量中的单引号
    private static String escapeSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }
}
