/*
 * Holds a serial number definition as a serializable bean in which every accessor reads or writes
 * its field directly, with no validation, defaults or derived values. The int settings start at 0
 * and the String settings at null until set. The zero-padding flag is read through
 * getIsStaticLength and written through either of two setters that assign the same field.
 */
package com.gallarel.form.model;

import java.io.Serializable;

/**
 * A serial number definition: prefix, rule, separator, start number, step, length (optionally fixed, padded with zeros), postfix, reset rule and state.
 */
public class MNumberDef implements Serializable {
	private String uuid;
	private String id;
	private String name;
	private String desc;
	private String tenantId;
	private int type;
	private int state;
	private String prefix;
	private String postfix;
	private String seperator;
	private String rule;
	/**
	 * startNum, step and length are not checked here, so 0 or negative values are stored as given.
	 */
	private int startNum;
	private int step;
	private int length;
	private int resetRule;

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getTenantId() {
		return tenantId;
	}

	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getPrefix() {
		return prefix;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	public String getPostfix() {
		return postfix;
	}

	public void setPostfix(String postfix) {
		this.postfix = postfix;
	}

	public String getSeperator() {
		return seperator;
	}

	public void setSeperator(String seperator) {
		this.seperator = seperator;
	}

	public String getRule() {
		return rule;
	}

	public void setRule(String rule) {
		this.rule = rule;
	}

	public int getStartNum() {
		return startNum;
	}

	public void setStartNum(int startNum) {
		this.startNum = startNum;
	}

	public int getStep() {
		return step;
	}

	public void setStep(int step) {
		this.step = step;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public int getResetRule() {
		return resetRule;
	}

	public void setResetRule(int resetRule) {
		this.resetRule = resetRule;
	}

	/**
	 * Starts false, so getIsStaticLength reports false for a definition whose flag was never set.
	 */
	private boolean isStaticLength;

	/** Whether the number is padded with zeros to its length. */
	public boolean getIsStaticLength() {
		return isStaticLength;
	}

	/**
	 * setIsStaticLengthFlag and setStaticLengthFlag assign the same field, so whichever is called
	 * last decides the value.
	 */
	public void setIsStaticLengthFlag(boolean isStaticLength) {
		this.isStaticLength = isStaticLength;
	}

	/**
	 * Same effect as setIsStaticLengthFlag; code may call either.
	 */
	public void setStaticLengthFlag(boolean isStaticLength) {
		this.isStaticLength = isStaticLength;
	}

}
