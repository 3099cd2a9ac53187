/*
 * Saves a trademark archive record with its applicant and priority child rows, starts or advances
 * a workflow process for it, writes a comment row, and messages the users who hold the resulting
 * open tasks. saveOrUpdateArchiveInfo is shared by createProcessIns and submitTask. It clears the
 * child rows of an edited record, saves the parent, then links each child to the parent through
 * mBizId. Both workflow methods read ids from the current faces request, use an execution service
 * kept in the session, and end by calling sendMessage. The static helpers build a SQL condition
 * for a user's assignments and build department rows. Most methods fetch services from
 * MFormContext per call, so they need an active form request.
 */
package com.gallarel.office.trademark.service;

import com.gallarel.api.MFExecutionService;
import com.gallarel.api.data.ReadWriteContainer;
import com.gallarel.api.identity.IdentityStore;
import com.gallarel.api.identity.MFRole;
import com.gallarel.api.identity.MFUser;
import com.gallarel.api.instance.task.Task;
import com.gallarel.app.api.BizException;
import com.gallarel.client.foundation.common.helper.CommonServiceHelper;
import com.gallarel.client.foundation.message.MessageHelper;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.commonservice.process.humantask.HumanTaskMgr;
import com.gallarel.engine.foundation.MFFoundationException;
import com.gallarel.engine.foundation.organization.OrganizationDAO;
import com.gallarel.engine.util.CommonUtil;
import com.gallarel.extention.DBHelper;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.util.DataObjectHelper;
import com.gallarel.office.common.FlowMessageHelper;

import commonj.sdo.DataObject;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.matrix.faces.context.MFacesContext;
import javax.servlet.http.HttpServletRequest;

/**
 * Service for archive mgr.
 */
public class ArchiveManagerService {

	/**
	 * Save applicant info.
	 * 
	 * @param entityName,申请人信息
	 * @param obj，
	 *            申请人父表
	 * @throws Throwable
	 */
	public void saveOrUpdateArchiveInfo(String entityName, DataObject obj, List applyList, List priorityList)
			throws Throwable {
		DataService dataService = (DataService) MFormContext.getService("DataService");

		// 获取uuid
		String archiveId = MFormContext.getParameter("uuid");
		// A non-blank uuid parameter means an existing record is being edited: its applicant and
		// priority rows are deleted first, so the lists passed in replace them instead of being
		// added to them.
		if (archiveId != null && archiveId.trim().length() > 0) {
			// 删除申请人信息
			String deletehql_apply = "delete from archivemgr.applicantinfo where mBizId='" + escapeSql(archiveId) + "'";
			dataService.executeDelete(deletehql_apply, null);

			// 删除优先权信息
			String deletehql_priority = "delete from archivemgr.priorityinfo where mBizId='" + escapeSql(archiveId) + "'";
			dataService.executeDelete(deletehql_priority, null);
		}

		// 存储商标信息
		if (obj != null) {
			// The parent is saved before its uuid is read below; when no uuid parameter is
			// present, obj must not be null, or getString throws a NullPointerException.
			dataService.saveOrUpdate(obj);
		}

		String mBizId;

		// 获取uuid
		if (archiveId != null && archiveId.trim().length() > 0) {
			// The request uuid wins over the object's own uuid, so an edited record keeps its
			// existing key for the child rows.
			mBizId = archiveId;
		} else {
			mBizId = obj.getString("uuid");
		}

		// 存储优先权
		if (priorityList != null && priorityList.size() > 0) {
			for (int i = 0; i < priorityList.size(); i++) {
				DataObject priority = (DataObject) priorityList.get(i);
				// Each child is tied to the parent through mBizId before saving; together with the
				// deletes above, this re-inserts the full child set on every save.
				priority.set("mBizId", mBizId);
				dataService.saveOrUpdate(priority);
			}
		}

		// 存储申请人信息
		if (applyList != null && applyList.size() > 0) {
			for (int i = 0; i < applyList.size(); i++) {
				DataObject apply = (DataObject) applyList.get(i);
				apply.set("mBizId", mBizId);
				dataService.saveOrUpdate(apply);
			}
		}

	}

