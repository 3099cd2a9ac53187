/*
 * Serializable holder that pairs a jsName with a string value; both are plain properties with no
 * checks or defaults.
 */
package com.gallarel.form.model.component.basic;

import java.io.Serializable;

public class JSValue implements Serializable {
	private String jsName;

	private String value;

	public String getJsName() {
		return jsName;
	}

	public void setJsName(String jsName) {
		this.jsName = jsName;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
