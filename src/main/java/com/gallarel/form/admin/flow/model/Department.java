/*
 * Mutable bean holding one department record: its id, parent id, name, description, sort index,
 * deleted flag, type codes, sequence id, and an optional reference to the parent department
 * object. The class carries no behaviour beyond getters and setters.
 */
package com.gallarel.form.admin.flow.model;

public class Department {
	private String depId;
	/**
	 * Holds only the parent's id as a string. It is set on its own and is not derived from parent.
	 */
	private String parentId;
	private String depDesc;
	private String depName;
	private int depIndex;
	private int isDeleted;
	private int depType;
	private int containerType;
	private String sequenceId;
	/**
	 * Set separately from parentId. Nothing in this class keeps the two in step, so a caller
	 * building a tree must fill both if both are read.
	 */
	private Department parent;
	
	public void setDepId(String depId) {
		this.depId = depId;
	}
	public void setParentId(String parentId) {
		this.parentId = parentId;
	}
	public void setDepDesc(String depDesc) {
		this.depDesc = depDesc;
	}
	public void setDepName(String depName) {
		this.depName = depName;
	}
	public String getDepId() {
		return depId;
	}
	public String getParentId() {
		return parentId;
	}
	public String getDepDesc() {
		return depDesc;
	}
	public String getDepName() {
		return depName;
	}
	public int getDepIndex() {
		return depIndex;
	}
	public int getIsDeleted() {
		return isDeleted;
	}
	public int getDepType() {
		return depType;
	}
	public int getContainerType() {
		return containerType;
	}
	public String getSequenceId() {
		return sequenceId;
	}
	public void setDepIndex(int depIndex) {
		this.depIndex = depIndex;
	}
	public void setIsDeleted(int isDeleted) {
		this.isDeleted = isDeleted;
	}
	public void setDepType(int depType) {
		this.depType = depType;
	}
	public void setContainerType(int containerType) {
		this.containerType = containerType;
	}
	public void setSequenceId(String sequenceId) {
		this.sequenceId = sequenceId;
	}
	public Department getParent() {
		return parent;
	}
	public void setParent(Department parent) {
		this.parent = parent;
	}	
}
