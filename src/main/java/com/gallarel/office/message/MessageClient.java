/*
 * Sends one message to each user id through MessageHelper, using the subject as the title and null
 * as the link.
 */
package com.gallarel.office.message;

import com.gallarel.api.integration.MessageVendorInterface;

import java.io.IOException;

/**
 * 
 * 发送消息
 *
 */
public class MessageClient implements MessageVendorInterface{

	public void send(String[] userIds, String subject, String content)
			throws Exception, IOException {
		MessageHelper helper = new MessageHelper();
		// An empty array sends nothing.
		for(int i=0;i<userIds.length;i++){
			String userId = userIds[i];
			helper.addUserMessage(userId, subject, null, content);
		}
	}

}
