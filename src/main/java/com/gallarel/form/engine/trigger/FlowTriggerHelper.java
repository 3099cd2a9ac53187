/*
 * Starts a workflow process instance when a form trigger fires, then copies mapped values from the
 * current request's form into new records of the template's target form. dealWith loads the
 * document template, picks the starting user by the trigger's start type, signs on to the
 * execution service, creates the process instance and saves a flow business record. It then calls
 * dataCopy with the generated uuid. dataCopy scans the trigger's copy list to choose a write
 * strategy and saves a main record and optional sub-table records linked to that uuid.
 * setObjValue, setValueByType and the property-existence checks convert and assign each value,
 * copying file attachments when the source is a file component. Most methods read the current
 * faces context, its request map and its request parameters, so they only work while a request is
 * being handled.
 */
package com.gallarel.form.engine.trigger;

import com.gallarel.api.MFExecutionAgent;
import com.gallarel.api.MFExecutionService;
import com.gallarel.api.data.ReadWriteContainer;
import com.gallarel.client.foundation.common.helper.CommonServiceHelper;
import com.gallarel.client.foundation.message.MessageHelper;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.form.admin.custom.helper.ExpressionHelper;
import com.gallarel.form.admin.custom.trigger.model.DataMapping;
import com.gallarel.form.admin.custom.trigger.model.FormTrigger;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.api.MFormException;
import com.gallarel.form.core.util.FacesUtils;
import com.gallarel.form.designer.action.ActionConstants;
import com.gallarel.form.engine.foundation.FormStore;
import com.gallarel.form.model.PropertyBasicInfo;
import com.gallarel.form.model.component.composite.CustomComponent;
import com.gallarel.form.model.config.FormContentHelper;
import com.gallarel.form.model.form.FormModel;
import com.gallarel.form.model.form.FormVariable;
import com.gallarel.form.util.DataObjectHelper;
import com.gallarel.office.FlowService;
import com.gallarel.office.common.FlowMessageHelper;

import commonj.sdo.DataObject;
import commonj.sdo.Type;

import java.io.File;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;

import org.apache.commons.io.FileUtils;
import org.apache.commons.jexl3.JexlBuilder;
import org.apache.commons.jexl3.JexlContext;
import org.apache.commons.jexl3.JexlEngine;
import org.apache.commons.jexl3.JexlExpression;
import org.apache.commons.jexl3.MapContext;
import org.apache.commons.jexl3.introspection.JexlSandbox;
import org.apache.commons.lang.StringUtils;
import org.python.core.PyObject;
import org.python.util.PythonInterpreter;

public class FlowTriggerHelper {

	/**
	 * Reads the execution service stored under the "ExecutionService" key of the session map. It
	 * is used only for user-name lookups through its identity service; process creation in
	 * dealWith uses the service obtained from MFExecutionAgent instead.
	 */
	private MFExecutionService getExecutionService() {
		Map map = MFacesContext.getCurrentInstance().getExternalContext()
				.getSessionMap();
		MFExecutionService service = (MFExecutionService) map
				.get("ExecutionService");
		return service;
	}

