/*
 * Holds one item of a statistics dimension as a plain mutable bean: the table and data property it
 * reads, its setup mode, interval settings for numeric or date ranges, its position, and an
 * ordered set of subitems. Each method only reads or writes its own field, so no rule is enforced
 * here, and every boxed field stays null until set.
 */
package com.gallarel.statistic.admin.model;

import java.util.LinkedHashSet;

public class DimensionItem {

    private String  id;              // 统计维度项id

    private String  name;            // 统计维度项名称

    private Integer setupMode;       // 设置模式

    private String  tableName;       // 数据表

    private String  entityProId;     // 数据属性

    private Integer entityProType;   // 数据属性类型

    /**
     * Boxed Double and Integer let an unset interval be told apart from zero; unboxing them
     * without a null check throws a NullPointerException.
     */
    private Double  numberInterval;  // 维度项指定区域时，区域值之间的间隔值

    private Integer dateInterval;    // 维度项指定区域时，区域值之间的间隔值，按天为单位

    private Integer dayCount;        // （间隔值天数，即时间*年、*月、*周、*日）之前的天数

    private Integer isStatisticsItem; // 是否是统计项

    private String  dimensionId;      // 统计维度id

    private Integer itemIndex;       // 统计维度项索引

    /**
     * Package-private, so classes in this package can replace the set without the setter.
     * LinkedHashSet keeps subitems in insertion order. DimensionSubitem does not override equals
     * or hashCode, so duplicates are found by reference only, and two separate objects with the
     * same id both stay in the set.
     */
    LinkedHashSet<DimensionSubitem> dimensionSubitems;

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

    public Integer getIsStatisticsItem() {
        return isStatisticsItem;
    }

    public void setIsStatisticsItem(Integer isStatisticsItem) {
        this.isStatisticsItem = isStatisticsItem;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getEntityProId() {
        return entityProId;
    }

    public void setEntityProId(String entityProId) {
        this.entityProId = entityProId;
    }

    public Integer getEntityProType() {
        return entityProType;
    }

    public void setEntityProType(Integer entityProType) {
        this.entityProType = entityProType;
    }

    public Integer getSetupMode() {
        return setupMode;
    }

    public void setSetupMode(Integer setupMode) {
        this.setupMode = setupMode;
    }

    public String getDimensionId() {
        return dimensionId;
    }

    public void setDimensionId(String dimensionId) {
        this.dimensionId = dimensionId;
    }

    /**
     * Returns the stored set itself, so adding or removing through the result changes this item.
     */
    public LinkedHashSet<DimensionSubitem> getDimensionSubitems() {
        return dimensionSubitems;
    }

    public void setDimensionSubitems(LinkedHashSet<DimensionSubitem> dimensionSubitems) {
        this.dimensionSubitems = dimensionSubitems;
    }

    public Double getNumberInterval() {
        return numberInterval;
    }

    public void setNumberInterval(Double numberInterval) {
        this.numberInterval = numberInterval;
    }

    public Integer getDateInterval() {
        return dateInterval;
    }

    public void setDateInterval(Integer dateInterval) {
        this.dateInterval = dateInterval;
    }

    public Integer getDayCount() {
        return dayCount;
    }

    public void setDayCount(Integer dayCount) {
        this.dayCount = dayCount;
    }

    public Integer getItemIndex() {
        return itemIndex;
    }

    public void setItemIndex(Integer itemIndex) {
        this.itemIndex = itemIndex;
    }
}
