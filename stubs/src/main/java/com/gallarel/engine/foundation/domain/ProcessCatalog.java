/* Stand-in for the workflow engine (not in this repository): ProcessCatalog, written from its callers. */
package com.gallarel.engine.foundation.domain;

public class ProcessCatalog implements java.io.Serializable {
	private String id;
	private String name;
	private String desc;
	private String parentId;
	private String processId;
	private int type;
	private int index;
	private boolean publicFlag;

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

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getProcessId() {
		return processId;
	}

	public void setProcessId(String processId) {
		this.processId = processId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public boolean isPublic() {
		return publicFlag;
	}

	public void setPublic(boolean publicFlag) {
		this.publicFlag = publicFlag;
	}
}
