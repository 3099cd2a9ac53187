/*
 * A serializable bean with one field per display option of a query set column. Every accessor
 * passes the value straight through, with no defaults, checks or conversion, so width and the
 * other options stay as text exactly as they were stored.
 */
package com.gallarel.form.admin.custom.queryset.model;

/**
 * Display options of one query set column.
 */
public class Options implements java.io.Serializable {
	private static final long serialVersionUID = 1L;

	private String formId;
	private String width;
	private String style;
	private String dataType;
	private String codeId;
	private String options;
	private String edType;
	private String name;
	private String enType;
	/**
	 * The accessor pair below is spelt getmBizId and setmBizId. JavaBeans introspection lowercases
	 * only the first letter after get or set, so tools that read properties see the name mBizId,
	 * which matches this field.
	 */
	private String mBizId;
	/**
	 * The only primitive field: left unset, it reads 0 rather than null.
	 */
	private int type;
	// row identity; Hibernate fills it on save
	private String uuid;

	public String getFormId() {
		return formId;
	}

	public void setFormId(String formId) {
		this.formId = formId;
	}

	public String getWidth() {
		return width;
	}

	public void setWidth(String width) {
		this.width = width;
	}

	public String getStyle() {
		return style;
	}

	public void setStyle(String style) {
		this.style = style;
	}

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public String getCodeId() {
		return codeId;
	}

	public void setCodeId(String codeId) {
		this.codeId = codeId;
	}

	public String getOptions() {
		return options;
	}

	public void setOptions(String options) {
		this.options = options;
	}

	public String getEdType() {
		return edType;
	}

	public void setEdType(String edType) {
		this.edType = edType;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEnType() {
		return enType;
	}

	public void setEnType(String enType) {
		this.enType = enType;
	}

	public String getmBizId() {
		return mBizId;
	}

	public void setmBizId(String mBizId) {
		this.mBizId = mBizId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
