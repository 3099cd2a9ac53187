package com.gallarel.form.entity.models;

import java.io.Serializable;

/**
 * The parameter of a key generator: for "sequence", the name of the sequence.
 */
public class PrimaryKeyGeneratorParam implements Serializable {

	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
