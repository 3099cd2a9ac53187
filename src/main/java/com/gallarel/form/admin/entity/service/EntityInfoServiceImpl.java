/*
 * Updates an entity's record and renames its catalog node. For an entity of type 1 in state 1 it
 * first rebuilds the runtime side: properties go through synEntityDS, the DS bytes go to
 * Synchronize2DBHelper, the XSD is registered with DataObjectHelper, and the DS name is cached
 * before the entity is refreshed. DS and XSD come from files at the entity's derived path when the
 * store type is 2, and from content rows of types 1 and 2 otherwise. The same catalog node lookup
 * is used by the duplicate-name check.
 */
package com.gallarel.form.admin.entity.service;

import com.gallarel.dasservice.db.Synchronize2DBHelper;
import com.gallarel.form.admin.catalog.foundation.CatalogDao;
import com.gallarel.form.admin.catalog.model.CatalogInfo;
import com.gallarel.form.admin.common.utils.EntityPropertyUtil;
import com.gallarel.form.admin.entity.foundation.EntityContentDao;
import com.gallarel.form.admin.entity.foundation.EntityInfoDao;
import com.gallarel.form.admin.entity.foundation.EntityPropertyDao;
import com.gallarel.form.admin.entity.model.EntityContent;
import com.gallarel.form.admin.entity.model.EntityInfo;
import com.gallarel.form.admin.entity.model.EntityProperty;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.util.DataObjectHelper;
import com.gallarel.servlet.FormPathContent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 
 * 表单：EntitySeviceImpl
 */
@Service
@Transactional
public class EntityInfoServiceImpl implements EntityInfoService {
    @Resource
    EntityInfoDao entityInfoDao;
    @Resource
    CatalogDao catalogDao;
    @Resource
    EntityPropertyDao entityPropertyDao;
    @Resource
    EntityContentDao entityContentDao;
    /**
     * Each service instance has its own helper, which does the property sync and the entity
     * refresh in updateEntityInfo.
     */
    private EntityPropertyUtil epUtil = new EntityPropertyUtil();

