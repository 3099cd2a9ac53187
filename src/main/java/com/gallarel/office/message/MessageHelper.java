/*
 * Stores inbox messages as Message entity records and counts a user's unread ones. The user, role
 * and department variants all end in addMessage, which saves one record per user. Each record is
 * unread and unreminded and is stamped with the current time. The role and department variants
 * first query the member user ids, then send to each in the order the query returns.
 */
package com.gallarel.office.message;

import com.gallarel.app.api.AppContext;
import com.gallarel.app.api.helper.DataObjectHelper;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.form.api.MFormContext;

import commonj.sdo.DataObject;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class MessageHelper {
	public void addUserMessage(String userId,String title,String url,String content){
		addMessage(userId,title,url,content);
	}
	
	/**
	 * Role members come from UserHasRole records ordered by userIndex, read through the
	 * "DataService" service.
	 */
	public void addRoleMessage(String roleId,String title,String url,String content){
		DataService db = (DataService) MFormContext.getService("DataService");
		List users = db.queryList("from foundation.org.orgmodel.UserHasRole role where role.roleId= '" + roleId + "' order by userIndex", null);
		Iterator iter = users.iterator();
		while(iter.hasNext()){
			DataObject user = (DataObject)iter.next();
			String userId = user.getString("userId");
			addMessage(userId,title,url,content);
		}			
	}
	
	/**
	 * Department members are looked up through the "DbService" service, unlike the role variant.
	 */
	public void addDepMessage(String depId,String title,String url,String content){
		DataService db = (DataService) AppContext.getService("DbService");
		List users = db.queryList("from foundation.org.orgmodel.UserInfoWithDep o where DEP_ID= '" + depId + "' ", null);

		Iterator iter = users.iterator();
		while(iter.hasNext()){
			DataObject user = (DataObject)iter.next();
			String userId = user.getString("userId");
			addMessage(userId,title,url,content);
		}			
	}
	public void addMessage(String userId,String title,String url,String content){
		DataObject msg = DataObjectHelper.getDataObjectOfEntity("com.gallarel.client.foundation.message.model.Message");
		msg.setString("userId", userId);
		msg.setString("subjectValue", title);
		msg.setString("contentValue", content);
		// New messages start with isReaded and isRemind at 0, which is what getUnReadedMsgCount
		// counts as unread.
		msg.setInt("isReaded", 0);
		msg.setInt("isRemind", 0);
		msg.setDate("createdDate",new Date());
		msg.setString("urlValue", url);
		DataService db = (DataService) AppContext.getService("DbService");
		db.save(msg);
	}
	
	public long getUnReadedMsgCount(String userId){
		DataService db = (DataService) AppContext.getService("DbService");
		Object count = db.queryValue(" select count(*) from com.gallarel.client.foundation.message.model.Message where userId='" + userId + "' and isReaded=0 ",null);
		// The cast expects the data service to return count(*) as a Long.
		return (Long)count;
	}
}
