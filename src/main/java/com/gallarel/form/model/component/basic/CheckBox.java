package com.gallarel.form.model.component.basic;

import com.gallarel.form.model.component.abstracts.AbstractCheckBox;
import com.gallarel.form.util.CommonUtil;

public class CheckBox extends AbstractCheckBox {
	public static final String EDITOR_TYPE = "CheckboxItem";

	public CheckBox() {
		super();
		this.setRendererType("matrix.faces.CheckBox");
	}

	public String getFamily() {
		return "matrix.faces.SmartClientInput";
	}
	
	public String getTagName(){
		if(CommonUtil.isMatrixFormType()){
			return "checkBox";
		}
		return "CheckBox";
	}

	/**
	 * Turns "&nbsp;" and its escaped form "&amp;nbsp;" back into spaces; the inverse of
	 * setNameValue.
	 */
	public String getNameValue() {
		if (super.getLabelValue() == null) {
			return null;
		}
		String value = super.getLabelValue() + "";
		value = value.replaceAll("&nbsp;", " ");
		value = value.replaceAll("&amp;nbsp;", " ");
		return value;
	}

	/**
	 * Spaces are stored as "&nbsp;", e.g. "a b" is saved as "a&nbsp;b".
	 */
	public void setNameValue(String value) {
		if (value != null) {
			value = value.replaceAll(" ", "&nbsp;");
		}
		super.setLabelValue(value);
	}
}