	/**
	 * Delete applicant info.
	 * 
	 * @param saveList
	 */
	public void delete(List saveList) {
		DataService dataService = (DataService) MFormContext.getService("DataService");
		// A null or empty list does nothing. For each record, three deletes run in order:
		// applicant rows, priority rows, then the ArchiveInfo row whose uuid matches.
		if (saveList != null && saveList.size() > 0) {
			for (int i = 0; i < saveList.size(); i++) {
				DataObject obj = (DataObject) saveList.get(i);
				String uuid = obj.getString("uuid");

				// 删除申请人信息
				String deletehql_apply = "delete from archivemgr.applicantinfo where mBizId='" + escapeSql(uuid) + "'";
				dataService.executeDelete(deletehql_apply, null);

				// 删除优先权信息
				String deletehql_priority = "delete from archivemgr.priorityinfo where mBizId='" + escapeSql(uuid) + "'";
				dataService.executeDelete(deletehql_priority, null);

				// 删除商标概要信息
				String deletehql = "delete from archivemgr.ArchiveInfo where uuid='" + escapeSql(uuid) + "'";
				dataService.executeDelete(deletehql, null);
			}
		}
	}

	/**
	 * Create and start the process instance
	 * 
	 * @throws BizException
	 */
	public void createProcessIns(String entityName, DataObject obj, List applyList, List priorityList)
			throws BizException {
		// set the Serial 
		String seqId = MFormContext.getExecutionService().getNextSeqId("serialNumber");

		// System the time
		Date date = new Date();

		// The fields are filled before saving so they are stored with the record. wfjh takes the
		// new serial number, gfjx and jhwcr take the same instant, and lx is 1 here, while
		// submitTask later sets it to 2.
		try {

			// set the date & time
			
			obj.set("wfjh", seqId);
			obj.set("bar", "user003");
			obj.set("fzbar", "testuser1");
			obj.set("hcr", "testuser2");
			obj.set("gfjx", new Timestamp(date.getTime()));
			obj.set("dqrwxss", "20");
			obj.set("lx", 1);
			obj.set("jhwcr", new Timestamp(date.getTime()));

			// Save the data
			saveOrUpdateArchiveInfo(entityName, obj, applyList, priorityList);

		} catch (Throwable e1) {
			e1.printStackTrace();
			// Any failure while saving is wrapped in a RuntimeException, which ends the method
			// before a process instance is created.
			throw new RuntimeException(e1);
		}

		// Create and start the process istance
		MFExecutionService service = getExecutionService();

		String inx = null;
		MFacesContext context = MFacesContext
				.getCurrentInstance();
		service.getMFUser();
		Map paramMap = context.getExternalContext().getRequestParameterMap();
		String pdid = (String) paramMap.get("pdid");
		String ptid = (String) paramMap.get("ptid");
		// inx stays null when the entity type has no uuid property, and then mBizId in the process
		// input is set to null.
		if (obj.getType().getProperty("uuid") != null) {
			inx = obj.getString("uuid");
		}

		// The input container comes from the process definition pdid. mTitle and mBizId are set
		// only when that definition declares those members.
		ReadWriteContainer input = service.getProcessInContainer(pdid);
		if (input.getMemberNames().contains("mTitle")) {
			input.setString("mTitle", "测试流程发起商标");
		}
		if (input.getMemberNames().contains("mBizId")) {
			input.setString("mBizId", inx);
		}
		// 测试流程用
		input.setString("bar", "402881e555474c680155478d55130005");
		input.setString("hcr", "402881e555474c680155478df4f90006");
		String actor = (String) paramMap.get("potentialOwners");
		String transition = (String) paramMap.get("transitions");
		String piid = null;
		piid = service.createAndStartProcessInstance(pdid, input);
		// With isStart true, sendMessage notifies the holders of the new instance's tasks whose
		// status is 1 or 2.
		sendMessage(true, piid, null, "商标注册申请" + seqId, "商标注册申请" + seqId);

		/*
		 * 日志处理
		 */
		// 构造查询。。。
		String queryStr = "process_ins_id ='" + piid + "' and status = 3";
		// The first status-3 task of the new instance supplies aiid and adid for the start
		// comment; if the query returns no task, get(0) throws.
		List tasks = service.queryTasks(queryStr, null, false);
		String aiid = ((Task) tasks.get(0)).getAiid();
		String adid = ((Task) tasks.get(0)).getAdid();

		/***********将审核内容存入到审核表中*****************************/
		DataObject commentObj = DataObjectHelper
				.getDataObjectOfEntity("foundation.flow.Comment");
		commentObj.set("adid", adid);
		commentObj.set("activityName", "发起");

		commentObj.set("createdDate", new Timestamp(System.currentTimeMillis()));

		commentObj.set("piid", piid);
		commentObj.set("aiid", aiid);
		commentObj.set("lastupdateDate", new Timestamp(System
				.currentTimeMillis()));

		commentObj.set("isSubmit", 1);
		commentObj.set("subjectValue", "发起商标注册,案卷号:" + seqId);
		commentObj.set("userId", MFormContext.getUser().getUserId());
		commentObj.set("userName", MFormContext.getUser().getUserName());
		commentObj.set("contentValue", "发起商标注册,案卷号:" + seqId);

		commentObj.setInt("type", 2);
		// The department name comes from the user's first department id, resolved through
		// getDepIdAndNameMap; it stays "" when the user has no departments.
		List depIds = MFormContext.getUser().getDepIds();
		String depId = "";
		if (depIds != null && depIds.size() > 0) {
			depId = (String) depIds.get(0);
		}
		String depName = "";
		if (depId != null && depId.trim().length() > 0) {
			Map map = service.getIdentityService()
					.getDepIdAndNameMap(depIds);
			depName = (String) map.get(depId);
		}
		commentObj.set("depName", depName);

		DataService dbService = (DataService) MFormContext
				.getService("DataService");
		dbService.saveOrUpdate(commentObj);
	}

