/* Stand-in for the workflow engine (not in this repository): BasicMFPotentialOwner, written from its callers. */
package com.gallarel.engine.foundation.domain;

import com.gallarel.api.identity.MFPotentialOwner;

public class BasicMFPotentialOwner implements MFPotentialOwner, java.io.Serializable {
	private String id;
	private String name;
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

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
