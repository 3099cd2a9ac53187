/*
 * Declares the single entry point for the department budget update run.
 */
package com.quaralin.oa.service;

/**
 * 部门预算更新接口
 * 
 *
 */
public interface DeptBudgetService {

	public String[] budget() throws Exception;
}