	/**
	 * Submit task
	 * 
	 * @throws Throwable
	 */
	public void submitTask(String entityName, DataObject obj, List applyList,
			List priorityList) throws Throwable {
		try {
			// lx 2 marks the record as submitted. Unlike createProcessIns, a save failure is
			// rethrown unchanged, so the task is not completed.
			obj.set("lx", 2);
			// Save the data
			saveOrUpdateArchiveInfo(entityName, obj, applyList, priorityList);

		} catch (Throwable e1) {
			e1.printStackTrace();
			throw e1;
		}
		
		DataService dataService = (DataService) MFormContext
				.getService("DataService");
		DataObject commentObj = (DataObject) MFormContext.getRequestAttribute("commentObj");
		// Get Context
		MFacesContext context = MFacesContext
				.getCurrentInstance();

		// Get the Service
		MFExecutionService service = getExecutionService();



		// Get the Request Parameter
		Map paramMap = context.getExternalContext().getRequestParameterMap();
		String taskId = (String) paramMap.get("taskId");
		String piid = (String) paramMap.get("piid");
		String aiid = (String) paramMap.get("aiid");
		HumanTaskMgr taskMgr = (HumanTaskMgr) MFormContext
				.getService("HumanTaskMgr");
		// The task is claimed, then completed, then read back by id to get its process, activity
		// and activity-definition ids for the comment.
		taskMgr.claimTask(taskId);
		service.completeTask(taskId);
		Task task = service.getTaskById(taskId);

		if (task != null) {
			// Only when the task can still be read back is its EXATTRIBUTEB column set to '2' and
			// a comment recorded; if it cannot, only the message below is sent.
			String sql = "update wf_ins_task set EXATTRIBUTEB='"
					+ "2" + "' where TASK_IID='" + escapeSql(taskId) + "'";
			dataService.executeSql(sql, null, null);
			saveComment(task.getPiid(), task.getAiid(), task.getAdid(), task
					.getActivityName(), "完成审核", false, "");
		}
		
		// With isStart false, the message goes to the holders of the instance's latest-received
		// open tasks.
		sendMessage(false, piid, aiid, "商标注册申请", "商标注册申请");
	}

