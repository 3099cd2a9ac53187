/*
 * Sends a message to each recipient id by calling MessageHelper.addUserMessage once per recipient.
 * Each call passes the current user's name as sender, a fixed link to the message page, and the
 * request's piid parameter. Every recipient receives the same subject and content.
 */
package com.gallarel.office;

import com.gallarel.api.integration.MessageVendorInterface;
import com.gallarel.client.foundation.message.MessageHelper;
import com.gallarel.engine.foundation.domain.MessageInfoVO;
import com.gallarel.form.api.MFormContext;

import java.io.IOException;
import java.sql.Timestamp;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MessageSenderClient implements MessageVendorInterface {
	private static final Log log = LogFactory.getLog("MatrixLogic");

	public void send(String[] userIds, String subject, String content)
	throws Exception, IOException 
	{

		for(int i=0;i<userIds.length;i++)
		{
			String clientUserId = userIds[i];
			MessageInfoVO mess = new MessageInfoVO();
			mess.setContent(content);
			mess.setSubject(subject);
			mess.setCreatedDate(new Timestamp(System.currentTimeMillis()));
			mess.setReadedFlag(false);
			mess.setUserId(clientUserId);
			
			String link = "foundation/message_infoMessage.action?readMessage=true";
		    
			// piid is read from the current request and is null when that parameter is absent;
			// every recipient gets the same value.
			String styl =MFormContext.getParameter("piid");
			MessageHelper messageHelper = new MessageHelper();
			messageHelper.addUserMessage(clientUserId, MFormContext.getUser()
					.getUserName(), subject, link, content, styl, 0);
		}
		
	}

}