	/**
	 * Builds a trigger with fixed settings: status 0 (enabled) and start type 2, so dealWith takes
	 * the "current executor of business data" branch. That branch only runs when the request's
	 * pdid parameter equals the event flow id set here. No copy list is set on this trigger.
	 */
	public FormTrigger getFormTrigger(){
		FormTrigger trigger = new FormTrigger();
		trigger.setStatus(0);//是否启动
		trigger.setEventPoint(0);//事件点
		trigger.setCheckPointFlowId("LeaveFlow");//流程pdid
		trigger.setEventType(0);// 事件类型
		trigger.setStartType(2);//发起流程函数
		trigger.setEventPdid("4028818956786786015678c80c4c0017");//流程模板id
		trigger.setEventFlowId("asfdasd");//流程推进的id
		trigger.setEventAdid("432375828421");
		return trigger;
	}
	/**
	 * Formats the current time to minute precision with the pattern yyyy-MM-dd HH:mm; the result
	 * is the time part of generated titles such as "templateName(userName yyyy-MM-dd HH:mm)".
	 */
	private String getDate(){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date date = new Date();
		String dateStr =sdf.format(date);
		return dateStr;
	}
	/**
	 * Does nothing unless the status is 0. It reads the template named by eventPdid for its name,
	 * deadline settings and process definition (flowUuid). Start type 0 starts as the starter of
	 * the flow record named by the mFlowBizId request parameter. Type 1 starts as eventUserId.
	 * Type 2 starts only when the request pdid matches eventFlowId. Any other type creates no
	 * process, but dataCopy still runs. Any exception is printed and a warning goes to the current
	 * user; the title in that warning is empty if the failure came before a title was built.
	 */
	public void dealWith(FormTrigger trigger) throws Exception {
		MFExecutionService service = MFExecutionAgent.getExecutionService();
		DataService dataService = (DataService)MFormContext.getService("DataService");
		String title= "";
		MFacesContext context = MFacesContext.getCurrentInstance();
		Map paramMap = context.getExternalContext().getRequestParameterMap();
		
		
		// 0 means enabled, per the field comment; any other status skips all work, including the
		// data copy.
		if (trigger.getStatus() == 0) {// 是否是启动状态
			try {
				DataObject flow = DataObjectHelper.getDataObjectOfEntity("office.flow.MoFlowBizInfo");
				// This uuid ties the new flow record, the process input member mBizId and the
				// records dataCopy writes (as mBizId or rBizId) to each other.
				String uuid =  UUID.randomUUID().toString();
				flow.set("uuid",uuid);
				String plateId = trigger.getEventPdid();
				flow.set("plateId", trigger.getEventPdid());
				// If no template matches, plate is null and the next line throws; the catch below
				// turns that into the failure warning.
				DataObject plate = (DataObject) dataService.queryObject("from office.document.common.DocTemplateBO where mBizId=?",new Object[] { plateId });
				String plateName =  plate.getString("templateName");
				String dateType = plate.getString("dateType");
				int dateValue = plate.getInt("dateValue");
				plate.getString("formUuid");
				String flowUuid = plate.getString("flowUuid");
				
				// Names the flow record of the form being submitted. Only start type 0 uses its
				// starterId, which is null when no record is found.
				String mFlowBizId = (String) paramMap.get("mFlowBizId");
				DataObject obj = (DataObject) dataService.queryObject("from office.flow.MoFlowBizInfo where uuid=?",new Object[] { mFlowBizId });
				String starterId = obj != null ? obj.getString("starterId") : null;
				flow.set("startTime", new Timestamp(System.currentTimeMillis()));
				
				// Deadline fields are stored only when the template has a non-blank dateType. A
				// non-numeric dateType makes parseInt throw, which is reported by the catch below.
				if(dateType!=null && dateType.trim().length()>0){
					flow.set("deadlineType", Integer.parseInt(dateType));
					flow.set("deadlineValue",String.valueOf(dateValue));
				}
				flow.set("createdDate", new Timestamp(System.currentTimeMillis()));
				flow.set("type", 3);
				String piid = null;
				// Start type 0: the process starts under the starter of the submitted flow record.
				if (trigger.getStartType() == 0) {//系统流程
					flow.set("starterId", starterId);
					List userIds = new ArrayList();
					userIds.add(starterId);
					// The identity service maps user ids to names. With plateName "Leave" and name
					// "User", the title becomes "Leave(User yyyy-MM-dd HH:mm)" with the current
					// time.
					Map map = getExecutionService().getIdentityService().getUserIdAndNameMap(userIds);
					
					String userName = (String) map.get(starterId);
					StringBuffer title0 = new StringBuffer();
					title0.append(plateName);
					title0.append("("+userName+" "+getDate()+")");
					title = title0.toString();
					flow.set("title", title);
					// Signing on as the starter must come before reading the input container and
					// creating the instance, so the process is created under that user; logoff
					// follows the creation.
					service.signon(starterId, null, null, null);
					ReadWriteContainer input = service.getProcessInContainer(flowUuid);
					// Input members are set only when the process definition declares them, so
					// definitions without mTitle or mBizId still start.
					if(input.getMemberNames().contains("mTitle")){
						input.setString("mTitle", title);
					}
					if(input.getMemberNames().contains("mBizId")){
						input.setString("mBizId", uuid);
					}
					piid = service.createProcessInstance(flowUuid, input);
					service.logoff();
					// The created instance id is recorded on the flow record before it is saved;
					// this branch saves with save while branch 1 uses saveOrUpdate.
					flow.set("piid",piid);
					flow.set("flowStatus",2);
					dataService.save(flow);
				} else if (trigger.getStartType() == 1) {//单个用户
					flow.set("starterId", trigger.getEventUserId());
					// When eventUserId is null, no name lookup happens and the title stays the
					// empty string.
					if (trigger.getEventUserId() != null) {
						List userIds = new ArrayList();
						userIds.add(trigger.getEventUserId());
						Map map = getExecutionService().getIdentityService()
								.getUserIdAndNameMap(userIds);
						
						String userName = (String) map.get(trigger.getEventUserId());
						StringBuffer title0 = new StringBuffer();
						title0.append(plateName);
						title0.append("("+userName+" "+getDate()+")");
						title = title0.toString();
					}
					flow.set("title",title);
					service.signon(trigger.getEventUserId(), null, null,
							null);
					ReadWriteContainer input = service.getProcessInContainer(flowUuid);
					if(input.getMemberNames().contains("mTitle")){
						input.setString("mTitle", title);
					}
					if(input.getMemberNames().contains("mBizId")){
						input.setString("mBizId", uuid);
					}
					piid = service.createProcessInstance(flowUuid, input);
					service.logoff();
					flow.set("piid",piid);
					flow.set("flowStatus",2);
					dataService.saveOrUpdate(flow);
				} else if (trigger.getStartType() == 2) {//业务数据当前执行人
					// eventFlowId must be non-null because equals is called on it; a missing pdid
					// parameter just makes the comparison false, so no process is started.
					String pdid = (String) paramMap.get("pdid");
					String flowId = trigger.getEventFlowId();
					if(flowId.equals(pdid)){
						StringBuffer title0 = new StringBuffer();
						title0.append(plateName);
						title0.append("("+MFormContext.getUser().getUserName()+" "+getDate()+")");
						title = title0.toString();
						flow.set("title",title);
						String formpiid = (String) paramMap.get("piid");
						String adid = trigger.getEventAdid();
						// The pair (process instance, activity definition) appears twice because
						// the query filters on it both in the outer select and in the
						// MAX(RECEIVED_DATE) subquery that picks the latest activity instance.
						Object[] activityParams = new Object[] { formpiid, adid, formpiid, adid };
						String hqlstatus = "SELECT STATUS FROM WF_INS_ACTIVITY WHERE PROCESS_INS_ID = ? AND ACTIVITY_DEF_ID = ? " +
								"AND RECEIVED_DATE = (SELECT MAX(RECEIVED_DATE)  FROM WF_INS_ACTIVITY " +
								"WHERE PROCESS_INS_ID = ? AND ACTIVITY_DEF_ID = ? ) ";
						// Reads the status of the most recently received instance of the
						// configured activity in the submitted process.
						Object status = dataService.querySqlValue(hqlstatus, activityParams,null);
						// When that status equals the string "3", the new process starts as that
						// activity's executor; otherwise it starts as the current form user.
						if("3".equals(status)){
							String hql = "SELECT EXECUTOR FROM WF_INS_ACTIVITY WHERE PROCESS_INS_ID = ? AND ACTIVITY_DEF_ID = ? " +
									"AND RECEIVED_DATE = (SELECT MAX(RECEIVED_DATE)  FROM WF_INS_ACTIVITY " +
									"WHERE PROCESS_INS_ID = ? AND ACTIVITY_DEF_ID = ? ) ";
							Object executor = dataService.querySqlValue(hql, activityParams,null);
							flow.set("starterId", executor.toString());
							service.signon(executor.toString(), null, null,
									null);
						}else{
							flow.set("starterId", MFormContext.getUser().getUserId());
							service.signon(MFormContext.getUser().getUserId(), null, null,
								null);
						}
						
						ReadWriteContainer input = service.getProcessInContainer(flowUuid);
						if(input.getMemberNames().contains("mTitle")){
							input.setString("mTitle", title);
						}
						if(input.getMemberNames().contains("mBizId")){
							input.setString("mBizId", uuid);
						}
						piid = service.createProcessInstance(flowUuid, input);
						service.logoff();
						flow.set("piid",piid);
						flow.set("flowStatus",2);
						dataService.save(flow);
					}
				}
				//回写数据
				dataCopy(trigger,uuid,title);
				new FlowMessageHelper();	
				new Timestamp(System.currentTimeMillis());
			} catch (Exception e) {	
					e.printStackTrace();
					MessageHelper msgHelper = new MessageHelper();	
					msgHelper.sendWarnMsgToSelf(title+" 触发器发起流程失败 请与管理员联系!");
			}
		}
	}
	
