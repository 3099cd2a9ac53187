package com.gallarel.form.admin.refactor.service;

import com.gallarel.form.admin.catalog.model.CatalogInfo;

/**
 * srcID must be the identifier from before the change, because stored references are still keyed
 * by the old value.
 */
public interface RefactorService {
	
	/**
	 * 修改组件MId
	 * @param catalogInfo
	 * @param srcID	源组件(表单/实体)的ID
	 * @return
	 * @throws Exception 
	 */
	public boolean renameComponentId(CatalogInfo catalogInfo, String srcID) throws Exception;
	
	/**
	 * 表单迁移
	 * @param compNode
	 * @param targetModuleUuid
	 * @param newCompPath	新表单FormId或新实体fullName
	 * @param srcName		原表单id或原实体fullName
	 * @return
	 */
	public boolean migrateComponent(CatalogInfo compNode,
            String targetModuleUuid, String newCompPath, String srcName) throws Exception;
	
}
