/*
 * Serves the statistics designer's HTTP requests. It reads request parameters and calls
 * StatisticService to load or save statistic models, measures, dimensions, dimension items and
 * subitems, then either returns a view name after setting request attributes or writes a plain
 * string or JSON text straight to the response. Handlers that show or save conditions first
 * resolve the form's latest template through getLatestFTIDByFDID and parse it into a FormModel,
 * falling back to the session's model when no template id is found. expressionToVal and
 * dynamicCondititonToVal use that model to turn display placeholders into stored field references;
 * the latter also uses the paired label and value arrays held as fields. Each kind of object has
 * one save method, switched by a type parameter of "add" or "edit", and the toAdd methods issue
 * the new ids as UUIDs.
 */
package com.gallarel.statistic.admin.action;

import com.gallarel.client.foundation.common.CommonUtil;
import com.gallarel.form.admin.common.action.BaseAction;
import com.gallarel.form.admin.custom.helper.CommonHelper;
import com.gallarel.form.admin.custom.queryset.action.QueryAction;
import com.gallarel.form.admin.custom.queryset.model.QueryModel;
import com.gallarel.form.admin.custom.trigger.model.Formula;
import com.gallarel.form.admin.entity.model.EntityProperty;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.designer.action.ActionConstants;
import com.gallarel.form.engine.foundation.FormStore;
import com.gallarel.form.model.PropertyBasicInfo;
import com.gallarel.form.model.config.FormContentHelper;
import com.gallarel.form.model.form.FormModel;
import com.gallarel.form.model.form.FormVariable;
import com.gallarel.statistic.admin.model.Dimension;
import com.gallarel.statistic.admin.model.DimensionItem;
import com.gallarel.statistic.admin.model.DimensionSubitem;
import com.gallarel.statistic.admin.model.Measure;
import com.gallarel.statistic.admin.model.StatisticsDiagram;
import com.gallarel.statistic.admin.model.StatisticsType;
import com.gallarel.statistic.admin.service.StatisticService;
import com.opensymphony.xwork2.ActionContext;

import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Resource;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

/**
 * Spring controller in prototype scope, so each lookup yields a fresh instance; request and
 * response come from BaseAction and are used by the handlers.
 */
@Controller
@Scope("prototype")
public class StatisticAction extends BaseAction{
	
	//系统常量数据
	private String[] dateVarArray = new String[] { "系统日期", "系统日期时间", "系统时间",
			"本周初日期", "本周末日期", "本月初日期", "本月末日期", "本季度初日期", "本季度末日期", "本年初日期",
			"本年末日期", "上周初日期", "上周末日期", "上月初日期", "上月末日期", "上季度初日期",
			"上季度末日期", "上年初日期", "上年末日期", "本年", "本月", "本日" };
	/**
	 * Display labels of current-user variables; dynamicCondititonToVal pairs each one by index
	 * with orgVarArrayVal, so both arrays must keep the same order and the value array must be at
	 * least as long.
	 */
	private String[] orgVarArray = new String[] {
		"当前用户编码", "当前用户名称", "当前用户部门编码", "当前用户部门名称", "当前用户机构编码", "当前用户机构名称", };
	/**
	 * Stored names for orgVarArray, matched by position: the label at index 0 maps to loger_id,
	 * the one at index 2 to loger_deptId, and so on.
	 */
	private String[] orgVarArrayVal = {"loger_id", "loger_name", "loger_deptId", "loger_deptName", "loger_orgId", "loger_orgName"};

	/**
	 * Stored names for dateVarArray, matched by position; both arrays hold 22 entries, and
	 * inserting into one without the other shifts every later mapping.
	 */
	private String[] dateVarArrayVal = new String[] { "system_date",
			"system_date_time", "system_time", "currentWeek_begin_date",
			"currentWeek_end_date", "currentMonth_begin_date",
			"currentMonth_end_date", "currentQuarter_begin_date",
			"currentQuarter_end_date", "currentYear_begin_date",
			"currentYear_end_date", "lastWeek_begin_date",
			"lastWeek_end_date", "lastMonth_begin_date", "lastMonth_end_date",
			"lastQuarter_begin_date", "lastQuarter_end_date",
			"lastYear_begin_date", "lastYear_end_date", "currentYear",
			"currentMonth", "currentDay" };
	
