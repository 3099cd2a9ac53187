/*
 * Manages meeting applications: it stores access rows (MeetingSecurityBO) and room bookings, keeps
 * one receipt per user and meeting, stores meeting content and summary text as bytes, posts in-app
 * messages through MessageHelper, schedules a one-shot reminder job, and deletes or cancels
 * meetings. The class has no fields, so each public method looks up DataService and the current
 * user from MFormContext on its own. saveOrUpdateMeetingSecurity calls getSecUser and
 * getSecInfoList to rebuild a meeting's access rows, then checks whether the current user matches
 * any of them. SaveMeetRoom and sendMessageAudit apply the same rule for the reminder: start time
 * more than 15 minutes ahead, fire 15 minutes before.
 */
package com.gallarel.office.meeting.service;

import com.gallarel.api.MFExecutionService;
import com.gallarel.api.identity.IdentityStore;
import com.gallarel.api.identity.MFRole;
import com.gallarel.api.identity.MFUser;
import com.gallarel.client.foundation.common.helper.CommonServiceHelper;
import com.gallarel.client.foundation.message.MessageHelper;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.engine.foundation.organization.OrganizationDAO;
import com.gallarel.engine.service.event.JobDetail;
import com.gallarel.engine.service.event.Scheduler;
import com.gallarel.engine.service.event.SchedulerException;
import com.gallarel.engine.service.event.SchedulerFactory;
import com.gallarel.engine.service.event.SimpleTrigger;
import com.gallarel.engine.service.event.impl.StdSchedulerFactory;
import com.gallarel.extention.DBHelper;
import com.gallarel.extention.SessionContextHolder;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.util.DataObjectHelper;

import commonj.sdo.DataObject;

import java.sql.Connection;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.matrix.faces.context.MFacesContext;
import javax.servlet.http.HttpServletRequest;

public class MeetingService {

	/**
	 * Builds a type-1 (single user) access row linking userId to meeting id, or returns null when
	 * userId is null or blank so the caller can skip it.
	 */
	private DataObject getSecUser(String id, String userId){

		if (userId != null && userId.trim().length() > 0) {
			DataObject newObject = CommonServiceHelper
					.createDataObject("office.meeting.meetingmodule.MeetingSecurityBO");
			newObject.set("type", 1);
			newObject.set("mBizId", id);
			newObject.set("userId", userId);
			return newObject;
		}
		return null;
	}

