/*
 * Service contract for catalog nodes kept in a tree: lookups by id or parent, insert, update and
 * delete, an id-uniqueness check, and swapping two nodes' positions. CatalogListServiceImpl
 * implements it by delegating to CatalogDao.
 */
package com.gallarel.form.admin.custom.queryset.service;

import com.gallarel.form.admin.custom.queryset.model.Catalog;

import java.util.List;

public interface CatalogListService{
	
    public Catalog getListById(String uuid);

	public List<Catalog> getAllList();
	
	public void update(Catalog object);

	void delete(String uuid);

	public boolean validateId(Catalog  codeBean);
	
	public void updateCode(Catalog dataObject);
	
	public String addCode(Catalog dataObject);
	
	public void deleteByUuid(String id);
	
	public List<Catalog> getCodesByParentId(String parentId);
	
	public Catalog getCodeById(String id);
	
	public boolean moveUpNodeById(String id, String id1);
	
	public boolean moveDownNodeById(String id, String id1);

	public List<Catalog> getAuthCodesByParentId(String id);
}
