/*
 * Static tree node that reports the shared TreeNode family together with its own StaticTreeNode
 * tag name.
 */
package com.gallarel.form.model.component.composite;

/**
 * 树型结构静态节点
 */
public class StaticTreeNode extends TreeNode {
	
	private static String family = "matrix.faces.TreeNode";
	
	Object[] values;

	@Override
	public String getFamily() {
		return family;
	}
    
    @Override
    public String getTagName() {
        return "StaticTreeNode";
    }
}
