package com.gallarel.form.admin.entreflow.action;
import com.gallarel.client.common.action.BaseAction;
import com.gallarel.template.object.activity.Activity;
import com.gallarel.template.object.activity.ActivityAssignment;
import com.gallarel.template.object.process.WorkflowProcess;
import com.gallarel.template.object.resource.EscalationAction;
import com.gallarel.template.object.resource.EventType;
import com.gallarel.template.object.resource.NotifyInfo;
import java.io.PrintWriter;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

/**
 * Builds the reminder and assist-event count strings and the executor and event
 * counts for workflow activities, and writes the property construct tree as
 * JSON-like text.
 */
@Controller
@Scope("prototype")
public class EditEntreFlowProAction extends BaseAction {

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
}
