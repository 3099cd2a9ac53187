/*
 * Builds the property-tree menu data shown when a process-designer unit is edited, choosing the
 * tree's shape from the unit type string and labelling event nodes with counts read from the
 * Activity. getProcessTreeEditInfoByUnit is the entry point: it routes basic activity types to
 * basicActivityTreeStr, logic types other than StartAct to logicActivityTreeStr, and swimlanes or
 * activity lines to a fixed one-node tree. Both builders first call the private counters:
 * getContainExecutorNum gives included and excluded assignee counts, and getAssistEventItems and
 * getRemindItems each give eleven per-event counts in one fixed event order that the builders read
 * by position. The assist-event and reminder branches appear only when the current phase is
 * reported as 3.
 */
package com.gallarel.form.admin.entreflow.action;

import com.gallarel.form.admin.common.utils.CommonUtil;
import com.gallarel.form.api.MFormContext;
import com.gallarel.template.object.activity.Activity;
import com.gallarel.template.object.activity.ActivityAssignment;
import com.gallarel.template.object.resource.EscalationAction;
import com.gallarel.template.object.resource.EventType;
import com.gallarel.template.object.resource.NotifyInfo;

import java.util.List;

/**
 * Holds no instance state; the methods read only their arguments, the constant arrays below and
 * the phase from CommonUtil or MFormContext.
 */
public class ProcessDesignerUnitEditInfoHelper {
	/**
	 * Types routed to basicActivityTreeStr, which decides each node by comparing against these
	 * same literals.
	 */
	private static final String[] basicActArr = new String[]{"HumanTask","AutomaticAct","SubflowAct","BlockAct"};//除了基本信息之外包含多个属性的环节或单元类型
	/**
	 * Types routed toward logicActivityTreeStr, except StartAct, which the dispatcher answers with
	 * an empty string.
	 */
	private static final String[] logicActArr = new String[]{"StartAct","StopAct","ConditionAct","SplitAct","JoinAct"};//除了基本信息之外包含多个属性的环节或单元类型
	/**
	 * Swimlanes get the same fixed one-node tree that ActivityLine gets.
	 */
	private static final String[] swimLineArr = new String[]{"HSwimline","VSwimline"};//泳道的类型，只有一个基本信息属性
	/**
	 * 依据单元类型拼装单元属性树形菜单的数据
	 * @param unitType
	 * @param curActivity
	 * @param initFlag 是否初始化该树形菜单，0-初始化，1-拼装
	 * @return
	 */
	public String getProcessTreeEditInfoByUnit(String unitType,Activity curActivity,String initFlag){
		// Stays empty for null, blank or unrecognized types, and for StartAct.
		String r = "";
		// The blank check trims, but inThisArray compares the untrimmed value, so a value like "
		// HumanTask" passes here yet matches no array and returns "".
		if(unitType != null && unitType.trim().length() > 0){
			if(inThisArray(basicActArr,unitType)){
				r = this.basicActivityTreeStr(unitType, curActivity, initFlag);
			}else if(inThisArray(logicActArr,unitType)){
				if("StartAct".equals(unitType)){
					r = "";
				}else{
					r = this.logicActivityTreeStr(unitType, curActivity, initFlag);
				}
			}else if(inThisArray(swimLineArr,unitType)){
				// Fixed array of an opened, selected root holding only the basic-information leaf;
				// no Activity data is read, so curActivity and initFlag play no part here.
				r = "[{\"id\":\"root\",\"text\":\"属性结构\",\"icon\":\"jstree-node-online\",\"state\":{\"opened\":true,\"selected\":true},"
						+ "\"children\":[{\"id\":\"jbxx\",\"entityId\":\"jbxx\",\"text\":\"基本信息\",\"icon\":\"jstree-node-children\",\"isFolder\":false,\"type\":3}]}]";
			}else if("ActivityLine".equals(unitType)){
				// Same literal as the swimlane case, so both unit kinds show an identical tree.
				r = "[{\"id\":\"root\",\"text\":\"属性结构\",\"icon\":\"jstree-node-online\",\"state\":{\"opened\":true,\"selected\":true},"
						+ "\"children\":[{\"id\":\"jbxx\",\"entityId\":\"jbxx\",\"text\":\"基本信息\",\"icon\":\"jstree-node-children\",\"isFolder\":false,\"type\":3}]}]";
			}
		}		
		return r;
	}
	
