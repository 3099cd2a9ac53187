/* Stand-in for the workflow engine (not in this repository): MessageInfoVO, written from its callers. */
package com.gallarel.engine.foundation.domain;

import java.sql.Timestamp;

public class MessageInfoVO implements java.io.Serializable {
	private String id;
	private String userId;
	private String subject;
	private String content;
	private boolean readedFlag;
	private Timestamp createdDate;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public boolean isReadedFlag() {
		return readedFlag;
	}

	public void setReadedFlag(boolean readedFlag) {
		this.readedFlag = readedFlag;
	}

	public Timestamp getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(Timestamp createdDate) {
		this.createdDate = createdDate;
	}
}
