/*
 * Keeps an entity's properties and the runtime state built from them in step. saveProperties
 * stores the list through EntityPropertyUtil and re-registers the entity's XSD with
 * DataObjectHelper; for entity type 2 it also merges each property's mid-to-column pair into the
 * FormContainer query map. synPropsContent runs that save, then syncs the content, and on success
 * caches the DS name and refreshes the entity. Reads drop attachment-type properties while the
 * current phase is 4.
 */
package com.gallarel.form.admin.entity.service;

import com.gallarel.form.admin.common.utils.CommonUtil;
import com.gallarel.form.admin.common.utils.EntityPropertyUtil;
import com.gallarel.form.admin.entity.foundation.EntityContentDao;
import com.gallarel.form.admin.entity.foundation.EntityInfoDao;
import com.gallarel.form.admin.entity.foundation.EntityPropertyDao;
import com.gallarel.form.admin.entity.model.EntityContent;
import com.gallarel.form.admin.entity.model.EntityInfo;
import com.gallarel.form.admin.entity.model.EntityProperty;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.model.FormContainer;
import com.gallarel.form.util.DataObjectHelper;
import com.gallarel.servlet.FormPathContent;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 
 * 表单：EntityPropertyServiceImpl
 */
@Service("entityPropertyService")
@Transactional
public class EntityPropertyServiceImpl implements EntityPropertyService {

    @Resource(name = "entityPropertyDao")
    EntityPropertyDao entityPropertyDao;
    @Resource(name = "entityInfoDao")
    EntityInfoDao entityInfoDao;
    @Resource(name = "entityContentDao")
    EntityContentDao entityContentDao;
    /**
     * Static, so every instance of this service shares one helper.
     */
    private static final EntityPropertyUtil epUtil = new EntityPropertyUtil();

    @Override
    public void deletePropsByEntityUuid(String entityUuid) {
        entityPropertyDao.deleteProperties(entityUuid);

    }

    /**
     * 同步实体属性并修改实体内容
     */
    @Override
    public boolean synPropsContent(String entityUuid, List<EntityProperty> props, int entityType, boolean isSynTable,
            String entityPath) {
        // Saving comes first, so properties and the XSD type are in place before the content sync.
        // An exception from the save ends the call before any syncing.
        saveProperties(entityUuid, props, entityType, entityPath);
        // The boolean result decides whether the cache update and refresh run, and it is returned
        // to the caller.
        boolean result = epUtil.synPropsContent(entityUuid, entityContentDao, isSynTable, entityPath);
        if (result) {
            // The entity is read again by uuid for its path and DS name; a null DS name is cached
            // as an empty string.
            EntityInfo entityInfo = entityInfoDao.getEntityByUuid(entityUuid);
                      MFormContext.getFormProperties().getEntityAndDSNameMap().put(entityInfo.getEntity(),
                    entityInfo.getDsName() == null ? "" : entityInfo.getDsName());
            epUtil.refreshEntity(entityInfo.getEntity());
        }
        return result;
    }

    /**
     * 获取实体属性列表
     */
    @Override
    public List<EntityProperty> getPropertiesByEntityId(String entityUuid, boolean isSysCol) {
        List<EntityProperty> entityProps = entityPropertyDao.getPropertiesByEntityId(entityUuid, isSysCol);
        List<EntityProperty> props = new ArrayList<EntityProperty>();
        // A null or empty DAO result is returned unchanged, so callers can receive null.
        if (entityProps != null && entityProps.size() > 0) {
            int curPhase = CommonUtil.getCurPhase();
            if (curPhase == 4) {// 如果是运行态 不显示附件
                for (EntityProperty pro : entityProps) {
                    // Properties with uiType 20 are dropped; the rest are copied to a new list in
                    // their original order.
                    if (!pro.getUiType().equals(20)) {
                        props.add(pro);
                    }
                }
                // In phase 4 the filtered copy is returned, which may be empty; in any other phase
                // the DAO list is returned as it is.
                return props;
            }
        }
        return entityProps;
    }