	/**
	 * allIds holds ";"-separated entries of the form "id:type", for example
	 * "u1:1;d7:2;r3:3;d7,r3:4", and an entry with no colon counts as type 1. Returns one unsaved
	 * access row per entry, marked isJoin "1". Member user ids are gathered along the way and
	 * messaged only when publishStatus is 1. allIds must be non-null because it is split at once.
	 */
	public List<DataObject> getSecInfoList(String id, String allIds,int publishStatus,String meetingName) {
		String[] secInfoIds = allIds.split(";");
		List<DataObject> dataList = new ArrayList<DataObject>();
		// Raw list of expanded user ids across all entries; a user reached through both a role and
		// a department appears twice until the publish step removes duplicates.
		List userList = new ArrayList();
		Connection orgConn = DBHelper.getConnection();
		IdentityStore orgStore = OrganizationDAO.getOrganizationStore();
		DataService dataService = (DataService) MFormContext
				.getService("DataService");

		if (secInfoIds != null && secInfoIds.length > 0) {
			for (int i = 0; i < secInfoIds.length; i++) {
				DataObject newObject = CommonServiceHelper
						.createDataObject("office.meeting.meetingmodule.MeetingSecurityBO");
				String secInfos = secInfoIds[i];
				int secType = 1;
				String ids = "";
				if (secInfos.contains(":")) {
					// "d7:2" gives type 2 and id "d7"; text after a second colon is dropped, and a
					// non-numeric type such as "u1:x" throws NumberFormatException from
					// Integer.valueOf.
					secType = Integer.valueOf(secInfos.split(":")[1]);
					ids = secInfos.split(":")[0];
				} else {
					ids = secInfos;
				}
				newObject.set("type", secType);
				// A type outside 1–4 still yields a row, but one with no user, department or role
				// set and no users added.
				switch (secType) {
				case 1:
					newObject.set("userId", ids);
					userList.add(ids);
					break;
				case 2:
					newObject.set("depId", ids);
					List userIds = new ArrayList();
					// The special department id "root" stands for every user in UserInOrg rather
					// than the members of a single department.
					if (ids.equals("root")) {
						List users = dataService.queryList(
								"from foundation.org.UserInOrg o", null);
						Iterator iter = users.iterator();
						while (iter.hasNext()) {
							DataObject user = (DataObject) iter.next();
							String userId = user.getString("userId");
							userIds.add(userId);
						}
					} else {
						userIds = orgStore.getUserIdsInDep(ids, orgConn);
					}
					userList.addAll(userIds);
					break;
				case 3:
					newObject.set("roleId", ids);
					List userIds2 = orgStore
							.getUserIdsWithRole(ids, null, orgConn);
					userList.addAll(userIds2);
					break;
				case 4:
					// For type 4 the id part is "depId,roleId", e.g. "d7,r3" gives depId d7 and
					// roleId r3; with no comma, index 1 throws ArrayIndexOutOfBoundsException.
					newObject.set("depId", ids.split(",")[0]);
					newObject.set("roleId", ids.split(",")[1]);
					List userIds3 = orgStore.getUserIdsInDepAndRole(
							ids.split(",")[0], ids.split(",")[1], orgConn);
					userList.addAll(userIds3);
					break;
				}
				newObject.set("isJoin", "1");
				newObject.set("mBizId", id);
				dataList.add(newObject);
			}
		}
		// Rows are returned whatever the status; only the notification step depends on
		// publishStatus being 1.
		if(publishStatus == 1)
		{
			// 去除重复的用户
			for(int m =0 ; m < userList.size() -1;m ++)
			{
				// j walks backwards from the end, so removing index j never shifts a position
				// still to be compared, and the first copy is kept: [a,b,a,b] becomes [a,b,b] when
				// m=0 and [a,b] when m=1.
				for(int j= userList.size()-1 ; j > m ;j --)
				{
					 if(userList.get(j).equals(userList.get(m)))
					 {
						 userList.remove(j);
						 
					 }
				}
			}
			
			// The execution service comes from the session attribute "ExecutionService", so a
			// session must be bound to SessionContextHolder for this call.
			MFExecutionService service = (MFExecutionService)SessionContextHolder.getSession().getAttribute("ExecutionService");
			service.getIdentityService().getUserIdAndNameMap(userList);
			MessageHelper helper = new MessageHelper();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String now = sdf.format(new Date());
			String title =MFormContext.getUser().getUserName() + "发布会议:"+"《"+meetingName+"》";
			// The link opens LookMeeting in view mode (modelType=1, matrix_view_flag=true) for
			// this meeting id, which is also passed to addUserMessage as the message reference.
			StringBuffer url = new StringBuffer();
			url.append("LookMeeting.rform?");
			url.append("modelType=1");
			url.append("&mBizId="+id);
			url.append("&matrix_view_flag=true");
			// One message per distinct user, sent under the current user's name.
			for(Object userId : userList)
			{
				helper.addUserMessage((String)userId, MFormContext.getUser().getUserName(), title, url.toString(), title, id,6);
			}
		 return dataList;
		}
		return dataList;
	}

