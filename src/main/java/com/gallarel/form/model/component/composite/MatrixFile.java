/*
 * A serializable holder for one uploaded file: id, name, type, a length that may be null, and the
 * whole contents as a byte array. The accessors store and return the array itself without copying
 * it.
 */
package com.gallarel.form.model.component.composite;

import java.io.Serializable;

/**
 * A file uploaded through a form: id, name, type (extension), length and contents.
 */
public class MatrixFile implements Serializable {
	private String id;
	private String name;
	private String type;
	/**
	 * The length is set on its own and is not derived from contents.
	 */
	private Long length;
	private byte[] contents;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Long getLength() {
		return length;
	}

	public void setLength(Long length) {
		this.length = length;
	}

	public byte[] getContents() {
		return contents;
	}

	public void setContents(byte[] contents) {
		this.contents = contents;
	}

}
