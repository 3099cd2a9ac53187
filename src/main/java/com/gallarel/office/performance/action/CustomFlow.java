/*
 * Holds one flow's summary row: a title, a department name and four counts for sent, issued,
 * overdue and pending items. Every field, counts included, is a String with a plain getter and
 * setter, so no parsing, checking or defaults happen here and an unset field reads null.
 */
package com.gallarel.office.performance.action;

public class CustomFlow {
	
	/** 流程名称*/
	private String title;
	
	/** 部门名称*/
	private String depName;
	
	/**发起人数*/
	private String send;
	
	/**已发放*/
	private String issused;
	
	/**逾期数*/
	private String overdue;
	
	/** 待办数*/
	private String backlog;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDepName() {
		return depName;
	}

	public void setDepName(String depName) {
		this.depName = depName;
	}

	public String getSend() {
		return send;
	}

	public void setSend(String send) {
		this.send = send;
	}

	public String getIssused() {
		return issused;
	}

	public void setIssused(String issused) {
		this.issused = issused;
	}

	public String getOverdue() {
		return overdue;
	}

	public void setOverdue(String overdue) {
		this.overdue = overdue;
	}

	public String getBacklog() {
		return backlog;
	}

	public void setBacklog(String backlog) {
		this.backlog = backlog;
	}
	
	
	

}