	/**
	 * 保存或修改会议应用权限
	 * 
	 * @param allIds
	 *            应用会议权限的所有组织，角色，人员。组织：id:2;角色:id:3;人员:id:1
	 * @param uuid 会议应用ID
	 */
	public void saveOrUpdateMeetingSecurity(String allIds, String uuid,String content) {
		// The meeting application must exist for uuid, because the loaded record is read directly
		// for publishStatus, compere and recorder.
		DataService dataService = (DataService) MFormContext
				.getService("DataService");
		DataObject obj = dataService.load(
				"office.meeting.meetingmodule.MeetingAppBO", uuid);
		// Content is encoded with the platform default charset, and getMeetingContent decodes it
		// the same way; null or empty content becomes a zero-length array, not null.
		byte[] c = null;
		if (content != null && content.length() > 0) {
			c = content.getBytes();
		}else{
			c = new byte[0];
		}
		
		int publishStatus = obj.getInt("publishStatus");
		String userId = MFormContext.getUser().getUserId();
		String compereId =  obj.getString("compereId");
		String recordorId =  obj.getString("recordorId");
		// Compere and recorder get their own type-1 rows, added after the participant rows, so
		// they hold access even when they are not in allIds.
		DataObject compereObj = getSecUser(uuid,compereId);
		DataObject recordorObj = getSecUser(uuid,recordorId);
		List<DataObject> secDataList = new ArrayList<DataObject>();
		obj.set("meetContent", c);
		// Existing access rows for the meeting are deleted first, so each save replaces the set
		// instead of adding to it.
		if(uuid != null && uuid.length() > 0){
		// 首先删除当前会议已有的授权信息
		String deletehql = "delete from office.meeting.meetingmodule.MeetingSecurityBO where mBizId='"
				+ uuid + "'";
		dataService.executeDelete(deletehql, null);
		}
		String meetingName = obj.getString("meetingName");
		// 拼装数据
		if (allIds != null && allIds.length() > 0) {
			secDataList = getSecInfoList(uuid, allIds,publishStatus,meetingName);
		}
		if (compereObj != null)
			secDataList.add(compereObj);
		if (recordorObj != null)
			secDataList.add(recordorObj);
		dataService.saveBatch(secDataList);
		
		
		// Next, the code builds an HQL query for rows of this meeting that cover the current user:
		// their own user row, a type-2 row for their orgId, and any of their departments, roles or
		// positions.
		MFUser user = MFormContext.getUser();
		String userId2 = user.getUserId();
		List depIds2 = user.getDepIds();
		List roleIds = user.getRoleIds();
		List positions = user.getPositions();
		StringBuffer hql = new StringBuffer();
		String orgId = user.getOrgId();
		hql.append("from office.meeting.meetingmodule.MeetingSecurityBO where mBizId='"+uuid +"' ");
		// Example for user u1 with departments d1 and d2 and role r1: "... and ((userId='u1' and
		// type=1) or (depId='o' and type=2) OR ( ( depId ='d1' AND type =2 ) OR ( depId ='d2' AND
		// type =2 ) ) OR ( ( roleId ='r1' AND type=3 ) ) )".
		hql.append(" and ((userId='" + userId2
				+ "' and type=1) or (depId='" + orgId
				+ "' and type=2)");

		StringBuffer groupCriteria = new StringBuffer();
		for (int i = 0; i < depIds2.size(); i++) {
			String depItemId = (String) depIds2.get(i);
			// " OR " goes in only before the second and later clauses, so the group never starts
			// with a dangling operator.
			if (groupCriteria.length() > 0) {
				groupCriteria.append(" OR ");
			}
			groupCriteria.append(" ( depId ='" + depItemId
					+ "' AND " + "type =2");
			groupCriteria.append(" ) ");
		}
		//处理角色相关
		StringBuffer titleCriteria = new StringBuffer();
		
		
		for (int i = 0; i < roleIds.size(); i++) {
			String roleItemId = (String) roleIds.get(i);
			if (titleCriteria.length() > 0) {
				titleCriteria.append(" OR ");
			}
			titleCriteria.append(" ( roleId ='" + roleItemId + "' AND type=3" );
			titleCriteria.append(" ) ");
		}
		
		//处理职务相关
		StringBuffer positionCriteria = new StringBuffer();
		
		for (int i = 0; i < positions.size(); i++)
		{
			// Position entries are cast to MFRole, and their limiting department plus role match
			// type-4 rows, which store the same pair.
			MFRole mfRole = (MFRole) positions.get(i);
			if (positionCriteria.length() > 0) {
				positionCriteria.append(" OR ");
			}
			String depItemId = mfRole.getLimitDepId();
			String roleItemId = mfRole.getRoleId();
			positionCriteria.append(" ( depId ='" + depItemId
		       	+ "' AND "+"roleId='"+roleItemId+"' AND type =4 ");
			positionCriteria.append(" ) ");
		}

		// A group is added only when it has clauses, so an empty "OR ( )" never reaches the query.
		if (depIds2.size() >= 1) {
			hql.append(" OR ( ");
			hql.append(groupCriteria.toString());
			hql.append(" ) ");
		}
		if (roleIds.size() >= 1) {
			hql.append(" OR ( ");
			hql.append(titleCriteria.toString());
			hql.append(" ) ");
		}
		
		if (positionCriteria.length() > 0) {
			hql.append(" OR ( ");
			hql.append(positionCriteria.toString());
			hql.append(" ) ");
		}
		// Closes the parenthesis opened right after "and" in the base query.
		hql.append(" ) ");
		List curList = dataService.queryList(hql.toString(), null);
		List receiptList = dataService.queryList("from office.meeting.meetingmodule.MeetReceiptBO where userId=? and mBizId=?", new Object[] { MFormContext.getUser().getUserId(), uuid });
		// A receipt is created only when the user matches some access row and has none yet; later
		// saves do not add a second one.
		if(curList != null && curList.size() > 0 && (receiptList == null || receiptList.size() == 0)){
           DataObject obj2 = DataObjectHelper.getDataObjectOfEntity("office.meeting.meetingmodule.MeetReceiptBO");
		   obj2.set("userId", MFormContext.getUser().getUserId());
		   obj2.set("userName", MFormContext.getUser().getUserName());
		   obj2.set("mBizId",uuid);
		   obj2.set("createdDate", new Timestamp(System.currentTimeMillis()));
           obj2.set("isView",1);
           obj2.set("attitude","1");
		   dataService.save(obj2);
		}
	}
	
