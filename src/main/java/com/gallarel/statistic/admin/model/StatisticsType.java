package com.gallarel.statistic.admin.model;

/**
 * Statistic model entry of a template: links a template to a diagram (type 1) or dashboard (type 2) by mBizId, in typeIndex order.
 */
public class StatisticsType {

    private String id;
    private String mBizId;    // 统计图或仪表盘id
    private String templateId;    // 所属模板id
    private Integer type;    // 1：统计，2：仪表盘
    private Integer typeIndex;    // 排序

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getmBizId() {
        return mBizId;
    }

    public void setmBizId(String mBizId) {
        this.mBizId = mBizId;
    }

    public String getTemplateId() {
        return templateId;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Integer getTypeIndex() {
        return typeIndex;
    }

    public void setTypeIndex(Integer typeIndex) {
        this.typeIndex = typeIndex;
    }

}
