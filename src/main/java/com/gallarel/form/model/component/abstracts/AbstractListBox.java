/*
 * Extends a multi-select list box with prompt, hint, display separator, default value, extension
 * attribute and a toText flag, marked with MatrixUIAttribute. Each attribute is resolved from a
 * local value first and then from the value expression bound under its name. saveState and
 * restoreState carry the superclass state and eight fields in a nine-slot array with matching
 * indexes. validateValue flags an empty value on a required component. Otherwise it runs each
 * registered validator, and a validator failure becomes an error message filed under this
 * component's client id.
 */
package com.gallarel.form.model.component.abstracts;

import com.gallarel.form.core.util.FacesUtils;
import com.gallarel.form.model.config.MatrixUIAttribute;

import java.util.Arrays;
import java.util.Iterator;

import javax.el.ValueExpression;
import javax.matrix.faces.application.MFacesMessage;
import javax.matrix.faces.component.html.MHtmlSelectManyListbox;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.validator.MValidator;
import javax.matrix.faces.validator.MValidatorException;

public abstract class AbstractListBox extends MHtmlSelectManyListbox {

	/**
	 * A Boolean, so null means "not set locally" and lets getToText consult the bound expression.
	 */
	@MatrixUIAttribute(elType = "Value")
	private Boolean toText;

	@MatrixUIAttribute(elType = "Value")
	public String defaultValue;

	@MatrixUIAttribute
	private String extentionAttribute;

	@MatrixUIAttribute
	private String prompt;

	@MatrixUIAttribute
	private String promptStyleClass;

	@MatrixUIAttribute
	private String hint;

	@MatrixUIAttribute
	private String hintStyleClass;

	@MatrixUIAttribute
	private String displaySeparator;

	private Object values[];

	@Override
	public abstract String getFamily();

	/**
	 * @return the displaySeparator
	 */
	public String getDisplaySeparator() {
		if (displaySeparator != null) {
			return displaySeparator;
		}

		ValueExpression valueExpression = getValueExpression("displaySeparator");
		if (valueExpression != null) {
			return (String) valueExpression.getValue(getFacesContext().getELContext());
		}
		return null;
	}

	/**
	 * @param displaySeparator the displaySeparator to set
	 */
	public void setDisplaySeparator(String displaySeparator) {
		this.displaySeparator = displaySeparator;
	}

	/**
	 * @return the toText
	 */
	@Override
	public Boolean getToText() {
		if (toText != null) {
			return toText;
		}

		ValueExpression valueExpression = getValueExpression("toText");
		if (valueExpression != null) {
			return (Boolean) valueExpression.getValue(getFacesContext().getELContext());
		}
		return false;
	}

	/**
	 * @param toText the toText to set
	 */
	@Override
	public void setToText(Boolean toText) {
		this.toText = toText;
	}

	/**
	 * Checks the local value, then the expression bound as "defaultValue". The result is cast, so
	 * that expression must yield a String or null.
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

	@Override
	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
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

	@Override
	public void setExtentionAttribute(String extentionAttribute) {
		this.extentionAttribute = extentionAttribute;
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

	/**
	 * @param prompt the prompt to set
	 */
	public void setPrompt(String prompt) {
		this.prompt = prompt;
	}

	/**
	 * @return the promptStyleClass
	 */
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

	/**
	 * @param promptStyleClass the promptStyleClass to set
	 */
	public void setPromptStyleClass(String promptStyleClass) {
		this.promptStyleClass = promptStyleClass;
	}

	/**
	 * @return the hint
	 */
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

	/**
	 * @param hint the hint to set
	 */
	public void setHint(String hint) {
		this.hint = hint;
	}

	/**
	 * @return the hintStyleClass
	 */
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
	 * @param hintStyleClass the hintStyleClass to set
	 */

	public void setHintStyleClass(String hintStyleClass) {
		this.hintStyleClass = hintStyleClass;
	}