	/**
	 * Books a meeting room for the meeting in obj, whose uuid is stored as meetingId on a new
	 * MeetingRoomAppBO that gets its own random mBizId. Bookings without audit get status 1 and
	 * may schedule the reminder. Bookings needing audit get status 0 and notify room
	 * administrators.
	 */
	public void SaveMeetRoom(DataObject obj) throws SchedulerException, ParseException{
		DataService dataService = (DataService)MFormContext.getService("DataService");
		if (obj!=null){
			String meetingName = obj.getString("meetingName");
	        String startTime = obj.getString("startTime");
	        String endTime = obj.getString("endTime");
	        String userId = obj.getString("userId");
	        String userName = obj.getString("userName");
	        String depId = obj.getString("depId");
	        String depName = obj.getString("depName");
	        String roomId = obj.getString("meetRoomId");
	        String uuid = obj.getString("uuid");//获取会议预定业务ID
	        // With no room chosen the method returns before scheduling, messaging or saving
	        // anything.
	        if (roomId == null || roomId.trim().length() == 0) return;
	        Date applyTime = obj.getDate("applyTime");
            int status = 1;
            boolean useNeedAudit = obj.getBoolean("useNeedAudit");
            // Bookings that need audit skip the reminder here; this method does not schedule it in
            // that case.
            if (!useNeedAudit){//不需审核
            	SimpleDateFormat sdf1 = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm");
	            if (startTime != null&&startTime.trim().length()>0){
					// startTime must match "yyyy-MM-dd HH:mm"; a parse failure propagates as
					// ParseException.
					Date startDate = sdf1.parse(startTime);
					Date endDate = new Date();
					// Example: start 10:00, now 09:40 gives 1200 s and 20 min, so a job is set for
					// 09:45; at 09:50 it is 10 min and nothing is scheduled. Integer division
					// truncates, so 15 min 59 s counts as 15 and is not scheduled.
					long between = (startDate.getTime() - endDate.getTime()) / 1000;// 除以1000是为了转换成秒
					long min = between / 60;//转换为分钟
					if (min > 15){
						Calendar calendar = Calendar.getInstance();
						calendar.setTime(startDate);
						calendar.add(Calendar.MINUTE, -15);//提前15分钟
						Date sendDate = calendar.getTime();
					    // The job is named after the meeting uuid in group "meeting", and its data
					    // map passes that uuid to SendMeetingMsgsJob under "mBizId".
					    String jobName = uuid;
						String groupName ="meeting";
						SchedulerFactory schedFact = new StdSchedulerFactory();
						Scheduler sched = schedFact.getScheduler();

						JobDetail jobDetail = new JobDetail(jobName, groupName,
								SendMeetingMsgsJob.class);//新建作业
						jobDetail.getJobDataMap().put("mBizId", uuid);
						
						// 在会议开始前15分钟触发一次
						SimpleTrigger trigger = new SimpleTrigger(jobName,
								groupName, sendDate, null, 0, 0);
						sched.scheduleJob(jobDetail, trigger);
				}
            }
        }
				
	        int timeout = 0;
			
	        // A room id with no matching room record leaves meetRoomName empty, and the booking is
	        // still saved.
	        DataObject meetingLocation = (DataObject) dataService.queryObject("from office.meeting.meetingmodule.MeetRoomInfoBo where uuid='"+quoteLiteral(roomId)+"'",null);

			String meetRoomName = "";
			if (meetingLocation != null)
				meetRoomName = meetingLocation.getString("meetRoomName");
			DataObject roomObj = DataObjectHelper.getDataObjectOfEntity("office.meeting.meetingmodule.MeetingRoomAppBO");
			
			// uuid2 is the booking's own key: audit messages reference it and deleteAndRevoke
			// removes by it, while the meeting id goes into meetingId.
			String uuid2 = UUID.randomUUID().toString();//生成会议信息业务主键
			
	    //判断是否需要进行第一步确认
	    if (useNeedAudit)
        {
        	status = 0;
	    
		//使用消息机制
		MessageHelper helper = new MessageHelper();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String now = sdf.format(new Date());
		//需要传入审核人的ID，还有当前登录人的id
		String title =MFormContext.getUser().getUserName() + "申请  "+meetRoomName+" 请您审批 ! ";
		// Recipients are all users holding the role whose name is given literally here, looked up
		// by role id in mf_user_has_role; each gets a link to AuditRoomForm for this booking.
		String  roleId = (String)dataService.querySqlValue("select role_id from mf_org_role where role_name ='会议室管理员'", null,null);
		List userList = dataService.querySqlList("select user_id from mf_user_has_role where role_id = '"+roleId+"'", null, null);
		for(int i = 0 ; i < userList.size();i ++)
		{
			String sendUserId = (String)userList.get(i);
			StringBuffer url = new StringBuffer();
			url.append("AuditRoomForm.rform?");
			url.append("mBizId="+uuid2);
			url.append("&flag=false");
			helper.addUserMessage(sendUserId, MFormContext.getUser().getUserName() , title, url.toString(), title, uuid2,6);
		}
        }
	    
	    // The booking is saved on both paths; startTime and endTime are stored as the strings
	    // received.
	    roomObj.set("mBizId", uuid2);
		roomObj.set("meetRoomId", roomId);
		roomObj.set("meetRoomName", meetRoomName);
		roomObj.set("applicantId", userId);
		roomObj.set("applicantName",userName);
		roomObj.set("applicantDepId", depId);
		roomObj.set("applicantDepName", depName);
		roomObj.set("startTime", startTime);
		roomObj.set("endTime", endTime);
		roomObj.set("status", status);//0表示待处理
		roomObj.set("timeout", timeout);
		roomObj.set("applyTime", applyTime);
		roomObj.set("meetingName", meetingName);
		roomObj.set("meetingId", uuid);//保存会议应用的业务id
		dataService.save(roomObj);
		}	
	}
	
