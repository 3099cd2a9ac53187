/*
 * Carries one subitem of a dimension item: its name, description, the condition text and condition
 * id that define it, its creation date and its order index. It is a plain mutable bean with no
 * validation. It keeps Object's identity-based equals and hashCode, which matters wherever it is
 * put in a set.
 */
package com.gallarel.statistic.admin.model;

import java.util.Date;

public class DimensionSubitem {

    private String id;                  // 维度项分项id

    private String name;                // 维度项分项名称

    private String description;         // 描述

    private String dimensionItemId;     // 统计维度项id

    private String subitemCondition;    // 分项条件

    private String subitemConditionId;  // 分项条件id

    /**
     * java.util.Date is mutable and the getter and setter pass the same object through, so
     * changing a returned Date changes this subitem's creation date.
     */
    private Date createdDate;           // 分项创建日期

    /**
     * Boxed, so it is null until set; nothing here keeps indexes unique or contiguous.
     */
    private Integer subitemIndex;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDimensionItemId() {
        return dimensionItemId;
    }

    public void setDimensionItemId(String dimensionItemId) {
        this.dimensionItemId = dimensionItemId;
    }

    public String getSubitemCondition() {
        return subitemCondition;
    }

    public void setSubitemCondition(String subitemCondition) {
        this.subitemCondition = subitemCondition;
    }

    public String getSubitemConditionId() {
        return subitemConditionId;
    }

    public void setSubitemConditionId(String subitemConditionId) {
        this.subitemConditionId = subitemConditionId;
    }

    public Date getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }

    public Integer getSubitemIndex() {
        return subitemIndex;
    }

    public void setSubitemIndex(Integer subitemIndex) {
        this.subitemIndex = subitemIndex;
    }

}
