package com.gallarel.form.admin.entreflow.action;

import com.gallarel.api.MFExecutionService;
import com.gallarel.client.common.action.BaseAction;
import com.gallarel.flow.action.ActionConstants;
import com.gallarel.template.object.BasicCondition;
import com.gallarel.template.object.Condition;
import com.gallarel.template.object.ExAttributesEle;
import com.gallarel.template.object.WorkflowPackage;
import com.gallarel.template.object.ace.ConditionType;
import com.gallarel.template.object.activity.Activity;
import com.gallarel.template.object.activity.ActivitySet;
import com.gallarel.template.object.activity.ExecutionType;
import com.gallarel.template.object.activity.ImplementationType;
import com.gallarel.template.object.activity.SubFlow;
import com.gallarel.template.object.datafield.ActualParameter;
import com.gallarel.template.object.process.WorkflowProcess;
import com.gallarel.template.object.resource.DeadLineInfo;
import com.gallarel.template.object.resource.DeadLineType;
import com.gallarel.template.object.resource.DurationUnitType;
import com.gallarel.template.object.resource.DurationValueType;
import com.gallarel.template.object.resource.TimeOutPolicy;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

/**
 * Spring controller whose handlers edit activities of the workflow package kept in the HTTP
 * session. Prototype scope gives each lookup its own instance. Each handler reads its form fields
 * from the request inherited from BaseAction. A null result means the handler wrote to the
 * response itself or had nothing to render.
 */
