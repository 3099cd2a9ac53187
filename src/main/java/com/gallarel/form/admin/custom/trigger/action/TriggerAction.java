/*
 * Serves the form designer's trigger screens by listing, creating, editing, copying, deleting and
 * reordering FormTrigger entries held in a form model, and by preparing one trigger for an edit
 * page. There are two families of handlers. The methods above loadTriggerList work on the list
 * from CommonHelper.getTriggerModels(). The methods from loadTriggerList down work on the list
 * from getH5TriggerList(), which reads the FormModel kept in the HTTP session. Triggers are
 * addressed only by their position in that list, so an index sent by a page holds only until the
 * next add, delete or move. Data mappings travel between page and server as a JSON string in the
 * dataCopyStr parameter, which the page loaders build and jsonToList or h5JsonToList parse back.
 */
package com.gallarel.form.admin.custom.trigger.action;

import com.gallarel.client.common.action.BaseAction;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.extention.SessionContextHolder;
import com.gallarel.form.admin.custom.helper.CommonHelper;
import com.gallarel.form.admin.custom.trigger.model.DataMapping;
import com.gallarel.form.admin.custom.trigger.model.FormTrigger;
import com.gallarel.form.admin.custom.trigger.model.Formula;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.designer.action.ActionConstants;
import com.gallarel.form.model.form.FormModel;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

/**
 * Prototype scope makes Spring create a new instance on every lookup of this bean, so the
 * comHelper field below belongs to one instance and is not shared.
 */
@Controller
@Scope("prototype")
public class TriggerAction extends BaseAction {

	/**
	 * Supplies getTriggerModels() for the first family of handlers; moveUp and moveDown build
	 * their own local CommonHelper instead of using this field.
	 */
	private CommonHelper comHelper = new CommonHelper();

