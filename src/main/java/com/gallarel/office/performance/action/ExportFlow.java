/*
 * Plain bean for one exported overdue-task row. exportFlow and exportSynergetic fill it, and
 * ExportExcel reads its properties by the title map keys, so each property name must match one of
 * those keys.
 */
package com.gallarel.office.performance.action;

/**
 * One row of the penetration query export (PenetrationQueryAction.exportFlow / exportSynergetic);
 * the property names are the keys of the title map handed to ExportExcel.
 */
public class ExportFlow {

	/**
	 * Every field is a String because ExportExcel writes each value as text anyway; a field never
	 * set stays null and becomes an empty cell.
	 */
	private String title;
	private String starter;
	private String username;
	private String startDate;
	private String completeDate;
	private String overTime;
	/**
	 * Filled by getDurationValueExcel with the activity deadline and its unit, or "-".
	 */
	private String term;
	private String isover;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getStarter() {
		return starter;
	}

	public void setStarter(String starter) {
		this.starter = starter;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getCompleteDate() {
		return completeDate;
	}

	public void setCompleteDate(String completeDate) {
		this.completeDate = completeDate;
	}

	public String getOverTime() {
		return overTime;
	}

	public void setOverTime(String overTime) {
		this.overTime = overTime;
	}

	public String getTerm() {
		return term;
	}

	public void setTerm(String term) {
		this.term = term;
	}

	public String getIsover() {
		return isover;
	}

	public void setIsover(String isover) {
		this.isover = isover;
	}
}
