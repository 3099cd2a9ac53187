package com.gallarel.form.core.page;

import java.io.Serializable;
import java.lang.reflect.Field;

/**
 * page bean field . 
 */
public class PageVariableModel implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private Field field;
	
	private String value;
	
	private String type;
	
	
	/**
	 * @param field
	 * @param value
	 */
	public PageVariableModel(Field field,String value) {
		this(field, value, null);
	}

	
	/**
	 * @param field
	 * @param value
	 * @param type
	 */
	public PageVariableModel(Field field,String value, String type) {
		super();
		this.field = field;
		this.value = value;
		this.type = type;
	}

	/**
	 * @return the field
	 */
	public Field getField() {
		return field;
	}

	/**
	 * @return the value
	 */
	public String getValue() {
		return value;
	}


	/**
	 * @return the type
	 */
	public String getType() {
		return type;
	}

	/**
	 * @param type
	 */
	public void setType(String type) {
		this.type = type;
	}
	
}
