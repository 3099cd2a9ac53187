package com.gallarel.form.admin.entreflow.action;

import com.gallarel.client.common.action.BaseAction;
import com.gallarel.engine.foundation.config.MFSystemProperties;
import com.gallarel.form.admin.common.utils.CommonUtil;
import com.gallarel.form.admin.entreflow.service.EntreFlowService;
import com.gallarel.form.admin.flow.model.Department;
import com.gallarel.template.object.Condition;
import com.gallarel.template.object.WorkflowPackage;
import com.gallarel.template.object.ace.ConditionType;
import com.gallarel.template.object.activity.Activity;
import com.gallarel.template.object.activity.ActivityAssignment;
import com.gallarel.template.object.application.Application;
import com.gallarel.template.object.resource.EscalationAction;
import com.gallarel.template.object.resource.EventType;
import com.gallarel.template.object.resource.NotifyInfo;
import com.gallarel.template.object.resource.TransactionType;

import commonj.sdo.DataObject;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;
import net.sf.json.JSONObject;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

@Controller
@Scope("prototype")
public class EditEntreFlowProAction extends BaseAction {
	@Resource
	private EntreFlowService entreFlowService;
	private static String parseList2JsonArray(List<Department> catalogNodes,
			String parentNodeId, List<DataObject> userList) {
		StringBuffer jsonStr = new StringBuffer();
		jsonStr.append("[");
		if (catalogNodes != null && catalogNodes.size() > 0) {
			for (int i = 0; i < catalogNodes.size(); i++) {
				Department cata = catalogNodes.get(i);
				if (i != 0) {
					jsonStr.append(",");
				}
				jsonStr.append("{\"id\":\"");
				jsonStr.append(cata.getSequenceId());
				jsonStr.append("\",\"entityId\":\"");
				jsonStr.append(cata.getSequenceId());
				jsonStr.append("\",\"text\":\"");
				jsonStr.append(cata.getDepName());
				jsonStr.append("\",\"sid\":\"");
				jsonStr.append(cata.getDepId());

				jsonStr.append("\",\"isFolder\":true");
				jsonStr.append(",\"type\":");
				jsonStr.append(cata.getDepType());
				jsonStr.append(",\"parentNodeId\":\"");
				jsonStr.append(parentNodeId);
				jsonStr.append("\"");
				jsonStr.append("}");
			}
		}
	
		if (userList != null && userList.size() > 0 && parentNodeId != null) {
			jsonStr.append(",");
			for (int i = 0; i < userList.size(); i++) {
				DataObject user = userList.get(i);
				if (i != 0) {
					jsonStr.append(",");
				}
				jsonStr.append("{\"id\":\"");
				jsonStr.append(user.getString("userId"));
				jsonStr.append("\",\"entityId\":\"");
				jsonStr.append(user.getString("userId"));
				jsonStr.append("\",\"text\":\"");
				jsonStr.append(user.getString("userName"));
				jsonStr.append("\",\"sid\":\"");
				jsonStr.append(user.getString("userId"));
				jsonStr.append("\",\"isFolder\":false");
				jsonStr.append(",\"parentNodeId\":\"");
				jsonStr.append(parentNodeId);
				jsonStr.append("\"");
				jsonStr.append("}");
			}
		}
		jsonStr.append("]");
		return jsonStr.toString();
	}
	public String selectRole() {
		try {
			String data = request.getParameter("data");
			PrintWriter writer = response.getWriter();
			if (data != null) {
				String entityId = "";
				String parentNodeId = "";
				int type = 0;
				JSONObject jsonObject = JSONObject.fromObject(data);
				if (jsonObject.has("currentNode")) {
					JSONObject currentNodeData = jsonObject
							.getJSONObject("currentNode");
					if (currentNodeData != null) {
						entityId = currentNodeData.getString("entityId");
						parentNodeId = currentNodeData.getString("id");
						type = currentNodeData.getInt("type");
						if (entityId != null
								&& "RootTreeNode".equals(entityId)) {
							DataObject rootInfo = getRoleRootInfo(MFSystemProperties
									.getInstance().getRoleRootValue());
							List<DataObject> firstSubRoleList = getSubRoleList(MFSystemProperties
									.getInstance().getRoleRootValue());
							if (rootInfo != null && firstSubRoleList != null
									&& firstSubRoleList.size() > 0) {
								String str = data2Json(rootInfo,
										firstSubRoleList);
								writer.write(str);
							}
						} else {
							List<DataObject> subRoleList = getSubRoleList(entityId);
							if (subRoleList != null && subRoleList.size() > 0) {
								String str = roleList2Json(entityId,
										subRoleList);
								writer.write(str);
							}
						}
					}
				}
			}
			writer.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	/** 角色树默认展现的根节点的JSON **/
	private String data2Json(DataObject rootInfo,
			List<DataObject> firstSubCatalogList) {
		String childArray = getChildrenJsonArray(rootInfo, firstSubCatalogList);
		StringBuffer rootJsonBuf = new StringBuffer();
		rootJsonBuf.append(CommonUtil.getTreeJsonStart());
		rootJsonBuf.append("{\"items\":[");
		if (rootInfo != null) {
			rootJsonBuf.append("{\"id\":\"");
			rootJsonBuf.append(rootInfo.getString("roleId"));
			rootJsonBuf.append("\",\"menuId\":\"MTreeMenu_Root");
			rootJsonBuf.append("\",\"entityId\":\"");
			rootJsonBuf.append(rootInfo.getString("roleId"));
			rootJsonBuf.append("\",\"text\":\"");
			rootJsonBuf.append(rootInfo.getString("roleName"));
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

	/** 角色树根节点默认的子节点 **/
	private String getChildrenJsonArray(DataObject rootInfo,
			List<DataObject> firstSubCatalogList) {
		StringBuffer jsonStr = new StringBuffer();
		String parentNodeId = rootInfo.getString("roleId");
		jsonStr.append("[");
		if (firstSubCatalogList != null && firstSubCatalogList.size() > 0) {
			for (int i = 0; i < firstSubCatalogList.size(); i++) {
				DataObject cata = firstSubCatalogList.get(i);
				if (i != 0) {
					jsonStr.append(",");
				}
				jsonStr.append("{\"id\":\"");
				jsonStr.append(cata.getString("roleId"));
				jsonStr.append("\",\"entityId\":\"");
				jsonStr.append(cata.getString("roleId"));
				jsonStr.append("\",\"text\":\"");
				jsonStr.append(cata.getString("roleName"));
				jsonStr.append("\",\"sid\":\"");
				jsonStr.append(cata.getString("roleId"));
				if (cata.getInt("isRoleType") == 1) {
					jsonStr.append("\",\"isFolder\":false,");
					jsonStr.append("\"type\":3");
				} else {
					jsonStr.append("\",\"isFolder\":true,");
					jsonStr.append("\"type\":2");
				}
				jsonStr.append(",\"parentNodeId\":\"");
				jsonStr.append(parentNodeId);
				jsonStr.append("\"");
				jsonStr.append("}");
			}
		}
		jsonStr.append("]");
		return jsonStr.toString();
	}
	/**
	 * 树json格式化 (非根节点的展开数据)
	 */
	public String roleList2Json(String parentNodeId, List<DataObject> roleList) {
		StringBuffer jsonStr = new StringBuffer();
		jsonStr.append(CommonUtil.getTreeJsonStart());
		jsonStr.append("{\"items\":[");
		if (roleList != null && roleList.size() > 0) {
			for (int i = 0; i < roleList.size(); i++) {
				DataObject cata = roleList.get(i);
				if (i != 0) {
					jsonStr.append(",");
				}
				jsonStr.append("{\"id\":\"");
				jsonStr.append(cata.getString("roleId"));
				jsonStr.append("\",\"entityId\":\"");
				jsonStr.append(cata.getString("roleId"));
				jsonStr.append("\",\"text\":\"");
				jsonStr.append(cata.getString("roleName"));
				jsonStr.append("\",\"sid\":\"");
				jsonStr.append(cata.getString("roleId"));
				if (cata.getInt("isRoleType") == 1) {
					jsonStr.append("\",\"isFolder\":false,\"type\":");
					jsonStr.append(3);
				} else {
					jsonStr.append("\",\"isFolder\":true,\"type\":");
					jsonStr.append(2);
				}
				jsonStr.append(",\"parentNodeId\":\"");
				jsonStr.append(parentNodeId);
				jsonStr.append("\"");
				jsonStr.append("}");
			}
		}
		jsonStr.append("]}");
		jsonStr.append(CommonUtil.getTreeJsonEnd());
		return jsonStr.toString();
	}
	public String getComponentListData() {
		return "";
	}
	private List<DataObject> getSubRoleList(String rootId) {
		List<DataObject> firstSubRoleList = entreFlowService
				.getSubRoleList(rootId);
		return firstSubRoleList;
	}
	private DataObject getRoleRootInfo(String rootId) {
		DataObject rootInfo = entreFlowService.getRoleRootInfo(rootId);
		return rootInfo;
	}
	public String getAssistEventsById() {
		String entityId = request.getParameter("entityId");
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
		if (entityId != null && entityId.trim().length() > 0) {
			if (activityId != null && activityId.trim().length() > 0) {
				Activity activity = getCopyActivityModel();
				if (activity != null) {
					String eventType = getEventType(entityId);
					List<EscalationAction> assistEvents = activity
							.getActionsByEventType(EventType.stringToType(eventType));
					if (assistEvents != null && assistEvents.size() > 0) {
						for (EscalationAction assistEvent : assistEvents) {
							String name = assistEvent.getName();
							String id = assistEvent.getId();
							String actionId = assistEvent.getActionId();
							Condition preCondition = assistEvent
									.getPreCondition();
							String preCondValue = "";
							ConditionType conditionType = null;
							if (preCondition != null) {
								conditionType = preCondition.getType();
								preCondValue = ConvertDisplayStr
										.displayStr(convertCondition2Name(preCondition
												.getValue()));
							}
							TransactionType transaction = assistEvent
									.getTransactionType();
							int transactionValue = 2;
							if (transaction != null) {
								transactionValue = transaction.getValue();
							}
							str.append(new StringBuilder("{\"name\":\"")
									.append(name).append("\",").toString());
							str.append(new StringBuilder("\"id\":\"").append(id)
									.append("\",").toString());
							str.append(new StringBuilder("\"actionId\":\"")
									.append(actionId).append("\",").toString());
							str.append(new StringBuilder("\"preCondition\":\"")
									.append(preCondition).append("\",")
									.toString());
							str.append(new StringBuilder("\"transaction\":\"")
									.append(transactionValue).append("\"}")
									.toString());
							if (!assistEvent.equals(assistEvents
									.get(assistEvents.size() - 1))) {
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
	public String getAssistEventDetailInfoById() {
		String activityId = request.getParameter("activityId");
		request.getParameter("type");
		request.getParameter("processdid");
		request.getParameter("containerId");
		String index = request.getParameter("index");
		request.getParameter("entityId");
		String parentNodeId = request.getParameter("parentNodeId");
		if (activityId != null && activityId.trim().length() > 0) {
			Activity activity = getCopyActivityModel();
			WorkflowPackage model = getWorkflowPackage();
			if (activity != null) {
				String eventType = getEventType(parentNodeId);
				List<EscalationAction> assistEvents = activity
						.getActionsByEventType(EventType.stringToType(eventType));
				EscalationAction assistEvent = assistEvents.get(Integer
						.valueOf(index));
				if (assistEvent != null) {
					request.setAttribute("assistEvent", assistEvent);
					if (assistEvent.getPreCondition() != null) {
						request.setAttribute("condition",
								ConvertDisplayStr
										.displayStr(convertCondition2Name(assistEvent
												.getPreCondition().getValue())));
					}
					String componentId = assistEvent.getActionId();
					if (model != null) {
						List<Application> list = model.getApplications();
						if (list != null && list.size() > 0) {
							for (Application app : list) {
								if (app.getId().equals(componentId)) {
									request.setAttribute("componentName",
											app.getName());
								}
							}
						}
					}
				}
			}
		}
		return "assistDetail";
	}
	public String deleteAssistEventById() {
		String assistEventId = request.getParameter("assistEventId");
		String activityId = request.getParameter("activityId");
		request.getParameter("type");
		request.getParameter("processdid");
		request.getParameter("containerId");
		boolean flag = false;
		if (activityId != null && activityId.trim().length() > 0) {
			Activity activity = getCopyActivityModel();
			List<EscalationAction> assistEvents = activity
					.getEscalationActions();
			if (assistEvents != null && assistEvents.size() > 0) {
				for (EscalationAction assistEvent : assistEvents) {
					String eventId = assistEvent.getId();
					if (assistEventId != null
							&& assistEventId.trim().length() > 0) {
						if (eventId.equals(assistEventId)) {
							flag = assistEvents.remove(assistEvent);
							if (flag) {
								break;
							}
						}
					}
				}
			}
			request.setAttribute("activity", activity);
		}
		try {
			response.getWriter().write(
					new StringBuilder("{'result':").append(flag).append("}")
							.toString());
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	public void moveDownAssistEvent() {
		String activityId = request.getParameter("activityId");
		String entityId = request.getParameter("entityId");
		String index = request.getParameter("index");
		if (activityId != null && activityId.trim().length() > 0) {
			Activity activity = getCopyActivityModel();
			if (activity != null) {
				List<EscalationAction> lists = activity.getEscalationActions();
				if (lists != null && lists.size() > 0) {
					List<EscalationAction> list = activity
							.getActionsByEventType(EventType
									.stringToType(getEventType(entityId)));
					List<EscalationAction> newList = new ArrayList<EscalationAction>();
					newList.addAll(list);
					lists.removeAll(list);
					if (newList != null && newList.size() > 0) {
						EscalationAction escalation = newList.get(Integer
								.valueOf(index));
						newList.set(Integer.valueOf(index),
								list.get(Integer.valueOf(index) + 1));
						newList.set(Integer.valueOf(index) + 1, escalation);
					}
					lists.addAll(newList);
					try {
						response.getWriter().write("{'result':true}");
						response.getWriter().close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	public void moveUpAssistEvent() {
		String activityId = request.getParameter("activityId");
		String entityId = request.getParameter("entityId");
		String index = request.getParameter("index");
		if (activityId != null && activityId.trim().length() > 0) {
			Activity activity = getCopyActivityModel();
			if (activity != null) {
				List<EscalationAction> lists = activity.getEscalationActions();
				if (lists != null && lists.size() > 0) {
					List<EscalationAction> list = activity
							.getActionsByEventType(EventType
									.stringToType(getEventType(entityId)));
					List<EscalationAction> newList = new ArrayList<EscalationAction>();
					newList.addAll(list);
					lists.removeAll(list);
					if (newList != null && newList.size() > 0) {
						EscalationAction escalation = newList.get(Integer
								.valueOf(index));
						newList.set(Integer.valueOf(index),
								list.get(Integer.valueOf(index) - 1));
						newList.set(Integer.valueOf(index) - 1, escalation);
					}
					lists.addAll(newList);
					try {
						response.getWriter().write("{'result':true}");
						response.getWriter().close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	public String deleteRemindEventById() {
		String remindEventId = request.getParameter("remindEventId");
		String activityId = request.getParameter("activityId");
		request.getParameter("type");
		request.getParameter("processdid");
		request.getParameter("containerId");
		boolean flag = false;
		if (activityId != null && activityId.trim().length() > 0) {
			Activity activity = getCopyActivityModel();
			List<NotifyInfo> remindEvents = activity.getNotifyInfos();
			if (remindEvents != null && remindEvents.size() > 0) {
				for (NotifyInfo remindEvent : remindEvents) {
					String eventId = remindEvent.getId();
					if (remindEventId != null
							&& remindEventId.trim().length() > 0) {
						if (eventId.equals(remindEventId)) {
							flag = remindEvents.remove(remindEvent);
							if (flag) {
								break;
							}
						}
					}
				}
			}
			request.setAttribute("activity", activity);
		}
		try {
			response.getWriter().write(
					new StringBuilder("{'result':").append(flag).append("}")
							.toString());
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	public String addNewExecutor() {
		String assignType = request.getParameter("assignType");
		String activityId = request.getParameter("activityId");
		request.getParameter("type");
		request.getParameter("processdid");
		request.getParameter("containerId");
		String i = request.getParameter("i");
		String did = new StringBuilder().append(
				System.currentTimeMillis()).toString();
		if (activityId != null) {
			Activity activity = getCopyActivityModel();
			if (activity != null) {
				ActivityAssignment newAssign = null;
				String str = "";
				if (assignType != null && "baohan".equals(assignType)) {
					newAssign = new ActivityAssignment();
					String name = new StringBuilder("执行人员").append(i).toString();
					newAssign.setName(name);
					newAssign.setComponentId(did);
					newAssign.setInclude(true);
					JSONObject result = new JSONObject();
					result.put("name", name);
					result.put("componentId", did);
					str = result.toString();
					List<ActivityAssignment> workers = activity
							.getAssignWorkers();
					workers.add(newAssign);
					activity.setAssignWorkers(workers);
				} else {
					newAssign = new ActivityAssignment();
					String name = new StringBuilder("排除人员").append(i).toString();
					newAssign.setName(name);
					newAssign.setComponentId(did);
					newAssign.setInclude(false);
					JSONObject result = new JSONObject();
					result.put("name", name);
					result.put("componentId", did);
					str = result.toString();
					List<ActivityAssignment> workers = activity
							.getAssignWorkers();
					workers.add(newAssign);
					activity.setAssignWorkers(workers);
				}
				request.setAttribute("activity", activity);
				try {
					response.getWriter().write(str);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}
	public String deleteExecutor() {
		boolean flag = false;
		String activityId = request.getParameter("activityId");
		request.getParameter("type");
		request.getParameter("processdid");
		request.getParameter("containerId");
		String index = request.getParameter("index");
		String include = request.getParameter("include");
		if (include != null && "true".equals(include)) {
			flag = true;
		}
		if (activityId != null) {
			Activity activity = getCopyActivityModel();
			if (activity != null) {
				List<ActivityAssignment> workers = activity.getAssignWorkers();
				List<ActivityAssignment> workList = new ArrayList<ActivityAssignment>();
				if (workers != null && workers.size() > 0) {
					for (int i = 0; i < workers.size(); i++) {
						ActivityAssignment work = workers.get(i);
						if (work.isInclude() == flag) {
							workList.add(work);
						}
					}
					if (workList != null && workList.size() > 0) {
						ActivityAssignment deleteObj = workList.get(Integer
								.valueOf(index));
						boolean deleteFlag = workers.remove(deleteObj);
						activity.setAssignWorkers(workers);
						request.setAttribute("activity", activity);
						PrintWriter out = null;
						try {
							out = response.getWriter();
							out.write(new StringBuilder("{'flag':").append(
									deleteFlag).append("}").toString());
						} catch (IOException e) {
							e.printStackTrace();
						} finally {
							out.close();
						}
					}
				}
			}
		}
		return null;
	}
}
