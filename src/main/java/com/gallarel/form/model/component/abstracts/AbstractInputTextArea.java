/*
 * Extends a text-area component with prompt, hint, length, wrap, default value and a toText flag,
 * and keeps them across requests through saveState and restoreState. The getters resolve a locally
 * set value first, then the value expression bound under the attribute's name, then null;
 * getToTextStr is the exception and reads only its field. saveState packs the superclass state and
 * twelve fields into a fixed-order array, and restoreState unpacks it by the same indexes, so the
 * two methods must change together.
 */
package com.gallarel.form.model.component.abstracts;

import com.gallarel.form.model.config.MatrixUIAttribute;

import javax.el.ValueExpression;
import javax.matrix.faces.component.html.MHtmlInputTextarea;
import javax.matrix.faces.context.MFacesContext;

public abstract class AbstractInputTextArea extends MHtmlInputTextarea {

	/**
	 * Holds toText only when it is set in code. This field carries no MatrixUIAttribute mark,
	 * while toTextStr below is marked under the attribute name "toText".
	 */
	private Boolean toText;

	/**
	 * Stored as text and kept apart from the Boolean toText field; getToText never reads it.
	 */
	@MatrixUIAttribute(attrName = "toText", elType = "Value")
	private String toTextStr;

	@MatrixUIAttribute(elType = "Value")
	public String defaultValue;

	@MatrixUIAttribute
	private String prompt;

	@MatrixUIAttribute
	private String promptStyleClass;

	@MatrixUIAttribute
	private String textAlign;

	@MatrixUIAttribute
	private String hint;

	@MatrixUIAttribute
	private String hintStyleClass;

	@MatrixUIAttribute
	private Boolean showHintInField;

	@MatrixUIAttribute
	private Integer length;

	@MatrixUIAttribute
	private String wrap;

	@MatrixUIAttribute
	private String extentionAttribute;

	/**
	 * Refers to the last array built by saveState or received by restoreState, and is replaced on
	 * each call.
	 */
	private Object values[];

	@Override
	public abstract String getFamily();

	/**
	 * @return the toTextStr
	 */
	public String getToTextStr() {
		return toTextStr;
	}

	/**
	 * @param toTextStr the toTextStr to set
	 */
	public void setToTextStr(String toTextStr) {
		this.toTextStr = toTextStr;
	}

	public String getExtentionAttribute() {
		if (extentionAttribute != null) {
			return extentionAttribute;
		}

		ValueExpression valueExpression = getValueExpression("extentionAttribute");
		if (valueExpression != null) {
			return (String) valueExpression.getValue(getFacesContext().getELContext());
		}
		return null;
	}

	public void setExtentionAttribute(String extentionAttribute) {
		this.extentionAttribute = extentionAttribute;
	}

	/**
	 * @return the wrap
	 */
	public String getWrap() {
		if (wrap != null) {
			return wrap;
		}

		ValueExpression valueExpression = getValueExpression("wrap");
		if (valueExpression != null) {
			return (String) valueExpression.getValue(getFacesContext().getELContext());
		}
		return null;
	}

	/**
	 * @param wrap the wrap to set
	 */
	public void setWrap(String wrap) {
		this.wrap = wrap;
	}

	/**
	 * @return the toText
	 */
	public Boolean getToText() {
		if (toText != null) {
			return toText;
		}

		ValueExpression valueExpression = getValueExpression("toText");
		if (valueExpression != null) {
			return (Boolean) valueExpression.getValue(getFacesContext().getELContext());
		}
		return null;
	}

	/**
	 * Here the expression result is cast to String, so a non-String value such as an Integer
	 * throws ClassCastException instead of being converted to text.
	 */
	@Override
	public String getDefaultValue() {
		if (defaultValue != null) {
			return defaultValue;
		}

		ValueExpression valueExpression = getValueExpression("defaultValue");
		if (valueExpression != null) {
			return (String) valueExpression.getValue(getFacesContext().getELContext());
		}
		return null;
	}

	public String getPrompt() {
		if (prompt != null) {
			return prompt;
		}

		ValueExpression valueExpression = getValueExpression("prompt");
		if (valueExpression != null) {
			return (String) valueExpression.getValue(getFacesContext().getELContext());
		}
		return null;
	}

	public String getPromptStyleClass() {
		if (promptStyleClass != null) {
			return promptStyleClass;
		}

		ValueExpression valueExpression = getValueExpression("promptStyleClass");
		if (valueExpression != null) {
			return (String) valueExpression.getValue(getFacesContext().getELContext());
		}
		return null;
	}