	/**
	 * Linear equals scan; a null cmpObj never matches because equals is called on the array
	 * element, and a null or empty array yields false.
	 */
	public boolean inThisArray(String[] sourceArr,String cmpObj){
		boolean r = false;
		if(sourceArr != null && sourceArr.length > 0){
			for(String t : sourceArr){
				if(t.equals(cmpObj)){
					r = true;
					break;
				}
			}
		}
		return r;
	}
	
	/**
	 * initFlag picks the mode: "0" returns the full root array, while any other value, null
	 * included, returns one bare object for the 创建时 leaf, parented to the fzsj node.
	 */
	public String logicActivityTreeStr(String unitType,Activity curActivity,String initFlag){
		StringBuffer str = new StringBuffer();
		String containExecutor = this.getContainExecutorNum(curActivity);
		String[] containArr = containExecutor.split(",");
		// Eleven escalation-action counts in event order; only index 0, the created event, is used
		// here.
		String[] items = this.getAssistEventItems(curActivity);
		// The phase comes from CommonUtil here, whereas basicActivityTreeStr reads it from
		// MFormContext.
		int curPhase = CommonUtil.getCurPhase();
		if("0".equals(initFlag)){
			str.append("[{");
			str.append("\"id\":\"root\",\"text\":\"属性结构\",\"icon\":\"jstree-node-online\",\"state\":{\"opened\":true,\"selected\":true},");
			str.append("\"children\":[");
			//基本信息
			str.append("{\"id\":\"jbxx\",\"entityId\":\"jbxx\",\"text\":\"基本信息\",\"icon\":\"jstree-node-children\",\"isFolder\":false,\"type\":3}");
			//阶段为3时才有辅助事件和高级属性
			if(curPhase == 3){
				//辅助事件
				str.append(",{");
				str.append("\"id\":\"fzsj\",\"entityId\":\"fzsj\",\"text\":\"辅助事件\"");
				// children:true gives the fzsj folder no inline child list; the non-"0" branch
				// below produces the node that goes under it.
				str.append(",\"icon\":\"jstree-node-offline\",\"sid\":\"fzsj\",\"isFolder\":true,\"type\":0,\"children\":true}");
				//高级属性
				str.append(",{\"id\":\"gjsx\",\"entityId\":\"gjsx\",\"text\":\"高级属性\",\"icon\":\"jstree-node-children\",\"isFolder\":false,\"type\":3}");
			}
			str.append("]");
			str.append("}]");
		}else{
			//辅助事件的创建时
			str.append("{\"id\":\"cjs\",\"entityId\":\"cjs\",\"text\":\"创建时(");
			// items[0] is the created-event action count, so two actions render as 创建时(2).
			str.append(items[0]);
			str.append(")\",\"icon\":\"jstree-node-offline\",\"sid\":\"cjs\",\"isFolder\":false,\"type\":1,\"parentNodeId\":\"fzsj\"}");			
		}
		return str.toString();
	}
	
