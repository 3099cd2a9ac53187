package com.gallarel.form.admin.entreflow.action;

import com.gallarel.api.MFExecutionService;
import com.gallarel.client.common.action.BaseAction;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.form.admin.custom.helper.CommonHelper;
import com.gallarel.form.admin.form.service.FormInfoService;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.model.PropertyBasicInfo;
import com.gallarel.form.model.form.FormModel;
import com.gallarel.form.model.form.FormVariable;
import com.gallarel.servlet.FormPathContent;
import com.gallarel.template.object.BasicCondition;
import com.gallarel.template.object.Condition;
import com.gallarel.template.object.WorkflowPackage;
import com.gallarel.template.object.ace.ConditionType;
import com.gallarel.template.object.activity.Activity;
import com.gallarel.template.object.activity.ActivityAssignment;
import com.gallarel.template.object.process.WorkflowProcess;
import com.gallarel.template.object.resource.DeadLineInfo;
import com.gallarel.template.object.resource.DeadLineType;
import com.gallarel.template.object.resource.DurationUnitType;
import com.gallarel.template.object.resource.DurationValueType;
import com.gallarel.template.object.resource.EscalationAction;
import com.gallarel.template.object.resource.EventType;
import com.gallarel.template.object.resource.NotifyInfo;
import com.gallarel.template.object.resource.ReceipientType;
import com.gallarel.template.object.resource.TransactionType;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

@Controller
@Scope("prototype")
public class EditEntreFlowProAction extends BaseAction {

	// 表单信息服务
	@Resource
	FormInfoService formInfoService;

	/**
	 * 获得具体执行者的详细数据
	 */
	@SuppressWarnings("unchecked")
	public String getExecutorDetailInfo() {
		boolean isInclude = false;
		String include = request.getParameter("include");
		if (include != null && "true".equals(include)) {
			isInclude = true;
		}
		String index = request.getParameter("index");
		String activityId = request.getParameter("activityId");
		request.getParameter("type");
		request.getParameter("processdid");
		request.getParameter("containerId");
		
		if (activityId != null && activityId.trim().length() > 0) {
			// 按包含/排除筛选执行者
			List<ActivityAssignment> includeList = new ArrayList<ActivityAssignment>();
			Activity activity = this.getCopyActivityModel();
			if (activity != null) {
				List<ActivityAssignment> actAss = activity
						.getAssignWorkers();
				if (actAss != null && actAss.size() > 0) {
					for (ActivityAssignment user : actAss) {
						if (user.isInclude() == isInclude) {
							includeList.add(user);
						}
					}
				}
			}
			if (includeList != null && includeList.size() > 0) {
				List<String> roleIdList = new ArrayList<String>();
				List<String> depIdList = new ArrayList<String>();
				for (ActivityAssignment item : includeList) {
					roleIdList.add(item.getRoleValue());
					depIdList.add(item.getDepValue());
				}
				MFExecutionService executionService = (MFExecutionService) request
						.getSession()
						.getAttribute("ExecutionService");
				Map roleMap = executionService.getIdentityService()
						.getRoleIdAndNameMap(roleIdList);
				Map depMap = executionService.getIdentityService()
						.getDepIdAndNameMap(depIdList);
				ActivityAssignment assign = includeList.get(Integer
						.valueOf(index));
				String roleName = (String) roleMap.get(assign.getRoleValue());
				String depName = (String) depMap.get(assign.getDepValue());
				if (roleName == null) {
					roleName = "";
				}
				if (depName == null) {
					depName = "";
				}
				// 将条件编号转换为文字
				if (assign.getCondition() != null) {
					assign.getCondition()
							.setValue(
									ConvertDisplayStr
											.displayStr(convertCondition2Name(assign
													.getCondition()
													.getValue())));
				}
				// 展示时，角色转换为{}
				if (assign.getRoleValue() != null)
					assign.setRoleValue(variableConversion(assign
							.getRoleValue()));
				// 展示时，部门转换为{}
				if (assign.getDepValue() != null)
					assign.setDepValue(variableConversion(assign
							.getDepValue()));
				String comId = assign.getComponentId();
				if (comId != null && comId.trim().length() > 0) {
					String comName = this.getComponentName(comId);
					if (comName != null && comName.trim().length() > 0) {
						request.setAttribute("comName", comName);
					}
				}
				request.setAttribute("assign", assign);
				request.setAttribute("roleName", roleName);
				request.setAttribute("depName", depName);
				request.setAttribute("isSelectDep", assign
						.isSelectDep());
				request.setAttribute("isSelectRole", assign
						.isSelectRole());
				request.setAttribute("includeSubDep", assign
						.isIncludeSubDep());
				return "executor";
			}

		}
		return "executor";
	}

