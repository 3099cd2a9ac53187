package com.gallarel.form.admin.entreflow.action;
import com.gallarel.client.common.action.BaseAction;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.form.admin.common.utils.CommonUtil;
import com.gallarel.form.admin.entreflow.service.EntreFlowService;
import com.gallarel.form.admin.flow.service.FlowEditService;
import com.gallarel.form.admin.form.model.FormInfo;
import com.gallarel.form.api.MFormContext;
import com.gallarel.template.object.BasicCondition;
import com.gallarel.template.object.Condition;
import com.gallarel.template.object.WorkflowPackage;
import com.gallarel.template.object.ace.ConditionType;
import com.gallarel.template.object.activity.Activity;
import com.gallarel.template.object.activity.ActivityAssignment;
import com.gallarel.template.object.activity.ActivitySet;
import com.gallarel.template.object.activity.ImplementationType;
import com.gallarel.template.object.activity.PullTaskType;
import com.gallarel.template.object.activity.PushTaskType;
import com.gallarel.template.object.activity.SubFlow;
import com.gallarel.template.object.activity.TaskCreationType;
import com.gallarel.template.object.activity.Tool;
import com.gallarel.template.object.application.Application;
import com.gallarel.template.object.application.ApplicationType;
import com.gallarel.template.object.application.BasicApplication;
import com.gallarel.template.object.process.WorkflowProcess;
import com.gallarel.template.object.resource.DeadLineInfo;
import com.gallarel.template.object.resource.DeadLineType;
import com.gallarel.template.object.resource.DurationUnitType;
import com.gallarel.template.object.resource.DurationValueType;
import com.gallarel.template.object.resource.TimeOutPolicy;

import commonj.sdo.DataObject;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Resource;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import net.sf.json.util.JSONUtils;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

@Controller
@Scope("prototype")
public class EditEntreFlowProAction extends BaseAction {
	
	@Resource
	private FlowEditService flowEditService;
	
	@Resource
	private EntreFlowService entreFlowService;

	// 活动模型属性的保存
	public static String ACTIVITY_MODEL_COPY = "matrix_activity_copy";
	