	/**
	 * 拼装基本环节的属性树形菜单数据
	 * @param unitType
	 * @param curActivity
	 * @param initFlag 未使用
	 * @return
	 */
	public String basicActivityTreeStr(String unitType,Activity curActivity,String initFlag){
		StringBuffer str = new StringBuffer();
		String containExecutor = this.getContainExecutorNum(curActivity);
		// containArr always has two entries, [included, excluded], because getContainExecutorNum
		// always returns "a,b".
		String[] containArr = containExecutor.split(",");
		String[] items = this.getAssistEventItems(curActivity);
		
		str.append("**<<**{'items':");
		str.append("[{");
		str.append("'id':'jbxx','menuId':'MTreeMenu_Root0','entityId':'jbxx','text':'基本信息'");
		str.append(",'isFolder':false,'type':3,'load':true,'_isOpen_MTree001_DS':true},");
		// The task-assignment folder exists only for HumanTask; three included and one excluded
		// worker render 包含(3) and 排除(1).
		if("HumanTask".equals(unitType)){
			//任务分派属性
			str.append("{'id':'root2','menuId':'MTreeMenu_Root1','entityId':'rwfp','text':'任务分派'");
			str.append(",'isFolder':true,'type':0,'load':true,'_isOpen_MTree001_DS':false,'children':[");
					str.append("{");
					str.append("'id':'baohan','entityId':'baohan','text':'包含(");//包含的个数
					str.append(containArr[0]);
					str.append(")'");
					str.append(",'sid':'baohan','isFolder':false,'type':1,'parentNodeId':'root2'");
					str.append("},");
					str.append("{");
					str.append("'id':'paichu','entityId':'paichu','text':'排除(");//排除的个数
					str.append(containArr[1]);
					str.append(")'");
					str.append(",'sid':'paichu','isFolder':false,'type':1,'parentNodeId':'root2'");
					str.append("}");
				str.append("]");
			str.append("},");
		}//end if
		if("SubflowAct".equals(unitType)){
			//交互数据属性
			str.append("{'id':'jhsj','menuId':'MTreeMenu_Root0','entityId':'jhsj','text':'交互数据'");
			str.append(",'isFolder':false,'type':3,'load':true,'_isOpen_MTree001_DS':false},");
		}
		//辅助事件属性
		str.append("{'id':'fzsj','entityId':'fzsj','text':'辅助事件'");
		str.append(",'sid':'fzsj','isFolder':true,'type':0,'load':true,'_isOpen_MTree001_DS':false,'children':[");
		//创建时
		str.append("{");
		str.append("'id':'cjs','entityId':'cjs','text':'创建时(");
		str.append(items[0]);
		str.append(")'");
		str.append(",'sid':'cjs','isFolder':false,'type':1,'parentNodeId':'fzsj'},");
		//完成时
		str.append("{");
		str.append("'id':'wcs','entityId':'wcs','text':'完成时(");
		str.append(items[1]);
		str.append(")'");
		str.append(",'sid':'wcs','isFolder':false,'type':1,'parentNodeId':'fzsj'},");
		if("HumanTask".equals(unitType)){
			//暂停时
			str.append("{");
			str.append("'id':'zts','entityId':'zts','text':'暂停时(");
			str.append(items[2]);
			str.append(")'");
			str.append(",'sid':'zts','isFolder':false,'type':1,'parentNodeId':'fzsj'},");
			//恢复时
			str.append("{");
			str.append("'id':'hfs','entityId':'hfs','text':'恢复时(");
			str.append(items[3]);
			str.append(")'");
			str.append(",'sid':'hfs','isFolder':false,'type':1,'parentNodeId':'fzsj'},");
			//终止时
			str.append("{");
			str.append("'id':'zzs','entityId':'zzs','text':'终止时(");
			str.append(items[4]);
			str.append(")'");
			str.append(",'sid':'zzs','isFolder':false,'type':1,'parentNodeId':'fzsj'},");
			//撤回时
			str.append("{");
			str.append("'id':'chs','entityId':'chs','text':'撤回时(");
			str.append(items[5]);
			str.append(")'");
			str.append(",'sid':'chs','isFolder':false,'type':1,'parentNodeId':'fzsj'},");
		}
		if("HumanTask".equals(unitType) || "BlockAct".equals(unitType)){
			//过期时
			str.append("{");
			str.append("'id':'gqs','entityId':'gqs','text':'过期时(");
			str.append(items[6]);
			str.append(")'");
			str.append(",'sid':'gqs','isFolder':false,'type':1,'parentNodeId':'fzsj'},");
		}
		if("HumanTask".equals(unitType)){
			//催办时
			str.append("{");
			str.append("'id':'cbs','entityId':'cbs','text':'催办时(");
			str.append(items[7]);
			str.append(")'");
			str.append(",'sid':'cbs','isFolder':false,'type':1,'parentNodeId':'fzsj'},");
			
			//回退时
			str.append("{");
			str.append("'id':'hts','entityId':'hts','text':'回退时(");
			str.append(items[8]);
			str.append(")'");
			str.append(",'sid':'hts','isFolder':false,'type':1,'parentNodeId':'fzsj'},");
			//单人完成时
			str.append("{");
			str.append("'id':'drwcs','entityId':'drwcs','text':'单人完成时(");
			str.append(items[9]);
			str.append(")'");
			str.append(",'sid':'drwcs','isFolder':false,'type':1,'parentNodeId':'fzsj'},");
		}
		//用户自定义
		if("HumanTask".equals(unitType) || "BlockAct".equals(unitType) || "SubflowAct".equals(unitType)){
			//用户自定义
			str.append("{");
			str.append("'id':'yhdys','entityId':'yhdys','text':'用户自定义(");
			str.append(items[10]);
			str.append(")'");
			str.append(",'sid':'yhdys','isFolder':false,'type':1,'parentNodeId':'fzsj'}");
		}else{
			//去除最后一个逗号
			String tmp = str.toString();
			// Only the final character is checked; str already holds the folder header, so the
			// substring bounds are in range.
			String end = tmp.substring(tmp.length()-1,tmp.length());
			if(end.equals(",")){
				tmp = tmp.substring(0,tmp.length()-1);
				str = new StringBuffer(tmp);
			}
		}
		str.append("]");
		str.append("},");//end 辅助事件
		// Reminder counts come from NotifyInfo lists, kept apart from the escalation-action counts
		// in items.
		String[] items2 = this.getRemindItems(curActivity);
		// Marks where the reminder section starts so the whole section can be cut off again below.
		int remindStart = str.length();
		//任务提醒属性
		if("HumanTask".equals(unitType) || "BlockAct".equals(unitType)){
			// Only the folder header depends on phase 3, while the leaves below are appended
			// regardless; when the phase is not 3 everything from remindStart is truncated, so no
			// leaves survive without their folder.
			if(MFormContext.getPhaseId() == 3){
				str.append("{'id':'rwtx','menuId':'MTreeMenu_Root2','entityId':'rwtx','text':'任务提醒'");
				str.append(",'isFolder':true,'type':0,'load':true,'_isOpen_MTree001_DS':false,'children':[");
			}
				//创建时
				str.append("{");
				str.append("'id':'cjs','entityId':'cjs','text':'创建时(");
				str.append(items2[0]);
				str.append(")'");
				str.append(",'sid':'cjs','isFolder':false,'type':1,'parentNodeId':'rwtx'},");
				//完成时
				str.append("{");
				str.append("'id':'wcs','entityId':'wcs','text':'完成时(");
				str.append(items2[1]);
				str.append(")'");
				str.append(",'sid':'wcs','isFolder':false,'type':1,'parentNodeId':'rwtx'},");
		}
		if("HumanTask".equals(unitType)){
			//暂停时
			str.append("{");
			str.append("'id':'zts','entityId':'zts','text':'暂停时(");
			str.append(items2[2]);
			str.append(")'");
			str.append(",'sid':'zts','isFolder':false,'type':1,'parentNodeId':'rwtx'},");
			//恢复时
			str.append("{");
			str.append("'id':'hfs','entityId':'hfs','text':'恢复时(");
			str.append(items2[3]);
			str.append(")'");
			str.append(",'sid':'hfs','isFolder':false,'type':1,'parentNodeId':'rwtx'},");
			//终止时
			str.append("{");
			str.append("'id':'zzs','entityId':'zzs','text':'终止时(");
			str.append(items2[4]);
			str.append(")'");
			str.append(",'sid':'zzs','isFolder':false,'type':1,'parentNodeId':'rwtx'},");
			//撤回时
			str.append("{");
			str.append("'id':'chs','entityId':'chs','text':'撤回时(");
			str.append(items2[5]);
			str.append(")'");
			str.append(",'sid':'chs','isFolder':false,'type':1,'parentNodeId':'rwtx'},");
		}
		if("HumanTask".equals(unitType) || "BlockAct".equals(unitType)){
			//过期时
			str.append("{");
			str.append("'id':'gqs','entityId':'gqs','text':'过期时(");
			str.append(items2[6]);
			str.append(")'");
			str.append(",'sid':'gqs','isFolder':false,'type':1,'parentNodeId':'rwtx'},");
		}
		if("HumanTask".equals(unitType)){
			//催办时
			str.append("{");
			str.append("'id':'cbs','entityId':'cbs','text':'催办时(");
			str.append(items2[7]);
			str.append(")'");
			str.append(",'sid':'cbs','isFolder':false,'type':1,'parentNodeId':'rwtx'},");
			
			//回退时
			str.append("{");
			str.append("'id':'hts','entityId':'hts','text':'回退时(");
			str.append(items2[8]);
			str.append(")'");
			str.append(",'sid':'hts','isFolder':false,'type':1,'parentNodeId':'rwtx'},");
			//单人完成时
			str.append("{");
			str.append("'id':'drwcs','entityId':'drwcs','text':'单人完成时(");
			str.append(items2[9]);
			str.append(")'");
			str.append(",'sid':'drwcs','isFolder':false,'type':1,'parentNodeId':'rwtx'},");
		}
		//用户自定义
		if("HumanTask".equals(unitType) || "BlockAct".equals(unitType)){
			//用户自定义
			str.append("{");
			str.append("'id':'yhdys','entityId':'yhdys','text':'用户自定义(");
			str.append(items2[10]);
			str.append(")'");
			str.append(",'sid':'yhdys','isFolder':false,'type':1,'parentNodeId':'rwtx'}");
			str.append("]");
			str.append("},");//end 任务提醒 
		}
		
		//阶段为3时才有任务提醒
		if(MFormContext.getPhaseId() != 3){
			// setLength drops header, leaves and closing '},' together, restoring the string to
			// its state just after the assist-event folder.
			str.setLength(remindStart);
		}
		//活动时限属性
		if("HumanTask".equals(unitType) || "BlockAct".equals(unitType)){
			// Time-limit node only for HumanTask and BlockAct.
			str.append("{'id':'root3','menuId':'MTreeMenu_Root2','entityId':'hdsx','text':'活动时限'");
			str.append(",'isFolder':false,'type':3,'load':true,'_isOpen_MTree001_DS':true},");
		}
		//多活动属性
		if(!"BlockAct".equals(unitType) && !"AutomaticAct".equals(unitType)){
			// Among the routed basic types this leaves HumanTask and SubflowAct.
			str.append("{'id':'dhdsl','menuId':'MTreeMenu_Root2','entityId':'dhdsl','text':'多活动实例'");
			str.append(",'isFolder':false,'type':3,'load':true,'_isOpen_MTree001_DS':true},");
		}
		
		//扩展属性
		if(!"BlockAct".equals(unitType) && !"SubflowAct".equals(unitType) && !"AutomaticAct".equals(unitType)){
			// Among the routed basic types only HumanTask gets extension properties.
			str.append("{'id':'kzsx','menuId':'MTreeMenu_Root2','entityId':'kzsx','text':'扩展属性'");
			str.append(",'isFolder':false,'type':3,'load':true,'_isOpen_MTree001_DS':true},");
		}
		
		//高级属性
		str.append("{'id':'gjsx','menuId':'MTreeMenu_Root2','entityId':'gjsx','text':'高级属性'");
		// The advanced node is always last and so has no trailing comma; every earlier node ends
		// with one and relies on this node following it.
		str.append(",'isFolder':false,'type':3,'load':true,'_isOpen_MTree001_DS':true}");
		
		str.append("]");//children节点结束
		str.append("}**>>**");
		return str.toString();
	}	