	/**
	 * Injected by Spring; every save and delete below goes through it.
	 */
	@Resource
	StatisticService statisticService;
	/**
	 * Returns the result name for the statistics main page; no data is prepared here.
	 */
	public String statisticMain(){
		return "statisticMain";
	}
	/**
	 * Prepares the content page. The form model comes from the latest template of formId, or from
	 * the session when the service returns a blank template id; if parsing fails, the error is
	 * printed and model stays null. For type 1 the page also gets the diagram, its expression
	 * rendered as display text, the id of its first dimension, that dimension's items and the
	 * diagram's measures.
	 */
	public String statisticContent(){
		FormContentHelper helper = new FormContentHelper();
		FormStore formStore = ((FormStore) MFormContext.getService("matrixFormStore"));
		
		//获取formId
		String formId = request.getParameter("formId");
		String ftId = statisticService.getLatestFTIDByFDID(formId);
		FormModel model = null;
		if ((ftId != null) && (ftId.trim().length() > 0))
			try {
				model = helper.parseDocument(formStore.getFormModelByFTID(ftId), true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		else {
			Map curSession = ActionContext.getContext().getSession();
			model = (FormModel) curSession.get(ActionConstants.FORM_MODEL);
		}
		// The form's data sources are needed by convertValueToText to render stored values as
		// labels.
		Map<String, List> datasources = CommonHelper.getFormDataSource(model);
		
		String diagramId = request.getParameter("mBizId");
		// The type parameter reuses the ftId variable because the template id is no longer needed
		// at this point; a missing or non-numeric type throws NumberFormatException.
		ftId = request.getParameter("type");
		int type = Integer.parseInt(ftId);
		if(type==1){
			StatisticsDiagram statisticsDiagram = statisticService.getDiagramModel(diagramId);
			request.setAttribute("StatisticsDiagram", statisticsDiagram);
			
			//获取表达式
			String expressionsId = statisticsDiagram.getExpressionsId();
			// Stored expressions hold field references; this renders them as the text the editor
			// shows, which saveStatisticDiagram turns back with convertTextToValue.
			String expressionsName = QueryModel.convertValueToText(expressionsId, model, datasources);
			request.setAttribute("expressionsName", expressionsName);
			
			//获取维度
			List<Dimension> dimensionList = statisticService.getDimensionList(null, diagramId);
			// Only the first dimension of the diagram is shown; the diagram must have at least
			// one, since get(0) on an empty list throws.
			Dimension dimension = dimensionList.get(0);
			String dimensionId = dimension.getId();
			request.setAttribute("dimensionId", dimensionId);
			
			//获取维度项
			List<DimensionItem> dimensionItemList = statisticService.getDimensionItemList(dimensionId);
			if (dimensionItemList != null && dimensionItemList.size()>0){
				// Builds two outputs in one pass: a single-quoted array literal for the page
				// script and a comma-joined id list. For items A named x and B named y they become
				// [{'id':'A','name':'x'},{'id':'B','name':'y'}] and A,B.
				StringBuffer dimensionItemIds = new StringBuffer();
				StringBuffer strItem = new StringBuffer();
				strItem.append("[");
				for(DimensionItem dimensionItem : dimensionItemList){
					strItem.append("{'id':'" + dimensionItem.getId() + "',");
					strItem.append("'name':'" + dimensionItem.getName() + "'},");
					dimensionItemIds.append(dimensionItem.getId() + ",");
				}
				// The list is non-empty in this branch, so the last character is the comma after
				// the final entry and removing it closes the literal properly.
				strItem.deleteCharAt(strItem.length()-1);
				strItem.append("]");
				request.setAttribute("dimensionItem", strItem.toString());
				dimensionItemIds.deleteCharAt(dimensionItemIds.length()-1);
				request.setAttribute("dimensionItemIds", dimensionItemIds.toString());
			}else{
				// With no items, dimensionItemIds is not set at all, so the page sees null for it
				// while dimensionItem is an empty string.
				request.setAttribute("dimensionItem", "");
			}
			
			StringBuffer str = new StringBuffer();
			str.append("[");
			List<Measure> list = statisticService.getMeasureByDiagramId(diagramId);
			if(list!=null&&list.size()>0){
				for(Measure measure : list){
					// Null measures are skipped so they leave no entry in the array.
					if(measure!=null){
						str.append("{'id':'" + measure.getId() + "',");
						str.append("'name':'" + measure.getName() + "'},");
					}
				}
				// Removes the comma left by the last appended measure before the bracket closes.
				str.deleteCharAt(str.length()-1);
				str.append("]");
				request.setAttribute("measure", str.toString());
			}else{
				// An empty string rather than an empty array tells the page there are no measures.
				request.setAttribute("measure", "");
			}
		}
		return "statisticContent";
	}
	/**
	 * Writes the statistics of a template as a JSON array of objects with mBizId, name and type,
	 * looking the name up per entry from its id and type. Writes {"data":"none"} for an empty list
	 * and nothing at all when templateId is missing or blank.
	 */
	public void getStatisticList(){
		String templateId = request.getParameter("templateId");
		if(templateId!=null && templateId.trim().length()>0){
			List<StatisticsType> list = statisticService.getStatisicList(templateId);
			//查询出统计的名称最好以json进行传值
			
			PrintWriter out;
			try {
				out = response.getWriter();
				if((list!=null)&&(list.size()>0)){
					List toList = new ArrayList();
					for(int i=0;i<list.size();i++){
						Map<String,String> map = new HashMap<String,String>();
						StatisticsType statisticsType = list.get(i);
						String mBizId = statisticsType.getmBizId();
						int type = statisticsType.getType();
						String name = statisticService.getStatisticName(mBizId, type);
						map.put("mBizId", mBizId);
						map.put("name", name);
						// The type goes out as a string, so 2 is sent as "2".
						map.put("type", type+"");
						toList.add(map);
					}
					JSONArray jsonArray = JSONArray.fromObject(toList);  
					out.write(jsonArray.toString());
				}else{
					out.write("{\"data\":\"none\"}");
				}
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Creates a statistic model once the service accepts its name: a dimension is created for the
	 * returned id and "true" is written; otherwise "false" is written. The type parameter must
	 * parse as an integer, and a NumberFormatException is not caught here since only IOException
	 * is.
	 */
	public void createStatisticModel(){
		try {
			PrintWriter out = response.getWriter();
			String name = request.getParameter("name");
			String flag = statisticService.validataStatisticModel(name);
			if(flag=="true"){
				String description = request.getParameter("description");
				int type = Integer.parseInt(request.getParameter("type"));
				String templateId = request.getParameter("templateId");
				String formId=request.getParameter("formId");
				// The returned id links the dimension created on the next line to this model.
				String id = statisticService.createStatisticModel("", name, type, templateId, description,formId);
				statisticService.createDimension(id);
				out.write("true");
				out.close();
			}else{
				out.write("false");
				out.close();
			}
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	/**
	 * Deletes a diagram and writes back whatever flag string the service returns.
	 */
	public void deleteStatistic(){
		String diagramId = request.getParameter("diagramId");
		String flag = statisticService.deleteStatistic(diagramId);
		try {
			PrintWriter out = response.getWriter();
			out.write(flag);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Lists a template's measures for a grid, optionally narrowed by a name substring. The rows
	 * field of the written JSON object holds the array as a string, not as a nested array.
	 */
	public void getMeasureList(){
		String templateId = request.getParameter("templateId");
		String name = request.getParameter("name");
		// An empty filter means no name restriction; otherwise the clause is appended to the
		// service's query, so a name of O'Neil becomes and name like '%O''Neil%'.
		String filter = "";
		if(name!=null && name.trim().length()>0){
			//单引号转义，防止拼接进查询条件时被注入
			filter = (" and name like '%" + name.replace("'", "''") + "%'");
		}
		List<Measure> measureList = statisticService.getMeasureList(filter, templateId);
		
		StringBuffer str = new StringBuffer();
		str.append("[");
		// Each entry is built as a single-quoted object literal holding id and name.
		for (int i=0; i<measureList.size(); i++) {
			Measure measure = measureList.get(i);
			str.append("{'id':'" + measure.getId());
			str.append("',");
			str.append("'name':'" + measure.getName());
			if(i==measureList.size()){
				str.append("'}");
			}else{
				str.append("'},");
			}
		}
		str.append("]");
		try {
			PrintWriter out = response.getWriter();
			JSONObject jsonObject = new JSONObject();
			// JSONObject stores the whole literal as one string value, so rows reaches the client
			// as text that holds the array.
			jsonObject.put("rows", str.toString());
			out.write(jsonObject.toString());
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Saves a measure from the editor form. "edit" reloads the stored measure and overwrites its
	 * fields, and "add" builds a new one with the posted id. Measure is null for any other type,
	 * so only these two values work. After the service returns, "true" is written.
	 */
	public void createOrUpdateMeasure(){
		String tableName = request.getParameter("tableName");
		String templateId = request.getParameter("templateId");
		String id = request.getParameter("id");
		String type = request.getParameter("type");
		String name = request.getParameter("name");
		String entityProId = request.getParameter("entityProId");
		// entityProType and computeWay must be integer strings; parseInt throws on null or blank
		// input.
		int entityProType = Integer.parseInt(request.getParameter("entityProType"));
		int computeWay = Integer.parseInt(request.getParameter("computeWay"));
		String resultComputeFormula = request.getParameter("resultComputeFormula");
		String resultFormat = request.getParameter("resultFormat");
		String resultUnit = request.getParameter("resultUnit");
		Measure measure = null;
		if (type.equals("edit")) {
			measure =statisticService.queryMeasure(id);
		} else if (type.equals("add")) {
			measure =  new Measure();
			measure.setId(id);
		}
		measure.setName(name);
		measure.setEntityProId(entityProId);
		// The incoming property type is folded into three codes: 1 stays 1; 2, 3, 4, 5 and 9
		// become 2; 7 becomes 3. Any other value leaves the measure's type as it was, which keeps
		// the stored code when editing.
		if(entityProType==1){
			measure.setEntityProType(1);
		}else if(entityProType==2||entityProType==3||entityProType==4||entityProType==5||entityProType==9){
			measure.setEntityProType(2);
		}else if(entityProType==7){
			measure.setEntityProType(3);
		}
		measure.setComputeWay(computeWay);
		measure.setResultComputeFormula(resultComputeFormula);
		measure.setResultFormat(resultFormat);
		measure.setResultUnit(resultUnit);
		measure.setTableName(tableName);
		measure.setTemplateId(templateId);
		statisticService.saveOrUpdateMeasure(measure, type);
		try {
			PrintWriter out = response.getWriter();
			out.write("true");
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Passes name, id and templateId to the service's name check and writes its flag unchanged.
	 */
	public void validataMeasureName(){
		String id = request.getParameter("id");
		String name = request.getParameter("name");
		String templateId = request.getParameter("templateId");
		String flag = statisticService.validataMeasureName(name,id,templateId);
		try {
			PrintWriter out = response.getWriter();
			out.write(flag);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Deletes measures only when the service's usage check returns "true"; the flag is written
	 * back in either case.
	 */
	public void deleteMeasure(){
		String ids = request.getParameter("ids");
		//1、验证是否被使用
		String flag = statisticService.validataMeasureUse(ids);
		//2、删除度量
		try {
			PrintWriter out = response.getWriter();
			if(flag.equals("true")){//没有被使用
				statisticService.deleteMeasure(ids);
			}
			out.write(flag);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Issues a random UUID for the add form; the add path of createOrUpdateMeasure stores the
	 * posted id as the new measure's id.
	 */
	public String toAddMeasure(){
		String id = UUID.randomUUID().toString();
		request.setAttribute("id", id);
		return "toAddMeasure";
	}
	/**
	 * Loads a measure and its entity property for the edit page. Built-in property names get
	 * Chinese labels: createUser, lastModifyUser, createDate, lastModifyDate and mStatus become
	 * creator, last modifier, creation time, last modification time and process status; other
	 * names pass through unchanged.
	 */
	public String toEditMeasure(){
		String id = request.getParameter("id");
		Measure measure = statisticService.queryMeasure(id);
		
		String entityProId = measure.getEntityProId();
		EntityProperty entityProperty = statisticService.getEntityProById(entityProId);
		String entityProName = entityProperty.getName();
		if(entityProName!=null){
			if(entityProName.trim().equals("createUser")){
				entityProName = "创建人";
			}else if(entityProName.trim().equals("lastModifyUser")){
				entityProName = "最后修改人";
			}else if(entityProName.trim().equals("createDate")){
				entityProName = "创建时间";
			}else if(entityProName.trim().equals("lastModifyDate")){
				entityProName = "最后修改时间";
			}else if(entityProName.trim().equals("mStatus")){
				entityProName = "流程状态";
			}
		}
		Integer entityProType = entityProperty.getType();
		request.setAttribute("entityProType", entityProType);
		request.setAttribute("entityProName", entityProName);
		request.setAttribute("id", id);
		request.setAttribute("measure", measure);
		return "toEditMeasure";
	}
	/**
	 * Writes the table name the service resolves for the entity parameter, as plain text.
	 */
	public void chooseEntityBack(){
		String entity = request.getParameter("entity");
		String tableName = statisticService.getTableName(entity);
		try {
			PrintWriter out = response.getWriter();
			out.write(tableName);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Lists column properties of the entities bound to the form, for picking one as a measure or
	 * item source. Here the model comes only from the latest template, with no session fallback,
	 * and if it can't be parsed nothing is written. The result goes out as a string under rows, as
	 * in getMeasureList.
	 */
	public void getEntityProIdList(){
		String queryName=request.getParameter("name");
		String formId = request.getParameter("formId");
		String toFid  = QueryAction.getLatestFTIDByFDID(formId);
		FormContentHelper helper = new FormContentHelper();
		FormStore formStore = ((FormStore) MFormContext.getService("matrixFormStore"));
		FormModel model = null;
		try {
			model = helper.parseDocument(formStore.getFormModelByFTID(toFid), true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(model==null){
			return;
		}
		List<FormVariable> formVars = model.getFormVariables();
		StringBuffer str = new StringBuffer();
		str.append("[");
		for (FormVariable formVar : formVars) {
			List<PropertyBasicInfo> properties = formStore.getEntityPropsByName(formVar.getEntity());
			Iterator iter = properties.iterator();
			while (iter.hasNext()) {
				PropertyBasicInfo entityProperty = (PropertyBasicInfo)iter.next();
				int isCol = entityProperty.getIsCol();
				// Only properties with isCol equal to 1 are offered.
				if(isCol==1){
					String mid = entityProperty.getMid();
					// Hides bookkeeping columns: lockUser, orgId, uuid, rBizId, cOrder and any mid
					// ending in Id, so deptId is skipped while deptName stays.
					if((mid!=null&&(mid.trim().equals("lockUser")||mid.trim().equals("orgId")||mid.trim().equals("uuid")||mid.trim().equals("rBizId")||mid.trim().equals("cOrder")||mid.endsWith("Id")))){
						continue;
					}
					Integer uiType = entityProperty.getType();
					// Properties of type 6, 8, 10 or 11 are never offered.
					if(uiType.intValue()==6||uiType.intValue()==8||uiType.intValue()==10||uiType.intValue()==11){
						continue;
					}
					String entityProName = entityProperty.getName();
					// With a search term, a property without a name or without the term in its
					// name is dropped; a null term lists everything, and an empty term matches
					// every named property.
					if(queryName!=null&&(entityProName==null||entityProName.indexOf(queryName)==-1)){
						continue;
					}
					// Same label mapping as toEditMeasure, applied after the search, so searching
					// for a Chinese label does not find these built-in fields while searching
					// createUser does.
					if(entityProName!=null){
						if(entityProName.trim().equals("createUser")){
							entityProName = "创建人";
						}else if(entityProName.trim().equals("lastModifyUser")){
							entityProName = "最后修改人";
						}else if(entityProName.trim().equals("createDate")){
							entityProName = "创建时间";
						}else if(entityProName.trim().equals("lastModifyDate")){
							entityProName = "最后修改时间";
						}else if(entityProName.trim().equals("mStatus")){
							entityProName = "流程状态";
						}
					}
					// Each entry carries mid, display name, entity name and the numeric type.
					str.append("{'mid':'" + mid);
					str.append("',");
					str.append("'name':'" + entityProName);
					str.append("',");
					str.append("'entity':'" + formVar.getEntity());
					str.append("',");
					str.append("'type':'" + uiType);
					str.append("'},");
					
				}
			}
		}
		str.append("]");
		try {
			PrintWriter out = response.getWriter();
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("rows", str.toString());
			out.write(jsonObject.toString());
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Lists a diagram's dimensions, optionally filtered by a name substring, in the same
	 * rows-string format as getMeasureList.
	 */
	public void getDimensionList(){
		String diagramId = request.getParameter("diagramId");
		String name = request.getParameter("name");
		String filter = "";
		if(name!=null && name.trim().length()>0){
			//单引号转义，防止拼接进查询条件时被注入
			filter = (" and name like '%" + name.replace("'", "''") + "%'");
		}
		List<Dimension> dimensionList = statisticService.getDimensionList(filter, diagramId);
		
		StringBuffer str = new StringBuffer();
		str.append("[");
		for (int i=0; i<dimensionList.size(); i++) {
			Dimension dimension = dimensionList.get(i);
			str.append("{'id':'" + dimension.getId());
			str.append("',");
			str.append("'name':'" + dimension.getName());
			if(i==dimensionList.size()){
				str.append("'}");
			}else{
				str.append("'},");
			}
		}
		str.append("]");
		try {
			PrintWriter out = response.getWriter();
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("rows", str.toString());
			out.write(jsonObject.toString());
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Issues a UUID for the add-dimension form; createOrUpdateDimension in add mode stores the
	 * posted id.
	 */
	public String toAddDimension(){
		String id = UUID.randomUUID().toString();
		request.setAttribute("id", id);
		return "toAddDimension";
	}
	/**
	 * Loads a dimension for the edit page and echoes its id.
	 */
	public String toEditDimension(){
		String id = request.getParameter("id");
		Dimension dimension = statisticService.queryDimension(id);
		request.setAttribute("id", id);
		request.setAttribute("dimension", dimension);
		return "toEditDimension";
	}
	/**
	 * Saves a dimension by add or edit, like createOrUpdateMeasure; isRestrainCondition must be an
	 * integer string, and the posted diagramId always overwrites the stored one.
	 */
	public void createOrUpdateDimension(){
		String id = request.getParameter("id");
		String type = request.getParameter("type");
		String name = request.getParameter("name");
		String description = request.getParameter("description");
		String diagramId = request.getParameter("diagramId");
		int isRestrainCondition = Integer.parseInt(request.getParameter("isRestrainCondition"));
		Dimension dimension = null;
		if (type.equals("edit")) {
			dimension =statisticService.queryDimension(id);
		} else if (type.equals("add")) {
			dimension =  new Dimension();
			dimension.setId(id);
		}
		dimension.setName(name);
		dimension.setDescription(description);
		dimension.setIsRestrainCondition(isRestrainCondition);
		dimension.setDiagramId(diagramId);
		String flag = statisticService.saveOrUpdateDimension(dimension, type);
		try {
			// reset clears any buffered body, status and headers before writing, so the response
			// holds only the flag; per the servlet API it throws IllegalStateException if the
			// response is already committed.
			response.reset();
			PrintWriter out = response.getWriter();
			out.write(flag);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Passes name and id to the service's dimension name check and writes its flag; unlike the
	 * measure check, no scope id is sent.
	 */
	public void validataDimensionName(){
		String id = request.getParameter("id");
		String name = request.getParameter("name");
		String flag = statisticService.validataDimensionName(name,id);
		try {
			PrintWriter out = response.getWriter();
			out.write(flag);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Deletes the given dimensions and writes no response body.
	 */
	public void deleteDimension(){
		String ids = request.getParameter("ids");
		statisticService.deleteDimension(ids);
	}
	/**
	 * Lists the items of one dimension with name, setupMode and id, in the rows-string format.
	 */
	public void getDimensionItemList(){
		String dimensionId = request.getParameter("dimensionId");
		List<DimensionItem> dimensionItemList = statisticService.getDimensionItemList(dimensionId);
		
		StringBuffer str = new StringBuffer();
		str.append("[");
		for (int i=0; i<dimensionItemList.size(); i++) {
			DimensionItem dimensionItem = dimensionItemList.get(i);
			str.append("{'name':'" + dimensionItem.getName());
			str.append("',");
			str.append("'setupMode':'" + dimensionItem.getSetupMode());
			str.append("',");
			str.append("'id':'" + dimensionItem.getId());
			if(i==dimensionItemList.size()){
				str.append("'}");
			}else{
				str.append("'},");
			}
		}
		str.append("]");
		try {
			PrintWriter out = response.getWriter();
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("rows", str.toString());
			out.write(jsonObject.toString());
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Issues a UUID for the add-item form.
	 */
	public String toAddDimensionItem(){
		String id = UUID.randomUUID().toString();
		request.setAttribute("id", id);
		return "toAddDimensionItem";
	}
	/**
	 * Loads an item and its entity property for the edit page; unlike toEditMeasure, the raw
	 * property name is shown without the label mapping.
	 */
	public String toEditDimensionItem(){
		String id = request.getParameter("id");
		DimensionItem dimensionItem = statisticService.queryDimensionItem(id);
		String entityProId = dimensionItem.getEntityProId();
		EntityProperty entityProperty = statisticService.getEntityProById(entityProId);
		String entityProName = entityProperty.getName();
		Integer entityProType = entityProperty.getType();
		request.setAttribute("entityProType", entityProType);
		request.setAttribute("entityProName", entityProName);
		request.setAttribute("id", id);
		request.setAttribute("dimensionItem", dimensionItem);
		return "toEditDimensionItem";
	}
	/**
	 * Passes name, id and dimensionId to the service's item name check and writes its flag.
	 */
	public void validataDimensionItemName(){
		String id = request.getParameter("id");
		String name = request.getParameter("name");
		String dimensionId = request.getParameter("dimensionId");
		String flag = statisticService.validataDimensionItemName(name, id, dimensionId);
		try {
			PrintWriter out = response.getWriter();
			out.write(flag);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Saves a dimension item by add or edit. The item is created or loaded first because every
	 * later step sets a field on it. entityProType, setupMode and isStatisticsItem must be integer
	 * strings; the three interval parameters are optional.
	 */
	public void createOrUpdateDimensionItem(){
		DimensionItem dimensionItem = null;
		String id = request.getParameter("id");
		String type = request.getParameter("type");
		if (type.equals("edit")) {
			dimensionItem =statisticService.queryDimensionItem(id);
		} else if (type.equals("add")) {
			dimensionItem =  new DimensionItem();
			dimensionItem.setId(id);
		}
		String tableName = request.getParameter("tableName");
		dimensionItem.setTableName(tableName);
		
		String name = request.getParameter("name");
		dimensionItem.setName(name);
		
		String entityProId = request.getParameter("entityProId");
		dimensionItem.setEntityProId(entityProId);
		
		Integer entityProType = Integer.parseInt(request.getParameter("entityProType"));
		// Same folding as in createOrUpdateMeasure: 1 stays; 2, 3, 4, 5 and 9 become 2; 7 becomes
		// 3; other values leave the item's type unchanged.
		if(entityProType==1){
			dimensionItem.setEntityProType(entityProType);
		}else if(entityProType==2||entityProType==3||entityProType==4||entityProType==5||entityProType==9){
			entityProType = 2;
			dimensionItem.setEntityProType(entityProType);
		}else if(entityProType==7){
			entityProType = 3;
			dimensionItem.setEntityProType(entityProType);
		}
		
		Integer setupMode = Integer.parseInt(request.getParameter("setupMode"));
		dimensionItem.setSetupMode(setupMode);
		
		Integer isStatisticsItem = Integer.parseInt(request.getParameter("isStatisticsItem"));
		dimensionItem.setIsStatisticsItem(isStatisticsItem);
		
		String dimensionId = request.getParameter("dimensionId");
		dimensionItem.setDimensionId(dimensionId);
		
		String numberIntervalStr = request.getParameter("numberInterval");
		String dateIntervalStr = request.getParameter("dateInterval");
		String dayCountStr = request.getParameter("dayCount");
		
		// A blank or missing interval stores 0, so numberInterval 2.5 is stored as 2.5 while an
		// empty value yields 0.0.
		Double numberInterval = 0.0;
		Integer dateInterval = 0;
		Integer dayCount = 0;
		
		if(numberIntervalStr!=null&&numberIntervalStr.trim().length()>0){
			numberInterval = Double.parseDouble(numberIntervalStr);
		}
		dimensionItem.setNumberInterval(numberInterval);
		
		if(dateIntervalStr!=null&&dateIntervalStr.trim().length()>0){
			dateInterval = Integer.parseInt(dateIntervalStr);
		}
		dimensionItem.setDateInterval(dateInterval);
		
		if(dayCountStr!=null&&dayCountStr.trim().length()>0){
			dayCount = Integer.parseInt(dayCountStr);
		}
		dimensionItem.setDayCount(dayCount);
		
		// The service result is written back unchanged.
		String flag = statisticService.saveOrUpdateDimensionItem(dimensionItem, type);
		try {
			PrintWriter out = response.getWriter();
			out.write(flag);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Hands the dimensionItemIds parameter to the service and writes back its flag.
	 */
	public void updateDimensionItemIndex(){
		String dimensionItemIds = request.getParameter("dimensionItemIds");
		request.getParameter("dimensionId");
		String flag = statisticService.updateDimensionItemIndex(dimensionItemIds);
		try {
			PrintWriter out = response.getWriter();
			out.write(flag);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Deletes the given items and writes no response body.
	 */
	public void deleteDimensionItem(){
		String ids = request.getParameter("ids");
		statisticService.deleteDimensionItem(ids);
	}
	/**
	 * Issues a UUID for the add-subitem form.
	 */
	public String toAddDimensionSubitem(){
		String id = UUID.randomUUID().toString();
		request.setAttribute("id", id);
		return "toAddDimensionSubitem";
	}
	/**
	 * Loads a subitem for the edit page and echoes its id.
	 */
	public String toEditDimensionSubitem(){
		String id = request.getParameter("id");
		DimensionSubitem dimensionSubitem = statisticService.queryDimensionSubitem(id);
		request.setAttribute("dimensionSubitem", dimensionSubitem);
		request.setAttribute("id", id);
		return "toEditDimensionSubitem";
	}
	/**
	 * Passes name and id to the service's subitem name check and writes its flag.
	 */
	public void validataDimensionSubitemName(){
		String id = request.getParameter("id");
		String name = request.getParameter("name");
		String flag = statisticService.validataDimensionSubitemName(name, id);
		try {
			PrintWriter out = response.getWriter();
			out.write(flag);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Saves a subitem's name, description and parent item by add or edit. Any exception is printed
	 * and leaves the response without a body.
	 */
	public void saveOrUpdateDimensionSubitem(){
		DimensionSubitem dimensionSubitem = null;
		try{
			String id = request.getParameter("id");
			String name = request.getParameter("name");
			String type = request.getParameter("type");
			String description = request.getParameter("description");
			String dimensionItemId = request.getParameter("dimensionItemId");
			if (type.equals("edit")) {
				dimensionSubitem =statisticService.queryDimensionSubitem(id);
			} else if (type.equals("add")) {
				dimensionSubitem =  new DimensionSubitem();
				dimensionSubitem.setId(id);
			}
			dimensionSubitem.setName(name);
			dimensionSubitem.setDescription(description);
			dimensionSubitem.setDimensionItemId(dimensionItemId);
			// Formatting and parsing back with a second-precision pattern drops the milliseconds,
			// so 12:00:05.734 is stored as 12:00:05; the created date is set on every save, edits
			// included.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
			String date = sdf.format(new Date());
			dimensionSubitem.setCreatedDate(sdf.parse(date));
			String flag = statisticService.saveOrUpdateDimensionSubitem(dimensionSubitem, type);
			PrintWriter out = response.getWriter();
			out.write(flag);
			out.close();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	public void deleteDimensionSubitem(){
		String ids = request.getParameter("ids");
		String flag = statisticService.deleteDimensionSubitem(ids);
		try {
			PrintWriter out = response.getWriter();
			out.write(flag);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Stores a subitem's condition in two forms: the display text as posted and the id form
	 * converted to field references. The subitem must already exist, and the type parameter is
	 * only passed through to the service.
	 */
	public void saveSubitemCondition(){
		String type = request.getParameter("type");
		String id = request.getParameter("selectSubitemId");
		DimensionSubitem dimensionSubitem = statisticService.queryDimensionSubitem(id);
		String subitemCondition = request.getParameter("subitemCondition");
		dimensionSubitem.setSubitemCondition(subitemCondition);
		
		//子项条件由显示的转换成值再存入
		String formId = request.getParameter("formId");
		String ftId = statisticService.getLatestFTIDByFDID(formId);
		String subitemConditionId = request.getParameter("subitemConditionId");
		// Conversion uses the form's latest template; if it fails, expressionToVal throws a
		// RuntimeException and the save below is not reached.
		String subitemConditionIdToVal = expressionToVal(subitemConditionId, ftId);
		
		dimensionSubitem.setSubitemConditionId(subitemConditionIdToVal);
		String flag = statisticService.saveOrUpdateDimensionSubitem(dimensionSubitem, type);
		try {
			PrintWriter out = response.getWriter();
			out.write(flag);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Lists the subitems of one dimension item with name, condition text, converted condition and
	 * id, in the rows-string format.
	 */
	public void getDimensionSubitemList(){
		String dimensionItemId = request.getParameter("dimensionItemId");
		List<DimensionSubitem> dimensionSubitemList = statisticService.getDimensionSubitemList(dimensionItemId);
		
		StringBuffer str = new StringBuffer();
		str.append("[");
		for (int i=0; i<dimensionSubitemList.size(); i++) {
			DimensionSubitem dimensionSubitem = dimensionSubitemList.get(i);
			String subitemCondition = dimensionSubitem.getSubitemCondition();
			// A blank condition is shown as 无 (none).
			if(subitemCondition==null||subitemCondition.trim().equals("")){
				subitemCondition = "无";
			}
			str.append("{'name':'" + dimensionSubitem.getName());
			str.append("',");
			str.append("'subitemCondition':\"" + subitemCondition);
			str.append("\",");
			str.append("'subitemConditionId':\"" + dimensionSubitem.getSubitemConditionId());
			str.append("\",");
			str.append("'id':'" + dimensionSubitem.getId());
			if(i==dimensionSubitemList.size()){
				str.append("'}");
			}else{
				str.append("'},");
			}
		}
		str.append("]");
		try {
			PrintWriter out = response.getWriter();
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("rows", str.toString());
			out.write(jsonObject.toString());
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Passes the lastUuid and nextUuid parameters to the service and writes no response body.
	 */
	public void moveDimensionSubitem(){
		String lastUuid = request.getParameter("lastUuid");
		String nextUuid = request.getParameter("nextUuid");
		statisticService.moveDimensionSubitem(lastUuid, nextUuid);
	}
	/**
	 * Updates an existing diagram from the design page. The diagram is loaded first, so fields
	 * this method does not set keep their stored values. Expression and dynamic condition ids are
	 * converted to stored form against the latest template, and type, colorStyle and isEnable must
	 * be integer strings. The update's flag is written back.
	 */
	public void saveStatisticDiagram(){
		//获取图表ID
		String diagramId = request.getParameter("diagramId");
		
		//根据diagramId查找出图表对象(初始化)
		StatisticsDiagram diagramModel = statisticService.getDiagramModel(diagramId);
		String alias = request.getParameter("alias");
		String name = request.getParameter("name");
		String description = request.getParameter("description");
		String expressions = request.getParameter("expressions");
		String expressionsId = request.getParameter("expressionsId");
		FormContentHelper helper = new FormContentHelper();
		FormStore formStore = ((FormStore) MFormContext.getService("matrixFormStore"));
		String formId = request.getParameter("formId");
		String ftId = statisticService.getLatestFTIDByFDID(formId);
		FormModel model = null;
		if ((ftId != null) && (ftId.trim().length() > 0))
			try {
				model = helper.parseDocument(formStore.getFormModelByFTID(ftId), true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		else {
			Map curSession = ActionContext.getContext().getSession();
			model = (FormModel) curSession.get(ActionConstants.FORM_MODEL);
		}
		Map<String,List> datasources = CommonHelper.getFormDataSource(model);
		// Converts the posted expression from display text to stored values using the form's data
		// sources; statisticContent converts it back with convertValueToText when showing the
		// diagram.
		String convertTextToValue = QueryModel.convertTextToValue(expressionsId, model, datasources);
		String dynamicCondititon = request.getParameter("dynamicCondititon");
		String dynamicCondititonId = request.getParameter("dynamicCondititonId");
		String measureIds = request.getParameter("measureIds");
		Integer type = Integer.parseInt(request.getParameter("type"));
		Integer colorStyle = Integer.parseInt(request.getParameter("colorStyle"));
		Integer isEnable = Integer.parseInt(request.getParameter("isEnable"));
		//updateDiagiam
		diagramModel.setAlias(alias);
		diagramModel.setName(name);
		diagramModel.setDescription(description);
		diagramModel.setExpressions(expressions);
		diagramModel.setExpressionsId(convertTextToValue);
		diagramModel.setDynamicCondititon(dynamicCondititon);
		// Dynamic conditions use their own converter, which emits bare field paths and stored user
		// and date variable names instead of #{...} references.
		diagramModel.setDynamicCondititonId(dynamicCondititonToVal(dynamicCondititonId, ftId));
		diagramModel.setType(type);
		diagramModel.setColorStyle(colorStyle);
		diagramModel.setIsEnable(isEnable);
		String authority = request.getParameter("authority");
	    String authId = request.getParameter("authId");
	    // A blank authority defaults to 组织机构 (organization), and a blank authId to the
	    // organization root's auth id.
	    if((authority==null)||(authority.equals(""))){
	    	authority = "组织机构";
	    }
	    if((authId==null)||(authId.equals(""))){
	    	authId = CommonUtil.getOrgRootAuthId();
	    }
	    diagramModel.setAuthority(authority);
	    diagramModel.setAuthId(authId);
		String flag = statisticService.updateDiagiam(diagramModel);
		
		//updateMeasureDiagram
		if(measureIds!=null&&!measureIds.trim().equals("")){
			// A blank measureIds makes no call, so this request leaves the diagram's measure links
			// as they were.
			statisticService.saveMeasureDiagram(measureIds,diagramId);
		}
		try {
			PrintWriter out = response.getWriter();
			out.write(flag);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Turns a condition's display placeholders into field references. Each form field is matched
	 * by its label: main-table fields as {[主表]label}, repeating-table and repeating-section fields
	 * as {[重复表]label} or {[重复节]label}, each replaced by #{variableId.mid}. A variable main with
	 * property mid amount labelled 金额 turns {[主表]金额} into #{main.amount}. System text is then
	 * converted by Formula and the four record fields become bare names. A null condition is
	 * returned unchanged.
	 */
	private String expressionToVal(String condition, String toFid){
		if (condition != null) {
			try {
				FormContentHelper helper = new FormContentHelper();
				FormStore formStore = ((FormStore) MFormContext.getService("matrixFormStore"));
				FormModel model = null;
				if ((toFid != null) && (toFid.trim().length() > 0))
					model = helper.parseDocument(formStore.getFormModelByFTID(toFid), true);
				else {
					Map curSession = ActionContext.getContext().getSession();
					model = (FormModel) curSession.get(ActionConstants.FORM_MODEL);
				}
				// A form without a model has no fields to convert; the system fields below still are.
				List<FormVariable> formVars = model != null ? model.getFormVariables() : new ArrayList<FormVariable>();
				for (FormVariable formInfo : formVars) {
					List properties = formStore.getEntityPropsByName(formInfo.getEntity());
					// Variables of type DataObject are treated as the main table; every other type
					// is treated as repeating content and checked under both prefixes.
					if (formInfo.getType().equals("DataObject")) {
						Iterator iter = properties.iterator();
						while (iter.hasNext()) {
							PropertyBasicInfo basicInfo = (PropertyBasicInfo)iter.next();
							
							String optValue = null;
							// For ui types 23 to 26 the reference gets an Id suffix, so mid dept
							// of variable main becomes #{main.deptId}.
							if ((23 == basicInfo.getUiType()) || (24 == basicInfo.getUiType()) || 
							  (25 == basicInfo.getUiType()) || (26 == basicInfo.getUiType())) {
							  optValue = formInfo.getId() + "." + basicInfo.getMid() + "Id";
							}
							else {
							  optValue = formInfo.getId() + "." + basicInfo.getMid();
							}
							String optText = "[主表]" + basicInfo.getName();
							String type = basicInfo.getEditorType();
							String reg = "{" + optText + "}";
							String replaceStr = "#{" + optValue + "}";
							
							// String.replace swaps every occurrence, so a field used several times
							// is converted in one pass.
							condition = condition.replace(reg, replaceStr);
						}
					} else {
						Iterator iter = properties.iterator();
						while (iter.hasNext()) {
							PropertyBasicInfo basicInfo = (PropertyBasicInfo)iter.next();
							String optValue = null;
							if ((23 == basicInfo.getUiType()) || (24 == basicInfo.getUiType()) || 
							  (25 == basicInfo.getUiType()) || (26 == basicInfo.getUiType())) {
							  optValue = formInfo.getId() + "." + basicInfo.getMid() + "Id";
							}
							else {
							  optValue = formInfo.getId() + "." + basicInfo.getMid();
							}
							
							String type = basicInfo.getEditorType();
							String optText = "[重复表]" + basicInfo.getName();
							String reg = "{" + optText + "}";
							String replaceStr = "#{" + optValue + "}";
							
							condition = condition.replace(reg, replaceStr);
							optText = "[重复节]" + basicInfo.getName();
							reg = "{" + optText + "}";
							replaceStr = "#{" + optValue + "}";
							
							condition = condition.replace(reg, replaceStr);
						}
					}
				}
			} catch (Exception e) {
				// Rethrowing makes the caller stop before saving, so a condition that failed
				// conversion is not stored.
				e.printStackTrace();
				throw new RuntimeException(e);
			}

			//系统属性
			condition = Formula.convertSysText2Value(condition);

			//将创建人等四个属性特殊处理
			condition = condition.replace("{[主表]记录创建人}", "createUser");
			// These four record fields are matched after the form fields and the system text, so
			// only occurrences left by those passes reach these replacements.
			condition = condition.replace("{[主表]记录最后修改人}", "lastModifyUser");
			condition = condition.replace("{[主表]记录创建时间}", "createDate");
			condition = condition.replace("{[主表]记录最后修改时间}", "lastModifyDate");
		}
		return condition;
		
	}
	/**
	 * Converts a dynamic condition's placeholders into stored form. Unlike expressionToVal, a
	 * placeholder matches only with a trailing comma and becomes the bare path plus that comma, so
	 * {[主表]金额}, turns into main.amount, with no #{}. Bracketed current-user and date labels are
	 * then swapped for their stored names by position in the field arrays, and the four record
	 * fields become bare names. A null condition is returned unchanged; lookup failures become a
	 * RuntimeException.
	 */
	private String dynamicCondititonToVal(String condition, String toFid){
		if (condition != null) {
			try {
				FormContentHelper helper = new FormContentHelper();
				FormStore formStore = ((FormStore) MFormContext.getService("matrixFormStore"));
				FormModel model = null;
				if ((toFid != null) && (toFid.trim().length() > 0))
					model = helper.parseDocument(formStore.getFormModelByFTID(toFid), true);
				else {
					Map curSession = ActionContext.getContext().getSession();
					model = (FormModel) curSession.get(ActionConstants.FORM_MODEL);
				}
				// A form without a model has no fields to convert; the system fields below still are.
				List<FormVariable> formVars = model != null ? model.getFormVariables() : new ArrayList<FormVariable>();
				for (FormVariable formInfo : formVars) {
					List properties = formStore.getEntityPropsByName(formInfo.getEntity());
					if (formInfo.getType().equals("DataObject")) {
						Iterator iter = properties.iterator();
						while (iter.hasNext()) {
							PropertyBasicInfo basicInfo = (PropertyBasicInfo)iter.next();
							
							String optValue = null;
							if ((23 == basicInfo.getUiType()) || (24 == basicInfo.getUiType()) || 
							  (25 == basicInfo.getUiType()) || (26 == basicInfo.getUiType())) {
							  optValue = formInfo.getId() + "." + basicInfo.getMid() + "Id";
							} else {
							  optValue = formInfo.getId() + "." + basicInfo.getMid();
							}
							String optText = "[主表]" + basicInfo.getName();
							String type = basicInfo.getEditorType();
							// The trailing comma is part of the match, so a placeholder at the
							// very end of the condition with no comma after it stays as display
							// text.
							String reg = "{" + optText + "},";
							String replaceStr = optValue + ",";
							
							condition = condition.replace(reg, replaceStr);
							// Fields outside ui types 23 to 26 stop after the first replacement;
							// those types go on to a second replacement using the plain mid.
							if ((23 != basicInfo.getUiType())
									&& (24 != basicInfo.getUiType())
									&& (25 != basicInfo.getUiType())
									&& (26 != basicInfo.getUiType())) {
								continue;
							}
							optValue = formInfo.getId() + "." + basicInfo.getMid();
							optText = "[主表]" + basicInfo.getName();
							type = basicInfo.getEditorType();
							reg = "{" + optText + "},";
							replaceStr = optValue + ",";

							condition = condition.replace(reg, replaceStr);
						}
					} else {
						Iterator iter = properties.iterator();
						while (iter.hasNext()) {
							PropertyBasicInfo basicInfo = (PropertyBasicInfo)iter.next();
							String optValue = null;
							if ((23 == basicInfo.getUiType()) || (24 == basicInfo.getUiType()) || 
							  (25 == basicInfo.getUiType()) || (26 == basicInfo.getUiType())) {
							  optValue = formInfo.getId() + "." + basicInfo.getMid() + "Id";
							} else {
							  optValue = formInfo.getId() + "." + basicInfo.getMid();
							}
							String type = basicInfo.getEditorType();
							String optText = "[重复表]" + basicInfo.getName();
							String reg = "{" + optText + "},";
							String replaceStr = optValue + ",";

							condition = condition.replace(reg, replaceStr);
							if ((23 != basicInfo.getUiType())
									&& (24 != basicInfo.getUiType())
									&& (25 != basicInfo.getUiType())
									&& (26 != basicInfo.getUiType())) {
								continue;
							}
							optValue = formInfo.getId() + "." + basicInfo.getMid();
							type = basicInfo.getEditorType();
							optText = "[重复表]" + basicInfo.getName();
							reg = "{" + optText + "},";
							replaceStr = optValue + ",";
							condition = condition.replace(reg, replaceStr);

							optText = "[重复节]" + basicInfo.getName();
							reg = "{" + optText + "},";
							replaceStr = optValue + ",";

							condition = condition.replace(reg, replaceStr);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				throw new RuntimeException(e);
			}
			
			// Pairs labels and values by index, keeping the brackets: [当前用户部门编码] becomes
			// [loger_deptId].
			for (int i = 0; i < orgVarArray.length; ++i) {
				String reg = "[" + this.orgVarArray[i] + "]";
				String replaceStr = "[" + this.orgVarArrayVal[i] + "]";

				condition = condition.replace(reg, replaceStr);
			}

			// Same by-index swap for dates: [本月初日期] becomes [currentMonth_begin_date]. Because the
			// brackets are part of the match, [本年] does not touch [本年初日期].
			for (int i = 0; i < this.dateVarArray.length; ++i) {
				String reg = "[" + this.dateVarArray[i] + "]";
				String replaceStr = "[" + this.dateVarArrayVal[i] + "]";

				condition = condition.replace(reg, replaceStr);
			}

			//将创建人等四个属性特殊处理
			condition = condition.replace("{[主表]记录创建人}", "createUser");
			condition = condition.replace("{[主表]记录最后修改人}", "lastModifyUser");
			condition = condition.replace("{[主表]记录创建时间}", "createDate");
			condition = condition.replace("{[主表]记录最后修改时间}", "lastModifyDate");
			
			return condition;
		}
		return condition;
	}
}
