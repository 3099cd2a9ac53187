/*
 * Mutable, serializable record of a stored form logic's basic data: one private field per
 * property, each with a plain getter and setter and no checks. String fields stay null and type
 * stays 0 until set.
 */
package com.gallarel.form.model;

import java.io.Serializable;

/**
 * Basic information of a stored form logic (service): uuid, id, name, type, service name, location and content.
 */
public class LogicBasicInfo implements Serializable {
	private String uuid;
	private String id;
	private String name;
	/**
	 * An int, so an unset record reads 0, the same as a value set to 0.
	 */
	private int type;
	private String serviceName;
	private String location;
	/**
	 * Holds whatever string is passed to setContent, with no length limit or copying beyond the
	 * reference.
	 */
	private String content;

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

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		// Stores the given string as is, null included.
		this.content = content;
	}

}