	@Override
	public Object saveState(MFacesContext context) {
		// The 9 slots cover the superclass state plus eight fields, including defaultValue.
		values = new Object[9];
		// Indexes must match restoreState: 1 toText, 2 extentionAttribute, 3 prompt, 4
		// promptStyleClass, 5 hint, 6 hintStyleClass, 7 displaySeparator, 8 defaultValue.
		values[0] = super.saveState(context);
		values[1] = toText;
		values[2] = extentionAttribute;
		values[3] = prompt;
		values[4] = promptStyleClass;
		values[5] = hint;
		values[6] = hintStyleClass;
		values[7] = displaySeparator;
		values[8] = defaultValue;
		return (values);
	}

	@Override
	public void restoreState(MFacesContext context, Object state) {
		// Expects the nine-slot array from saveState. A shorter array throws
		// ArrayIndexOutOfBoundsException, and a slot of the wrong type throws ClassCastException.
		values = (Object[]) state;
		super.restoreState(context, values[0]);

		this.toText = (Boolean) values[1];
		this.extentionAttribute = (String) values[2];
		this.prompt = (String) values[3];
		this.promptStyleClass = (String) values[4];
		this.hint = (String) values[5];
		this.hintStyleClass = (String) values[6];
		this.displaySeparator = (String) values[7];
		this.defaultValue = (String) values[8];
	}

	/**
	 * Runs two checks in order, each guarded by isValid. A required but empty value marks the
	 * component invalid and adds one message. Validators run only for a non-empty value on a
	 * component that is still valid, and an already invalid component is checked by neither.
	 */
	protected void validateValue(MFacesContext context, Object newValue) {
		// If our value is valid, the component is required and
		// the new value is empty, we set our state to invalid
		// and create an error message
		if (isValid() && isRequired() && FacesUtils.isEmpty(newValue)) {
			MFacesMessage message;
			// A component-specific required message is used verbatim as both summary and detail.
			// Otherwise the standard UIInput required message key is looked up, with the component
			// label as its argument.
			String requiredMessageStr = getRequiredMessage();
			if (requiredMessageStr != null) {
				message = new MFacesMessage(MFacesMessage.SEVERITY_ERROR, requiredMessageStr, requiredMessageStr);
			} else {
				message = FacesUtils.getMessage(context, "javax.faces.component.UIInput.REQUIRED", new Object[] {FacesUtils.getLabel(context, this)});
			}
			// The message is filed under this component's client id, and the component is then
			// marked invalid, which also stops the validator loop below from running.
			context.addMessage(getClientId(context), message);
			setValid(false);
		}

		// If our value is valid and not empty we call validate on
		// all registered validators
		if (isValid() && !FacesUtils.isEmpty(newValue) && getValidators() != null) {

			// Every validator runs even after one fails, so a single value can add one message per
			// failing validator.
			Iterator validators = Arrays.asList(getValidators()).iterator();
			while (validators.hasNext()) {
				MValidator validator = (MValidator) validators.next();
				try {
					validator.validate(context, this, newValue);
				} catch (MValidatorException ve) {
					// If we enter this block we got a Validator problem,
					// We set the state to invalid and
					// if there is a message for this component
					// we replace our default message with it.
					setValid(false);

					MFacesMessage message;
					// A component-level validator message takes the place of the exception's own
					// message. In that case the same text is added once for each failing
					// validator.
					String validatorMessageString = getValidatorMessage();
					if (validatorMessageString != null) {
						message = new MFacesMessage(MFacesMessage.SEVERITY_ERROR, validatorMessageString, validatorMessageString);
						message.setSeverity(MFacesMessage.SEVERITY_ERROR);
					} else {
						message = ve.getFacesMessage();
					}
					// A validator exception may carry no message; the component is then still
					// invalid, but nothing is added to the context.
					if (message != null) {
						context.addMessage(getClientId(context), message);
					}
				}
			}
		}
	}

}