	/**
	 * 获得当前流程包中的第一个流程
	 * 
	 * @return WorkflowProcess
	 */
	private WorkflowProcess getProcess() {
		WorkflowPackage pkg = getWorkflowPackage();
		if (pkg != null) {
			String pdid = (String) pkg.getWorkflowProcesses().keySet().iterator().next();
			if (pdid != null && pdid.trim().length() > 0) {
				WorkflowProcess process = pkg.getWorkflowProcess(pdid);
				return process;
			}
		}
		return null;
	}

	/**
	 * 将表达式里的变量由id转成name
	 * 
	 * @param express
	 *            表达式
	 * @return 转换后结果
	 */
	@SuppressWarnings({"unchecked"})
	public String variableConversion(String express) {
		FormModel model = null;
		String mid = (String) request.getSession().getAttribute(
				"COMPOSITE_TEMPLATE_FORM_MID");
		if (mid != null) {
			DataService dataService = (DataService) MFormContext.getService("DataService");
			String mUuid = (String) dataService.querySqlValue("select max(m_uuid) from mf_tmpl_form where m_id = '" + mid + "'", null, null);
			String entity = FormPathContent.getInstance().getEntityFromPath(mUuid);
			model = formInfoService.getFormModelByFormTmplId(mUuid, entity);
		}
		// 获得实体及实体下属性
		Map datasources = getFormDataSource(model);
		List<FormVariable> formVars = new ArrayList<FormVariable>();
		if (model != null) {
			formVars = model.getFormVariables();
		}
		CommonHelper comHelper = new CommonHelper();
		for (FormVariable formVar : formVars) {
			// 显示类型
			List properties = CommonHelper.getEntityProps(formVar.getId(),
					datasources);
			List<PropertyBasicInfo> requiredPros = comHelper
					.filtField(properties);
			if (formVar.getType().equals("DataObject")) {
				Iterator iter = requiredPros.iterator();
				while (iter.hasNext()) {
					PropertyBasicInfo entityProperty = (PropertyBasicInfo) iter
							.next();
					String optValue = formVar.getId() + "."
							+ entityProperty.getMid() + "Id";

					String optText = "[主表]" + entityProperty.getName();
					express = express.replace("{" + optValue + "}", optText);
				}
			}
		}
		return express;
	}
	
	
	
	/**
	 * 将表达式里的变量由name转成id
	 * 
	 * @param express
	 *            表达式
	 * @return 转换后结果
	 */
	@SuppressWarnings({"unchecked"})
	public String conversionVariable(String express) {
		FormModel model  = null;
		String mid = (String) request.getSession().getAttribute(
				"COMPOSITE_TEMPLATE_FORM_MID");
		if (mid != null) {
			DataService dataService = (DataService) MFormContext.getService("DataService");
			String mUuid = (String)dataService.queryValue("select uuid from FormInfo where mid='"+mid+"' and version= (select max(version) from FormInfo where mid='"+mid+"')",null);
			String entity = FormPathContent.getInstance().getEntityFromPath(mUuid);
			model = formInfoService.getFormModelByFormTmplId(mUuid, entity);
		}
		// 获得实体及实体下属性
		Map datasources = getFormDataSource(model);

		List<FormVariable> formVars = new ArrayList<FormVariable>();
		if (model != null) {
			formVars = model.getFormVariables();
		}
		
		CommonHelper comHelper = new CommonHelper();
		for (FormVariable formVar : formVars) {
			// 显示类型
			List properties = CommonHelper.getEntityProps(formVar.getId(),
					datasources);
			List<PropertyBasicInfo> requiredPros = comHelper
					.filtField(properties);
			if (formVar.getType().equals("DataObject")) {
				Iterator iter = requiredPros.iterator();
				while (iter.hasNext()) {
					PropertyBasicInfo entityProperty = (PropertyBasicInfo) iter
							.next();
					String optValue = formVar.getId() + "."
							+ entityProperty.getMid() + "Id";
					String optText = "[主表]" + entityProperty.getName();
					express = express.replace(optText, "{" + optValue + "}");
				}
			}
		}
		return express;
	}


