/*
 * Maps a tree action name to one TreeHandler operation on the event's tree, using the tree's
 * current node where the operation needs one. A fresh handler is created for each action.
 */
package com.gallarel.form.model.component.event;

import com.gallarel.form.model.component.composite.MatrixTreeNode;
import com.gallarel.form.model.component.composite.Tree;
import com.gallarel.form.render.util.TreeHandler;

import java.io.Serializable;

import javax.matrix.faces.event.MFacesListener;

public class TreeListener implements MFacesListener, Serializable {
    public void processTreeAction(TreeEvent e, String actionType) {
        // The event's component must be a Tree, and the node is read from it before any action is
        // matched.
        Tree tree = (Tree) e.getComponent();
        MatrixTreeNode currentNode = tree.getCurrentTreeNode();
        
        TreeHandler th = new TreeHandler();
        if (TreeEventType.CurrentActionType_LoadChildren.equals(actionType)) {
        	// The root node id gets the root loader; any other node loads its own children.
        	if (MatrixTreeNode.RootNodeId.equals(currentNode.getId())) {
        		th.loadRootChildren(tree);
        	} else {
        		th.loadChildren(tree, currentNode);
        	}
        } else if (TreeEventType.CurrentActionType_Select.equals(actionType)) {
        	th.selectTreeNode(tree, currentNode);
        } else if (TreeEventType.CurrentActionType_Check.equals(actionType)) {
        	// Check, drop and move operations take only the tree, not the current node.
        	th.checkTreeNode(tree);
        } else if (TreeEventType.CurrentActionType_Remove.equals(actionType)) {
        	th.removeTreeNode(tree, currentNode);
        } else if (TreeEventType.CurrentActionType_Drop.equals(actionType)) {
        	th.dropTreeNode(tree);
        } else if (TreeEventType.CurrentActionType_MoveUp.equals(actionType)) {
        	th.moveUp(tree);
        } else if (TreeEventType.CurrentActionType_MoveDown.equals(actionType)) {
        	th.moveDown(tree);
        }
    }
}
