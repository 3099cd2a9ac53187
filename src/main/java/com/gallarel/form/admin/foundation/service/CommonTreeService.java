/*
 * Reads the catalog tree: an entity's full name, child catalogs, one catalog by uuid, and
 * component entries filtered by type.
 */
package com.gallarel.form.admin.foundation.service;

import com.gallarel.form.admin.catalog.model.CatalogInfo;

import java.util.List;

public interface CommonTreeService {
	public String getEntityFullName(String mid,String tenantId);
	public List<CatalogInfo> getSubCatalogList(String id);
	public CatalogInfo getCatalogByUuid(String uuid);
	public List<CatalogInfo> getComponentList(String parentId,int type);
}