	/**
	 * Writes target-form records from the trigger's copy list. Each DataMapping holds a source
	 * formula (fromId), an optional condition and a target "variableId.propertyId" (toId). A toId
	 * without a dot makes the split yield one element, so reading index 1 throws; that lands in
	 * the catch, which prints the error and sends a warning. The target form is the template's
	 * formUuid, loaded at its latest version.
	 */
	private void dataCopy(FormTrigger trigger,String uuid,String title)
	{
		MFacesContext context = MFacesContext.getCurrentInstance();
		Map paramMap = context.getExternalContext().getRequestParameterMap();
		
		String plateId = trigger.getEventPdid();
		List<DataMapping> mapping = trigger.getCopyList();

		// A null or empty copy list writes nothing.
		if(mapping==null || mapping.size()<=0){
			return;
		}
		DataService dataService = (DataService)MFormContext.getService("DataService");
		DataObject plateobj = (DataObject)dataService.queryObject("from office.document.common.DocTemplateBO where mBizId=?",new Object[] { plateId });
		String formId = plateobj.getString("formUuid");
		new FormContentHelper();
		FormStore formStore = (FormStore)MFormContext.getService("matrixFormStore");
		FormModel model = null;
		try {
			String subEntity = "";
			String subEntityName = "";				
			String mainEntity = "";
			String mainEntityName = "";
			String curmainEntity = "";
			
			String cursubVar = "";
						
			boolean isCurSub = false;
			
			String targetFormId = formId;
			String targetMainEntity = "";
			String targetMainEntityName = "";
			
			// Loads the latest model of the target form; its variables decide which mapping
			// targets are main-record or sub-table properties.
			model = MFormContext.getExecutionService().getLatestFormModelByFDID(targetFormId);	
			boolean copySub = false;
			List<FormVariable> formVars = model.getFormVariables();
			// If several variables are of type DataObject, the last one wins; it is the fallback
			// entity used when a main object is null.
			for (FormVariable variable : formVars) {
				if("DataObject".equals(variable.getType())){
					targetMainEntity = variable.getEntity();
					targetMainEntityName = variable.getName();
				}
			}
			
			FormModel requestModel = (FormModel)context.getExternalContext()
					.getRequestMap()
					.get(ActionConstants.FORM_MODEL);	
			
			FormModel subModel = null;
			// The source form comes from the formId request parameter. Without it, variables is
			// empty, so no mapping is recognised as reading a source list row.
			String formDid2 = (String) paramMap.get("formId");
			if(formDid2!=null && formDid2.trim().length()>0){
				subModel = MFormContext
				.getExecutionService().getLatestFormModelByFDID(formDid2);	
			}
			
			List<FormVariable> variables = subModel != null ? subModel.getFormVariables() : new ArrayList<FormVariable>();
			//判断是否有子表参与回写
			for (DataMapping dataMapping : mapping) {
				String condition = dataMapping.getCondition();
				String fromId = dataMapping.getFromId();
				String toId = dataMapping.getToId();
				String conditionStr = dataMapping.getCondition();
				// Example: toId "mainVar.amount" gives toId0 "mainVar" and toId1 "amount"; only
				// toId1 is used as the property name later.
				String[] toIdArray = toId.split("\\.");
				String toId0 = toIdArray[0];
				String toId1 = toIdArray[1];
				for (FormVariable variable : formVars) {
					if(toId0.equals(variable.getId())){
						if("List".equals(variable.getType())){
							subEntity = variable.getEntity();
							copySub = true;
						}
					}
					if(toId0.equals(variable.getId())){
						if("DataObject".equals(variable.getType())){
							mainEntity = variable.getEntity();
							mainEntityName = variable.getName();
						}
					}					
				}
				
				for (FormVariable jsonVar : variables) {
					List entityPropertys = formStore.getEntityPropsByName(jsonVar.getEntity());
					String property2Id = jsonVar.getId();
					if(jsonVar.getType().equals("List")){
						Iterator iter = entityPropertys.iterator();
						while (iter.hasNext()) {
							PropertyBasicInfo basicInfo = ((PropertyBasicInfo)iter.next());
							String mid = basicInfo.getMid();
							// Example: for list variable "items" with property "price", a fromId
							// containing "[items.price]" marks a row-level copy, but
							// "sum([items.price])" does not, because aggregates yield one value.
							String opId = "["+property2Id+"."+mid+"]";
							String optId1 = "sum(["+property2Id+"."+mid+"]"+")";
							String optId2 = "avg(["+property2Id+"."+mid+"]"+")";
							String optId3 = "max(["+property2Id+"."+mid+"]"+")";
							String optId4 = "min(["+property2Id+"."+mid+"]"+")";
							
							if(fromId.contains(opId) && !(fromId.contains(optId1) ||fromId.contains(optId2) || fromId.contains(optId3) || fromId.contains(optId4))){
								isCurSub = true;
								cursubVar = property2Id;
								// break leaves only the property loop, so a later list variable
								// can still overwrite cursubVar.
								break;
							}
						}
					}else{
						Iterator iter = entityPropertys.iterator();
						while (iter.hasNext()) {
							PropertyBasicInfo basicInfo = ((PropertyBasicInfo)iter.next());
							String mid = basicInfo.getMid();
							// Non-list source variables are matched in brace form, e.g.
							// "{main.title}".
							String opId = "{"+property2Id+"."+mid+"}";
							if(fromId.contains(opId)){
								curmainEntity = jsonVar.getEntity();
								break;
							}
						}
					}
				}
			}
			Type mainType = null;
			// mainType stays null when no mapping targets a DataObject variable of the target
			// form.
			if(!mainEntity.isEmpty()){
				DataObject mainobj = DataObjectHelper.getDataObjectOfEntity(mainEntity);
				mainType = mainobj.getType();
			}

			// Three strategies follow. With row-level source references, one main record plus one
			// sub record per source row is written; this requires a sub-table target, otherwise
			// nothing is written. Without row-level references and without a sub-table target, one
			// main record is written. Without row-level references but with a sub-table target,
			// one main record and one sub record are written.
			if(isCurSub){
				Object data2 = null;
				if(copySub){
					// Source rows are read from the request map under the list variable's id; a
					// value that is not a List writes nothing.
					data2 = context.getExternalContext().getRequestMap().get(cursubVar);
				}else{
					return;
				}
				if(data2 instanceof List){
					List dataList = (List)data2;
					DataObject obj = null;
					// The main record is built once, evaluating every mapping without a row
					// context.
					obj = DataObjectHelper.getDataObjectOfEntity(mainEntity);
					//设置主表字段
					for (DataMapping dataCopy : mapping) {

						String conditionStr = dataCopy.getCondition();
						String fromId = dataCopy.getFromId();
						String toId = dataCopy.getToId();
						
						String[] toIdArray = toId.split("\\.");
						String toId0 = toIdArray[0];
						String toId1 = toIdArray[1];

						ExpressionConvertHelper helper = new ExpressionConvertHelper();
						// getFormulaResult resolves the formula to a string, and getCaculateResult
						// evaluates it further only if it is pure arithmetic.
						String fromValue = helper.getFormulaResult(fromId, "", null, null, "", null);
						Object calculateValue = this.getCaculateResult(fromValue);
						String conditionVal = helper.getConditionResult(conditionStr);
						// A blank condition counts as true, so the mapping is applied.
						boolean flag = getFlag(conditionVal);
						
						if(flag ){
							
							// Only mappings whose target property exists on the main entity type
							// are applied here; sub-table targets are skipped in this loop.
							if(mainType != null && mainType.getProperty(toId1) != null){
								if(mainType.getProperty(toId1) != null){
									setValueByType(toId1, calculateValue, obj);
									
									// For a single-reference source such as "#{main.dept}",
									// companion fields are also copied. "main.deptId" is copied
									// into "deptId", and "main.deptUrl" into "deptUrl". Each copy
									// happens only when the source form has the companion property
									// and the target form has a property of that name.
									String fromproperty = getProperty(fromId);
									if(fromproperty!= null && fromproperty.trim().length()>0){
										String frompropertyId = fromproperty+"Id";
										String fromvar = "";
										if(fromId.startsWith("#{")){
											fromvar = "#{"+frompropertyId+"}";
										}else if(fromId.startsWith("[")){
											fromvar = "["+frompropertyId+"]";
										}
										boolean isExist = isExistProperty(frompropertyId);
										boolean istoExist = this.istoExistProperty(formId, toId1+"Id");
										if(isExist&&istoExist){
											String fromPropValue = helper.getFormulaResult(fromvar, "", null, null, "", null);
											Object calculatePropValue = this.getCaculateResult(fromPropValue);
											obj.set(toId1+"Id",calculatePropValue);
										}
										
										frompropertyId = fromproperty+"Url";
										if(fromId.startsWith("#{")){
											fromvar = "#{"+frompropertyId+"}";
										}else if(fromId.startsWith("[")){
											fromvar = "["+frompropertyId+"]";
										}
										isExist = isExistProperty(frompropertyId);
										istoExist = this.istoExistProperty(formId, toId1+"Url");
										if(isExist&& istoExist){
											String fromPropValue = helper.getFormulaResult(fromvar, "", null, null, "", null);
											Object calculatePropValue = this.getCaculateResult(fromPropValue);
											obj.set(toId1+"Url",calculatePropValue);
										}
										
									}
								}								
							}
						}
					}
					if(obj!=null){
						// mBizId links the main record to the flow record created in dealWith
						// before it is saved and audit-logged.
						obj.set("mBizId", uuid);
						dataService.save(obj);
						DataAuditHelper.auditLog("add", mainEntityName, title, mainEntity, obj);
					}else{
						obj = DataObjectHelper.getDataObjectOfEntity(targetMainEntity);
						obj.set("mBizId", uuid);
						dataService.save(obj);
						DataAuditHelper.auditLog("add", targetMainEntityName, title, targetMainEntity, obj);
					}
					//设置子表字段
					for(int k=0;k<dataList.size();k++){
						DataObject subcurObj = (DataObject)dataList.get(k);
						DataObject obj2 = DataObjectHelper.getDataObjectOfEntity(subEntity);
						// This second object is created only to read the sub entity's type for
						// property checks.
						DataObject Subobj = DataObjectHelper.getDataObjectOfEntity(subEntity);
						Type subType = Subobj.getType();
						
						for (DataMapping dataCopy : mapping) {

							String conditionStr = dataCopy.getCondition();
							String fromId = dataCopy.getFromId();
							String toId = dataCopy.getToId();
							
							String[] toIdArray = toId.split("\\.");
							String toId0 = toIdArray[0];
							String toId1 = toIdArray[1];

							ExpressionConvertHelper helper = new ExpressionConvertHelper();
							String fromValue = helper.getFormulaResult(fromId, "", null, subcurObj, "", null);
							Object calculateValue = this.getCaculateResult(fromValue);
							String conditionVal = helper.getConditionResult(conditionStr);
							boolean flag = getFlag(conditionVal);
							
							if(flag ){
								
								if(subType.getProperty(toId1) != null){
	
										setValueByType(toId1, calculateValue, obj2);
										
										String fromproperty = getProperty(fromId);
										if(fromproperty!= null && fromproperty.trim().length()>0){
											String frompropertyId = fromproperty+"Id";
											String fromvar = "";
											if(fromId.startsWith("#{")){
												fromvar = "#{"+frompropertyId+"}";
											}else if(fromId.startsWith("[")){
												fromvar = "["+frompropertyId+"]";
											}
											boolean isExist = isExistProperty(frompropertyId);
											boolean istoExist = this.istoExistProperty(formId, toId1+"Id");
											if(isExist&&istoExist){
												String fromPropValue = helper.getFormulaResult(fromvar, "", null, null, "", null);
												Object calculatePropValue = this.getCaculateResult(fromPropValue);
												obj2.set(toId1+"Id",calculatePropValue);
											}
											
											frompropertyId = fromproperty+"Url";
											if(fromId.startsWith("#{")){
												fromvar = "#{"+frompropertyId+"}";
											}else if(fromId.startsWith("[")){
												fromvar = "["+frompropertyId+"]";
											}
											isExist = isExistProperty(frompropertyId);
											istoExist = this.istoExistProperty(formId, toId1+"Url");
											if(isExist&& istoExist){
												String fromPropValue = helper.getFormulaResult(fromvar, "", null, null, "", null);
												Object calculatePropValue = this.getCaculateResult(fromPropValue);
												obj2.set(toId1+"Url",calculatePropValue);
											}
											
										}								
								}
							}
						}
						// rBizId links each sub record to the flow uuid, and each gets its own
						// fresh uuid.
						obj2.set("rBizId", uuid);
						obj2.set("uuid", UUID.randomUUID().toString());
						dataService.save(obj2);
						DataAuditHelper.auditLog("add", subEntityName, title, subEntity, obj2);
					}
				}
			}else{
				// No row-level source and no sub-table target: a single main record is written
				// through setObjValue, which also handles file sources and the related-document
				// marker. mainType must be non-null here, so at least one mapping must target a
				// DataObject variable.
				if(!copySub){
					//设置主表字段
					DataObject obj = DataObjectHelper.getDataObjectOfEntity(mainEntity);
					
					for (DataMapping dataCopy : mapping) {

						String conditionStr = dataCopy.getCondition();
						String fromId = dataCopy.getFromId();
						String toId = dataCopy.getToId();
						
						String[] toIdArray = toId.split("\\.");
						String toId0 = toIdArray[0];
						String toId1 = toIdArray[1];

						ExpressionConvertHelper helper = new ExpressionConvertHelper();
						String fromValue = helper.getFormulaResult(fromId, "", null, null, "", null);
						Object calculateValue = this.getCaculateResult(fromValue);
						String conditionVal = helper.getConditionResult(conditionStr);
						boolean flag = getFlag(conditionVal);
						
						if(flag ){
							
							if(mainType.getProperty(toId1) != null){
								if(mainType.getProperty(toId1) != null){
								
									setObjValue(formId, fromId, toId1,title, obj, calculateValue,null,uuid);
								}
							}
						}
					}
					obj.set("mBizId", uuid);
					dataService.save(obj);
					DataAuditHelper.auditLog("add", mainEntityName, title, mainEntity, obj);					
				}else{
					// With a sub-table target but no main entity type, nothing is written at all.
					if(mainType!=null){
						DataObject obj = DataObjectHelper.getDataObjectOfEntity(mainEntity);
						//设置主表字段
						for (DataMapping dataCopy : mapping) {
	
							String conditionStr = dataCopy.getCondition();
							String fromId = dataCopy.getFromId();
							String toId = dataCopy.getToId();
							
							String[] toIdArray = toId.split("\\.");
							String toId0 = toIdArray[0];
							String toId1 = toIdArray[1];
	
							ExpressionConvertHelper helper = new ExpressionConvertHelper();
							String fromValue = helper.getFormulaResult(fromId, "", null, null, "", null);
							Object calculateValue = this.getCaculateResult(fromValue);
							String conditionVal = helper.getConditionResult(conditionStr);
							boolean flag = getFlag(conditionVal);
							
							if(flag ){
								
								if(mainType.getProperty(toId1) != null){
									if(mainType.getProperty(toId1) != null){
									
										setObjValue(formId, fromId, toId1, title,obj, calculateValue,null,uuid);
									}
								}
							}
						}
						if(obj!=null){
							obj.set("mBizId", uuid);
							dataService.save(obj);
							DataAuditHelper.auditLog("add", mainEntityName, title, mainEntity, obj);		
						}else{
							obj = DataObjectHelper.getDataObjectOfEntity(targetMainEntity);
							obj.set("mBizId", uuid);
							dataService.save(obj);
							DataAuditHelper.auditLog("add", targetMainEntityName, title, targetMainEntity, obj);		
						}
						// A single sub record is built from all mappings, each evaluated without a
						// row context, so only aggregate or main-level values are meaningful here.
						DataObject obj2 = DataObjectHelper.getDataObjectOfEntity(subEntity);
						Type subType = obj2.getType();
						
						//设置子表字段
						for (DataMapping dataCopy : mapping) {

							String conditionStr = dataCopy.getCondition();
							String fromId = dataCopy.getFromId();
							String toId = dataCopy.getToId();
							
							String[] toIdArray = toId.split("\\.");
							String toId0 = toIdArray[0];
							String toId1 = toIdArray[1];

							ExpressionConvertHelper helper = new ExpressionConvertHelper();
							String fromValue = helper.getFormulaResult(fromId, "", null, null, "", null);
							Object calculateValue = this.getCaculateResult(fromValue);
							String conditionVal = helper.getConditionResult(conditionStr);
							boolean flag = getFlag(conditionVal);
							
							if(flag ){
								
								if(subType.getProperty(toId1) != null){
									
									// obj2 is both the target and the subcurObj argument, so Id
									// companion values and sub-table file lookups in setObjValue
									// read from obj2's own properties.
									setObjValue(formId, fromId, toId1,title, obj2, calculateValue,obj2,uuid);
								}
							}
						}
						obj2.set("uuid", UUID.randomUUID().toString());
						obj2.set("rBizId", uuid);
						dataService.save(obj2);
						DataAuditHelper.auditLog("add", subEntityName, title, subEntity, obj2);
					}else{
						return;
					}
				}
			}
		} catch (Exception e) {	
			e.printStackTrace();
			MessageHelper msgHelper = new MessageHelper();	
			msgHelper.sendWarnMsgToSelf(title+" 回写数据失败 请与管理员联系!");
		}
	}
	