	/**
	 * 处理意见
	 */
	public void saveOrUpdateOpinion() {
		// Records the current user's receipt for a meeting from request parameters, then messages
		// the user given by startId. mBizId, feedbackFlag and feedback come from the faces
		// parameter map, and startId from the servlet request.
		MFacesContext context = MFacesContext.getCurrentInstance();
		Map<String, String> requestParameterMap = context.getExternalContext()
				.getRequestParameterMap();
		HttpServletRequest request = (HttpServletRequest) MFacesContext
				.getCurrentInstance().getExternalContext().getRequest();

		String mBizId = requestParameterMap.get("mBizId");
		String startId = request.getParameter("startId");
		String startName = request.getParameter("startName");
		String attitude = requestParameterMap.get("feedbackFlag");// 1表示同意，0表示不同意
		String userId = MFormContext.getUser().getUserId();
		String userName = MFormContext.getUser().getUserName();
		String opinion = requestParameterMap.get("feedback");
		int isView = 1;
		DataService dataService = (DataService) MFormContext
				.getService("DataService");
		// 先判断是否已经存在数据
		
		DataObject obj = (DataObject) dataService.queryObject(
				"from office.meeting.meetingmodule.MeetReceiptBO where userId='"
						+ quoteLiteral(userId) + "' and mBizId='" + quoteLiteral(mBizId)+"'",
						null);

		// Chooses save or update, so one receipt per user and meeting is kept and a resubmission
		// overwrites attitude and opinion.
		boolean isNewComment = false;
        if (obj == null){
        	isNewComment = true; 
			obj = DataObjectHelper
					.getDataObjectOfEntity("office.meeting.meetingmodule.MeetReceiptBO");
        	obj.set("mBizId", mBizId);
           	obj.set("userId", userId);
		    obj.set("userName", userName);
		} 
		obj.set("attitude", attitude);
		// createdDate is reset on every submission, so it records the latest reply, not the first.
		obj.set("createdDate", new Timestamp(System.currentTimeMillis()));
		obj.set("opinion", opinion);//回执页面只提交了单个值,
		obj.set("isView", isView);
		
		if(isNewComment == true){
			dataService.save(obj);
		}else {
			dataService.update(obj);
		}
		
		//使用消息机制
		MessageHelper helper = new MessageHelper();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String now = sdf.format(new Date());
		// The title embeds the reply time formatted as "yyyy-MM-dd HH:mm:ss".
		String title =MFormContext.getUser().getUserName() + "对你发起的会议进行了回执"+now+"需要你查看~!";
		StringBuffer url = new StringBuffer();
		url.append("LookMeeting.rform?");
		url.append("mBizId="+mBizId);
		url.append("&matrix_view_flag=true");//设置查看标志位
		helper.addUserMessage(startId, MFormContext.getUser().getUserName() , title, url.toString(), title, mBizId,6);
	}
	
