/*
 * Describes a multi-line text input component. It fixes its renderer type, family and tag name,
 * and holds the annotated isBlob, autoSize, rows and cols settings.
 */
package com.gallarel.form.model.component.basic;

import com.gallarel.form.model.component.abstracts.AbstractInputTextArea;
import com.gallarel.form.model.config.MatrixUIAttribute;
import com.gallarel.form.util.CommonUtil;

public class InputTextArea extends AbstractInputTextArea {

	public static final String EDITOR_TYPE = "TextAreaItem";

	public InputTextArea() {
		setRendererType("matrix.faces.InputTextArea");
	}

	@Override
	public String getFamily() {
		return "matrix.faces.SmartClientInput";
	}

	@Override
	public String getTagName() {
		// Unlike InputText, no getDoubleRangeValidator call comes before the branch. The tag is
		// inputTextArea when isMatrixFormType() is true, otherwise InputTextArea.
		if (CommonUtil.isMatrixFormType()) {
			return "inputTextArea";
		} else {
			return "InputTextArea";
		}
	}

	@MatrixUIAttribute
	private Boolean isBlob;

	@MatrixUIAttribute
	private Boolean autoSize;

	public Boolean getIsBlob() {
		// A null or unset isBlob reads as false, while getAutoSize returns null when autoSize is
		// unset.
		if (isBlob != null)
			return isBlob;
		return false;
	}

	public void setIsBlob(Boolean isBlob) {
		this.isBlob = isBlob;
	}

	public Boolean getAutoSize() {
		return autoSize;
	}

	public void setAutoSize(Boolean autoSize) {
		this.autoSize = autoSize;
	}

	/**
	 * rows and cols are primitives, so an unset value reads as 0.
	 */
	@MatrixUIAttribute
	private int rows;

	@MatrixUIAttribute
	private int cols;

	public int getRows() {
		return rows;
	}

	public void setRows(int rows) {
		this.rows = rows;
	}

	public int getCols() {
		return cols;
	}

	public void setCols(int cols) {
		this.cols = cols;
	}

}
