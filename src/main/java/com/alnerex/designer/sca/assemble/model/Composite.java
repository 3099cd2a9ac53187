/*
 * Models a composite that holds Component children, namespace prefixes, include names, a target
 * namespace and a local flag. Its display name and class path are not stored here but come from
 * the attached CompositeInfo and that info's parent Module, so setCompositeInfo must be called
 * before those methods. Components join either through addChildren, which passes them through a
 * lazily created name sorter, or by editing the list from getComponents directly. Name lookups
 * come in a case-insensitive form (getComponent, reused by getCompositeChild) and an exact form
 * (findComponentForName).
 */
package com.alnerex.designer.sca.assemble.model;

import com.alnerex.designer.project.ISortModel;
import com.alnerex.designer.project.NameSortModel3;
import com.alnerex.designer.project.model.CompositeInfo;
import com.alnerex.designer.project.model.Module;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Composite extends BaseComponent {
	private static final long serialVersionUID = 1L;

	private String targetNamespace;
	/**
	 * Joins the parent Module's class path and this composite's lower name with a dot, so a module
	 * path "a.b" and a lower name "orders" give "a.b.orders"; the info's parent must be a Module
	 * or the cast throws ClassCastException.
	 */
	@Override
	public String getClassPath() {
		Module module=(Module)this.getCompositeInfo().getParent();
		return module.getClassPath() +"."+this.getLowerName();
	}
	public String getFullClassPath() {
		Module module=(Module)this.getCompositeInfo().getParent();
		return module.getFullClassPath() +"."+this.getLowerName();
	}
	/**
	 * Insertion-ordered map from prefix to namespace URI; putting a prefix that is already present
	 * replaces its URI but keeps its first position.
	 */
	private Map<String, String> namespaces = new LinkedHashMap<String, String>();
	private boolean local;
	private List<String> includes = new ArrayList<String>();
	private List<Component> components = new ArrayList<Component>();
	/**
	 * Transient, so Java serialization leaves it out and it has to be set again afterwards; the
	 * display-name and class-path methods all read through it.
	 */
	private transient CompositeInfo compositeInfo;
	private transient ISortModel<Component> componentSorter;

	@Override
	public String getDisplayName() {
		return this.compositeInfo.getDisplayName();
	}

	@Override
	public void setDisplayName(String dpName) {
        this.compositeInfo.setDisplayName(dpName);
	}

	public boolean isLocal() {
		return local;
	}

	public void setLocal(boolean local) {
		this.local = local;
	}

	/**
	 * Each collection getter recreates its collection when a setter stored null, so callers get a
	 * non-null collection back.
	 */
	public Map<String, String> getNamespaces() {
		if (namespaces == null) {
			namespaces = new LinkedHashMap<String, String>();
		}
		return namespaces;
	}

	public void setNamespaces(Map<String, String> namespaces) {
		this.namespaces = namespaces;
	}

	public String getNamespaceByPrefix(String prefix) {
		return getNamespaces().get(prefix);
	}

	public String getTargetNamespace() {
		return targetNamespace;
	}

	public void setTargetNamespace(String targetNamespace) {
		this.targetNamespace = targetNamespace;
	}

	public List<String> getIncludes() {
		if (includes == null) {
			includes = new ArrayList<String>();
		}
		return includes;
	}

	public void setIncludes(List<String> includes) {
		this.includes = includes;
	}

	public List<Component> getComponents() {
		if (components == null) {
			components = new ArrayList<Component>();
		}
		return components;
	}
	public List<Component> getNewComponents() {
		if (components == null) {
			components = new ArrayList<Component>();
		}
		List<Component> newComponents=new ArrayList<Component>();
		Iterator iter=components.iterator();
		while(iter.hasNext()) {
			Component component=(Component)iter.next();

		}

		return newComponents;
	}

	public Map getUpdateComponents() {
		if (components == null) {
			components = new ArrayList<Component>();
		}
		Map updateComponents = new HashMap();
		Iterator iter=components.iterator();
		while(iter.hasNext()) {
			Component component=(Component)iter.next();

		}
		return updateComponents;
	}

	public Set getDeleteComponentIds() {
		if (components == null) {
			components = new ArrayList<Component>();
		}
		Set delComponents = new HashSet();
		Iterator iter=components.iterator();
		while(iter.hasNext()) {
			Component component=(Component)iter.next();

		}
		return delComponents;
	}

	public void removeChildren(BaseModel children) {
	}

	/**
	 * Only Component instances are added; any other BaseModel is ignored.
	 */
	public void addChildren(BaseModel children) {
		if (children instanceof Component) {
			addComponent((Component) children);
		}
	}

	private ISortModel<Component> getComponentSorter() {
		if (componentSorter == null) {
			componentSorter = new NameSortModel3<Component>();
		}
		return componentSorter;
	}

	private void addComponent(Component component) {
		setComponents(getComponentSorter().sort(getComponents(), component));
	}

	public void setComponents(List<Component> components) {
		this.components = components;
	}

	/**
	 * Matches names ignoring case and returns the first hit in list order; components with a null
	 * name are skipped, and a null argument matches nothing, so the result is null.
	 */
	public Component getComponent(String name) {
		Component component = null;
		for (Component c : this.getComponents()) {
			if (c.getName() != null && c.getName().equalsIgnoreCase(name)) {
				component = c;
				break;
			}
		}
		return component;
	}

	public CompositeInfo getCompositeInfo() {
		return this.compositeInfo;
	}

	public void setCompositeInfo(CompositeInfo compositeInfo) {
		this.compositeInfo = compositeInfo;
	}

	/**
	 * Returns false for null or non-Composite arguments, falls back to inherited equality while
	 * this composite has no CompositeInfo, and otherwise compares the two infos, so equal infos
	 * make equal composites whatever their components.
	 */
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof Composite)) {
			return false;
		}
		if (obj == this) {
			return true;
		}
		if (this.getCompositeInfo() == null) {
			return super.equals(obj);
		}
		Composite c = (Composite) obj;
		return this.compositeInfo.equals(c.compositeInfo);
	}

	/**
	 * Unlike getComponent, the match is exact and case-sensitive, and a null or empty name returns
	 * null at once.
	 */
	public Component findComponentForName(String componentName) {
		if ((componentName == null) || (componentName.equals(""))) {
			return null;
		}
		for (Component component : this.getComponents()) {
			if (componentName.equals(component.getName())) {
				return component;
			}
		}
		return null;
	}

	public DesignTimeInfoService getCompositeChild(String compName) {
		return this.getComponent(compName);
	}

	public List<DesignTimeInfoService> getCompositeChildren() {
		return new ArrayList<DesignTimeInfoService>();
	}

	@Override
	protected void addIncludeName() {
		super.addIncludeName();
		this.getIncludeNames().add("getTargetNamespace");
		this.getIncludeNames().add("local");
	}

	@Override
	public void resetState(Object t) {
		Composite c = (Composite) t;
		super.resetState(t);
	}

	public void resetComponentsState() {
	}

}
