/*
 * Transactional Spring service that answers the tree queries by delegating to two injected DAOs.
 * Entity names come from EntityInfoDao, while single catalog lookups, sub-catalog lists and typed
 * component lists come from CatalogDao. Results pass through unchanged except for the entity name,
 * which is read off the returned EntityInfo.
 */
package com.gallarel.form.admin.foundation.service;

import com.gallarel.form.admin.catalog.foundation.CatalogDao;
import com.gallarel.form.admin.catalog.model.CatalogInfo;
import com.gallarel.form.admin.entity.foundation.EntityInfoDao;
import com.gallarel.form.admin.entity.model.EntityInfo;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class CommonTreeServiceImpl implements CommonTreeService {
	
	@Resource
	CatalogDao catalogDao;
	@Resource
	EntityInfoDao entityInfoDao;
	
	
	@Override
	public String getEntityFullName(String mid, String tenantId) {
		// Looks up the entity by mid within the given tenant and returns only its entity field.
		EntityInfo entityInfo = entityInfoDao.getEntityByMid2(mid, tenantId);
		return entityInfo.getEntity();
	}

	@Override
	public CatalogInfo getCatalogByUuid(String uuid) {
		return catalogDao.getCatalogByUuid(uuid);
	}


	@Override
	public List<CatalogInfo> getComponentList(String parentId, int type) {
		return catalogDao.getComponentList(parentId, type);
	}


	@Override
	public List<CatalogInfo> getSubCatalogList(String id) {
		return catalogDao.getSubCatalog(id);
	}

	public CatalogDao getCatalogDao() {
		return catalogDao;
	}

	public void setCatalogDao(CatalogDao catalogDao) {
		this.catalogDao = catalogDao;
	}

	public EntityInfoDao getEntityInfoDao() {
		return entityInfoDao;
	}

	public void setEntityInfoDao(EntityInfoDao entityInfoDao) {
		this.entityInfoDao = entityInfoDao;
	}

}
