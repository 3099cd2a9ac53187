/* Stand-in for the workflow engine (not in this repository): DataField, written from its callers. */
package com.gallarel.engine.foundation.domain;

public class DataField implements java.io.Serializable {
	private String id;
	private String name;
	private String desc;
	private int type;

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

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public DataField() {
	}

	public DataField(String id, String name, String desc, int type) {
		this.id = id;
		this.name = name;
		this.desc = desc;
		this.type = type;
	}
}
