package com.gallarel.form.admin.entreflow.action;

import com.gallarel.client.common.action.BaseAction;
import com.gallarel.form.admin.catalog.service.CatalogService;
import com.gallarel.form.admin.common.utils.CommonUtil;
import com.gallarel.form.admin.entreflow.service.EntreFlowService;
import com.gallarel.form.admin.flow.service.FlowEditService;
import com.gallarel.form.admin.flow.service.QueryUserService;
import com.gallarel.form.admin.form.service.FormInfoService;
import com.gallarel.form.admin.foundation.service.CommonTreeService;
import com.gallarel.form.admin.security.service.FormSecScopeItemService;
import com.gallarel.form.admin.security.service.FormSecScopeService;
import com.gallarel.form.admin.security.service.FormSecurityService;
import com.gallarel.template.object.activity.Activity;

import java.io.IOException;
import java.io.PrintWriter;

import javax.annotation.Resource;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;
import com.gallarel.api.MFExecutionService;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.engine.foundation.config.MFSystemProperties;
import com.gallarel.extention.SessionContextHolder;
import com.gallarel.flow.action.ActionConstants;
import com.gallarel.form.admin.catalog.model.CatalogInfo;
import com.gallarel.form.admin.custom.helper.CommonHelper;
import com.gallarel.form.admin.entity.model.EntityInfo;
import com.gallarel.form.admin.entity.model.EntityProperty;
import com.gallarel.form.admin.flow.model.Department;
import com.gallarel.form.admin.form.model.FormInfo;
import com.gallarel.form.admin.security.action.SecurityUtil;
import com.gallarel.form.admin.security.model.FormSecurityScope;
import com.gallarel.form.admin.security.model.FormSecurityScopeItem;
import com.gallarel.form.admin.security.model.info.SecFileInfo;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.engine.foundation.FormStore;
import com.gallarel.form.model.PropertyBasicInfo;
import com.gallarel.form.model.form.FormModel;
import com.gallarel.form.model.form.FormVariable;
import com.gallarel.office.chinese.util.ChineseUtill;
import com.gallarel.servlet.FormPathContent;
import com.gallarel.template.object.BasicCondition;
import com.gallarel.template.object.BasicRedefinableHeader;
import com.gallarel.template.object.Condition;
import com.gallarel.template.object.ExAttributesEle;
import com.gallarel.template.object.WorkflowPackage;
import com.gallarel.template.object.ace.AssignTaskType;
import com.gallarel.template.object.ace.ConditionType;
import com.gallarel.template.object.ace.ValueFromType;
import com.gallarel.template.object.activity.ActivityAssignment;
import com.gallarel.template.object.activity.ActivitySet;
import com.gallarel.template.object.activity.ExecutionType;
import com.gallarel.template.object.activity.ImplementationType;
import com.gallarel.template.object.activity.MultiActInsInfo;
import com.gallarel.template.object.activity.PullTaskType;
import com.gallarel.template.object.activity.PushTaskType;
import com.gallarel.api.template.activity.RouteType;
import com.gallarel.template.object.activity.SubFlow;
import com.gallarel.template.object.activity.TaskCreationType;
import com.gallarel.template.object.activity.Tool;
import com.gallarel.template.object.application.Application;
import com.gallarel.template.object.application.ApplicationType;
import com.gallarel.template.object.application.BasicApplication;
import com.gallarel.template.object.datafield.ActualParameter;
import com.gallarel.template.object.datafield.ActualParameterType;
import com.gallarel.template.object.datafield.BasicType;
import com.gallarel.template.object.datafield.DataField;
import com.gallarel.template.object.datafield.SchemaElement;
import com.gallarel.template.object.datafield.SchemaType;
import com.gallarel.template.object.datafield.TypeDeclaration;
import com.gallarel.template.object.process.BasicProcessHeader;
import com.gallarel.template.object.process.WorkflowProcess;
import com.gallarel.template.object.resource.DeadLineInfo;
import com.gallarel.template.object.resource.DeadLineType;
import com.gallarel.template.object.resource.DurationUnitType;
import com.gallarel.template.object.resource.DurationValueType;
import com.gallarel.template.object.resource.EscalationAction;
import com.gallarel.template.object.resource.EventType;
import com.gallarel.template.object.resource.NotifyInfo;
import com.gallarel.template.object.resource.ReceipientType;
import com.gallarel.template.object.resource.Swimline;
import com.gallarel.template.object.resource.TimeOutPolicy;
import com.gallarel.template.object.resource.TransactionType;
import com.gallarel.template.object.transition.Join;
import com.gallarel.template.object.transition.JoinType;
import com.gallarel.template.object.transition.Transition;
import com.gallarel.template.object.transition.TransitionRestriction;
import commonj.sdo.DataObject;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import net.sf.json.util.JSONUtils;

/**
 * Prototype scope gives each request its own instance, so per-request state such as entityFullName
 * is not shared between requests.
 *
 * Builds the reminder and assist-event count strings and the executor and event
 * counts for workflow activities, and writes the property construct tree as
 * JSON-like text.
 *
 * Prototype scope gives each lookup its own instance, because the actions work through the request
 * and response held on inherited fields.
 *
 * Spring controller whose handlers edit activities of the workflow package kept in the HTTP
 * session. Prototype scope gives each lookup its own instance. Each handler reads its form fields
 * from the request inherited from BaseAction. A null result means the handler wrote to the
 * response itself or had nothing to render.
 *
 * With prototype scope, each lookup gets its own instance of this action.
 */
@Controller
@Scope("prototype")
public class EditEntreFlowProAction extends BaseAction {
	
	@Resource
	private FlowEditService flowEditService;
	
	@Resource
	private QueryUserService userService;
	
	@Resource
	private EntreFlowService entreFlowService;
	
	@Resource
	private CatalogService catalogService;
	
	@Resource
	CommonTreeService commonTreeService;
	
	@Resource
	FormInfoService formInfoService;
	
	@Resource
    FormSecScopeService formSecScopeService;

    @Resource
    FormSecScopeItemService scopeItemService;
    
    @Resource
    FormSecurityService formSecurityService;
    
    
    // 当前用户
	private static String[] orgVarArray = { "当前用户编码", "当前用户名称", "当前用户部门编码", "当前用户部门名称",
			"当前用户一级部门编码", "当前用户一级部门名称", "当前用户机构编码", "当前用户机构名称"};

	/**
	 * Each entry pairs by index with the display name at the same position in orgVarArray, so both
	 * arrays must keep the same length and order.
	 */
	private static String[] orgVarArrayVal = { "loger_id", "loger_name", "loger_deptId", "loger_deptName", 
			"loger_topDeptId", "loger_topDeptName", "loger_orgId", "loger_orgName"};

	// 系统变量
	private static String[] dateVarArray = { "系统日期", "系统日期时间", "系统时间", 
		"本周初日期", "本周末日期", "本月初日期", "本月末日期", 
		"本季度初日期", "本季度末日期", "本年初日期", "本年末日期", 
		"上周初日期", "上周末日期", "上月初日期", "上月末日期", 
		"上季度初日期", "上季度末日期", "上年初日期", "上年末日期",
		"本年", "本月","本日" };
	
	/**
	 * Pairs by index with dateVarArray; add or remove entries in both arrays together.
	 */
	private static String[] dateVarArrayVal = { "system_date", "system_date_time", "system_time", 
		"currentWeek_begin_date", "currentWeek_end_date", "currentMonth_begin_date", "currentMonth_end_date", 
		"currentQuarter_begin_date", "currentQuarter_end_date", "currentYear_begin_date", "currentYear_end_date",
		"lastWeek_begin_date", "lastWeek_end_date", "lastMonth_begin_date", "lastMonth_end_date", 
		"lastQuarter_begin_date", "lastQuarter_end_date", "lastYear_begin_date", "lastYear_end_date",
		"currentYear", "currentMonth", "currentDay" };
	
	// 系统变量
	private static String[] sysDataVarArray = {"创建时间", "修改时间"};
	
	/**
	 * Pairs by index with sysDataVarArray.
	 */
	private static String[] sysDataVarArrayVal = {"create_date", "modify_date"};
	
	private static final int formComponentType = 14;
	private static final int componentType = 17;
	
	private String entityFullName;
	
	// 管理树
	public String manageTree() {
		String root = request.getParameter("root");
		String type = request.getParameter("type");
		
		int curPhase = CommonUtil.getCurPhase();
		
		// Prefer the copied activity model, and fall back to the copied activity only when it is
		// absent.
		Activity activity = getCopyActivityModel();
		if(activity == null) activity = getCopyActivity();
		
		// Both label arrays are computed on every call, although only the fzsj and rwtx child
		// requests use them.
		String[] assistEventItems = getAssistEventItems(activity); 	// 辅助事件 
		String[] remindItems = getRemindItems(activity);		// 任务提醒
		
		StringBuffer json = new StringBuffer();
		// The icon path is prefixed with the context path so it resolves when the application is
		// not deployed at the server root.
		String nodeIcon = request.getContextPath() + "/matrix/resource/isomorphic/skins/Enterprise/images/matrix/tree/node.png";
		 
		// A root of "0" asks for the top-level property tree. Only phases 4 and 3 build it; any
		// other phase writes an empty body.
		if("0".equals(root)){
			if (curPhase == 4) {
				json.append("[{");
				json.append("\"id\":\"root\",\"text\":\"属性结构\",\"icon\":\"jstree-node-online\",\"state\":{\"opened\":true,\"selected\":true},");
				json.append("\"children\":[");
				// In phase 4, jbxx and rwfp end with a comma, hdsx has none, and the later entries
				// start with a comma instead. A new entry must follow the same comma placement as
				// its position.
				json.append("{\"id\":\"jbxx\",\"entityId\":\"jbxx\",\"text\":\"基本信息\",\"icon\":\"" + nodeIcon + "\",\"parentNodeId\":\"rootNode\"},");
				if ("HumanTask".equals(type)) {
					json.append("{\"id\":\"rwfp\",\"entityId\":\"rwfp\",\"text\":\"任务分派\",\"icon\":\"jstree-node-offline\",\"parentNodeId\":\"rootNode\",\"children\":true},");
				}
				if("HumanTask".equals(type) || "BlockAct".equals(type)) {
					json.append("{\"id\":\"hdsx\",\"entityId\":\"hdsx\",\"text\":\"活动时限\",\"icon\":\"" + nodeIcon + "\",\"parentNodeId\":\"rootNode\"}");
				}
				if("HumanTask".equals(type)) {		
					json.append(",{\"id\":\"dhdsl\",\"entityId\":\"dhdsl\",\"text\":\"多活动实例\",\"icon\":\"" + nodeIcon + "\",\"parentNodeId\":\"rootNode\"}");
				}
				if("HumanTask".equals(type)) {		
					json.append(",{\"id\":\"gjsx\",\"entityId\":\"gjsx\",\"text\":\"高级属性\",\"icon\":\"" + nodeIcon + "\",\"parentNodeId\":\"rootNode\"}");
				}
				if (json.charAt(json.length() - 1) == ',') json.deleteCharAt(json.length() - 1);
				json.append("]");
				json.append("}]");
			} else if (curPhase == 3) {
				json.append("[{");
				json.append("\"id\":\"root\",\"text\":\"属性结构\",\"icon\":\"jstree-node-online\",\"state\":{\"opened\":true,\"selected\":true},");
				json.append("\"children\":[");
				json.append("{\"id\":\"jbxx\",\"entityId\":\"jbxx\",\"text\":\"基本信息\",\"icon\":\"" + nodeIcon + "\",\"parentNodeId\":\"rootNode\"},");
				if("HumanTask".equals(type)) {		
					json.append("{\"id\":\"rwfp\",\"entityId\":\"rwfp\",\"text\":\"任务分派\",\"icon\":\"jstree-node-offline\",\"parentNodeId\":\"rootNode\",\"children\":true},");
				}
				
				if("SubflowAct".equals(type)) {		
					json.append("{\"id\":\"jhsj\",\"entityId\":\"jhsj\",\"text\":\"交互数据\",\"icon\":\"" + nodeIcon + "\",\"parentNodeId\":\"rootNode\"},");
				}
				json.append("{\"id\":\"fzsj\",\"entityId\":\"fzsj\",\"text\":\"辅助事件\",\"sid\":\"fzsj\",\"icon\":\"jstree-node-offline\",\"parentNodeId\":\"rootNode\",\"children\":true},");
				if("HumanTask".equals(type) || "BlockAct".equals(type)) {		
					json.append("{\"id\":\"rwtx\",\"entityId\":\"rwtx\",\"text\":\"任务提醒\",\"icon\":\"jstree-node-offline\",\"parentNodeId\":\"rootNode\",\"children\":true},");
				}
				if("HumanTask".equals(type) || "BlockAct".equals(type)) {		
					json.append("{\"id\":\"hdsx\",\"entityId\":\"hdsx\",\"text\":\"活动时限\",\"icon\":\"" + nodeIcon + "\",\"parentNodeId\":\"rootNode\"},");
				}
				// Multi-instance is hidden for BlockAct and AutomaticAct; extended attributes are
				// also hidden for SubflowAct.
				if(!"BlockAct".equals(type) && !"AutomaticAct".equals(type)) {		
					json.append("{\"id\":\"dhdsl\",\"entityId\":\"dhdsl\",\"text\":\"多活动实例\",\"icon\":\"" + nodeIcon + "\",\"parentNodeId\":\"rootNode\"},");
				}
				if(!"BlockAct".equals(type) && !"SubflowAct".equals(type) && !"AutomaticAct".equals(type)) {		
					json.append("{\"id\":\"kzsx\",\"entityId\":\"kzsx\",\"text\":\"扩展属性\",\"icon\":\"" + nodeIcon + "\",\"parentNodeId\":\"rootNode\"},");
				}
				// gjsx is always emitted last and has no trailing comma. Every entry before it in
				// phase 3 must end with a comma.
				json.append("{\"id\":\"gjsx\",\"entityId\":\"gjsx\",\"text\":\"高级属性\",\"icon\":\"" + nodeIcon + "\",\"parentNodeId\":\"rootNode\"}");
				json.append("]");
				json.append("}]");
			}
		}else{
			 // Child requests arrive when the tree opens a node sent with "children":true (fzsj,
			 // rwtx or rwfp). Any other root value, including a missing one, matches none of the
			 // branches below.
			 json.append("[");
			 
			 //如果为辅助事件配置节点
			 if(root != null && root.trim().equals("fzsj")){
				 // Event counts are read by fixed position (0 creation through 10 user-defined),
				 // so the array must hold at least 11 entries. Each slot must stay at the same
				 // index as the event it labels.
				 json.append("{\"id\":\"cjs\",\"entityId\":\"cjs\",\"text\":\"创建时("
				 	+ assistEventItems[0]
				 	+ ")\",\"sid\":\"cjs\",\"icon\":\"jstree-node-offline\",\"parentNodeId\":\"fzsj\"},");
				 json.append("{\"id\":\"wcs\",\"entityId\":\"wcs\",\"text\":\"完成时("
				 	+ assistEventItems[1]
				 	+ ")\",\"sid\":\"wcs\",\"icon\":\"jstree-node-offline\",\"parentNodeId\":\"fzsj\"},");
				 if("HumanTask".equals(type)){
					 json.append("{\"id\":\"zts\",\"entityId\":\"zts\",\"text\":\"暂停时("
					 	+ assistEventItems[2]
					 	+ ")\",\"sid\":\"zts\",\"icon\":\"jstree-node-offline\",\"parentNodeId\":\"fzsj\"},");
					 json.append("{\"id\":\"hfs\",\"entityId\":\"hfs\",\"text\":\"恢复时("
					 	+ assistEventItems[3]
					 	+ ")\",\"sid\":\"hfs\",\"icon\":\"jstree-node-offline\",\"parentNodeId\":\"fzsj\"},");
					 json.append("{\"id\":\"zzs\",\"entityId\":\"zzs\",\"text\":\"终止时("
					 	+ assistEventItems[4]
					 	+ ")\",\"sid\":\"zzs\",\"icon\":\"jstree-node-offline\",\"parentNodeId\":\"fzsj\"},");
					 json.append("{\"id\":\"chs\",\"entityId\":\"chs\",\"text\":\"撤回时("
					 	+ assistEventItems[5]
					 	+ ")\",\"sid\":\"chs\",\"icon\":\"jstree-node-offline\",\"parentNodeId\":\"fzsj\"},");
				 }
				 if("HumanTask".equals(type) || "BlockAct".equals(type)){
					 json.append("{\"id\":\"gqs\",\"entityId\":\"gqs\",\"text\":\"过期时("
					 	+ assistEventItems[6]
					 	+ ")\",\"sid\":\"gqs\",\"icon\":\"jstree-node-offline\",\"parentNodeId\":\"fzsj\"},");
				 }
				 if("HumanTask".equals(type)){
					 json.append("{\"id\":\"cbs\",\"entityId\":\"cbs\",\"text\":\"催办时("
					 	+ assistEventItems[7]
					 	+ ")\",\"sid\":\"cbs\",\"icon\":\"jstree-node-offline\",\"parentNodeId\":\"fzsj\"},");
					 json.append("{\"id\":\"hts\",\"entityId\":\"hts\",\"text\":\"回退时("
					 	+ assistEventItems[8]
					 	+ ")\",\"sid\":\"hts\",\"icon\":\"jstree-node-offline\",\"parentNodeId\":\"fzsj\"},");
					 json.append("{\"id\":\"drwcs\",\"entityId\":\"drwcs\",\"text\":\"单人完成时("
					 	+ assistEventItems[9]
					 	+ ")\",\"sid\":\"drwcs\",\"icon\":\"jstree-node-offline\",\"parentNodeId\":\"fzsj\"},");
				 }
				 if("HumanTask".equals(type) || "BlockAct".equals(type) || "SubflowAct".equals(type)){
					 json.append("{\"id\":\"yhdys\",\"entityId\":\"yhdys\",\"text\":\"用户自定义("
					 	+ assistEventItems[10]
					 	+ ")\",\"sid\":\"yhdys\",\"icon\":\"jstree-node-offline\",\"parentNodeId\":\"fzsj\"},");
				 }
			 } else if(root != null && root.trim().equals("rwtx")){ //如果为任务提醒配置节点
				 
				 // Reminder nodes reuse the entityId and sid of the matching auxiliary-event nodes
				 // but add "2" to the id. This keeps tree ids unique when both branches are loaded
				 // in the same tree.
				 json.append("{\"id\":\"cjs2\",\"entityId\":\"cjs\",\"text\":\"创建时("
				 	+ remindItems[0]
				 	+ ")\",\"sid\":\"cjs\",\"icon\":\"jstree-node-offline\",\"parentNodeId\":\"rwtx\"},");
				 json.append("{\"id\":\"wcs2\",\"entityId\":\"wcs\",\"text\":\"完成时("
				 	+ remindItems[1]
				 	+ ")\",\"sid\":\"wcs\",\"icon\":\"jstree-node-offline\",\"parentNodeId\":\"rwtx\"},");
				 if("HumanTask".equals(type)){
					 json.append("{\"id\":\"zts2\",\"entityId\":\"zts\",\"text\":\"暂停时("
					 	+ remindItems[2]
					 	+ ")\",\"sid\":\"zts\",\"icon\":\"jstree-node-offline\",\"parentNodeId\":\"rwtx\"},");
					 json.append("{\"id\":\"hfs2\",\"entityId\":\"hfs\",\"text\":\"恢复时("
					 	+ remindItems[3]
					 	+ ")\",\"sid\":\"hfs\",\"icon\":\"jstree-node-offline\",\"parentNodeId\":\"rwtx\"},");
					 json.append("{\"id\":\"zzs2\",\"entityId\":\"zzs\",\"text\":\"终止时("
					 	+ remindItems[4]
					 	+ ")\",\"sid\":\"zzs\",\"icon\":\"jstree-node-offline\",\"parentNodeId\":\"rwtx\"},");
					 json.append("{\"id\":\"chs2\",\"entityId\":\"chs\",\"text\":\"撤回时("
					 	+ remindItems[5]
					 	+ ")\",\"sid\":\"chs\",\"icon\":\"jstree-node-offline\",\"parentNodeId\":\"rwtx\"},");
				 }
				 if("HumanTask".equals(type) || "BlockAct".equals(type)){
					 json.append("{\"id\":\"gqs2\",\"entityId\":\"gqs\",\"text\":\"过期时("
					 	+ remindItems[6]
					 	+ ")\",\"sid\":\"gqs\",\"icon\":\"jstree-node-offline\",\"parentNodeId\":\"rwtx\"},");
				 }
				 if("HumanTask".equals(type)){
					 json.append("{\"id\":\"cbs2\",\"entityId\":\"cbs\",\"text\":\"催办时("
					 	+ remindItems[7]
					 	+ ")\",\"sid\":\"cbs\",\"icon\":\"jstree-node-offline\",\"parentNodeId\":\"rwtx\"},");
					 json.append("{\"id\":\"hts2\",\"entityId\":\"hts\",\"text\":\"回退时("
					 	+ remindItems[8]
					 	+ ")\",\"sid\":\"hts\",\"icon\":\"jstree-node-offline\",\"parentNodeId\":\"rwtx\"},");
					 json.append("{\"id\":\"drwcs2\",\"entityId\":\"drwcs\",\"text\":\"单人完成时("
					 	+ remindItems[9]
					 	+ ")\",\"sid\":\"drwcs\",\"icon\":\"jstree-node-offline\",\"parentNodeId\":\"rwtx\"},");
				 }
				 if("HumanTask".equals(type) || "BlockAct".equals(type)){
					 // The reminder branch offers the user-defined node only for HumanTask and
					 // BlockAct, while the auxiliary-event branch also offers it for SubflowAct.
					 json.append("{\"id\":\"yhdys2\",\"entityId\":\"yhdys\",\"text\":\"用户自定义("
					 	+ remindItems[10]
					 	+ ")\",\"sid\":\"yhdys\",\"icon\":\"jstree-node-offline\",\"parentNodeId\":\"rwtx\"},");
				 }
			 } else if(root != null && root.trim().equals("rwfp")){ //如果为任务分派配置节点
				 
				 String num = getContainExecutorNum(activity);
				 // Only the first two comma-separated parts are read: part 0 is shown as the
				 // include count and part 1 as the exclude count. The value must contain at least
				 // one comma, or reading index 1 fails.
				 String[] containArr = num.split(",");
				 
				 json.append("{\"id\":\"baohan2\",\"entityId\":\"baohan\",\"text\":\"包含("
				 	+ containArr[0]
				 	+ ")\",\"sid\":\"baohan\",\"icon\":\"jstree-node-offline\",\"parentNodeId\":\"rwfp\"},");
				 json.append("{\"id\":\"paichu2\",\"entityId\":\"paichu\",\"text\":\"排除("
				 	+ containArr[1]
				 	+ ")\",\"sid\":\"paichu\",\"icon\":\"jstree-node-offline\",\"parentNodeId\":\"rwfp\"},");
			 }
			 // Every child entry above ends with a comma, so the last character is dropped before
			 // the array is closed.
			 json.deleteCharAt(json.length()-1);
			 json.append("]");
		}
		PrintWriter out = null;
		try {
			out = response.getWriter();
			out.write(json.toString());
		} catch (IOException e) {
			e.printStackTrace();
		}
		out.close();
		// Returns null because the JSON has already been written straight to the response.
		return null;
	}


