/*
 * Describes where the options of a selection component come from, as a base node whose family is
 * "matrix.faces.SelectItems". Each getter returns a locally set field when it is non-null and
 * otherwise evaluates a value expression of the same name, giving null when none exists; the
 * String and Boolean getters cast that result, while getValue returns it uncast. isQueryCached
 * differs: it returns a primitive and parses the result's text, so an unset attribute reads as
 * false.
 */
package com.gallarel.form.model.component.abstracts;

import com.gallarel.form.model.config.MatrixUIAttribute;
import javax.el.ValueExpression;
import javax.matrix.faces.component.MUIComponentBase;

/**
 * The options of a selection component: where they come from (dataType: custom code, basic code or page variable), the code catalog, an entity with the properties giving value and label, a query condition, and a fixed value.
 */
public abstract class AbstractSelectItems extends MUIComponentBase {
	@MatrixUIAttribute
	private String dataType;

	@MatrixUIAttribute
	private String catalogId;

	@MatrixUIAttribute
	private String catalogName;

	@MatrixUIAttribute
	private String entity;

	@MatrixUIAttribute
	private String itemValue;

	@MatrixUIAttribute
	private String itemLabel;

	@MatrixUIAttribute
	private String queryCondition;

	/**
	 * Held as Object, so whatever is set or evaluated comes back from getValue with its own type.
	 */
	@MatrixUIAttribute
	private Object value;

	@MatrixUIAttribute
	private Boolean reGetData;

	@MatrixUIAttribute
	private Boolean isQueryCached;

	@Override
	public String getFamily() {
		return "matrix.faces.SelectItems";
	}

	public String getDataType() {
		// Only null falls through; an empty string set locally hides the dataType expression.
		if (dataType != null)
			return dataType;
		ValueExpression ve = getValueExpression("dataType");
		return ve == null ? null : (String) ve.getValue(getFacesContext().getELContext());
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public String getCatalogId() {
		if (catalogId != null)
			return catalogId;
		ValueExpression ve = getValueExpression("catalogId");
		return ve == null ? null : (String) ve.getValue(getFacesContext().getELContext());
	}

	public void setCatalogId(String catalogId) {
		this.catalogId = catalogId;
	}

	public String getCatalogName() {
		if (catalogName != null)
			return catalogName;
		ValueExpression ve = getValueExpression("catalogName");
		return ve == null ? null : (String) ve.getValue(getFacesContext().getELContext());
	}

	public void setCatalogName(String catalogName) {
		this.catalogName = catalogName;
	}

	public String getEntity() {
		if (entity != null)
			return entity;
		ValueExpression ve = getValueExpression("entity");
		return ve == null ? null : (String) ve.getValue(getFacesContext().getELContext());
	}

	public void setEntity(String entity) {
		this.entity = entity;
	}

	public String getItemValue() {
		if (itemValue != null)
			return itemValue;
		ValueExpression ve = getValueExpression("itemValue");
		return ve == null ? null : (String) ve.getValue(getFacesContext().getELContext());
	}

	public void setItemValue(String itemValue) {
		this.itemValue = itemValue;
	}

	public String getItemLabel() {
		if (itemLabel != null)
			return itemLabel;
		ValueExpression ve = getValueExpression("itemLabel");
		return ve == null ? null : (String) ve.getValue(getFacesContext().getELContext());
	}

	public void setItemLabel(String itemLabel) {
		this.itemLabel = itemLabel;
	}

	public String getQueryCondition() {
		if (queryCondition != null)
			return queryCondition;
		ValueExpression ve = getValueExpression("queryCondition");
		return ve == null ? null : (String) ve.getValue(getFacesContext().getELContext());
	}

	public void setQueryCondition(String queryCondition) {
		this.queryCondition = queryCondition;
	}

	public Object getValue() {
		if (value != null)
			return value;
		ValueExpression ve = getValueExpression("value");
		// Any type the expression yields, such as a list or an array, passes through unchanged.
		return ve == null ? null : ve.getValue(getFacesContext().getELContext());
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public Boolean getReGetData() {
		if (reGetData != null)
			return reGetData;
		ValueExpression ve = getValueExpression("reGetData");
		// A non-Boolean result throws ClassCastException, and no expression gives null rather than
		// false.
		return ve == null ? null : (Boolean) ve.getValue(getFacesContext().getELContext());
	}

	public void setReGetData(Boolean reGetData) {
		this.reGetData = reGetData;
	}

	public boolean isQueryCached() {
		// Unboxes the local Boolean; the null check above keeps that from throwing.
		if (isQueryCached != null)
			return isQueryCached;
		ValueExpression ve = getValueExpression("isQueryCached");
		Object v = ve == null ? null : ve.getValue(getFacesContext().getELContext());
		// Parses the text of any result, ignoring case: Boolean.TRUE and "TRUE" give true, while
		// "yes", "1" or a null result give false.
		return v != null && Boolean.valueOf(v.toString());
	}

	/**
	 * Named setIsQueryCached while the getter is isQueryCached; passing null restores the
	 * expression lookup.
	 */
	public void setIsQueryCached(Boolean isQueryCached) {
		this.isQueryCached = isQueryCached;
	}

}
