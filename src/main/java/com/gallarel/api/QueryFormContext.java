/*
 * Carries the state of one query-form request: an entity name, paging values, the fetched rows
 * with their total, a condition string and a QueryForm. The plain fields are read and written
 * through simple accessors; the stored QueryForm has a setter but no getter, and the last four
 * getters forward to it.
 */
package com.gallarel.api;

import com.gallarel.form.model.component.composite.QueryForm;

import java.util.List;

import net.sf.json.JSONArray;

/**
 * 参数信息的set和get方法
 */
public class QueryFormContext {
	private String entity;
	private int startNumber;
	private int currentPage;
	/**
	 * Ten rows per page unless set; the other numeric fields start at 0. startNumber and
	 * currentPage are stored separately, so setting currentPage to 3 leaves startNumber unchanged.
	 */
	private int perPageCount = 10;
	private List dataList;
	private int totalCount;
	private String queryCondition;
	private boolean pagination;
	private QueryForm queryForm;
	
	public String getEntity() {
		return entity;
	}
	public void setEntity(String entity) {
		this.entity = entity;
	}
	public int getStartNumber() {
		return startNumber;
	}
	public void setStartNumber(int startNumber) {
		this.startNumber = startNumber;
	}
	public int getPerPageCount() {
		return perPageCount;
	}
	public void setPerPageCount(int perPageCount) {
		this.perPageCount = perPageCount;
	}
	public List getDataList() {
		return dataList;
	}
	public void setDataList(List dataList) {
		this.dataList = dataList;
	}
	public int getTotalCount() {
		return totalCount;
	}
	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}
	public String getQueryCondition() {
		return queryCondition;
	}
	public void setQueryCondition(String queryCondition) {
		this.queryCondition = queryCondition;
	}
	public boolean isPagination() {
		return pagination;
	}
	public void setPagination(boolean pagination) {
		this.pagination = pagination;
	}
	public int getCurrentPage() {
		return currentPage;
	}
	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}
	public void setQueryForm(QueryForm queryForm) {
		this.queryForm = queryForm;
	}
	/**
	 * These four getters dereference queryForm, so setQueryForm must be called first or they throw
	 * NullPointerException.
	 */
	public List getQueryFormFilters() {
		return this.queryForm.getQueryFormFilters();
	}
	public List getBasicFilters() {
		return this.queryForm.getBasicFilters();
	}
	public List getDataSortTypeList() {
		return this.queryForm.getDataSortTypeList();
	}
	public JSONArray getAdvancedFilterJSONArray() {
		return this.queryForm.getAdvancedFilterJSONArray();
	}
	
}
