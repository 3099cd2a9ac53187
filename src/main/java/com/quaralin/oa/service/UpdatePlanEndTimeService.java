/*
 * Declares one no-argument update operation that returns a string array and may throw.
 */
package com.quaralin.oa.service;

/**
 * 监督评审计划修改接口
 * 
 *
 */
public interface UpdatePlanEndTimeService {

	public String[] updatePlanEndTime() throws Exception;
}