	/**
	 * 新建一个辅助事件
	 */
	@SuppressWarnings("unchecked")
	public String addNewAssistEvent() {
		String parentNodeId = request.getParameter("parentNodeId");
		String namesuffix = request.getParameter("i");
		String activityId = request.getParameter("activityId");
		request.getParameter("type");
		request.getParameter("processdid");
		request.getParameter("containerId");
		String did = System.currentTimeMillis() + "";
		if (activityId != null && activityId.trim().length() > 0) {
			Activity activity = this.getCopyActivityModel();
			EscalationAction newAssistEvent = new EscalationAction(did,
					"辅助事件" + namesuffix);
			String eventType = getEventType(parentNodeId);
			newAssistEvent.setEventType(EventType.stringToType(eventType));
			List<EscalationAction> assistEvents = activity.getEscalationActions();
			assistEvents.add(newAssistEvent);
			request.setAttribute("activity", activity);

			String str = "{'id':'" + did + "','name':'" + "辅助事件"
					+ namesuffix + "'}";
			try {
				response.getWriter().write(str);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * 保存辅助事件的属性信息
	 */
	@SuppressWarnings("unchecked")
	public String saveAssistEventDetailProperty() {
		String name = request.getParameter("name");
		request.getParameter("component");
		String componentId = request.getParameter("componentId");
		String condition = request.getParameter("condition");
		String txType = request.getParameter("txType");
		String express = request.getParameter("express");
		
		String entityId = request.getParameter("entityId");
		String activityId = request.getParameter("activityId");
		request.getParameter("type");
		request.getParameter("processdid");
		request.getParameter("containerId");

		express = condition;
		// 将变量从名称转为id
		express = convertName2Condition(express);
		if (activityId != null && activityId.trim().length() > 0) {

			Activity activity = this.getCopyActivityModel();
			if (activity != null) {
				List<EscalationAction> assistEvents = activity.getEscalationActions();
				if (assistEvents != null && assistEvents.size() > 0 && entityId != null && entityId.trim().length() > 0) {
					for (EscalationAction aEvent : assistEvents) {
						String id = aEvent.getId();
						if (id.equals(entityId)) {
							aEvent.setId(entityId);
							aEvent.setName(name);
							// 设置组件id
							aEvent.setActionId(componentId);
							// 设置信息
							if (txType != null && txType.trim().length() > 0) {
								aEvent.setTransactionType(TransactionType
										.valueToType(Integer.valueOf(txType)));
							}
							if (condition != null
									&& condition.trim().length() > 0) {
								Condition cond = new BasicCondition();
								cond.setValue(convertName2Condition(condition.replaceAll("----#&#----", "\"")));
								cond.setType(ConditionType.EXPRESSION);
								aEvent.setPreCondition(cond);
							}
							
							aEvent.setId(entityId);
						}
					}
				}
				request.setAttribute("assistEvents", assistEvents);
			}
			
			
		}
		return null;
	}

	/**
	 * 保存用户定义辅助事件,提醒信息(设定信息提醒的时间)
	 */
	@SuppressWarnings("unchecked")
	public String saveAssistEventUserDefinedProperty() {
		String isAssist = request.getParameter("isAssist");
		String activityId = request.getParameter("activityId");
		request.getParameter("type");
		request.getParameter("processdid");
		request.getParameter("containerId");
		String entityId = request.getParameter("entityId");
		String timeUnit = request.getParameter("timeUnit");
		String deadLineType = request.getParameter("deadLineType");
		String isSetCalendar = request.getParameter("isSetCalendar");
		String calendarId = request.getParameter("calendarId");
		String isSetDeadLine = request.getParameter("isSetDeadLine");
		String durationValue = request.getParameter("durationValue");
		String deadLineValue = request.getParameter("deadLineValue");
		String variableId = request.getParameter("variableId");

		if (activityId != null && activityId.trim().length() > 0) {
			Activity activity = this.getCopyActivityModel();
			if (activity != null) {
				if (isAssist != null && isAssist.trim().length() > 0
						&& "isAssist".equals(isAssist)) {
					List<EscalationAction> assistEvents = activity
							.getEscalationActions();
					if (assistEvents != null && assistEvents.size() > 0) {
						for (EscalationAction aEvent : assistEvents) {
							String id = aEvent.getId();
							if (id.equals(entityId)) {
								DeadLineInfo deadLine = this
										.setUserDefinedInfo(id, entityId,
												deadLineType, isSetCalendar,
												calendarId, isSetDeadLine,
												durationValue, deadLineValue,
												variableId, timeUnit);
								aEvent.setDeadLineInfo(deadLine);
								request.setAttribute("assistEvent", aEvent);
							}
						}
					}
				} else {
					List<NotifyInfo> actReminds = activity.getNotifyInfos();
					if (actReminds != null && actReminds.size() > 0) {
						for (NotifyInfo actRemind : actReminds) {
							String id = actRemind.getId();
							if (id.equals(entityId)) {
								DeadLineInfo deadLine = this
										.setUserDefinedInfo(id, entityId,
												deadLineType, isSetCalendar,
												calendarId, isSetDeadLine,
												durationValue, deadLineValue,
												variableId, timeUnit);
								actRemind.setDeadLineInfo(deadLine);
							}
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * 设置用户定义
	 * 
	 * @param id
	 * @param entityId
	 * @param deadLineType
	 * @param isSetCalendar
	 * @param calendarId
	 * @param isSetDeadLine
	 * @param durationValue
	 * @param deadLineValue
	 * @param variableId
	 * @param timeUnit
	 * @return 期限信息
	 */
	private DeadLineInfo setUserDefinedInfo(String id, String entityId,
			String deadLineType, String isSetCalendar, String calendarId,
			String isSetDeadLine, String durationValue, String deadLineValue,
			String variableId, String timeUnit) {
		DeadLineInfo deadLine = new DeadLineInfo();
		if (deadLineType != null && deadLineType.trim().length() > 0) {
			deadLine.setDeadLineType(DeadLineType.valueToType(Integer
					.valueOf(deadLineType)));
			if (((Object) DeadLineType.TIMEPOINT).equals(DeadLineType.valueToType(Integer
					.valueOf(deadLineType)))) {
				deadLine.setVariableId(variableId);
			}
		}
		deadLine.setIsSetCalendar(false);
		if (isSetCalendar != null && isSetCalendar.trim().length() > 0
				&& isSetCalendar.equals("1")) {
			deadLine.setIsSetCalendar(true);
		}
		if (calendarId != null && calendarId.trim().length() > 0) {
			deadLine.setCalendarId(calendarId);
		}
		deadLine.setIsSetDeadLine(false);
		if (isSetDeadLine != null && isSetDeadLine.trim().length() > 0
				&& isSetDeadLine.equals("1")) {
			deadLine.setIsSetDeadLine(true);
		}
		if (durationValue != null && durationValue.trim().length() > 0) {
			deadLine.setValueType(DurationValueType.valueToType(Integer
					.valueOf(durationValue)));
			if (durationValue.equals("1")) {
				deadLine.setDurationValue(deadLineValue);
			} else if (durationValue.equals("2")) {
				deadLine.setDurationValue(deadLineValue);
			}
		}

		if (timeUnit != null && timeUnit.trim().length() > 0) {
			deadLine.setUnitType(DurationUnitType.valueToType(Integer
					.valueOf(timeUnit)));
		}else{
			deadLine.setUnitType(DurationUnitType.valueToType(0));
		}
		return deadLine;
	}

	/**
	 * 跳转至辅助事件的用户定义设置界面
	 * 
	 * @return 页面名称
	 */
	public String getAssistUserDefinedPage() {
		String entityId = request.getParameter("entityId");
		String activityId = request.getParameter("activityId");
		request.getParameter("type");
		request.getParameter("processdid");
		request.getParameter("containerId");
		if (activityId != null && activityId.trim().length() > 0) {
			if (activityId != null && activityId.trim().length() > 0) {
				Activity activity = this.getCopyActivityModel();
				if (activity != null) {
					List<EscalationAction> assistEvents = activity.getEscalationActions();
					if (entityId != null && entityId.trim().length() > 0
							&& assistEvents != null && assistEvents.size() > 0) {
						for (EscalationAction aEvent : assistEvents) {
							String id = aEvent.getId();
							if (id.equals(entityId)) {
								request.setAttribute("assistEvent", aEvent);
							}
						}
					}
				}
			}
		}
		return "userDefinedTime";
	}

	/**
	 * 跳转至提醒事件的用户定义设置界面
	 * 
	 * @return 页面名称
	 */
	public String getRemindUserDefinedPage() {
		String entityId = request.getParameter("entityId");
		String activityId = request.getParameter("activityId");
		request.getParameter("type");
		request.getParameter("processdid");
		request.getParameter("containerId");
		if (activityId != null && activityId.trim().length() > 0) {
			if (activityId != null && activityId.trim().length() > 0) {
				Activity activity = this.getCopyActivityModel();
				if (activity != null) {
					List<NotifyInfo> remindEvents = activity.getNotifyInfos();
					if (entityId != null && entityId.trim().length() > 0
							&& remindEvents != null && remindEvents.size() > 0) {
						for (NotifyInfo aEvent : remindEvents) {
							String id = aEvent.getId();
							if (id.equals(entityId)) {
								request.setAttribute("assistEvent", aEvent);
							}
						}
					}
				}
			}
		}
		return "userDefinedTime";
	}

	/**
	 * 根据id获得提醒事项信息
	 */
	@SuppressWarnings("unchecked")
	public String getActivityRemindById() {

		String activityId = request.getParameter("activityId");
		request.getParameter("processdid");
		request.getParameter("containerId");
		String entityId = request.getParameter("entityId");
		StringBuffer str = new StringBuffer();
		str.append("{");
		str.append("\"total\":");
		str.append("\"\"");
		str.append(",");
		str.append("\"rows\":[");
		if (activityId != null && activityId.trim().length() > 0) {
			if (activityId != null && activityId.trim().length() > 0) {
				Activity activity = this.getCopyActivityModel();
				if (entityId != null && entityId.trim().length() > 0) {
					String type = getEventType(entityId);
					List<NotifyInfo> actReminds = activity
							.getNotifysByEventType(EventType
									.stringToType(type));
					if (actReminds != null && actReminds.size() > 0) {
						for (NotifyInfo notify : actReminds) {
							String name = notify.getName();
							String id = notify.getId();
							str.append("{" + "\"name\":\"" + name + "\",");
							str.append("\"id\":\"" + id + "\"}");
							if (!((Object) notify).equals(actReminds.get(actReminds.size() - 1))) {
								str.append(",");
							}
						}
					}
				}
			}
		}
		str.append("]}");
		PrintWriter out = null;
		try {
			out = response.getWriter();
			out.write(str.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 新建一个提醒事件
	 */
	@SuppressWarnings("unchecked")
	public String addNewRemindEvent() {
		String parentNodeId = request.getParameter("parentNodeId");
		String namesuffix = request.getParameter("i");
		String activityId = request.getParameter("activityId");
		request.getParameter("type");
		request.getParameter("processdid");
		request.getParameter("containerId");
		String did = System.currentTimeMillis() + "";
		String eventTitle = "";
		if ("cjs".equals(parentNodeId)) {
			eventTitle = "创建提醒" + namesuffix;
		} else if ("wcs".equals(parentNodeId)) {
			eventTitle = "完成提醒" + namesuffix;
		} else if ("zts".equals(parentNodeId)) {
			eventTitle = "暂停提醒" + namesuffix;
		} else if ("hfs".equals(parentNodeId)) {
			eventTitle = "恢复提醒" + namesuffix;
		} else if ("zzs".equals(parentNodeId)) {
			eventTitle = "终止提醒" + namesuffix;
		} else if ("chs".equals(parentNodeId)) {
			eventTitle = "撤回提醒" + namesuffix;
		} else if ("gqs".equals(parentNodeId)) {
			eventTitle = "过期提醒" + namesuffix;
		} else if ("cbs".equals(parentNodeId)) {
			eventTitle = "催办提醒" + namesuffix;
		} else if ("hts".equals(parentNodeId)) {
			eventTitle = "回退提醒" + namesuffix;
		} else if ("drwcs".equals(parentNodeId)) {
			eventTitle = "单人完成提醒" + namesuffix;
		} else if ("yhdys".equals(parentNodeId)) {
			eventTitle = "自定义提醒" + namesuffix;
		}
		if (activityId != null && activityId.trim().length() > 0) {
			Activity activity = this.getCopyActivityModel();
			NotifyInfo newRemindEvent = new NotifyInfo(did, eventTitle);
			newRemindEvent.setReceipientType(ReceipientType.PROCESSSTARTER);
			String eventType = getEventType(parentNodeId);
			newRemindEvent.setEventType(EventType.stringToType(eventType));
			List<NotifyInfo> remindEvents = activity.getNotifyInfos();
			remindEvents.add(newRemindEvent);
			request.setAttribute("activity", activity);
			String str = "{'id':'" + did + "','name':'" + eventTitle + "'}";
			try {
				response.getWriter().write(str);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
}
