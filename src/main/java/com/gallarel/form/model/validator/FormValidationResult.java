/*
 * Holds one validation run's error and warning lists plus an error flag that setErrors raises when
 * it receives a non-empty list. getInfos returns a new list with the errors first, then the
 * warnings.
 */
package com.gallarel.form.model.validator;

import java.util.ArrayList;
import java.util.List;

public class FormValidationResult {
	private List errors = new ArrayList();
	private List warns = new ArrayList();
	private boolean isError;

	public boolean isError() {
		return this.isError;
	}

	public void setError(boolean isError) {
		this.isError = isError;
	}

	public List getErrors() {
		return this.errors;
	}

	public void setErrors(List errors) {
		this.errors = errors;
		// The flag is only ever raised here, never cleared, so passing an empty list later leaves
		// an earlier true in place.
		if (errors.size() > 0) {
			this.isError = true;
		}
	}

	public List getWarns() {
		return this.warns;
	}

	public void setWarns(List warns) {
		this.warns = warns;
	}

	public List getInfos() {
		List list = new ArrayList();
		list.addAll(this.errors);
		list.addAll(this.warns);
		return list;
	}
}
