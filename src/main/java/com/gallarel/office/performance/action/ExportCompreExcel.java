/*
 * Holds one template's row of combined statistics: its name, call count, reference and average run
 * times, timeouts, timeout rate and average time taken. Each value comes back exactly as it was
 * set through its getter and setter pair, and nothing is computed here. Every field except
 * averageEfficiency is a String, so times and rates must be formatted by whoever fills the row.
 */
package com.gallarel.office.performance.action;

public class ExportCompreExcel {
	
	/** 模板名称*/
	private String templateName;
	
	/** 调用次数*/
	private String callCount;
	
	/** 参考时长*/
	private String referenceTime;
	
	/** 平均运行时长*/
	private String raverageRunLength;
	
	/** 平均效率*/
	private double averageEfficiency;
	
	/** 超时*/
	private String timeOut;
	
	/** 超时率*/
	private String overtimeRate;
	
	/** 平均耗时*/
	private String averageTimelong;

	public String getTemplateName() {
		return templateName;
	}

	public void setTemplateName(String templateName) {
		this.templateName = templateName;
	}

	public String getCallCount() {
		return callCount;
	}

	public void setCallCount(String callCount) {
		this.callCount = callCount;
	}

	public String getReferenceTime() {
		return referenceTime;
	}

	public void setReferenceTime(String referenceTime) {
		this.referenceTime = referenceTime;
	}

	public String getRaverageRunLength() {
		return raverageRunLength;
	}

	public void setRaverageRunLength(String raverageRunLength) {
		this.raverageRunLength = raverageRunLength;
	}

	/**
	 * averageEfficiency is the only primitive field, so an unset row reads 0.0 here while the
	 * string fields read null.
	 */
	public double getAverageEfficiency() {
		return averageEfficiency;
	}

	public void setAverageEfficiency(double averageEfficiency) {
		this.averageEfficiency = averageEfficiency;
	}

	public String getTimeOut() {
		return timeOut;
	}

	public void setTimeOut(String timeOut) {
		this.timeOut = timeOut;
	}

	public String getOvertimeRate() {
		return overtimeRate;
	}

	public void setOvertimeRate(String overtimeRate) {
		this.overtimeRate = overtimeRate;
	}

	public String getAverageTimelong() {
		return averageTimelong;
	}

	public void setAverageTimelong(String averageTimelong) {
		this.averageTimelong = averageTimelong;
	}
	
	

}
