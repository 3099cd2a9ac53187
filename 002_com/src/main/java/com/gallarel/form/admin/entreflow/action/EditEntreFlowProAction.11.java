package com.gallarel.form.admin.entreflow.action;

import com.gallarel.client.common.action.BaseAction;
import com.gallarel.form.admin.catalog.model.CatalogInfo;
import com.gallarel.form.admin.catalog.service.CatalogService;
import com.gallarel.form.admin.common.utils.CommonUtil;
import com.gallarel.form.admin.entreflow.service.EntreFlowService;
import com.gallarel.form.admin.foundation.service.CommonTreeService;
import com.gallarel.template.object.BasicCondition;
import com.gallarel.template.object.Condition;
import com.gallarel.template.object.WorkflowPackage;
import com.gallarel.template.object.ace.ConditionType;
import com.gallarel.template.object.activity.Activity;
import com.gallarel.template.object.activity.ActivitySet;
import com.gallarel.template.object.activity.SubFlow;
import com.gallarel.template.object.application.Application;
import com.gallarel.template.object.application.ApplicationType;
import com.gallarel.template.object.process.WorkflowProcess;
import com.gallarel.template.object.resource.Swimline;
import com.gallarel.template.object.transition.Transition;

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

	@Resource
	private EntreFlowService entreFlowService;
	@Resource
	private CatalogService catalogService;
	@Resource
	CommonTreeService commonTreeService;
	
	/**
	 * Session attribute key for the activity working copy. Saving replaces the model's activity
	 * with it.
	 */
	public static String ACTIVITY_MODEL_COPY = "matrix_activity_copy";

	private String entityFullName;
	


	/**
	 * 更新活动连线基本信息
	 * 
	 */
	public String updateActivityLineInfo() {
		String id = request.getParameter("input001");
		String name = request.getParameter("input002");
		String priority = request.getParameter("numberSpinner001");
		String transition = request.getParameter("comboBox001");
		String original = request.getParameter("comboBox002");
		String routeType = request.getParameter("comboBox003");
		String forceType = request.getParameter("comboBox004");
		String condition = request.getParameter("inputTextArea002");
		request.getParameter("express");
		String desc = request.getParameter("inputTextArea001");
		request.getParameter("type");
		request.getParameter("activityId");
		String processdid = request.getParameter("processdid");
		String containerId = request.getParameter("containerId");
		WorkflowPackage model = getWorkflowPackage();
		if (null != model
				&& null != processdid && processdid.trim().length() > 0) {
			WorkflowProcess process = model.getWorkflowProcess(processdid);
			if (null != process && null != id && id.trim().length() > 0) {
				Transition transitionLine = getTransition(process, id, containerId);
				if (null != transitionLine) {
					if (id != null && id.trim().length() > 0) {
						transitionLine.setId(id);
					} else {
						transitionLine.setId("");
					}
					
					if (name != null && name.trim().length() > 0) {
						transitionLine.setName(name);
					} else {
						transitionLine.setName("");
					}
					
					if (null != priority && priority.trim().length() > 0) {
						// A non-numeric priority throws NumberFormatException. A blank priority
						// keeps the old value.
						transitionLine.setPriority((Integer.valueOf(priority)));
					}
					
					// The flag is reset on every update. It becomes true only when both transition
					// and original are "1". original must not be null whenever transition is "1".
					transitionLine.setOriginalPF(false);
					if (null != transition && transition.trim().length() > 0) {
						if (transition.equals("1")) {
							if (original.equals("1")) {
								transitionLine.setOriginalPF(true);
							}
							transitionLine.setGoBackFlag(true);
						} else {
							transitionLine.setGoBackFlag(false);
						}
					}
					
					if (null != routeType && routeType.trim().length() > 0) {
						// Any non-blank value other than "0" is stored as 1. A blank value leaves
						// the route type unchanged.
						if (routeType.equals("0")) {
							transitionLine.setRouteType(0);
						} else {
							transitionLine.setRouteType(1);
						}
					}
					
					if (null != forceType && forceType.trim().length() > 0) {
						if (forceType.equals("0")) {
							transitionLine.setForceType(0);
						} else {
							transitionLine.setForceType(1);
						}
					}
					
					if (condition != null && condition.trim().length() > 0) {
						Condition cond = new BasicCondition();
						//表达式中使用的是名称，保存到底层的需转换为代码
						cond.setType(ConditionType.EXPRESSION);
						cond.setValue(convertName2Condition(condition));
						transitionLine.setCondition(cond);
					} else {
						String desCondition = "";
						Condition cond = new BasicCondition();
						cond.setType(ConditionType.EXPRESSION);
						cond.setValue(desCondition);
						transitionLine.setCondition(cond);
					}
					
					// Blank text clears the description here. The swimline update keeps the old
					// value instead.
					if (desc != null && desc.trim().length() > 0) {
						transitionLine.setDescription(desc);
					} else {
						transitionLine.setDescription("");
					}

					
					request.setAttribute("transitionLine", transitionLine);
					
				}
			}
		}
		return null;
	}

	/**
	 * 加载泳道基本信息
	 * 
	 * */
	public String loadSwimLineBasicInfo() {
		String type = request.getParameter("type");
		String swimlineId = request.getParameter("swimlineId");
		request.getParameter("containerType");
		request.getParameter("containerId");
		String processdid = request.getParameter("processdid");
		WorkflowPackage model = getWorkflowPackage();
		if (null != model
				&& null != processdid && processdid.trim().length() > 0) {
			WorkflowProcess process = model.getWorkflowProcess(processdid);
			if (null != process && null != swimlineId && swimlineId.trim().length() > 0) {
				Swimline swimLine = getSwimline();
				if (null != swimLine) {
					request.setAttribute("swimLine", swimLine);
				}
			}
		}

		// The requested type is returned as the result name.
		return type;
	}

	/**
	 * 更新泳道基本信息
	 * 
	 * */
	public String updateSwimLineBasicInfo() {
		String id = request.getParameter("input001");
		String name = request.getParameter("input002");
		request.getParameter("numberSpinner001");
		request.getParameter("numberSpinner002");
		String desc = request.getParameter("inputTextArea002");
		request.getParameter("type");
		String swimlineId = request.getParameter("swimlineId");
		String processdid = request.getParameter("processdid");
		WorkflowPackage model = getWorkflowPackage();
		if (null != model
				&& null != processdid && processdid.trim().length() > 0) {
			WorkflowProcess process = model.getWorkflowProcess(processdid);
			if (null != process && null != swimlineId && swimlineId.trim().length() > 0) {
				Swimline swimLine = getSwimline();
				
				// Blank id, name or description leave the swimline's current values in place.
				if(swimLine!=null) {
					if(null != id && id.trim().length()>0) {
						swimLine.setId(id);
					}

					if(null !=name && name.trim().length()>0) {
						swimLine.setName(name);
					}
					
					if(null !=desc && desc.trim().length()>0) {
						swimLine.setDescription(desc);
					}
				}
			}
		}

		return null;
	}
	
	/**
	 * 获取工作流节点类型对应的名称和编码
	 * @param type
	 * @return
	 */
	private String getNameAndType(String type) {
		// Each known node type maps to a display name and code joined by "_". Unknown types give
		// null.
		String name_type = null;
		if ("StartAct".equals(type)) {
			name_type = "开始_1";
		} else if ("StopAct".equals(type)) {
			name_type = "结束_2";
		} else if ("SplitAct".equals(type)) {
			name_type = "并发活动_3";
		} else if ("JoinAct".equals(type)) {
			name_type = "合并活动_4";
		} else if ("ConditionAct".equals(type)) {
			name_type = "条件活动_5";
		}
		
		return name_type;
	}
	
	/**
	 * 将缩写形式的事件类型转换为事件名称
	 * @param type
	 * @return
	 */
	private String getEventType(String type) {
		// Blank or unknown abbreviations fall back to CREATED.
		String eventType = "CREATED";
		if (null != type && type.trim().length() > 0) {
			if ("cjs".equals(type)) {
				eventType = "CREATED";
			} else if ("wcs".equals(type)) {
				eventType = "COMPLETED";
			} else if ("zts".equals(type)) {
				eventType = "SUSPENDED";
			} else if ("hfs".equals(type)) {
				eventType = "RESUMED";
			} else if ("zzs".equals(type)) {
				eventType = "TERMINATED";
			} else if ("chs".equals(type)) {
				eventType = "WITHDRAWED";
			} else if ("gqs".equals(type)) {
				eventType = "EXPIRED";
			} else if ("cbs".equals(type)) {
				eventType = "URGENCY";
			} else if ("hts".equals(type)) {
				eventType = "GOBACKED";
			} else if ("drwcs".equals(type)) {
				eventType = "SINGLECOMPLETED";
			} else if ("yhdys".equals(type)) {
				eventType = "USERDEFINED";
			}
		}
		
		
		return eventType;
	}
	
	/**
	 * 获取子流程基本信息
	 * 
	 */
	public String getCurSubProcessBasicPageInfo() {
		request.getParameter("entityId");
		request.getParameter("activityId");
		getProcessModel();
		Activity activity = getActivity();
		if (null != activity) {
			// The activity's implementation must be a SubFlow, otherwise the cast throws
			// ClassCastException.
			SubFlow subFlow = (SubFlow)activity.getImplementation();
			String pdid = subFlow.getDID();
			String pname = subFlow.getName();
			// A blank name is shown with a default label and is written onto the activity itself.
			if (activity.getName() == null || "".equals(activity.getName())) {
				activity.setName("外部子流程");
			}
			request.setAttribute("activity", activity);
			request.setAttribute("pdid", pdid);
			request.setAttribute("pname", pname);
		}
		return "sjbxx";
	}

	/**
	 * 更新子流程基本信息
	 * 
	 */
	public String updateSubFlowBasicInfo() {
		
		String activityId = request.getParameter("input001");
		String name = request.getParameter("input002");
		String pName = request.getParameter("popupSelectDialog001");
		String pdid = request.getParameter("pdid");
		String description = request.getParameter("inputTextArea001");
		String descXpression = request.getParameter("inputTextArea002");
		getWorkflowPackage();
		getProcessModel();
		Activity activity = getCopyActivityModel();
		if (null != activity) {
			// Values are written as received, so missing parameters set null on the copy.
			activity.setId(activityId);
			activity.setName(name);
			SubFlow subFlow = (SubFlow) activity.getImplementation();
			subFlow.setDID(pdid);
			subFlow.setName(pName);
			activity.setDescXpression(descXpression);
			activity.setDescription(description);
			
		}
		return null;
	}
	
	/**
	 * 获取类型值为1的应用，输出为Json
	 */
	public void getBizComponent2() {
		WorkflowPackage model = getWorkflowPackage();
		getProcessModel();
		StringBuffer str = new StringBuffer();
		str.append("{");
		str.append("\"total\":");
		// total is always an empty string. Only rows carries data.
		str.append("\"\"");
		str.append(",");
		str.append("\"rows\":[");
		if(model!=null) {
			List<Application> list = model.getApplications();
			boolean flag = false;
			if(list!=null && list.size()>0) {
				Iterator it2 = list.iterator();
				
				Application app = null;
				String id = "";
				String name = "";
				ApplicationType type = null;
				while(it2.hasNext()) {
					app = (Application)it2.next();
					id = app.getId();
					name = app.getName();
					app.getDescription();
					type = app.getApplicationType();
					// Only applications whose type value is 1 are listed. A null application type
					// throws.
					if (type.getValue() == 1 ) {
						// Writes a comma before every matching entry except the first, so the
						// array stays valid when non-matching applications are skipped.
						if(flag) {
							str.append(",");
						}
						str.append("{");
						str.append("\"id\"");
						str.append(":");
						str.append("\""+escapeScriptString(id)+"\"");
						str.append(",");
						str.append("\"name\"");
						str.append(":");
						str.append("\""+escapeScriptString(name)+"\"");
						str.append("}");
						
						flag = true;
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
	}
	
	/**
	 * 获取业务构件（类型值为4或8的应用），输出为Json
	 */
	public void getBizComponent() {
		WorkflowPackage model = getWorkflowPackage();
		getProcessModel();
		StringBuffer str = new StringBuffer();
		str.append("{");
		str.append("\"total\":");
		str.append("\"\"");
		str.append(",");
		str.append("\"rows\":[");
		if(model!=null) {
			List<Application> list = model.getApplications();
			boolean flag = false;
			if(list!=null && list.size()>0) {
				Iterator it2 = list.iterator();
				
				Application app = null;
				String id = "";
				String name = "";
				ApplicationType type = null;
				while(it2.hasNext()) {
					app = (Application)it2.next();
					id = app.getId();
					name = app.getName();
					app.getDescription();
					type = app.getApplicationType();
					// Only types 4 and 8 are listed here, in the same shape as getBizComponent2.
					if (type.getValue() == 4 
							|| type.getValue() == 8) {
						if(flag) {
							str.append(",");
						}
						str.append("{");
						str.append("\"id\"");
						str.append(":");
						str.append("\""+escapeScriptString(id)+"\"");
						str.append(",");
						str.append("\"name\"");
						str.append(":");
						str.append("\""+escapeScriptString(name)+"\"");
						str.append("}");
						
						flag = true;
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
	}
	
	

	/**
	 * 获取当前活动模型对象
	 * 
	 * */
	private Activity getActivity() {
		String activityId = request.getParameter("activityId");
		String containerId = request.getParameter("containerId");
		request.getParameter("processdid");
		WorkflowProcess process = getProcessModel();
		// Returns null when the container is neither the process nor a known activity set.
		if (process.getId().equals(containerId)) {
			return process.getActivity(activityId);
		} else {
			ActivitySet activitySet = process.getActivitySet(containerId);
			if(activitySet!=null) {
				return activitySet.getActivity(activityId);
			}
		}
		return null;
	}
	
	/**
	 * 根据活动id获取当前容器中的活动模型对象
	 * 
	 * */
	private Activity getActivity(String activityId) {
		String containerId = request.getParameter("containerId");
		request.getParameter("processdid");
		WorkflowProcess process = getProcessModel();
		if (process.getId().equals(containerId)) {
			return process.getActivity(activityId);
		} else {
			ActivitySet activitySet = process.getActivitySet(containerId);
			if(activitySet!=null) {
				return activitySet.getActivity(activityId);
			}
		}
		return null;
	}
	
	/**
	 * 获取当前泳道对象
	 * 
	 * */
	private Swimline getSwimline() {
		String swimlineId = request.getParameter("swimlineId");
		String containerId = request.getParameter("containerId");
		request.getParameter("processdid");
		WorkflowProcess process = getProcessModel();
		if (process.getId().equals(containerId)) {
			return process.getSwimline(swimlineId);
		} else {
			ActivitySet activitySet = process.getActivitySet(containerId);
			// The activity set for containerId must exist here, unlike in getActivity, which
			// returns null when it is missing.
			return activitySet.getSwimline(swimlineId);
		}
	}
	
	/**
	 * 获取当前连线对象模型，根据连线id和容器id判断再调用相应模型的api去获取连线对象并返回
	 * 
	 * */
	private Transition getTransition(WorkflowProcess process, String tdid, String containerId) {
		// A container id equal to the process id means the process level. Any other id names an
		// activity set, which must exist or the lookup throws NullPointerException.
		if (process.getId().equals(containerId)) {
			return process.getTransition(tdid);
		} else {
			ActivitySet activitySet = process.getActivitySet(containerId);
			return activitySet.getTransition(tdid);
		}
	}

	/**
	 * 保存活动并关闭，由于用到缓存，所以在保存时只需要取出缓存中的数据即可保存
	 * 
	 * */
	public void saveActivityAndClose() {
		String containerId = request.getParameter("containerId");
		PrintWriter writer = null;
		try {
			boolean isContain = false;
			getWorkflowPackage();
			WorkflowProcess process = getProcessModel();
			
			Activity activity = getCopyActivityModel();
			if(!process.getId().equals(containerId)) {
				ActivitySet activitySet = process.getActivitySet(containerId);
				List<Activity> actList = (List<Activity>)activitySet.getActivities();
				if(actList!=null&&actList.size()>0) {	
					for(int i=0;i<actList.size();i++) {
						Activity act = actList.get(i);
						// No break here, so every entry with this id is replaced. An empty or null
						// list never receives the activity, because the append sits inside the
						// size check.
						if(act.getId().equals(activity.getId())) {		
							actList.set(i, activity);			
							isContain = true;
						}
					}
					if(!isContain) {
						actList.add(activity);
					}					
				}
				// The cast requires the set's list to be an ArrayList, otherwise it throws
				// ClassCastException.
				activitySet.setActivities((ArrayList<Activity>)actList);
			} else {
				List<Activity> activities = process.getActivities();
				if(activities!=null&&activities.size()>0) {
					for(int i=0;i<activities.size();i++) {
						Activity act = activities.get(i);
						// Replaces the first activity with the same id, or appends the working
						// copy if none matches. An empty or null list is left without it.
						if(act.getId().equals(activity.getId())) {											
							activities.set(i, activity);
							isContain = true;
							break;
						}
					}
					if(!isContain) {
						activities.add(activity);
					}
				}
				
				process.setActivities((ArrayList<Activity>)activities);
			}			
			
			request.getSession();
			// Drops the session working copy only after the model holds it, so the next edit
			// starts from the saved activity.
			request.getSession().removeAttribute(ACTIVITY_MODEL_COPY);
			writer = response.getWriter();
			writer.write("{'result':true}");
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 保存活动，由于用到缓存，所以在保存时只需要取出缓存中的数据即可保存
	 * 
	 * */
	public void saveActivity() {
		String containerId = request.getParameter("containerId");
		PrintWriter writer = null;
		try {
			boolean isContain = false;
			getWorkflowPackage();
			WorkflowProcess process = getProcessModel();
			
			Activity activity = getCopyActivityModel();
			if(!process.getId().equals(containerId)) {
				ActivitySet activitySet = process.getActivitySet(containerId);
				List<Activity> actList = (List<Activity>)activitySet.getActivities();
				if(actList!=null&&actList.size()>0) {	
					for(int i=0;i<actList.size();i++) {
						Activity act = actList.get(i);
						if(act.getId().equals(activity.getId())) {
							actList.set(i, activity);
							isContain = true;
						}
					}
					if(!isContain) {
						actList.add(activity);
					}					
				}
				activitySet.setActivities((ArrayList<Activity>)actList);
			} else {
				List<Activity> activities = process.getActivities();
				if(activities!=null&&activities.size()>0) {
					for(int i=0;i<activities.size();i++) {
						Activity act = activities.get(i);
						if(act.getId().equals(activity.getId())) {											
							activities.set(i, activity);
							isContain = true;
							break;
						}
					}
					if(!isContain) {
						activities.add(activity);
					}
				}
				
				process.setActivities((ArrayList<Activity>)activities);
			}			
			// Unlike the other save methods, this one keeps the session working copy, so editing
			// can continue on the same object.
			writer = response.getWriter();
			// The name goes through escapeScriptString, so an apostrophe in it cannot end the
			// single-quoted actName value.
			writer.write("{'result':true,'actName':'"+convertActName(activity.getName())+"'}");
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 判断活动名称是否超过规定的长度的2倍，是则加回车
	 * @param name
	 * @return
	 */
	private String convertActName(String name) {
		// Wraps the name for display. Characters in U+0391..U+FFE5 count as width 2 and others as
		// 1. When the running width passes 10 before the last character, the line so far is
		// flushed, the width drops by 12 and the current character starts the next line. For
		// example, with 12 ASCII characters "ABCDEFGHIJKL", "K" pushes the width to 11, so the
		// lines are "ABCDEFGHIJ" and "KL". A null name throws here.
		int length2 = name.length();
		String chinese = "[\u0391-\uFFE5]";
		List strs = new ArrayList();
		int lineLength = 0;
		StringBuffer lineStr = new StringBuffer();
		for (int i = 0; i < length2; i++) {
			String s = name.substring(i, i + 1);
			if (s.matches(chinese)) {
				lineLength += 2;
			} else {
				lineLength++;
			}
			if (i == (length2 - 1)) {
				lineStr.append(s);
				strs.add(lineStr.toString());
			} else {
				if (lineLength > 10) {
					strs.add(lineStr.toString());
					lineStr = new StringBuffer();
					lineLength = lineLength - 12;
					lineStr = new StringBuffer();
					lineStr.append(s);
				} else {
					lineStr.append(s);
				}
			}
		}
		StringBuffer actFullName = new StringBuffer();
		if (strs.size() > 1) {
			// Several lines come out as a leading "\n\n" and then each line followed by "\n".
			// These are backslash-n text, which turn into line breaks only once the client reads
			// them inside a string literal.
			actFullName.append("\\n\\n");
			for (int i = 0; i < strs.size(); i++) {
				String lineValue = (String)strs.get(i);
				actFullName.append(escapeScriptString(lineValue));
				actFullName.append("\\n");
			}
		} else {
			// A single line is returned without breaks. An empty name leaves the list empty, so
			// this get(0) throws IndexOutOfBoundsException.
			actFullName.append(escapeScriptString((String)strs.get(0)));
		}
		return actFullName.toString();
		
	}
	
	/**
	 * 转义字符串，使其可作为JSON或脚本字符串字面量的内容输出
	 * @param value
	 * @return
	 */
	private static String escapeScriptString(String value) {
		if (value == null) {
			// A null value stays null, so callers that concatenate it write the four letters null
			// between the quotes.
			return null;
		}
		StringBuilder sb = new StringBuilder(value.length() + 16);
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c == '\\') {
				sb.append("\\\\");
			} else if (c == '"') {
				sb.append("\\\"");
			} else if (c < 0x20 || c == '\'' || c == '<' || c == '>' || c == '&'
					|| c == '\u2028' || c == '\u2029') {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
	
	
	/**
	 * 更新活动属性到model中，由于用到缓存，所以在保存时只需要取出缓存中的数据即可保存,每当属性更新时即向model
	 * 更新属性并保存，调用本方法即可
	 * 
	 * */
	public void updateActivityProperty() {
		String containerId = request.getParameter("containerId");
		PrintWriter writer = null;
		try {
			boolean isContain = false;
			WorkflowPackage model = getWorkflowPackage();
			WorkflowProcess process = getProcessModel();
			
			Activity activity = getCopyActivityModel();
			if(!process.getId().equals(containerId)) {
				ActivitySet activitySet = process.getActivitySet(containerId);
				List<Activity> actList = (List<Activity>)activitySet.getActivities();
				if(actList!=null&&actList.size()>0) {	
					for(int i=0;i<actList.size();i++) {
						Activity act = actList.get(i);
						if(act.getId().equals(activity.getId())) {		
							actList.set(i, activity);			
							isContain = true;
						}
					}
					if(!isContain) {
						actList.add(activity);
					}					
				}
				activitySet.setActivities((ArrayList<Activity>)actList);
			} else {
				List<Activity> activities = process.getActivities();
				if(activities!=null&&activities.size()>0) {
					for(int i=0;i<activities.size();i++) {
						Activity act = activities.get(i);
						if(act.getId().equals(activity.getId())) {											
							activities.set(i, activity);
							isContain = true;
							break;
						}
					}
					if(!isContain) {
						activities.add(activity);
					}
				}
				
				process.setActivities((ArrayList<Activity>)activities);
			}		
			
			String pdid = process.getId();
			Map processMap = model.getWorkflowProcesses();
			// Re-puts the process under its own id so the package map refers to this process
			// object.
			processMap.remove(pdid);
			processMap.put(pdid, process);			
			
			request.getSession();
			request.getSession().removeAttribute(ACTIVITY_MODEL_COPY);
			writer = response.getWriter();
			writer.write("{'result':true,'actName':'"+convertActName(activity.getName())+"'}");
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	

	/**
	 * 获取自定义表单数据树，能直接生成可供tree使用的Json，其中有参数：根节点为root=0，非根节点获取
	 * 后，需要将父节点的entityId和type传入，并且type要与父节点一致
	 * @return
	 */
	public String getCustomFormForTree() {
		String root = request.getParameter("root");
		String processType = request.getParameter("processType");
		StringBuffer str = new StringBuffer();
		int phase = CommonUtil.getCurPhase();
		// The tree is built only in phase 4. In any other phase the response body is empty.
		if (phase == 4) {
			CommonUtil.getFormUser();
			boolean isNeedCommon = true;
			String mid = null;
			String jsonData = null;
			String entityId = null;
			int type = 0;
			String name = null;
			String id = null;	
			String parentId = null;
			
			if("0".equals(root)) {
				//是根节点
				CatalogInfo rootInfo = new CatalogInfo();
				// processType "1" roots the tree at the docdesign catalog, and any other value at
				// flowdesign.
				if ("1".equals(processType)) {
					rootInfo = entreFlowService.getCatalogInfo("docdesign");
				} else {
					rootInfo = entreFlowService.getCatalogInfo("flowdesign");
				}
				if(rootInfo!=null) {
					mid = rootInfo.getMid();
					entityId = rootInfo.getUuid();
					name = rootInfo.getName();
					type = rootInfo.getType();
					
					str.append("[{");
					str.append("\"id\":\""+escapeScriptString(mid)+"\","+
							"\"entityId\":\""+escapeScriptString(entityId)+"\","+
							"\"text\":\""+escapeScriptString(name)+"\","+
							"\"isFolder\":true,"+
							"\"type\":\""+type+"\","+							
							"\"icon\":\"jstree-node-online\","+
							"\"state\":{\"opened\":true,\"selected\":false},");
					if (CommonUtil.getCurPhase() == 1) {
						isNeedCommon = false;
					}
					List<CatalogInfo> cataList = catalogService.getSubCatalogByUuid(entityId, type, isNeedCommon, null);
					String jsonNodes = catalogListToJson(cataList, true);
					str.append("\"children\":");
					if(jsonNodes!=null&&jsonNodes.trim().length()>0) {
						str.append(jsonNodes);
					}
					str.append("}]");
				}
			} else {
				//非根节点
				String jsonNodes = "";
				String requestType = request.getParameter("type");
				entityId = request.getParameter("entityId");
				// A missing type defaults to 0, which is listed as subfolders. A non-numeric type
				// throws NumberFormatException.
				if(requestType!=null&&requestType.trim().length()>0) {
					type = Integer.valueOf(requestType);
				}
				// Type 2 nodes list components of kind 14 as leaves. Other types list subcatalogs
				// as folders.
				if(type==2) {
					List<CatalogInfo> cataList = commonTreeService.getComponentList(entityId, 14);
					// Kept on the action, which is safe per request only because of the prototype
					// scope.
					entityFullName = catalogService.getNodeFullPath(entityId, ""); 
					jsonNodes = catalogListToJson(cataList, false);
				} else {
					List<CatalogInfo> cataList = commonTreeService.getSubCatalogList(entityId);
					jsonNodes = catalogListToJson(cataList, true);
				}
				
				str.append(jsonNodes);
			}
		}
		PrintWriter out = null;
		try {
			out = response.getWriter();
			out.write(str.toString());
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

}