	/**
	 * Counts assignments by isInclude, true into included and false into excluded; a null or empty
	 * list yields "0,0". curActivity is dereferenced directly, so it must not be null.
	 */
	private String getContainExecutorNum(Activity curActivity){
		List<ActivityAssignment> aal = curActivity.getAssignWorkers();
		int containNum = 0;
		int notContainNum = 0;
		String r = "";
		if(aal != null && aal.size()>0){
			for(ActivityAssignment e : aal){
				if(e.isInclude()){
					containNum++;
				}else{
					notContainNum++;
				}
			}
		}
		r = containNum+","+notContainNum;
		return r;
	}
	
	//查询任务提醒属性中已经存在几条的数据  创建时,完成时,暂停时 恢复时,终止时,撤回时,过期时,催办时,回退时,单人完成时,用户自定义事件属性
	private String[] getRemindItems(Activity curActivity){
		String r = "";
		List<NotifyInfo> items0 = curActivity.getNotifysByEventType(EventType._CREATED);//创建时
		List<NotifyInfo> items1 = curActivity.getNotifysByEventType(EventType._COMPLETED);//完成时
		List<NotifyInfo> items2 = curActivity.getNotifysByEventType(EventType._SUSPENDED);//暂停时
		List<NotifyInfo> items3 = curActivity.getNotifysByEventType(EventType._RESUMED);//恢复时
		List<NotifyInfo> items4 = curActivity.getNotifysByEventType(EventType._TERMINATED);//终止时
		List<NotifyInfo> items5 = curActivity.getNotifysByEventType(EventType._WITHDRAWED);//撤回时
		List<NotifyInfo> items6 = curActivity.getNotifysByEventType(EventType._EXPIRED);//过期时
		List<NotifyInfo> items7 = curActivity.getNotifysByEventType(EventType._URGENCY);//催办时
		List<NotifyInfo> items8 = curActivity.getNotifysByEventType(EventType._GOBACKED);//回退时
		List<NotifyInfo> items9 = curActivity.getNotifysByEventType(EventType._SINGLECOMPLETED);//单人完成时
		List<NotifyInfo> items10 = curActivity.getNotifysByEventType(EventType._USERDEFINED);//用户自定义事件属性
		
		// Null and empty lists both count as zero.
		if(items0 != null && items0.size()>0){
			r+=items0.size()+",";
		}else{
			r+="0,";
		}
		if(items1 != null && items1.size()>0){
			r+=items1.size()+",";
		}else{
			r+="0,";
		}
		if(items2 != null && items2.size()>0){
			r+=items2.size()+",";
		}else{
			r+="0,";
		}
		if(items3 != null && items3.size()>0){
			r+=items3.size()+",";
		}else{
			r+="0,";
		}
		if(items4 != null && items4.size()>0){
			r+=items4.size()+",";
		}else{
			r+="0,";
		}
		if(items5 != null && items5.size()>0){
			r+=items5.size()+",";
		}else{
			r+="0,";
		}
		if(items6 != null && items6.size()>0){
			r+=items6.size()+",";
		}else{
			r+="0,";
		}
		if(items7 != null && items7.size()>0){
			r+=items7.size()+",";
		}else{
			r+="0,";
		}
		if(items8 != null && items8.size()>0){
			r+=items8.size()+",";
		}else{
			r+="0,";
		}
		if(items9 != null && items9.size()>0){
			r+=items9.size()+",";
		}else{
			r+="0,";
		}
		// The last count has no trailing comma and is never empty, so split always returns eleven
		// entries; two created notifications and none else give "2,0,0,0,0,0,0,0,0,0,0".
		if(items10 != null && items10.size()>0){
			r+=items10.size();
		}else{
			r+="0";
		}
		return r.split(",");
	}
	