@Controller
@Scope("prototype")
public class EditEntreFlowProAction extends BaseAction {
	/**
	 * 保存活动期限信息
	 * @return
	 */
	@SuppressWarnings("rawtypes")
	public String saveActivityDuration() {
		final String activityId = request.getParameter("activityId");
		final String type = request.getParameter("type");
		final String processId = request.getParameter("processdid");
		final String pkgId = request.getParameter("containerId");
		final String timeUnit = request.getParameter("comboBox301");
		final String date = request.getParameter("time");
		final String isSetCalendar = request.getParameter("date_checkBox301");
		final String isSetTimeValue = request.getParameter("date_checkBox302");
		final String calendarValue = request.getParameter("popupSelectDialog301");
		final String value = request.getParameter("value");
		final String staticValue = request.getParameter("input301");
		final String variableValue = request.getParameter("popupSelectDialog303");
		final String formVariableValue = request.getParameter("popupSelectDialog302");
		final String isSetTimeout = request.getParameter("checkBox303");
		final String timeout = request.getParameter("comboBox302");
		Activity activity=null;
		if(activityId!=null&&activityId.trim().length()>0){
			activity = (Activity) getCopyActivityModel();
			if(activity!= null) {
				DeadLineInfo deadLine = new DeadLineInfo();
				if(timeUnit!=null&&timeUnit.trim().length()>0){
					// A blank unit falls back to code 0. A non-numeric value makes Integer.valueOf
					// throw NumberFormatException, and the same holds for the type, value, timeout
					// and post fields below.
					deadLine.setUnitType(DurationUnitType.valueToType(Integer.valueOf(timeUnit)));
				}else{
					deadLine.setUnitType(DurationUnitType.valueToType(0));
				}
				if(date!=null&&date.trim().length()>0){
					deadLine.setDeadLineType(DeadLineType.valueToType(Integer.valueOf(date)));
				}else{
					deadLine.setDeadLineType(DeadLineType.valueToType(0));
				}
				if(date!=null&&date.trim().length()>0){
				}
				// The calendar flag changes only when the checkbox field is present. Any non-blank
				// value other than "1" means false. When the field is absent, the DeadLineInfo
				// default remains.
				if(isSetCalendar!=null&&isSetCalendar.trim().length()>0){
					deadLine.setIsSetCalendar(false);
					if(isSetCalendar.equals("1")){
						deadLine.setIsSetCalendar(true);
						if(calendarValue!=null&&calendarValue.trim().length()>0){
							deadLine.setCalendarId(calendarValue);
						}
					}
				}
				if(isSetTimeValue!=null&&isSetTimeValue.trim().length()>0){
					deadLine.setIsSetDeadLine(false);
					if(isSetTimeValue.equals("1")){
						deadLine.setIsSetDeadLine(true);
						// Value type "1" takes the duration from the static input, with blank
						// stored as "". Type "2" takes it from the variable picker and leaves it
						// unset when that is blank. Other codes set only the value type.
						if(value!=null&&value.trim().length()>0){
							deadLine.setValueType(DurationValueType.valueToType(Integer.valueOf(value)));
							if(value.equals("1")){
								if(staticValue!=null&&staticValue.trim().length()>0){
									deadLine.setDurationValue(staticValue);
								}else{
									deadLine.setDurationValue("");
								}
							}else if(value.equals("2")){
								if(variableValue!=null&&variableValue.trim().length()>0){
									deadLine.setDurationValue(variableValue);
								}
							}
						}
					}
				}
				// The variable id is written whether or not a deadline value is enabled; blank
				// becomes "".
				if(formVariableValue!=null&&formVariableValue.trim().length()>0){
					deadLine.setVariableId(formVariableValue);
				}else{
					deadLine.setVariableId("");
				}
				if(timeout!=null&&timeout.trim().length()>0){
					deadLine.setTimeoutPolicy(TimeOutPolicy.valueToType(Integer.valueOf(timeout)));
				}else{
					deadLine.setTimeoutPolicy(TimeOutPolicy.valueToType(0));
				}
				// Every save installs a new DeadLineInfo, so any field the form did not send is
				// reset rather than kept.
				activity.setDeadLineInfo(deadLine);
				}
			// Set even when no activity was found, in which case the attribute is null.
			request.setAttribute("activity", activity);
		}
		return null;
	}
	/**
	 * 保存扩展属性
	 * @return
	 */
	@SuppressWarnings("rawtypes")
	public String saveExpandProperty() {
		final String data = request.getParameter("data");
		final String activityId = request.getParameter("activityId");
		final String type = request.getParameter("type");
		final String processId = request.getParameter("processdid");
		final String pkgId = request.getParameter("containerId");
		String expandProperty;
		Activity activity;
		if(activityId!=null&&activityId.trim().length()>0){
			activity = (Activity) getCopyActivityModel();
			if(activity!= null) {
				if(data!=null&&data.trim().length()>0){
					JSONArray jsonArr=JSONArray.fromObject(data);
					if(jsonArr!=null&&jsonArr.size()>0){
						// A fresh ExAttributesEle replaces the activity's existing one, so slots
						// absent from the array are not carried over. Blank data or an empty array
						// leaves the activity untouched.
						ExAttributesEle newExtendPro = new ExAttributesEle();
						// Entries are applied in array order, so a later entry for the same slot
						// overwrites an earlier one. json-lib's getString throws JSONException
						// when expandProperty, propertyName, propertyType or propertyValue is
						// missing.
						for(int i=0;i<jsonArr.size();i++){
							JSONObject jsonObj = jsonArr.getJSONObject(i);
							expandProperty = jsonObj.getString("expandProperty");
							// Slot keys must match the client's spelling "exttributeA" to
							// "exttributeH" exactly; any other key is ignored. propertyType "2"
							// stores the value as the default and clears the mapping. "1" stores
							// it as the mapping and clears the default. Any other type sets only
							// the name.
							if(expandProperty.equals("exttributeA")){
								newExtendPro.setExAttrAName(jsonObj.getString("propertyName")==null?"":jsonObj.getString("propertyName"));
								if(jsonObj.getString("propertyType").equals("2")){
									newExtendPro.setExAttrADefaultValue(jsonObj.getString("propertyValue")==null?"":jsonObj.getString("propertyValue"));
									newExtendPro.setExAttrAMapping("");
								}else if(jsonObj.getString("propertyType").equals("1")){
									newExtendPro.setExAttrADefaultValue("");
									newExtendPro.setExAttrAMapping(jsonObj.getString("propertyValue")==null?"":jsonObj.getString("propertyValue"));
								}
							}
							if(expandProperty.equals("exttributeB")){
									newExtendPro.setExAttrBName(jsonObj.getString("propertyName")==null?"":jsonObj.getString("propertyName"));
									if(jsonObj.getString("propertyType").equals("2")){
										newExtendPro.setExAttrBDefaultValue(jsonObj.getString("propertyValue")==null?"":jsonObj.getString("propertyValue"));
										newExtendPro.setExAttrBMapping("");
									}else if(jsonObj.getString("propertyType").equals("1")){
										newExtendPro.setExAttrBDefaultValue("");
										newExtendPro.setExAttrBMapping(jsonObj.getString("propertyValue")==null?"":jsonObj.getString("propertyValue"));
									}
							}
							if(expandProperty.equals("exttributeC")){
								newExtendPro.setExAttrCName(jsonObj.getString("propertyName")==null?"":jsonObj.getString("propertyName"));
								if(jsonObj.getString("propertyType").equals("2")){
									newExtendPro.setExAttrCDefaultValue(jsonObj.getString("propertyValue")==null?"":jsonObj.getString("propertyValue"));
									newExtendPro.setExAttrCMapping("");
								}else if(jsonObj.getString("propertyType").equals("1")){
									newExtendPro.setExAttrCDefaultValue("");
									newExtendPro.setExAttrCMapping(jsonObj.getString("propertyValue")==null?"":jsonObj.getString("propertyValue"));
								}
							}
							if(expandProperty.equals("exttributeD")){
								newExtendPro.setExAttrDName(jsonObj.getString("propertyName")==null?"":jsonObj.getString("propertyName"));
								if(jsonObj.getString("propertyType").equals("2")){
									newExtendPro.setExAttrDDefaultValue(jsonObj.getString("propertyValue")==null?"":jsonObj.getString("propertyValue"));
									newExtendPro.setExAttrDMapping("");
								}else if(jsonObj.getString("propertyType").equals("1")){
									newExtendPro.setExAttrDDefaultValue("");
									newExtendPro.setExAttrDMapping(jsonObj.getString("propertyValue")==null?"":jsonObj.getString("propertyValue"));
								}
							}
							if(expandProperty.equals("exttributeE")){
								newExtendPro.setExAttrEName(jsonObj.getString("propertyName")==null?"":jsonObj.getString("propertyName"));
								if(jsonObj.getString("propertyType").equals("2")){
									newExtendPro.setExAttrEDefaultValue(jsonObj.getString("propertyValue")==null?"":jsonObj.getString("propertyValue"));
									newExtendPro.setExAttrEMapping("");
								}else if(jsonObj.getString("propertyType").equals("1")){
									newExtendPro.setExAttrEDefaultValue("");
									newExtendPro.setExAttrEMapping(jsonObj.getString("propertyValue")==null?"":jsonObj.getString("propertyValue"));
								}
							}
							if(expandProperty.equals("exttributeF")){
								newExtendPro.setExAttrFName(jsonObj.getString("propertyName")==null?"":jsonObj.getString("propertyName"));
								if(jsonObj.getString("propertyType").equals("2")){
									newExtendPro.setExAttrFDefaultValue(jsonObj.getString("propertyValue")==null?"":jsonObj.getString("propertyValue"));
									newExtendPro.setExAttrFMapping("");
								}else if(jsonObj.getString("propertyType").equals("1")){
									newExtendPro.setExAttrFDefaultValue("");
									newExtendPro.setExAttrFMapping(jsonObj.getString("propertyValue")==null?"":jsonObj.getString("propertyValue"));
								}
							}
							if(expandProperty.equals("exttributeG")){
								newExtendPro.setExAttrGName(jsonObj.getString("propertyName")==null?"":jsonObj.getString("propertyName"));
								if(jsonObj.getString("propertyType").equals("2")){
									newExtendPro.setExAttrGDefaultValue(jsonObj.getString("propertyValue")==null?"":jsonObj.getString("propertyValue"));
									newExtendPro.setExAttrGMapping("");
								}else if(jsonObj.getString("propertyType").equals("1")){
									newExtendPro.setExAttrGDefaultValue("");
									newExtendPro.setExAttrGMapping(jsonObj.getString("propertyValue")==null?"":jsonObj.getString("propertyValue"));
								}
							}
							if(expandProperty.equals("exttributeH")){
								newExtendPro.setExAttrHName(jsonObj.getString("propertyName")==null?"":jsonObj.getString("propertyName"));
								if(jsonObj.getString("propertyType").equals("2")){
									newExtendPro.setExAttrHDefaultValue(jsonObj.getString("propertyValue")==null?"":jsonObj.getString("propertyValue"));
									newExtendPro.setExAttrHMapping("");
								}else if(jsonObj.getString("propertyType").equals("1")){
									newExtendPro.setExAttrHDefaultValue("");
									newExtendPro.setExAttrHMapping(jsonObj.getString("propertyValue")==null?"":jsonObj.getString("propertyValue"));
								}
							}
						}
						activity.setExAttributesEle(newExtendPro);
						request.setAttribute("activity", activity);
					}
				}
			}
		}
		return null;
	}
	/**
	 * 获取活动高级属性
	 * @return
	 */
	public String getAdvancePropertyInfo(){
		final String activityId = request.getParameter("activityId");
		final String type = request.getParameter("type");
		final String pkgId = request.getParameter("containerId");
		final String processId = request.getParameter("processdid");
		Activity activity = (Activity) getCopyActivityModel();
		if(activity!= null) {
			request.setAttribute("activity", activity);
			// Conditions are stored in expression form and shown by name on the page;
			// updateAdvancePropertyInfo converts them back.
			if(activity.getPreCondition()!=null){
				request.setAttribute("startCondition",
						convertCondition2Name(activity.getPreCondition().getValue()));
			}
			if(activity.getPostCondition()!=null){
				request.setAttribute("endCondition",
						convertCondition2Name(activity.getPostCondition().getValue()));
			}
			ImplementationType type1 = activity.getImplementationType();
			// 3: 子流程实现
			if(type1!=null&&type1.getValue()==3){
				SubFlow subFlow=(SubFlow) activity.getImplementation();
				int executionType = subFlow.getExecution().getValue();
				request.setAttribute("executionType", executionType);
			}
		}
		return "advProperty";
	}
	/**
	 * 更新高级属性
	 * @return
	 */
	@SuppressWarnings("rawtypes")
	public String updateAdvancePropertyInfo() {
		final String activityId = request.getParameter("activityId");
		final String startCondition = request.getParameter("inputTextArea001");
		final String startExpress = request.getParameter("startExpress");
		final String endCondition = request.getParameter("inputTextArea002");
		final String endExpress = request.getParameter("endExpress");
		final String transaction = request.getParameter("checkBoxGroup001_0");
		final String entrust = request.getParameter("checkBoxGroup001_1");
		final String recycleSubmit = request.getParameter("checkBoxGroup001_4");
		final String retract = request.getParameter("checkBoxGroup001_2");
		final String back = request.getParameter("checkBoxGroup001_3");
		final String skip = request.getParameter("checkBoxGroup001_5");
		final String circulate = request.getParameter("checkBoxGroup001_6");
		final String cooperate = request.getParameter("checkBoxGroup001_7");
		final String singleActIns = request.getParameter("checkBoxGroup001_8");
		final String isArchiveFlag = request.getParameter("checkBoxGroup001_9");
		final String isProcessPass = request.getParameter("checkBoxGroup001_10");
		final String post = request.getParameter("radioGroup001");
		final String containerId = request.getParameter("containerId");
		
		Activity activity;
		if(activityId!=null&&activityId.trim().length()>0){
			activity = (Activity) getCopyActivityModel();
			if(activity!= null) {
				Condition cond=new BasicCondition();
				cond.setType(ConditionType.EXPRESSION);
				if(startCondition!=null&&startCondition.trim().length()>0){
					// The client sends every double quote as the token "----#&#----", and the
					// quotes are restored before the display names are turned back into a
					// condition. For example, a ----#&#----x----#&#---- becomes a "x". None of the
					// token's characters are regex metacharacters, so replaceAll matches it
					// literally.
					cond.setValue(convertName2Condition(startCondition.replaceAll("----#&#----", "\"")));
					activity.setPreCondition(cond);
				}else{
					cond.setValue("");
				}
				// The precondition is always replaced. A blank field stores an empty EXPRESSION
				// condition, not null.
				activity.setPreCondition(cond);
				Condition cond1=new BasicCondition();
				cond1.setType(ConditionType.EXPRESSION);
				if(endCondition!=null&&endCondition.trim().length()>0){
					cond1.setValue(convertName2Condition(endCondition.replaceAll("----#&#----", "\"")));
				}else{
					cond1.setValue("");
				}
				activity.setPostCondition(cond1);
				// Unchecked checkboxes are not submitted, so each flag is true only when its field
				// is present and non-blank. Every save therefore rewrites all of them.
				if(transaction!=null&&transaction.trim().length()>0){
					activity.setTransferEnable(true);
				}else{
					activity.setTransferEnable(false);
				}
				if(entrust!=null&&entrust.trim().length()>0){
					activity.setSubstituteEnable(true);
				}else{
					activity.setSubstituteEnable(false);
				}
				if(recycleSubmit!=null&&recycleSubmit.trim().length()>0){
					activity.setKeepTasks(true);
				}else{
					activity.setKeepTasks(false);
				}
				if(retract!=null&&retract.trim().length()>0){
					activity.setWithdrawEnable(true);
				}else{
					activity.setWithdrawEnable(false);
				}
				if(back!=null&&back.trim().length()>0){
					activity.setGobackEnable(true);
				}else{
					activity.setGobackEnable(false);
				}
				if(skip!=null&&skip.trim().length()>0){
					activity.setJumpEnable(true);
				}else{
					activity.setJumpEnable(false);
				}
				if(circulate!=null&&circulate.trim().length()>0){
					activity.setViewEnable(true);
				}else{
					activity.setViewEnable(false);
				}
				if(cooperate!=null&&cooperate.trim().length()>0){
					activity.setAssistEnable(true);
				}else{
					activity.setAssistEnable(false);
				}
				if(singleActIns!=null&&singleActIns.trim().length()>0){
					activity.setSingleAvailableActInsFlag(true);
				}else{
					activity.setSingleAvailableActInsFlag(false);
				}
				// The execution mode is applied only to subflow activities and is ignored for any
				// other implementation.
				if(post!=null&&post.trim().length()>0
						&&activity.getImplementation() instanceof SubFlow){
					SubFlow subFlow=(SubFlow) activity.getImplementation();
					subFlow.setExecution(ExecutionType.valueToType((Integer.valueOf(post))));
					activity.setImplementation(subFlow);
				}
				if(isArchiveFlag!=null&&isArchiveFlag.trim().length()>0){
					activity.setArchiveFlag(true);
				}else{
					activity.setArchiveFlag(false);
				}
				if(isProcessPass!=null&&isProcessPass.trim().length()>0){
					activity.setProcessPass(true);
				}else{
					activity.setProcessPass(false);
				}
			}
		}
		// The reply is {'flag':true} even when activityId is blank or no activity was found.
		PrintWriter out = null;
		try {
			out = this.response.getWriter();
			out.write("{'flag':true}");
		} catch (IOException e) {
			e.printStackTrace();
		}
		out.close();
		return null;
	}
	
	
	/**
	 * 获取包Package
	 * @param packageTid
	 * @return
	 */
	protected WorkflowPackage getWorkflowPackage(String packageTid) {
		// The package is loaded once per session and then served from the session. Later calls
		// ignore packageTid. A service must be stored in the session under "ExecutionService"
		// before the first load.
		WorkflowPackage model = (WorkflowPackage) request.getSession().getAttribute(ActionConstants.FLOW_MODEL);
		if (model == null) {
			if (packageTid != null && packageTid.trim().length() > 0) {
				MFExecutionService service = (MFExecutionService) request.getSession().getAttribute(
						"ExecutionService");

				model = service.getTemplateService()
						.getPkgTemplate(packageTid);

				request.getSession().setAttribute(ActionConstants.FLOW_MODEL,
						model);
			}
		}
		return model;
	}
	/**
	 * 获取包Package
	 * @return
	 */
	protected WorkflowPackage getWorkflowPackage() {
		// Without an id, the first load in a session uses a fixed package template id. The session
		// copy is then shared with the other overload.
		WorkflowPackage model = (WorkflowPackage) request.getSession().getAttribute(ActionConstants.FLOW_MODEL);
		if (model == null) {
			MFExecutionService service = (MFExecutionService) request.getSession().getAttribute(
					"ExecutionService");

			model = service.getTemplateService()
					.getPkgTemplate("b2c26cf6-b966-4a6c-b861-6bf55e6ee1d0");

			request.getSession().setAttribute(ActionConstants.FLOW_MODEL,
					model);
		}
		return model;
	}
	/**
	 * 获取当前活动
	 * @return
	 */
	protected Activity getCopyActivity() {
		final String activityId = request.getParameter("activityId");
		final String containerId = request.getParameter("containerId");
		final String processId = request.getParameter("processdid");
		WorkflowPackage model = getWorkflowPackage();
		if (model != null) {
			WorkflowProcess process = getProcessModel();
			// A containerId equal to the process id means the activity sits directly in the
			// process. Otherwise containerId must name an activity set, and an unknown set yields
			// null.
			if (process.getId().equals(containerId)) {
				return process.getActivity(activityId);
			} else {
				ActivitySet activitySet = process.getActivitySet(containerId);
				if (activitySet != null) {
					return activitySet.getActivity(activityId);
				}
			}
		}
		return null;
	}
	
