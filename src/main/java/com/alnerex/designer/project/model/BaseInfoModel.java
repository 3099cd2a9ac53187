/*
 * Base node of the project model tree. Each node keeps a name, a display name, a description, a
 * parent link and an array of children. The mutators swap in a new children array: addChild builds
 * it with the sort model found at the topmost ancestor, addChild2 appends, and removeChild copies
 * into a shorter array. Lookups by name, by element type and by ancestry walk either the children
 * array or the parent chain. Most path getters return null here and are overridden in subclasses.
 */
package com.alnerex.designer.project.model;

import com.alnerex.designer.project.ISortModel;
import com.alnerex.designer.project.NameSortModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public abstract class BaseInfoModel implements IBaseInfoModel,
		Serializable {

	private String name = "";
	private String displayName = "";
	private String desc = "";

	protected BaseInfoModel parent;

	/**
	 * Starts empty. removeChilds can set it to null, and getChildren(boolean) turns a null back
	 * into an empty array on the next read, so readers should use the getters.
	 */
	BaseInfoModel[] children = new BaseInfoModel[0];

	public String getFileExpendName() {
		return null;
	}

	/**
	 * Only the topmost node's field is used, because getSort delegates up the parent chain first.
	 */
	ISortModel<BaseInfoModel> sort;

	/**
	 * Shared empty array that no method writes into, because adding a child always assigns a new
	 * array.
	 */
	public static final BaseInfoModel[] NO_ELEMENTS = new BaseInfoModel[0];

	public BaseInfoModel(BaseInfoModel parent) {
		this.parent = parent;
		children = NO_ELEMENTS;
	}

	public BaseInfoModel() {
	}

	public void setParent(BaseInfoModel parent) {
		this.parent = parent;
	}

	public BaseInfoModel getParent() {
		return parent;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public BaseInfoModel[] trimChildren() {
		return trimChildren(false);
	}

	/**
	 * The cast holds because getChildren returns the children field, which is declared as
	 * BaseInfoModel[].
	 */
	public BaseInfoModel[] trimChildren(boolean lazy) {
		return (BaseInfoModel[]) getChildren(lazy);
	}

	/**
	 * Case-insensitive linear scan of the direct children. Returns the first match, or null if
	 * nothing matches.
	 */
	public BaseInfoModel getChildrenByName(String name) {
		BaseInfoModel[] children = trimChildren();
		for (BaseInfoModel model : children) {
			if (model.getName().equalsIgnoreCase(name)) {
				return model;
			}
		}
		return null;
	}

	public String getLowerName() {
		return StringUtils.lowerCase(getName());
	}

	public String getCapitalizedName() {
		return StringUtils.capitalize(getName());
	}

	public String getFullClassPath() {
		return null;
	}

	public String getJspPath() {
		return null;
	}

	public String getFilePath() {
		return null;
	}

	public String getFileFullName() {
		return null;
	}

	public String getClassPathByDot() {
		return null;
	}

	/**
	 * With no children, the child becomes the only element. Otherwise the root's sort model builds
	 * the new array from the existing children plus the child, so one ordering rule applies to the
	 * whole tree.
	 */
	public synchronized void addChild(BaseInfoModel child) {
		BaseInfoModel[] childrens = trimChildren();
		if (childrens.length < 1) {
			children = new BaseInfoModel[] { child };
		} else
			children = getSort().sort(childrens, child);
	}

	/**
	 * Appends with no sorting and no duplicate check: adding c to [a, b] gives [a, b, c].
	 */
	public synchronized void addChild2(BaseInfoModel child) {
		BaseInfoModel[] childrens = trimChildren();
		BaseInfoModel[] newElements = new BaseInfoModel[childrens.length + 1];
		System.arraycopy(childrens, 0, newElements, 0, childrens.length);
		newElements[childrens.length] = child;
		children = newElements;
	}

	/**
	 * Recurses to the root, so every node in one tree shares one sort instance. The root creates a
	 * NameSortModel lazily on first use.
	 */
	private ISortModel<BaseInfoModel> getSort() {
		BaseInfoModel parent = getParent();
		if (parent != null) {
			return parent.getSort();
		}

		if (sort == null) {
			sort = new NameSortModel();
		}

		return sort;
	}

	/**
	 * Adopts the given array as it is and reparents each element to this node. A null array is
	 * accepted and later read back as empty.
	 */
	public void setChildren(BaseInfoModel[] children) {
		this.children = children;
		if (children != null)
			for (BaseInfoModel model : children) {
				model.setParent(this);
			}
	}

	public void removeChilds() {
		this.children = null;
	}

	/**
	 * Removes only the first element that equals the argument. Removing b from [a, b, c] copies a,
	 * shifts c down and gives [a, c]. A sole child is replaced by NO_ELEMENTS.
	 */
	public synchronized void removeChild(BaseInfoModel element) {
		if (element == null)
			return;
		BaseInfoModel[] childrens = trimChildren();
		int length = childrens.length;
		for (int i = 0; i < childrens.length; i++) {
			if (element.equals(childrens[i])) {
				// 就删这一个
				if (length == 1) {
					children = NO_ELEMENTS;
				} else {
					BaseInfoModel[] newElements = new BaseInfoModel[length - 1];
					System.arraycopy(childrens, 0, newElements, 0, i);
					// Skipped when the match is the last element, because nothing after it needs
					// shifting.
					if (i < length - 1)
						System.arraycopy(childrens, i + 1, newElements, i,
								length - 1 - i);
					children = newElements;
				}
				return;
			}
		}
	}

	/**
	 * A node without a parent compares by identity. An attached node equals any BaseInfoModel with
	 * the same exact-case name and an equal parent, so the comparison recurses up both parent
	 * chains.
	 */
	public boolean equals(Object o) {
		if (o == this)
			return true;

		if (getParent() == null)
			return super.equals(o);
		if (!(o instanceof BaseInfoModel)) {
			return false;
		}

		BaseInfoModel other = (BaseInfoModel) o;
		if (getName().equals(other.getName())
				&& parent.equals(other.parent)) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * Checks this node first, then each ancestor, and returns the first MBIRoot found. Returns
	 * null when the chain ends without one.
	 */
	public MBIRoot getMBIRoot() {

		IBaseInfoModel current = this;

		do {
			if (current instanceof MBIRoot) {
				return (MBIRoot) current;
			}
			
			current = current.getParent();
			
		} while (current != null);

		return null;
	}

	public IBaseInfoModel[] getChildren() {
		return getChildren(false);
	}

	/**
	 * The lazy flag is not used. A null children field is replaced here so that callers never
	 * receive null.
	 */
	public IBaseInfoModel[] getChildren(boolean lazy) {
		if (children == null)
			children = new BaseInfoModel[0];
		return children;
	}

	/**
	 * Keeps the direct children whose element type equals the given code, in array order. Returns
	 * an empty list when none match.
	 */
	public List getChildrenOfType(int type) {

		IBaseInfoModel[] children = getChildren();
		int size = children.length;
		List list = new ArrayList(size);
		for (int i = 0; i < size; i++) {
			IBaseInfoModel child = children[i];
			if (child.getElementType() == type) {
				list.add(child);
			}
		}
		return list;

	}

	public boolean hasChildren() {
		if (getChildren().length > 0)
			return true;
		return false;
	}

	
	/**
	 * The climb starts at bm's parent, so a node is not its own ancestor. Returns true as soon as
	 * an ancestor equals this node, and false when the chain ends.
	 */
	public boolean isAncestorOf(IBaseInfoModel bm) {
		IBaseInfoModel parentElement = bm.getParent();
		while (parentElement != null && !parentElement.equals(this))
			parentElement = parentElement.getParent();
		if (parentElement != null)
			return true;
		return false;
	}

	public IBaseInfoModel getPrimaryElement() {
		return getPrimaryElement(true);
	}

	
	public IBaseInfoModel getPrimaryElement(boolean checkOwner) {
		return this;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public BaseInfoModel clone() throws CloneNotSupportedException {
		return (BaseInfoModel) super.clone();
	}

	/**
	 * Unlike isAncestorOf, the check starts at this node, so this node is returned when its own
	 * type matches.
	 */
	public IBaseInfoModel getAncestor(int ancestorType) {
		IBaseInfoModel baseInfoModel = this;
		while (baseInfoModel != null) {
			if (baseInfoModel.getElementType() == ancestorType) {
				return baseInfoModel;
			}
			baseInfoModel = baseInfoModel.getParent();
		}
		return null;
	}

}
