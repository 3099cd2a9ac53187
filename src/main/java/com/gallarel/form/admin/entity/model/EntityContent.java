/*
 * A serializable bean holding one stored content of an entity: the raw bytes, the uuid of its
 * entity, an int type and resource type, and a file location.
 */
package com.gallarel.form.admin.entity.model;

/**
 * Stored content (XML, XSD or file) of an entity, by type.
 */
public class EntityContent implements java.io.Serializable {
	private static final long serialVersionUID = 1L;

	private byte[] content;
	private String entityUuid;
	private String uuid;
	private int type;
	private int resourceType;
	private String fileLocation;

	/**
	 * Returns the same array that was set, not a copy, so a change made through the caller or
	 * through this object is seen by both.
	 */
	public byte[] getContent() {
		return content;
	}

	public void setContent(byte[] content) {
		this.content = content;
	}

	public String getEntityUuid() {
		return entityUuid;
	}

	public void setEntityUuid(String entityUuid) {
		this.entityUuid = entityUuid;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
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
		this.fileLocation = fileLocation;
	}
}
