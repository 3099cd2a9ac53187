package javax.matrix.faces.component;

import javax.matrix.faces.validator.MValidator;

/**
 * A value holder whose value the user can change, with validation.
 */
public interface MEditableValueHolder extends MValueHolder {

    Object getSubmittedValue();

    void setSubmittedValue(Object submittedValue);

    boolean isValid();

    void setValid(boolean valid);

    boolean isRequired();

    void setRequired(boolean required);

    void addValidator(MValidator validator);

    MValidator[] getValidators();

    void removeValidator(MValidator validator);
}
