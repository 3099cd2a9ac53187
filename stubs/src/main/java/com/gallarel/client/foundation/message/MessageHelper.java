// Stand-in for the platform client's message helper: user messages kept as entity
// com.gallarel.client.foundation.message.model.Message (mapped by the DAS service, table MF_MESSAGE)
// through the data service.
package com.gallarel.client.foundation.message;

import com.gallarel.commonservice.data.DataService;
import com.gallarel.commonservice.data.DataServiceImpl;
import com.gallarel.extention.SpringContextHolder;
import com.gallarel.form.api.MFormContext;

import commonj.sdo.DataObject;

import java.util.Date;

public class MessageHelper {

	public static final String ENTITY = "com.gallarel.client.foundation.message.model.Message";

	private static DataService dataService() {
		return (DataService) SpringContextHolder.getBean("DataService");
	}

	/** Leaves a message for a user; piid names the process instance the message is about. */
	public void addUserMessage(String userId, String userName, String title, String url, String content,
			String piid, int type) {
		DataObject msg = DataServiceImpl.create(ENTITY);
		msg.setString("userId", userId);
		msg.setString("userName", userName);
		msg.setString("subjectValue", title);
		msg.setString("urlValue", url);
		msg.setString("contentValue", content);
		msg.setString("piid", piid);
		msg.setInt("msgType", type);
		msg.setInt("isReaded", 0);
		msg.setInt("isRemind", 0);
		msg.setDate("createdDate", new Date());
		dataService().save(msg);
	}

	/** A warning to the current user. */
	public void sendWarnMsgToSelf(String content) {
		addUserMessage(MFormContext.getUser().getUserId(), MFormContext.getUser().getUserName(), content, "",
				content, "", 0);
	}

	public void deleteMsgsByPiid(String piid) {
		dataService().executeDelete("delete from " + ENTITY + " where piid = ?", new Object[] { piid });
	}

	public static void deleteMsgsByTaskId(String taskId) {
		dataService().executeDelete("delete from " + ENTITY + " where taskId = ?", new Object[] { taskId });
	}
}
