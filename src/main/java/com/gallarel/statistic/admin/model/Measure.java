/*
 * Describes a measure to compute: which data property and table it reads, how it is computed, an
 * optional formula for numeric results, how the result is formatted and labelled, and the template
 * that owns it. Like the other model beans, it only stores values and checks none of them.
 */
package com.gallarel.statistic.admin.model;

public class Measure {

    private String  id;

    private String  name;

    private String  entityProId;      // 模型属性id，可能是关联属性

    /**
     * Primitive int, unlike the other numeric fields, so it reads as 0 before it is set and cannot
     * hold null. Passing a null Integer to the setter throws a NullPointerException on unboxing.
     */
    private int     entityProType;   // 模型属性数据类型

    private String  tableName;       // 从属表名称

    private Integer computeWay;      // 统计方式:1数值，2日期，3计数

    /**
     * Has meaning only when computeWay is the numeric code 1; nothing here clears it for the other
     * modes.
     */
    private String  resultComputeFormula;// 计算公式（统计方式为数值时）

    private String  resultFormat;    // 结果格式

    private String  resultUnit;      // 结果单位

    private String  templateId;      // 所属模型id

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

    public String getEntityProId() {
        return entityProId;
    }

    public void setEntityProId(String entityProId) {
        this.entityProId = entityProId;
    }

    public int getEntityProType() {
        return entityProType;
    }

    public void setEntityProType(int entityProType) {
        this.entityProType = entityProType;
    }

    public String getResultFormat() {
        return resultFormat;
    }

    public void setResultFormat(String resultFormat) {
        this.resultFormat = resultFormat;
    }

    public String getResultUnit() {
        return resultUnit;
    }

    public void setResultUnit(String resultUnit) {
        this.resultUnit = resultUnit;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public Integer getComputeWay() {
        return computeWay;
    }

    public void setComputeWay(Integer computeWay) {
        this.computeWay = computeWay;
    }

    public String getResultComputeFormula() {
        return resultComputeFormula;
    }

    public void setResultComputeFormula(String resultComputeFormula) {
        this.resultComputeFormula = resultComputeFormula;
    }

    public String getTemplateId() {
        return templateId;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

}
