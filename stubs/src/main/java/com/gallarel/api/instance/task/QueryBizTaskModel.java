/* Stand-in for the workflow engine (not in this repository): QueryBizTaskModel, written from its callers. */
package com.gallarel.api.instance.task;

import java.util.List;

public class QueryBizTaskModel implements java.io.Serializable {
	private String bizTableName;
	private String bizCls;
	private String assosiationFilter;
	private List<QueryBizField> queryBizFields;

	public String getBizTableName() {
		return bizTableName;
	}

	public void setBizTableName(String bizTableName) {
		this.bizTableName = bizTableName;
	}

	public String getBizCls() {
		return bizCls;
	}

	public void setBizCls(String bizCls) {
		this.bizCls = bizCls;
	}

	public String getAssosiationFilter() {
		return assosiationFilter;
	}

	public void setAssosiationFilter(String assosiationFilter) {
		this.assosiationFilter = assosiationFilter;
	}

	public List<QueryBizField> getQueryBizFields() {
		return queryBizFields;
	}

	public void setQueryBizFields(List<QueryBizField> queryBizFields) {
		this.queryBizFields = queryBizFields;
	}
}
