/*
 * Pairs a validator id with the name of its implementing class. Both are plain strings that start
 * null and are set without checks.
 */
package com.gallarel.form.faces.config.beans;

/**
 * A validator id and the class that implements it.
 */
public class ValidatorBean2 {
    private String validatorId;
    private String validatorClass;

    public String getValidatorId() {
        return validatorId;
    }

    public void setValidatorId(String validatorId) {
        this.validatorId = validatorId;
    }

    public String getValidatorClass() {
        return validatorClass;
    }

    public void setValidatorClass(String validatorClass) {
        this.validatorClass = validatorClass;
    }
}
