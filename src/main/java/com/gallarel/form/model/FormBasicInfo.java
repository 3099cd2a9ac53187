/*
 * Mutable, serializable record of a stored form's basic data: one private field per property, each
 * with a plain getter and setter. Nothing is validated, so every String starts null and
 * resourceType starts at 0 until a setter runs.
 */
package com.gallarel.form.model;

import java.io.Serializable;

/**
 * Basic information of a stored form: its uuid, id, name, template id, resource type and file location.
 */
public class FormBasicInfo implements Serializable {
	private String uuid;
	private String id;
	private String name;
	private String ftid;
	/**
	 * An int, so an unset record reads 0 rather than null, and 0 cannot be told apart from a value
	 * actually set to 0.
	 */
	private int resourceType;
	private String fileLocation;

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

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

	public String getFtid() {
		return ftid;
	}

	public void setFtid(String ftid) {
		this.ftid = ftid;
	}

	public int getResourceType() {
		return resourceType;
	}

	public void setResourceType(int resourceType) {
		this.resourceType = resourceType;
	}

	public String getFileLocation() {
		return fileLocation;
	}

	public void setFileLocation(String fileLocation) {
		// Stores the given string as is, null included.
		this.fileLocation = fileLocation;
	}

}
