/*
 * Plain Serializable holder for a set type, an ordered list of IfModel branches and an else-result
 * string.
 */
package com.gallarel.form.admin.custom.trigger.model;

import com.gallarel.form.admin.custom.formula.model.IfModel;

import java.io.Serializable;
import java.util.List;

public class FormulaItems implements Serializable{
	
	private String setType;
	/**
	 * The list is stored and returned by reference and stays null until set.
	 */
	private List<IfModel> ifList;
	private String elseResult;
	
	public FormulaItems(){
		
	}
	
	public FormulaItems(String setType, List<IfModel> ifList, String elseResult) {
		super();
		this.setType = setType;
		this.ifList = ifList;
		this.elseResult = elseResult;
	}
	public String getSetType() {
		return setType;
	}
	public void setSetType(String setType) {
		this.setType = setType;
	}
	public List<IfModel> getIfList() {
		return ifList;
	}
	public void setIfList(List<IfModel> ifList) {
		this.ifList = ifList;
	}
	public String getElseResult() {
		return elseResult;
	}
	public void setElseResult(String elseResult) {
		this.elseResult = elseResult;
	}
	
}