	/**
	 * 打开子流程类型声明
	 * @return
	 */
	public String getSubflowTypeDecla(){
		final String activityId = request.getParameter("activityId");
		if(activityId!=null&&activityId.trim().length()>0){
			WorkflowPackage model = getWorkflowPackage();
			// Assumes an activity is found. A null activity or unknown struct ids reach
			// getTypeDeclaration unchecked.
			Activity activity = (Activity) getCopyActivityModel();
			String structId = activity.getInputStructDID();
			String outStructId = activity.getOutputStructDID();
			
			Object inContainers = model.getTypeDeclaration(structId);
			Object outContainers = model.getTypeDeclaration(outStructId);
			
			request.setAttribute("inContainers", inContainers);
			request.setAttribute("outContainers", outContainers);
		}
		return "getSubflowTypeDecla";
	}
	
	/**
	 * 通过structId和类型获取到入参或者出参的值
	 * @return
	 * @throws Exception
	 */
	public String getValueByStructId() throws Exception { 
		final String structId = request.getParameter("structId");
		final String type = request.getParameter("type"); // 1-输入参数   2-输出参数
		Activity activity = (Activity) getCopyActivityModel();
		// The activity must be a subflow; any other type makes this cast fail.
		SubFlow subFlow=(SubFlow) activity.getImplementation();
		List<ActualParameter> list = null;
		if("1".equals(type)){
			list=subFlow.getInputActualParamers();
		}else if("2".equals(type)){
			list = subFlow.getOutputActualParamers();
		}
		if(list!=null&&list.size()>0){
			for(ActualParameter parameter:list){
				String defaultValue = parameter.getDefaultValue();
				String value = parameter.getValue();
				String structId2 = parameter.getStructId();
				// Every parameter must carry a struct id. Each match writes its own fragment, so
				// duplicate struct ids produce concatenated output.
				if(structId2.equals(structId)){
					response.getWriter().write("{'ysOldValue':'"+value+"'}");
				}
			}
		}
		return null;
	 }
	/**
	 * 保存流程类型声明
	 * @return
	 */
	@SuppressWarnings({ "rawtypes" })
	public String saveTypeDeclarations() {
		final String currentId = request.getParameter("activityId");// 活动ID
		final String outParam = request.getParameter("outParam");// 输出参数
		final String outParamId = request.getParameter("outParamId");// 输出参数ID
		WorkflowPackage model = getWorkflowPackage();
		WorkflowProcess process = getProcessModel();
		// With an activity id, the output struct is set on that activity; without one, it is set
		// on the process. Only the id is stored, and the outParam name is not used.
		if (process != null) {
			if (currentId != null && currentId.trim().length() > 0) {
				Activity currentActivity = (Activity) getCopyActivityModel();
				currentActivity.setOutputStructDID(outParamId);
			}else{
				process.setOutputStructDID(outParamId);
			}
		}
		return null;
	}
	/**
	 * 保存流程类型声明--入参
	 * @return
	 */
	@SuppressWarnings({ "rawtypes" })
	public String saveInputTypeDeclarations() {
		final String currentId = request.getParameter("activityId");// 活动ID
		final String inputParam = request.getParameter("inputParam");// 输入参数
		final String inputParamId = request.getParameter("inputParamId");// 输入参数ID
		WorkflowPackage model = getWorkflowPackage();
		WorkflowProcess process = getProcessModel();
		// Same rule for the input struct: with an activity id it is set on the activity, otherwise
		// on the process.
		if (process != null) {
			if (currentId != null && currentId.trim().length() > 0) {
				Activity currentActivity = (Activity) getCopyActivityModel();
				currentActivity.setInputStructDID(inputParamId);
			}else{
				process.setInputStructDID(inputParamId);
			}
		}
		return null;
	}
}