    @Override
    public void updateEntityInfo(EntityInfo entityInfo) {
        String entityPath = entityInfo.getEntity();
        String tenantId = entityInfo.getTenantId();
        String entityName = entityInfo.getName();
        // The record is saved first. The rebuild below runs only for type 1 entities in state 1,
        // while the catalog rename at the end runs for every entity.
        entityInfoDao.updateEntityInfo(entityInfo);
        if (entityInfo.getType() == 1 && entityInfo.getState() == 1) {
            List<EntityProperty> list = entityPropertyDao.getPropertiesByEntityId(entityInfo.getUuid(), false);
            // Properties read with the flag false are handed to synEntityDS with the content DAO
            // before any DS or XSD bytes are read.
            epUtil.synEntityDS(entityInfo, list, entityContentDao);
            String entityUrl = FormPathContent.entityToUrl(entityPath, 3);
            byte[] ds = null;
            InputStream xsd = null;
            String uuid = entityInfo.getUuid();
            // With store type 2 the DS is read from the derived path plus .ds; a null or any other
            // store type reads content row type 1.
            if (Integer.valueOf(2).equals(entityContentDao.getStoreTypeByUuid(uuid))) {
                FileInputStream in = null;
                try {
                    File file = new File(entityUrl + ".ds");
                    in = new FileInputStream(file);

                    ByteArrayOutputStream outSteam = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    int len = 0;
                    // Reads 4096-byte chunks until read returns -1. For example, a 10000-byte file
                    // takes reads of 4096, 4096 and 1808 bytes.
                    while ((len = in.read(buffer)) != -1) {
                        outSteam.write(buffer, 0, len);
                    }
                    ds = outSteam.toByteArray();
                } catch (Exception e) {
                    // Any read failure, including a missing file, is rethrown unchecked, which
                    // ends the update and, under the class's transaction, rolls it back.
                    throw new RuntimeException(e);
                } finally {
                    try {
                        if (in != null) {
                            in.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                EntityContent dsContent = entityContentDao.getContentByEntityUuid(entityInfo.getUuid(), 1);
                ds = dsContent.getContent();
            }
            // The DS is synchronised before the XSD type is defined. A DS file that could not be
            // read has already ended the update with an exception.
            Synchronize2DBHelper.synchronize2hb(ds);
            if (Integer.valueOf(2).equals(entityContentDao.getStoreTypeByUuid(uuid))) {
                try {
                    // Unlike the DS read, a failure to open the .xml file is only printed. xsd
                    // then stays null and the type definition below is skipped.
                    xsd = new FileInputStream(entityUrl + ".xml");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Content row type 2 supplies the XSD bytes here, wrapped in an in-memory stream.
                EntityContent xsdContent = entityContentDao.getContentByEntityUuid(entityInfo.getUuid(), 2);
                byte[] xsdBytes = null;
                xsdBytes = xsdContent.getContent();
                xsd = new ByteArrayInputStream(xsdBytes);
            }
            if (xsd != null) {
                try {
                    // A failure to define the type is rethrown unchecked; the stream is closed
                    // either way.
                    DataObjectHelper.defineType(xsd);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                } finally {
                    try {
                        xsd.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
          
            // The DS name is cached under the entity path, with null stored as an empty string,
            // before refreshEntity runs.
            MFormContext.getFormProperties().getEntityAndDSNameMap().put(entityInfo.getEntity(),
                    entityInfo.getDsName() == null ? "" : entityInfo.getDsName());
            epUtil.refreshEntity(entityInfo.getEntity());
        }
        // The node is looked up by entity path first, then by mid with type 16. If neither lookup
        // finds one, no rename happens.
        CatalogInfo node = catalogDao.getEntityNodeBySubItem(entityPath, tenantId);
        if (node == null) {
            node = catalogDao.getCompByMidAndType(entityInfo.getMid(), 16, tenantId);
        }
        if (node != null) {
            node.setName(entityName);
            catalogDao.updateCatalog(node);
        }
    }

    public EntityInfoDao getEntityInfoDao() {
        return entityInfoDao;
    }

    public void setEntityInfoDao(EntityInfoDao entityInfoDao) {
        this.entityInfoDao = entityInfoDao;
    }

    public CatalogDao getCatalogDao() {
        return catalogDao;
    }

    public void setCatalogDao(CatalogDao catalogDao) {
        this.catalogDao = catalogDao;
    }

    @Override
    public boolean validEntityNameIsRepeat(EntityInfo entityInfo) {
        String entityPath = entityInfo.getEntity();
        String tenantId = entityInfo.getTenantId();
        String entityName = entityInfo.getName();
        CatalogInfo node = catalogDao.getEntityNodeBySubItem(entityPath, tenantId);
        if (node == null) {
            node = catalogDao.getCompByMidAndType(entityInfo.getMid(), 16, tenantId);
        }
        // Without a catalog node there is nothing to compare against, so the name is reported as
        // not repeated.
        if (node == null) {
            return false;
        }
        // The check compares the new name on the node taken out of the session, so a refused name
        // is not saved with it.
        catalogDao.getSession().evict(node);
        node.setName(entityName);
        // The DAO's answer for the renamed, detached node is returned unchanged.
        return catalogDao.validateNameIsRepeat(node);
    }

    @Override
    public EntityInfo getEntityByUuid(String uuid) {
        return entityInfoDao.getEntityByUuid(uuid);
    }
    
	@Override
	public EntityInfo getEntityInfoByEntityPath(String entityPath) {
		EntityInfo entityInfo = null;
		// The lookup uses the entity path as the full name.
		entityInfo = this.entityInfoDao.getEntityInfoByFullName(entityPath);
		return entityInfo;
	}
   
}
