/*
 * Holds one flow instance's detail row: who started it, the flow title, its status, the received
 * and completed times, the run time, the reference term and the overtime. All eight values are
 * plain strings passed through unchanged by their getters and setters. Times must therefore arrive
 * already formatted, and any field never set reads null.
 */
package com.gallarel.office.performance.action;

/**
 * 详情导出
 */
public class ExportModel {
	
	/** 发起人*/
	private String starter;
	
	/** 流程名称*/
	private String title;
	
	/** 流程状态*/
	private String stauts;
	
	/** 接收时间*/
	private String receive;
	
	/** 办结时间*/
	private String complete;
	
	/** 运行时长*/
	private String runTime;
	
	/** 参考时长*/
	private String term;
	
	/** 超时时间*/
	private String overTime;

	public String getStarter() {
		return starter;
	}

	public void setStarter(String starter) {
		this.starter = starter;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getStauts() {
		return stauts;
	}

	public void setStauts(String stauts) {
		this.stauts = stauts;
	}

	public String getReceive() {
		return receive;
	}

	public void setReceive(String receive) {
		this.receive = receive;
	}

	public String getComplete() {
		return complete;
	}

	public void setComplete(String complete) {
		this.complete = complete;
	}

	public String getRunTime() {
		return runTime;
	}

	public void setRunTime(String runTime) {
		this.runTime = runTime;
	}

	public String getTerm() {
		return term;
	}

	public void setTerm(String term) {
		this.term = term;
	}

	public String getOverTime() {
		return overTime;
	}

	public void setOverTime(String overTime) {
		this.overTime = overTime;
	}
	
	
	

}
