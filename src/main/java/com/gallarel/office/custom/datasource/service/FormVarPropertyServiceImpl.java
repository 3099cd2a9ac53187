/*
 * Implements FormVarPropertyService by passing each call to FormVarPropertyDao, with extra logic
 * only in save, which fills defaults, and exchangePosition, which swaps indexes. Class-level
 * @Transactional runs each public method in a Spring transaction, so both index writes in a swap
 * commit or roll back together.
 */
package com.gallarel.office.custom.datasource.service;

import com.gallarel.form.admin.entity.model.EntityProperty;
import com.gallarel.office.custom.datasource.foundation.FormVarPropertyDao;

import java.sql.Timestamp;
import java.util.Date;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class FormVarPropertyServiceImpl  implements FormVarPropertyService {
	
	@Resource
	FormVarPropertyDao formVarPropertyDao;
	public EntityProperty getEntityPropertyByUUID(String uuid) {
		return formVarPropertyDao.getEntityPropertyByUUID(uuid);
	}


	public void update(EntityProperty property) {
		formVarPropertyDao.update(property);
	}

	public void save(EntityProperty entityPro) {
		if (entityPro != null) {
			// A null property is ignored. Otherwise the flags, index, column name and creation
			// time are set here, overwriting anything the caller put in them, before the DAO save.
			entityPro.setIsRequired(false);
			// 传入的entityUuid为entityInfo的uuid
			String entityUuid = entityPro.getEntityUuid();

			// 获取下一个顺序号
			int index = formVarPropertyDao.getNextIndex(entityUuid);

			// Example: a mid of "age" becomes the column name C_AGE. The mid must be set, because
			// toUpperCase is called on it.
			String mid = entityPro.getMid();

			// 列名格式为C_加上MID的大写，保存
			entityPro.setColName("C_" + (mid.toUpperCase()));
			// 设置顺序
			entityPro.setIndex(index);
			entityPro.setIsKey(false);
			entityPro.setIsCol(true);
			entityPro.setPhase(4);
			entityPro.setCreatedDate(new Timestamp((new Date()).getTime()));

			formVarPropertyDao.save(entityPro);
		}
	}

	
	public String getEntityInfoByCatalogUUID(String entityUuid) {
		
		return formVarPropertyDao.getEntityInfoUUID(entityUuid);
	}
	
	public Boolean exchangePosition(EntityProperty entityPro, String moveFlag) {
		if (entityPro != null) {
			// 获取该变量所在的实体uuid和实体索引
			String entityInfoUuid = entityPro.getEntityUuid();
			int index = entityPro.getIndex();

			// 找到需要调序的变量
			EntityProperty property = formVarPropertyDao.getBeforeProperty(entityInfoUuid, index,  moveFlag);
			// The DAO picks the neighbour from the entity uuid, the current index and moveFlag. If
			// there is no neighbour, nothing is written and false is returned.
			if (property != null) {
				int beforeIdx = property.getIndex();
				// The swap is traced as follows: if the moved property has index 5 and its
				// neighbour has 4, the moved one takes 4 and the neighbour takes 5. Both are then
				// written in one DAO update call.
				entityPro.setIndex(beforeIdx);
				property.setIndex(index);
				formVarPropertyDao.update(entityPro, property);
				return true;
			}
		}
		return false;
	}

	
	public void deleteProperty(String entityId) {
		 formVarPropertyDao.deleteProperty(entityId);
	}
	

}
