/*
 * Serializable bean for one catalog tree node, holding its identity (uuid, mid), its type code,
 * its place (parentUuid, index) and its audit fields. Nodes link into a tree in two ways:
 * parentUuid as a plain string and parent and children as object references. setParent keeps the
 * two in step by copying the parent's uuid, while setParentUuid alone leaves parent as it was.
 */
package com.gallarel.form.admin.catalog.model;

import java.sql.Timestamp;
import java.util.List;

/**
 * One node of the console catalog tree: catalog, module, form, logic, entity or flow (see type).
 */
public class CatalogInfo implements java.io.Serializable {
	private static final long serialVersionUID = 1L;

	private String mid;
	private String uuid;
	/**
	 * Node kind code. The service treats 1 as a catalog, 2 as a module, 14 as a form, 15 as logic,
	 * 16 as an entity and 17 as a flow.
	 */
	private int type;
	private String name;
	private String parentUuid;
	private String comType;
	/**
	 * Stored as text but parsed with Integer.parseInt when a logic node is deleted, so a
	 * non-numeric value throws there.
	 */
	private String tenantId;
	private String subItems;
	private String createdUser;
	private Timestamp createdDate;
	private int isPublic;
	private int phase;
	private int index;
	private String desc;
	private CatalogInfo parent;
	/**
	 * Starts as an empty ArrayList so a child can be added without a null check. setChildren swaps
	 * the list reference rather than copying its contents.
	 */
	private List<CatalogInfo> children = new java.util.ArrayList<CatalogInfo>();
	private String tmplSceneUuid;
	private String lastModifyUser;
	private Timestamp lastModifyDate;

	public String getMid() {
		return mid;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getParentUuid() {
		return parentUuid;
	}

	public void setParentUuid(String parentUuid) {
		this.parentUuid = parentUuid;
	}

	public String getComType() {
		return comType;
	}

	public void setComType(String comType) {
		this.comType = comType;
	}

	public String getTenantId() {
		return tenantId;
	}

	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}

	public String getSubItems() {
		return subItems;
	}

	public void setSubItems(String subItems) {
		this.subItems = subItems;
	}

	public String getCreatedUser() {
		return createdUser;
	}

	public void setCreatedUser(String createdUser) {
		this.createdUser = createdUser;
	}

	public Timestamp getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(Timestamp createdDate) {
		this.createdDate = createdDate;
	}

	public int getIsPublic() {
		return isPublic;
	}

	public void setIsPublic(int isPublic) {
		this.isPublic = isPublic;
	}

	public int getPhase() {
		return phase;
	}

	public void setPhase(int phase) {
		this.phase = phase;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public CatalogInfo getParent() {
		return parent;
	}

	public void setParent(CatalogInfo parent) {
		// A null parent clears the reference but keeps the old parentUuid, so the stored parent
		// column does not change.
		this.parent = parent;
		if (parent != null) this.parentUuid = parent.getUuid(); // the column M_PARENT_UUID is written from parentUuid
	}

	public List<CatalogInfo> getChildren() {
		return children;
	}

	public void setChildren(List<CatalogInfo> children) {
		this.children = children;
	}

	public String getTmplSceneUuid() {
		return tmplSceneUuid;
	}

	public void setTmplSceneUuid(String tmplSceneUuid) {
		this.tmplSceneUuid = tmplSceneUuid;
	}

	public String getLastModifyUser() {
		return lastModifyUser;
	}

	public void setLastModifyUser(String lastModifyUser) {
		this.lastModifyUser = lastModifyUser;
	}

	public Timestamp getLastModifyDate() {
		return lastModifyDate;
	}

	public void setLastModifyDate(Timestamp lastModifyDate) {
		this.lastModifyDate = lastModifyDate;
	}
}