	/**
	 * Returns a parenthesised SQL condition that is true for assignment rows of the user: by user
	 * id (c_type 1), any department (2), any role (3), the org and its parents, or any position as
	 * a department and role pair (4). Example: user u1 with departments d1 and d2, no roles, no
	 * positions and no org gives "( (C_USER_ID='u1' AND c_type=1) OR ( (C_DEP_ID='d1' AND
	 * c_type=2) OR (C_DEP_ID='d2' AND c_type=2) ) )", spacing aside. The department, role and
	 * position lists must not be null.
	 */
	public static String generateCriteria2(MFUser curUser)
			throws MFFoundationException {
		// 用户id
		String userId = curUser.getUserId();
		// 部门id用户可能有多个
		List<String> depIds = curUser.getDepIds();
		// 用户角色id
		List<String> roleIds = curUser.getRoleIds();
		// 用户的岗位
		List positions = curUser.getPositions();
		// 用户的组织机构id
		String orgId = curUser.getOrgId();

		List totalRoleIds = new ArrayList();
		totalRoleIds.addAll(roleIds);

		StringBuffer sql = new StringBuffer();

		// 按用户分配的情况
		sql.append(" ( ( C_USER_ID ='");
		sql.append(userId);
		sql.append("' AND c_type =1");
		sql.append(" ) ");

		// 按部门分配
		StringBuffer groupCriteria = new StringBuffer();
		for (int i = 0; i < depIds.size(); i++) {
			String depItemId = depIds.get(i);
			if (groupCriteria.length() > 0) {
				groupCriteria.append(" OR ");
			}
			groupCriteria.append(" ( C_DEP_ID ='");
			groupCriteria.append(depItemId);
			groupCriteria.append("' AND c_type =2");
			groupCriteria.append(" ) ");
		}

		// 按角色分配
		StringBuffer titleCriteria = new StringBuffer();
		for (int i = 0; i < totalRoleIds.size(); i++) {
			String roleItemId = (String) totalRoleIds.get(i);
			if (titleCriteria.length() > 0) {
				titleCriteria.append(" OR ");
			}
			titleCriteria.append(" ( C_ROLE_ID ='");
			titleCriteria.append(roleItemId);
			titleCriteria.append("' AND c_type=3");
			titleCriteria.append(" ) ");
		}

		// 按组织结构分配
		if (orgId != null && orgId.trim().length() > 0) {
			StringBuffer orgCriteria = new StringBuffer();
			sql.append(getAllParentOrgId(orgId, orgCriteria));
		}

		// 按岗位分配
		StringBuffer positionCriteria = new StringBuffer();
		for (int i = 0; i < positions.size(); i++) {
			MFRole mfRole = (MFRole) positions.get(i);
			if (positionCriteria.length() > 0) {
				positionCriteria.append(" OR ");
			}
			String depItemId = mfRole.getLimitDepId();
			String roleItemId = mfRole.getRoleId();
			positionCriteria.append(" ( c_dep_id ='");
			positionCriteria.append(depItemId).append("' AND c_role_id='")
					.append(roleItemId).append("' AND c_type =4 ");

			positionCriteria.append(" ) ");
		}

		// Each group is added only when it has an entry, so an empty list never yields an empty
		// "OR ( )".
		if (depIds.size() >= 1) {
			sql.append(" OR ( ");
			sql.append(groupCriteria.toString());
			sql.append(" ) ");
		}

		if (totalRoleIds.size() >= 1) {
			sql.append(" OR ( ");
			sql.append(titleCriteria.toString());
			sql.append(" ) ");
		}

		if (positionCriteria.length() > 0) {
			sql.append(" OR ( ");
			sql.append(positionCriteria.toString());
			sql.append(" ) ");
		}
		sql.append(" ) ");

		return sql.toString();
	}

