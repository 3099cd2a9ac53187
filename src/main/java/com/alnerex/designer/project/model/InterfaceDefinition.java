package com.alnerex.designer.project.model;

/**
 * Tree node for an interface (WSDL portType) file of a component, built by
 * ProjectUtil.buildInterfaceDefinition.
 */
public class InterfaceDefinition extends BaseInfoModel {

	private String fullPath;

	public String getFullPath() {
		return fullPath;
	}

	public void setFullPath(String fullPath) {
		this.fullPath = fullPath;
	}

	public int getElementType() {
		return INTERFACEDEFINITION;
	}
}
