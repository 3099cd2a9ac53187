package com.gallarel.service.model;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A token handed out by the data and flow services (getToken): the logged-on user's info as JSON and
 * the times (milliseconds) it was made and stops being valid. Table mf_session, columns in the order
 * that WsFlowServiceImpl inserts them.
 */
@Entity
@Table(name = "mf_session")
public class MfSession implements Serializable {

	@Id
	@Column(name = "SESSION_ID")
	private String sessionId;
	@Column(name = "USER_INFO")
	private String userInfo;
	@Column(name = "CREATE_TIME")
	private long createTime;
	@Column(name = "EXPIRATION_TIME")
	private long expirationTime;

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(String userInfo) {
		this.userInfo = userInfo;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public long getExpirationTime() {
		return expirationTime;
	}

	public void setExpirationTime(long expirationTime) {
		this.expirationTime = expirationTime;
	}
}