	/**
	 * 加载活动基本信息
	 * @return
	 */
	public String autoLoadActBasicInfo(){
		// 获取当前环节阶段信息
		int curPhase = CommonUtil.getCurPhase();
		
		// 当前阶段环节阶段信息，存放在session中
		request.getSession().setAttribute("phase", curPhase);
		request.getParameter("activityId");
		request.getParameter("containerId");
		String type = request.getParameter("type");
		request.getParameter("processdid");
		
		// 从当前session中获取对应的活动模型
		Activity activityModel = this.getCopyActivityModel();
		if(activityModel==null){
			// 若当前模型中没有活动，则重新获取活动模型
			this.getWorkflowPackage();
			// 当前活动
			activityModel = this.getCopyActivity();
			request.getSession().setAttribute(ACTIVITY_MODEL_COPY, activityModel.cloneActivity());
		}
		if(activityModel!=null){
			String name = activityModel.getName();
			if(name==null||name==""){
				name = "人工活动";
				activityModel.setName(name);
			}
			
			//应用构件处理
			if(activityModel.getImplementation() instanceof Tool){
				Tool tool = (Tool) activityModel.getImplementation();	
				String componentId = tool.getDID();
				
				// 获取当前组件名称
				String componentName = this.getComponentName(componentId);
				request.setAttribute("componentName", componentName);
				
			}else if(activityModel.getImplementation() instanceof SubFlow){
				SubFlow subflow = (SubFlow) activityModel.getImplementation();
				String componentId = subflow.getDID();
				
				// 获取当前组件名称
				String componentName = this.getComponentName(componentId);
				request.setAttribute("componentName", componentName);
				
			}
			
			//对于变更阶段，调取安全组信息			
			if(curPhase != 3){
				// 获取授权项ID
				String authItemId = activityModel.getAuthItemId();
				if(authItemId==null||authItemId.trim().length()==0){
					// 为空
					String processType = request.getParameter("processType");
						
					if(processType!=null&&processType.trim().length()>0){
						DataObject secGroupDo = flowEditService.getSecurityGroup(processType);
						if(secGroupDo!=null){
							String secName = secGroupDo.getString("groupName");
							String secId = secGroupDo.getString("uuid");
							activityModel.setAuthItemId(secId);
							activityModel.setAuthItemName(secName);
						}
					}	
				}
			}
			
			//对于已创建的内容，调取安全组和协办信息
			DataService service = (DataService) MFormContext.getService("DataService");
			
			// 安全组信息
			String authId = activityModel.getAuthItemId();
			String authName = activityModel.getAuthItemName();
			if((authName==null||authName.trim().length()==0)&&(authId!=null&&authId.trim().length()>0)){
				// 单引号转义，防止查询语句被篡改
				String sql ="select groupName from office.document.support.ProcessAuthorizationGroup where uuid = '"+authId.replace("'", "''")+"'";
				authName = (String) service.queryValue(sql, null);
			}
			activityModel.setAuthItemId(authId);
			activityModel.setAuthItemName(authName);
				
			// 协办begin
			request.setAttribute("coorId", activityModel.getAssistAppDID());
			
			String componentName = this.getComponentName(activityModel.getAssistAppDID());
			request.setAttribute("assistAppName", componentName);
			// 协办end
			
			// 阅办begin
			componentName = this.getComponentName(activityModel.getViewAppDID());
			request.setAttribute("viewAppName", componentName);
			
			request.setAttribute("readId", activityModel.getViewAppDID());
			// 阅办end
			
			if(activityModel.getName()==null||activityModel.getName()==""){
				activityModel.setName("人工活动");
			}
			
			// 对于子流程需要另外的设置
			if(type!=null&&type.trim().length()>0){
				if("SubflowAct".equals(type)){
					activityModel.setImplementationType(ImplementationType.SUBFLOW);
					SubFlow subFlow = (SubFlow) activityModel.getImplementation();
					if(subFlow!=null){
						String did = subFlow.getDID();
						if(did!=null&&did.trim().length()>0){
							request.setAttribute("pdid", did);
							request.setAttribute("processName", subFlow.getName());
						}
					}
				}
			}else{
				request.setAttribute("pdid", "");
				request.setAttribute("processName", "");
			}
			
		
			// 设置本次活动实例的内容
			request.setAttribute("activity", activityModel);
		}
		return "jbxx";
	}

	private Activity getCopyActivityModel(){
		Activity activityModel = (Activity) request.getSession().getAttribute(ACTIVITY_MODEL_COPY);
		return activityModel;
	}
	private ActivitySet getCopyActivitySetModel(){
		ActivitySet activityModel = (ActivitySet) request.getSession().getAttribute(ACTIVITY_MODEL_COPY);
		return activityModel;
	}
	public String getCurActivityBasicInfo(){
		request.getParameter("processdid");
		request.getParameter("containerId");
		String entityId = request.getParameter("entityId");
		String type = request.getParameter("type");
		request.getParameter("activityId");
		Activity activityModel = this.getCopyActivityModel();
		if(activityModel!=null){
		
			//应用构件处理
			if(activityModel.getImplementation() instanceof Tool){
				Tool tool = (Tool) activityModel.getImplementation();	
				String componentId = tool.getDID();
				
				// 获取当前组件名称
				String componentName = this.getComponentName(componentId);
				request.setAttribute("componentName", componentName);
				
			}else if(activityModel.getImplementation() instanceof SubFlow){
				SubFlow subflow = (SubFlow) activityModel.getImplementation();
				String componentId = subflow.getDID();
				
				// 获取当前组件名称
				String componentName = this.getComponentName(componentId);
				request.setAttribute("componentName", componentName);
			}
			
			// 协办begin
			request.setAttribute("coorId", activityModel.getAssistAppDID());
			
			String componentName = this.getComponentName(activityModel.getAssistAppDID());
			request.setAttribute("assistAppName", componentName);
			// 协办end
			
			// 阅办begin
			componentName = this.getComponentName(activityModel.getViewAppDID());
			request.setAttribute("viewAppName", componentName);
			
			request.setAttribute("readId", activityModel.getViewAppDID());
			// 阅办end
					
			if(activityModel.getName()==null||activityModel.getName()==""){
				activityModel.setName("人工活动");
			}
			
			int curPhase = CommonUtil.getCurPhase();
			if(curPhase != 3){
				// 获取授权项ID
				String authItemId = activityModel.getAuthItemId();
				if(authItemId==null||authItemId.trim().length()==0){
					// 为空
					String processType = request.getParameter("processType");
						
					if(processType!=null&&processType.trim().length()>0){
						DataObject secGroupDo = flowEditService.getSecurityGroup(processType);
						if(secGroupDo!=null){
							String secName = secGroupDo.getString("groupName");
							String secId = secGroupDo.getString("uuid");
							activityModel.setAuthItemId(secId);
							activityModel.setAuthItemName(secName);
						}
					}	
				}
			}
			
			// 对于子流程需要另外的设置
			if(type!=null&&type.trim().length()>0){
				if("SubflowAct".equals(type)){
					activityModel.setImplementationType(ImplementationType.SUBFLOW);
					SubFlow subFlow = (SubFlow) activityModel.getImplementation();
					if(subFlow!=null){
						String did = subFlow.getDID();
						if(did!=null&&did.trim().length()>0){
							request.setAttribute("pdid", did);
							request.setAttribute("processName", subFlow.getName());
						}
					}
				}
			}else{
				request.setAttribute("pdid", "");
				request.setAttribute("processName", "");
			}
			
		
			// 设置本次活动实例的内容
			request.setAttribute("activity", activityModel);
		}
		return entityId;
	}
	// 根据组件ID，获取组件名称
	private String getComponentName(String componentId){
		WorkflowPackage model = this.getWorkflowPackage();
		if(model!=null){
			Application app = model.getApplication(componentId);
			if(app!=null){
				String name = app.getName();
				return name;
			}
		}
		return "";
	}
	
