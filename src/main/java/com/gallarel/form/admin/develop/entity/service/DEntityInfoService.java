/*
 * Service contract for the entity browser: fetch an entity's header info or property list by path
 * and module, list the properties of an entity by its dotted full name, and return the formatted
 * XML content behind a query object.
 */
package com.gallarel.form.admin.develop.entity.service;

import com.gallarel.form.admin.entity.model.EntityInfo;
import com.gallarel.form.admin.entity.model.EntityProperty;

import java.util.List;

public interface DEntityInfoService {
	public List<EntityProperty> getEntityPropListByFullName(String fullName) throws Exception;
	
	public String parseQueryObjContent(String entityPath,String moduleClsPath) throws Exception;

	public List<EntityProperty> getEntityPropList(String entityPath,String moduleClsPath, int entityType);

	public EntityInfo getEntityInfoById(String entiyPath,String entityType,String moduleClsPath);
	
}
