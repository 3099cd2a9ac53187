/*
 * Collects messages and derives status flags from their severities as each message is added.
 * addMsg is the only path that sets hasRollback and hasWarn to true. Setters let callers overwrite
 * the error and fatal flags, the rollback id and the result codes directly.
 */
package com.gallarel.msg;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MessageContainer {

	private boolean hasError;

	private boolean hasRollback;
	private boolean sysRollback;	//系统进行的回退操作
	private boolean appRollback;	//计算规则进行的回退操作
	
	private boolean hasWarn;
	
	private boolean hasFatal;
	
	private String rollbackMsgId;

	private String actionId;

	private String errorCode;

	private String returnCode;

	private boolean returnPrePage;

	private String result;

	/**
	 * Messages in insertion order, with no two sharing a code; getMsgs hands out this list itself.
	 */
	private List msgs = new ArrayList();

	

	public List getMsgs() {
		return msgs;
	}

	public void addMsg(MessageInfo msgInfo) {
		// A message whose code compares == to a stored one is dropped before any flag is touched,
		// so repeating a code cannot raise the severity.
		Iterator iter = msgs.iterator();
		//添加相同信息进行过滤
		while(iter.hasNext()) {
			MessageInfo info = (MessageInfo) iter.next();
			if( info.getCode() == msgInfo.getCode() ) {
				return;
			}
		}
		// The message is stored before the severity check, so a severity outside 1 to 5 is kept
		// but changes no flag.
		msgs.add(msgInfo);
		// severity 1 and 2 trigger a rollback, 3 is an error, 4 and 5 are warnings
		if (msgInfo.getSeverity() == 1) {
			this.hasFatal = true;
			this.hasRollback = true;
			// The latest rollback-level message wins: adding code 100 at severity 2 and then code
			// 200 at severity 1 leaves rollbackMsgId as "200", with hasError, hasFatal and
			// hasRollback all true.
			this.rollbackMsgId = msgInfo.getCode() + "";
		} else if (msgInfo.getSeverity() == 2) {

			this.hasError = true;
			this.hasRollback = true;
			this.rollbackMsgId = msgInfo.getCode() + "";
		} else if (msgInfo.getSeverity() == 3) {
			this.hasError = true;
		} else if (msgInfo.getSeverity() == 4) {
			this.hasWarn = true;
		} else if (msgInfo.getSeverity() == 5) {
			this.hasWarn = true;
		}
	}

	public boolean hasError() {
		return hasError;
	}
	
	public boolean hasFatal() {
		return hasFatal;
	}

	public void setErrorFlag(boolean b) {
		this.hasError = b;
	}
	
	public void setFatalFlag(boolean b) {
		this.hasFatal = b;
	}

	public boolean hasRollback() {
		return hasRollback;
	}

	public boolean hasReturnCode() {
		// A whitespace-only code counts as absent: "  " gives false, while "0" gives true.
		if (returnCode == null || returnCode.trim().length() <= 0) {
			return false;
		}
		return true;
	}

	public void setRollback() {
		// Sets only sysRollback; hasRollback stays as addMsg left it.
		this.sysRollback = true;
	}
	
	public boolean hasSysRollback(){
		return sysRollback;
	}

	public boolean hasWarn() {
		return hasWarn;
	}

	public String getRollbackMsgId() {
		return rollbackMsgId;
	}

	public void setRollbackMsgId(String rollbackMsgId) {
		this.rollbackMsgId = rollbackMsgId;
	}

	public String getActionId() {
		return actionId;
	}

	public void setActionId(String actionId) {
		this.actionId = actionId;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public String getReturnCode() {
		return returnCode;
	}

	public void setReturnCode(String returnCode) {
		this.returnCode = returnCode;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public boolean isAppRollback() {
		return appRollback;
	}

	public void setAppRollback(boolean appRollback) {
		this.appRollback = appRollback;
	}

	public boolean isReturnPrePage() {
		return returnPrePage;
	}

	public void setReturnPrePage(boolean returnPrePage) {
		this.returnPrePage = returnPrePage;
	}
}
