/*
 * A key column value whose precision and scale setters do nothing, so the getters return whatever
 * the inherited fields already hold.
 */
package com.gallarel.form.entity.models;

public class ComplexPrimaryKeyValue extends Property {

	@Override
	public Integer getPrecision() {
		return precision;
	}

	@Override
	public Integer getScale() {
		return scale;
	}

	@Override
	public void setPrecision(Integer precision) {
		// ignored
	}

	@Override
	public void setScale(Integer scale) {
		// ignored
	}

}
