/*
 * Mutable bean with no logic. StatisticsManagerImpl picks one dimension of a diagram by its
 * position in the diagram's dimension set. It then reads the items of that dimension to build the
 * grouping columns of the statistics SQL, and returns no result when the item set is null or
 * empty.
 */
package com.gallarel.statistic.admin.model;

import java.util.LinkedHashSet;

/**
 * Statistic dimension (MS_DIMENSION): a named grouping of a diagram, holding its ordered dimension items.
 */
public class Dimension {

    private String id;
    private String name;    // 统计维度名称
    private String description;    // 描述
    /**
     * Held as an Integer. The manager compares it with 1 after unboxing, so a null value there
     * raises a NullPointerException.
     */
    private Integer isRestrainCondition;    // 是否是约束条件
    private String diagramId;    // 统计图id
    /**
     * A raw, insertion-ordered set. StatisticsManagerImpl iterates it as DimensionItem objects,
     * and that order fixes the order of the dimension columns and their aliases in the generated
     * SQL.
     */
    private LinkedHashSet dimensionItems;    // 统计维度项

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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Integer getIsRestrainCondition() {
        return isRestrainCondition;
    }

    public void setIsRestrainCondition(Integer isRestrainCondition) {
        this.isRestrainCondition = isRestrainCondition;
    }

    public String getDiagramId() {
        return diagramId;
    }

    public void setDiagramId(String diagramId) {
        this.diagramId = diagramId;
    }

    public LinkedHashSet getDimensionItems() {
        return dimensionItems;
    }

    public void setDimensionItems(LinkedHashSet dimensionItems) {
        this.dimensionItems = dimensionItems;
    }

}
