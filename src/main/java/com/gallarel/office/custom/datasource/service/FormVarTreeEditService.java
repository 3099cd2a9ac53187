/*
 * Declares the service behind a form-variable tree. It looks up catalogs by form id, uuid or
 * entity path, and walks parent and sub-catalogs, entity infos and their properties. It can delete
 * a form variable's entity for a given form id. Two save methods write lists of FormVariable under
 * a tree node uuid and catalog, taking a map of lists that go with them. Two listing methods take
 * an isTempTableExists flag.
 */
package com.gallarel.office.custom.datasource.service;

import com.gallarel.form.admin.catalog.model.CatalogInfo;
import com.gallarel.form.admin.entity.model.EntityInfo;
import com.gallarel.form.admin.entity.model.EntityProperty;
import com.gallarel.form.model.form.FormVariable;

import java.util.List;
import java.util.Map;

public interface FormVarTreeEditService {
	
	 CatalogInfo getFormCatalogInfoByFdid(String fdid);
	 
	 List<CatalogInfo> getFormVars(CatalogInfo formCatalog);
	 
	 List<CatalogInfo> getSubCatalogsByUUID(String uuid, String entityName);
	 
	 EntityInfo getEntityInfoByCatalogUuid(String catalogId);
	 
	 CatalogInfo getCatalogInfoByEntityPath(String entityPath);
	 
	 Boolean deleteFormVar(EntityInfo entity, String fdid);
	 
	 List<CatalogInfo> getSubCatalogByUuid(CatalogInfo catalog, boolean isTempTableExists);
	 
	 CatalogInfo getCatalogByUuid(String uuid);
	 
	 List<EntityProperty> getPropertiesByEntityId(String uuid, boolean isTempTableExists);
	 
	 List<EntityProperty> getEntityPropListByFullName(String fullName);
	 
	 String hasCurCatalogNode(CatalogInfo catalog);
	 
	 String saveCurCatalogNode(CatalogInfo catalog);
	 
	 boolean saveFormVars2CataAndEntity(List<FormVariable> curFormVarList, String varTreeNodeUuid, CatalogInfo catalogInfoByCatalogUuid, Map<String, List> fdidWithSourceData);
	 
	 List<EntityProperty> getEntityProperties(String catalogId, String entityInfoId);
	 
	 CatalogInfo getParentCatalogInfo(String uuid);
	 
	 List<CatalogInfo> getSubEntityInfo(CatalogInfo catalog);
	 
	 CatalogInfo getSubCatalogInfo(String uuid);
	 
	 boolean saveFormVars2CataAndEntity4Copy(List<FormVariable> formVarList, String varTreeNodeUuid,
		CatalogInfo catalogInfo, Map<String, List> pending);
}
