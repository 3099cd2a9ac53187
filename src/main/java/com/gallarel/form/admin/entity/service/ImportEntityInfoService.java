package com.gallarel.form.admin.entity.service;

import com.gallarel.form.admin.entity.model.EntityProperty;

import java.util.List;
import java.util.Map;

/**
 * 
 * 表单：ImportEntityInfoService
 */
public interface ImportEntityInfoService {

    /**
     * 获取数据源配置的默认DS名称
     * 
     * @return
     */
    public String getDefaultDsName();

    /**
     * 获取配置的所有数据源名称列表
     * 
     * @return
     */
    public List<String> getAllDsNameList();

    /**
     * 根据数据源名称，获取其下的所有Schemas名称
     * 
     * @param dsName
     * @return List<String>
     */
    public List<String> getDsSchemas(String dsName);

    /**
     * 获取指定数据源名称和指定数据库Schemas名称下配置的表/视图名列表
     * 
     * @param dsName
     *            数据源名称
     * @param schemasName
     *            数据库Schemas名称
     * @param isTable
     *            是否表
     * @param excludeNames
     *            已存在的为XML名称列表，表名+xml后缀名
     * @return List<String>
     */
    public List<String> getDsTables(String dsName, String schemasName, boolean isTable, String excludeNames);

    /**
     * 导入所勾选的表
     * 
     * @param tableNames
     *            勾选表名称，英文名称：catalog-schema-table
     * @param overWrite
     *            是否覆盖表单实体属性？true覆盖，false不覆盖。
     * @return 是否导入成功。
     */
    public boolean importSelectedTables(List<String> tableNames, boolean overWrite, Map<String, String> parimaryMap,
            String entityState, String entityPath, String treeId, String dsName, Map<String, String> dateTimeMap);

    /**
     * 导入数据库表结构中的数据列,根据parimaryMap中的键值对来进行导入
     * 
     * @param parimaryMap
     *            Map , map的键值对必须按照表名,主键英文名称,主键名称,主键类型,主键大小,主键是否自增,java字段名称,org字段名称来设置
     * @param entityState
     *            实体状态
     * @param entityPath
     * @param entityName
     * @return Map
     */
    public Map<String, Boolean> importEntityColumn(Map<String, String> parimaryMap, String entityState,
            String entityPath, String entityName);

    /**
     * 更新表单实体数据
     */
    void synTables(Map<String, String> parimaryMap, Map<String, Boolean> colFilter, String dsName);

    /**
     * 获取表结构实体属性
     */
    public List<EntityProperty> getTableColumns(String tableName, String dsName);

}