	/**
	 * Returns one count per event type, always 11 entries, in the order created, completed,
	 * suspended, resumed, terminated, withdrawn, expired, urgency, go-back, single-completed,
	 * user-defined. This is the same order as the children listed under each event folder in
	 * loadPropertyConstructTree.
	 */
	private String[] getRemindItems(Activity activity) {
		String itemStr = "";
		List<NotifyInfo> createItems = activity.getNotifysByEventType(EventType._CREATED);
		List<NotifyInfo> completeItems  = activity.getNotifysByEventType(EventType._COMPLETED);
		List<NotifyInfo> suspendItems  = activity.getNotifysByEventType(EventType._SUSPENDED);
		List<NotifyInfo> resumeItems  = activity.getNotifysByEventType(EventType._RESUMED);
		List<NotifyInfo> terminateItems  = activity.getNotifysByEventType(EventType._TERMINATED);
		List<NotifyInfo> widthDraw  = activity.getNotifysByEventType(EventType._WITHDRAWED);
		List<NotifyInfo> outDateItems  = activity.getNotifysByEventType(EventType._EXPIRED);
		List<NotifyInfo> urgencyItems  = activity.getNotifysByEventType(EventType._URGENCY);
		List<NotifyInfo> goBackItems  = activity.getNotifysByEventType(EventType._GOBACKED);
		List<NotifyInfo> singleMakeItems  = activity.getNotifysByEventType(EventType._SINGLECOMPLETED);
		List<NotifyInfo> userDefItems  = activity.getNotifysByEventType(EventType._USERDEFINED);
		// A null or empty list counts as "0", so every slot is filled and the array length never
		// changes. For example, two created reminders and nothing else gives
		// "2,0,0,0,0,0,0,0,0,0,0".
		if (createItems != null && createItems.size() > 0) {
			itemStr += createItems.size() + ",";
		} else {
			itemStr += "0" + ",";
		}
		if (completeItems != null && completeItems.size() > 0) {
			itemStr += completeItems.size() + ",";
		} else {
			itemStr += "0" + ",";
		}
		if (suspendItems != null && suspendItems.size() > 0) {
			itemStr += suspendItems.size() + ",";
		} else {
			itemStr += "0" + ",";
		}
		if (resumeItems != null && resumeItems.size() > 0) {
			itemStr += resumeItems.size() + ",";
		} else {
			itemStr += "0" + ",";
		}
		if (terminateItems != null && terminateItems.size() > 0) {
			itemStr += terminateItems.size() + ",";
		} else {
			itemStr += "0" + ",";
		}

		if (widthDraw != null && widthDraw.size() > 0) {
			itemStr += widthDraw.size() + ",";
		} else {
			itemStr += "0" + ",";
		}

		if (outDateItems != null && outDateItems.size() > 0) {
			itemStr += outDateItems.size() + ",";
		} else {
			itemStr += "0" + ",";
		}

		if (urgencyItems != null && urgencyItems.size() > 0) {
			itemStr += urgencyItems.size() + ",";
		} else {
			itemStr += "0" + ",";
		}

		if (goBackItems != null && goBackItems.size() > 0) {
			itemStr += goBackItems.size() + ",";
		} else {
			itemStr += "0" + ",";
		}
		if (singleMakeItems != null && singleMakeItems.size() > 0) {
			itemStr += singleMakeItems.size() + ",";
		} else {
			itemStr += "0" + ",";
		}
		if (userDefItems != null && userDefItems.size() > 0) {
			// The last count has no trailing comma. Each earlier branch must keep its comma, or
			// two counts would merge into one number.
			itemStr += userDefItems.size();
		} else {
			itemStr += "0";
		}

		// Counts are digits only, so splitting on commas gives back exactly the 11 values that
		// were appended.
		return itemStr.split(",");
	}


	/**
	 * Same layout and order as getRemindItems, but it counts escalation actions instead of
	 * notifications.
	 */
	private String[] getAssistEventItems(Activity activity) {
		String itemStr = "";
		List<EscalationAction> createItems = activity.getActionsByEventType(EventType._CREATED);
		List<EscalationAction> completeItems  = activity.getActionsByEventType(EventType._COMPLETED);
		List<EscalationAction> suspendItems  = activity.getActionsByEventType(EventType._SUSPENDED);
		List<EscalationAction> resumeItems  = activity.getActionsByEventType(EventType._RESUMED);
		List<EscalationAction> terminateItems  = activity.getActionsByEventType(EventType._TERMINATED);
		List<EscalationAction> widthDraw  = activity.getActionsByEventType(EventType._WITHDRAWED);
		List<EscalationAction> outDateItems  = activity.getActionsByEventType(EventType._EXPIRED);
		List<EscalationAction> urgencyItems  = activity.getActionsByEventType(EventType._URGENCY);
		List<EscalationAction> goBackItems  = activity.getActionsByEventType(EventType._GOBACKED);
		List<EscalationAction> singleMakeItems  = activity.getActionsByEventType(EventType._SINGLECOMPLETED);
		List<EscalationAction> userDefItems  = activity.getActionsByEventType(EventType._USERDEFINED);
		if (createItems != null && createItems.size() > 0) {
			itemStr += createItems.size() + ",";
		} else {
			itemStr += "0" + ",";
		}
		if (completeItems != null && completeItems.size() > 0) {
			itemStr += completeItems.size() + ",";
		} else {
			itemStr += "0" + ",";
		}
		if (suspendItems != null && suspendItems.size() > 0) {
			itemStr += suspendItems.size() + ",";
		} else {
			itemStr += "0" + ",";
		}
		if (resumeItems != null && resumeItems.size() > 0) {
			itemStr += resumeItems.size() + ",";
		} else {
			itemStr += "0" + ",";
		}
		if (terminateItems != null && terminateItems.size() > 0) {
			itemStr += terminateItems.size() + ",";
		} else {
			itemStr += "0" + ",";
		}

		if (widthDraw != null && widthDraw.size() > 0) {
			itemStr += widthDraw.size() + ",";
		} else {
			itemStr += "0" + ",";
		}

		if (outDateItems != null && outDateItems.size() > 0) {
			itemStr += outDateItems.size() + ",";
		} else {
			itemStr += "0" + ",";
		}

		if (urgencyItems != null && urgencyItems.size() > 0) {
			itemStr += urgencyItems.size() + ",";
		} else {
			itemStr += "0" + ",";
		}

		if (goBackItems != null && goBackItems.size() > 0) {
			itemStr += goBackItems.size() + ",";
		} else {
			itemStr += "0" + ",";
		}
		if (singleMakeItems != null && singleMakeItems.size() > 0) {
			itemStr += singleMakeItems.size() + ",";
		} else {
			itemStr += "0" + ",";
		}
		if (userDefItems != null && userDefItems.size() > 0) {
			itemStr += userDefItems.size();
		} else {
			itemStr += "0";
		}

		return itemStr.split(",");
	}