	/**
	 * Stores the summary as bytes in the platform default charset (empty or null gives a
	 * zero-length array), stamps meetSumStartTime with the current time and sets the status
	 * string. mBizId must load an existing meeting.
	 */
	public void saveOrUpdateMeetingSum(String mBizId,String content,String meetSumStatus){
		DataService dataService = (DataService) MFormContext
		.getService("DataService");
        DataObject obj = dataService.load(
		"office.meeting.meetingmodule.MeetingAppBO", mBizId);
		byte[] c = null;
		if (content != null && content.length() > 0) {
	        c = content.getBytes();
		}else{
		   c = new byte[0];
		}
		obj.set("meetSummary", c);
		obj.set("meetSumStartTime", new Timestamp(System.currentTimeMillis()));//获取当前时间
		obj.set("meetSumStatus",meetSumStatus);
		dataService.saveOrUpdate(obj);
	}
	
   
     /**
      * Decodes meetContent with the platform default charset, matching how it was stored, and also
      * exposes it as request attribute "htmlContent". A blank uuid, a missing record or null
      * content returns "" and sets no attribute.
      */
     public String getMeetingContent(String uuid) {
		DataService dataService = (DataService) MFormContext.getService("DataService");
		byte[] content = null;
		if (uuid != null && uuid.length() > 0) {
			DataObject data = dataService.load("office.meeting.meetingmodule.MeetingAppBO", uuid);
			if(data != null)
				content = data.getBytes("meetContent");
		}
		if (content != null) {
			String str = new String(content);
			MFormContext.setRequestAttribute("htmlContent", str);
			return str;
		}
		return "";
	}
     
     /**
      * Works like getMeetingContent but reads meetSummary, putting it into the same "htmlContent"
      * request attribute.
      */
     public String getMeetingSumContent(String uuid){
    	 DataService dataService = (DataService) MFormContext.getService("DataService");
 		byte[] content = null;
 		if (uuid != null && uuid.length() > 0) {
 			DataObject data = dataService.load("office.meeting.meetingmodule.MeetingAppBO", uuid);
 			if(data != null)
 				content = data.getBytes("meetSummary");
 		}
 		if (content != null) {
 			String str = new String(content);
 			MFormContext.setRequestAttribute("htmlContent", str);
 			return str;
 		}
 		return "";
     }
     
     /**
	 * 保存
	 * 
	 */
	public void saveOrUpdateMeetRoomApp() {
		// Saves the booking held in request attribute "meetEntityVar" and sends an audit request
		// to each room administrator; with no such attribute nothing happens.
		MFacesContext context = MFacesContext.getCurrentInstance();
		DataService dataService = (DataService) MFormContext
				.getService("DataService");

		Object data = null;
		data = context.getExternalContext().getRequestMap().get("meetEntityVar");
		if(data != null)
		{
		dataService.saveOrUpdate(data);
		
		// The request value must be a DataObject; its mBizId becomes both the audit link id and
		// the message reference.
		DataObject obj =(DataObject)data;
		String mBizId=(String)obj.get("mBizId");
		String meetRoomName = obj.getString("meetRoomName");
		String use = obj.getString("use");
		// A missing purpose is shown in the title as the placeholder text instead of "null".
		if(use == null)
		{
			use = "无";
		}
		
		//使用消息机制
		MessageHelper helper = new MessageHelper();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String now = sdf.format(new Date());
		//需要传入审核人的ID，还有当前登录人的id
		String title =MFormContext.getUser().getUserName() + "申请  "+meetRoomName+" 请您审批 ! 用途 ："+use;
		String  roleId = (String)dataService.querySqlValue("select role_id from mf_org_role where role_name ='会议室管理员'", null,null);
		List userList = dataService.querySqlList("select user_id from mf_user_has_role where role_id = '"+roleId+"'", null, null);
		for(int i = 0 ; i < userList.size();i ++)
		{
			String userId = (String)userList.get(i);
			StringBuffer url = new StringBuffer();
			url.append("AuditRoomForm.rform?");
			url.append("mBizId="+mBizId);
			url.append("&flag=false");
			helper.addUserMessage(userId, MFormContext.getUser().getUserName() , title, url.toString(), title, mBizId,6);
		}
		}
	}
	
	
	/**
	 * 批量删除会议应用的授权信息
	 */
	public void deleteAuthority(List deleteList,String opt) {
		
		// A null or empty list returns before any database work.
		if (deleteList == null || deleteList.size() == 0)
			return;
		DataService dataService = (DataService) MFormContext
				.getService("DataService");
		int deleteItems = deleteList.size();
		for (int i = 0; i < deleteItems; i++) {
			DataObject obj = (DataObject) deleteList.get(i);
			// Each item's uuid is the meeting id; the matching booking's M_BIZ_ID is looked up so
			// messages tied to the booking and to the meeting are both deleted.
			String uuid = obj.getString("uuid");
			
			String mBizId = (String)dataService.querySqlValue("select M_BIZ_ID from mo_meet_room_app_bo where c_meeting_id = '"+uuid+"'", null,null);
			dataService.executeSql("delete from wf_ins_message_info where ref_id ='"+mBizId+"'", null, null);
			dataService.executeSql("delete from wf_ins_message_info where ref_id ='"+uuid+"'", null, null);

			// 删除的hql语句
			String deleteHql = "delete from office.meeting.meetingmodule.MeetingSecurityBO where mBizId='"
					+ uuid + "'";
			// When opt is "0", only the meeting's access rows are deleted; any other value,
			// including null, first deletes its room bookings too.
			if(!"0".equals(opt))
			{
				deleteHql = "delete from office.meeting.meetingmodule.MeetingRoomAppBO where meetingId='"+uuid+"'";
				dataService.executeDelete(deleteHql, null);
				
				deleteHql = "delete from office.meeting.meetingmodule.MeetingSecurityBO where mBizId='"
					+ uuid + "'";
			}
			dataService.executeDelete(deleteHql, null);
		}	
		
	}
	
