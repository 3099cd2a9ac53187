package com.gallarel.form.admin.entity.service;

import com.gallarel.form.admin.entity.model.EntityInfo;

/**
 * 
 * 表单：EntitySevice
 */

public interface EntityInfoService {

    /**
     * 根据实体对象更新实体及实体内容
     * 
     * @param entityInfo
     */
    public void updateEntityInfo(EntityInfo entityInfo);

    /**
     * 判断实体名称是否已经存在
     * 
     * @param entityInfo
     * @return
     */
    public boolean validEntityNameIsRepeat(EntityInfo entityInfo); 

    /**
     * 通过id获取实体
     * 
     * @param uuid
     * @return
     */
    public EntityInfo getEntityByUuid(String uuid);

    /**
     * @param entityPath
     * @return
     */
    public EntityInfo getEntityInfoByEntityPath(String entityPath);
}
