/*
 * Tree node that adds to MatrixClientTreeNode the id of its component, two load flags, a node type
 * and a load action. It also holds handler strings for select, drop and remove, each in a pair
 * such as onSelect and onSelectAction. Every member is a plain field with a getter and setter, and
 * nothing is checked or defaulted. Callers decide what the strings mean and when the flags are
 * set.
 */
package com.gallarel.form.model.component.composite;

public class MatrixTreeNode extends MatrixClientTreeNode {

    /**
     * Public, static and not final, so any code can reassign this id string, and the change is
     * seen through every reference to the class.
     */
    public static String RootNodeId = "RootTreeNode";

    private String componentId;

    /**
     * No code in this class sets this flag, so it stays false until a caller calls setLoaded.
     */
    private boolean loaded;

    private boolean loadAll;

    /**
     * Stored exactly as given, with no link enforced to loadAll or loaded.
     */
    private String loadAction;

    private String nodeType;

    private String onSelect;

    private String onSelectAction;

    private String onDrop;

    private String onDropAction;

    private String onRemove;

    private String onRemoveAction;

    public String getComponentId() {

        return componentId;

    }

    public void setComponentId(String id) {

        componentId = id;

    }

    public boolean isLoaded() {

        return loaded;

    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public boolean isLoadAll() {
        return loadAll;
    }

    public void setLoadAll(boolean isLoadAll) {
        this.loadAll = isLoadAll;
    }

    public String getOnSelect() {
        return onSelect;
    }

    public void setOnSelect(String onSelect) {
        this.onSelect = onSelect;
    }

    public String getOnSelectAction() {
        return onSelectAction;
    }

    public void setOnSelectAction(String onSelectAction) {
        this.onSelectAction = onSelectAction;
    }

    public String getOnDrop() {
        return onDrop;
    }

    public void setOnDrop(String onDrop) {
        this.onDrop = onDrop;
    }

    public String getOnDropAction() {
        return onDropAction;
    }

    public void setOnDropAction(String onDropAction) {
        this.onDropAction = onDropAction;
    }

    public String getOnRemove() {
        return onRemove;
    }

    public void setOnRemove(String onRemove) {
        this.onRemove = onRemove;
    }

    public String getOnRemoveAction() {
        return onRemoveAction;
    }

    public void setOnRemoveAction(String onRemoveAction) {
        this.onRemoveAction = onRemoveAction;
    }

    public String getNodeType() {
        return nodeType;
    }

    public void setNodeType(String nodeType) {
        this.nodeType = nodeType;
    }

    public String getLoadAction() {
        return loadAction;
    }

    public void setLoadAction(String loadAction) {
        this.loadAction = loadAction;
    }

}
