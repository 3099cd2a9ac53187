/*
 * Holds one flow's row of combined statistics: its title, reference time, run time, overtime and
 * efficiency, each kept as set through its getter and setter pair.
 */
package com.gallarel.office.performance.action;

/**
 * 综合统计 用于导出详情
 */
public class ExportModelofCompre {
	
	/** 效率*/
	private double efficiency;
	
	/** 流程名称*/
	private String title;
	
	/** 参考时长*/
	private String refreTime;
	
	/**运行时长  */
	private String runTime;
	
	/**超时  */
	private String overTime;

	/**
	 * efficiency is a primitive double, so it reads 0.0 until set, while the four string fields
	 * read null.
	 */
	public double getEfficiency() {
		return efficiency;
	}

	public void setEfficiency(double efficiency) {
		this.efficiency = efficiency;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getRefreTime() {
		return refreTime;
	}

	public void setRefreTime(String refreTime) {
		this.refreTime = refreTime;
	}

	public String getRunTime() {
		return runTime;
	}

	public void setRunTime(String runTime) {
		this.runTime = runTime;
	}

	public String getOverTime() {
		return overTime;
	}

	public void setOverTime(String overTime) {
		this.overTime = overTime;
	}
	
	

}