	/**
	 * 取消会议
	 */
	public void cancelMeeting(List<DataObject> meetObjList) {
		
		// Only the first list element is used; an empty list throws IndexOutOfBoundsException.
		DataObject meetObj = meetObjList.get(0);
		String uuid = meetObj.getString("uuid");
		DataService dataService = (DataService) MFormContext
		    .getService("DataService");
		// Reloads the stored meeting so that only publishStatus changes on update, not other
		// fields of the passed object.
		meetObj = dataService.load("office.meeting.meetingmodule.MeetingAppBO", uuid);
		meetObj.setInt("publishStatus",0);
		//删除消息信息
		String mBizId = (String)dataService.querySqlValue("select M_BIZ_ID from mo_meet_room_app_bo where c_meeting_id = '"+uuid+"'", null,null);
		dataService.executeSql("delete from wf_ins_message_info where ref_id ='"+mBizId+"'", null, null);
		dataService.executeSql("delete from wf_ins_message_info where ref_id ='"+uuid+"'", null, null);
		// Room bookings and messages are deleted, but the meeting's access rows are kept.
		String hql="delete from office.meeting.meetingmodule.MeetingRoomAppBO  where meetingId='"+uuid+"'";
		dataService.executeDelete(hql, null);
		dataService.update(meetObj);
	}	
	
	/**
	 * Doubles single quotes for use inside a quoted query literal, e.g. O'Neil becomes O''Neil;
	 * null stays null.
	 */
	private static String quoteLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * mBizId here is a booking key, not a meeting id: the messages that reference it and the
	 * single booking row with that mBizId are deleted.
	 */
	public void deleteAndRevoke(String mBizId){
		DataService dataService = (DataService) MFormContext.getService("DataService");
		//删除消息
		dataService.executeSql("delete from wf_ins_message_info where ref_id ='"+quoteLiteral(mBizId)+"'", null, null);
		//删除会议室
		String deleteHql = "delete from office.meeting.meetingmodule.MeetingRoomAppBO where mBizId='"+quoteLiteral(mBizId)+"'";
		dataService.executeDelete(deleteHql, null);
		
	}
	
