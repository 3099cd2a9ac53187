/*
 * Keeps one MessageContainer per request, stored as the attribute MessageInfo.MSG_KEY on the
 * request that com.gallarel.extention.SessionContextHolder returns for the current thread. The
 * int-code addMsg variants build a MessageInfo, take its severity from MessageConfigInfoContainer
 * using the code as a string, and pass it to the container. The container is created and attached
 * on first use. With no request bound, the adders and setRetunCode do nothing, the list getters
 * return null, and getMessageContainer returns a fresh container that is not attached to anything.
 */
package com.gallarel.msg;

import com.gallarel.extention.SessionContextHolder;
import com.gallarel.msg.config.MessageConfigInfo;
import com.gallarel.msg.config.MessageConfigInfoContainer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class MessageHelper {
	
	private static HttpServletRequest getRequest(){
		return SessionContextHolder.getRequest();
	}
	
	public static void addMsg(MessageInfo msgInfo) {
		if( getRequest() == null ){
			return;
		}
		MessageContainer container = getMessageContainer();
		if( container == null ){
			container = new MessageContainer();
			getRequest().setAttribute(MessageInfo.MSG_KEY, container);
		}
		container.addMsg(msgInfo);
	}
	
	public static void addMsg(int code ) {
		if( getRequest() == null ){
			return;
		}
		MessageInfo info = new MessageInfo();
		info.setCode(code);
		// The severity stays at MessageInfo's default when the code has no configuration entry.
		MessageConfigInfo cinfo = MessageConfigInfoContainer.getInstance().getMessageInfo(code + "");
		if (cinfo != null) {
			info.setSeverity(cinfo.getSeverity());
		}
		// getMessageContainer attaches a new container when none exists, and the request was
		// checked above, so no null check is needed here.
		MessageContainer container = getMessageContainer();
		container.addMsg(info);
	}
	
	public static MessageConfigInfo getMessageConfigInfo(int code){
		return MessageConfigInfoContainer.getInstance().getMessageInfo(code + "");
	}
	
	public static void addMsg(int code , String msg) {
		if( getRequest() == null ){
			return;
		}
		
		MessageInfo info = new MessageInfo();
		info.setCode(code);
		info.setMessage(msg);
		MessageConfigInfo cinfo = MessageConfigInfoContainer.getInstance().getMessageInfo(code + "");
		if (cinfo != null) {
			info.setSeverity(cinfo.getSeverity());
		}
		MessageContainer container = getMessageContainer();
		if( container == null ){
			container = new MessageContainer();
			getRequest().setAttribute(MessageInfo.MSG_KEY, container);
		}
		container.addMsg(info);
	}

	public static List getMessageInfos() {
		if( getRequest() == null ){
			return null;
		}
		// Reads the attribute directly instead of calling getMessageContainer, so asking for
		// messages never creates a container.
		MessageContainer container = (MessageContainer) getRequest().getAttribute(MessageInfo.MSG_KEY);
		if( container == null ){
			return null;
		}
		// Returns the container's own list, so changes the caller makes alter the stored messages.
		return container.getMsgs();
	}
	
	public static void setRetunCode(String value) {
		if( getRequest() == null ){
			return ;
		}
		MessageContainer container = getMessageContainer();
		// getMessageContainer creates and attaches a container if needed, so setting a return code
		// alone also starts one.
		container.setReturnCode(value);
	}
	
	public static List getNormalMessageInfos(){
		if( getRequest() == null ){
			return null;
		}
		MessageContainer container = (MessageContainer) getRequest().getAttribute(MessageInfo.MSG_KEY);
		if( container == null ){
			return null;
		}
		List result = new ArrayList();
		List msgs = container.getMsgs();
		for( Iterator iter = msgs.iterator();iter.hasNext();){
			MessageInfo info = (MessageInfo)iter.next();
			// Keeps severities of 3 and above; for example, messages at 1, 3 and 5 yield the ones
			// at 3 and 5, dropping the rollback-level one.
			if( info.getSeverity() > 2 ){
				result.add(info);
			}
		}
		return result;
	}
	
	
	public static MessageContainer getMessageContainer(){
		if( getRequest() == null ){
			// This container is not stored anywhere, so anything added to it is discarded.
			return new MessageContainer();
		}
		MessageContainer container = (MessageContainer) getRequest().getAttribute(MessageInfo.MSG_KEY);
		if( container == null ){
			container = new MessageContainer();
			getRequest().setAttribute(MessageInfo.MSG_KEY, container);
		}
		return container;
	}

}
