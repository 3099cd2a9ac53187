/*
 * Declares the operations for reading, updating, saving, reordering and deleting entity
 * properties, plus a lookup that returns a String for an entity identifier.
 */
package com.gallarel.office.custom.datasource.service;

import com.gallarel.form.admin.entity.model.EntityProperty;

public interface FormVarPropertyService {
	EntityProperty getEntityPropertyByUUID(String uuid);

	void update(EntityProperty property);

	void save(EntityProperty entityPro);

	String getEntityInfoByCatalogUUID(String entityUuid);

	/*
	 * 变量调序部分
	 */
	Boolean exchangePosition(EntityProperty entityPro, String moveFlag);

	/*
	 * 根据变量ID删除变量
	 */
	void deleteProperty(String entityId);

}