	public String getTextAlign() {
		if (textAlign != null) {
			return textAlign;
		}

		ValueExpression valueExpression = getValueExpression("textAlign");
		if (valueExpression != null) {
			return (String) valueExpression.getValue(getFacesContext().getELContext());
		}
		return null;
	}

	public String getHint() {
		if (hint != null) {
			return hint;
		}

		ValueExpression valueExpression = getValueExpression("hint");
		if (valueExpression != null) {
			return (String) valueExpression.getValue(getFacesContext().getELContext());
		}
		return null;
	}

	public String getHintStyleClass() {
		if (hintStyleClass != null) {
			return hintStyleClass;
		}

		ValueExpression valueExpression = getValueExpression("hintStyleClass");
		if (valueExpression != null) {
			return (String) valueExpression.getValue(getFacesContext().getELContext());
		}
		return null;
	}

	/**
	 * @return the showHintInField
	 */
	public Boolean getShowHintInField() {
		if (showHintInField != null) {
			return showHintInField;
		}

		ValueExpression valueExpression = getValueExpression("showHintInField");
		if (valueExpression != null) {
			return (Boolean) valueExpression.getValue(getFacesContext().getELContext());
		}
		return null;
	}

	/**
	 * @param toText the toText to set
	 */
	public void setToText(Boolean toText) {
		this.toText = toText;
	}

	/**
	 * @param defaultValue the defaultValue to set
	 */
	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	/**
	 * @param prompt the prompt to set
	 */
	public void setPrompt(String prompt) {
		this.prompt = prompt;
	}

	/**
	 * @param promptStyleClass the promptStyleClass to set
	 */
	public void setPromptStyleClass(String promptStyleClass) {
		this.promptStyleClass = promptStyleClass;
	}

	/**
	 * @param textAlign the textAlign to set
	 */
	public void setTextAlign(String textAlign) {
		this.textAlign = textAlign;
	}

	/**
	 * @param hint the hint to set
	 */
	public void setHint(String hint) {
		this.hint = hint;
	}

	/**
	 * @param hintStyleClass the hintStyleClass to set
	 */
	public void setHintStyleClass(String hintStyleClass) {
		this.hintStyleClass = hintStyleClass;
	}

	/**
	 * @param showHintInField the showHintInField to set
	 */
	public void setShowHintInField(Boolean showHintInField) {
		this.showHintInField = showHintInField;
	}

	/**
	 * @return the length
	 */
	public Integer getLength() {
		if (length != null) {
			return length;
		}

		ValueExpression valueExpression = getValueExpression("length");
		if (valueExpression != null) {
			return (Integer) valueExpression.getValue(getFacesContext().getELContext());
		}
		return null;
	}

	/**
	 * @param length the length to set
	 */
	public void setLength(Integer length) {
		this.length = length;
	}

	/**
	 * Slot order: 0 superclass state, 1 toText, 2 defaultValue, 3 prompt, 4 promptStyleClass, 5
	 * textAlign, 6 hint, 7 hintStyleClass, 8 showHintInField, 9 length, 10 wrap, 11
	 * extentionAttribute, 12 toTextStr. A new field needs a new index in both methods and a larger
	 * array.
	 */
	@Override
	public Object saveState(MFacesContext context) {
		// A new array each call, so a state already handed out or restored is not written over.
		values = new Object[13];
		// The superclass state goes first, so restoreState can hand slot 0 back to the superclass
		// before reading the fields.
		values[0] = super.saveState(context);
		values[1] = toText;
		values[2] = defaultValue;
		values[3] = prompt;
		values[4] = promptStyleClass;
		values[5] = textAlign;
		values[6] = hint;
		values[7] = hintStyleClass;
		values[8] = showHintInField;
		values[9] = length;
		values[10] = wrap;
		values[11] = extentionAttribute;
		values[12] = toTextStr;
		return (values);
	}

	@Override
	public void restoreState(MFacesContext context, Object state) {
		// Assumes state is the 13-slot array produced by saveState; a shorter array throws
		// ArrayIndexOutOfBoundsException.
		values = (Object[]) state;
		// Restores the superclass first, mirroring saveState. Each field cast assumes its slot
		// holds the type saveState stored there; a mismatched slot throws ClassCastException.
		super.restoreState(context, values[0]);
		this.toText = (Boolean) values[1];
		this.defaultValue = (String) values[2];
		this.prompt = (String) values[3];
		this.promptStyleClass = (String) values[4];
		this.textAlign = (String) values[5];
		this.hint = (String) values[6];
		this.hintStyleClass = (String) values[7];
		this.showHintInField = (Boolean) values[8];
		this.length = (Integer) values[9];
		this.wrap = (String) values[10];
		this.extentionAttribute = (String) values[11];
		this.toTextStr = (String) values[12];

	}
}