	/**
	 * File sources (flag 1 or 2) copy attachment records and physical files from the source
	 * business id to the uuid under component toId1. Other sources assign the value by type, then
	 * copy Id and Url companions when both forms have them. With a subcurObj, the Id companion is
	 * read straight from it rather than evaluated.
	 */
	private void setObjValue(String formId,String fromId,String toId1,String title,DataObject obj,Object calculateValue,DataObject subcurObj,String uuid) throws Exception{
		ExpressionConvertHelper helper = new ExpressionConvertHelper();
		DataService dataService = (DataService)MFormContext.getService("DataService");
		
		int fileFlag = this.isFileProperty(fromId);
		if(fileFlag==1|| fileFlag==2){//判断文件
			
			fromId = fromId.trim();
			int index = fromId.indexOf(".");
            // Takes the text between the first dot and the last character, e.g.
            // "[EntityVar.attach]" gives "attach".
            String componentId = fromId.substring(index+1,fromId.trim().length()-1);
			String fileHql = "from office.common.filemanage.FileManageBo where componentId=? and mBizId=?";
			// Main-form files (flag 1) belong to the request's mBizId; sub-table files (flag 2)
			// belong to the subcurObj's uuid.
			String mBizId = MFormContext.getParameter("mBizId");
			if(fileFlag==1){
				mBizId = MFormContext.getParameter("mBizId");
			}else if(fileFlag==2){
				mBizId= subcurObj.getString("uuid");
			}
			List fileList = dataService.queryList(fileHql, new Object[] { componentId, mBizId });
			// Existing target attachments for this component and uuid are deleted only when the
			// source has files, so an empty source leaves the target untouched.
			if(fileList!=null && fileList.size()>0){
				String delHql = "delete from office.common.filemanage.FileManageBo where componentId='"+toId1+"' and mBizId='"+uuid+"'";
				dataService.executeDelete(delHql, null);
			}
			int maxOrder = 0;
			Iterator it = fileList.iterator();
	        while(it.hasNext()){			                	
	        	DataObject targetFile = (DataObject) it.next();
	        	String oldUuid = targetFile.getString("uuid");
	        	
	        	DataObject o = CommonServiceHelper.createDataObject("office.common.filemanage.FileManageBo");
	        	
	        	// The maximum order is re-queried on each iteration, so copied files get
	        	// consecutive orders after any existing ones, e.g. an existing max of 2 gives 3
	        	// and then 4.
	        	String orderHql = "select max(cOrder) as maxOrder from office.common.filemanage.FileManageBo where componentId='"+toId1+"' and mBizId='"+uuid+"' ";
				Object orderObj = dataService.queryObject(orderHql, null);
				// When the query returns null, maxOrder keeps its previous value, starting at 0.
				if(orderObj != null){
					maxOrder = Integer.parseInt(String.valueOf(orderObj));
				}
				
	            o.set("fileName", targetFile.getString("fileName"));
	            o.set("fileType", targetFile.get("fileType"));
	            o.set("fileSize", targetFile.get("fileSize"));
	            o.set("mBizId", uuid);
	            o.set("componentId", toId1);
	            o.setInt("cOrder", maxOrder+1);
	            o.set("createdDate", new Timestamp(System.currentTimeMillis()));
	            o.setInt("mainType",1);
	            o.set("creator", MFormContext
						.getUser().getUserId());
	            dataService.save(o);
	            
	            // Source and copy use the same directory; files are named by record uuid plus "."
	            // and fileType when a type is present.
	            String filePath = this.getFilePath(fromId);
				String fileName = filePath+o.getString("uuid");
				String oldFileName = filePath+oldUuid;
				
				String fileType = targetFile.getString("fileType");
				if(fileType!=null && fileType.trim().length()>0){
					fileName += "."+fileType;
					oldFileName+="."+fileType;
				}
				// The physical file is copied after the new record is saved, so a failed copy
				// throws with the record already stored.
				FileUtils.copyFile(new File(oldFileName), new File(fileName)); 
	        }
		}else{
			// The related-document marker writes the title into the target and, when the target
			// has a toId1+"Url" property, the URL returned by getProcInsRelaURL.
			if(PROCESS_INS_RELATIVE.equals(fromId)){
				FlowService flowService = new FlowService();
				String url = flowService.getProcInsRelaURL();
				setValueByType(toId1, title, obj);
				if(obj!=null && obj.getType().getProperty(toId1+"Url") != null){
					setValueByType(toId1+"Url", url, obj);
				}
			}else{
				setValueByType(toId1, calculateValue, obj);
			}
			String fromproperty = getProperty(fromId);
			if(fromproperty!= null && fromproperty.trim().length()>0){
				String frompropertyId = fromproperty+"Id";
				String fromvar = "";
				if(fromId.startsWith("#{")){
					fromvar = "#{"+frompropertyId+"}";
				}else if(fromId.startsWith("[")){
					fromvar = "["+frompropertyId+"]";
				}
				boolean isExist = isExistProperty(frompropertyId);
				if(isExist){
					boolean istoExist = this.istoExistProperty(formId, toId1+"Id");
					if(isExist&&istoExist){
						try {
							Object idValue = null;
							// With a subcurObj, the Id value is its property after the first dot,
							// e.g. "items.deptId" reads "deptId". Otherwise the converted formula
							// is used, with EL_START_IN_VALUE turned back into "#{".
							if(subcurObj != null)
							{
								String id = frompropertyId;
								int index = frompropertyId.indexOf(".");
								if(index>0)
								{
									id = frompropertyId.substring(index+1);
								}								
								idValue = subcurObj.get(id);
							}else{
								idValue = StringUtils.replace(helper.convertFormulaDateAndStr(fromvar), ExpressionConvertHelper.EL_START_IN_VALUE, "#{");
							}
							obj.set(toId1+"Id",idValue);
						} catch (Exception e) {
							
						}
						
					}
				}
				
				frompropertyId = fromproperty+"Url";
				if(fromId.startsWith("#{")){
					fromvar = "#{"+frompropertyId+"}";
				}else if(fromId.startsWith("[")){
					fromvar = "["+frompropertyId+"]";
				}
				isExist = isExistProperty(frompropertyId);
				if(isExist){
					boolean istoExist = this.istoExistProperty(formId, toId1+"Url");
					if(isExist&& istoExist){
						// The Url companion is always evaluated as a formula, even when a
						// subcurObj is given.
						obj.set(toId1+"Url",helper.getFormulaResult(fromvar, "", null, null, "", null));
					}
				}
				
			}
		}
	}
	