	/**
	 * 修改基本信息
	 * @return
	 */
	public String updateBasicInfo(){
		String viewType = request.getParameter("type");
		String activityId = request.getParameter("input001");
		String name = request.getParameter("input002");
		String priority = request.getParameter("comboBox001");
		String authId = request.getParameter("authId");
		String subFlowName = request.getParameter("popupSelectDialogSub");
		String subFlowPdid = request.getParameter("pdid");
		String authName = request.getParameter("popupSelectDialogSec");
		request.getParameter("popupSelectDialog2");
		String componentId = request.getParameter("integrateId");
		String assistAppId = request.getParameter("coorId");
		String pdid = request.getParameter("pdid");
		String processName = request.getParameter("popupSelectDialogSub");
		
		// 阅办
		String viewAppId = request.getParameter("readId");
		String description = request.getParameter("inputTextArea001");
		String descXpression = request.getParameter("inputTextArea002");
		
		Activity activity = this.getCopyActivityModel();
		if(activity!=null){
			// 活动ID
			activity.setId("");
			if(activityId!=null&&activityId.trim().length()>0){
				activity.setId(activityId);
			}
			
			// 活动名称
			activity.setName("");
			if(name!=null&&name.trim().length()>0){
				activity.setName(name);
			}
			
			// 活动优先级
			if(priority!=null&&priority.trim().length()>0){
				activity.setPriority(Integer.valueOf(priority));
			}
			
			// 授权项ID
			if(authId!=null&&authId.trim().length()>0){
				activity.setAuthItemId(authId);
			}
			
			// 授权项名称
			activity.setAuthItemName(authName);
			if(authName!=null&&authName.trim().length()>0){
				activity.setAuthItemName(authName);
			}
			
			if(componentId!=null&&componentId.trim().length()>0){
				// 动态应用
				int phase = CommonUtil.getCurPhase();
				if(phase==4){
					// 运行时工程，动态增加应用
					WorkflowPackage pkg = this.getWorkflowPackage();
					boolean needAddApp = true;
					if(pkg!=null){
						List<Application> applications = pkg.getApplications();
						if(applications!=null&&applications.size()>0){
							for(Application app:applications){
								String id = app.getId();
								if(componentId.equals(id)){
									needAddApp = false;
									break;
								}
							}
							// 需要
							if(needAddApp){
								FormInfo formCatalog = entreFlowService.getFormCatalog(componentId);
								if(formCatalog!=null){
									//id, name
									BasicApplication basicApp = new BasicApplication(componentId, formCatalog.getName());
									basicApp.setApplicationType(ApplicationType.CLASS);
									basicApp.setLocation(formCatalog.getMid());
									basicApp.setDescription(description);
									basicApp.setName(formCatalog.getName());
									pkg.addApplication(basicApp);
								}
							}
						}
					}
				}
				
				if(activity.getImplementation() instanceof Tool){
					((Tool)activity.getImplementation()).setDID(componentId);
				}else if(activity.getImplementation() instanceof SubFlow){
					((SubFlow)activity.getImplementation()).setDID(componentId);
				}	
			}else{
				// 说明用户手动修改了组件
				if(activity.getImplementation() instanceof Tool){
					((Tool)activity.getImplementation()).setDID("");
				}else if(activity.getImplementation() instanceof SubFlow){
					((SubFlow)activity.getImplementation()).setDID("");
				}	
			}
			
			// 子流程
			if(subFlowPdid!=null&&subFlowPdid.trim().length()>0){
				if(activity.getImplementation() instanceof SubFlow){
					SubFlow subFlow = (SubFlow) activity.getImplementation();
					subFlow.setDID(subFlowPdid);
					subFlow.setName(subFlowName);
					activity.setImplementationType(ImplementationType.SUBFLOW);
				}
			}
			
			// 阅办
			if(viewAppId!=null&&viewAppId.trim().length()>0){
				activity.setViewAppDID(viewAppId);
			}
			
			if(assistAppId!=null&&assistAppId.trim().length()>0){
				activity.setAssistAppDID(assistAppId);
			}
			
			// 活动的描述表达式
			activity.setDescXpression("");
			if(descXpression!=null&&descXpression.trim().length()>0){
				activity.setDescXpression(descXpression);
			}
			
			activity.setDescription("");
			if(description!=null&&description.trim().length()>0){
				activity.setDescription(description);
			}
			 
			if(viewType!=null&&viewType.trim().length()>0){
				if("SubflowAct".equals(viewType)){
					 SubFlow subflow = (SubFlow) activity.getImplementation();
					 if(pdid!=null&&pdid.trim().length()>0&&processName!=null&&processName.trim().length()>0){
						 // 设置子流程ID
						 subflow.setDID(pdid);
						 subflow.setName(processName);
					 }else{
						 subflow.setDID("");
						 subflow.setName("");
					 }
				}
			}
			request.setAttribute("activity", activity);
		}
		return null;
	}
	
