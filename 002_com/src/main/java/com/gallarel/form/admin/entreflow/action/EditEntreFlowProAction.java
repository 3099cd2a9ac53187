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

/**
 * Prototype scope gives each request its own instance, so per-request state such as entityFullName
 * is not shared between requests.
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
		String nodeIcon = new StringBuilder(String.valueOf(request.getContextPath())).append("/matrix/resource/isomorphic/skins/Enterprise/images/matrix/tree/node.png").toString();
		 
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
				json.append(new StringBuilder("{\"id\":\"jbxx\",\"entityId\":\"jbxx\",\"text\":\"基本信息\",\"icon\":\"").append(nodeIcon).append("\",\"parentNodeId\":\"rootNode\"},").toString());
				if ("HumanTask".equals(type)) {
					json.append("{\"id\":\"rwfp\",\"entityId\":\"rwfp\",\"text\":\"任务分派\",\"icon\":\"jstree-node-offline\",\"parentNodeId\":\"rootNode\",\"children\":true},");
				}
				if("HumanTask".equals(type) || "BlockAct".equals(type)) {
					json.append(new StringBuilder("{\"id\":\"hdsx\",\"entityId\":\"hdsx\",\"text\":\"活动时限\",\"icon\":\"").append(nodeIcon).append("\",\"parentNodeId\":\"rootNode\"}").toString());
				}
				if("HumanTask".equals(type)) {		
					json.append(new StringBuilder(",{\"id\":\"dhdsl\",\"entityId\":\"dhdsl\",\"text\":\"多活动实例\",\"icon\":\"").append(nodeIcon).append("\",\"parentNodeId\":\"rootNode\"}").toString());
				}
				if("HumanTask".equals(type)) {		
					json.append(new StringBuilder(",{\"id\":\"gjsx\",\"entityId\":\"gjsx\",\"text\":\"高级属性\",\"icon\":\"").append(nodeIcon).append("\",\"parentNodeId\":\"rootNode\"}").toString());
				}
				json.append("]");
				json.append("}]");
			} else if (curPhase == 3) {
				json.append("[{");
				json.append("\"id\":\"root\",\"text\":\"属性结构\",\"icon\":\"jstree-node-online\",\"state\":{\"opened\":true,\"selected\":true},");
				json.append("\"children\":[");
				json.append(new StringBuilder("{\"id\":\"jbxx\",\"entityId\":\"jbxx\",\"text\":\"基本信息\",\"icon\":\"").append(nodeIcon).append("\",\"parentNodeId\":\"rootNode\"},").toString());
				if("HumanTask".equals(type)) {		
					json.append("{\"id\":\"rwfp\",\"entityId\":\"rwfp\",\"text\":\"任务分派\",\"icon\":\"jstree-node-offline\",\"parentNodeId\":\"rootNode\",\"children\":true},");
				}
				
				if("SubflowAct".equals(type)) {		
					json.append(new StringBuilder("{\"id\":\"jhsj\",\"entityId\":\"jhsj\",\"text\":\"交互数据\",\"icon\":\"").append(nodeIcon).append("\",\"parentNodeId\":\"rootNode\"},").toString());
				}
				json.append("{\"id\":\"fzsj\",\"entityId\":\"fzsj\",\"text\":\"辅助事件\",\"sid\":\"fzsj\",\"icon\":\"jstree-node-offline\",\"parentNodeId\":\"rootNode\",\"children\":true},");
				if("HumanTask".equals(type) || "BlockAct".equals(type)) {		
					json.append("{\"id\":\"rwtx\",\"entityId\":\"rwtx\",\"text\":\"任务提醒\",\"icon\":\"jstree-node-offline\",\"parentNodeId\":\"rootNode\",\"children\":true},");
				}
				if("HumanTask".equals(type) || "BlockAct".equals(type)) {		
					json.append(new StringBuilder("{\"id\":\"hdsx\",\"entityId\":\"hdsx\",\"text\":\"活动时限\",\"icon\":\"").append(nodeIcon).append("\",\"parentNodeId\":\"rootNode\"},").toString());
				}
				// Multi-instance is hidden for BlockAct and AutomaticAct; extended attributes are
				// also hidden for SubflowAct.
				if(!"BlockAct".equals(type) && !"AutomaticAct".equals(type)) {		
					json.append(new StringBuilder("{\"id\":\"dhdsl\",\"entityId\":\"dhdsl\",\"text\":\"多活动实例\",\"icon\":\"").append(nodeIcon).append("\",\"parentNodeId\":\"rootNode\"},").toString());
				}
				if(!"BlockAct".equals(type) && !"SubflowAct".equals(type) && !"AutomaticAct".equals(type)) {		
					json.append(new StringBuilder("{\"id\":\"kzsx\",\"entityId\":\"kzsx\",\"text\":\"扩展属性\",\"icon\":\"").append(nodeIcon).append("\",\"parentNodeId\":\"rootNode\"},").toString());
				}
				// gjsx is always emitted last and has no trailing comma. Every entry before it in
				// phase 3 must end with a comma.
				json.append(new StringBuilder("{\"id\":\"gjsx\",\"entityId\":\"gjsx\",\"text\":\"高级属性\",\"icon\":\"").append(nodeIcon).append("\",\"parentNodeId\":\"rootNode\"}").toString());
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
				 json.append(new StringBuilder("{\"id\":\"cjs\",\"entityId\":\"cjs\",\"text\":\"创建时(")
				 	.append(assistEventItems[0])
				 	.append(")\",\"sid\":\"cjs\",\"icon\":\"jstree-node-offline\",\"parentNodeId\":\"fzsj\"},")
				 	.toString());
				 json.append(new StringBuilder("{\"id\":\"wcs\",\"entityId\":\"wcs\",\"text\":\"完成时(")
				 	.append(assistEventItems[1])
				 	.append(")\",\"sid\":\"wcs\",\"icon\":\"jstree-node-offline\",\"parentNodeId\":\"fzsj\"},")
				 	.toString());
				 if("HumanTask".equals(type)){
					 json.append(new StringBuilder("{\"id\":\"zts\",\"entityId\":\"zts\",\"text\":\"暂停时(")
					 	.append(assistEventItems[2])
					 	.append(")\",\"sid\":\"zts\",\"icon\":\"jstree-node-offline\",\"parentNodeId\":\"fzsj\"},")
					 	.toString());
					 json.append(new StringBuilder("{\"id\":\"hfs\",\"entityId\":\"hfs\",\"text\":\"恢复时(")
					 	.append(assistEventItems[3])
					 	.append(")\",\"sid\":\"hfs\",\"icon\":\"jstree-node-offline\",\"parentNodeId\":\"fzsj\"},")
					 	.toString());
					 json.append(new StringBuilder("{\"id\":\"zzs\",\"entityId\":\"zzs\",\"text\":\"终止时(")
					 	.append(assistEventItems[4])
					 	.append(")\",\"sid\":\"zzs\",\"icon\":\"jstree-node-offline\",\"parentNodeId\":\"fzsj\"},")
					 	.toString());
					 json.append(new StringBuilder("{\"id\":\"chs\",\"entityId\":\"chs\",\"text\":\"撤回时(")
					 	.append(assistEventItems[5])
					 	.append(")\",\"sid\":\"chs\",\"icon\":\"jstree-node-offline\",\"parentNodeId\":\"fzsj\"},")
					 	.toString());
				 }
				 if("HumanTask".equals(type) || "BlockAct".equals(type)){
					 json.append(new StringBuilder("{\"id\":\"gqs\",\"entityId\":\"gqs\",\"text\":\"过期时(")
					 	.append(assistEventItems[6])
					 	.append(")\",\"sid\":\"gqs\",\"icon\":\"jstree-node-offline\",\"parentNodeId\":\"fzsj\"},")
					 	.toString());
				 }
				 if("HumanTask".equals(type)){
					 json.append(new StringBuilder("{\"id\":\"cbs\",\"entityId\":\"cbs\",\"text\":\"催办时(")
					 	.append(assistEventItems[7])
					 	.append(")\",\"sid\":\"cbs\",\"icon\":\"jstree-node-offline\",\"parentNodeId\":\"fzsj\"},")
					 	.toString());
					 json.append(new StringBuilder("{\"id\":\"hts\",\"entityId\":\"hts\",\"text\":\"回退时(")
					 	.append(assistEventItems[8])
					 	.append(")\",\"sid\":\"hts\",\"icon\":\"jstree-node-offline\",\"parentNodeId\":\"fzsj\"},")
					 	.toString());
					 json.append(new StringBuilder("{\"id\":\"drwcs\",\"entityId\":\"drwcs\",\"text\":\"单人完成时(")
					 	.append(assistEventItems[9])
					 	.append(")\",\"sid\":\"drwcs\",\"icon\":\"jstree-node-offline\",\"parentNodeId\":\"fzsj\"},")
					 	.toString());
				 }
				 if("HumanTask".equals(type) || "BlockAct".equals(type) || "SubflowAct".equals(type)){
					 json.append(new StringBuilder("{\"id\":\"yhdys\",\"entityId\":\"yhdys\",\"text\":\"用户自定义(")
					 	.append(assistEventItems[10])
					 	.append(")\",\"sid\":\"yhdys\",\"icon\":\"jstree-node-offline\",\"parentNodeId\":\"fzsj\"},")
					 	.toString());
				 }
			 } else if(root != null && root.trim().equals("rwtx")){ //如果为任务提醒配置节点
				 
				 // Reminder nodes reuse the entityId and sid of the matching auxiliary-event nodes
				 // but add "2" to the id. This keeps tree ids unique when both branches are loaded
				 // in the same tree.
				 json.append(new StringBuilder("{\"id\":\"cjs2\",\"entityId\":\"cjs\",\"text\":\"创建时(")
				 	.append(remindItems[0])
				 	.append(")\",\"sid\":\"cjs\",\"icon\":\"jstree-node-offline\",\"parentNodeId\":\"rwtx\"},")
				 	.toString());
				 json.append(new StringBuilder("{\"id\":\"wcs2\",\"entityId\":\"wcs\",\"text\":\"完成时(")
				 	.append(remindItems[1])
				 	.append(")\",\"sid\":\"wcs\",\"icon\":\"jstree-node-offline\",\"parentNodeId\":\"rwtx\"},")
				 	.toString());
				 if("HumanTask".equals(type)){
					 json.append(new StringBuilder("{\"id\":\"zts2\",\"entityId\":\"zts\",\"text\":\"暂停时(")
					 	.append(remindItems[2])
					 	.append(")\",\"sid\":\"zts\",\"icon\":\"jstree-node-offline\",\"parentNodeId\":\"rwtx\"},")
					 	.toString());
					 json.append(new StringBuilder("{\"id\":\"hfs2\",\"entityId\":\"hfs\",\"text\":\"恢复时(")
					 	.append(remindItems[3])
					 	.append(")\",\"sid\":\"hfs\",\"icon\":\"jstree-node-offline\",\"parentNodeId\":\"rwtx\"},")
					 	.toString());
					 json.append(new StringBuilder("{\"id\":\"zzs2\",\"entityId\":\"zzs\",\"text\":\"终止时(")
					 	.append(remindItems[4])
					 	.append(")\",\"sid\":\"zzs\",\"icon\":\"jstree-node-offline\",\"parentNodeId\":\"rwtx\"},")
					 	.toString());
					 json.append(new StringBuilder("{\"id\":\"chs2\",\"entityId\":\"chs\",\"text\":\"撤回时(")
					 	.append(remindItems[5])
					 	.append(")\",\"sid\":\"chs\",\"icon\":\"jstree-node-offline\",\"parentNodeId\":\"rwtx\"},")
					 	.toString());
				 }
				 if("HumanTask".equals(type) || "BlockAct".equals(type)){
					 json.append(new StringBuilder("{\"id\":\"gqs2\",\"entityId\":\"gqs\",\"text\":\"过期时(")
					 	.append(remindItems[6])
					 	.append(")\",\"sid\":\"gqs\",\"icon\":\"jstree-node-offline\",\"parentNodeId\":\"rwtx\"},")
					 	.toString());
				 }
				 if("HumanTask".equals(type)){
					 json.append(new StringBuilder("{\"id\":\"cbs2\",\"entityId\":\"cbs\",\"text\":\"催办时(")
					 	.append(remindItems[7])
					 	.append(")\",\"sid\":\"cbs\",\"icon\":\"jstree-node-offline\",\"parentNodeId\":\"rwtx\"},")
					 	.toString());
					 json.append(new StringBuilder("{\"id\":\"hts2\",\"entityId\":\"hts\",\"text\":\"回退时(")
					 	.append(remindItems[8])
					 	.append(")\",\"sid\":\"hts\",\"icon\":\"jstree-node-offline\",\"parentNodeId\":\"rwtx\"},")
					 	.toString());
					 json.append(new StringBuilder("{\"id\":\"drwcs2\",\"entityId\":\"drwcs\",\"text\":\"单人完成时(")
					 	.append(remindItems[9])
					 	.append(")\",\"sid\":\"drwcs\",\"icon\":\"jstree-node-offline\",\"parentNodeId\":\"rwtx\"},")
					 	.toString());
				 }
				 if("HumanTask".equals(type) || "BlockAct".equals(type)){
					 // The reminder branch offers the user-defined node only for HumanTask and
					 // BlockAct, while the auxiliary-event branch also offers it for SubflowAct.
					 json.append(new StringBuilder("{\"id\":\"yhdys2\",\"entityId\":\"yhdys\",\"text\":\"用户自定义(")
					 	.append(remindItems[10])
					 	.append(")\",\"sid\":\"yhdys\",\"icon\":\"jstree-node-offline\",\"parentNodeId\":\"rwtx\"},")
					 	.toString());
				 }
			 } else if(root != null && root.trim().equals("rwfp")){ //如果为任务分派配置节点
				 
				 String num = getContainExecutorNum(activity);
				 // Only the first two comma-separated parts are read: part 0 is shown as the
				 // include count and part 1 as the exclude count. The value must contain at least
				 // one comma, or reading index 1 fails.
				 String[] containArr = num.split(",");
				 
				 json.append(new StringBuilder("{\"id\":\"baohan2\",\"entityId\":\"baohan\",\"text\":\"包含(")
				 	.append(containArr[0])
				 	.append(")\",\"sid\":\"baohan\",\"icon\":\"jstree-node-offline\",\"parentNodeId\":\"rwfp\"},")
				 	.toString());
				 json.append(new StringBuilder("{\"id\":\"paichu2\",\"entityId\":\"paichu\",\"text\":\"排除(")
				 	.append(containArr[1])
				 	.append(")\",\"sid\":\"paichu\",\"icon\":\"jstree-node-offline\",\"parentNodeId\":\"rwfp\"},")
				 	.toString());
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

}
