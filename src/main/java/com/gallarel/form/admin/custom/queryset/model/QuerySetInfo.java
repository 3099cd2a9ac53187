/*
 * Mutable bean holding one query setting: list and mobile display columns, sorting, several
 * condition/value string pairs, authorization data, a sibling order and an enable flag, plus links
 * that let beans form a tree. There is no logic beyond getters and setters, so each field holds
 * whatever a caller or DAO last stored. The bean also carries catalogId and formId, which place a
 * query inside a catalog or form.
 */
package com.gallarel.form.admin.custom.queryset.model;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

public class QuerySetInfo {
	  private String uuid;
	  private String queryName;
	  private String showListName;
	  /**
	   * Value partner of showListName. The mobile pair below follows the same name/value split.
	   */
	  private String showListVal;
	  private String showMobileListName;
	  private String showMobileListVal;
	  private String power;
	  private String sortName;
	  private String sortContent;
	  private String sysQuerCondition;
	  /**
	   * Each condition field from here on is paired with a "Val" field. The two are set
	   * independently, and nothing here keeps them consistent.
	   */
	  private String sysQuerConditionVal;
	  private String userInputCondition;
	  private String userInputConditionVal;
	  private String sysSeniorCondition;
	  private String sysSeniorConditionVal;
	  private String customCondition;
	  private String description;
	  private String authId;
	  private String authValue;
	  /**
	   * Sibling order. QueryServiceImpl's move methods swap this value between two beans and write
	   * nothing if either side is null.
	   */
	  private Integer corder;
	  /**
	   * Boxed, so it may be null as well as any int value. No code here limits it to particular
	   * values.
	   */
	  private Integer isEnable;
	  /**
	   * Self-typed reference with only a getter and setter. Nothing in this class fills it.
	   */
	  private  QuerySetInfo queryList;
	  /**
	   * Setting parent does not add this bean to the parent's children, and setChildren does not
	   * set parent. Callers keep both sides of the tree in step.
	   */
	  private  QuerySetInfo parent;
	  private  String customQueryValue;
	  private  Timestamp lastEdit;
	  /**
	   * Plain string kept apart from the parent reference, so it can hold an id while parent is
	   * still null.
	   */
	  private  String temporaryParentId;
	  
	  
	  public String getTemporaryParentId() {
		return temporaryParentId;
	  }

	  public void setTemporaryParentId(String temporaryParentId) {
		this.temporaryParentId = temporaryParentId;
	   }

	  public String getUserInputConditionVal() {
		return userInputConditionVal;
	  }

	  public void setUserInputConditionVal(String userInputConditionVal) {
		this.userInputConditionVal = userInputConditionVal;
	  }

	  /**
	   * Starts as an empty ArrayList, so getChildren on a fresh bean returns a non-null list.
	   * setChildren replaces the reference and may store null.
	   */
	  private List<QuerySetInfo> children = new ArrayList<QuerySetInfo>();



	/**
	 * Leaves every field null except children.
	 */
	public QuerySetInfo() {}



	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getQueryName() {
		return queryName;
	}

	public void setQueryName(String queryName) {
		this.queryName = queryName;
	}

	public String getShowListName() {
		return showListName;
	}

	public void setShowListName(String showListName) {
		this.showListName = showListName;
	}
	
	public String getSortName() {
		return sortName;
	}




	public void setSortName(String sortName) {
		this.sortName = sortName;
	}




	public String getSortContent() {
		return sortContent;
	}




	public void setSortContent(String sortContent) {
		this.sortContent = sortContent;
	}




	public String getSysQuerCondition() {
		return sysQuerCondition;
	}




	public void setSysQuerCondition(String sysQuerCondition) {
		this.sysQuerCondition = sysQuerCondition;
	}




	public String getUserInputCondition() {
		return userInputCondition;
	}




	public void setUserInputCondition(String userInputCondition) {
		this.userInputCondition = userInputCondition;
	}




	public String getSysSeniorCondition() {
		return sysSeniorCondition;
	}




	public void setSysSeniorCondition(String sysSeniorCondition) {
		this.sysSeniorCondition = sysSeniorCondition;
	}
	


	public String getSysSeniorConditionVal() {
		return sysSeniorConditionVal;
	}




	public void setSysSeniorConditionVal(String sysSeniorConditionVal) {
		this.sysSeniorConditionVal = sysSeniorConditionVal;
	}




	public String getCustomCondition() {
		return customCondition;
	}




	public void setCustomCondition(String customCondition) {
		this.customCondition = customCondition;
	}




	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public QuerySetInfo getQueryList() {
		return queryList;
	}

	public void setQueryList(QuerySetInfo queryList) {
		this.queryList = queryList;
	}

	public QuerySetInfo getParent() {
		return parent;
	}

	public void setParent(QuerySetInfo parent) {
		this.parent = parent;
	}

	/**
	 * Returns the live list, so adding to the result changes this bean's children directly.
	 */
	public List<QuerySetInfo> getChildren() {
		return children;
	}

	public void setChildren(List<QuerySetInfo> children) {
		this.children = children;
	}




	public String getAuthId() {
		return authId;
	}




	public void setAuthId(String authId) {
		this.authId = authId;
	}




	public String getAuthValue() {
		return authValue;
	}




	public void setAuthValue(String authValue) {
		this.authValue = authValue;
	}




	public String getCustomQueryValue() {
		return customQueryValue;
	}




	public void setCustomQueryValue(String customQueryValue) {
		this.customQueryValue = customQueryValue;
	}




	public String getCatalogId() {
		return catalogId;
	}




	public void setCatalogId(String catalogId) {
		this.catalogId = catalogId;
	}




	public String getFormId() {
		return formId;
	}




	public void setFormId(String formId) {
		this.formId = formId;
	}




	public String getSysQuerConditionVal() {
		return sysQuerConditionVal;
	}




	public void setSysQuerConditionVal(String sysQuerConditionVal) {
		this.sysQuerConditionVal = sysQuerConditionVal;
	}




	public Timestamp getLastEdit() {
		return lastEdit;
	}




	public void setLastEdit(Timestamp lastEdit) {
		this.lastEdit = lastEdit;
	}




	public String getShowListVal() {
		return showListVal;
	}




	public void setShowListVal(String showListVal) {
		this.showListVal = showListVal;
	}



	public Integer getCorder() {
		return corder;
	}




	public void setCorder(Integer corder) {
		this.corder = corder;
	}




	public String getPower() {
		return power;
	}




	public void setPower(String power) {
		this.power = power;
	}




	public String getShowMobileListName() {
		return showMobileListName;
	}




	public void setShowMobileListName(String showMobileListName) {
		this.showMobileListName = showMobileListName;
	}




	public String getShowMobileListVal() {
		return showMobileListVal;
	}




	public void setShowMobileListVal(String showMobileListVal) {
		this.showMobileListVal = showMobileListVal;
	}




	public Integer getIsEnable() {
		return isEnable;
	}




	public void setIsEnable(Integer isEnable) {
		this.isEnable = isEnable;
	}




	/**
	 * Declared after the methods that use them. Java allows this because field order does not
	 * matter to accessors.
	 */
	private String catalogId;
	  private String formId;
}