	/**
	 * 获取活动任务分配信息
	 */
	public String getCurActivityTaskAssignInfo(){
		String entityId = request.getParameter("entityId");
		String activityId = request.getParameter("activityId");
		
		if (activityId != null && activityId.trim().length()> 0) {
			// 获取活动模型
			Activity activity = this.getCopyActivityModel();
			if (activity != null) {
				// activity对象传输到页面
				request.setAttribute("activity", activity);
				if(activity.getTerminateMultiCondition() != null){
					String condition = activity.getTerminateMultiCondition().getValue();
					request.setAttribute("condition",ConvertDisplayStr.displayStr(this.convertCondition2Name(condition)));					
				}
			}
		} else {
			String uuid = "c_" + UUID.randomUUID().toString();
			Activity activity = new Activity(uuid, "人工活动");
			activity.setTaskCreationType(TaskCreationType.PULL);
			activity.setPullTaskType(PullTaskType.STATIC);
			activity.setPushTaskType(PushTaskType.CYCLE);
			activity.setUserDefinedFlag(true);
			
			Condition condition = new BasicCondition();
			condition.setType(ConditionType.EXPRESSION);
			condition.setValue("");
			activity.setTerminateMultiCondition(condition);
			
			request.setAttribute("activity", activity);
		}
		return entityId;
	}
	