	/**
	 * Returns "included,excluded" counts of assigned workers, decided by isInclude. For example,
	 * three included and one excluded gives "3,1". A null or empty assignment list gives "0,0".
	 */
	private String getContainExecutorNum(Activity activity) {
		List<ActivityAssignment> assignList = activity.getAssignWorkers();
		String num = "";
		int containNum = 0;
		int notContainNum = 0;
		if (assignList != null && assignList.size() > 0) {
			for (ActivityAssignment assign : assignList) {
				if (assign.isInclude()) {
					containNum++;
				} else {
					notContainNum++;
				}
			}
		}
		num = containNum +","+notContainNum;
		return num;
	}

	
	/**
	 * Returns the number of escalation actions (parent "fzsj") or notifications (parent "rwtx")
	 * for one event type on the current activity. Any other parent, a blank parent, or a missing
	 * activity returns "0".
	 */
	private String getEventNum(String eventId, String parentId, String activityId) {
		int num = 0;
		String type = null;
		// A blank eventId leaves type null, and that null is still passed to
		// EventType.stringToType below.
		if (eventId != null && eventId.trim().length() > 0) {
			type = getEventType(eventId);
		}
		WorkflowProcess process = this.getProcessModel();
		Activity activity = null;
		// The activity is only looked up when a process model is present. Without one, the count
		// stays 0.
		if (process != null) {
			activity =this.getActivity();
		}
		if (parentId != null && parentId.trim().length() > 0) {
			// These ids match the folder ids "fzsj" and "rwtx" emitted by
			// loadPropertyConstructTree.
			if ("fzsj".equals(parentId)) {
				if (activity != null) {
					List<EscalationAction> assistEvents = activity.getActionsByEventType(EventType.stringToType(type));
					if (assistEvents != null) {
						num = assistEvents.size();
					}
				}
			} else if ("rwtx".equals(parentId)) {
				if (activity != null) {
					List<NotifyInfo> notifies = activity.getNotifysByEventType(EventType.stringToType(type));
					if (notifies != null) {
						num = notifies.size();
					}
				}
			}
		}
		return num + "";
	}

	
	/**
	 * Writes the activity property tree straight to the response and returns null. A non-blank
	 * "custom" parameter drops the assist-event folder and the multi-instance and extension nodes.
	 */
	public String loadPropertyConstructTree() {
		String custom =request.getParameter("custom");
		try {
			// Any failure here, including getting the writer, is only printed. The client then
			// receives whatever was written before the failure.
			PrintWriter writer = response.getWriter();
			StringBuffer testStr = new StringBuffer();
			// The payload is wrapped in "**<<**" and "**>>**" markers. It uses single quotes, so
			// it is not strict JSON, and the markers must stay matched with the closing append.
			testStr.append("**<<**{'items':");
			//基本信息项
			testStr.append("[{'id':'root1','menuId':'MTreeMenu_Root0','entityId':'jbxx','text':'基本信息','isFolder':false,'type':3,'load':true,'_isOpen_MTree001_DS':true},");
			//任务分派
			testStr.append("{'id':'rwfp','menuId':'MTreeMenu_Root1','entityId':'rwfp','text':'任务分派','isFolder':true,'type':0,'load':true,'_isOpen_MTree001_DS':false,'children':[");
			//任务分派，包含项目
			testStr.append("{'id':'baohan','entityId':'baohan','text':'包含','sid':'baohan','isFolder':false,'type':1,'parentNodeId':'rwfp'},");
			//任务分派，排除项目
			testStr.append("{'id':'paichu','entityId':'paichu','text':'排除','sid':'paichu','isFolder':false,'type':1,'parentNodeId':'rwfp'}]},");
			//辅助事件
			if (custom  == null || custom.trim().length() == 0) {
				// Every node appended inside an optional block ends with a comma. The
				// always-present final node "gjsx" closes the array, so the list stays well formed
				// whether or not these blocks are included.
				testStr.append("{'id':'fzsj','entityId':'fzsj','text':'辅助事件','sid':'fzsj','isFolder':true,'type':0,'load':true,'_isOpen_MTree001_DS':false,'children':[");
				//创建时项目
				testStr.append("{'id':'cjs','entityId':'cjs','text':'创建时','sid':'cjs','isFolder':false,'type':1,'parentNodeId':'fzsj'},");
				//完成时项目
				testStr.append("{'id':'wcs','entityId':'wcs','text':'完成时','sid':'wcs','isFolder':false,'type':1,'parentNodeId':'fzsj'},");
				//暂停时项目
				testStr.append("{'id':'zts','entityId':'zts','text':'暂停时','sid':'zts','isFolder':false,'type':1,'parentNodeId':'fzsj'},");
				//恢复时项目
				testStr.append("{'id':'hfs','entityId':'hfs','text':'恢复时','sid':'hfs','isFolder':false,'type':1,'parentNodeId':'fzsj'},");
				//终止时项目
				testStr.append("{'id':'zzs','entityId':'zzs','text':'终止时','sid':'zzs','isFolder':false,'type':1,'parentNodeId':'fzsj'},");
				//撤回时项目
				testStr.append("{'id':'chs','entityId':'chs','text':'撤回时','sid':'chs','isFolder':false,'type':1,'parentNodeId':'fzsj'},");
				//过期时项目
				testStr.append("{'id':'gqs','entityId':'gqs','text':'过期时','sid':'gqs','isFolder':false,'type':1,'parentNodeId':'fzsj'},");
				//催办时项目
				testStr.append("{'id':'cbs','entityId':'cbs','text':'催办时','sid':'cbs','isFolder':false,'type':1,'parentNodeId':'fzsj'},");
				//回退时项目
				testStr.append("{'id':'hts','entityId':'hts','text':'回退时','sid':'hts','isFolder':false,'type':1,'parentNodeId':'fzsj'},");
				//单人完成时项目
				testStr.append("{'id':'drwcs','entityId':'drwcs','text':'单人完成时','sid':'drwcs','isFolder':false,'type':1,'parentNodeId':'fzsj'},");
				//用户自定义时项目
				testStr.append("{'id':'yhdys','entityId':'yhdys','text':'用户自定义','sid':'yhdys','isFolder':false,'type':1,'parentNodeId':'fzsj'}]},");
			}
			//任务提醒
			testStr.append("{'id':'rwtx','menuId':'MTreeMenu_Root2','entityId':'rwtx','text':'任务提醒','isFolder':true,'type':0,'load':true,'_isOpen_MTree001_DS':false,'children':[");
			//创建时项目
			testStr.append("{'id':'cjs','entityId':'cjs','text':'创建时','sid':'cjs','isFolder':false,'type':1,'parentNodeId':'rwtx'},");
			//完成时项目
			testStr.append("{'id':'wcs','entityId':'wcs','text':'完成时','sid':'wcs','isFolder':false,'type':1,'parentNodeId':'rwtx'},");
			//暂停时项目
			testStr.append("{'id':'zts','entityId':'zts','text':'暂停时','sid':'zts','isFolder':false,'type':1,'parentNodeId':'rwtx'},");
			//恢复时项目
			testStr.append("{'id':'hfs','entityId':'hfs','text':'恢复时','sid':'hfs','isFolder':false,'type':1,'parentNodeId':'rwtx'},");
			//终止时项目
			testStr.append("{'id':'zzs','entityId':'zzs','text':'终止时','sid':'zzs','isFolder':false,'type':1,'parentNodeId':'rwtx'},");
			//撤回时项目
			testStr.append("{'id':'chs','entityId':'chs','text':'撤回时','sid':'chs','isFolder':false,'type':1,'parentNodeId':'rwtx'},");
			//过期时项目
			testStr.append("{'id':'gqs','entityId':'gqs','text':'过期时','sid':'gqs','isFolder':false,'type':1,'parentNodeId':'rwtx'},");
			//催办时项目
			testStr.append("{'id':'cbs','entityId':'cbs','text':'催办时','sid':'cbs','isFolder':false,'type':1,'parentNodeId':'rwtx'},");
			//回退时项目
			testStr.append("{'id':'hts','entityId':'hts','text':'回退时','sid':'hts','isFolder':false,'type':1,'parentNodeId':'rwtx'},");
			//单人完成时项目
			testStr.append("{'id':'drwcs','entityId':'drwcs','text':'单人完成时','sid':'drwcs','isFolder':false,'type':1,'parentNodeId':'rwtx'},");
			//用户自定义时项目
			testStr.append("{'id':'yhdys','entityId':'yhdys','text':'用户自定义','sid':'yhdys','isFolder':false,'type':1,'parentNodeId':'rwtx'}]},");
			//活动时限
			testStr.append("{'id':'root3','menuId':'MTreeMenu_Root2','entityId':'hdsx','text':'活动时限','isFolder':false,'type':3,'load':true,'_isOpen_MTree001_DS':true}," );
			//多活动实例
			if (custom  == null || custom.trim().length() == 0) {
				// Only emitted when "custom" is blank, as with the assist-event folder above.
				testStr.append("{'id':'dhdsl','menuId':'MTreeMenu_Root2','entityId':'dhdsl','text':'多活动实例','isFolder':false,'type':3,'load':true,'_isOpen_MTree001_DS':true},");
				//扩展属性
				testStr.append("{'id':'kzsx','menuId':'MTreeMenu_Root2','entityId':'kzsx','text':'扩展属性','isFolder':false,'type':3,'load':true,'_isOpen_MTree001_DS':true},");
			}
			//高级属性
			testStr.append("{'id':'gjsx','menuId':'MTreeMenu_Root2','entityId':'gjsx','text':'高级属性','isFolder':false,'type':3,'load':true,'_isOpen_MTree001_DS':true}]");
			// Closes the object opened by "{'items':" together with the end marker.
			testStr.append("}**>>**");
			writer.write(testStr.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Null is returned because the output has already been written directly to the response.
		return null;
	}


	/**
	 * 加载XPDL中各个元素的基本信息
	 */
	public void loadBasicInfoByType() {
		DataService dataService = (DataService) MFormContext
				.getService("DataService");
		String type = request.getParameter("type");
		String processdid = request.getParameter("processdid");
		String containerType = request.getParameter("containerType");
		String containerId = request.getParameter("containerId");

		StringBuffer result = new StringBuffer();
		result.append("{");

		// A missing or blank type means the process itself is being read. An unknown type, or an
		// element that is not found, returns an empty object {}.
		if (type != null && type.trim().length() > 0) {
			// 如果是手工环节、自动环节、分组子流程、子流程，站位环节，开始节点，结束节点，分支环节，聚合环节
			if ("HumanTask".equals(type) || "AutomaticAct".equals(type)
					|| "BlockAct".equals(type) || "SubflowAct".equals(type)
					|| "StartAct".equals(type) || "StopAct".equals(type)
					|| "ConditionAct".equals(type) || "SplitAct".equals(type)
					|| "JoinAct".equals(type)) {
				String activityId = request.getParameter("activityId");
				Activity activity = this.getCopyActivity();
				if (activity != null) {
					String code = activity.getId();
					String name = activity.getName();
					String desc = activity.getDescription();
					if (desc == null || desc.trim().length() == 0) {
						desc = "";
					}

					int priority = activity.getPriority();

					String authId = activity.getAuthItemId();
					String authName = activity.getAuthItemName();
					// The group name is looked up only when the activity has an id but no stored
					// name. An id with no match leaves authName null, and it is then blanked
					// below.
					if ((authName == null || authName.trim().length() == 0)
							&& authId != null && authId.trim().length() > 0) {
						// 转义单引号，避免拼接查询语句时被注入
						authName = (String) dataService
								.queryValue(
										"select groupName from office.document.support.ProcessAuthorizationGroup where uuid = '"
												+ authId.replace("'", "''") + "'", null);
					}
					if (authId == null || authId.trim().length() == 0) {
						authId = "";
					}
					if (authName == null || authName.trim().length() == 0) {
						authName = "";
					}

					result.append("\"code\":\"" + toJsonText(code) + "\",");
					result.append("\"name\":\"" + toJsonText(name) + "\",");
					result.append("\"desc\":\"" + toJsonText(desc) + "\",");
					// The priority is an int and is sent quoted as a string, the same as the other
					// fields.
					result.append("\"priority\":\"" + priority + "\",");
					result.append("\"authId\":\"" + toJsonText(authId) + "\",");
					result.append("\"authName\":\"" + toJsonText(authName) + "\"");
				}
			}
			// 如果是连接线
			else if ("Connector".equals(type)) {
				String transitionId = request.getParameter("transitionId");
				WorkflowPackage model = this.getWorkflowPackage();
				if (model != null && processdid != null
						&& processdid.trim().length() > 0) {
					WorkflowProcess process = model
							.getWorkflowProcess(processdid);
					if (process != null && transitionId != null
							&& transitionId.trim().length() > 0) {
						Transition transitionLine = this.getTransition(process,
								transitionId, containerId);
						if (transitionLine != null) {
							String code = transitionLine.getId();
							String name = transitionLine.getName();
							String desc = transitionLine.getDescription();
							if (desc == null || desc.trim().length() == 0) {
								desc = "";
							}
							result.append("\"code\":\"" + toJsonText(code) + "\",");
							result.append("\"name\":\"" + toJsonText(name) + "\",");
							result.append("\"desc\":\"" + toJsonText(desc) + "\"");
						}
					}
				}
			}
			// 如果是泳道
			else if ("Container".equals(type)) {
				String swimlineId = request.getParameter("swimlineId");
				WorkflowPackage model = this.getWorkflowPackage();
				if (model != null && processdid != null
						&& processdid.trim().length() > 0) {
					WorkflowProcess process = model
							.getWorkflowProcess(processdid);
					if (process != null && swimlineId != null
							&& swimlineId.trim().length() > 0) {
						Swimline swimLine = this.getSwimline();
						if (swimLine != null) {
							String code = swimLine.getId();
							String name = swimLine.getName();
							String desc = swimLine.getDescription();
							if (desc == null || desc.trim().length() == 0) {
								desc = "";
							}
							result.append("\"code\":\"" + toJsonText(code) + "\",");
							result.append("\"name\":\"" + toJsonText(name) + "\",");
							result.append("\"desc\":\"" + toJsonText(desc) + "\"");
						}
					}
				}
			}
		}
		// 如果是流程基本信息
		else {
			// Process-level fields come from the copy returned by getCopyProcess, while element
			// branches use getWorkflowPackage.
			WorkflowPackage model = this.getModel();
			if (model != null) {
				WorkflowProcess process = this.getCopyProcess(model);

				String processCode = process.getId();
				String processName = process.getName();
				String processDesc = process.getDescription();
				if (processDesc == null || processDesc.trim().length() == 0) {
					processDesc = "";
				}
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				int processPriority = process.getProcessHeader().getPriority();
				String author = process.getRedefinableHeader().getAuthor();
				String version = process.getRedefinableHeader().getVersion();
				Date fromDate = process.getProcessHeader().getValidFrom();
				Date toDate = process.getProcessHeader().getValidTo();
				String fromStr = "";
				if (fromDate != null) {
					fromStr = sdf.format(fromDate);
				}
				String toStr = "";
				if (toDate != null) {
					toStr = sdf.format(toDate);
				}

				result.append("\"processCode\":\"" + toJsonText(processCode) + "\",");
				result.append("\"processName\":\"" + toJsonText(processName) + "\",");
				result.append("\"processDesc\":\"" + toJsonText(processDesc) + "\",");
				result.append("\"processPriority\":\"" + processPriority
						+ "\",");
				result.append("\"author\":\"" + toJsonText(author) + "\",");
				result.append("\"version\":\"" + toJsonText(version) + "\",");
				// Dates are formatted as yyyy-MM-dd, which holds only digits and hyphens, so they
				// are appended without escaping. A missing date is sent as an empty string.
				result.append("\"fromStr\":\"" + fromStr + "\",");
				result.append("\"toStr\":\"" + toStr + "\"");
			}
		}

		result.append("}");
		// Write failures are only logged, so the client may receive an empty or partial body.
		PrintWriter out = null;
		try {
			out = response.getWriter();
			out.write(result.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * 更新XPDL中各个元素的基本信息
	 */
	public void updateBasicInfoByType() {
		String type = request.getParameter("type");
		String processdid = request.getParameter("processdid");
		String containerType = request.getParameter("containerType");
		String containerId = request.getParameter("containerId");
		String elementName = request.getParameter("elementName");
		String elementValue = request.getParameter("elementValue");

		StringBuffer result = new StringBuffer();
		result.append("{");

		// Nothing is changed unless elementName is given, and the reply is then {}. Only name
		// edits add fields to the reply, so the client can relabel the element.
		if (elementName != null && elementName.trim().length() > 0) {
			if (type != null && type.trim().length() > 0) {
				// 如果是手工环节、自动环节、分组子流程、子流程，站位环节，开始节点，结束节点，分支环节，聚合环节
				if ("HumanTask".equals(type) || "AutomaticAct".equals(type)
						|| "BlockAct".equals(type)
						|| "SubflowAct".equals(type)
						|| "StartAct".equals(type) || "StopAct".equals(type)
						|| "ConditionAct".equals(type)
						|| "SplitAct".equals(type) || "JoinAct".equals(type)) {
					Activity activity = this.getCopyActivity();
					if (activity != null) {
						if ("name".equals(elementName)) { // 修改名称
							activity.setName(elementValue);
							String activityId = request
									.getParameter("activityId");
							result.append("\"actId\":\"" + toJsonText(activityId) + "\",");
							if (elementValue != null
									&& elementValue.trim().length() > 0) {
								// The reply carries the name after convertActName, not the raw
								// input. A blank name is sent back as an empty string.
								result.append("\"newName\":\""
										+ toJsonText(String.valueOf(convertActName(elementValue))) + "\"");
							} else {
								result.append("\"newName\":\"\"");
							}
						} else if ("desc".equals(elementName)) { // 修改描述
							// A blank description is stored as an empty string rather than null,
							// matching how it is read back.
							if (elementValue != null
									&& elementValue.trim().length() > 0) {
								activity.setDescription(elementValue);
							} else {
								activity.setDescription("");
							}
						}
						else if ("priority".equals(elementName)){
							if (elementValue != null
									&& elementValue.trim().length() > 0) {
								// A non-numeric value throws NumberFormatException out of the
								// action and leaves the priority as it was. A blank value resets
								// it to 0.
								activity.setPriority(Integer.valueOf(elementValue));
							}else{
								activity.setPriority(0);
							}
						}
						else if("authName".equals(elementName)){
							// authId is taken directly from the request and stored alongside the
							// name, so a request that omits it clears the stored id.
							String authId=request.getParameter("authId");
							activity.setAuthItemId(authId);
							activity.setAuthItemName(elementValue);
						}
					}
				}
				// 如果是连接线
				else if ("Connector".equals(type)) {
					String transitionId = request.getParameter("transitionId");
					WorkflowPackage model = this.getWorkflowPackage();
					if (model != null && processdid != null
							&& processdid.trim().length() > 0) {
						WorkflowProcess process = model
								.getWorkflowProcess(processdid);
						if (process != null && transitionId != null
								&& transitionId.trim().length() > 0) {
							Transition transitionLine = this.getTransition(
									process, transitionId, containerId);
							if (transitionLine != null) {
								if ("name".equals(elementName)) { // 修改名称
									transitionLine.setName(elementValue);
									result.append("\"transitionId\":\""
											+ toJsonText(transitionId) + "\",");
									result.append("\"newName\":\""
											+ toJsonText(elementValue) + "\"");
								} else if ("desc".equals(elementName)) { // 修改描述
									if (elementValue != null
											&& elementValue.trim().length() > 0)
										transitionLine
												.setDescription(elementValue);
									else {
										transitionLine.setDescription("");
									}
								}
							}
						}
					}
				}
				// 如果是泳道
				else if ("Container".equals(type)) {
					String swimlineId = request.getParameter("swimlineId");
					WorkflowPackage model = this.getWorkflowPackage();
					if (model != null && processdid != null
							&& processdid.trim().length() > 0) {
						WorkflowProcess process = model
								.getWorkflowProcess(processdid);
						if (process != null && swimlineId != null
								&& swimlineId.trim().length() > 0) {
							Swimline swimLine = this.getSwimline();
							if (swimLine != null) {
								if ("name".equals(elementName)) { // 修改名称
									swimLine.setName(elementValue);
									result.append("\"swimlineId\":\"" + toJsonText(swimlineId)
											+ "\",");
									result.append("\"newName\":\"" + toJsonText(elementValue)
											+ "\"");
								} else if ("desc".equals(elementName)) { // 修改描述
									if (elementValue != null
											&& elementValue.trim().length() > 0)
										swimLine.setDescription(elementValue);
									else {
										swimLine.setDescription("");
									}
								}
							}
						}
					}
				}
			}
			// 如果是流程基本信息
			else {
				// A new formatter is created for each call because SimpleDateFormat is not
				// thread-safe.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

				WorkflowPackage model = this.getModel();
				if (model != null) {
					WorkflowProcess process = this.getCopyProcess(model);
					if (process != null) {
						if ("processName".equals(elementName)) { // 修改名称
							process.setName(elementValue);
						} else if ("processDesc".equals(elementName)) { // 修改描述
							if (elementValue != null
									&& elementValue.trim().length() > 0) {
								process.setDescription(elementValue);
							} else {
								process.setDescription("");
							}
						} else if ("processPriority".equals(elementName)) {
							BasicProcessHeader basicProcessHeader = process
									.getProcessHeader();
							if (elementValue != null
									&& elementValue.trim().length() > 0) {
								basicProcessHeader.setPriority(Integer
										.valueOf(elementValue));
							} else {
								basicProcessHeader.setPriority(0);
							}
							process.setProcessHeader(basicProcessHeader);
						} else if ("author".equals(elementName)) {
							BasicRedefinableHeader basicRedefinableHeader = process
									.getRedefinableHeader();
							basicRedefinableHeader.setAuthor(elementValue);
							process.setRedefinableHeader(basicRedefinableHeader);
						} else if ("version".equals(elementName)) {
							BasicRedefinableHeader basicRedefinableHeader = process
									.getRedefinableHeader();
							basicRedefinableHeader.setVersion(elementValue);
							process.setRedefinableHeader(basicRedefinableHeader);
						} else if ("fromDate".equals(elementName)) {
							Date fromDate = null;
							if (elementValue != null
									&& elementValue.trim().length() > 0) {
								// SimpleDateFormat is lenient by default, so an out-of-range month
								// such as 13 rolls into the next year rather than failing. The
								// value is kept as a Timestamp at local midnight.
								try {
									fromDate = new Timestamp(sdf.parse(
											elementValue).getTime());
								} catch (ParseException e) {
									e.printStackTrace();
									fromDate = process.getProcessHeader().getValidFrom();
								}
							}
							BasicProcessHeader basicProcessHeader = process
									.getProcessHeader();
							basicProcessHeader.setValidFrom(fromDate);
							process.setProcessHeader(basicProcessHeader);
						} else if ("toDate".equals(elementName)) {
							Date toDate = null;
							if (elementValue != null
									&& elementValue.trim().length() > 0) {
								try {
									toDate = new Timestamp(sdf.parse(
											elementValue).getTime());
								} catch (ParseException e) {
									e.printStackTrace();
									toDate = process.getProcessHeader().getValidTo();
								}
							}
							BasicProcessHeader basicProcessHeader = process
									.getProcessHeader();
							basicProcessHeader.setValidTo(toDate);
							process.setProcessHeader(basicProcessHeader);
						}
					}
				}
			}
		}
		result.append("}");
		PrintWriter out = null;
		try {
			out = response.getWriter();
			out.write(result.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * 将文本转换为JSON字符串内容
	 */
	private static String toJsonText(String value) {
		// A null value yields the text null, which callers wrap in quotes, so the client receives
		// the string "null" rather than a JSON null.
		if (value == null) {
			return "null";
		}
		StringBuilder sb = new StringBuilder(value.length() + 16);
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '"':
				sb.append("\\\"");
				break;
			case '\\':
				sb.append("\\\\");
				break;
			case '\n':
				sb.append("\\n");
				break;
			case '\r':
				sb.append("\\r");
				break;
			case '\t':
				sb.append("\\t");
				break;
			case '<':
			case '>':
			case '&':
			case '\'':
				sb.append(String.format("\\u%04x", (int) c));
				break;
			default:
				if (c < 0x20 || c == 0x2028 || c == 0x2029) {
					sb.append(String.format("\\u%04x", (int) c));
				} else {
					sb.append(c);
				}
			}
		}
		return sb.toString();
	}


	/**
	 * 获取安全域中的控制信息
	 */
	public String loadSecScope() {
		DataService dataService = (DataService) MFormContext
				.getService("DataService");
		String activityId = request.getParameter("activityId");
		String scopeName = request.getParameter("scopeName");

		if (scopeName != null) {
			scopeName = ChineseUtill.toChinese(scopeName);
		}

		String pdid = "";
		String pdName = "";
		WorkflowPackage model = this.getModel();
		if (model != null) {
			WorkflowProcess process = this.getCopyProcess(model);
			if (process != null) {
				pdid = process.getId();
				pdName = process.getName();
			}
		}
		String formId = request.getParameter("formId");
		// 转义单引号，避免拼接查询语句时被注入
		String safeFormId = formId == null ? null : formId.replace("'", "''");
		// This resolves the uuid of the highest version of the form whose mid equals formId.
		// Quotes are doubled just as in the group-name lookup.
		String formUuid = (String) dataService
				.queryValue(
						"select uuid from FormInfo where mid='"
								+ safeFormId
								+ "' and version= (select max(version) from FormInfo where mid='"
								+ safeFormId + "')", null);
		String modulePath = "";
		SecFileInfo secFileInfo = new SecFileInfo();
		secFileInfo.setFormId(formUuid);
		secFileInfo.setModulePath(modulePath);
		Integer storeType = this.formInfoService.getStoreTypeByUuid(formUuid);

		List securityList = null;
		SecFileInfo secInfo = new SecFileInfo();
		secInfo.setFormId(formUuid);
		secInfo.setModulePath(modulePath);
		boolean hasScopeItem = false;
		boolean isExist = false;
		// 判断安全域中是否存在安全域项
		List<FormSecurityScope> scopes = this.formSecScopeService
				.getSecScopeListByFid(secFileInfo, storeType);

		if (scopes != null && scopes.size() > 0) {
			for (FormSecurityScope formSecurityScope : scopes) {
				String scopeUuid = formSecurityScope.getUuid();
				// secFileInfo is reused as the lookup key and its scope name is overwritten on
				// every pass. secInfo is kept apart so that only the chosen scope ends up in the
				// request attribute.
				secFileInfo.setScopeName(scopeUuid);
				// 根据安全域的UUID，获取安全域中的安全域项
				List<FormSecurityScopeItem> scopeItems = this.scopeItemService
						.getSecScopeItemsBySUuid(secFileInfo, storeType);
				if (scopeItems != null && scopeItems.size() > 0) {
					for (Iterator<FormSecurityScopeItem> iterator2 = scopeItems
							.iterator(); iterator2.hasNext();) {
						FormSecurityScopeItem formSecurityScopeItem = iterator2
								.next();
						String processId = formSecurityScopeItem.getPdId();
						String adid = formSecurityScopeItem.getAdId();
						// 存在环节信息
						if (activityId.equals(adid)) {
							hasScopeItem = true;
							if (processId.equals(pdid)) {
								isExist = true;
								break;
							}
						}
					}
				}
				// 存在安全域项、就不应该添加了
				if (hasScopeItem && isExist) {
					// 将scopeUuid传入secInfo中
					secInfo.setScopeName(scopeUuid);
					securityList = this.formSecurityService
							.getSecurityList(secInfo); // 总览信息
					break;
				}

				// 环节已存在但属于其他流程，在该安全域下再添加安全域项
				if (hasScopeItem && !isExist) {
					// The scope name is passed as the item's activity name.
					addSecScopeItem(formUuid, activityId, scopeName, pdid,
							pdName, scopeUuid, storeType);

					// 将最新的scopeUuid传入secInfo中
					secInfo.setScopeName(scopeUuid);
					securityList = this.formSecurityService
							.getSecurityList(secInfo); // 总览信息
					break;
				}
			}
		}
		// 不存在安全域项，添加安全域项与相关内容
		if (!hasScopeItem) {
			// 添加安全控制范围信息
			String newScopeUuid = addSecScope(formUuid, modulePath, scopeName,
					storeType);
			// 添加安全控制项信息
			addSecScopeItem(formUuid, activityId, scopeName, pdid, pdName,
					newScopeUuid, storeType);

			// 将最新的scopeUuid传入secInfo中
			secInfo.setScopeName(newScopeUuid);
			securityList = this.formSecurityService.getSecurityList(secInfo); // 总览信息
		}

		request.setAttribute("scopeName", scopeName);
		request.setAttribute("data", securityList);
		request.setAttribute("securityScope", secInfo);
		request.setAttribute("phase", 4);
		// 加载表单中的安全范围
		return "getSecurityList";
	}


	/**
	 * 发布资源并添加安全控制范围
	 */
	public String addSecScope(String formUuid, String modulePath,
			String scopeName, Integer storeType) {
		SecFileInfo sec = new SecFileInfo();
		sec.setFormId(formUuid);
		sec.setModulePath(modulePath);
		sec.setScopeName(scopeName);
		FormSecurityScope fss = new FormSecurityScope();
		fss.setName(scopeName);
		fss.setDesc(modulePath);
		fss.setFormUuid(formUuid); // 表单中的UUID
		String path = modulePath;
		// Resources are published before the scope is saved, and the uuid returned by the save is
		// what the new items must reference.
		SecurityUtil.restPublish(this.formInfoService, formUuid, path);
		String newScopeUuid = this.formSecScopeService.saveSecScopeBasic(fss,
				sec, storeType);
		return newScopeUuid;
	}


	/**
	 * 添加安全控制项以及预先发布安全控制范围
	 */
	public String addSecScopeItem(String formUuid, String adid,
			String adName, String pdid, String pdName, String scopeUuid,
			Integer storeType) {
		SecFileInfo secFileInfo = new SecFileInfo();
		secFileInfo.setFormId(formUuid);
		// The module path comes from the form's entity path, not from the empty path used when the
		// scope was created.
		String modulePath = FormPathContent.getInstance().getEntityFromPath(
				formUuid);
		secFileInfo.setModulePath(modulePath);
		secFileInfo.setScopeName(adName);
		// 資源發布
		SecurityUtil.restPublish(this.formInfoService, formUuid, modulePath);
		FormSecurityScopeItem securityScopeItem = new FormSecurityScopeItem();
		securityScopeItem.setAdId(adid);
		securityScopeItem.setAdName(adName);
		securityScopeItem.setPdId(pdid);
		securityScopeItem.setPdName(pdName);
		securityScopeItem.setScopeUuid(scopeUuid);
		securityScopeItem.setType(5);
		String newScopeItemUuid = this.scopeItemService.addSecScopeItem(
				securityScopeItem, secFileInfo, storeType);
		return newScopeItemUuid;
	}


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
			if(activityModel!=null){
				activityModel = activityModel.cloneActivity();
				request.getSession().setAttribute(ACTIVITY_MODEL_COPY, activityModel);
			}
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
		return (Activity) request.getSession().getAttribute(ACTIVITY_MODEL_COPY);
	}

	private ActivitySet getCopyActivitySetModel(){
		return (ActivitySet) request.getSession().getAttribute(ACTIVITY_MODEL_COPY);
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
				return app.getName();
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
						// Here x counts only entries whose include value equals the requested one,
						// so index is a position within that subset. If no entry matches, no
						// "assign" attribute is set, but the same view is still returned.
						if(ass.isInclude() == flag){
							if(x==Integer.valueOf(index)){
								assign = ass;
								request.setAttribute("assign", assign);
							}
							x++;
						}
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
				BasicType type = fv.getDataType().getType();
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
		return model.getWorkflowProcess(pdid);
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
			if (catalogNodes != null && catalogNodes.size() > 0) {
				jsonStr.append(",");
			}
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
		return entreFlowService.getRoleRootInfo(rootId);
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
							str.append("{\"name\":\""
									+ name + "\",");
							str.append("\"id\":\"" + id
									+ "\",");
							str.append("\"actionId\":\""
									+ actionId + "\",");
							str.append("\"preCondition\":\""
									+ preCondValue + "\",");
							str.append("\"transaction\":\""
									+ transactionValue + "\"}");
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
					"{'result':" + flag + "}");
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
					"{'result':" + flag + "}");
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
		String did = String.valueOf(
				System.currentTimeMillis());
		if (activityId != null) {
			Activity activity = getCopyActivityModel();
			if (activity != null) {
				ActivityAssignment newAssign = null;
				String str = "";
				if (assignType != null && "baohan".equals(assignType)) {
					newAssign = new ActivityAssignment();
					String name = "执行人员" + i;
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
					String name = "排除人员" + i;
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
							out.write("{'flag':" +
									deleteFlag + "}");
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
				return pkg.getWorkflowProcess(pdid);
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
			String mUuid = (String) dataService.querySqlValue("select max(m_uuid) from mf_tmpl_form where m_id = '" + mid.replace("'", "''") + "'", null, null);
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
			String mUuid = (String)dataService.queryValue("select uuid from FormInfo where mid='"+mid.replace("'", "''")+"' and version= (select max(version) from FormInfo where mid='"+mid.replace("'", "''")+"')",null);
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

			String str = "{'id':'" + did + "','name':'" + escapeJson("辅助事件"
					+ namesuffix) + "'}";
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
			String str = "{'id':'" + did + "','name':'" + escapeJson(eventTitle) + "'}";
			try {
				response.getWriter().write(str);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * 将文本转换为JSON字符串内容
	 */
	private static String escapeJson(String value) {
		if (value == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(value.length() + 16);
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '"': sb.append("\\\""); break;
			case '\\': sb.append("\\\\"); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			case '\t': sb.append("\\t"); break;
			case '\b': sb.append("\\b"); break;
			case '\f': sb.append("\\f"); break;
			case '<': sb.append("\\u003c"); break;
			case '>': sb.append("\\u003e"); break;
			case '&': sb.append("\\u0026"); break;
			case '\'': sb.append("\\u0027"); break;
			default:
				if (c < 0x20 || c == '\u2028' || c == '\u2029') {
					sb.append(String.format("\\u%04x", (int) c));
				} else {
					sb.append(c);
				}
			}
		}
		return sb.toString();
	}


	/**
	 * 获取提醒信息 ,用于回显
	 * @return
	 */
	public String  getTaskRemindInfoById(){

		String activityId = this.request.getParameter("activityId");         //节点id
        String type = this.request.getParameter("type");
        String processdid = this.request.getParameter("processdid");
        String containerId = this.request.getParameter("containerId");
        String index = this.request.getParameter("index");              //提醒索引
        String entityId = this.request.getParameter("entityId");
        String mark = this.request.getParameter("flag");
        String parentNodeId = this.request.getParameter("parentNodeId");      //提醒的父节点id
		
		Activity act =null;
		if(activityId!=null&&activityId.trim().length()>0){
			
            act = this.getCopyActivityModel();
            if(act != null) {
            	
            	String eventType = getEventType(parentNodeId);
            	List<NotifyInfo> remindEvents = act.getNotifysByEventType(EventType.stringToType(eventType));
            	NotifyInfo remindEvent = remindEvents.get(Integer.valueOf(index));
            	
            	if(remindEvent != null){
            		this.request.setAttribute("notifyInfo", remindEvent);
            		
            		//设置按条件提醒
            		if(remindEvent.getPreCondition() != null){
            			String name = this.convertCondition2Name(remindEvent.getPreCondition());
                        this.request.setAttribute("condition", ConvertDisplayStr.displayStr(name));
            		}
            		//回显指定节点 
            		if(ReceipientType.TASKEXECUTOR.equals(remindEvent.getReceipientType())){
            			String actId = remindEvent.getActId();
            			if(actId != null && actId.trim().length() > 0){
            				Activity selectedAct = this.getActivity(actId);
            				if(selectedAct != null){
            					this.request.setAttribute("selectedAct", selectedAct.getName() + "(" + actId + ")");
            				}
            			}
            		}
            	}
            	
            }
		}
		return "remindProperty";
		
	
	}


	
	/**
	 * 更新 提醒信息
	 * @return
	 */
	public String  saveRemindEventDetailProperty(){
		
		String entityId = this.request.getParameter("entityId");             //提醒列表id
		
		String activityId = this.request.getParameter("activityId");         //节点id
        String type = this.request.getParameter("type");
        String processdid = this.request.getParameter("processdid");
        String containerId = this.request.getParameter("containerId");
  		
		String name = this.request.getParameter("input001");
		String actValue = this.request.getParameter("selectedUserId"); 		//指定节点id
		String receipType = this.request.getParameter("comboBox001"); 
		String condition = this.request.getParameter("popupSelectDialog001");
		
		String express = this.request.getParameter("express");
		
	    String email = this.request.getParameter("checkBoxGroup001_0");
	    String message = this.request.getParameter("checkBoxGroup001_1"); 
	    String imidMessage = this.request.getParameter("checkBoxGroup001_2");
	    String sysMessage = this.request.getParameter("checkBoxGroup001_3");
	    String subject = this.request.getParameter("popupSelectDialog1");
	    String content =this.request.getParameter("inputTextArea002");
	    express = convertName2Condition(condition);
		
		if(activityId != null && activityId.trim().length() > 0){
			Activity act =this.getCopyActivityModel();
			
			if(act != null){
		        List<NotifyInfo> notifyInfos = act.getNotifyInfos();
		        if(notifyInfos != null && notifyInfos.size() > 0){
			        if(entityId != null && entityId.trim().length() > 0){
			        	for(NotifyInfo notify : notifyInfos){
			        		String id = notify.getId();
			        		if(id.equals(entityId)){
			        			notify.setId(entityId);
			        			notify.setName(name);
			        			if(receipType != null && receipType.trim().length() > 0){
			        				notify.setReceipientType(ReceipientType.valueToType(Integer.valueOf(receipType)));
			        				if("5".equals(receipType)){
			        					notify.setActId(actValue);
			        				}
			        			}
			        			if(condition != null && condition.trim().length() > 0){
			        				Condition cond = new BasicCondition();
			        				cond.setValue(convertName2Condition(condition.replaceAll("----#&#----", "\"")));
			        				cond.setType(ConditionType.EXPRESSION);
			        				notify.setPreCondition(cond.getValue());
			        				notify.setPreConditionType(cond.getType());
			        			}

			        			if(subject != null && subject.trim().length() > 0){
			        				notify.setSubject(subject);
			        			}else{
			        				notify.setSubject("");
			        			}
			        			if(content != null && content.trim().length() > 0){
			        				notify.setContent(content);
			        			}else{
			        				notify.setContent("");
			        			}
			        			//新增提醒方式设置
			        			notify.setIsEmailNotification(false);
			        			if(email != null && email.trim().length() > 0 && email.equals("1")){
			        				boolean isEmailNotification = true;
			        				notify.setIsEmailNotification(isEmailNotification);
			        			}
			        			notify.setIsSMSNotification(false);
			        			if(message != null && message.trim().length() > 0 && message.equals("2")){
			        				boolean isSMSNotification = true;
			        				notify.setIsSMSNotification(isSMSNotification);
			        			}
			        			notify.setIsRTXNotification(false);
			        			if(imidMessage != null && imidMessage.trim().length() > 0 && imidMessage.equals("3")){
			        				boolean isRTXNotification = true;
			        				notify.setIsRTXNotification(isRTXNotification);
			        			}
			        			notify.setIsMessageNotification(false);
			        			if(sysMessage != null && sysMessage.trim().length() > 0 && sysMessage.equals("4")){
			        				boolean isMessageNotification = true;
			        				notify.setIsMessageNotification(isMessageNotification);
			        			}
			        		}
			        	}
			        }
		        }
		        this.request.setAttribute("notifyInfos", notifyInfos);
			}
		}
		return null;

	}

	
	/***********************************************************
	 * 多实例开始
	 **********************************************************/	
	
	/**
	 * 保存多实例相关信息
	 * @return
	 */
	public String saveMultiActIns(){	
		String data = this.request.getParameter("data");
		
		String activityId = this.request.getParameter("activityId");        

		String type = this.request.getParameter("type");
		String processdid = this.request.getParameter("processdid");
		String containerId = this.request.getParameter("containerId");
		
		if(activityId!=null&&activityId.trim().length()>0){						
			Activity act =this.getCopyActivityModel();
			
            if(act != null){
            	List<MultiActInsInfo> multiInsInfos = act.getMultiInsInfos();
            	
				if(data != null && data.trim().length() > 0){
					JSONArray jsonArr = JSONArray.fromObject(data);
					if(jsonArr != null && jsonArr.size() > 0){
						multiInsInfos.clear();
						for(int i=0;i<jsonArr.size();i++){
							JSONObject obj =(JSONObject)jsonArr.get(i);
							String name = obj.getString("variableId");
							String seperatFlag = obj.getString("token");
							MultiActInsInfo newActInsInfo = new MultiActInsInfo();
							if(name != null && name.trim().length() > 0){
								newActInsInfo.setVariableId(name);
							}
							if(seperatFlag != null && seperatFlag.trim().length() > 0){
								newActInsInfo.setToken(seperatFlag);
							}
							multiInsInfos.add(newActInsInfo);
						}
						act.setMultiInsInfos(multiInsInfos);
					}else{
						//如果前台传过来的是“空”值，则需要清空
						multiInsInfos.clear();
					}
				}
   
                this.request.setAttribute("activity", act);     
			}
		}

        PrintWriter out = null;
			
	    try {
			out = this.response.getWriter();
			out.write("{'flag':true}");
	
		} catch (IOException e) {
			out.write("{'flag':false}");
			e.printStackTrace();
		}
		finally{
			out.close();
			
		}		
    			
		
		return null;

	}
	
	
	/**
	 * 获取当前活动中的，多实例信息
	 * @return
	 */
	public String getCurActivityMultiActInsInfos(){
		
		String activityId = this.request.getParameter("activityId");        

		String type = this.request.getParameter("type");
		String processdid = this.request.getParameter("processdid");
		String containerId = this.request.getParameter("containerId");
		
        StringBuffer str = new StringBuffer();
		
		str.append("{");
		
		str.append("\"total\":");		
		str.append("\"\"");
		
		str.append(",");
		
		str.append("\"rows\":[");		

		if(activityId!=null&&activityId.trim().length()>0){
			
			Activity act =this.getCopyActivityModel();
            if(act != null) {
            	List<MultiActInsInfo> multiInsInfos = act.getMultiInsInfos();
            	if(multiInsInfos != null && multiInsInfos.size() > 0){
            		for(MultiActInsInfo actInfo : multiInsInfos){
						String name = actInfo.getVariableId();
						String seperatFlag = actInfo.getToken();
						
						str.append("{\"name\":\"" + escapeJson(String.valueOf(name)) + "\",");
						str.append("\"seperatFlag\":\"" + escapeJson(String.valueOf(seperatFlag)) + "\"}");
				           
				        if(!actInfo.equals(multiInsInfos.get(multiInsInfos.size()-1)))
				        {
				            str.append(",");
				        }
            		}
            	}
            	 

            }
	
		}
		
		
		str.append("]}");
        PrintWriter out = null;
	    try {
			out = this.response.getWriter();
	    	out.write(str.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;

	}

	
	/**
	 * 删除多实例相关信息
	 * @return
	 */
	public String deleteMultiActIns(){
		
		String activityId = this.request.getParameter("activityId");         //节点id
		String index = this.request.getParameter("index");
		
			if(activityId != null){
				Activity act =this.getCopyActivityModel();
				if(act != null){
					
					List<MultiActInsInfo> multiInsInfos = act.getMultiInsInfos();
					List<MultiActInsInfo> multiInsInfosList = new ArrayList<MultiActInsInfo>();
					
					if(multiInsInfos != null && multiInsInfos.size() > 0){
					
						for (int i = 0;i < multiInsInfos.size();i ++){
			            	   MultiActInsInfo multiActInsInfo = multiInsInfos.get(i);
			            	   multiInsInfosList.add(multiActInsInfo);
						}
			            
						if(multiInsInfosList != null && multiInsInfosList.size() > 0){
							MultiActInsInfo deleteObj = multiInsInfosList.get(Integer.valueOf(index));

							boolean deleteFlag = multiInsInfos.remove(deleteObj);
							act.setMultiInsInfos(multiInsInfos);
				            this.request.setAttribute("activity", act);	
				            
	                        PrintWriter out = null;
	                        try {
	            				out = this.response.getWriter();
	            				out.write("{'flag':"+deleteFlag+"}");
	            		
	            			} catch (IOException e) {
	            				e.printStackTrace();
	            			}
	            			finally{
	            				out.close();
	            			}                  
				            
				            return null;

						}else{
							return null;
						}			
					}
					
				}					
				
			}	
		
		return null;

	}

	
	/**
	 * 获取需要修改的多实例信息 ,用于回显
	 * @return
	 */
	public String  toUpdateMultiActIns(){
		
		String activityId = this.request.getParameter("activityId");         //节点id
        String type = this.request.getParameter("type");
        String processdid = this.request.getParameter("processdid");
        String containerId = this.request.getParameter("containerId");
        String index = this.request.getParameter("index");              //多实例索引
		
		if(activityId != null && activityId.trim().length() > 0){
			
			Activity act =this.getCopyActivityModel();
            
            if(act != null) {
            	List<MultiActInsInfo> multiInsInfos = act.getMultiInsInfos();
            	if(multiInsInfos != null && multiInsInfos.size() > 0){
            		if(index != null && index.trim().length() > 0){
                    	MultiActInsInfo actInsInfo = multiInsInfos.get(Integer.valueOf(index));
                    	this.request.setAttribute("name", actInsInfo.getVariableId());
                    	this.request.setAttribute("seperatFlag", actInsInfo.getToken());
                	}

            	}       	
            	
            }
			
		}
		
		return "updateMulti";
		
	
	}
	
	
	/***********************************************************
	 * 多实例结束
	 **********************************************************/
	
	/***********************************************************
	 * 扩展属性开始
	 **********************************************************/	
	/**
	 * 获取扩展属性列表
	 * @return
	 */
	public String  getInsPropertyList(){
		
		String activityId = this.request.getParameter("activityId");         //节点id
        String type = this.request.getParameter("type");
        String processdid = this.request.getParameter("processdid");
        String containerId = this.request.getParameter("containerId");
		
        StringBuffer str = new StringBuffer();
		
		str.append("{");
		
		str.append("\"total\":");		
		str.append("\"\"");
		
		str.append(",");
		
		str.append("\"rows\":[");	
		
		if(activityId != null && activityId.trim().length() > 0){
			
			Activity act =this.getCopyActivityModel();
            
            if(act != null) {
            	ExAttributesEle  extendProperty = act.getExAttributesEle();
            	if(extendProperty != null){
            		
            		String propertyAName = extendProperty.getExAttrAName();
            		String defaultAValue = extendProperty.getExAttrADefaultValue();
            		String propertyADynamicValue = extendProperty.getExAttrAMapping();
            		
					str.append("{\"expandProperty\":\"扩展属性A\","
								+"\"propertyName\":\""+escapeJson(propertyAName)+"\",");

					 if(propertyADynamicValue != null && propertyADynamicValue.trim().length() > 0){
						 str.append("\"propertyType\":\""+"流程变量"+"\",");
						 str.append("\"propertyValue\":\""+escapeJson(propertyADynamicValue)+"\"},");
					 }else{
						 str.append("\"propertyType\":\""+"静态"+"\",");
						 str.append("\"propertyValue\":\""+escapeJson(defaultAValue)+"\"},");
					 }
					
            		
            		String propertyBName = extendProperty.getExAttrBName();
            		String defaultBValue = extendProperty.getExAttrBDefaultValue();
            		String propertyBDynamicValue = extendProperty.getExAttrBMapping();
					str.append("{\"expandProperty\":\"扩展属性B\","
								+"\"propertyName\":\""+escapeJson(propertyBName)+"\",");
					 if(propertyBDynamicValue != null && propertyBDynamicValue.trim().length() > 0){
						 str.append("\"propertyType\":\""+"流程变量"+"\",");
						 str.append("\"propertyValue\":\""+escapeJson(propertyBDynamicValue)+"\"},");
					 }else{
						 str.append("\"propertyType\":\""+"静态"+"\",");
						 str.append("\"propertyValue\":\""+escapeJson(defaultBValue)+"\"},");
					 }
					
            		
            		String propertyCName = extendProperty.getExAttrCName();
            		String defaultCValue = extendProperty.getExAttrCDefaultValue();
            		String propertyCDynamicValue = extendProperty.getExAttrCMapping();
					str.append("{\"expandProperty\":\"扩展属性C\","
								+"\"propertyName\":\""+escapeJson(propertyCName)+"\",");
					 if(propertyCDynamicValue != null && propertyCDynamicValue.trim().length() > 0){
						 str.append("\"propertyType\":\""+"流程变量"+"\",");
						 str.append("\"propertyValue\":\""+escapeJson(propertyCDynamicValue)+"\"},");
					 }else{
						 str.append("\"propertyType\":\""+"静态"+"\",");
						 str.append("\"propertyValue\":\""+escapeJson(defaultCValue)+"\"},");
					 }
					
            		
            		String propertyDName = extendProperty.getExAttrDName();
            		String defaultDValue = extendProperty.getExAttrDDefaultValue();
            		String propertyDDynamicValue = extendProperty.getExAttrDMapping();
             		str.append("{\"expandProperty\":\"扩展属性D\","
								+"\"propertyName\":\""+escapeJson(propertyDName)+"\",");
					 if(propertyDDynamicValue != null && propertyDDynamicValue.trim().length() > 0){
						 str.append("\"propertyType\":\""+"流程变量"+"\",");
						 str.append("\"propertyValue\":\""+escapeJson(propertyDDynamicValue)+"\"},");
					 }else{
						 str.append("\"propertyType\":\""+"静态"+"\",");
						 str.append("\"propertyValue\":\""+escapeJson(defaultDValue)+"\"},");
					 }
				
            		
            		String propertyEName = extendProperty.getExAttrEName();
            		String defaultEValue = extendProperty.getExAttrEDefaultValue();
            		String propertyEDynamicValue = extendProperty.getExAttrEMapping();
					str.append("{\"expandProperty\":\"扩展属性E\","
								+"\"propertyName\":\""+escapeJson(propertyEName)+"\",");
					 if(propertyEDynamicValue != null && propertyEDynamicValue.trim().length() > 0){
						 str.append("\"propertyType\":\""+"流程变量"+"\",");
						 str.append("\"propertyValue\":\""+escapeJson(propertyEDynamicValue)+"\"},");
					 }else{
						 str.append("\"propertyType\":\""+"静态"+"\",");
						 str.append("\"propertyValue\":\""+escapeJson(defaultEValue)+"\"},");
					 }
					
            		
            		String propertyFName = extendProperty.getExAttrFName();
            		String defaultFValue = extendProperty.getExAttrFDefaultValue();
            		String propertyFDynamicValue = extendProperty.getExAttrFMapping();
					str.append("{\"expandProperty\":\"扩展属性F\","
								+"\"propertyName\":\""+escapeJson(propertyFName)+"\",");
					 if(propertyFDynamicValue != null && propertyFDynamicValue.trim().length() > 0){
						 str.append("\"propertyType\":\""+"流程变量"+"\",");
						 str.append("\"propertyValue\":\""+escapeJson(propertyFDynamicValue)+"\"},");
					 }else{
						 str.append("\"propertyType\":\""+"静态"+"\",");
						 str.append("\"propertyValue\":\""+escapeJson(defaultFValue)+"\"},");
					 }
					
            		
            		String propertyGName = extendProperty.getExAttrGName();
            		String defaultGValue = extendProperty.getExAttrGDefaultValue();
            		String propertyGDynamicValue = extendProperty.getExAttrGMapping();
					str.append("{\"expandProperty\":\"扩展属性G\","
								+"\"propertyName\":\""+escapeJson(propertyGName)+"\",");
					 if(propertyGDynamicValue != null && propertyGDynamicValue.trim().length() > 0){
						 str.append("\"propertyType\":\""+"流程变量"+"\",");
						 str.append("\"propertyValue\":\""+escapeJson(propertyGDynamicValue)+"\"},");
					 }else{
						 str.append("\"propertyType\":\""+"静态"+"\",");
						 str.append("\"propertyValue\":\""+escapeJson(defaultGValue)+"\"},");
					 }
					
            		
            		String propertyHName = extendProperty.getExAttrHName();
            		String defaultHValue = extendProperty.getExAttrHDefaultValue();
            		String propertyHDynamicValue = extendProperty.getExAttrHMapping();
					str.append("{\"expandProperty\":\"扩展属性H\","
								+"\"propertyName\":\""+escapeJson(propertyHName)+"\",");
					 if(propertyHDynamicValue != null && propertyHDynamicValue.trim().length() > 0){
						 str.append("\"propertyType\":\""+"流程变量"+"\",");
						 str.append("\"propertyValue\":\""+escapeJson(propertyHDynamicValue)+"\"}");
					 }else{
						 str.append("\"propertyType\":\""+"静态"+"\",");
						 str.append("\"propertyValue\":\""+escapeJson(defaultHValue)+"\"}");
					 }
	
            	}          	
            	
            }
			
		}
		
		str.append("]}");
		
        PrintWriter out = null;
        
	    try {
			out = this.response.getWriter();
	    	out.write(str.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	
	}

	
	/***********************************************************
	 * 扩展属性结束
	 **********************************************************/
	
	/***********************************************************
	 * 活动时限设置开始
	 **********************************************************/	
	/**
	 * 获取当前活动的时限信息
	 * @return
	 */
	public String  getCurActivityDuration(){
		
		String activityId = this.request.getParameter("activityId");         //节点id
        String type = this.request.getParameter("type");
        String processdid = this.request.getParameter("processdid");
        String containerId = this.request.getParameter("containerId");
		
		if(activityId != null && activityId.trim().length() > 0){
			
			Activity act =this.getCopyActivityModel();
            
            if(act != null) {
            	
            	this.request.setAttribute("activity", act);
            	
            }
			
		}
		
		return "hdsx";
		
	
	}

	/***********************************************************
	 * 活动时限设置结束
	 **********************************************************/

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
			activity = getCopyActivityModel();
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
			activity = getCopyActivityModel();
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
		Activity activity = getCopyActivityModel();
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
			activity = getCopyActivityModel();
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
			Activity activity = getCopyActivityModel();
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
		Activity activity = getCopyActivityModel();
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
				Activity currentActivity = getCopyActivityModel();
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
				Activity currentActivity = getCopyActivityModel();
				currentActivity.setInputStructDID(inputParamId);
			}else{
				process.setInputStructDID(inputParamId);
			}
		}
		return null;
	}

	/**
	 * 保存参数映射信息
	 * @return
	 */
	public String saveParamMap(){
		String activityId=request.getParameter("activityId");
		String type=request.getParameter("type");
		String ysType=request.getParameter("ysType");
		String ysValue=request.getParameter("ysValue");
		String structId=request.getParameter("structId");
		String newValue=request.getParameter("newValue");
		
		this.getWorkflowPackage();
		WorkflowProcess process=this.getProcessModel();
		if(process!=null){
			List<ActualParameter> list=null;
			List<ActualParameter> list2=null;
			// A non-blank activityId routes the mapping to the SubFlow of the copied activity.
			// Otherwise it goes on the process itself.
			if(activityId!=null&&activityId.trim().length()>0){
				//如果是子流程活动的则需要通过子流程来保存参数值，不能汇总到流程上
				Activity activity=this.getCopyActivityModel();
				// The copied activity's implementation must be a SubFlow, or this cast throws
				// ClassCastException.
				SubFlow subFlow=(SubFlow)activity.getImplementation();
				list=subFlow.getInputActualParamers();
				list2=subFlow.getOutputActualParamers();
			}else{
				list=process.getInputActualParamers();
				list2=process.getOutputActualParamers();
			}
			
			//输入类型	
			if("1".equals(type)){
				//输入流程变量
				if("1".equals(ysType)){
					if(list==null||list.size()==0){
						// A process-variable mapping keeps the variable in value and leaves the
						// default empty. The readers treat a non-blank default as a static value,
						// so this empty default is what marks the entry as a variable.
						ActualParameter param=new ActualParameter(structId, newValue, ActualParameterType.IN);
						param.setDefaultValue("");
						list.add(param);
					}else{
						// Only the first entry with the same structId is removed, and the loop
						// stops right after the removal so iteration does not continue over the
						// changed list. The replacement is appended, so each save moves that
						// structId to the end of the list.
						for(ActualParameter actualParam:list){
							if(actualParam.getStructId().equals(structId)){
								list.remove(actualParam);
								break;
							}
						}
						ActualParameter param=new ActualParameter(structId, newValue, ActualParameterType.IN);
						param.setDefaultValue("");
						list.add(param);
					}	
				}
				
				//输入静态值
				if("2".equals(ysType)){
					if(list==null||list.size()==0){
						// A static mapping keeps the text in the default and leaves value empty. A
						// blank ysValue therefore reads back as a process-variable mapping.
						ActualParameter param=new ActualParameter(structId, "", ActualParameterType.IN);
						param.setDefaultValue(ysValue);
						list.add(param);
					}else{
						for(ActualParameter actualParam:list){
							if(actualParam.getStructId().equals(structId)){
								list.remove(actualParam);
								break;
							}
						}
						ActualParameter param=new ActualParameter(structId, "", ActualParameterType.IN);
						param.setDefaultValue(ysValue);
						list.add(param);
					}
				}
			}else if("2".equals(type)){
				//输出流程变量
				if("1".equals(ysType)){
					if(list2==null||list2.size()==0){
						ActualParameter param=new ActualParameter(structId, newValue, ActualParameterType.OUT);
						param.setDefaultValue("");
						list2.add(param);
					}else{
						for(ActualParameter actualParam:list2){
							if(actualParam.getStructId().equals(structId)){
								list2.remove(actualParam);
								break;
							}
						}
						ActualParameter param=new ActualParameter(structId, newValue, ActualParameterType.OUT);
						param.setDefaultValue("");
						list2.add(param);
					}
				}
				
				//输出静态值
				if("2".equals(ysType)){
					if(list2==null||list2.size()==0){
						ActualParameter param=new ActualParameter(structId, "", ActualParameterType.OUT);
						param.setDefaultValue(ysValue);
						list2.add(param);
					}else{
						for(ActualParameter actualParam:list2){
							if(actualParam.getStructId().equals(structId)){
								list2.remove(actualParam);
								break;
							}
						}
						ActualParameter param=new ActualParameter(structId, "", ActualParameterType.OUT);
						param.setDefaultValue(ysValue);
						list2.add(param);
					}
				}	
			}
			
			if(activityId!=null&&activityId.trim().length()>0){
				Activity activity=this.getCopyActivityModel();
				SubFlow subFlow=(SubFlow)activity.getImplementation();
				if("1".equals(type)){
					// The cast needs the list from the getter to be an ArrayList at runtime. Only
					// the list for the requested type is written back.
					subFlow.setInputActualParamers((ArrayList)list);
				}
				if("2".equals(type)){
					subFlow.setOutputActualParamers((ArrayList)list2);
				}
			}else{
				if("1".equals(type)){
					process.setInputActualParamers((ArrayList)list);
				}
				if("2".equals(type)){
					process.setOutputActualParamers((ArrayList)list2);
				}
			}
		}
		return null;
	}

	
	public String getInputParameter() {
		request.getParameter("activityId");
		WorkflowPackage model=this.getWorkflowPackage();
		WorkflowProcess process=this.getProcessModel();
		StringBuffer sb=new StringBuffer();
		sb.append("{");
		// The total field is sent as an empty string, and rows holds one object per schema
		// element.
		sb.append("\"total\":");
		sb.append("\"\"");
		sb.append(",");
		sb.append("\"rows\":[");
		
		if(process!=null){
			Activity activity=this.getCopyActivityModel();
			SubFlow subFlow=(SubFlow)activity.getImplementation();
		    List<ActualParameter> list=subFlow.getInputActualParamers();
			String inputStructId=activity.getInputStructDID();
			//根据结构id找到结构元素
			TypeDeclaration tp=model.getTypeDeclaration(inputStructId);
			SchemaType st=tp.getType();
			if(st!=null){
				List<SchemaElement> elist=st.getSchemaElements();
				if(elist!=null&&elist.size()>0){
					for(SchemaElement e:elist){
						String name=e.getName();
						// Rows start as an empty static value, so schema elements with no mapped
						// parameter show as static with an empty value. When several parameters
						// share this structId, the last one read wins.
						int ysType=2;
						String ysValue="";
						sb.append("{\"structId\":\""+name+"\",");
						if(list!=null&&list.size()>0){
							for(ActualParameter parameter:list){
								String defaultValue=parameter.getDefaultValue();
								String value=parameter.getValue();
								String structId=parameter.getStructId();
								if(name.equals(structId)){
									//如果为静态值
									if(defaultValue!=null&&defaultValue.trim().length()!=0){
										ysType=2;
										ysValue=defaultValue;
									}else{
										ysType=1;
										// The lookup goes through the process model here, while
										// getOutputParameter uses the name-or-id lookup below.
										DataField field=process.getDataField(value);
										ysValue=field.getName();
									}
								}
							}
						}
						
						sb.append("\"type\":\""+ysType+"\",");
						if(ysType==1){
							sb.append("\"typeName\":\"流程变量\",");
						}else if(ysType==2){
							sb.append("\"typeName\":\"静态值\",");
						}
						sb.append("\"value\":\""+ysValue+"\"}");
						// Each element is compared with the last element of the list, so no comma
						// follows the final row.
						if(!e.equals(elist.get(elist.size()-1))){
							sb.append(",");
						}
					}
				}
			}
		}

		sb.append("]}");
		
		PrintWriter out = null;
		try {
			out = response.getWriter();
			out.write(sb.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	
	public String getOutputParameter() {
		request.getParameter("activityId");
		WorkflowPackage model=this.getWorkflowPackage();
		WorkflowProcess process=this.getProcessModel();
		StringBuffer sb=new StringBuffer();
		sb.append("{");
		sb.append("\"total\":");
		sb.append("\"\"");
		sb.append(",");
		sb.append("\"rows\":[");
		
		if(process!=null){
			Activity activity=this.getCopyActivityModel();
			SubFlow subFlow=(SubFlow)activity.getImplementation();
		    List<ActualParameter> list=subFlow.getOutputActualParamers();
			String outputStructId=activity.getOutputStructDID();
			//根据结构id找到结构元素
			TypeDeclaration tp=model.getTypeDeclaration(outputStructId);
			SchemaType st=tp.getType();
			if(st!=null){
				List<SchemaElement> elist=st.getSchemaElements();
				if(elist!=null&&elist.size()>0){
					for(SchemaElement e:elist){
						String name=e.getName();
						int ysType=2;
						String ysValue="";
						sb.append("{\"structId\":\""+name+"\",");
						if(list!=null&&list.size()>0){
							for(ActualParameter parameter:list){
								String defaultValue=parameter.getDefaultValue();
								String value=parameter.getValue();
								String structId=parameter.getStructId();
								if(name.equals(structId)){
									//如果为静态值
									if(defaultValue!=null&&defaultValue.trim().length()!=0){
										ysType=2;
										ysValue=defaultValue;
									}else{
										ysType=1;
										// A blank or unknown value yields no field and leaves the
										// displayed value empty.
										DataField field=this.getDataField(process, value);
										if(field!=null){
											ysValue=field.getName();
										}
										
									}
								}
							}
						}
						
						sb.append("\"type\":\""+ysType+"\",");
						if(ysType==1){
							sb.append("\"typeName\":\"流程变量\",");
						}else if(ysType==2){
							sb.append("\"typeName\":\"静态值\",");
						}
						sb.append("\"value\":\""+ysValue+"\"}");
						if(!e.equals(elist.get(elist.size()-1))){
							sb.append(",");
						}
					}
				}
			}
		}

		sb.append("]}");
		
		PrintWriter out = null;
		try {
			out = response.getWriter();
			out.write(sb.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	
	/**
	 * Returns the first data field whose name or id equals the given text. Returns null for blank
	 * input or when nothing matches.
	 */
	public DataField getDataField(WorkflowProcess process,String name){
		if(name==null||name.trim().length()==0){
			return null;
		}
		DataField field=null;
		List datafields=process.getDataFields();
		for(int i=0;i<datafields.size();i++){
			DataField f=(DataField)datafields.get(i);
			if(f.getName().equals(name)||f.getId().equals(name)){
				field=f;
			 		break;
			}
		}
		return field;
	}

	
	/**   
	 * @Title: getLogicActivityByType 
	 * @Description: 编辑时取当前复制的活动，添加时按类型新建活动，供页面显示
	 * @return String    
	 */
	public String getLogicActivityByType() {
		String activityId=request.getParameter("activityId");
		String type=request.getParameter("type");
		request.getParameter("containerId");
		this.getWorkflowPackage();
		WorkflowProcess process=this.getProcessModel();
		try {			
	        if(process!=null){	                
	            //编辑
	            if(activityId!=null&&activityId.trim().length()>0){
		            Activity logicActivity= this.getCopyActivityModel();
		            if(logicActivity!=null){
		                request.setAttribute("logicActivity", logicActivity);		                
		                logicActivity.getSingleAvailableActInsFlag();
		            }
	            //添加
	            }else{
	                 if(type!=null&&type.trim().length()>0){
	                     String name_type=this.getNameAndType(type);
	                     //用下划线进行分割，截取活动名称和活动类型的值。
	                     String name=name_type.substring(0,name_type.indexOf("_"));
	                     String typeValue=name_type.substring(name_type.indexOf("_")+1);
	                     // The id is the current time in milliseconds as text.
	                     String id=System.currentTimeMillis()+"";
	                     if(typeValue!=null&&typeValue.trim().length()>0){
	                         Activity newAct=new Activity(id, name);
	                         // A non-numeric typeValue throws NumberFormatException here. The
	                         // catch prints it and the page is still returned with no activity
	                         // set.
	                         newAct.setRouteType(RouteType.valueToType(Integer.valueOf(typeValue)));	
	                         // Type 2 starts with descXpression "1", type 3 allows multiple
	                         // instances, and type 4 starts with an AND join.
	                         if("2".equals(typeValue)){
	                             newAct.setDescXpression("1");
	                         }else if("3".equals(typeValue)){
	                             newAct.setSingleAvailableActInsFlag(false);
	                         }else if("4".equals(typeValue)){
	                             TransitionRestriction restriction=new TransitionRestriction();
	                             Join join=new Join();
	                             join.setType(JoinType.AND);
	                             restriction.setJoin(join);
	                             newAct.setTransitionRestriction(restriction);
	                         }
	                         request.setAttribute("logicActivity", newAct);
	                     }                        
	                 }                
	            }
	        }        
	    } catch (Exception e) {
	        e.printStackTrace();
	    }        
	     return "logicActivity"; 
	}

    
	public String autoLoadLogicActBasicInfo(){
		String type=request.getParameter("type");
		request.getParameter("processdid");
		request.getParameter("containerId");
		if(type!=null&&type.trim().length()>0){
            request.getParameter("activityId");

            Activity activity=this.getCopyActivityModel();
            if(activity==null){
            	activity=this.getCopyActivity();
            	Activity cloneActivity=activity.cloneActivity();
            	// The single-instance flag is copied onto the clone explicitly after
            	// cloneActivity.
            	cloneActivity.setSingleAvailableActInsFlag(activity.getSingleAvailableActInsFlag());
            	// The session keeps the clone under ACTIVITY_MODEL_COPY, while the request
            	// attribute set below receives the activity it was cloned from.
            	request.getSession().setAttribute(ACTIVITY_MODEL_COPY, cloneActivity);
            }
            if(activity!=null){
                request.setAttribute("logicActivity", activity);
            }
            
            // The type parameter doubles as the view name, and a blank type returns null.
            return type;
		}
		return null;		
	}

	
	public String getLogicActivityAdvPro() {	    	    
	    String activityId=request.getParameter("activityId");
	    request.getParameter("type");
	    request.getParameter("processdid");
	    request.getParameter("containerId");

	    try {            
	        if(activityId!=null&&activityId.trim().length()>0){
	            Activity logicActivity=this.getCopyActivityModel();
	            if(logicActivity!=null){
	            	if(logicActivity.getPreCondition()!=null){
	            		// This overwrites the condition value on the activity from
	            		// getCopyActivityModel with its display form, not on a copy.
	            		// updateLogicActivityAdvancePro turns names back into conditions when
	            		// saving, so the two must stay paired.
	            		logicActivity.getPreCondition().setValue(ConvertDisplayStr.displayStr(this.convertCondition2Name(logicActivity.getPreCondition().getValue())));
	            	}
	            	if(logicActivity.getPostCondition()!=null){
	            		logicActivity.getPostCondition().setValue(ConvertDisplayStr.displayStr(this.convertCondition2Name(logicActivity.getPostCondition().getValue())));
	            	}
	                request.setAttribute("logicActivity", logicActivity);
	                String takeMethod=logicActivity.getDescXpression();
	                if(takeMethod==null){
	                    // An activity with no descXpression is shown as completeAND.
	                    takeMethod="completeAND";
	                }
	                request.setAttribute("takeMethod", takeMethod);
	            }
	        }
	    } catch (Exception e) {
	        e.printStackTrace();
	    } 
	    return "logicActAdvPro";
	}

	
	/**   
	 * @Title: updateLogicActivityBasicPro 
	 * @Description: 修改某个Activity的基本信息并保存(从type中区分活动类型)
	 * @return String    
	 */
	public String updateLogicActivityBasicPro(){
	    String id=request.getParameter("input001");
	    String name=request.getParameter("input002");
	    String desc=request.getParameter("inputTextArea002");	    
	    String excuteMethod=request.getParameter("excuteMethod");
	    String type=request.getParameter("type");
	    
	    request.getParameter("activityId");
        request.getParameter("processdid");
        request.getParameter("containerId");
	    
    
        Activity activity=this.getCopyActivityModel();
	    if(activity!=null){
	        if(id!=null&&id.trim().length()>0){
	            activity.setId(id);
	        }
	        if(name!=null&&name.trim().length()>0){
	            activity.setName(name);
	        }
	        //描述为空的情况下，无法清除之前描述信息，将描述信息置为空。
	        if(desc!=null&&desc.trim().length()>0){
	            activity.setDescription(desc);
	        }else{
	            activity.setDescription("");
	        }
	        if(excuteMethod!=null&&excuteMethod.trim().length()>0){
	        	// The join is set only for the type JoinAct, and it replaces the whole transition
	        	// restriction with one holding just the new join. Integer.valueOf throws on
	        	// non-numeric input, and nothing here catches it.
	        	if(type!=null&&type.equals("JoinAct")){
	        		TransitionRestriction tr=new TransitionRestriction();
		            Join join=new Join();
		        	join.setType(JoinType.valueToType(Integer.valueOf(excuteMethod)));
		        	tr.setJoin(join);
		        	activity.setTransitionRestriction(tr);
	        	}
	        }
	        request.setAttribute("logicActivity", activity);
	    }
        return null;
	}


   
    /**   
     * @Title: updateLogicActivityAdvancePro 
     * @Description: 修改某个Activity的高级信息并保存(从type中区分活动类型)
     * @return String    
     */
    public String updateLogicActivityAdvancePro(){
        request.getParameter("excuteMethod");
        String startCond=request.getParameter("inputTextArea001");
        String endCond=request.getParameter("inputTextArea002");
        String takeMethod=request.getParameter("takeMethod");
        String actIns=request.getParameter("checkBoxGroup001_0");
        request.getParameter("type");
        
        request.getParameter("activityId");
        request.getParameter("processdid");
        request.getParameter("containerId");
        
        Activity activity=this.getCopyActivityModel();	    	    
        if(activity!=null){
            /***********修改多例或者单例流程实例***********/
            if(actIns!=null&&actIns.trim().length()>0){
                if("1".equals(actIns)){
                    activity.setSingleAvailableActInsFlag(true);
                }else{
                    activity.setSingleAvailableActInsFlag(false);
                }
            }else{
                activity.setSingleAvailableActInsFlag(false);
            }
            /***修改活动的前置条件***/
            if(startCond!=null&&startCond.trim().length()>0){
            	Condition cond=new BasicCondition();
                cond.setType(ConditionType.EXPRESSION);
                // The placeholder ----#&#---- is turned back into a double quote before names are
                // converted back to condition form.
                cond.setValue(this.convertName2Condition(startCond.replaceAll("----#&#----", "\"")));
                activity.setPreCondition(cond);
            }else{
            	// A blank field replaces the old condition with an empty BasicCondition, which
            	// clears it.
            	Condition cond=new BasicCondition();
                activity.setPreCondition(cond);
            }
            /***修改活动的后置条件***/
            if(endCond!=null&&endCond.trim().length()>0){
            	Condition postCond=new BasicCondition();
                postCond.setType(ConditionType.EXPRESSION);
                postCond.setValue(this.convertName2Condition(endCond.replaceAll("----#&#----", "\"")));
                activity.setPostCondition(postCond);
            }else{
            	Condition postCond=new BasicCondition();
                activity.setPostCondition(postCond);
            }
            /***修改活动的执行方式***/
            if(takeMethod!=null&&takeMethod.trim().length()>0){
                // Codes 1 to 4 map to the names getLogicActivityAdvPro reads back. Any other code
                // leaves the current value.
                if("1".equals(takeMethod)){
                    activity.setDescXpression("completeAND");
                }else if("2".equals(takeMethod)){
                    activity.setDescXpression("terminate"); 
                }else if("3".equals(takeMethod)){
                    activity.setDescXpression("completeOR");
                }else if("4".equals(takeMethod)){
                    activity.setDescXpression("completeBranch");
                }
            }
            request.setAttribute("logicActivity", activity);
        }
        return null;
    }

    
	/**
	 * Combined update. Unlike the split methods, a blank description, condition or checkbox keeps
	 * the previous value, and the join is set for any type. Condition text is converted without
	 * restoring the quote placeholder, and takeMethod is stored as sent.
	 */
	public String updateLogicActivity(){
	    
		String id=request.getParameter("input001");
		String name=request.getParameter("input002");
		String desc=request.getParameter("inputTextArea002");
		
		String excuteMethod=request.getParameter("excuteMethod");
		
		String startCond=request.getParameter("inputTextArea001");
		// Both the description and the post-condition are read from inputTextArea002.
		String endCond=request.getParameter("inputTextArea002");
		String takeMethod=request.getParameter("takeMethod");
		String actIns=request.getParameter("checkBoxGroup001_0");
		String type=request.getParameter("type");
		
		request.getParameter("activityId");
		request.getParameter("processdid");
		request.getParameter("containerId");
		
	    Activity activity=this.getCopyActivityModel();
	    
	    if(activity!=null){
		    if(id!=null&&id.trim().length()>0){
		        activity.setId(id);
		    }
		    if(name!=null&&name.trim().length()>0){
		        activity.setName(name);
		    }
		    if(desc!=null&&desc.trim().length()>0){
		        activity.setDescription(desc);
		    }
		    if(excuteMethod!=null&&excuteMethod.trim().length()>0){
		    	TransitionRestriction tr=new TransitionRestriction();
		        Join join=new Join();
		    	join.setType(JoinType.valueToType(Integer.valueOf(excuteMethod)));
		    	tr.setJoin(join);
		    	activity.setTransitionRestriction(tr);
		    }
		    if(type!=null&&type.trim().length()>0){
		        
		    }
		    /***********设置多例或者单例流程实例***********/
		    if(actIns!=null&&actIns.trim().length()>0){
		        if("1".equals(actIns)){
		            activity.setSingleAvailableActInsFlag(true);
		        }else{
		            activity.setSingleAvailableActInsFlag(false);
		        }
		    }
		    /***设置活动的前置条件***/
		    if(startCond!=null&&startCond.trim().length()>0){
		    	Condition cond=new BasicCondition();
		        cond.setType(ConditionType.EXPRESSION);
		        cond.setValue(this.convertName2Condition(startCond));
		        activity.setPreCondition(cond);
		    }
		    /***设置活动的后置条件***/
		    if(endCond!=null&&endCond.trim().length()>0){
		    	Condition postCond=new BasicCondition();
		        postCond.setType(ConditionType.EXPRESSION);
		        postCond.setValue(this.convertName2Condition(endCond));
		        activity.setPostCondition(postCond);
		    }
		    /***设置活动的执行方式***/
		    if(takeMethod!=null&&takeMethod.trim().length()>0){
		        activity.setDescXpression(takeMethod);
		    }
		    
		    request.setAttribute("logicActivity", activity);
	    }
	    
		return null;
	}

	
	public String loadActivityLineBasicInfo(){
		request.getParameter("type");
		String transitionId=request.getParameter("transitionId");
		
		String processdid=request.getParameter("processdid");
		String containerId=request.getParameter("containerId");
		
		WorkflowPackage model=this.getWorkflowPackage();
		if(model!=null){
			if(processdid!=null&&processdid.trim().length()>0){
				WorkflowProcess wp=model.getWorkflowProcess(processdid);
				if(wp!=null){
					if(transitionId!=null&&transitionId.trim().length()>0){
						// The transition is looked up within the given container of the process.
						Transition transitionLine=getTransition(wp, transitionId, containerId);
						if(transitionLine!=null){
			                request.setAttribute("transitionLine", transitionLine);
			                request.setAttribute("condition", this.convertCondition2Name(transitionLine.getCondition().getValue()));
			                // Flags are passed to the page as "1" or "0".
			                request.setAttribute("isGoBack", transitionLine.isGoBack()?"1":"0");
			                request.setAttribute("isOriginalPF", transitionLine.isOriginalPF()?"1":"0");
			            }
					}
				}
			}
		}
		// The view name is returned whether or not a transition was found.
		return "ActivityLine";
	}

	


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
				String transitionId = request.getParameter("transitionId");
				Transition transitionLine = getTransition(process, (transitionId != null && transitionId.trim().length() > 0) ? transitionId : id, containerId);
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
		// flushed and the current character starts the next line with its own width. For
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
					lineLength = s.matches(chinese) ? 2 : 1;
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
		} else if (strs.size() == 1) {
			// A single line is returned without breaks. An empty name leaves the list empty and
			// gives an empty result.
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




	private String catalogListToJson(List<CatalogInfo> catalogNodes, boolean isFolder) {
		String nodeIcon = request.getContextPath()
				+ "/matrix/resource/isomorphic/skins/Enterprise/images/matrix/tree/node.png";
		StringBuffer jsonStr = new StringBuffer();
		jsonStr.append("[");
		if (catalogNodes != null && catalogNodes.size() > 0) {
			for (int i = 0; i < catalogNodes.size(); i++) {
				String proEntityType = null;
				CatalogInfo cata = catalogNodes.get(i);
				String mid = cata.getMid();
				String tenantId = cata.getTenantId();
				int nodeType = cata.getType();
				if (nodeType == 15) {
					proEntityType = entityFullName.trim() + mid;
				}
				if (nodeType == 16) {
					String parentUuid = cata.getParentUuid();
					proEntityType = catalogService.getNodeFullPath(parentUuid, mid);
				}
				if (i != 0) {
					jsonStr.append(",");
				}
				jsonStr.append("{\"id\":\"");
				jsonStr.append(mid);
				jsonStr.append("\",\"entityId\":\"");
				jsonStr.append(cata.getUuid());
				jsonStr.append("\",\"pdid\":\"");
				jsonStr.append(mid);
				jsonStr.append("\",\"text\":\"");
				jsonStr.append(cata.getName());
				jsonStr.append("\",\"isFolder\":" + isFolder + ",");
				jsonStr.append("\"type\":");
				jsonStr.append(cata.getType());
				jsonStr.append(",\"icon\":");
				if (!isFolder) {
					jsonStr.append("\"" + nodeIcon + "\"");
				} else {
					jsonStr.append("\"jstree-node-offline\"");
				}
				jsonStr.append(",\"tenantId\":\"");
				jsonStr.append(tenantId);
				jsonStr.append("\"");
				jsonStr.append(",\"proEntityType\":\"");
				jsonStr.append(proEntityType);
				jsonStr.append("\"");
				jsonStr.append(",\"comType\":\"");
				jsonStr.append(cata.getComType());
				jsonStr.append("\",\"children\": true");
				jsonStr.append("}");
			}
		}

		jsonStr.append("]");
		return jsonStr.toString();
	}


	public void clearSession() {
		request.getSession().removeAttribute(ACTIVITY_MODEL_COPY);
	}


	private MFExecutionService getExecutionService() {
		MFExecutionService service = (MFExecutionService) SessionContextHolder.getSession()
				.getAttribute("ExecutionService");
		return service;
	}


	/**
	 * 将表达式中的所有条件名字转换为id
	 * 
	 */
	private String convertName2Condition(String condition) {
		if (condition != null) {
			try {
				// 获取当前的formModel
				FormModel model = null;
				String mid = (String) request.getSession().getAttribute(
						"COMPOSITE_TEMPLATE_FORM_MID");
				if (mid != null) {
					DataService dataService = (DataService) MFormContext
							.getService("DataService");
					String mUuid = (String) dataService
							.querySqlValue(
									"select m_uuid from mf_tmpl_form where m_id = '"
											+ mid.replace("'", "''")
											+ "' and m_version = (select max(m_version) from mf_tmpl_form where m_id = '"
											+ mid.replace("'", "''") + "')", null, null);
					String entity = FormPathContent.getInstance().getEntityFromPath(mUuid);
					model = formInfoService.getFormModelByFormTmplId(mUuid, entity);
				}

				Map<String, List> datasources = getFormDataSource(model);
				List<FormVariable> formVars = new ArrayList<FormVariable>();
				if (model != null)
					formVars = model.getFormVariables();
				// 替换公式数据
				for (FormVariable formVar : formVars) {
					List properties = CommonHelper.getEntityProps(formVar.getId(), datasources);
					if (formVar.getType().equals("DataObject")) {
						Iterator iter = properties.iterator();
						while (iter.hasNext()) {
							PropertyBasicInfo basicInfo = (PropertyBasicInfo) iter.next();
							String optValue = formVar.getId() + "." + basicInfo.getMid();
							String optText = "[主表]" + basicInfo.getName();
							String reg = "{" + optText + "}";
							String replaceStr = "#{" + optValue + "}";
							String reg1 = "'" + optText + "'";
							String replaceStr1 = "'#{" + optValue + "}'";
							condition = condition.replace(reg, replaceStr);
							condition = condition.replace(reg1, replaceStr1);
						}
						condition = condition.replace("[创建时间]", "#{" + formVar.getId()
								+ ".createDate}");
						condition = condition.replace("[修改时间]", "#{" + formVar.getId()
								+ ".lastModifyDate}");
					} else {
						Iterator iter = properties.iterator();
						while (iter.hasNext()) {
							PropertyBasicInfo basicInfo = (PropertyBasicInfo) iter.next();
							String optValue = formVar.getId() + "." + basicInfo.getMid();
							basicInfo.getEditorType();
							String optText;
							if (formVar.getId().endsWith("AllListVar")
									&& !formVar.getId().endsWith("RAllListVar")) {
								optText = "[重复表]" + basicInfo.getName();
							} else {
								optText = "[重复节]" + basicInfo.getName();
							}
							String reg = "{" + optText + "}";
							String reg1 = "'" + optText + "'";
							String replaceStr = "[" + optValue + "]";
							String replaceStr1 = "'[" + optValue + "]'";
							condition = condition.replace(reg, replaceStr);
							condition = condition.replace(reg1, replaceStr1);
						}
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			condition = condition.replace("[主表]业务主键", "[主表]mBizId");
			for (int i = 0; i < orgVarArray.length; i++) {
				String reg = "[" + orgVarArray[i] + "]";
				String replaceStr = "[" + orgVarArrayVal[i] + "]";
				condition = condition.replace(reg, replaceStr);
			}
			for (int i = 0; i < dateVarArray.length; i++) {
				String reg = "[" + dateVarArray[i] + "]";
				String replaceStr = "[" + dateVarArrayVal[i] + "]";
				condition = condition.replace(reg, replaceStr);
			}

			condition = convertName2Id(condition, "{部门包含", "{depInclude");
			condition = convertName2Id(condition, "{部门不包含", "{depUninclude");
			condition = convertName2Id(condition, "{角色包含", "{roleInclude");
			condition = convertName2Id(condition, "{角色不包含", "{roleUninclude");
			condition = convertName2Id(condition, "{当前部门包含", "{currentdepInclude");
			condition = convertName2Id(condition, "{当前部门不包含", "{currentdepUninclude");
			condition = convertName2IdOld(condition, "部门包含", "depInclude");
			condition = convertName2IdOld(condition, "部门不包含", "depUninclude");
			condition = convertName2IdOld(condition, "角色包含", "roleInclude");
			condition = convertName2IdOld(condition, "角色不包含", "roleUninclude");
			condition = convertName1Id(condition, "{部门", "{dep");
			condition = convertName1Id(condition, "{角色", "{role");
			condition = convertName1Id(condition, "{人员", "{user");
			condition = convertName1Id(condition, "{当前部门", "{currentDep");
			condition = convertName3Id(condition, "{流水号", "{number");
			condition = convertName4Id(condition, "{代码", "{code");
		}
		if (condition == null) {
			condition = "";
		}
		return condition;
	}


	/**
	 * 进行名字转换
	 * 
	 * @param express
	 * @param methodName
	 *            查询的方法名称 如：部门包含
	 * @param methodId
	 *            替换到文本中的方法名称
	 */
	private String convertName2Id(String express, String methodName, String methodId) {
		DataService dataService = (DataService) MFormContext.getService("DataService");
		// 查询方法内容
		int index = express.indexOf(methodName + "(");
		while (index >= 0) {
			// 将字符从指定位置截取到字符尾部
			String afterParen = express.substring(index + methodName.length() + 1);
			int endIndex = afterParen.indexOf(")");
			// 获取括号中的内容
			String paramsValue = afterParen.substring(0, endIndex);
			if (paramsValue != null) {
				// 查出部门名字和人名
				String[] params = paramsValue.split(",");
				String param1 = params[0];
				String param2 = null;
				param2 = paramsValue.replace(param1 + ",", "");
				param2 = param2.substring(param2.indexOf("'") + 1, param2.lastIndexOf("'"));
				String[] result = param2.split(",");
				StringBuffer condition = new StringBuffer();
				StringBuffer fieldStr = new StringBuffer();
				boolean isOracle = false;
				String dbType = MFormContext.getFormProperties().getDbType();
				boolean operation = false;
				if ("Oracle".equalsIgnoreCase(dbType)) {
					isOracle = true;
				}
				if (result != null && result.length > 0) {
					condition.append("(");
					int i = 1;
					boolean flag = false;
					// 判断人员名称或者部门名称是 字符串，还是有流程或，是变量，比如当前部门
					for (String name : result) {
						if (name.startsWith("[") && name.endsWith("]")) {
							param2 = name;
						} else {
							operation = true;
							if (flag) {
								condition.append(",");
								fieldStr.append(",");
							}
							condition.append("'");
							condition.append(name.replace("'", "''"));
							condition.append("'");
							fieldStr.append("'");
							fieldStr.append(name.replace("'", "''"));
							fieldStr.append("'");
							if (isOracle) {
								fieldStr.append(",");
								fieldStr.append("'");
								fieldStr.append(i);
								fieldStr.append("'");
							}
							flag = true;
							i++;
						}
					}
					condition.append(")");
					fieldStr.append(")");
				}
				// 当前包含标签中的第一个字，判断 是部门，还是角色
				if (param1.indexOf("部门") <= 0 && param1.indexOf("{") <= 0) {
					if (param2 != null && param2.trim().length() > 0) {
						List<DataObject> roleList = null;
						if (isOracle) {
							roleList = dataService.queryList(
									"from foundation.org.Role where roleName in " + condition
											+ " order by decode(roleName," + fieldStr + ")", null);
						} else {
							roleList = dataService.queryList(
									"from foundation.org.Role where roleName in " + condition
											+ " order by field(roleName," + fieldStr + ")", null);
						}
						StringBuffer roleIds = new StringBuffer();
						if (roleList != null && roleList.size() > 0) {
							for (DataObject role : roleList) {
								roleIds.append(role.getString("roleId"));
								if (!role.equals(roleList.get(roleList.size() - 1)))
									roleIds.append(",");
							}
						}
						param2 = roleIds.toString();
					}

				} else {
					if (param2 != null && param2.trim().length() > 0 && operation) {
						// 查询出部门
						List<DataObject> deptList = null;
						if (isOracle) {
							deptList = dataService.queryList(
									"from foundation.org.Department where depName in " + condition
											+ " and isDeleted = 0 order by decode(depName," + fieldStr
											+ ")", null);
						} else {
							deptList = dataService.queryList(
									"from foundation.org.Department where depName in " + condition
											+ " and isDeleted = 0 order by field(depName," + fieldStr + ")",
									null);
						}
						StringBuffer deptIds = new StringBuffer();
						if (deptList != null && deptList.size() > 0) {
							for (DataObject dept : deptList) {
								deptIds.append(dept.getString("sequenceId"));
								if (!dept.equals(deptList.get(deptList.size() - 1)))
									deptIds.append(",");
							}
						}
						param2 = deptIds.toString();
					}
				}

				if ("'当前人部门编码'".equals(param1)) {
					param1 = "'curDepId'";
				}
				else if ("'发起人部门编码'".equals(param1)) {
					param1 = "'startDepId'";
				}
				else if ("'上一环节执行人部门编码'".equals(param1)) {
					param1 = "'lastActDepId'";
				}
				else if ("'当前人角色编码'".equals(param1)) {
					param1 = "'curRoleId'";
				}
				else if ("'发起人角色编码'".equals(param1)) {
					param1 = "'startRoleId'";
				}
				else if ("'上一环节执行人角色编码'".equals(param1)) {
					param1 = "'lastActRoleId'";
				}
				StringBuffer textBuffer = new StringBuffer();
				textBuffer.append(methodName + "(" + paramsValue + ")}");
				StringBuffer valueBuffer = new StringBuffer();
				valueBuffer.append(methodId + "(" + param1 + ",'" + param2 + "')}");
				express = express.replace(textBuffer, valueBuffer);
			}
			index = express.indexOf(methodName + "(");
		}
		return express;
	}


	/**
	 * 进行名字转换 用于人员和部门和角色与角色包含替换规则相同
	 * 
	 * @param express
	 * @param methodName
	 *            查询的方法名称 如：{人员、{角色
	 * 
	 */
	private static String convertName1Id(String express, String methodName, String methodId) {
		DataService dataService = (DataService) MFormContext.getService("DataService");
		// 查询方法内容
		int index = express.indexOf(methodName + "(");
		while (index >= 0) {
			// 将字符从指定位置截取到字符尾部
			String afterParen = express.substring(index + methodName.length() + 1);
			int endIndex = afterParen.indexOf(")");
			// 获取括号中的内容
			String paramsValue = afterParen.substring(0, endIndex);
			// ${人员(示例人员)}
			StringBuffer textBuffer = new StringBuffer();
			textBuffer.append(methodName + "(" + paramsValue + ")}");
			StringBuffer valueBuffer = new StringBuffer();
			if (paramsValue != null && paramsValue.trim().length() > 0) {
				if (methodName.indexOf("{部门") != -1) {
					String sequence_id = (String) dataService
							.querySqlValue(
									"select sequence_id from mf_org_dep where dep_name='"
											+ paramsValue.replace("'", "''") + "' and is_deleted=0", null, null);
					valueBuffer.append(methodId + "(" + sequence_id + ")}");
				}
				if (methodName.indexOf("{角色") != -1) {
					String role_id = (String) dataService
							.querySqlValue(
									"select role_id from mf_org_role where role_name='"
											+ paramsValue.replace("'", "''") + "'", null, null);
					valueBuffer.append(methodId + "(" + role_id + ")}");
				}
				if (methodName.indexOf("{人员") != -1) {
					String user_id = (String) dataService
							.querySqlValue(
									"select user_id from mf_org_user where user_name='"
											+ paramsValue.replace("'", "''") + "' and is_deleted=0", null, null);
					valueBuffer.append(methodId + "(" + user_id + ")}");
				}
				if (methodName.indexOf("{当前部门") != -1) {
					String currentdept_id = (String) dataService
							.querySqlValue(
									"select sequence_id from mf_org_dep where dep_name='"
											+ paramsValue.replace("'", "''") + "' and is_deleted=0", null, null);
					valueBuffer.append(methodId + "(" + currentdept_id + ")}");
				}
				express = express.replace(textBuffer, valueBuffer);
			}
			index = express.indexOf(methodName + "(");
		}
		return express;
	}


	/**
	 * 进行名字转换 用于数据字典流水号的转换
	 * 
	 */
	private static String convertName3Id(String express, String methodName, String methodId) {
		DataService dataService = (DataService) MFormContext.getService("DataService");
		// 查询方法内容
		int index = express.indexOf(methodName + "(");
		while (index >= 0) {
			// 将字符从指定位置截取到字符尾部
			String afterParen = express.substring(index + methodName.length() + 1);
			int endIndex = afterParen.indexOf(")");
			// 获取括号中的内容
			String paramsValue = afterParen.substring(0, endIndex);
			// ${流水号(aa)}
			StringBuffer textBuffer = new StringBuffer();
			textBuffer.append(methodName + "(" + paramsValue + ")}");
			StringBuffer valueBuffer = new StringBuffer();
			if (paramsValue != null) {
				String mUuid = (String) dataService.querySqlValue(
						"select m_id from mf_number_def where m_name = '" + paramsValue.replace("'", "''") + "'",
						null, null);
				valueBuffer.append(methodId + "(" + mUuid + ")}");
			}
			express = express.replace(textBuffer, valueBuffer);
			index = express.indexOf(methodName + "(");
		}
		return express;
	}


	/**
	 * 进行名字转换 用于数据字典代码的转换
	 * 
	 */
	private static String convertName4Id(String express, String methodName, String methodId) {
		DataService dataService = (DataService) MFormContext.getService("DataService");
		// 查询方法内容
		int index = express.indexOf(methodName + "(");
		while (index >= 0) {
			// 将字符从指定位置截取到字符尾部
			String afterParen = express.substring(index + methodName.length() + 1);
			int endIndex = afterParen.indexOf(")}");
			// 获取括号中的内容
			String paramValue = afterParen.substring(0, endIndex);
			// [${代码(aa:bb)}]
			String mName = paramValue.substring(0, paramValue.indexOf(":"));
			String mOptionName = paramValue.substring(paramValue.indexOf(":") + 1);
			String[] result = mOptionName.split(",");
			StringBuffer condition = new StringBuffer();
			if (result != null && result.length > 0) {
				condition.append("(");
				for (String name : result) {
					condition.append("'");
					condition.append(name.replace("'", "''"));
					condition.append("'");
					if (!name.equals(result[result.length - 1])) {
						condition.append(",");
					}
				}
				condition.append(")");

			}
			List list = dataService.querySqlList("select m_uuid from m_code where m_name = '"
					+ mName.replace("'", "''") + "'", null, null);
			String parentId = (String) list.get(0);
			List list2 = dataService.querySqlList("select m_id from m_code where m_name = '"
					+ mName.replace("'", "''") + "'", null, null);
			String mId = (String) list2.get(0);

			List mOptionIdList = dataService.querySqlList(
					"select m_id from m_code where m_name in " + condition + " and m_parent_uuid= '"
							+ parentId.replace("'", "''") + "'", null, null);

			StringBuffer optionIds = new StringBuffer();

			for (int i = 0; i < mOptionIdList.size(); i++) {
				optionIds.append(mOptionIdList.get(i));
				if (i != mOptionIdList.size() - 1) {
					optionIds.append(",");
				}
			}
			String mOptionId = optionIds.toString();

			StringBuffer textBuffer = new StringBuffer();
			textBuffer.append(methodName + "(" + mName + ":" + mOptionName + ")}");
			StringBuffer valueBuffer = new StringBuffer();
			valueBuffer.append(methodId + "(" + mId + ":" + mOptionId + ")}");
			express = express.replace(textBuffer, valueBuffer);
			index = express.indexOf(methodName + "(");
		}
		return express;
	}


	// -------------------部门变量将数据库存储的id值转换后为UI显示值-----------------------------
	private String convertCondition2Name(String condition) {
		// Rewrites a stored condition into display text: variable ids become labels, and org,
		// number and code ids become names. A null condition returns "".
		if (condition != null) {
			FormStore formStore = (FormStore) MFormContext
					.getService("matrixFormStore");
			List<FormVariable> formVars=null;
			try{
				DataService dataService = (DataService) MFormContext
						.getService("DataService");
				FormModel model = null;
				String mid = (String) request.getSession().getAttribute(
						"COMPOSITE_TEMPLATE_FORM_MID");
				// A composite template id in the session takes precedence: its form model is the
				// one with the highest m_version for that m_id, not the action's own form.
				if (mid != null) {
					// single quotes are doubled so the id stays inside the SQL literal
					String safeMid = mid.replace("'", "''");
					String mUuid = (String) dataService.querySqlValue(
							"select m_uuid from mf_tmpl_form where m_id = '"
									+ safeMid
									+ "' and m_version = (select max(m_version) from mf_tmpl_form where m_id = '"
									+ safeMid + "')", null, null);
					String entity = FormPathContent.getInstance()
							.getEntityFromPath(mUuid);
					model = formInfoService.getFormModelByFormTmplId(mUuid,
							entity);
				} else {
					model = this.getFormModel();
				}
				// Starts empty so the loop below does nothing when no model is found.
				formVars =new ArrayList<FormVariable>();
				Map<String, List> datasources = getFormDataSource(model);
				if (model != null) {
					formVars = model.getFormVariables();
				}
				for (Iterator<FormVariable> itter = formVars.iterator(); itter
						.hasNext();) {
					FormVariable formVar = itter.next();

					List properties = CommonHelper.getEntityProps(
							formVar.getId(), datasources);
					if (formVar.getType().equals("DataObject")) {
						for (Iterator iter = properties.iterator(); iter
								.hasNext();) {
							PropertyBasicInfo basicInfo = (PropertyBasicInfo) iter
									.next();
							//父名.字段名 
							String optValue = formVar.getId() + "."
									+ basicInfo.getMid();
							
							String optText ="[主表]" + basicInfo.getName();
							
							String editorType = basicInfo.getEditorType();

							// The quoted form must be replaced before the bare one. Otherwise the
							// bare replace would turn '#{v.f}' into '{[主表]name}' and the quotes
							// would surround braces.
							condition = condition.replace("'#{" + optValue
									+ "}'", "'" + optText + "'");
							condition = condition.replace("#{" + optValue + "}",
									"{" + optText + "}");
						}
						// The two system date fields are replaced for DataObject variables only.
						condition = condition.replace("#{"
								+ formVar.getId() + ".createDate}", "[创建时间]");
						condition = condition.replace("#{"
								+ formVar.getId() + ".lastModifyDate}",
								"[修改时间]");
					} else {
						for (Iterator iter = properties.iterator(); iter
								.hasNext();) {
							PropertyBasicInfo basicInfo = (PropertyBasicInfo) iter
									.next();
							
							String optValue = formVar.getId() + "."
									+ basicInfo.getMid();
							String editorType = basicInfo.getEditorType();
							String optText;
							// Ids ending in AllListVar are labelled 重复表, but ids ending in
							// RAllListVar are labelled 重复节, like every other non-DataObject
							// variable.
							if (formVar.getId().endsWith("AllListVar") && !formVar.getId().endsWith("RAllListVar")) {
								optText = "[重复表]"+ basicInfo.getName();
							}else {
								optText = "[重复节]"+ basicInfo.getName();
							}
							// As above, the quoted bracket form is replaced before the bare one.
							condition = condition.replace("'[" + optValue
									+ "]'", "'" + optText + "'");
							condition = condition.replace("[" + optValue + "]",
									"{" + optText + "}");
						}
					}
				}
			}
			catch (Exception e) {
				// A failed model lookup is only printed. The org, date and function conversions
				// below still run on whatever has been converted so far.
				e.printStackTrace();
			}

			//部门属性
			for (int i = 0; i < orgVarArray.length; i++) {
				String reg = "[" + orgVarArrayVal[i] + "]";
				String replaceStr = "[" + orgVarArray[i] + "]";
				condition = condition.replace(reg, replaceStr);
			}
			for (int i = 0; i < dateVarArray.length; i++) {
				String reg = "[" + dateVarArrayVal[i] + "]";
				String replaceStr = "[" + dateVarArray[i] + "]";
				condition = condition.replace(reg, replaceStr);
			}
			condition = condition.replace("[主表]mBizId", "[主表]业务主键");
			
			//部门包含、不包含部门
			condition = converId2Name(condition, "{部门包含", "{depInclude");
			condition = converId2Name(condition, "{部门不包含", "{depUninclude");
			
			//角色包含、不包含角色
			condition = converId2Name(condition, "{角色包含", "{roleInclude");
			condition = converId2Name(condition, "{角色不包含", "{roleUninclude");
			
			//当前部门包含
			condition = converId2Name(condition, "{当前部门包含", "{currentdepInclude");
			condition = converId2Name(condition, "{当前部门不包含", "{currentdepUninclude");
			
			//部门包含、不包含部门(旧-兼容)
			condition = converId2NameOld(condition, "部门包含", "depInclude");
			condition = converId2NameOld(condition, "部门不包含", "depUninclude");
			
			//角色包含、不包含角色（旧-兼容）
			condition = converId2NameOld(condition, "角色包含", "roleInclude");
			condition = converId2NameOld(condition, "角色不包含", "roleUninclude");
			
			//部门
			condition = converId1Name(condition, "{部门", "{dep");
			//角色
			condition = converId1Name(condition, "{角色", "{role");
			//人员
			condition = converId1Name(condition, "{人员", "{user");
			
			//当前部门
			condition = converId1Name(condition, "{当前部门", "{currentDep");
			//流水号
			condition = converId3Name(condition, "{流水号", "{number");
			//代码
			condition = converId4Name(condition, "{代码", "{code");
			

		}

		if (condition == null) {
			condition = "";
		}
		return condition;
	}


	/**
	 * Rewrites each methodId(param1,'id1,id2,...')} into methodName(label,'name1,name2,...')}. The
	 * loop ends only when no methodId( remains, so each pass must replace the token it found.
	 */
	private static String converId2Name(String express, String methodName,
			String methodId) {
		DataService dataService = (DataService) MFormContext
				.getService("DataService");
		int index = express.indexOf(methodId + "(");
		while (index >= 0) {
			String afterParen = express.substring(index + methodId.length() + 1);
			// The parameters end at the first ")", so they cannot contain one.
			int endIndex = afterParen.indexOf(")");
			String paramsValue = afterParen.substring(0, endIndex);
			if (paramsValue != null) {
				String[] params = paramsValue.split(",");
				String param1 = params[0];
				String param2 = null;
				// Everything after param1 and between the outer quotes. For example,
				// 'curDepId','10,20' gives param2 "10,20".
				param2 = paramsValue.replace(param1 + ",", "");
				param2 = param2.substring(param2.indexOf("'") + 1, param2
						.lastIndexOf("'"));
				String[] result = param2.split(",");
				StringBuffer condition = new StringBuffer();
				StringBuffer fieldStr = new StringBuffer();
				boolean isOracle = false;
				if ("Oracle".equalsIgnoreCase(MFormContext.getFormProperties()
						.getDbType())) {
					isOracle = true;
				}
				boolean operation = false;
				if (result != null && result.length > 0) {
					condition.append("(");
					boolean flag = false;
					int i=1;
					for (String name : result) {
						
						// A [..] entry is a field reference. It is kept as param2 and is not
						// looked up.
						if ( name.startsWith("[") && name.endsWith("]")) {
							param2 = name;
						} else {
							operation = true;  //是否存在部门或角色
							if (flag) {
								condition.append(",");
								fieldStr.append(",");
							}
							condition.append("'");
							condition.append(name.replace("'", "''"));
							condition.append("'");
							fieldStr.append("'");
							fieldStr.append(name.replace("'", "''"));
							fieldStr.append("'");
							// On Oracle, decode(id,'a','1','b','2') maps each id to its position.
							// Elsewhere, field(id,'a','b') does the same. This keeps the names in
							// the order the ids were listed.
							if(isOracle){
								fieldStr.append(",");
								fieldStr.append("'");
								fieldStr.append(i);
								fieldStr.append("'");
							}
							flag = true;
							i++;
						}
					}
					condition.append(")");
				}

				// A param1 with neither "Dep" nor "[" after its first character takes the role
				// branch. For example, 'curRoleId' is a role and 'curDepId' is a department.
				if (param1.indexOf("Dep") <= 0 && param1.indexOf("[") <= 0) {
					if (param2 != null && param2.trim().length() > 0) {
						List<DataObject> roleList = null;
						if(isOracle){
							roleList = dataService
									.queryList(
											"from foundation.org.Role where roleId in "
													+ condition
													+ " order by decode(roleId,"+fieldStr+")", null);
						}else{
							roleList = dataService
									.queryList(
											"from foundation.org.Role where roleId in "
													+ condition
													+ " order by field(roleId,"+fieldStr+")", null);
						}
						
						StringBuffer roleIds = new StringBuffer();

						if (roleList != null && roleList.size() > 0) {
							for (DataObject role : roleList) {
								roleIds.append(role.getString("roleName"));
								// No comma follows any entry equal to the last one.
								if (!role.equals(roleList.get(roleList.size() - 1))) {
									roleIds.append(",");
								}
							}
						}
						param2 = roleIds.toString();

					}
				} else {
					// Department names are looked up only when at least one non-bracket id was
					// present.
					if (param2 != null && param2.trim().length() > 0 && operation) {
						List<DataObject> deptList = null;
						if(isOracle){
							deptList = dataService
									.queryList(
											"from foundation.org.Department where sequenceId in "
													+ condition
													+ " and isDeleted = 0 order by decode(sequenceId,"+fieldStr+")", null);
						}else{
							deptList = dataService
									.queryList(
											"from foundation.org.Department where sequenceId in "
													+ condition
													+ " and isDeleted = 0 order by field(sequenceId,"+fieldStr+")", null);
						}
						
						StringBuffer deptIds = new StringBuffer();

						if (deptList != null && deptList.size() > 0) {
							for (DataObject dept : deptList) {
								deptIds.append(dept.getString("depName"));
								if (!dept.equals(deptList.get(deptList.size() - 1))) {
									deptIds.append(",");
								}
							}
						}
						param2 = deptIds.toString();

					}
				}

				// Known ids get Chinese labels. Any other param1 is kept unchanged.
				if ("'curDepId'".equals(param1)) {
					param1 = "'当前人部门编码'";
				} else if ("'startDepId'".equals(param1)) {
					param1 = "'发起人部门编码'";
				} else if ("'lastActDepId'".equals(param1)) {
					param1 = "'上一环节执行人部门编码'";
				} else if ("'curRoleId'".equals(param1)) {
					param1 = "'当前人角色编码'";
				} else if ("'startRoleId'".equals(param1)) {
					param1 = "'发起人角色编码'";
				} else if ("'lastActRoleId'".equals(param1)) {
					param1 = "'上一环节执行人角色编码'";
				}

				StringBuffer textBuffer = new StringBuffer();
				textBuffer.append(methodName + "("+param1+",'" + param2 + "')}");

				StringBuffer valueBuffer = new StringBuffer();
				valueBuffer.append(methodId + "(" + paramsValue + ")}");

				// Replaces every identical occurrence at once.
				express = express.replace(valueBuffer, textBuffer);
			}
			index = express.indexOf(methodId + "(");

		}
		return express;
	}


	/**
	 * Replaces methodId(id)} with methodName(name)} for one id per token. String concatenation
	 * turns a null name into the text "null".
	 */
	private static String converId1Name(String express, String methodName,
			String methodId) {

		DataService dataService = (DataService) MFormContext
				.getService("DataService");
		int index = express.indexOf(methodId + "(");
		while (index >= 0) {
			String afterParen = express.substring(index + methodId.length() + 1);
			int endIndex = afterParen.indexOf(")");
			String paramsValue = afterParen.substring(0, endIndex);
			StringBuffer valueBuffer = new StringBuffer();
			valueBuffer.append(methodId + "(" + paramsValue + ")}");
			StringBuffer textBuffer = new StringBuffer();
			if (express != null && express.trim().length() > 0) {
				// single quotes are doubled so the id stays inside the SQL literal
				String safeParamsValue = paramsValue.replace("'", "''");
				// The matches are not exclusive of each other. Each methodId adds only the lookups
				// whose prefix it contains.
				if(methodId.indexOf("{dep")!=-1){
					String depName = (String) dataService.querySqlValue(
							"select dep_name from mf_org_dep where sequence_id='"
									+ safeParamsValue + "' and is_deleted=0", null,
							null);
					textBuffer.append(methodName + "(" + depName + ")}");
				}
				if(methodId.indexOf("{role")!=-1){
					String roleName = (String) dataService.querySqlValue(
							"select role_name from mf_org_role where role_id='"
									+ safeParamsValue + "'", null, null);
					textBuffer.append(methodName + "(" + roleName + ")}");
				}
				if(methodId.indexOf("{user")!=-1){
					String userName = (String) dataService.querySqlValue(
							"select user_name from mf_org_user where user_id='"
									+ safeParamsValue + "' and is_deleted=0", null,
							null);
					textBuffer.append(methodName + "(" + userName + ")}");
				}
				if(methodId.indexOf("{currentDep")!=-1){
					String currentdeptName = (String) dataService.querySqlValue(
							"select dep_name from mf_org_dep where sequence_id='"
									+safeParamsValue+"' and is_deleted=0", null, null);
					textBuffer.append(methodName + "(" + currentdeptName + ")}");
				}
				
				
				express = express.replace(valueBuffer, textBuffer);
			}
			index = express.indexOf(methodId + "(");
		}
		return express;
	}


	/**
	 * Replaces {number(id)} with the name of the number definition.
	 */
	private static String converId3Name(String express, String methodName,
			String methodId) {
		DataService dataService = (DataService) MFormContext
				.getService("DataService");
		int index = express.indexOf(methodId + "(");
		while (index >= 0) {
			String afterParen = express.substring(index + methodId.length() + 1);
			int endIndex = afterParen.indexOf(")");
			String paramsValue = afterParen.substring(0, endIndex);
			StringBuffer valueBuffer = new StringBuffer();
			valueBuffer.append(methodId + "(" + paramsValue + ")}");
			StringBuffer textBuffer = new StringBuffer();
			if (paramsValue != null) {
				String mName = (String) dataService.querySqlValue(
						"select m_name from mf_number_def where m_id = '"
								+ paramsValue.replace("'", "''") + "'", null, null);
				textBuffer.append(methodName + "(" + mName + ")}");
			}
			express = express.replace(valueBuffer, textBuffer);
			index = express.indexOf(methodId + "(");
		}
		return express;
	}


	/**
	 * Replaces {code(codeId:opt1,opt2)} with {代码(codeName:optName1,optName2)}. The token ends at
	 * ")}", so options may contain ")".
	 */
	private static String converId4Name(String express, String methodName,
			String methodId) {
		DataService dataService = (DataService) MFormContext
				.getService("DataService");
		int index = express.indexOf(methodId + "(");
		while (index >= 0) {
			String afterParen = express.substring(index + methodId.length() + 1);
			int endIndex = afterParen.indexOf(")}");
			String paramValue = afterParen.substring(0, endIndex);
			// parameter has the form codeId:optionId1,optionId2,...
			String mId = paramValue.substring(0, paramValue.indexOf(":"));
			String mOptionId = paramValue.substring(paramValue.indexOf(":") + 1);

			String[] result = mOptionId.split(",");
			StringBuffer condition = new StringBuffer();
			if (result != null && result.length > 0) {
				condition.append("(");
				for (String id : result) {
					condition.append("'");
					condition.append(id.replace("'", "''"));
					condition.append("'");
					// No comma follows any id equal to the last one.
					if (!id.equals(result[result.length - 1]))
						condition.append(",");
				}
				condition.append(")");
			}

			String safeMId = mId.replace("'", "''");
			// Stays "" when the code id is not found, so the option query then matches only
			// options whose parent uuid is "".
			String parentId = "";
			List list = dataService.querySqlList(
					"select m_uuid from m_code where m_id = '" + safeMId + "'",
					null, null);
			if (list.size() > 0) {
				parentId = (String) list.get(0);
			}

			List list2 = dataService.querySqlList(
					"select m_name from m_code where m_id = '" + safeMId + "'",
					null, null);
			String mName = "";
			if (list2.size() > 0) {
				mName = (String) list2.get(0);
			}

			// No ORDER BY is applied, so option names follow the database's order, not the listed
			// order.
			List mOptionIdList = dataService.querySqlList(
					"select m_name from m_code where m_id in " + condition
							+ " and m_parent_uuid= '" + parentId + "'", null,
					null);
			StringBuffer optionNames = new StringBuffer();
			for (int i = 0; i < mOptionIdList.size(); i++) {
				optionNames.append(mOptionIdList.get(i));
				if (i != mOptionIdList.size() - 1) {
					optionNames.append(",");
				}
			}
			String mOptionName = optionNames.toString();
			StringBuffer textBuffer = new StringBuffer();
			textBuffer.append(methodName + "(" + mName + ":" + mOptionName
					+ ")}");
			StringBuffer valueBuffer = new StringBuffer();
			valueBuffer.append(methodId + "(" + mId + ":" + mOptionId + ")}");

			express = express.replace(valueBuffer, textBuffer);
			index = express.indexOf(methodId + "(");
		}
		return express;
	}





	/**
	 * Arrays.asList returns a fixed-size view over the shared static array. set() changes it for
	 * every caller, and add() throws.
	 */
	public static List<String> getOrgVarsList() {
		return Arrays.asList(orgVarArray);
	}

	
	public static List<String> getDateVarsList() {
		return Arrays.asList(dateVarArray);
	}

	public static List<String> getSysDataVarsList() {
		return Arrays.asList(sysDataVarArray);
	}

	public static List<String> getDateValList() {
		return Arrays.asList(dateVarArrayVal);
	}

	public static List<String> getOrgValList() {
		return Arrays.asList(orgVarArrayVal);
	}

	public static List<String> getSysDataValList() {
		return Arrays.asList(sysDataVarArrayVal);
	}

	

	/**
	 * 取到关联的数据对象的多属性值的哈希表
	 * 
	 * @param model
	 */

	@SuppressWarnings("unchecked")
	private Map getFormDataSource(FormModel model) {
		// A null model gives an empty map that has no root node entry.
		if (model == null) {
			return new HashMap();
		}
		String fdid = model.getId();
		Map<String, List> map = new HashMap<String, List>();
		CatalogInfo formCata = formInfoService.getFormCatalogInfoByFdid(fdid);
		List rootList = new ArrayList();
		rootList.add(formCata);
		// The root key, the form id and each variable id share one map, so a later put under the
		// same key replaces the earlier list.
		map.put("RootTreeNode", rootList);
		
		List<FormVariable> formVars = model.getFormVariables();
		if (formVars != null && formVars.size() > 0) {
			map.put(fdid, formVars);
			List<String> entityList = new ArrayList<String>();
			for (FormVariable formVar : formVars) {
				entityList.add(formVar.getEntity());
			}
			// This builds an SQL IN list, for example "('a','b')" for entities a and b, and it is
			// passed to both the property query and the entity query.
			StringBuffer condition = new StringBuffer();
			if (entityList != null && entityList.size() > 0) {
				condition.append("(");
				for (int i = 0; i < entityList.size(); i++) {
					String entity = entityList.get(i);
					condition.append("'");
					condition.append(entity);
					condition.append("'");
					if (i < entityList.size() - 1) {
						condition.append(",");
					}
				}
				condition.append(")");
			}
			
			List<EntityProperty> proList = formInfoService.getEntityPropertys(condition);
			List<EntityInfo> entityInfoList = formInfoService.getEntityInfos(condition);
			
			Map<String, List<EntityProperty>> propertyMap = new HashMap<String, List<EntityProperty>>();
			if (entityInfoList != null && entityInfoList.size() > 0) {
				for(EntityInfo entity:entityInfoList){
					List<EntityProperty> list = new ArrayList<EntityProperty>();
					String entityPath = entity.getEntity();
					String uuid = entity.getUuid();
					if (proList != null && proList.size() > 0) {
						boolean isMachProperty = false;
						for (EntityProperty property: proList) {
							// The entity uuid must not be null, because equals is called on it.
							if(uuid.equals(property.getEntityUuid())){
								property.getMid();
								list.add(property);
								isMachProperty = true;
							}
						}
						// An entity with no matching properties gets no entry, so its variables
						// get no key in the result.
						if(isMachProperty){
							propertyMap.put(entityPath, list);
						}
					}
				}
				for (FormVariable formVar : formVars) {
					String entityPath = formVar.getEntity();
					String mid = formVar.getId();
					List<EntityProperty> propertyList = propertyMap.get(entityPath);
					if(propertyList!=null&&propertyList.size()>0){
						map.put(mid, propertyList);
					}
				}
				return map;
			}else{
				return map;
			}

		}
		return map;
	}

	/**
	 * 取到流程变量id和名称的哈希表
	 */

	@SuppressWarnings("unchecked")
	private Map getProcessVariableMap() {
		// This maps data field id to name. A repeated id keeps the last name, and a missing
		// process or empty field list gives an empty map.
		Map<String, String> map = new HashMap<String, String>();
		WorkflowProcess process = this.getProcessModel();
		List<DataField> dataFields = null;
		if(process!=null){
			dataFields = process.getDataFields();
		}else{
			return map;
		}
		if (dataFields != null && dataFields.size() > 0) {
			for(Iterator it=dataFields.iterator();it.hasNext();){
			    DataField dataField=(DataField)it.next();
			    map.put(dataField.getId(), dataField.getName());
			}
			return map;
		}
		return map;
	}


	/**
	 * 部门名称和角色转化成id
	 * 
	 * @param expressStr
	 * @return
	 */
	private String convertDepAndRole2Id(String expressStr) {
		Map<String, DataObject[]> map = new HashMap<String, DataObject[]>();
		List<DataObject> deps = flowEditService.getAllDepList();
		List<DataObject> roles = flowEditService.getAllRoleList();
		List<DataObject> users = flowEditService.getAllUserList();
		if (deps != null && deps.size() > 0) {
			for(Iterator it=deps.iterator();it.hasNext();){
			    DataObject dep=(DataObject)it.next();
			    String sequenceId = dep.getString("sequenceId");
			    String name = dep.getString("depName");
				// Only quoted whole tokens are replaced. Departments are processed before roles
				// and users, so a name shared by a department and a role gets the department's id.
				if (expressStr.contains("'" + name + "'")) {
					expressStr = expressStr.replace("'" + name + "'", "'" + sequenceId + "'");
				}
			}
		}
		if (roles != null && roles.size() > 0) {
			for(Iterator it=roles.iterator();it.hasNext();){
			    DataObject role=(DataObject)it.next();
			    String roleId = role.getString("roleId");
			    String name = role.getString("roleName");
				if (expressStr.contains("'" + name + "'")) {
					expressStr = expressStr.replace("'" + name + "'", "'" + roleId + "'");
				}
			}
		}
		if (users != null && users.size() > 0) {
			for(Iterator it=users.iterator();it.hasNext();){
			    DataObject user=(DataObject)it.next();
			    String userId = user.getString("userId");
			    String name = user.getString("userName");
				if (expressStr.contains("'" + name + "'")) {
					expressStr = expressStr.replace("'" + name + "'", "'" + userId + "'");
				}
			}
			return expressStr;
		}
		return expressStr;
	}


	/**
	 * 部门id和角色id转化成name
	 * 
	 * @param expressStr
	 * @return
	 */
	private String convertDepAndRole(String expressStr) {
		Map<String, DataObject[]> map = new HashMap<String, DataObject[]>();
		List<DataObject> deps = flowEditService.getAllDepList();
		List<DataObject> roles = flowEditService.getAllRoleList();
		List<DataObject> users = flowEditService.getAllUserList();
		if (deps != null && deps.size() > 0) {
			for(Iterator it=deps.iterator();it.hasNext();){
				DataObject dep=(DataObject)it.next();
				String sequenceId = dep.getString("sequenceId");
				String name = dep.getString("depName");
				// Ids are matched with their quotes so that an id is not replaced inside a longer
				// value. The same department, role, user order decides which name wins.
				if (expressStr.contains("'" + sequenceId + "'")) {
					expressStr = expressStr.replace("'" + sequenceId + "'", "'" + name + "'");
				}
			}
		}
		if (roles != null && roles.size() > 0) {
			for(Iterator it=roles.iterator();it.hasNext();){
				DataObject role=(DataObject)it.next();
				String roleId = role.getString("roleId");
				String name = role.getString("roleName");
				if (expressStr.contains("'" + roleId + "'")) {
					expressStr = expressStr.replace("'" + roleId + "'", "'" + name + "'");
				}
			}
		}
		if (users != null && users.size() > 0) {
			for(Iterator it=users.iterator();it.hasNext();){
				DataObject user=(DataObject)it.next();
				String userId = user.getString("userId");
				String name = user.getString("userName");
				if (expressStr.contains("'" + userId + "'")) {
					expressStr = expressStr.replace("'" + userId + "'", "'" + name + "'");
				}
			}
			return expressStr;
		}
		return expressStr;
	}


	/**
	 * 表达式中的方法名和部门、角色名称转化成方法id和部门、角色id。
	 * 参数名含“部门”时查询部门表，否则查询角色表。
	 * 
	 * @param express
	 * @return
	 */
	private String convertName2IdOld(String express, String methodName, String methodId) {
		DataService dataService = (DataService) MFormContext.getService("DataService");
		int index = express.indexOf(methodName + "(");
		while (index >= 0) {
			boolean replaced = false;
			String afterParen = express.substring(index + methodName.length() + 1);
			int endIndex = afterParen.indexOf(")");
			String paramsValue = afterParen.substring(0, endIndex);
			if (paramsValue != null) {
				String[] params = paramsValue.split(",");
				// Only two-argument calls are rewritten. Since arguments are split on every comma,
				// a value that contains a comma is left unchanged, and the search moves past it.
				if (params.length == 2) {
					String param1 = params[0];
					String param2 = params[1];
					// The label keeps its opening quote, so the keyword is matched only after the
					// first character. Any label without it is looked up in the role table.
					if (param1.indexOf("部门") > 0) {
						if (param2 != null && param2.trim().length() > 0) {
							param2 = (String) dataService.querySqlValue("select sequence_id from mf_org_dep where dep_name=" + toSqlLiteral(param2), null, null);
						}
					} else {
						if (param2 != null && param2.trim().length() > 0) {
							param2 = (String) dataService.querySqlValue("select role_id from mf_org_role where role_name=" + toSqlLiteral(param2), null, null);
						}
					}
					// Only these six labels are mapped to codes. Any other first argument is
					// copied through as written.
					if ("'当前人部门编码'".equals(param1)) {
						param1 = "'curDepId'";
					} else if ("'发起人部门编码'".equals(param1)) {
						param1 = "'startDepId'";
					} else if ("'上一环节执行人部门编码'".equals(param1)) {
						param1 = "'lastActDepId'";
					} else if ("'当前人角色编码'".equals(param1)) {
						param1 = "'curRoleId'";
					} else if ("'发起人角色编码'".equals(param1)) {
						param1 = "'startRoleId'";
					} else if ("'上一环节执行人角色编码'".equals(param1)) {
						param1 = "'lastActRoleId'";
					}
					String prefix = express.substring(0, index);
					// param2 loses its quotes in toSqlLiteral, so the looked-up value is wrapped
					// in single quotes again here.
					String call = methodId + "(" + param1 + ",'" + param2 + "')";
					// The suffix starts past "name(" (name length + 1), then past the arguments
					// (endIndex) and the closing ")" (+1). For "f(a,b)+1" with name "f" at 0,
					// afterParen is "a,b)+1", endIndex is 3, and the suffix starts at 6, giving "+1".
					String suffix = express.substring(index + methodName.length() + 1 + endIndex + 1);
					express = prefix + call + suffix;
					replaced = true;
				}
			}
			// 未替换时从下一个位置继续查找，避免重复匹配同一处
			index = replaced ? express.indexOf(methodName + "(") : express.indexOf(methodName + "(", index + 1);
		}
		return express;
	}


	/**
	 * 表达式中的方法id和部门、角色id转化成方法名和部门、角色名称。
	 * 参数名含“Dep”时查询部门表，否则查询角色表。
	 * 
	 * @param expressStr
	 * @return
	 */
	private String converId2NameOld(String expressStr, String methodName, String methodId) {
		DataService dataService = (DataService) MFormContext.getService("DataService");
		int index = expressStr.indexOf(methodId + "(");
		while (index >= 0) {
			boolean replaced = false;
			String afterParen = expressStr.substring(index + methodId.length() + 1);
			int endIndex = afterParen.indexOf(")");
			String paramsValue = afterParen.substring(0, endIndex);
			if (paramsValue != null) {
				String[] params = paramsValue.split(",");
				if (params.length == 2) {
					String param1 = params[0];
					String param2 = params[1];
					if (param1.indexOf("Dep") > 0) {
						if (param2 != null && param2.trim().length() > 0) {
							param2 = (String) dataService.querySqlValue("select dep_name from mf_org_dep where sequence_id=" + toSqlLiteral(param2), null, null);
						}
					} else {
						if (param2 != null && param2.trim().length() > 0) {
							param2 = (String) dataService.querySqlValue("select role_name from mf_org_role where role_id=" + toSqlLiteral(param2), null, null);
						}
					}
					if ("'curDepId'".equals(param1)) {
						param1 = "'当前人部门编码'";
					} else if ("'startDepId'".equals(param1)) {
						param1 = "'发起人部门编码'";
					} else if ("'lastActDepId'".equals(param1)) {
						param1 = "'上一环节执行人部门编码'";
					} else if ("'curRoleId'".equals(param1)) {
						param1 = "'当前人角色编码'";
					} else if ("'startRoleId'".equals(param1)) {
						param1 = "'发起人角色编码'";
					} else if ("'lastActRoleId'".equals(param1)) {
						param1 = "'上一环节执行人角色编码'";
					}
					String prefix = expressStr.substring(0, index);
					String call = methodName + "(" + param1 + ",'" + param2 + "')";
					// Same offset arithmetic as in the name-to-id direction, measured with the id
					// instead of the name.
					String suffix = expressStr.substring(index + methodId.length() + 1 + endIndex + 1);
					expressStr = prefix + call + suffix;
					replaced = true;
				}
			}
			// 未替换时从下一个位置继续查找，避免重复匹配同一处
			index = replaced ? expressStr.indexOf(methodId + "(") : expressStr.indexOf(methodId + "(", index + 1);
		}
		return expressStr;
	}


	/**
	 * 将表达式中的参数值转成SQL字符串常量
	 */
	private static String toSqlLiteral(String value) {
		// The value must not be null. Outer quotes are removed once and inner quotes are doubled,
		// so "'a'b'" becomes "'a''b'".
		String v = value.trim();
		if (v.length() >= 2 && v.startsWith("'") && v.endsWith("'")) {
			v = v.substring(1, v.length() - 1);
		}
		return "'" + v.replace("'", "''") + "'";
	}
}