	/**
	 * Returns 1 for a file component whose fromId contains "EntityVar" after its first character,
	 * 2 for other file components, and 3 otherwise. File components are custom components of type
	 * singleFile or multiFile, found by id in the current request's form view. Without a dot,
	 * indexOf gives -1 and the id starts at character 0, e.g. "[attach]" gives "[attach".
	 */
	public int isFileProperty(String fromId){// 判断是不是文件
		fromId = fromId.trim();
		MFacesContext context = MFacesContext
		.getCurrentInstance();
		int index = fromId.indexOf(".");
        String propId = fromId.substring(index+1,fromId.trim().length()-1);
        FormModel formModel = (FormModel) context.getExternalContext().getRequestMap().get(ActionConstants.FORM_MODEL);
		// A blank component id is not a file.
		if(propId == null || propId.trim().length() == 0){
			return 3;
		}
	    MUIComponent com1 = FacesUtils.findComponentById(formModel.getViewRoot(), propId);
	    if(com1 instanceof CustomComponent){
			String type = ((CustomComponent)com1).getCustomType();
			if("singleFile".equals(type)|| "multiFile".equals(type)){
				if(fromId.indexOf("EntityVar")>0){
					return 1;
				}
				return 2;
			}
		}
		return 3;
	}
	
	/**
	 * Uses the configured upload path. When it starts with "$", that character is dropped and
	 * "/file/" is appended for singleFile components, "/flow/" for any other. For example,
	 * "$/data/upload" gives "/data/upload/file/". Other paths are returned as configured, and
	 * callers append the file name directly.
	 */
	public String getFilePath(String fromId){
		String path = "";
		fromId = fromId.trim();
		MFacesContext context = MFacesContext
		.getCurrentInstance();
		int index = fromId.indexOf(".");
        String propId = fromId.substring(index+1,fromId.trim().length()-1);
		String fileType="";
		 FormModel formModel = (FormModel) context.getExternalContext().getRequestMap().get(ActionConstants.FORM_MODEL);
	     MUIComponent com1 = FacesUtils.findComponentById(formModel.getViewRoot(), propId);
	     if(com1 instanceof CustomComponent){
				fileType = ((CustomComponent)com1).getCustomType();
			}
		path = MFormContext.getFormProperties().getFileUploadPath();
		if (path.startsWith("$")) {
			if ("singleFile".equals(fileType)) {
				path = path.substring(1) + '/' + "file" + "/";
			} else {
				path = path.substring(1) + '/' + "flow" + "/";
			}
		}
		return path;
	}

