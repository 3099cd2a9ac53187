// Stand-in for the platform's tree service: children of dynamic tree nodes and the tree's edit callbacks.
package com.gallarel.commonservice.tree;

import com.gallarel.form.model.component.composite.DynamicTreeNode;
import com.gallarel.form.model.component.composite.MatrixClientTreeNode;
import com.gallarel.form.model.component.composite.Tree;

import java.util.List;

public interface TreeService {

	List loadChildren(MatrixClientTreeNode node, Tree tree, DynamicTreeNode nodeDef);

	boolean removeTreeNode(Tree tree);

	boolean moveUp(Tree tree);

	boolean moveDown(Tree tree);

	boolean dropTreeNode(Tree tree);
}
