package com.gallarel.form.entity.models;

/**
 * The id of an entity with a single key column: the key property with its generator and the
 * unsaved value.
 */
public class PrimaryKey extends Property {

	protected PrimaryKeyGenerator generator;

	protected String unsaved_value_id;

	public PrimaryKeyGenerator getGenerator() {
		return generator;
	}

	public void setGenerator(PrimaryKeyGenerator generator) {
		this.generator = generator;
	}

	public String getUnsaved_value_id() {
		return unsaved_value_id;
	}

	public void setUnsaved_value_id(String unsaved_value_id) {
		this.unsaved_value_id = unsaved_value_id;
	}
}