	/**
	 * Source expression that marks a mapping as copying the related process document rather than a
	 * form value.
	 */
	private static String PROCESS_INS_RELATIVE="[m_pRelaDoc]";

	/**
	 * Decides whether a mapping applies. Blank means true, and literal true or false is returned
	 * directly. Otherwise " true" and "==true" become 1 and the false forms become 0, e.g. "x ==
	 * true" becomes "x == 1 ". The result passes through ExpressionHelper and is evaluated by JEXL
	 * with an empty context. Any exception yields false.
	 */
	private static boolean getFlag(String conditionstr) {
		try{
			if (conditionstr == null || conditionstr.trim().length() == 0) {
				return true;
			}
			String condition = conditionstr;
			
			if("true".equalsIgnoreCase(condition)){
				return true;
			}else if("false".equalsIgnoreCase(condition)){
				return false;
			}
			
			condition = StringUtils.replace(condition, " true", " 1 ");
			condition = StringUtils.replace(condition, "==true", "==1 ");

			condition = StringUtils.replace(condition, " false", " 0 ");
			condition = StringUtils.replace(condition, "==false", "==0 ");
			

			ExpressionHelper helper = new ExpressionHelper();
			condition = helper.getConditionResult(condition);			
			JexlEngine jexl = new JexlBuilder().sandbox(new JexlSandbox(false)).create();
			Object result = jexl.createExpression(condition).evaluate(new MapContext());
			boolean flag = jexl.getArithmetic().toBoolean(result);

			return flag;
		}catch(Exception e){
			return false;
		}
	}
	