    /**
     * 保存实体属性，同时修改实体内容
     * 
     * @param entityUuid
     * @param props
     * @param entityType
     * @param entityPath
     * 
     */
    @Override
    public void saveProperties(String entityUuid, List<EntityProperty> props, int entityType,
            String entityPath) {
        // The shared util stores the properties using all three DAOs before the XSD is read.
        epUtil.saveProperties(entityUuid, props, entityType, entityInfoDao, entityContentDao, entityPropertyDao,
                entityPath);
        InputStream xsdIn = null;
        try {
            // With store type 2 the XSD is read from the derived path plus .xml; a null or any
            // other store type reads content row type 2.
            if (Integer.valueOf(2).equals(entityContentDao.getStoreTypeByUuid(entityUuid))) {// 如果文件存放
                String nodeUrl = FormPathContent.entityToUrl(entityPath, 3);// 文件存放的路径
                try {
                    xsdIn = new FileInputStream(nodeUrl + ".xml");
                } catch (IOException e) {
                    // The open failure is rethrown and then wrapped by the outer catch, so a
                    // missing file ends the save.
                    throw e;
                }
            } else {
                // 获取xsd内容
                EntityContent xsdContent = entityContentDao.getContentByEntityUuid(entityUuid,
                        2);// 获取实体class类型 为2
                byte[] xsdBytes = null;
                xsdBytes = xsdContent.getContent();
                xsdIn = new ByteArrayInputStream(xsdBytes);
            }
            // xsdIn is opened by one of the branches above.
            DataObjectHelper.defineType(xsdIn);
        } catch (Exception e) {
            // Failures are passed to the caller, and the query mapping step below does not run.
            throw new RuntimeException(e);
        } finally {
            try {
                if (xsdIn != null) {
                    // Closing runs in every case, and a failure to close is only printed.
                    xsdIn.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Only type 2 entities update the query map, and only after the type has been defined.
        if (entityType == 2) {// 如果是查询型实体，需要把关系同步到query中
            HashMap<String, Map<String, String>> propMaps = FormContainer.getInstance().getQueryEntityPros();
            for (EntityProperty pro : props) {
                String property = pro.getMid();
                String colName = pro.getColName();
                // Properties missing either a mid or a column name are skipped.
                if (property != null && colName != null) {
                    // Pairs are merged into the entity's existing map. For example, mid orderNo
                    // with column ORDER_NO sets propMaps[entityPath][orderNo] to ORDER_NO, keeps
                    // the other mids and overwrites an earlier column for orderNo. The first such
                    // property creates the map.
                    Map<String, String> mapping = propMaps.get(entityPath);
                    if (mapping != null) {
                        mapping.put(property, colName);
                    } else {
                        mapping = new HashMap<String, String>();
                        mapping.put(property, colName);
                        propMaps.put(entityPath, mapping);
                    }
                }
            }
            // The same map object is set back on the container after every property has been
            // merged.
            FormContainer.getInstance().setQueryEntityPros(propMaps);
        }
    }

    /**
     * 验证实体属性MId是否重复
     * 
     * @param entityUuid
     * @param mid
     * @return 重复true,不重复false
     */
    @Override
    public boolean validMidIsRepeat(String entityUuid, String mid) {
        // The DAO's answer is returned unchanged; the interface documents true as meaning the mid
        // is already used in this entity.
        return entityPropertyDao.validateMIdIsRepeat(entityUuid, mid);
    }

    /**
     * 验证名称是否重复
     * 
     * @param entityUuid
     * @param name
     * @return 重复true,不重复false
     */
    @Override
    public boolean validNameIsRepeat(String entityUuid, String name) {
        // Works like validMidIsRepeat, but checks the property name.
        return entityPropertyDao.validateNameIsRepeat(entityUuid, name);
    }

    public EntityPropertyDao getEntityPropertyDao() {
        return entityPropertyDao;
    }

    public void setEntityPropertyDao(EntityPropertyDao entityPropertyDao) {
        this.entityPropertyDao = entityPropertyDao;
    }

}
