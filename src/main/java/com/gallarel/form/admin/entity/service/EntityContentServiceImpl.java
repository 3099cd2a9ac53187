/*
 * Stores an entity's MyBatis mapping content and can reload it into MyBatisHelper.
 * initMyBatisContent builds a mapping document from the entity's properties.
 * saveOrUpdateEntityContent writes the bytes to a file or to a database row, chosen by the
 * entity's store type, which is read again from EntityContentDao on every save. When publishing is
 * requested, it then replaces the entity's loaded mapping with those bytes.
 */
package com.gallarel.form.admin.entity.service;

import com.gallarel.form.admin.entity.foundation.EntityContentDao;
import com.gallarel.form.admin.entity.foundation.EntityPropertyDao;
import com.gallarel.form.admin.entity.model.EntityContent;
import com.gallarel.form.admin.entity.model.EntityProperty;
import com.gallarel.form.persistent.MyBatisHelper;
import com.gallarel.servlet.FormPathContent;

import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import javax.annotation.Resource;

import org.dom4j.Document;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 
 * 表单：EntityContentService实实现类
 */
@Service
@Transactional
public class EntityContentServiceImpl implements EntityContentService {

	/**
	 * Injected by the container and also settable through setEntityContentDao; it supplies content
	 * rows, HQL lookups and store types.
	 */
	@Resource
	EntityContentDao entityContentDao;

	@Resource
	EntityPropertyDao entityPropertyDao;

	/*
	 * 新建实体时，初始化实体的mybatis内容
	 */
	@Override
	public Document initMyBatisContent(String mid, String entityUuid) {
		List<EntityProperty> props = null;
		Document document = null;
		// Properties are read with the flag false and passed straight to MyBatisHelper, which
		// builds the document under the given mid.
		props = entityPropertyDao.getPropertiesByEntityId(entityUuid, false);

		document = MyBatisHelper.getDocument(mid, props);
		return document;
	}

	@Override
	public EntityContent getContentByEntityUuid(String entityUuid, int type, String entityPath) {
		EntityContent entityContent = null;
		entityContent = entityContentDao.getContentByEntityUuid(entityUuid, type);

		return entityContent;
	}

	/**
	 * 保存实体内容
	 */
	@Override
	public void saveOrUpdateEntityContent(EntityContent entityContent, boolean isPublish, String entityPath) {
		// Store type 2 writes the bytes to a file; any other value, including null from the DAO,
		// takes the database branch. Calling equals on Integer.valueOf(2) keeps a null store type
		// from throwing.
		if (Integer.valueOf(2).equals(getStoreTypeByUuid(entityContent.getEntityUuid()))) {
			String path = FormPathContent.entityToUrl(entityPath, 3);// mybatis的存放路径
			FileOutputStream out = null;
			try {
				// The file name is the derived path plus _mybatis.xml. A write failure becomes an
				// IllegalStateException, which ends both the save and any publishing.
				out = new FileOutputStream(path + "_mybatis.xml");
				out.write(entityContent.getContent());
			} catch (IOException e) {
				throw new IllegalStateException("Cannot write mybatis mapping file: " + path + "_mybatis.xml", e);
			} finally {
				try {
					if (out != null) {
						// A failure on close is only printed, so the save still goes on to
						// publishing.
						out.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} else {
			// 查找到相同类型的内容，覆盖之
			EntityContent result = null;
			// Only content without a uuid is matched against an existing row, so a new upload for
			// the same entity, type and resourceType overwrites that row instead of adding a
			// second one.
			if (entityContent.getUuid() == null || entityContent.getUuid().trim().length() == 0) {
				StringBuffer hql = new StringBuffer();
				hql.append(" FROM com.gallarel.form.admin.entity.model.EntityContent ");
				// quoteLiteral doubles each single quote in the uuid, e.g. a'b becomes a''b, so
				// the value stays one HQL string literal.
				hql.append("WHERE entityUuid='" + quoteLiteral(entityContent.getEntityUuid()) + "' AND type=");
				hql.append(entityContent.getType() + " AND resourceType=");
				hql.append(entityContent.getResourceType());
				result = (EntityContent) entityContentDao.queryHql(hql.toString(), null);
				if (result != null) {
					result.setContent(entityContent.getContent());
					result.setFileLocation(entityContent.getFileLocation());
					// The persisted row takes the new content and file location and replaces the
					// argument, so both the save below and publishing use it.
					entityContent = result;
				}
			}

			entityContentDao.saveOrUpdateEntityContent(entityContent);
		}
		if (isPublish) {
			// Publishing reloads from the in-memory bytes just saved, whichever store was used.
			ByteArrayInputStream in = new ByteArrayInputStream(entityContent.getContent());
			// 加载实体的mybatis文件
			int index = entityPath.lastIndexOf(".");
			// The id is the text after the last dot: a.b.Order gives Order. With no dot,
			// lastIndexOf returns -1 and the whole path is used.
			String entityId = entityPath.substring(index + 1);
			// Clearing runs before loading, so the entity's current mapping is dropped before the
			// new bytes are read.
			MyBatisHelper.clearEntity(entityId, entityPath);
			MyBatisHelper.loadMapping(entityPath, in);
		}

	}

	/**
	 * Escapes a value for a single-quoted HQL literal by doubling each quote; null comes back as
	 * null.
	 */
	private static String quoteLiteral(String value) {
		if (value == null) {
			return null;
		}
		return value.replace("'", "''");
	}

	public EntityContentDao getEntityContentDao() {
		return entityContentDao;
	}

	public void setEntityContentDao(EntityContentDao entityContentDao) {
		this.entityContentDao = entityContentDao;
	}

	public EntityPropertyDao getEntityPropertyDao() {
		return entityPropertyDao;
	}

	public void setEntityPropertyDao(EntityPropertyDao entityPropertyDao) {
		this.entityPropertyDao = entityPropertyDao;
	}

	@Override
	public Integer getStoreTypeByUuid(String entityUuid) {
		// Callers compare the result with 2 to choose file storage.
		return entityContentDao.getStoreTypeByUuid(entityUuid);
	}

}
