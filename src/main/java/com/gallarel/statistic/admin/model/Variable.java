/*
 * Mutable bean describing one column that statistics SQL can read. StatisticsManagerImpl keys
 * variables by property and uses tableName and colName to write select lists, joins and
 * conditions. It uses uiType and type to decide how a value is compared and formatted, and
 * dataCode to turn stored codes into display labels.
 */
package com.gallarel.statistic.admin.model;

/**
 * Statistic variable: one property of a data table (read from MF_TMPL_ENTITY_PROPERTY) that measures, dimension items and conditions refer to.
 */
public class Variable {

    private String id;    // 属性uuid
    private String name;    // 属性名称
    /**
     * Key of the variable map in StatisticsManagerImpl. When two variables share a property, the
     * later one replaces the earlier one.
     */
    private String property;    // 属性mid
    private String colName;    // 列名
    /**
     * When a measure computes a share, a value of 2 makes the manager sum the column; any other
     * value makes it count rows. Together with uiType 20, a value of 7 marks a date.
     */
    private Integer type;    // 数据类型
    /**
     * The manager treats 2, or 20 when type is 7, as a date and 4 as a number. Any other value is
     * compared as quoted text.
     */
    private Integer uiType;    // 界面类型
    private String tableName;    // 所属表名
    private String entityId;    // 所属实体id
    private String dataCode;    // 代码/选项

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getProperty() {
        return property;
    }

    public void setProperty(String property) {
        this.property = property;
    }

    public String getColName() {
        return colName;
    }

    public void setColName(String colName) {
        this.colName = colName;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Integer getUiType() {
        return uiType;
    }

    public void setUiType(Integer uiType) {
        this.uiType = uiType;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getEntityId() {
        return entityId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public String getDataCode() {
        return dataCode;
    }

    public void setDataCode(String dataCode) {
        this.dataCode = dataCode;
    }

}