	/**
	 * Evaluates only strings made of digits, dots, whitespace, parentheses and + - * / that
	 * contain an operator and are not a date-like "n-n-n" or "n/n/n". For example, "3*4+1" gives
	 * 13, while "1/2/3" and "10" come back unchanged as strings. Null and evaluation failures
	 * return the input.
	 */
	public Object getCaculateResult(String formula){
		try{
			if(formula == null){
				return formula;
			}
			if(formula.matches("[0-9.\\s()+\\-*/]+") && !formula.trim().matches("\\d+([-/])\\d+\\1\\d+")
					&& (formula.indexOf("+") >=0 || formula.indexOf("-")>=0 || formula.indexOf("*")>=0 || formula.indexOf("/")>=0)){
				JexlContext jc = new MapContext();
				JexlEngine jexl = new JexlBuilder().create();
				JexlExpression e = jexl.createExpression(formula);			
				Object result = e.evaluate(jc);
				return result;
			}
			return formula;
		}catch(Exception e){
			return formula;
		}		
	}
	
	
	 /**
	  * Extracts "var.prop" from a single plain reference, e.g. "#{main.title}" gives "main.title"
	  * and "[items.price]" gives "items.price". Nested brackets, a missing dot or other forms such
	  * as "sum([items.price])" give null.
	  */
	 public String getProperty(String attribute){
		 if(attribute.startsWith("#{") && attribute.endsWith("}")){
			 attribute = attribute.substring(2, attribute.length()-1);
			 if(!attribute.contains("{") && !attribute.contains("}") && !attribute.contains("[") && !attribute.contains("]") && attribute.contains(".")){
				 return attribute;
			 }
			 return null;
		 }else if(attribute.startsWith("[") && attribute.endsWith("]")){
			 attribute = attribute.substring(1, attribute.length()-1);
			 if(!attribute.contains("{") && !attribute.contains("}") && !attribute.contains("[") && !attribute.contains("]") && attribute.contains(".")){
				 return attribute;
			 }			 
			 return null;
		 }
		 return null;
	 }
	 
