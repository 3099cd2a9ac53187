package com.gallarel.form.admin.entreflow.action;

import com.gallarel.api.MFExecutionService;
import com.gallarel.client.common.action.BaseAction;
import com.gallarel.flow.action.ActionConstants;
import com.gallarel.form.admin.common.utils.CommonUtil;
import com.gallarel.form.admin.entreflow.service.EntreFlowService;
import com.gallarel.form.admin.flow.model.Department;
import com.gallarel.form.admin.flow.service.FlowEditService;
import com.gallarel.form.admin.flow.service.QueryUserService;
import com.gallarel.template.object.BasicCondition;
import com.gallarel.template.object.Condition;
import com.gallarel.template.object.WorkflowPackage;
import com.gallarel.template.object.ace.AssignTaskType;
import com.gallarel.template.object.ace.ConditionType;
import com.gallarel.template.object.ace.ValueFromType;
import com.gallarel.template.object.activity.Activity;
import com.gallarel.template.object.activity.ActivityAssignment;
import com.gallarel.template.object.datafield.BasicType;
import com.gallarel.template.object.datafield.DataField;
import com.gallarel.template.object.process.WorkflowProcess;

import commonj.sdo.DataObject;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Resource;
import net.sf.json.JSONObject;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

@Controller
@Scope("prototype")
public class EditEntreFlowProAction extends BaseAction{
	@Resource
	private FlowEditService flowEditService;
	@Resource
	private QueryUserService userService;
	@Resource
	private EntreFlowService entreFlowService;
	
	/**
	 * 弹出非活动节点的执行者设置对话框
	 * @return
	 */
	public String getNotExecutorInfoById(){
		Activity activity = getCopyActivityModel();
		if(activity != null){
			String adid = "c_"+UUID.randomUUID().toString();
			Activity newActivity = new Activity(adid,"活动节点测试数据");
			
			ActivityAssignment assignment = new ActivityAssignment();
			assignment.setComponentId("123");
			assignment.setName("二级单位审批");
			assignment.setAssignWorkerType(AssignTaskType.PROCESSSTARTER);
			assignment.setRoleFromType(ValueFromType.STATIC);
			assignment.setDepFromType(ValueFromType.RELATION);
			
			List<ActivityAssignment> assignmentList = new ArrayList<ActivityAssignment>();
			
			newActivity.setAssignWorkers(assignmentList);
			request.setAttribute("activity", assignment);
		}
		return "assignInfo";
	}
	