	/**
	 * 修改活动任务分配信息
	 * @return
	 */
	public String updateTaskAssignInfo(){
		String activityId = request.getParameter("activityId");
		request.getParameter("type");
		request.getParameter("processdid");
		request.getParameter("containerId"); 
		
		String executeWay = request.getParameter("executeWay");
		String appoint = request.getParameter("radioGroup001");
		String send = request.getParameter("radioGroup002");
		String multiExec = request.getParameter("radioGroup003");
		String endCondition = request.getParameter("input0");
		String express = request.getParameter("express");
		String userDefined = request.getParameter("checkBox001");
		
		// 获取工作流模型
		WorkflowProcess processModel = this.getProcessModel();
		// 从session中获取活动模型
		Activity activityModel = this.getCopyActivityModel();
		express = convertName2Condition(endCondition);
		if(activityModel==null){
			// session中没有活动模型时，重新获取活动模型
			activityModel = this.getActivity();
		}
		
		if(activityModel!=null){
			// 分配方式1领取2推送3顺序执行4并行执行
			if(executeWay!=null&&executeWay.trim().length()>0){
				if("1".equals(executeWay)){
					// 设置任务类型为抢占
					activityModel.setTaskCreationType(TaskCreationType.PULL);
					
					// 抢占任务类型
					// 1指定 2抢占
					if(appoint!=null&&appoint.trim().length()>0){
						if("1".equals(appoint)){
							// 静态
							activityModel.setPullTaskType(PullTaskType.STATIC);
						}else if("2".equals(appoint)){
							// 动态
							activityModel.setPullTaskType(PullTaskType.DYNAMIC);
						}
					}
				}else if("2".equals(executeWay)){
					// 推送任务
					activityModel.setTaskCreationType(TaskCreationType.PUSH);
					
					// 推送方式
					// 1轮询 2平均
					if(send!=null&&send.trim().length()>0){
						if("1".equals(send)){
							// 轮询
							activityModel.setPushTaskType(PushTaskType.CYCLE);
						}else if("2".equals(send)){
							// 平均
							activityModel.setPushTaskType(PushTaskType.EQUALLOAD);
						}
					}
				}else if("3".equals(executeWay)){
					// 3顺序执行分配
					// 4并行执行分配
					if(multiExec!=null&&multiExec.trim().length()>0){
						if("3".equals(multiExec)){
							// 设置任务类型为顺序执行
							activityModel.setTaskCreationType(TaskCreationType.PUSH_ALL_SEQUENCE);
						}else if("4".equals(multiExec)){
							// 设置任务类型为并行执行
							activityModel.setTaskCreationType(TaskCreationType.PUSH_ALL_PARALLEL);
						}
					}
				} 
			}
			
			//设置结束条件
			if(express != null && express.trim().length() > 0){
				Condition condition = new BasicCondition();
				condition.setType(ConditionType.EXPRESSION);
				condition.setValue(express);
				activityModel.setTerminateMultiCondition(condition);	
			}else{
				activityModel.setTerminateMultiCondition(null);
			}
			
			// 允许用户自己选择执行人
			if(userDefined != null && userDefined.trim().length() > 0){
				activityModel.setUserDefinedFlag(true);
			}else{
				activityModel.setUserDefinedFlag(false);
			}
					
			// 设置活动模型实例
			request.setAttribute("activity", activityModel);
			
			// 更新模型的活动属性
			List<Activity> activities = processModel.getActivities();
			if(activities!=null&&activities.size()>0){
				for(int i=0;i<activities.size();i++){
					Activity activity = activities.get(i);
					if(activity.getId().equals(activityId)){
						activities.set(i, activityModel);
					}
				}	
			}
		}
		return null;
	}
	
	/**
	 * 更新活动执行人员信息
	 * @return
	 */
	public String updateExecutorListInfo(){
		String data = request.getParameter("data");
		request.getParameter("activityId");
		request.getParameter("type");
		request.getParameter("processdid");
		request.getParameter("containerId");
		
		if(data!=null&&data.trim().length()>0){
			// 从session中获取活动模型
			Activity activityModel = this.getCopyActivityModel();
			if(activityModel!=null){
				// 人员集合
				List<ActivityAssignment> workers = activityModel.getAssignWorkers();
				Map<String,ActivityAssignment> workMap = new HashMap<String,ActivityAssignment>();
				if(workers!=null&&workers.size()>0){
					for(ActivityAssignment assignment:workers){
						workMap.put(assignment.getComponentId(), assignment);
					}
				}
				// 新增加的人员过种排除已存在的人员
				JSONArray jsonArr = JSONArray.fromObject(data);
				
				if(jsonArr!=null&&jsonArr.size()>0){
					for(int i=0;i<jsonArr.size();i++){
						JSONObject json = jsonArr.getJSONObject(i);
						if(json!=null){
							
							String name = json.getString("name");
							String componentId = json.getString("componentId");
							ActivityAssignment existingAssign = workMap.get(componentId);
							if(existingAssign==null){
								ActivityAssignment newAssign = new ActivityAssignment();
								newAssign.setName(name);
								newAssign.setComponentId(componentId);
								workers.add(newAssign);
							}
						}
					}
				}
				
				activityModel.setAssignWorkers(workers);
				// 设置活动模型实例
				request.setAttribute("activity", activityModel);
			}
		}
		return null;
	}
	
