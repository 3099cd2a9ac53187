/*
 * Carries one condition item of a rule, linked by ruleId, as a serializable bean with plain
 * accessors and no checks.
 */
package com.gallarel.form.admin.process.model;

/**
 * One condition item of a rule.
 */
public class RuleItem implements java.io.Serializable {
	private static final long serialVersionUID = 1L;

	private String itemId;
	private String ruleId;
	/**
	 * Unset fields default to false for result and 0 for logicType and index; nothing here sorts
	 * items by index or keeps index values unique.
	 */
	private boolean result;
	private int logicType;
	private String condition;
	private int index;

	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public String getRuleId() {
		return ruleId;
	}

	public void setRuleId(String ruleId) {
		this.ruleId = ruleId;
	}

	public boolean isResult() {
		return result;
	}

	public void setResult(boolean result) {
		this.result = result;
	}

	public int getLogicType() {
		return logicType;
	}

	public void setLogicType(int logicType) {
		this.logicType = logicType;
	}

	public String getCondition() {
		return condition;
	}

	public void setCondition(String condition) {
		this.condition = condition;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}
}