	/**
	 * Walks up the department tree. It appends " OR (c_dep_id='id') " for the department whose
	 * sequenceId matches, then recurses on its parentId until the parent is null, "org", or no
	 * department row is found. Example: A with parent B, and B with parent "org", gives " OR
	 * (c_dep_id='A')  OR (c_dep_id='B') ". Every level shares the buffer, so the inner calls'
	 * return values are not needed.
	 */
	private static String getAllParentOrgId(String orgId,
			StringBuffer orgCriteria) {
		String hql = "from foundation.org.Department where sequenceId='" + orgId
				+ "'";

		DataService dataService = (DataService) MFormContext
				.getService("DataService");

		DataObject department = (DataObject) dataService.queryObject(hql, null);
		if (department != null) {
			orgCriteria.append(" OR (c_dep_id='").append(orgId).append("') ");
			String parentId = department.getString("parentId");
			if (parentId != null && !parentId.equals("org")) {
				getAllParentOrgId(parentId, orgCriteria);
			}
		}
		return orgCriteria.toString();
	}

	/**
	 * Get the Departments List
	 * 
	 * @param id
	 * @param allIds
	 * @param entityName
	 * @return List
	 */

	public static List<DataObject> getDepList(String id, String allIds,
			String entityName) {
		// split never returns null and always yields at least one element, so the loop always
		// runs: "" gives one row with an empty depId, "a;;b" gives three rows with the middle one
		// empty, and "a;b;" gives two rows because trailing empty pieces are dropped. A null
		// allIds throws.
		String[] secInfoIds = allIds.split(";");
		List<DataObject> dataList = new ArrayList<DataObject>();
		if (secInfoIds != null && secInfoIds.length > 0) {
			for (int i = 0; i < secInfoIds.length; i++) {
				DataObject newObject = CommonServiceHelper
						.createDataObject(entityName);
				String ids = secInfoIds[i];
				// Every row gets type 2, one department id, and the owner id in mBizId.
				newObject.set("type", 2);
				newObject.set("depId", ids);
				newObject.set("mBizId", id);
				dataList.add(newObject);
			}
			return dataList;
		}
		return dataList;
	}
	
	private MFExecutionService getExecutionService() {
		// The execution service is read from the HTTP session under "ExecutionService"; callers
		// dereference it directly, so it must already be stored there.
		Map map = MFacesContext.getCurrentInstance().getExternalContext()
				.getSessionMap();
		MFExecutionService service = (MFExecutionService) map
				.get("ExecutionService");
		return service;
	}

