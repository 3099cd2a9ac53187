/*
 * Scheduled job that, for one published meeting named by the job's mBizId value, expands the
 * meeting's participant list into single user ids and sends each of them a message linking to the
 * meeting view. The participant string is split into entries, and each entry is turned into users
 * through the organization store. Duplicates are then removed. A list of one-entry maps built from
 * all user records supplies display names, and only users found there get a message.
 */
package com.gallarel.office.meeting.service;

import com.gallarel.api.identity.IdentityStore;
import com.gallarel.api.scheduler.MFJob;
import com.gallarel.client.foundation.message.MessageHelper;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.engine.foundation.organization.OrganizationDAO;
import com.gallarel.engine.service.event.JobExecutionContext;
import com.gallarel.engine.service.event.JobExecutionException;
import com.gallarel.extention.DBHelper;
import com.gallarel.form.api.MFormContext;

import commonj.sdo.DataObject;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 
 * 会议周期性发送会议消息
 *
 */
public class SendMeetingMsgsJob implements MFJob{

	/**
	 * Returns without work when the job data has no mBizId, and sends nothing unless the meeting
	 * record also has publishStatus 1.
	 */
	public void execute(JobExecutionContext context) throws JobExecutionException {
		String uuid = context.getJobDetail().getJobDataMap().getString("mBizId");
		if(uuid == null){
			return;
		}
		String hql = "from office.meeting.meetingmodule.MeetingAppBO where uuid='" + uuid
		+ "' and publishStatus=1";
		DataService dataService = (DataService) MFormContext
				.getService("DataService");
		DataObject obj = (DataObject)dataService.queryObject(hql, null);
		if(obj != null){
			String start_date = obj.getString("startTime");
			String end_date = obj.getString("endTime");
			String allIds = obj.getString("joinPeopleId");
			// joinPeopleId holds ';'-separated entries of the form "id" or "id:type"; for example
			// "u1;d7:2" yields user u1 plus every user in department d7.
			String[] secInfoIds = allIds.split(";");
			List userIds = new ArrayList();
			List userList = new ArrayList();
			Connection orgConn = DBHelper.getConnection();
			IdentityStore orgStore = OrganizationDAO.getOrganizationStore();
			if (secInfoIds != null && secInfoIds.length > 0) {
				for (int i = 0; i < secInfoIds.length; i++) {
					String secInfos = secInfoIds[i];
					// An entry without a ':' keeps type 1, a direct user id. Type 2 is a
					// department, 3 a role, and 4 a "dep,role" pair taken from the part before the
					// colon. Any other type adds nothing.
					int secType = 1;
					String ids = "";
					if (secInfos.contains(":")) {
						secType = Integer.valueOf(secInfos.split(":")[1]);
						ids = secInfos.split(":")[0];
					} else {
						ids = secInfos;
					}

					switch (secType) {
					case 1:{
						userList.add(ids);
						break;
					}
					case 2:{
						userIds = orgStore.getUserIdsInDep(ids, orgConn);
						userList.addAll(userIds);
						break;
					}
					case 3:{
						userIds = orgStore.getUserIdsWithRole(ids, null, orgConn);
						userList.addAll(userIds);
						break;
					}
					case 4:{
						userIds = orgStore.getUserIdsInDepAndRole(ids.split(",")[0],ids.split(",")[1],orgConn);
						userList.addAll(userIds);
						break;
					}
					}
				}
				//排除重复
				for(int m=0;m<userList.size()-1;m++){
					for(int j=userList.size()-1;j>m;j--){
						if(userList.get(j).equals(userList.get(m))){
							userList.remove(j);
						}
					}
				}
				String userhql = "from foundation.org.User";
				List userLists = dataService.queryList(userhql, null);
				// Each user becomes its own single-entry map from userId to userName, so the
				// lookup below scans the list until one map yields a name.
				List maplist = new ArrayList();
				for(int i=0;i<userLists.size();i++){
					HashMap map = new HashMap();
					DataObject userobj = (DataObject)userLists.get(i);
					String userId = userobj.getString("userId");
					String userName = userobj.getString("userName");
					map.put(userId, userName);
					maplist.add(map);
				}
				MessageHelper helper = new MessageHelper();
				StringBuffer url = new StringBuffer();
				url.append("LookMeeting.rform?");
				url.append("modelType=1");
				url.append("&mBizId=" + uuid);
				url.append("&matrix_view_flag=true");
				// A user id with no matching user record gets no message, and the inner break
				// stops at the first map that holds the id.
				for(Object userId : userList){
					for(int k=0;k<maplist.size();k++){
						HashMap map = (HashMap)maplist.get(k);
						Object userName = map.get(userId);
						if(userName != null){
							// The title joins the recipient's name with the meeting start and end
							// times, e.g. "name start到end有一个会议开始".
							String title = userName + " " + start_date + "到" + end_date + "有一个会议开始";
							helper.addUserMessage((String)userId, MFormContext.getUser().getUserName(), title, url.toString()
									, title, uuid, 6);
							break;
						}
					}
				}
			}
		}
	}

}