	/**
	 * 显示节点的执行者信息
	 * @return
	 */
	public String getActivityExecutorInfo(){
		String activityId = request.getParameter("activityId");
		request.getParameter("type");
		request.getParameter("processdid");
		request.getParameter("containerId");
		
		// The response keeps the grid shape {"total":"","rows":[...]} even when there are no rows.
		StringBuffer str = new StringBuffer();
		str.append("{");
		str.append("\"total\":");
		str.append("\"\"");
		str.append(",");
		str.append("\"rows\":[");
		// Rows hold only assignments with include set to true. flag places a comma before every
		// row after the first.
		if(activityId != null && activityId.trim().length() > 0){
			Activity activity = getCopyActivityModel();
			if(activity != null){
				List<ActivityAssignment> assignList = activity.getAssignWorkers();
				boolean flag = false;
				if(assignList != null && assignList.size() > 0){
					for(ActivityAssignment assign : assignList){
						if(assign.isInclude() == true){
							String name = assign.getName();
							String componentId = assign.getComponentId();
							if(flag){
								str.append(",");
							}
							str.append("{\"name\":\""+escapeJson(name)+"\",");
							str.append("\"componentId\":\""+escapeJson(componentId)+"\"}");
							flag = true;
						}
					}
				}
			}
		}
		str.append("]}");
		
		PrintWriter out = null;
		try{
			out = response.getWriter();
			out.write(str.toString());
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 编辑执行者
	 * @return
	 */
	public String getExecutorInfoById(){
		request.getParameter("componentId");
		request.getParameter("id");
		String index = request.getParameter("index");
		String include  = request.getParameter("include");
		boolean flag = false;
		// Only the exact text "true" selects included entries; anything else selects excluded
		// ones.
		if(include!= null && include.trim().length() > 0 && "true".equals(include)){
			flag = true;
		}
		
		String activityId = request.getParameter("activityId");
		if(activityId != null && activityId.trim().length() > 0){
			Activity activity = getCopyActivityModel();
			if(activity != null){
				List<ActivityAssignment> assignList = activity.getAssignWorkers();
				ActivityAssignment assign = null;
				int x = 0;
				if(assignList != null && assignList.size() > 0){
					for(ActivityAssignment ass : assignList){
						// Here x counts every entry in the list, so index is a position in the
						// full list. If no entry matches, no "assign" attribute is set, but the
						// same view is still returned.
						if(ass.isInclude() == flag && x==Integer.valueOf(index)){
							assign = ass;
							request.setAttribute("assign", assign);
						}
						x++;
					}
					return "assignInfo";
				}
			}
		}
		return "assignInfo";
	}
	
	/**
	 * 更改执行者，修改后直接映射到当前活动上
	 * @return
	 */
	public String updateExecutorInfo(){
		//1.0获取数据
		//1.1执行者的相关属性
		//1.1.1获取inlcude属性
		boolean flag = false;
		String index = request.getParameter("index");
		String isContain = request.getParameter("include");
		if(isContain!= null && isContain.trim().length() > 0 && "true".equals(isContain)){
			flag = true;
		}
		String name = request.getParameter("input001");
		String condition = request.getParameter("popupSelectDialog001");
		String executor = request.getParameter("executor");
		//获取活动执行者需要的数据-3
		String actExecutor = request.getParameter("popupSelectDialog002");
		String actAssignId = request.getParameter("actExecutorId");
		
		//4
		String selectedUser = request.getParameter("popupSelectDialog004");
		String selectedUserId = request.getParameter("selectedUserId");
		//5
		String formVarUser = request.getParameter("popupSelectDialog003");
		String formVarUserId = request.getParameter("formVarUserId");
		// A value shaped like ${x} in the form-variable dialog replaces the submitted id, so the
		// variable reference itself is stored as the id.
		if(formVarUser != null && formVarUser.trim().length() > 0 && formVarUser.contains("${") && formVarUser.startsWith("${") && formVarUser.endsWith("}")){
			formVarUserId = formVarUser;
		}
		//9
		String isSelectRole = request.getParameter("checkBox001");
		String isSelectDep = request.getParameter("checkBox002");
		//角色相关
		String role = request.getParameter("role");
		request.getParameter("popupSelectDialog005");
		String roleValue2 = request.getParameter("popupSelectDialog006");
		String roleId = request.getParameter("roleId");
		if(roleValue2 != null && roleValue2.trim().length() > 0 && roleValue2.contains("${") && roleValue2.startsWith("${") && roleValue2.endsWith("}")){
			roleId = roleValue2;
		}
		//部门相关
		String dept = request.getParameter("dept");
		request.getParameter("popupSelectDialog007");
		String depValue2 = request.getParameter("popupSelectDialog008");
		String depId = request.getParameter("depId");
		if(depValue2 != null && depValue2.trim().length() > 0 && depValue2.contains("${") && depValue2.startsWith("${") && depValue2.endsWith("}")){
			depId = depValue2;
		}
		//是否包含子部门
		String includeSubDep = request.getParameter("includeSubDep");
		String depValue3 = request.getParameter("comboBox001");
		//调用组件
		request.getParameter("popupSelectDialog009");
		String componentId = request.getParameter("componentId");
		
		//activity
		String activityId = request.getParameter("activityId");
		if(activityId != null && activityId.trim().length() > 0){
			Activity activity = getCopyActivityModel();
			if(activity == null){
				return null;
			}
			List<ActivityAssignment> workers = activity.getAssignWorkers();
			if(workers != null && workers.size() > 0){
				int x = 0;
				// index counts only the entries whose include value equals the requested one, so
				// it is a position within that subset. Example: for entries [included, excluded,
				// included] with include=true, index 1 selects the third entry.
				for(int i=0; i<workers.size(); i++){
					ActivityAssignment worker = workers.get(i);
					if(worker.isInclude() == flag){
						if(x == Integer.valueOf(index)){
							
							worker.setName(name);
							Condition con = new BasicCondition();
							con.setType(ConditionType.EXPRESSION);
							con.setValue(convertName2Condition(condition));
							worker.setCondition(con);
							
							// A missing executor leaves the assignment type unchanged. A
							// non-numeric executor makes Integer.valueOf throw.
							if(executor != null){
								worker.setAssignWorkerType(AssignTaskType.valueToType(Integer.valueOf(executor)));
							}
							// The include value is written back from the raw parameter. Only the
							// literal "false" clears it; a missing value sets it to true.
							if("false".equals(isContain)){
								worker.setInclude(false);
							}else{
								worker.setInclude(true);
							}
							
							// Executor codes 3, 4 and 5 all fill actAssignValue and actAssignId
							// from different dialogs. An empty display value clears both to "".
							if("1".equals(executor)){
								//流程发起者
							}else if("3".equals(executor)){
								if(actExecutor != null && actExecutor.trim().length() > 0){
									worker.setActAssignValue(actExecutor);
									worker.setActAssignId(actAssignId);
								}else{
									worker.setActAssignValue("");
									worker.setActAssignId("");
								}
							}else if("4".equals(executor)){
								if(selectedUser != null && selectedUser.trim().length() > 0){
									worker.setActAssignValue(selectedUser);
									worker.setActAssignId(selectedUserId);
								}else{
									worker.setActAssignValue("");
									worker.setActAssignId("");
								}
							}else if("5".equals(executor)){
								 if(formVarUser != null &&formVarUser.trim().length() > 0){
									 worker.setActAssignValue(formVarUser);
									 worker.setActAssignId(formVarUserId);
								 }else{
									 worker.setActAssignValue("");
									 worker.setActAssignId("");
								 }
							}else if("9".equals(executor)){
								if("1".equals(isSelectRole)){
									worker.setSelectRole(true);
									if("1".equals(role)){
										worker.setRoleFromType(ValueFromType.STATIC);
										worker.setRoleValue(roleId);
									}else if("2".equals(role)){
										worker.setRoleFromType(ValueFromType.DYNAMIC);
										// For a dynamic role, the value goes through
										// conversionVariable only when roleId is present;
										// otherwise the previous role value stays.
										if(roleId != null){
											worker.setRoleValue(conversionVariable(roleId));
										}
									}
								}else{
									worker.setSelectRole(false);
								}
								if("1".equals(isSelectDep)){
									worker.setSelectDep(true);
									if("1".equals(dept)){
										worker.setDepFromType(ValueFromType.STATIC);
										worker.setDepValue(depId);
									}else if("2".equals(dept)){
										worker.setDepFromType(ValueFromType.DYNAMIC);
										if(depId != null){
											worker.setDepValue(conversionVariable(depId));
										}
										
									}else if("3".equals(dept)){
										worker.setDepFromType(ValueFromType.RELATION);
										worker.setDepValue(depValue3);
									}
								}else{
									worker.setSelectDep(false);
									worker.setDepValue("");
								}
								// includeSubDep is written on every type-9 update, even when no
								// department is selected.
								if("1".equals(includeSubDep)){
									worker.setIncludeSubDep(true);
								}else{
									worker.setIncludeSubDep(false);
								}
							}else if("10".equals(executor)){
								if(componentId != null && componentId.trim().length() > 0){
									worker.setComponentId(componentId);
								}
							}
						}
						// x advances only for entries in the requested subset, which keeps index
						// relative to that subset.
						x++;
						workers.set(i, worker);
					}
				}
			}
			// Writes the list back to the activity so the change applies to the current activity
			// model.
			activity.setAssignWorkers(workers);
			request.setAttribute("activity", activity);
		}
		// Returns no view; the updated activity is only placed in the request attribute.
		return null;
	}
	
	public String selectActivityExecutors(){
		//获取当前流程模型中的所有节点
		WorkflowProcess process = getProcessModel();
		List<Activity> activities = process.getActivities();
		StringBuffer str = new StringBuffer();
		str.append("{");
		str.append("\"total\":");
		str.append("\"\"");
		str.append(",");
		str.append("\"rows\":[");
		if(activities != null && activities.size() > 0){
			boolean first = true;
			for(Activity act :activities){
				// Activities named 开始 or 结束 are left out of the selectable list.
				if(!"开始".equals(act.getName()) && !"结束".equals(act.getName())){
					String id = act.getId();
					String name = act.getName();
					if(!first){
						str.append(",");
					}
					str.append("{\"id\":\""+escapeJson(id)+"\",");
					str.append("\"name\":\""+escapeJson(name)+"\"}");
					first = false;
				}
			}
		}
		str.append("]}");
		PrintWriter out = null;
		try{
			out = response.getWriter();
			out.write(str.toString());
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}
	
	private String getFlowVariable2Str(){
		StringBuffer str = new StringBuffer();
		str.append("{");
		str.append("\"total\":");
		str.append("\"\"");
		str.append(",");
		str.append("\"rows\":[");
		
		WorkflowProcess process = getProcessModel();
		
		List<DataField> flowVariableList = process.getDataFields();
		if(flowVariableList != null && flowVariableList.size() > 0){
			for(DataField fv : flowVariableList){
				// Every data field's type must be a BasicType, or the cast throws.
				BasicType type = (BasicType) fv.getDataType().getType();
				int typeValue = type.getValue();
				String uuid = fv.getId();
				String id = fv.getName();
				String name = ((fv.getDescription()) == null) ? "" : fv.getDescription();
				str.append("{\"uuid\":\""+escapeJson(uuid)+"\",");
				str.append("\"id\":\""+escapeJson(id)+"\",");
				str.append("\"name\":\""+escapeJson(name)+"\",");
				String typeName = "";
				// Type codes 1 to 6 map to names; any other code gives an empty type name.
				if(typeValue == 1){
					typeName = "String";
				}else if(typeValue == 2){
					typeName = "Float";
				}else if(typeValue == 3){
					typeName = "Int";
				}else if(typeValue == 4){
					typeName = "Long";
				}else if(typeValue == 5){
					typeName = "DateTime";
				}else if(typeValue == 6){
					typeName = "Boolean";
				}
				str.append("\"type\":\""+typeName+"\"}");
				// A comma follows each field that is not equal to the last element of the list.
				if(!fv.equals(flowVariableList.get(flowVariableList.size()-1))){
					str.append(",");
				}
			}
		}
		
		str.append("]}");
		
		return str.toString();
	}
	
	/**
	 * These markers frame ajax output for this action in place of the inherited ones.
	 */
	@Override
	protected String writeAjaxEnd() {
		return "]====";
	}

	@Override
	protected String writeAjaxStart() {
		return "====[";
	}

	protected WorkflowProcess getProcessModel() {
		WorkflowPackage model = (WorkflowPackage)request.getSession().getAttribute(ActionConstants.FLOW_MODEL);
		//获取单个流程实例模型数据
		if(model == null ){
			MFExecutionService service = (MFExecutionService)request.getSession().getAttribute("ExecutionService");
			model = service.getTemplateService().getPkgTemplate("19457b00-209c-4e74-a43c-eff5dc3eea4c");	
			request.getSession().setAttribute(ActionConstants.FLOW_MODEL, model);
		}
		// Takes the first key of the process map. With more than one process, the choice depends
		// on the map's iteration order.
		String pdid = (String)model.getWorkflowProcesses().keySet().iterator().next();
		WorkflowProcess process = model.getWorkflowProcess(pdid);
		return process;
	}

	protected WorkflowPackage getModel() {
		// Prefers the copied model and falls back to FLOW_MODEL when no copy is in the session.
		WorkflowPackage model = (WorkflowPackage)request.getSession().getAttribute(ActionConstants.FLOW_MODEL_COPY);
		if(model == null){
			model = (WorkflowPackage)request.getSession().getAttribute(ActionConstants.FLOW_MODEL);
		}
		return model;
	}
	
	protected WorkflowProcess getCopyProcess(WorkflowPackage model){
		// Same rule as getProcessModel: the first key of the process map picks the process.
		String pdid = (String)model.getWorkflowProcesses().keySet().iterator().next();
		return model.getWorkflowProcess(pdid);
	}
	
	/**
	 * Failures are printed and no response is written, so the caller gets no error signal.
	 */
	public void rePublishProcess(){
		String ptid = request.getParameter("ptid");
		String desc = request.getParameter("desc");
		try{
			entreFlowService.rePublishProcess(ptid,desc);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * 加载机构树的节点
	 * @return
	 */
	public String loadOrgAndUserTree(){
		try {
			String data = request.getParameter("data");
			String isLoadUser = request.getParameter("isLoadUser");
			boolean loadUser = isLoadUser(isLoadUser);
			PrintWriter writer = response.getWriter();
			if( data != null){
				String entityId = "";
				String parentNodeId = "";
				int type = 0;
				JSONObject jsonObject = JSONObject.fromObject(data);
				if(jsonObject.has("currentNode")){
					JSONObject currentNodeData = jsonObject.getJSONObject("currentNode");
					if(currentNodeData!=null){
						// currentNode must carry entityId, id and type, or the JSONObject getters
						// throw.
						entityId = currentNodeData.getString("entityId");
						parentNodeId = currentNodeData.getString("id");
						type = currentNodeData.getInt("type");
						// The entity id "RootTreeNode" loads the whole root level from the "root"
						// catalog; any other id loads the children of that entity.
						if ( entityId != null && "RootTreeNode".equals(entityId)) {
							Department rootInfo = flowEditService.getCatalogByUuid("root");
							String rootCode = request.getParameter("rootCode");
							List<Department> cataList = flowEditService.getSubCatalogByUuid(rootInfo.getSequenceId(),type,rootCode);
							List<DataObject> firstSubUserNodeList = null;
							if(loadUser){
								firstSubUserNodeList = getSubUserNodesByCurNode("root");
							}
							Map<String, Department> cataMap = null;
							String rootJsonString = null;
							rootJsonString = parseRoot2Json(rootInfo,cataList,firstSubUserNodeList);
							writer.write(rootJsonString);
						}else{
							List<Department> subDepNodeList = getSubDepNodesByCurNode(entityId);
							List<DataObject> subUserNodeList = null;
							if(loadUser){
								subUserNodeList = getSubUserNodesByCurNode(entityId);
							}
							String jsonStr = listToJson(subDepNodeList,subUserNodeList,entityId);
							writer.write(jsonStr);
						}
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Users are loaded unless the parameter is exactly "false", so a missing parameter loads them.
	 */
	private boolean isLoadUser(String isLoadUser){
		boolean load = false;
		if("false".equals(isLoadUser)){
			return load;
		}else{
			return !load;
		}
	}
	
	/**
	 * An empty result is turned into null so that listToJson handles empty and missing lists
	 * alike.
	 */
	private List<Department> getSubDepNodesByCurNode(String entityId){
		List<Department> depList = flowEditService.getSubCatalog(entityId);
		if(depList != null && depList.size() > 0){
			return depList;
		}else{
			return null;
		}
	}
	
	/**
	 * The entity id is trimmed before the lookup; empty results become null.
	 */
	private List<DataObject> getSubUserNodesByCurNode(String entityId){
		List<DataObject> userList = userService.getUserDataListByEntityId(entityId.trim());
		if(userList != null && userList.size() > 0){
			return userList;
		}else{
			return null;
		}
	}
	
	private String listToJson(List<Department> depNodes, List<DataObject> userNodes,String entityId){
		StringBuffer jsonStr = new StringBuffer();
		jsonStr.append(CommonUtil.getTreeJsonStart());
		jsonStr.append("{\"items\":[");
		if(depNodes != null && depNodes.size() > 0){
			for(int i=0; i<depNodes.size(); i++){
				Department cata = depNodes.get(i);
				if(i != 0){
					jsonStr.append(",");
				}
				jsonStr.append("{\"id\":\"");
				jsonStr.append(escapeJson(cata.getSequenceId()));
				jsonStr.append("\",\"entityId\":\"");
				jsonStr.append(escapeJson(cata.getSequenceId()));
				jsonStr.append("\",\"text\":\"");
				jsonStr.append(escapeJson(cata.getDepName()));
				jsonStr.append("\",\"sid\":\"");
				jsonStr.append(escapeJson(cata.getDepId()));
				jsonStr.append("\",\"isFolder\":true,\"type\":");
				jsonStr.append(cata.getDepType());
				jsonStr.append(",\"parentNodeId\":\"");
				jsonStr.append(escapeJson(cata.getParentId()));
				jsonStr.append("\"");
				jsonStr.append("}");
			}
		}
		// User nodes are added only when an entityId is given, since it becomes their
		// parentNodeId.
		if(userNodes != null && userNodes.size() > 0 && entityId != null){
			if(jsonStr != null && !"{\"items\":[".equals(jsonStr.toString().trim())){
				jsonStr.append(",");
			}
			for(int i=0; i<userNodes.size(); i++){
				DataObject user = userNodes.get(i);
				if(i != 0){
					jsonStr.append(",");
				}
				jsonStr.append("{\"id\":\"");
				jsonStr.append(escapeJson(user.getString("userId")));
				jsonStr.append("\",\"entityId\":\"");
				jsonStr.append(escapeJson(user.getString("userId")));
				jsonStr.append("\",\"text\":\"");
				jsonStr.append(escapeJson(user.getString("userName")));
				// User nodes always have type 3 and are not folders, while department nodes take
				// their own depType.
				jsonStr.append("\",\"type\":3");
				jsonStr.append(",\"sid\":\"");
				jsonStr.append(escapeJson(user.getString("userId")));
				jsonStr.append("\",\"isFolder\":false");
				jsonStr.append(",\"parentNodeId\":\"");
				jsonStr.append(escapeJson(entityId));
				jsonStr.append("\"");
				jsonStr.append("}");
			}
		}
		jsonStr.append("]}");
		jsonStr.append(CommonUtil.getTreeJsonEnd());
		return jsonStr.toString();
	}
	
	/**
	 * 把根节点(包含目录以及所有子节点)解析为json对象
	 * @param rootInfo 根节点信息
	 * @param subList 根节点下级目录
	 * @param userList 根节点下级用户
	 * @return
	 */
	public static String parseRoot2Json(Department rootInfo,List<Department> subList, List<DataObject> userList){
		// rootInfo must not be null, because it is dereferenced here before the check below.
		String rootMid = rootInfo.getDepId();
		//先把根目录下的所有子目录以及子用户解析成json
		String childArray = parseList2JsonArray(subList,rootMid,userList);
		StringBuffer rootJsonBuf = new StringBuffer();
		rootJsonBuf.append(CommonUtil.getTreeJsonStart());
		rootJsonBuf.append("{\"items\":[");
		if( rootInfo != null) {
			rootJsonBuf.append("{\"id\":\"");
			rootJsonBuf.append(escapeJson(rootInfo.getDepId()));
			rootJsonBuf.append("\",\"menuId\":\"MTreeMenu_Root");
			rootJsonBuf.append("\",\"entityId\":\"");
			rootJsonBuf.append(escapeJson(rootInfo.getSequenceId()));
			rootJsonBuf.append("\",\"text\":\"");
			rootJsonBuf.append(escapeJson(rootInfo.getDepName()));
			rootJsonBuf.append("\",\"isFolder\":true");
			rootJsonBuf.append(",\"type\":0");
			rootJsonBuf.append(",\"loaded\":true");
			rootJsonBuf.append(",\"_isOpen_MTree001_DS\":true");
			rootJsonBuf.append(",\"children\":");
			rootJsonBuf.append(childArray);
			rootJsonBuf.append("}");
		}
		rootJsonBuf.append("]}");
		rootJsonBuf.append(CommonUtil.getTreeJsonEnd());
		return rootJsonBuf.toString();
	}
	
	/**
	 * Turns any value into text that can sit inside a JSON string literal. A null value becomes
	 * the text "null" through String.valueOf.
	 */
	private static String escapeJson(Object value){
		String text = String.valueOf(value);
		StringBuilder sb = new StringBuilder(text.length());
		for(int i=0; i<text.length(); i++){
			char c = text.charAt(i);
			switch(c){
				case '"': sb.append("\\\""); break;
				case '\\': sb.append("\\\\"); break;
				case '\n': sb.append("\\n"); break;
				case '\r': sb.append("\\r"); break;
				case '\t': sb.append("\\t"); break;
				default:
					if(c < 0x20 || c == '<' || c == '>' || c == '&' || c == '\'' || c == '\u2028' || c == '\u2029'){
						sb.append(String.format("\\u%04x", (int) c));
					}else{
						sb.append(c);
					}
			}
		}
		return sb.toString();
	}
	
}
