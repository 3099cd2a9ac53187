package com.gallarel.form.admin.entity.service;

import com.gallarel.form.admin.entity.model.EntityContent;

import org.dom4j.Document;

/**
 * 
 * 表单：EntityContentService
 */
public interface EntityContentService {

	/*
	 * 新建实体时，初始化实体的mybatis内容
	 */
	public Document initMyBatisContent(String mid, String entityUuid);

	/**
	 * 根据实体Uuid和内容类型获取实体内容
	 * 
	 * @param entityUuid
	 * @param type
	 * @return
	 */
	public EntityContent getContentByEntityUuid(String entityUuid, int type, String entityPath);

	/**
	 * 保存或更新实体的内容
	 * 
	 * @param entityContent
	 * @param isPublish
	 *            是否发布
	 */
	public void saveOrUpdateEntityContent(EntityContent entityContent, boolean isPublish, String entity);

	/**
	 * Returns the store type recorded for the entity. Callers treat 2 as file storage and any
	 * other value, including null, as database storage.
	 */
	public Integer getStoreTypeByUuid(String entityUuid);

}
