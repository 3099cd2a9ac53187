/*
 * Child-access contract that IBaseInfoModel builds on for tree navigation.
 */
package com.alnerex.designer.project.model;

public interface IParent {
	IBaseInfoModel[] getChildren();

	boolean hasChildren();
}