	/**
	 * 获取活动节点信息
	 * @return
	 */
	public String getCurActivityEditProperty(){
		
		String entityId = request.getParameter("entityId");
		String uuid = "c_" + UUID.randomUUID().toString();
		Activity activity =  new Activity(uuid, "活动节点测试数据");
		activity.setId(uuid);
		activity.setName("活动节点测试数据");
		activity.setAuthItemId("testAuth");
		activity.setAuthItemName("测试授权");
		activity.setPriority(2);
		//任务分配信息
		activity.setTaskCreationType(TaskCreationType.PULL);
		activity.setPullTaskType(PullTaskType.STATIC);
		activity.setPushTaskType(PushTaskType.CYCLE);
		activity.setUserDefinedFlag(true);
		
		{
			Condition condition = new BasicCondition();
			condition.setType(ConditionType.EXPRESSION);
			condition.setValue("expressValue");
			activity.setTerminateMultiCondition(condition);	
		}
		//截至日期信息
		{
			DeadLineInfo dl = new DeadLineInfo();
			dl.setDeadLineType(DeadLineType.TIMEPOINT );
			dl.setUnitType(DurationUnitType.valueToType(2));
			dl.setIsSetCalendar(false);
			dl.setCalendarId("1234");
			dl.setIsSetDeadLine(true);
			dl.setDurationValue("3");
			dl.setValueType(DurationValueType.DYNAMIC);
			dl.setVariableId("flowBizId");
			dl.setTimeoutPolicy(TimeOutPolicy.valueToType(2));
			
			activity.setDeadLineInfo(dl);
		}
		
		// 任务执行部门(多对多)
		String str = "[{'name':'depId','seperatFlag':';','uuid':'1234'}]";
		
		request.setAttribute("list", str);
		
		request.setAttribute("activity", activity);
		// 设置对应的jsp页面
		
		if(entityId!=null&&!"jbxx".equals(entityId)){
			if("rwfp".equals(entityId)){
				return "rwfp";
			}else if("hdsx".equals(entityId)){
				return "hdsx";
			}else if("dhdsl".equals(entityId)){
				request.setAttribute("list", str);
				
				return "dhdsl";
			}
			return null;
		}else{
			return "jbxx";
		}	
	}
	
	/**
	 * 加载条件编辑数据
	 * @return
	 */
	public String loadConditionEditDataGridData(){
		String str = this.getFlowVariable2Str();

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
	 * 获取非当前执行人员信息
	 * @return
	 */
	public String getActivityNotExecutorInfo(){
		String activityId = request.getParameter("activityId");
		request.getParameter("type");
		request.getParameter("processdid");
		request.getParameter("containerId");
		
		StringBuffer str = new StringBuffer();
		str.append("{");
		str.append("\"total\":");
		str.append("\"\"");
		str.append(",");
		str.append("\"rows\":[");
		if(activityId!=null&&activityId.trim().length()>0){

			// 从session中获取活动模型
			Activity activityModel = this.getCopyActivityModel();
			
			// 获取当前活动执行人员信息
			if(activityModel!=null){
				List<ActivityAssignment> assignList = activityModel.getAssignWorkers();
				if(assignList!=null&&assignList.size()>0){
					boolean needTag = false;
					for(ActivityAssignment ass:assignList){
						if(!ass.isInclude()){
							if(needTag){
								str.append(",");
							}
							// 该执行人还不是当前活动执行人
							String name = ass.getName();
							String componentId = ass.getComponentId();
						
							str.append("{\"name\":" + JSONUtils.quote(String.valueOf(name)) + ","); 
							str.append("\"componentId\":" + JSONUtils.quote(String.valueOf(componentId)) + "}");
							needTag = true;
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
	
}
