package com.alnerex.designer.project.model;

/**
 * Tree node for an object (XSD complexType) file of a component, built by
 * ProjectUtil.buildObjectDefinition and grouped under ObjectsDefinition.
 */
public class ObjectDefinition extends BaseInfoModel {

	private String fullPath;
	private String targetNamespace;

	public String getFullPath() {
		return fullPath;
	}

	public void setFullPath(String fullPath) {
		this.fullPath = fullPath;
	}

	public String getTargetNamespace() {
		return targetNamespace;
	}

	public void setTargetNamespace(String targetNamespace) {
		this.targetNamespace = targetNamespace;
	}

	public int getElementType() {
		return OBJECTDEFINITION;
	}
}
