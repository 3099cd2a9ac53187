/*
 * Holds a key generator strategy name and its parameter; get_class stores and returns "assigned",
 * the first CLASS_VALUES entry, whenever the strategy is unset.
 */
package com.gallarel.form.entity.models;

import java.io.Serializable;

public class PrimaryKeyGenerator implements Serializable {

	protected String _class;

	protected PrimaryKeyGeneratorParam param;

	public static final String CLASS_VALUES[] = { "assigned", "uuid.hex",
			"increment", "sequence" };

	public String get_class() {
		if (_class == null) {
			_class = CLASS_VALUES[0];
		}
		return _class;
	}

	public void set_class(String _class) {
		this._class = _class;
	}

	public PrimaryKeyGeneratorParam getParam() {
		return param;
	}

	public void setParam(PrimaryKeyGeneratorParam param) {
		this.param = param;
	}

}