	/**
	 * Reads meetingId and mBizId from request parameters. For a meeting that exists, it schedules
	 * the same 15-minute reminder as SaveMeetRoom, expands joinPeopleId into user ids, and
	 * messages them while the meeting has not ended.
	 */
	public void sendMessageAudit() throws ParseException, SchedulerException{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		DataService dataService = (DataService)MFormContext.getService("DataService");
		String meetingId = MFormContext.getParameter("meetingId");
		DataObject obj = dataService.load("office.meeting.meetingmodule.MeetingAppBO", meetingId);
	    String mBizId2 = MFormContext.getParameter("mBizId");
		if(obj != null)
		{
			String uuid = obj.getString("uuid");
			String startTime = obj.getString("startTime");
			String endTime = obj.getString("endTime");
			if (startTime != null&&startTime.trim().length()>0){
				Date startDate = sdf.parse(startTime);
				Date endDate = new Date();
				long between = (startDate.getTime() - endDate.getTime()) / 1000;// 除以1000是为了转换成秒
				long min = between / 60;//转换为分钟
				// Same rule as SaveMeetRoom: a job is set only when the start is more than 15
				// whole minutes away.
				if (min > 15){
					Calendar calendar = Calendar.getInstance();
					calendar.setTime(startDate);
					calendar.add(Calendar.MINUTE, -15);//提前15分钟
					Date sendDate = calendar.getTime();
				    String jobName = uuid;
					String groupName ="meeting";
					SchedulerFactory schedFact = new StdSchedulerFactory();
					Scheduler sched = schedFact.getScheduler();
		
					JobDetail jobDetail = new JobDetail(jobName, groupName,
							SendMeetingMsgsJob.class);//新建作业
					jobDetail.getJobDataMap().put("mBizId", uuid);
					
					// 在会议开始前15分钟触发一次
					SimpleTrigger trigger = new SimpleTrigger(jobName,
							groupName, sendDate, null, 0, 0);
					sched.scheduleJob(jobDetail, trigger);
				}
			}
			// joinPeopleId uses the "id:type;..." format parsed in getSecInfoList and must not be
			// null.
			String allIds =  obj.getString("joinPeopleId");
			String[] secInfoIds = allIds.split(";");
			List<DataObject> dataList = new ArrayList<DataObject>();
			List userList = new ArrayList();
			Connection orgConn = DBHelper.getConnection();
			IdentityStore orgStore = OrganizationDAO.getOrganizationStore();

			if (secInfoIds != null && secInfoIds.length > 0) {
				for (int i = 0; i < secInfoIds.length; i++) {
					DataObject newObject = CommonServiceHelper
							.createDataObject("office.meeting.meetingmodule.MeetingSecurityBO");
					String secInfos = secInfoIds[i];
					int secType = 1;
					String ids = "";
					if (secInfos.contains(":")) {
						secType = Integer.valueOf(secInfos.split(":")[1]);
						ids = secInfos.split(":")[0];
					} else {
						ids = secInfos;
					}
					newObject.set("type", secType);
					switch (secType) {
					case 1:
						newObject.set("userId", ids);
						userList.add(ids);
						break;
					case 2:
						newObject.set("depId", ids);
						List userIds = new ArrayList();
						if (ids.equals("root")) {
							List users = dataService.queryList(
									"from foundation.org.UserInOrg o", null);
							Iterator iter = users.iterator();
							while (iter.hasNext()) {
								DataObject user = (DataObject) iter.next();
								String userId = user.getString("userId");
								userIds.add(userId);
							}
						} else {
							userIds = orgStore.getUserIdsInDep(ids, orgConn);
						}
						userList.addAll(userIds);
						break;
					case 3:
						newObject.set("roleId", ids);
						List userIds2 = orgStore
								.getUserIdsWithRole(ids, null, orgConn);
						userList.addAll(userIds2);
						break;
					case 4:
						newObject.set("depId", ids.split(",")[0]);
						newObject.set("roleId", ids.split(",")[1]);
						List userIds3 = orgStore.getUserIdsInDepAndRole(
								ids.split(",")[0], ids.split(",")[1], orgConn);
						userList.addAll(userIds3);
						break;
					}
				}
			}
			
			// LinkedHashSet drops duplicates and keeps first-seen order, e.g. [a,b,a] becomes
			// [a,b], the same result as the nested loop in getSecInfoList.
			userList = new ArrayList(new LinkedHashSet(userList));
			MFExecutionService service = (MFExecutionService)SessionContextHolder.getSession().getAttribute("ExecutionService");
			service.getIdentityService().getUserIdAndNameMap(userList);
			MessageHelper helper = new MessageHelper();
			SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			String now = sdf2.format(new Date());
			String publishName = obj.getString("userName");
			String meetingName = obj.getString("meetingName");
			// Now is formatted and parsed back so both times compare at minute precision: at
			// 11:59:30 against an end of 12:00 the message is sent; at 12:00:10 the two are equal
			// and it is not.
			Date nowDate = sdf2.parse(now);
			Date endDate = sdf2.parse(endTime);
			if(nowDate.compareTo(endDate) < 0)
			{
				// Unlike getSecInfoList, the sender shown in the title is the meeting's stored
				// userName, and the title adds the send time.
				String title =publishName + "发布会议:"+"《"+meetingName+"》"+" 时间:"+now;
				StringBuffer url = new StringBuffer();
				url.append("LookMeeting.rform?");
				url.append("modelType=1");
				url.append("&mBizId="+uuid);
				url.append("&matrix_view_flag=true");
				for(Object userId : userList)
				{
					helper.addUserMessage((String)userId, MFormContext.getUser().getUserName(), title, url.toString(), title, uuid,6);
				}
			}
		}
		
		
	}
	
}
