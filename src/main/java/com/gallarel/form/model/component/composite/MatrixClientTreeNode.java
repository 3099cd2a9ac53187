/*
 * A serializable bean describing one tree node for the client. It carries its identity (id, entity
 * id, tree id), what is displayed (text, icon, style, link and link target, menu id), state flags
 * held as strings plus a boolean open flag, a list of children and three free string slots. The
 * accessors only read and write fields, with no checks or defaults beyond Java's own. The static
 * RootNodeId holds the entity id "RootTreeNode" that marks a tree's root, and every node shares
 * it.
 */
package com.gallarel.form.model.component.composite;

import java.io.Serializable;

/**
 * A node of a tree as the client shows it: id, entity id, text, link, icon, state and children.
 */
public class MatrixClientTreeNode implements Serializable {
	private String id;
	private String entityId;
	private String treeId;
	private String text;
	private String href;
	private String hrefTarget;
	private String icon;
	private String style;
	private String menuId;
	/**
	 * The expandable, checked and cascade flags are strings, not booleans; their accepted values
	 * are decided by the code that fills and reads them.
	 */
	private String expandable;
	private String checked;
	private String cascade;
	/**
	 * A primitive, so a new node starts closed (false).
	 */
	private boolean open;
	/**
	 * A raw List: its element type is not fixed here, and it stays null until setChildren is
	 * called.
	 */
	private java.util.List children;
	/**
	 * extr1 to extr3 are plain string slots with no behaviour in this class.
	 */
	private String extr1;
	private String extr2;
	private String extr3;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getEntityId() {
		return entityId;
	}

	public void setEntityId(String entityId) {
		this.entityId = entityId;
	}

	public String getTreeId() {
		return treeId;
	}

	public void setTreeId(String treeId) {
		this.treeId = treeId;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getHref() {
		return href;
	}

	public void setHref(String href) {
		this.href = href;
	}

	public String getHrefTarget() {
		return hrefTarget;
	}

	public void setHrefTarget(String hrefTarget) {
		this.hrefTarget = hrefTarget;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getStyle() {
		return style;
	}

	public void setStyle(String style) {
		this.style = style;
	}

	public String getMenuId() {
		return menuId;
	}

	public void setMenuId(String menuId) {
		this.menuId = menuId;
	}

	public String getExpandable() {
		return expandable;
	}

	public void setExpandable(String expandable) {
		this.expandable = expandable;
	}

	public String getChecked() {
		return checked;
	}

	public void setChecked(String checked) {
		this.checked = checked;
	}

	public String getCascade() {
		return cascade;
	}

	public void setCascade(String cascade) {
		this.cascade = cascade;
	}

	public boolean isOpen() {
		return open;
	}

	public void setOpen(boolean open) {
		this.open = open;
	}

	public java.util.List getChildren() {
		return children;
	}

	public void setChildren(java.util.List children) {
		this.children = children;
	}

	public String getExtr1() {
		return extr1;
	}

	public void setExtr1(String extr1) {
		this.extr1 = extr1;
	}

	public String getExtr2() {
		return extr2;
	}

	public void setExtr2(String extr2) {
		this.extr2 = extr2;
	}

	public String getExtr3() {
		return extr3;
	}

	public void setExtr3(String extr3) {
		this.extr3 = extr3;
	}

	/** Entity id of the root node of a tree. */
	public static String RootNodeId = "RootTreeNode";

}
