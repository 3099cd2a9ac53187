/*
 * Serializable bean tying a byte array of content to its own uuid and to a form uuid and a node
 * uuid; the accessors store and return values unchecked.
 */
package com.gallarel.form.admin.form.model;

/**
 * Stored content of a form version.
 */
public class FormContent implements java.io.Serializable {
	private static final long serialVersionUID = 1L;

	private byte[] content;
	private String formUuid;
	private String nodeUuid;
	private String uuid;

	public byte[] getContent() {
		return content;
	}

	public void setContent(byte[] content) {
		// Keeps the caller's array itself, not a copy, so later writes to that array show through
		// getContent.
		this.content = content;
	}

	public String getFormUuid() {
		return formUuid;
	}

	public void setFormUuid(String formUuid) {
		this.formUuid = formUuid;
	}

	public String getNodeUuid() {
		return nodeUuid;
	}

	public void setNodeUuid(String nodeUuid) {
		this.nodeUuid = nodeUuid;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
}