	// Doubles single quotes so a value can be placed inside a quoted SQL literal.
	private static String escapeSql(String value) {
		// Null passes through as null; for example a'b becomes a''b, which the SQL text below
		// wraps in single quotes.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * With optString "0" the page gets a blank FormTrigger for creating a new trigger. Any other
	 * value loads the trigger at the index parameter and turns its stored ids into display names
	 * through DataService queries. Each name goes into its own request attribute, and only when
	 * its id is non-empty. Both paths return the result name "success".
	 */
	public String loadEventInfoPage() {
		FormTrigger formTrigger = null;
		String optString = this.request.getParameter("optString");
		// Fetched before the branch but used only when an existing trigger is loaded.
		List triggerList = this.comHelper.getTriggerModels();
		if ("0".equals(optString)) {
			formTrigger = new FormTrigger();
			this.request.setAttribute("formTrigger", formTrigger);
		} else {
			Integer index = null;
			String indexStr = this.request.getParameter("index");
			if ((indexStr != null) && (indexStr.length() > 0)) {
				index = Integer.valueOf(Integer.parseInt(indexStr));
			}
			// The index is a list position sent by the page, not an id, so it must point inside
			// the current list.
			formTrigger = (FormTrigger) triggerList.get(index.intValue());
			System.out.println(formTrigger);
			DataService dataService = (DataService) MFormContext.getService("DataService");

			String checkPointFlowId = formTrigger.getCheckPointFlowId();
			// The flow name comes from the row with the highest package_tid for this process_did,
			// that is, the newest package of the process.
			if ((checkPointFlowId != null) && (checkPointFlowId.length() > 0)) {
				String sql = "select process_name from wf_tmpl_process where package_tid =(select max(package_tid) from wf_tmpl_process where process_did='"
						+ escapeSql(checkPointFlowId) + "')";
				String checkPointFlowName = (String) dataService.querySqlValue(sql, null, null);

				this.request.setAttribute("checkPointFlowName", checkPointFlowName);
			}
			String checkPointId = formTrigger.getCheckPointId();
			// The activity is looked up inside the package chosen the same way as the flow name
			// above, so checkPointId is resolved within checkPointFlowId and depends on it.
			if ((checkPointId != null) && (checkPointId.length() > 0)) {
				String sql = "select activity_name from wf_tmpl_activity where activity_did='"
						+ escapeSql(checkPointId)
						+ "' and package_tid =" + " (select package_tid from wf_tmpl_process where process_did='"
						+ escapeSql(checkPointFlowId) + "' " + "and package_tid = " + "(select max(package_tid) from wf_tmpl_process where process_did='"
						+ escapeSql(checkPointFlowId) + "'))";

				String checkPointName = (String) dataService.querySqlValue(sql, null, null);
				this.request.setAttribute("checkPointName", checkPointName);
			}
			// Event details are resolved only when eventType is 0; for other types the
			// eventUserNames, eventFlowName, actName and lcmb attributes stay unset.
			int eventType = formTrigger.getEventType();
			if (eventType == 0) {
				String eventUserId = formTrigger.getEventUserId();
				String eventFlowId = formTrigger.getEventFlowId();
				String eventAdid = formTrigger.getEventAdid();
				String eventPdid = formTrigger.getEventPdid();
				// eventUserId holds entries separated by ';', each with the user id before an
				// optional ':'. For example "u1:x;u2:y" queries u1 and then u2, and only users
				// with is_deleted=0 are matched.
				if ((eventUserId != null) && (eventUserId.length() > 0)) {
					String[] userIdsArr = eventUserId.split(";");
					String eventUserNames = "";
					for (String userId : userIdsArr) {
						String id = userId.split(":")[0];

						String sql = "select user_name from mf_org_user where user_id='" + escapeSql(id) + "' and is_deleted=0";

						String userName = (String) dataService.querySqlValue(sql, null, null);
						// The separator '、' is added only after the first name, so a single user
						// yields just that name and two users yield "name1、name2".
						if (eventUserNames.length() > 0) {
							eventUserNames = eventUserNames + "、" + userName;
						} else {
							eventUserNames = eventUserNames + userName;
						}
					}

					this.request.setAttribute("eventUserNames", eventUserNames);
				}
				if ((eventFlowId != null) && (eventFlowId.length() > 0)) {
					String sql = "select process_name from wf_tmpl_process where package_tid =(select max(package_tid) from wf_tmpl_process where process_did='"
							+ escapeSql(eventFlowId) + "')";
					String eventFlowName = (String) dataService.querySqlValue(sql, null, null);

					this.request.setAttribute("eventFlowName", eventFlowName);
				}
				// Unlike the checkpoint activity lookup, this one picks the process row with the
				// latest publish_date rather than the highest package_tid.
				if ((eventAdid != null) && (eventAdid.length() > 0)) {
					String sql = "select activity_name from wf_tmpl_activity where activity_did='"
							+ escapeSql(eventAdid)
							+ "' and package_tid =" + " (select package_tid from wf_tmpl_process where process_did='"
							+ escapeSql(eventFlowId) + "' " + "and publish_date = " + "(select max(publish_date) from wf_tmpl_process where process_did='"
							+ escapeSql(eventFlowId) + "'))";

					String actName = (String) dataService.querySqlValue(sql, null, null);
					this.request.setAttribute("actName", actName);
				}
				// The template name is looked up by c_uuid in mo_doc_template and exposed under
				// the attribute name lcmb.
				if ((eventPdid != null) && (eventPdid.length() > 0)) {
					String sql = "select c_template_name from mo_doc_template where c_uuid='" + escapeSql(eventPdid) + "'";

					String lcmb = (String) dataService.querySqlValue(sql, null, null);
					this.request.setAttribute("lcmb", lcmb);
				}
			}
			String targetFormId = formTrigger.getTargetFormId();
			// The target form's name comes from mf_tmpl_catalog, limited to rows whose m_type is
			// 14.
			if ((targetFormId != null) && (targetFormId.length() > 0)) {
				String sql = "select m_name from mf_tmpl_catalog where m_mid='" + escapeSql(targetFormId) + "' and m_type=14";
				String targetFormName = (String) dataService.querySqlValue(sql, null, null);
				this.request.setAttribute("targetFormName", targetFormName);
			}
			// Rebuilds the dataCopyStr JSON in the layout jsonToList parses. For "add" it is one
			// object holding copyData. For "update" or "addRepeat" it is two objects, condition
			// then copyData. Any other type leaves the string empty.
			String operateType = formTrigger.getOperateType();

			List<DataMapping> conditionCopyList = formTrigger.getConditionCopyList();
			List<DataMapping> copyList = formTrigger.getCopyList();
			StringBuffer strBuffer = new StringBuffer();
			// Each row adds three keys. One mapping from A to B with condition C gives
			// [{"copyData":{"fromData_0":"A","toData_0":"B","tarCondition_0":"C"}}], and this is
			// why the parser divides the key count by 3.
			if (("add".equals(operateType)) && (copyList != null) && (copyList.size() > 0)) {
				strBuffer.append("[{\"copyData\":{");
				for (int i = 0; i < copyList.size(); i++) {
					DataMapping dataMapping = copyList.get(i);
					strBuffer.append("\"fromData_").append(i).append("\":\"").append(dataMapping.getFromId())
							.append("\",\"toData_")
							.append(i).append("\":\"");
					strBuffer.append(dataMapping.getToId()).append("\",\"tarCondition_").append(i).append("\":\"");
					strBuffer.append(dataMapping.getCondition()).append("\",");
				}
				// Removes the comma left after the last entry; the size check above guarantees the
				// loop wrote at least one.
				strBuffer.deleteCharAt(strBuffer.length() - 1);
				strBuffer.append("}}]");
			}

			// Both lists must be non-empty. If either is empty, nothing at all is written for
			// these types, not even the copyData block.
			if ((("update".equals(operateType)) || ("addRepeat".equals(operateType))) && (conditionCopyList != null)
					&& (conditionCopyList.size() > 0) && (copyList != null) && (copyList.size() > 0)) {
				strBuffer.append("[{\"condition\":{");
				for (int i = 0; i < conditionCopyList.size(); i++) {
					DataMapping dataMapping = conditionCopyList.get(i);
					strBuffer.append("\"fromCondition_").append(i).append("\":\"").append(dataMapping.getFromId())
							.append("\",\"toCondition_")
							.append(i).append("\":\"");
					strBuffer.append(dataMapping.getToId()).append("\",");
				}
				// Drops the condition block's trailing comma before closing it and opening
				// copyData, giving [{"condition":{...}},{"copyData":{...}}].
				strBuffer.deleteCharAt(strBuffer.length() - 1);
				strBuffer.append("}},{\"copyData\":{");
				for (int i = 0; i < copyList.size(); i++) {
					DataMapping dataMapping = copyList.get(i);
					strBuffer.append("\"fromData_").append(i).append("\":\"").append(dataMapping.getFromId())
							.append("\",\"toData_")
							.append(i).append("\":\"");
					strBuffer.append(dataMapping.getToId()).append("\",\"tarCondition_").append(i).append("\":\"");
					strBuffer.append(dataMapping.getCondition()).append("\",");
				}
				strBuffer.deleteCharAt(strBuffer.length() - 1);
				strBuffer.append("}}]");
			}
			// Set even when the buffer is empty, so the page always gets a dataCopyStr attribute
			// on this path.
			this.request.setAttribute("dataCopyStr", strBuffer.toString());

			String firstCondition = formTrigger.getFirstCondition();
			String msgContent = formTrigger.getMsgContent();
			// Formula.convertValueToText turns the stored formula values into display text. If the
			// first call throws, neither attribute is set; if only the second throws,
			// firstCondition is still set. Either way the page load goes on.
			try {
				this.request.setAttribute("firstCondition", Formula.convertValueToText(firstCondition));
				this.request.setAttribute("msgContent", Formula.convertValueToText(msgContent));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Runs on both paths; for a new trigger it repeats the earlier setAttribute with the same
		// object.
		this.request.setAttribute("formTrigger", formTrigger);
		return "success";
	}

	/**
	 * Builds a trigger from the posted form fields and appends it to the list. Names must be
	 * unique: a match with any existing trigger's name ends the call with {'result':false} and
	 * adds nothing. On success the list is stored on the model from CommonHelper.getFormModel(),
	 * and the response gives the new trigger's index.
	 */
	public String add() throws IOException {
		List triggerList = this.comHelper.getTriggerModels();
		String name = this.request.getParameter("input001");
		if (triggerList != null) {
			for (Iterator iterator = triggerList.iterator(); iterator.hasNext(); 
					
					
					
					
					
					
					) {
				FormTrigger trigger = (FormTrigger) iterator.next();
				if (trigger.getName().equals(name)) {
					PrintWriter out = this.response.getWriter();
					out.write("{'result':false}");
					return null;
				}
			}
		} else {
			// A null list is replaced by a new one so the trigger can still be appended;
			// setTriggers below puts it into the model.
			triggerList = new ArrayList<FormTrigger>();
		}

		// Each numeric field defaults to 0 when missing or empty. A non-numeric value makes
		// Integer.parseInt throw NumberFormatException.
		String statusStr = this.request.getParameter("radioGroup001");
		int status = 0;
		if ((statusStr != null) && (statusStr.length() > 0)) {
			status = Integer.parseInt(statusStr);
		}
		String eventPointStr = this.request.getParameter("triggerPoint");
		int eventPoint = 0;
		if ((eventPointStr != null) && (eventPointStr.length() > 0)) {
			eventPoint = Integer.parseInt(eventPointStr);
		}
		// Stays empty unless the event-point condition below holds.
		String beforeControl = "";

		String checkPointFlowId = this.request.getParameter("checkPointFlowId");
		String checkPointId = this.request.getParameter("checkPointId");
		String firstCondition = this.request.getParameter("conditionVal");

		String eventTypeStr = this.request.getParameter("comboBox001");
		int eventType = 0;
		if ((eventTypeStr != null) && (eventTypeStr.length() > 0)) {
			eventType = Integer.parseInt(eventTypeStr);
		}
		String startTypeStr = this.request.getParameter("radiogroup002");
		int startType = 0;
		if ((startTypeStr != null) && (startTypeStr.length() > 0)) {
			startType = Integer.parseInt(startTypeStr);
		}
		String eventUserId = this.request.getParameter("eventUserId");
		String eventFlowId = this.request.getParameter("eventFlowId");
		String eventAdid = this.request.getParameter("eventAdid");
		String eventPdid = this.request.getParameter("eventPdid");

		String receiverId = this.request.getParameter("receiverId");
		String receiverName = this.request.getParameter("input003");
		String msgContent = this.request.getParameter("msgContentVal");

		String targetFormId = this.request.getParameter("targetFormId");
		String operateType = this.request.getParameter("comboBox002");
		String dataCopyStr = this.request.getParameter("dataCopyStr");

		// checkBox001 is read only for eventType 2 with operateType "update" at trigger point 1 or
		// 3. For example, eventPoint 2 with the same settings keeps beforeControl as "".
		if ((((eventPoint == 1) && (eventType == 2)) && ("update".equals(operateType)))
				|| (((eventPoint == 3) && (eventType == 2)) && ("update".equals(operateType)))) {
			beforeControl = this.request.getParameter("checkBox001");
		}

		// Both lists start empty and are filled by jsonToList. If no dataCopyStr was posted they
		// stay empty, not null.
		List<DataMapping> conditionCopyList = new ArrayList<DataMapping>();
		List<DataMapping> copyList = new ArrayList<DataMapping>();

		jsonToList(dataCopyStr, conditionCopyList, copyList, operateType);

		FormTrigger trigger = new FormTrigger(name, status, eventPoint, beforeControl, checkPointFlowId, checkPointId, firstCondition, eventType,
				startType, eventUserId, eventFlowId, eventAdid, eventPdid, receiverId, receiverName, msgContent, targetFormId, operateType,
				conditionCopyList, copyList);

		triggerList.add(trigger);

		// Writing the list back makes a list created above visible in the form model.
		CommonHelper.getFormModel().setTriggers(triggerList);
		// The index is size-1 because the trigger was appended last; with two triggers already
		// present the reply is {'result':true,'index':'2'}.
		StringBuffer strBuffer = new StringBuffer("{'result':true,'index':'" + (triggerList.size() - 1) + "'}");
		try {
			this.response.getWriter().write(strBuffer.toString());
			this.response.getWriter().close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Overwrites every field of the trigger at the index parameter with the posted values in
	 * place, so the list and its order do not change. Unlike add, it reads checkBox001 whatever
	 * the event settings and does not compare names. The two mapping lists are replaced by freshly
	 * parsed ones, and the reply echoes the same index.
	 */
	public String edit() {
		List triggerList = this.comHelper.getTriggerModels();
		String indexStr = this.request.getParameter("index");
		Integer index = null;
		if ((indexStr != null) && (indexStr.length() > 0)) {
			index = Integer.valueOf(Integer.parseInt(indexStr));
		}
		// get returns the element the list holds, so the setters below change that stored trigger
		// directly and no setTriggers call is needed.
		FormTrigger trigger = (FormTrigger) triggerList.get(index.intValue());
		String name = this.request.getParameter("input001");
		String statusStr = this.request.getParameter("radioGroup001");
		int status = 0;
		if ((statusStr != null) && (statusStr.length() > 0)) {
			status = Integer.parseInt(statusStr);
		}
		String eventPointStr = this.request.getParameter("triggerPoint");
		int eventPoint = 0;
		if ((eventPointStr != null) && (eventPointStr.length() > 0)) {
			eventPoint = Integer.parseInt(eventPointStr);
		}
		String beforeControl = this.request.getParameter("checkBox001");

		String checkPointFlowId = this.request.getParameter("checkPointFlowId");
		String checkPointId = this.request.getParameter("checkPointId");
		String firstCondition = this.request.getParameter("conditionVal");

		String eventTypeStr = this.request.getParameter("comboBox001");
		int eventType = 0;
		if ((eventTypeStr != null) && (eventTypeStr.length() > 0)) {
			eventType = Integer.parseInt(eventTypeStr);
		}
		String startTypeStr = this.request.getParameter("radiogroup002");
		int startType = 0;
		if ((startTypeStr != null) && (startTypeStr.length() > 0)) {
			startType = Integer.parseInt(startTypeStr);
		}
		String eventUserId = this.request.getParameter("eventUserId");
		String eventFlowId = this.request.getParameter("eventFlowId");
		String eventAdid = this.request.getParameter("eventAdid");
		String eventPdid = this.request.getParameter("eventPdid");

		String receiverId = this.request.getParameter("receiverId");
		String receiverName = this.request.getParameter("input003");
		String msgContent = this.request.getParameter("msgContentVal");

		String targetFormId = this.request.getParameter("targetFormId");

		String operateType = this.request.getParameter("comboBox002");
		String dataCopyStr = this.request.getParameter("dataCopyStr");
		List<DataMapping> conditionCopyList = new ArrayList<DataMapping>();
		List<DataMapping> copyList = new ArrayList<DataMapping>();

		jsonToList(dataCopyStr, conditionCopyList, copyList, operateType);

		trigger.setName(name);
		trigger.setStatus(status);
		trigger.setEventPoint(eventPoint);
		trigger.setBeforeControl(beforeControl);

		trigger.setCheckPointFlowId(checkPointFlowId);
		trigger.setCheckPointId(checkPointId);
		trigger.setFirstCondition(firstCondition);

		trigger.setEventType(eventType);
		trigger.setStartType(startType);
		trigger.setEventUserId(eventUserId);
		trigger.setEventFlowId(eventFlowId);
		trigger.setEventAdid(eventAdid);
		trigger.setEventPdid(eventPdid);

		trigger.setReceiverId(receiverId);
		trigger.setReceiverName(receiverName);
		trigger.setMsgContent(msgContent);

		trigger.setTargetFormId(targetFormId);
		trigger.setOperateType(operateType);
		trigger.setConditionCopyList(conditionCopyList);
		trigger.setCopyList(copyList);

		try {
			this.response.getWriter().write("{'result':true,'index':'" + index + "'}");
			this.response.getWriter().close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Takes the index from a JSON object in the data parameter, for example {"index":"1"}. It
	 * appends a new trigger built from that trigger's values, with the string (复制) added to the
	 * name, and replies with the new last index. A missing or empty data parameter writes nothing
	 * and returns null.
	 */
	public String copyData() {
		List triggerList = this.comHelper.getTriggerModels();
		String data = this.request.getParameter("data");
		FormTrigger formTrigger = null;
		Integer index = null;
		if ((data != null) && (data.length() > 0)) {
			JSONObject jsonObj = JSONObject.fromObject(data);
			String indexStr = jsonObj.getString("index");
			if ((indexStr != null) && (indexStr.length() > 0)) {
				index = Integer.valueOf(Integer.parseInt(indexStr));
			}
			formTrigger = (FormTrigger) triggerList.get(index.intValue());

			String name = formTrigger.getName() + "(复制)";
			int status = formTrigger.getStatus();
			int eventPoint = formTrigger.getEventPoint();

			String beforeControl = formTrigger.getBeforeControl();

			String checkPointFlowId = formTrigger.getCheckPointFlowId();
			String checkPointId = formTrigger.getCheckPointId();
			String firstCondition = formTrigger.getFirstCondition();

			int eventType = formTrigger.getEventType();
			int startType = formTrigger.getStartType();
			String eventUserId = formTrigger.getEventUserId();
			String eventFlowId = formTrigger.getEventFlowId();
			String eventAdid = formTrigger.getEventAdid();
			String eventPdid = formTrigger.getEventPdid();

			String receiverId = formTrigger.getReceiverId();
			String receiverName = formTrigger.getReceiverName();
			String msgContent = formTrigger.getMsgContent();

			String targetFormId = formTrigger.getTargetFormId();
			String operateType = formTrigger.getOperateType();

			// The list references from the original's getters are passed to the constructor as
			// they are.
			List<DataMapping> conditionCopyList = formTrigger.getConditionCopyList();
			List<DataMapping> copyList = formTrigger.getCopyList();
			FormTrigger trigger = new FormTrigger(name, status, eventPoint, beforeControl, checkPointFlowId, checkPointId, firstCondition, eventType,
					startType, eventUserId, eventFlowId, eventAdid, eventPdid, receiverId, receiverName, msgContent, targetFormId, operateType,
					conditionCopyList, copyList);

			triggerList.add(trigger);

			CommonHelper.getFormModel().setTriggers(triggerList);
			StringBuffer strBuffer = new StringBuffer("{'result':true,'index':'" + (triggerList.size() - 1) + "'}");
			try {
				this.response.getWriter().write(strBuffer.toString());
				this.response.getWriter().close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		return null;
	}

	/**
	 * Replies with a script that calls setData on the DataGrid001 component, passing every trigger
	 * serialized by JSONArray.fromObject, which reads bean properties through their getters. A
	 * null or empty list sends []. writeAjaxStart and writeAjaxEnd from BaseAction wrap the call.
	 */
	public void refreshList() {
		List triggerList = this.comHelper.getTriggerModels();

		StringBuffer strBuffer = new StringBuffer();
		strBuffer.append(writeAjaxStart());
		strBuffer.append("Matrix.getMatrixComponentById('DataGrid001').setData(");
		if ((triggerList != null) && (triggerList.size() > 0)) {
			JSONArray jsonArray = new JSONArray();
			jsonArray = JSONArray.fromObject(triggerList);
			strBuffer.append(jsonArray.toString());
		} else {
			strBuffer.append("[]");
		}
		strBuffer.append(");");
		strBuffer.append(writeAjaxEnd());

		try {
			this.response.getWriter().write(strBuffer.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Removes by position: because index is an int, List.remove(int) is chosen and not
	 * remove(Object). Later triggers shift down by one, so indexes the page still holds no longer
	 * match. An absent index does nothing, and no response is written.
	 */
	public void delete() {
		String indexStr = this.request.getParameter("index");
		if (indexStr != null) {
			int index = Integer.parseInt(indexStr);
			List triggerList = this.comHelper.getTriggerModels();
			triggerList.remove(index);
		}
	}

	// "empty_emp" marks an unselected field; pairs where both sides are unselected are skipped.
	private void jsonToList(String dataCopyStr, List<DataMapping> conditionCopyList, List<DataMapping> copyList, String operateType) {
		// Parses the layout built by loadEventInfoPage. For "add" only array element 0 is read, as
		// copyData. For any other operateType, null included, element 0 must hold condition and
		// element 1 must hold copyData.
		if ((dataCopyStr != null) && (dataCopyStr.length() > 0)) {
			JSONArray jsonArray = new JSONArray();
			jsonArray = JSONArray.fromObject(dataCopyStr);
			if ("add".equals(operateType)) {
				JSONObject obj = (JSONObject) jsonArray.get(0);
				JSONObject jsonCopyData = obj.getJSONObject("copyData");
				// Each copy row has three keys, so the key count divided by 3 is the row count; 6
				// keys give rows 0 and 1. Rows are read as 0..n-1, so the keys must be numbered
				// without gaps, or getString throws for the missing key.
				for (int i = 0; i < jsonCopyData.size() / 3; i++) {
					String fromId = jsonCopyData.getString("fromData_" + i);
					String toId = jsonCopyData.getString("toData_" + i);
					String condition = jsonCopyData.getString("tarCondition_" + i);
					// A row is skipped only when both sides are unselected; a row with just one
					// side set is kept with the other side as "empty_emp".
					if (("empty_emp".equals(fromId)) && ("empty_emp".equals(toId))) {
						continue;
					}
					DataMapping dataMapping = new DataMapping(fromId, toId);
					dataMapping.setCondition(condition);
					copyList.add(dataMapping);
				}
			} else {
				JSONObject obj = (JSONObject) jsonArray.get(0);
				JSONObject jsonCondition = obj.getJSONObject("condition");
				// Condition rows have two keys each, so 4 keys give rows 0 and 1.
				for (int i = 0; i < jsonCondition.size() / 2; i++) {
					String fromId = jsonCondition.getString("fromCondition_" + i);
					String toId = jsonCondition.getString("toCondition_" + i);
					// When the condition block holds exactly one row and both sides are empty_emp,
					// that row is kept as a placeholder instead of being skipped. With two or more
					// rows, empty rows are dropped. Keeping the placeholder leaves
					// conditionCopyList non-empty, which loadEventInfoPage requires before it
					// rebuilds the condition and copyData blocks.
					if (("empty_emp".equals(fromId)) && ("empty_emp".equals(toId)) && (jsonCondition.size() / 2 == 1)) {
						DataMapping dataMapping = new DataMapping(fromId, toId);
						conditionCopyList.add(dataMapping);
					} else {
						if (("empty_emp".equals(fromId)) && ("empty_emp".equals(toId))) {
							continue;
						}
						DataMapping dataMapping = new DataMapping(fromId, toId);
						conditionCopyList.add(dataMapping);
					}
				}

				// Payloads that are not "add" must include this second element holding copyData.
				obj = (JSONObject) jsonArray.get(1);
				JSONObject jsonCopyData = obj.getJSONObject("copyData");
				for (int i = 0; i < jsonCopyData.size() / 3; i++) {
					String fromId = jsonCopyData.getString("fromData_" + i);
					String toId = jsonCopyData.getString("toData_" + i);
					String condition = jsonCopyData.getString("tarCondition_" + i);
					if (("empty_emp".equals(fromId)) && ("empty_emp".equals(toId))) {
						continue;
					}
					DataMapping dataMapping = new DataMapping(fromId, toId);
					dataMapping.setCondition(condition);
					copyList.add(dataMapping);
				}
			}
		}
	}

	/**
	 * Swaps the trigger at index with the one before it in the getTriggerModels list and writes no
	 * response. index must be 1 or more: without the parameter it defaults to 0, and get(-1)
	 * throws.
	 */
	public void moveUp() {
		String indexStr = this.request.getParameter("index");
		int index = 0;
		if (indexStr != null) {
			index = Integer.parseInt(indexStr);
		}
		CommonHelper comHelper = new CommonHelper();
		List triggerList = comHelper.getTriggerModels();

		FormTrigger trigger = (FormTrigger) triggerList.get(index);
		FormTrigger preTrigger = (FormTrigger) triggerList.get(index - 1);
		// Both elements are read before either set call, so neither is lost; [A,B,C] with index 2
		// becomes [A,C,B].
		triggerList.set(index - 1, trigger);
		triggerList.set(index, preTrigger);
	}

	/**
	 * Mirror of moveUp that swaps index with index+1, so index must be below size-1; [A,B,C] with
	 * index 0 becomes [B,A,C].
	 */
	public void moveDown() {
		String indexStr = this.request.getParameter("index");
		int index = 0;
		if (indexStr != null) {
			index = Integer.parseInt(indexStr);
		}
		CommonHelper comHelper = new CommonHelper();
		List triggerList = comHelper.getTriggerModels();

		FormTrigger trigger = (FormTrigger) triggerList.get(index);
		FormTrigger nextTrigger = (FormTrigger) triggerList.get(index + 1);
		triggerList.set(index + 1, trigger);
		triggerList.set(index, nextTrigger);
	}

	/**
	 * Writes {"total":"","rows":[...]}, where total is always an empty string and rows holds the
	 * triggers serialized from the session list, or [] when there are none. getH5TriggerList never
	 * returns null, so here the check only tells an empty list from a filled one.
	 */
	public void loadTriggerList() {
		List<FormTrigger> triggerList = getH5TriggerList();
		StringBuffer str = new StringBuffer();
		str.append("{");
		str.append("\"total\":");
		str.append("\"\"");
		str.append(",");
		str.append("\"rows\":");
		if ((triggerList != null) && (triggerList.size() > 0)) {
			JSONArray jsonArray = new JSONArray();
			jsonArray = JSONArray.fromObject(triggerList);
			str.append(jsonArray.toString());
		} else {
			str.append("[]");
		}
		str.append("}");
		PrintWriter out = null;
		try {
			out = this.response.getWriter();
			out.write(str.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same swap as moveUp, but on the list from getH5TriggerList, followed by {'result':true}. No
	 * setTriggers call follows, so the change takes effect only in that returned list.
	 */
	public void moveUpTrigger() {
		String indexStr = this.request.getParameter("index");
		int index = 0;
		if (indexStr != null) {
			index = Integer.parseInt(indexStr);
		}
		List<FormTrigger> triggerList = getH5TriggerList();

		FormTrigger trigger = triggerList.get(index);
		FormTrigger preTrigger = triggerList.get(index - 1);
		triggerList.set(index - 1, trigger);
		triggerList.set(index, preTrigger);
		try {
			this.response.getWriter().write("{'result':true}");
			this.response.getWriter().close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same swap as moveDown on the session list; index must be below size-1 and the reply is
	 * {'result':true}.
	 */
	public void moveDownTrigger() {
		String indexStr = this.request.getParameter("index");
		int index = 0;
		if (indexStr != null) {
			index = Integer.parseInt(indexStr);
		}
		List<FormTrigger> triggerList = getH5TriggerList();

		FormTrigger trigger = triggerList.get(index);
		FormTrigger nextTrigger = triggerList.get(index + 1);
		triggerList.set(index + 1, trigger);
		triggerList.set(index, nextTrigger);
		try {
			this.response.getWriter().write("{'result':true}");
			this.response.getWriter().close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Position-based removal like delete, but on the session list. It replies {'result':true} even
	 * when no index was sent and nothing was removed.
	 */
	public void delTrigger() {
		String indexStr = this.request.getParameter("index");
		if (indexStr != null) {
			int index = Integer.parseInt(indexStr);
			List<FormTrigger> triggerList = getH5TriggerList();
			triggerList.remove(index);
		}
		try {
			this.response.getWriter().write("{'result':true}");
			this.response.getWriter().close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Does the same lookups and dataCopyStr building as loadEventInfoPage, but reads the trigger
	 * from getH5TriggerList and returns "triggerSet". A new trigger is created with eventType set
	 * to 2, and no debug print is made.
	 */
	public String loadTriggerSet() {
		FormTrigger formTrigger = null;
		String optString = this.request.getParameter("optString");

		// Called before the branch, so an empty model list is replaced by a registered new list
		// even when only a blank trigger is shown.
		List<FormTrigger> triggerList = getH5TriggerList();
		if ("0".equals(optString)) {
			formTrigger = new FormTrigger();
			formTrigger.setEventType(2);
			this.request.setAttribute("formTrigger", formTrigger);
		} else {
			Integer index = null;
			String indexStr = this.request.getParameter("index");
			if ((indexStr != null) && (indexStr.length() > 0)) {
				index = Integer.valueOf(Integer.parseInt(indexStr));
			}
			formTrigger = triggerList.get(index.intValue());
			DataService dataService = (DataService) MFormContext.getService("DataService");

			String checkPointFlowId = formTrigger.getCheckPointFlowId();
			if ((checkPointFlowId != null) && (checkPointFlowId.length() > 0)) {
				String sql = "select process_name from wf_tmpl_process where package_tid =(select max(package_tid) from wf_tmpl_process where process_did='"
						+ escapeSql(checkPointFlowId) + "')";
				String checkPointFlowName = (String) dataService.querySqlValue(sql, null, null);

				this.request.setAttribute("checkPointFlowName", checkPointFlowName);
			}
			String checkPointId = formTrigger.getCheckPointId();
			// Resolved within the newest package of checkPointFlowId, as in loadEventInfoPage.
			if ((checkPointId != null) && (checkPointId.length() > 0)) {
				String sql = "select activity_name from wf_tmpl_activity where activity_did='"
						+ escapeSql(checkPointId)
						+ "' and package_tid =" + " (select package_tid from wf_tmpl_process where process_did='"
						+ escapeSql(checkPointFlowId) + "' " + "and package_tid = " + "(select max(package_tid) from wf_tmpl_process where process_did='"
						+ escapeSql(checkPointFlowId) + "'))";

				String checkPointName = (String) dataService.querySqlValue(sql, null, null);
				this.request.setAttribute("checkPointName", checkPointName);
			}

			int eventType = formTrigger.getEventType();
			if (eventType == 0) {
				String eventUserId = formTrigger.getEventUserId();
				String eventFlowId = formTrigger.getEventFlowId();
				String eventAdid = formTrigger.getEventAdid();
				String eventPdid = formTrigger.getEventPdid();
				// Entries are split on ';' and then on ':', and the names are joined with '、', as
				// in loadEventInfoPage.
				if ((eventUserId != null) && (eventUserId.length() > 0)) {
					String[] userIdsArr = eventUserId.split(";");
					String eventUserNames = "";
					for (String userId : userIdsArr) {
						String id = userId.split(":")[0];

						String sql = "select user_name from mf_org_user where user_id='" + escapeSql(id) + "' and is_deleted=0";

						String userName = (String) dataService.querySqlValue(sql, null, null);
						if (eventUserNames.length() > 0) {
							eventUserNames = eventUserNames + "、" + userName;
						} else {
							eventUserNames = eventUserNames + userName;
						}
					}

					this.request.setAttribute("eventUserNames", eventUserNames);
				}
				if ((eventFlowId != null) && (eventFlowId.length() > 0)) {
					String sql = "select process_name from wf_tmpl_process where package_tid =(select max(package_tid) from wf_tmpl_process where process_did='"
							+ escapeSql(eventFlowId) + "')";
					String eventFlowName = (String) dataService.querySqlValue(sql, null, null);

					this.request.setAttribute("eventFlowName", eventFlowName);
				}
				if ((eventAdid != null) && (eventAdid.length() > 0)) {
					// Picks the process row by the latest publish_date, not by the highest
					// package_tid.
					String sql = "select activity_name from wf_tmpl_activity where activity_did='"
							+ escapeSql(eventAdid)
							+ "' and package_tid =" + " (select package_tid from wf_tmpl_process where process_did='"
							+ escapeSql(eventFlowId) + "' " + "and publish_date = " + "(select max(publish_date) from wf_tmpl_process where process_did='"
							+ escapeSql(eventFlowId) + "'))";

					String actName = (String) dataService.querySqlValue(sql, null, null);
					this.request.setAttribute("actName", actName);
				}
				if ((eventPdid != null) && (eventPdid.length() > 0)) {
					String sql = "select c_template_name from mo_doc_template where c_uuid='" + escapeSql(eventPdid) + "'";

					String lcmb = (String) dataService.querySqlValue(sql, null, null);
					this.request.setAttribute("lcmb", lcmb);
				}
			}
			String targetFormId = formTrigger.getTargetFormId();
			if ((targetFormId != null) && (targetFormId.length() > 0)) {
				String sql = "select m_name from mf_tmpl_catalog where m_mid='" + escapeSql(targetFormId) + "' and m_type=14";
				String targetFormName = (String) dataService.querySqlValue(sql, null, null);
				this.request.setAttribute("targetFormName", targetFormName);
			}
			String operateType = formTrigger.getOperateType();

			List<DataMapping> conditionCopyList = formTrigger.getConditionCopyList();
			List<DataMapping> copyList = formTrigger.getCopyList();
			StringBuffer strBuffer = new StringBuffer();
			// The string built here is read back by h5JsonToList when the page posts it to
			// addTrigger or editTrigger.
			if (("add".equals(operateType)) && (copyList != null) && (copyList.size() > 0)) {
				strBuffer.append("[{\"copyData\":{");
				for (int i = 0; i < copyList.size(); i++) {
					DataMapping dataMapping = copyList.get(i);
					strBuffer.append("\"fromData_").append(i).append("\":\"").append(dataMapping.getFromId())
							.append("\",\"toData_")
							.append(i).append("\":\"");
					strBuffer.append(dataMapping.getToId()).append("\",\"tarCondition_").append(i).append("\":\"");
					strBuffer.append(dataMapping.getCondition()).append("\",");
				}
				strBuffer.deleteCharAt(strBuffer.length() - 1);
				strBuffer.append("}}]");
			}

			// Written only when both the condition and copy lists are non-empty; otherwise
			// dataCopyStr stays "" for update-style triggers.
			if ((("update".equals(operateType)) || ("addRepeat".equals(operateType))) && (conditionCopyList != null)
					&& (conditionCopyList.size() > 0) && (copyList != null) && (copyList.size() > 0)) {
				strBuffer.append("[{\"condition\":{");
				for (int i = 0; i < conditionCopyList.size(); i++) {
					DataMapping dataMapping = conditionCopyList.get(i);
					strBuffer.append("\"fromCondition_").append(i).append("\":\"").append(dataMapping.getFromId())
							.append("\",\"toCondition_")
							.append(i).append("\":\"");
					strBuffer.append(dataMapping.getToId()).append("\",");
				}
				strBuffer.deleteCharAt(strBuffer.length() - 1);
				strBuffer.append("}},{\"copyData\":{");
				for (int i = 0; i < copyList.size(); i++) {
					DataMapping dataMapping = copyList.get(i);
					strBuffer.append("\"fromData_").append(i).append("\":\"").append(dataMapping.getFromId())
							.append("\",\"toData_")
							.append(i).append("\":\"");
					strBuffer.append(dataMapping.getToId()).append("\",\"tarCondition_").append(i).append("\":\"");
					strBuffer.append(dataMapping.getCondition()).append("\",");
				}
				strBuffer.deleteCharAt(strBuffer.length() - 1);
				strBuffer.append("}}]");
			}
			this.request.setAttribute("dataCopyStr", strBuffer.toString());

			String firstCondition = formTrigger.getFirstCondition();
			String msgContent = formTrigger.getMsgContent();
			// A failing conversion skips the attributes that come after it but does not stop the
			// page load.
			try {
				this.request.setAttribute("firstCondition", Formula.convertValueToText(firstCondition));
				this.request.setAttribute("msgContent", Formula.convertValueToText(msgContent));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		this.request.setAttribute("formTrigger", formTrigger);
		return "triggerSet";
	}

	/**
	 * Works like add, but on the session list, and parses the mappings with h5JsonToList. The null
	 * check always passes because getH5TriggerList never returns null; a clashing name still
	 * replies {'result':false} and adds nothing.
	 */
	public String addTrigger() throws IOException {
		List<FormTrigger> triggerList = getH5TriggerList();
		String name = this.request.getParameter("input001");
		if (triggerList != null) {
			for (Iterator iterator = triggerList.iterator(); iterator.hasNext(); 
					
					
					
					
					
					
					) {
				FormTrigger trigger = (FormTrigger) iterator.next();
				if (trigger.getName().equals(name)) {
					PrintWriter out = this.response.getWriter();
					out.write("{'result':false}");
					return null;
				}
			}
		} else {
			triggerList = new ArrayList<FormTrigger>();
		}

		String statusStr = this.request.getParameter("radioGroup001");
		int status = 0;
		if ((statusStr != null) && (statusStr.length() > 0)) {
			status = Integer.parseInt(statusStr);
		}
		String eventPointStr = this.request.getParameter("triggerPoint");
		int eventPoint = 0;
		if ((eventPointStr != null) && (eventPointStr.length() > 0)) {
			eventPoint = Integer.parseInt(eventPointStr);
		}
		String beforeControl = "";

		String checkPointFlowId = this.request.getParameter("checkPointFlowId");
		String checkPointId = this.request.getParameter("checkPointId");
		String firstCondition = this.request.getParameter("conditionVal");

		String eventTypeStr = this.request.getParameter("comboBox001");
		int eventType = 0;
		if ((eventTypeStr != null) && (eventTypeStr.length() > 0)) {
			eventType = Integer.parseInt(eventTypeStr);
		}
		String startTypeStr = this.request.getParameter("radiogroup002");
		int startType = 0;
		if ((startTypeStr != null) && (startTypeStr.length() > 0)) {
			startType = Integer.parseInt(startTypeStr);
		}
		String eventUserId = this.request.getParameter("eventUserId");
		String eventFlowId = this.request.getParameter("eventFlowId");
		String eventAdid = this.request.getParameter("eventAdid");
		String eventPdid = this.request.getParameter("eventPdid");

		String receiverId = this.request.getParameter("receiverId");
		String receiverName = this.request.getParameter("input003");
		String msgContent = this.request.getParameter("msgContentVal");

		String targetFormId = this.request.getParameter("targetFormId");
		String operateType = this.request.getParameter("comboBox002");
		String dataCopyStr = this.request.getParameter("dataCopyStr");

		if ((((eventPoint == 1) && (eventType == 2)) && ("update".equals(operateType)))
				|| (((eventPoint == 3) && (eventType == 2)) && ("update".equals(operateType)))) {
			beforeControl = this.request.getParameter("checkBox001");
		}

		List<DataMapping> conditionCopyList = new ArrayList<DataMapping>();
		List<DataMapping> copyList = new ArrayList<DataMapping>();

		h5JsonToList(dataCopyStr, conditionCopyList, copyList, operateType);

		FormTrigger trigger = new FormTrigger(name, status, eventPoint, beforeControl, checkPointFlowId, checkPointId, firstCondition, eventType,
				startType, eventUserId, eventFlowId, eventAdid, eventPdid, receiverId, receiverName, msgContent, targetFormId, operateType,
				conditionCopyList, copyList);

		triggerList.add(trigger);
		// Stored on the FormModel under the same session attribute that getH5TriggerList reads.
		FormModel formModel = (FormModel) SessionContextHolder.getRequest().getSession().getAttribute(ActionConstants.FORM_MODEL);
		formModel.setTriggers(triggerList);

		StringBuffer strBuffer = new StringBuffer("{'result':true,'index':'" + (triggerList.size() - 1) + "'}");
		try {
			this.response.getWriter().write(strBuffer.toString());
			this.response.getWriter().close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Edits the trigger at index in place. The duplicate-name check runs only when the posted name
	 * input001 differs from triggerName, so a trigger may keep its own name. A clash replies
	 * {'result':false} and changes nothing. As in edit, checkBox001 is read whatever the event
	 * settings.
	 */
	public String editTrigger() {
		List<FormTrigger> triggerList = getH5TriggerList();
		String name = this.request.getParameter("input001");
		String triggerName = this.request.getParameter("triggerName");
		// input001 must be present, because equals is called on it.
		if ((!name.equals(triggerName)) && (triggerList != null)) {
			for (Iterator iterator = triggerList.iterator(); iterator.hasNext(); 
					
					
					
					
					
					
					) {
				FormTrigger trigger = (FormTrigger) iterator.next();
				if (trigger.getName().equals(name)) {
					PrintWriter out = null;
					try {
						out = this.response.getWriter();
					} catch (IOException e) {
						e.printStackTrace();
					}
					out.write("{'result':false}");
					return null;
				}
			}
		}

		String indexStr = this.request.getParameter("index");
		Integer index = null;
		if ((indexStr != null) && (indexStr.length() > 0)) {
			index = Integer.valueOf(Integer.parseInt(indexStr));
		}
		// The stored object itself is changed by the setters below, so its position and the list
		// order stay the same.
		FormTrigger trigger = triggerList.get(index.intValue());

		String statusStr = this.request.getParameter("radioGroup001");
		int status = 0;
		if ((statusStr != null) && (statusStr.length() > 0)) {
			status = Integer.parseInt(statusStr);
		}
		String eventPointStr = this.request.getParameter("triggerPoint");
		int eventPoint = 0;
		if ((eventPointStr != null) && (eventPointStr.length() > 0)) {
			eventPoint = Integer.parseInt(eventPointStr);
		}
		String beforeControl = this.request.getParameter("checkBox001");

		String checkPointFlowId = this.request.getParameter("checkPointFlowId");
		String checkPointId = this.request.getParameter("checkPointId");
		String firstCondition = this.request.getParameter("conditionVal");

		String eventTypeStr = this.request.getParameter("comboBox001");
		int eventType = 0;
		if ((eventTypeStr != null) && (eventTypeStr.length() > 0)) {
			eventType = Integer.parseInt(eventTypeStr);
		}
		String startTypeStr = this.request.getParameter("radiogroup002");
		int startType = 0;
		if ((startTypeStr != null) && (startTypeStr.length() > 0)) {
			startType = Integer.parseInt(startTypeStr);
		}
		String eventUserId = this.request.getParameter("eventUserId");
		String eventFlowId = this.request.getParameter("eventFlowId");
		String eventAdid = this.request.getParameter("eventAdid");
		String eventPdid = this.request.getParameter("eventPdid");

		String receiverId = this.request.getParameter("receiverId");
		String receiverName = this.request.getParameter("input003");
		String msgContent = this.request.getParameter("msgContentVal");

		String targetFormId = this.request.getParameter("targetFormId");

		String operateType = this.request.getParameter("comboBox002");
		String dataCopyStr = this.request.getParameter("dataCopyStr");
		List<DataMapping> conditionCopyList = new ArrayList<DataMapping>();
		List<DataMapping> copyList = new ArrayList<DataMapping>();

		// Empty strings mark unselected fields here; empty_emp values would be kept as real ids.
		h5JsonToList(dataCopyStr, conditionCopyList, copyList, operateType);

		trigger.setName(name);
		trigger.setStatus(status);
		trigger.setEventPoint(eventPoint);
		trigger.setBeforeControl(beforeControl);

		trigger.setCheckPointFlowId(checkPointFlowId);
		trigger.setCheckPointId(checkPointId);
		trigger.setFirstCondition(firstCondition);

		trigger.setEventType(eventType);
		trigger.setStartType(startType);
		trigger.setEventUserId(eventUserId);
		trigger.setEventFlowId(eventFlowId);
		trigger.setEventAdid(eventAdid);
		trigger.setEventPdid(eventPdid);

		trigger.setReceiverId(receiverId);
		trigger.setReceiverName(receiverName);
		trigger.setMsgContent(msgContent);

		trigger.setTargetFormId(targetFormId);
		trigger.setOperateType(operateType);
		trigger.setConditionCopyList(conditionCopyList);
		trigger.setCopyList(copyList);

		try {
			this.response.getWriter().write("{'result':true,'index':'" + index + "'}");
			this.response.getWriter().close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Duplicates the trigger at the index parameter with (复制) added to its name, appends it, and
	 * replies with the new last index. Unlike copyData, the index comes straight from a request
	 * parameter. The list is read through getH5TriggerList and stored back through
	 * CommonHelper.getFormModel().
	 */
	public String copyTrigger() {
		List<FormTrigger> triggerList = getH5TriggerList();
		FormTrigger formTrigger = null;
		Integer index = null;
		String indexStr = this.request.getParameter("index");
		if ((indexStr != null) && (indexStr.length() > 0)) {
			index = Integer.valueOf(Integer.parseInt(indexStr));
		}
		formTrigger = triggerList.get(index.intValue());

		String name = formTrigger.getName() + "(复制)";
		int status = formTrigger.getStatus();
		int eventPoint = formTrigger.getEventPoint();

		String beforeControl = formTrigger.getBeforeControl();

		String checkPointFlowId = formTrigger.getCheckPointFlowId();
		String checkPointId = formTrigger.getCheckPointId();
		String firstCondition = formTrigger.getFirstCondition();

		int eventType = formTrigger.getEventType();
		int startType = formTrigger.getStartType();
		String eventUserId = formTrigger.getEventUserId();
		String eventFlowId = formTrigger.getEventFlowId();
		String eventAdid = formTrigger.getEventAdid();
		String eventPdid = formTrigger.getEventPdid();

		String receiverId = formTrigger.getReceiverId();
		String receiverName = formTrigger.getReceiverName();
		String msgContent = formTrigger.getMsgContent();

		String targetFormId = formTrigger.getTargetFormId();
		String operateType = formTrigger.getOperateType();

		List<DataMapping> conditionCopyList = formTrigger.getConditionCopyList();
		List<DataMapping> copyList = formTrigger.getCopyList();
		FormTrigger trigger = new FormTrigger(name, status, eventPoint, beforeControl, checkPointFlowId, checkPointId, firstCondition, eventType,
				startType, eventUserId, eventFlowId, eventAdid, eventPdid, receiverId, receiverName, msgContent, targetFormId, operateType,
				conditionCopyList, copyList);

		triggerList.add(trigger);

		CommonHelper.getFormModel().setTriggers(triggerList);
		StringBuffer strBuffer = new StringBuffer("{'result':true,'index':'" + (triggerList.size() - 1) + "'}");
		try {
			this.response.getWriter().write(strBuffer.toString());
			this.response.getWriter().close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	// Same as jsonToList, but an unselected field arrives as an empty string.
	private void h5JsonToList(String dataCopyStr, List<DataMapping> conditionCopyList, List<DataMapping> copyList, String operateType) {
		// Follows the same payload layout and key counting as jsonToList: three keys per copy row
		// and two per condition row.
		if ((dataCopyStr != null) && (dataCopyStr.length() > 0)) {
			JSONArray jsonArray = new JSONArray();
			jsonArray = JSONArray.fromObject(dataCopyStr);
			if ("add".equals(operateType)) {
				JSONObject obj = (JSONObject) jsonArray.get(0);
				JSONObject jsonCopyData = obj.getJSONObject("copyData");
				for (int i = 0; i < jsonCopyData.size() / 3; i++) {
					String fromId = jsonCopyData.getString("fromData_" + i);
					String toId = jsonCopyData.getString("toData_" + i);
					String condition = jsonCopyData.getString("tarCondition_" + i);
					if (("".equals(fromId)) && ("".equals(toId))) {
						continue;
					}
					DataMapping dataMapping = new DataMapping(fromId, toId);
					dataMapping.setCondition(condition);
					copyList.add(dataMapping);
				}
			} else {
				JSONObject obj = (JSONObject) jsonArray.get(0);
				JSONObject jsonCondition = obj.getJSONObject("condition");
				for (int i = 0; i < jsonCondition.size() / 2; i++) {
					String fromId = jsonCondition.getString("fromCondition_" + i);
					String toId = jsonCondition.getString("toCondition_" + i);
					// A single empty condition row is kept as a placeholder, so an update-style
					// trigger saved without conditions still has one condition entry and can be
					// rebuilt by loadTriggerSet.
					if (("".equals(fromId)) && ("".equals(toId)) && (jsonCondition.size() / 2 == 1)) {
						DataMapping dataMapping = new DataMapping(fromId, toId);
						conditionCopyList.add(dataMapping);
					} else {
						if (("".equals(fromId)) && ("".equals(toId))) {
							continue;
						}
						DataMapping dataMapping = new DataMapping(fromId, toId);
						conditionCopyList.add(dataMapping);
					}
				}

				// Payloads that are not "add" must carry this second element with copyData.
				obj = (JSONObject) jsonArray.get(1);
				JSONObject jsonCopyData = obj.getJSONObject("copyData");
				for (int i = 0; i < jsonCopyData.size() / 3; i++) {
					String fromId = jsonCopyData.getString("fromData_" + i);
					String toId = jsonCopyData.getString("toData_" + i);
					String condition = jsonCopyData.getString("tarCondition_" + i);
					if (("".equals(fromId)) && ("".equals(toId))) {
						continue;
					}
					DataMapping dataMapping = new DataMapping(fromId, toId);
					dataMapping.setCondition(condition);
					copyList.add(dataMapping);
				}
			}
		}
	}

	/**
	 * Returns the trigger list of the FormModel stored in the current session under
	 * ActionConstants.FORM_MODEL. A null or empty list is replaced by a new ArrayList that is
	 * registered on the model through setTriggers, so appending to the returned list reaches the
	 * model. The session must hold a FormModel, since the cast and getTriggers are applied without
	 * a check.
	 */
	public List<FormTrigger> getH5TriggerList() {
		FormModel formModel = (FormModel) SessionContextHolder.getRequest().getSession().getAttribute(ActionConstants.FORM_MODEL);
		List<FormTrigger> triggerList = formModel.getTriggers();
		if ((triggerList != null) && (triggerList.size() > 0)) {
			return triggerList;
		}
		// An existing empty list is replaced too, not just a null one.
		triggerList = new ArrayList<FormTrigger>();
		formModel.setTriggers(triggerList);
		return triggerList;
	}
}
