/*
 * Describes a list-box component with a single setting, the isMultiple flag. Its tag name depends
 * on CommonUtil.isMatrixFormType().
 */
package com.gallarel.form.model.component.basic;

import com.gallarel.form.model.component.abstracts.AbstractListBox;
import com.gallarel.form.model.config.MatrixUIAttribute;
import com.gallarel.form.util.CommonUtil;

public class ListBox extends AbstractListBox {

	public static String EDITOR_TYPE = "SelectItem";

	/**
	 * The annotation names the attribute isMultiple, while the accessors isMultiple and
	 * setMultiple form the bean property multiple. As a primitive, the field defaults to false.
	 */
	@MatrixUIAttribute(attrName="isMultiple",elType="Value")
	private boolean isMultiple;

	public ListBox() {
		setRendererType("matrix.faces.ListBox");
	}

	@Override
	public String getFamily() {
		return "matrix.faces.SmartClientInput";
	}

	@Override
	public String getTagName() {
		if (CommonUtil.isMatrixFormType()) {
			return "listBox";
		} else {
			return "ListBox";
		}
	}

	public boolean isMultiple() {
		return isMultiple;
	}

	public void setMultiple(boolean isMultiple) {
		this.isMultiple = isMultiple;
	}

}