	/**
	 * Escapes single quotes so a value can be placed inside a quoted literal.
	 */
	private static String escapeSql(String value) {
		// For example, O'Neil becomes O''Neil; a null input stays null.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * 
	 * 保存用户处理日志,
	 * 
	 * @param piid
	 *            ：流程实例ID,
	 * @param aiid
	 *            ：活动ID,如果是发起活动aiid为空串(""), adid : 活动定义id actName：活动名称，
	 *            isSubmit:是否是提交 ,
	 * @param atti
	 *            ：在创建或派发时填入此项，
	 */
	public void saveComment(String piid, String aiid, String adid,
			String actName, String commentInfo, boolean isSubmit, String atti) {

		MFacesContext context = MFacesContext
				.getCurrentInstance();
		context.getExternalContext().getRequestParameterMap();

		// Nothing is written when aiid is null or empty, so no comment row is created for such a
		// call.
		if (CommonUtil.isNullOrEmpty(aiid)) {
			return;
		}

		List depIds = MFormContext.getUser().getDepIds();
		String depId = "";
		if (depIds != null && depIds.size() > 0) {
			depId = (String) depIds.get(0);
		}
		String depName = "";
		// The department name is resolved the same way as in createProcessIns: the first
		// department id, looked up by name.
		if (depId != null && depId.trim().length() > 0) {
			MFExecutionService service = getExecutionService();
			Map map = service.getIdentityService()
					.getDepIdAndNameMap(depIds);
			depName = (String) map.get(depId);
		}
		DataService dbService = (DataService) MFormContext
				.getService("DataService");
		DataObject commentObj = DataObjectHelper
				.getDataObjectOfEntity("foundation.flow.Comment");
		commentObj.set("adid", adid);
		commentObj.set("activityName", actName);

		commentObj.set("createdDate", new Timestamp(System.currentTimeMillis()));

		commentObj.set("piid", piid);
		commentObj.set("aiid", aiid);
		commentObj.set("lastupdateDate", new Timestamp(System
				.currentTimeMillis()));

		commentObj.set("isSubmit", 1);
		// atti becomes the comment subject and commentInfo its content.
		commentObj.set("subjectValue", atti);

		commentObj.set("userId", MFormContext.getUser().getUserId());
		commentObj.set("userName", MFormContext.getUser().getUserName());
		commentObj.set("contentValue", commentInfo);
		commentObj.setInt("type", 2);

		commentObj.set("depName", depName);

		dbService.saveOrUpdate(commentObj);

	}

	/**
	 * 发送消息
	 * 
	 * @param isStart
	 *            true，表示为对刚刚启动的流程启动任务进行处理，这时只要传递piid,isStart确定是为为启动任务进行处理
	 * @param piid
	 * @param aiid
	 * @param title
	 * @param content
	 */
	public void sendMessage(boolean isStart, String piid, String aiid,
			String title, String content) {
		new FlowMessageHelper();
		List tasks = null;
		// A just-started instance takes all of its open tasks; otherwise only the latest-received
		// open tasks are taken.
		if (isStart) {
			tasks = getTasksByPiid(piid);
		} else {
			tasks = getTasksByFromAiid(piid, aiid);
		}

		// get taskusers id
		Set userIds = new HashSet();
		// First pass: collect the distinct, non-blank user ids of tasks whose status is not 3, so
		// the users can be looked up in one batch call.
		if (tasks != null && tasks.size() > 0) {
			Iterator it = tasks.iterator();
			while (it.hasNext()) {
				Task task = (Task) it.next();
				if (task.getStatus() != null
						&& task.getStatus().getValue() != 3) {
					if (task.getUserId() != null
							&& task.getUserId().trim().length() > 0) {
						userIds.add(task.getUserId());
					}
				}
			}
		}

		// get taskusers
		IdentityStore orgStore = OrganizationDAO.getOrganizationStore();
		List users = orgStore.lookupUsersByIdSet(userIds, DBHelper
				.getOrgConnection());

		// Second pass: each task whose status is not 3 is matched to its looked-up user by id, and
		// a message is sent with the current user's name as sender, an empty url, the task's piid
		// and type 3. A user holding two such tasks gets two messages, and tasks whose user was
		// not found are skipped.
		if (tasks != null && tasks.size() > 0) {
			Iterator it = tasks.iterator();
			while (it.hasNext()) {
				Task task = (Task) it.next();
				if (task.getStatus() != null
						&& task.getStatus().getValue() != 3) {
					
						String id = task.getUserId();
						MFUser user = null;
						Iterator it2 = users.iterator();
						while (it2.hasNext()) {
							MFUser obj = (MFUser) it2.next();
							if (obj.getUserId().equals(id)) {
								user = obj;
								break;
							}
						}

						if (user != null) {
							MessageHelper messageHelper = new MessageHelper();
							String url = "";
							messageHelper.addUserMessage(user.getUserId(),
									MFormContext.getUser().getUserName(), title,
									url, content, task.getPiid(),
									3);
						}
					
				}
			}
		}

	}

	private List getTasksByPiid(String piid) {
		// Status 1 or 2 counts as an open task for both notification paths.
		String filter = " PROCESS_INS_ID='" + escapeSql(piid)
				+ "' AND (STATUS =1 OR STATUS=2) ";
		List tasks = getExecutionService().queryTasks(
				filter, null,false);
		return tasks;
	}

	private List getTasksByFromAiid(String piid, String aiid) {
		// The subquery keeps only the open tasks whose RECEIVED_DATE equals the latest one among
		// the instance's open tasks; several tasks received at that same moment are all returned.
		String filter = " PROCESS_INS_ID='"
				+ escapeSql(piid)
				+ "' AND (STATUS =1 OR STATUS=2) AND "
				+ "RECEIVED_DATE IN (SELECT MAX(RECEIVED_DATE) FROM WF_INS_TASK WHERE PROCESS_INS_ID='"
				+ escapeSql(piid) + "' AND " + "(STATUS=1 OR STATUS=2))";
		return getExecutionService().queryTasks(filter, null, false);
	}

	/**
	 * get the applicant info
	 * 
	 * @param id，选项值
	 * @param entityName，申请人实体
	 */
	public void intData(String id, String entityName) {

		MFacesContext context = MFacesContext
				.getCurrentInstance();
		HttpServletRequest request = (HttpServletRequest) context
				.getExternalContext().getRequest();
		// The id argument is replaced by the comboBox001 request parameter, so the value passed in
		// by the caller is never used.
		id = request.getParameter("comboBox001");

		List list = new ArrayList();

		// For "1" or "4", a single option is offered and banag on the archiveInfo request
		// attribute is set to the same code; that attribute must already be present. An absent or
		// empty value offers all four codes, 1 to 4, and any other value offers only codes 2 and
		// 3.
		if ("1".equals(id)) {
			DataObject dataObj = DataObjectHelper.getDataObjectOfEntity("com.gallarel.form.model.MCode");
			dataObj.setString("id", "1");
			dataObj.setString("name", "中国");
			list.add(dataObj);
			DataObject archiveInfo = (DataObject)request.getAttribute("archiveInfo");
			archiveInfo.set("banag", "1");
		} else if ("4".equals(id)) {
			DataObject dataObj = DataObjectHelper.getDataObjectOfEntity("com.gallarel.form.model.MCode");
			dataObj.setString("id", "4");
			dataObj.setString("name", "马德里");
			list.add(dataObj);
			DataObject archiveInfo = (DataObject)request.getAttribute("archiveInfo");
			archiveInfo.set("banag", "4");
		} else if (id == null || "".equals(id)) {
			DataObject dataObj1 = DataObjectHelper.getDataObjectOfEntity("com.gallarel.form.model.MCode");
			dataObj1.setString("id", "1");
			dataObj1.setString("name", "中国");

			DataObject usCode = DataObjectHelper.getDataObjectOfEntity("com.gallarel.form.model.MCode");
			usCode.setString("id", "2");
			usCode.setString("name", "美国");

			DataObject japanCode = DataObjectHelper.getDataObjectOfEntity("com.gallarel.form.model.MCode");
			japanCode.setString("id", "3");
			japanCode.setString("name", "日本");

			list.add(dataObj1);
			list.add(usCode);
			list.add(japanCode);

			DataObject dataObj2 = DataObjectHelper.getDataObjectOfEntity("com.gallarel.form.model.MCode");
			dataObj2.setString("id", "4");
			dataObj2.setString("name", "马德里");
			list.add(dataObj2);
		} else {
			DataObject usCode = DataObjectHelper.getDataObjectOfEntity("com.gallarel.form.model.MCode");
			usCode.setString("id", "2");
			usCode.setString("name", "美国");

			DataObject japanCode = DataObjectHelper.getDataObjectOfEntity("com.gallarel.form.model.MCode");
			japanCode.setString("id", "3");
			japanCode.setString("name", "日本");

			list.add(usCode);
			list.add(japanCode);
		}

		// The chosen options are published as the baList request attribute.
		request.setAttribute("baList", list);
	}

	

}
