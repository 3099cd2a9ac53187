/*
 * Writes one operation-log record (AudInfo) for the user in the current form context, storing the
 * user id, the logon name, the current time and the given text, then saves it through the
 * DataService.
 */
package com.gallarel.office.common.oplog;

import com.gallarel.api.identity.MFUser;
import com.gallarel.client.foundation.common.helper.CommonServiceHelper;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.form.api.MFormContext;

import commonj.sdo.DataObject;

import java.sql.Timestamp;
import java.util.Date;

/**
 * 操作流水日志记录类
 *
 */
public class AuditInfoHelper {
	/**
	 * 操作流水日志记录类 需要在登陆后使用 无user 返回
	 * 
	 * @param content
	 *            操作记录
	 */
	public void saveAudit(String content) {
		DataService dataService = (DataService) MFormContext
				.getService("DataService");
		MFUser curUser = MFormContext.getUser();
		// Without a logged-in user nothing is written and no error is raised.
		if (curUser == null) {
			return;
		}
		String userId=curUser.getUserId();
		String userName=curUser.getLogonName();
		DataObject newObject=CommonServiceHelper.createDataObject("office.common.oplog.AudInfo");
		newObject.set("operatingId",userId);
		newObject.set("operatingName",userName);
		newObject.set("operationTime",new Timestamp(new Date().getTime()));
		newObject.set("description",content);
		dataService.save(newObject);
	}

}
