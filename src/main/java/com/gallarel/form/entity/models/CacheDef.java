/*
 * Holds one cache usage string, "none" by default; XsdClass keeps a null CacheDef when caching is
 * off.
 */
package com.gallarel.form.entity.models;

import java.io.Serializable;

public class CacheDef implements Serializable {

	String usage = "none";

	public String getUsage() {
		return usage;
	}
	
	public void setUsage (String usage) {
		this.usage = usage;
	}
}
