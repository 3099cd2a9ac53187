package com.gallarel.form.admin.entity.service;

import com.gallarel.form.admin.entity.model.EntityProperty;

import java.util.List;

/**
 * 
 * 表单：EntityPropertyService
 */
public interface EntityPropertyService {

    /**
     * 删除所有实体属性
     * 
     * @param entityUuid
     */
    void deletePropsByEntityUuid(String entityUuid);

    /**
     * 验证实体属性MId是否重复
     * 
     * @param entityUuid
     * @param mid
     * @return 重复true,不重复false
     */
    boolean validMidIsRepeat(String entityUuid, String mid);

    /**
     * 验证名称是否重复
     * 
     * @param entityUuid
     * @param name
     * @return 重复true,不重复false
     */
    boolean validNameIsRepeat(String entityUuid, String name);

    /**
     * 同步实体属性并修改实体内容
     * 
     * @param entityUuid
     * @param props
     * @param entityType
     * @param isSynTable
     *            是否同步表结构
     * @param entityPath
     * @return
     */
    boolean synPropsContent(String entityUuid, List<EntityProperty> props, int entityType, boolean isSynTable,
            String entityPath);

    /**
     * 获取实体属性列表
     * 
     * @param entityUuid
     * @param isSysCol
     *            是否包含系统字段，默认false,不包含系统字段
     * @return 不存在返回空列表
     */
    List<EntityProperty> getPropertiesByEntityId(String entityUuid, boolean isSysCol);

    /**
     * 保存实体属性，同时修改实体内容
     * 
     * @param entityUuid
     * @param props
     * @param entityType
     * @param entityPath
     */
    void saveProperties(String entityUuid, List<EntityProperty> props, int entityType, String entityPath);

}