	//查询辅助事件属性中已经存在几条的数据  创建时,完成时,暂停时 恢复时,终止时,撤回时,过期时,催办时,回退时,单人完成时,用户自定义事件属性
	private String[] getAssistEventItems(Activity curActivity){
		String r = "";
		List<EscalationAction> items0 = curActivity.getActionsByEventType(EventType._CREATED);//创建时
		List<EscalationAction> items1 = curActivity.getActionsByEventType(EventType._COMPLETED);//完成时
		List<EscalationAction> items2 = curActivity.getActionsByEventType(EventType._SUSPENDED);//暂停时
		List<EscalationAction> items3 = curActivity.getActionsByEventType(EventType._RESUMED);//恢复时
		List<EscalationAction> items4 = curActivity.getActionsByEventType(EventType._TERMINATED);//终止时
		List<EscalationAction> items5 = curActivity.getActionsByEventType(EventType._WITHDRAWED);//撤回时
		List<EscalationAction> items6 = curActivity.getActionsByEventType(EventType._EXPIRED);//过期时
		List<EscalationAction> items7 = curActivity.getActionsByEventType(EventType._URGENCY);//催办时
		List<EscalationAction> items8 = curActivity.getActionsByEventType(EventType._GOBACKED);//回退时
		List<EscalationAction> items9 = curActivity.getActionsByEventType(EventType._SINGLECOMPLETED);//单人完成时
		List<EscalationAction> items10 = curActivity.getActionsByEventType(EventType._USERDEFINED);//用户自定义事件属性
		
		// A null list and an empty list both contribute "0".
		if(items0 != null && items0.size()>0){
			r+=items0.size()+",";
		}else{
			r+="0,";
		}
		if(items1 != null && items1.size()>0){
			r+=items1.size()+",";
		}else{
			r+="0,";
		}
		if(items2 != null && items2.size()>0){
			r+=items2.size()+",";
		}else{
			r+="0,";
		}
		if(items3 != null && items3.size()>0){
			r+=items3.size()+",";
		}else{
			r+="0,";
		}
		if(items4 != null && items4.size()>0){
			r+=items4.size()+",";
		}else{
			r+="0,";
		}
		if(items5 != null && items5.size()>0){
			r+=items5.size()+",";
		}else{
			r+="0,";
		}
		if(items6 != null && items6.size()>0){
			r+=items6.size()+",";
		}else{
			r+="0,";
		}
		if(items7 != null && items7.size()>0){
			r+=items7.size()+",";
		}else{
			r+="0,";
		}
		if(items8 != null && items8.size()>0){
			r+=items8.size()+",";
		}else{
			r+="0,";
		}
		if(items9 != null && items9.size()>0){
			r+=items9.size()+",";
		}else{
			r+="0,";
		}
		// Last entry without a comma, so the split result always has exactly eleven elements for
		// the builders to index.
		if(items10 != null && items10.size()>0){
			r+=items10.size();
		}else{
			r+="0";
		}
		return r.split(",");
	}	
}
