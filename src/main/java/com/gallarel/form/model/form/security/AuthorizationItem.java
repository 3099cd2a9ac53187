package com.gallarel.form.model.form.security;

import com.gallarel.form.model.config.MatrixUIAttribute;

import javax.matrix.faces.component.MUIComponentBase;

/**
 * A component of a form that takes part in the form security (the "authItem" element): its id,
 * name and type.
 */
public class AuthorizationItem extends MUIComponentBase {

	@MatrixUIAttribute
	private String type;

	@Override
	public String getFamily() {
		return null;
	}

	@Override
	public String getTagName() {
		return "authItem";
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