	 /**
	  * True when attribute equals "variableId.propertyId" for some variable of the current
	  * request's form model and some property of that variable's entity.
	  */
	 public boolean isExistProperty(String attribute){
			MFacesContext context = MFacesContext
			.getCurrentInstance();
			FormModel model = (FormModel) context.getExternalContext()
			.getRequestMap().get(ActionConstants.FORM_MODEL);
			List<FormVariable> formVars = model.getFormVariables();

            FormStore formStore = (FormStore)MFormContext.getService("matrixFormStore");
	         for (FormVariable formInfo : formVars) {	        	
	        	String formVarId = formInfo.getId();
	    		List properties = formStore.getEntityPropsByName(formInfo.getEntity());
	    		Iterator iter = properties.iterator();
	    		while (iter.hasNext()) {
	    			PropertyBasicInfo basicInfo = ((PropertyBasicInfo)iter.next());
	    			String mid = basicInfo.getMid();
	    			String property = formVarId+"."+mid;
	    			if(attribute.equals(property)){
	    				return true;
	    			}
	    		}
			}
	        return false;
	 }
	 
	 /**
	  * Checks only the property name against every variable's entity in the latest model of
	  * formId, ignoring which variable it belongs to.
	  */
	 private boolean istoExistProperty(String formId,String attribute){
		 DataService dataService = (DataService)MFormContext.getService("DataService");
			FormStore formStore = (FormStore)MFormContext.getService("matrixFormStore");
			FormModel model = null;
			try {
				model = MFormContext.getExecutionService().getLatestFormModelByFDID(formId);
			} catch (MFormException e) {
				e.printStackTrace();
			}
			List<FormVariable> formVars = model.getFormVariables();

	         for (FormVariable formInfo : formVars) {	        	
	        	
	    		List properties = formStore.getEntityPropsByName(formInfo.getEntity());
	    		Iterator iter = properties.iterator();
	    		while (iter.hasNext()) {
	    			PropertyBasicInfo basicInfo = ((PropertyBasicInfo)iter.next());
	    			String mid = basicInfo.getMid();
	    			if(attribute.equals(mid)){
	    				return true;
	    			}
	    		}
			}
	        return false;
	}
	 
	 
	 /**
	  * Converts the value to the Java class declared for the property. Numbers are parsed from the
	  * value's string form, so null or non-numeric input throws; the error is printed and the
	  * property left unchanged. Dates are parsed with yyyy-MM-dd HH:mm:ss, and a blank or
	  * unparsable date is skipped silently. Any other type receives the string form, with null
	  * stored as "". An unknown key also fails inside the try and is only printed.
	  */
	 private void setValueByType(String key,Object strValue,DataObject dataObject){
		        try {
			        String instanceclass = dataObject.getType().getProperty(key).getType().getInstanceClass().getName();

			        if("java.lang.Float".equals(instanceclass)){
			        	float value = Float.valueOf(strValue + "");
						dataObject.set(key, Float.valueOf(value));
			        }else if("java.lang.Double".equals(instanceclass)){
						double value = Double.valueOf(strValue + "");
						dataObject.set(key, Double.valueOf(value));
			        }else if("java.lang.Integer".equals(instanceclass)){
			        	int value =Integer.valueOf(strValue + "");
						dataObject.set(key, Integer.valueOf(value));
			        }else if("java.lang.Long".equals(instanceclass)){
			        	long value = Long.valueOf(strValue+"");
			        	dataObject.set(key, Long.valueOf(value));
			        }else if("java.math.BigDecimal".equals(instanceclass)){
						// BigDecimal goes through double, so "12.50" is stored as 12.5, and very
						// long numbers keep only double precision.
						double dValue = Double.valueOf(strValue + "");
						BigDecimal value= BigDecimal.valueOf(dValue);
						dataObject.set(key, value);
					}else if("java.util.Date".equals(instanceclass)){
			        	if(strValue != null && (strValue + "").trim().length()>0){
			        		try{
			        			DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			        			Date date = df.parse(strValue + ""); 
			        			dataObject.set(key, date);
			        		}catch(Exception e){
			        			
			        		}
			        	}
			        }else{
			        	if(strValue == null){
			        		strValue = "";
			        	}else{
			        		strValue = strValue+"";
			        	}
				        dataObject.set(key, strValue);
			        }
		        } catch (Exception ex) {
		        	ex.printStackTrace();
		        } 

		}
}
