/*
 * Extends a text-input component with presentation and conversion attributes such as prompt, hint,
 * mask, converter id and message, length and format pattern, each marked with MatrixUIAttribute.
 * Every attribute getter resolves its value the same way. A value set through the setter wins.
 * Otherwise the value expression bound under the attribute's name is evaluated against the current
 * faces context's EL context. Otherwise a fixed fallback is returned. Concrete subclasses must
 * supply getFamily.
 */
package com.gallarel.form.model.component.abstracts;

import com.gallarel.form.model.config.MatrixUIAttribute;

import javax.el.ValueExpression;
import javax.matrix.faces.component.html.MHtmlInputText;

public abstract class AbstractInputText extends MHtmlInputText {

	/**
	 * Public, unlike the other attributes, so code holding the component can read the raw field
	 * directly, skipping the expression fallback that getDefaultValue applies.
	 */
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

	/**
	 * A Boolean rather than a boolean, so null can mean "not set locally", which lets
	 * getShowHintInField fall through to the bound expression.
	 */
	@MatrixUIAttribute(elType = "Value")
	private Boolean showHintInField;

	@MatrixUIAttribute
	private String extentionAttribute;

	@MatrixUIAttribute
	private String converterId;

	@MatrixUIAttribute
	private String converterMessage;

	@MatrixUIAttribute
	private String mask;

	private Object values[];

	@MatrixUIAttribute
	private Integer length;

	@MatrixUIAttribute(elType = "Value")
	private String formatPattern;

	/**
	 * Left abstract so each concrete input component reports its own family.
	 */
	@Override
	public abstract String getFamily();

	/**
	 * Checks the local value, then the expression bound as "mask", and returns null when neither
	 * exists. The expression must yield a String or null, or the cast throws ClassCastException.
	 */
	public String getMask() {
		if (mask != null) {
			return mask;
		}

		ValueExpression valueExpression = getValueExpression("mask");
		if (valueExpression != null) {
			return (String) valueExpression.getValue(getFacesContext().getELContext());
		}
		return null;
	}

	/**
	 * Passing null clears the local value, so later reads fall back to the bound expression again;
	 * the same holds for every setter here.
	 */
	public void setMask(String mask) {
		this.mask = mask;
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
	 * Uses the same local-then-expression order as the other getters. For example, an expression
	 * bound as "defaultValue" that yields the Integer 5 is returned as "5".
	 */
	@Override
	public String getDefaultValue() {
		if (defaultValue != null) {
			return defaultValue;
		}

		ValueExpression valueExpression = getValueExpression("defaultValue");
		if (valueExpression != null) {
			// Unlike the other getters, the result is stringified with toString(), so a
			// non-String value is accepted and an expression that yields null returns null.
			Object value = valueExpression.getValue(getFacesContext().getELContext());
			return value != null ? value.toString() : null;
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
		// The only getter in this class with a non-null fallback, so an unset attribute reads as
		// false.
		return false;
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

	public void setConverterId(String value) {
		this.converterId = value;
	}

	public String getConverterId() {
		if (converterId != null) {
			return converterId;
		}

		ValueExpression valueExpression = getValueExpression("converterId");
		if (valueExpression != null) {
			return (String) valueExpression.getValue(getFacesContext().getELContext());
		}
		return null;
	}

	public void setConverterMessage(String value) {
		this.converterMessage = value;
	}

	public String getConverterMessage() {
		if (converterMessage != null) {
			return converterMessage;
		}

		ValueExpression valueExpression = getValueExpression("converterMessage");
		if (valueExpression != null) {
			return (String) valueExpression.getValue(getFacesContext().getELContext());
		}
		return null;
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
	 * Resolves in the same order; the expression bound as "formatPattern" must yield a String or
	 * null.
	 */
	public String getFormatPattern() {
		if (formatPattern != null) {
			return formatPattern;
		}

		ValueExpression valueExpression = getValueExpression("formatPattern");
		if (valueExpression != null) {
			return (String) valueExpression.getValue(getFacesContext().getELContext());
		}
		return null;
	}

	public void setFormatPattern(String formatPattern) {
		this.formatPattern = formatPattern;
	}
}
