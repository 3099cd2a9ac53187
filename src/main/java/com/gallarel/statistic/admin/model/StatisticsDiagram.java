/*
 * Stores the settings of one statistics diagram: naming, publish and enable flags, refresh
 * schedule, scope expressions and a dynamic condition kept as strings next to their ids, the
 * diagram type and colour style, who may edit it, its owning template, its main table and its
 * dimensions. All state is held in fields written through setters with no checks. Pairs that
 * belong together, such as expressions and expressionsId, stay consistent only if callers set
 * both.
 */
package com.gallarel.statistic.admin.model;

import java.util.Date;
import java.util.LinkedHashSet;

public class StatisticsDiagram {
    
    private String      id;                 //统计模型图ID
    
    private String      name;               //名称
    
    private String      alias;              // 别名
    
    private String      description;        //描述
    
    /**
     * Boxed Integer, so an unset flag is null rather than 0, unlike isRefresh and durationTime
     * below.
     */
    private Integer     isPublished;        //是否发布
    
    private Date        lastModifiedDate;   //最后更新日期
    
    /**
     * Primitive int, so a new diagram reads 0 here until a value is set, and 0 is none of the
     * listed frequency codes.
     */
    private int         isRefresh;          //刷新频率1按小时，2按天，3周 4月

    /**
     * Nothing here checks this value against isRefresh. A weekly refresh with 31 stored here, for
     * example, is accepted as is.
     */
    private int         durationTime;       //参照时间（日，周1-7，月1-31）
    
    /**
     * The expressions and their ids are plain strings, so the format that packs several
     * expressions into one value is decided outside this class.
     */
    private String      expressions;        //统计范围已选的表达式
    
    private String      expressionsId;      //统计范围已选的表达式的ID
    
    private String      dynamicCondititon;  //动态条件
    
    private String      dynamicCondititonId;  //动态条件ID
    
    private Integer     type;               //统计模型图类型：如 1汇总表、2对比表，3时间分布，4时间段对比
    
    private Integer     colorStyle;         //统计模型图样式，如 0默认无颜色样式，1绿色系，2红色系，3蓝色系，4橘黄系，5紫色系
    
    private String      authority;          //编辑权（0只有系统管理员可以编辑，1部门，2人）
    
    /**
     * Not checked against authority. If authority changes without this field being updated, ids of
     * the wrong kind stay here.
     */
    private String      authId;             //取决于  编辑权  ，可能是部门ID，人员ID   支持多个
    
    private Integer     isEnable;           //是否启用：0禁用 1启用
    
    private String      templateId;         //所属模型
    
    private String mainTable;

    /**
     * Raw LinkedHashSet, so the compiler does not fix the element type and callers must cast what
     * they read. Dimensions keep their insertion order.
     */
    private LinkedHashSet dimensions;       // 统计维度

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
    
    public String getAlias() {
        return alias;
    }
    
    public void setAlias(String alias) {
        this.alias = alias;
    }
    
    public String getDescription() {
        return description;
    }
    
    public void setDescription(String description) {
        this.description = description;
    }
    
    public Integer getIsPublished() {
        return isPublished;
    }

    public void setIsPublished(Integer isPublished) {
        this.isPublished = isPublished;
    }

    public Date getLastModifiedDate() {
        return lastModifiedDate;
    }

    public void setLastModifiedDate(Date lastModifiedDate) {
        this.lastModifiedDate = lastModifiedDate;
    }

    public int getIsRefresh() {
        return isRefresh;
    }

    public void setIsRefresh(int isRefresh) {
        this.isRefresh = isRefresh;
    }

    public int getDurationTime() {
        return durationTime;
    }

    public void setDurationTime(int durationTime) {
        this.durationTime = durationTime;
    }

    public String getExpressions() {
        return expressions;
    }

    public void setExpressions(String expressions) {
        this.expressions = expressions;
    }

    public String getExpressionsId() {
        return expressionsId;
    }

    public void setExpressionsId(String expressionsId) {
        this.expressionsId = expressionsId;
    }

    public String getDynamicCondititon() {
        return dynamicCondititon;
    }

    public void setDynamicCondititon(String dynamicCondititon) {
        this.dynamicCondititon = dynamicCondititon;
    }

    public String getDynamicCondititonId() {
        return dynamicCondititonId;
    }

    public void setDynamicCondititonId(String dynamicCondititonId) {
        this.dynamicCondititonId = dynamicCondititonId;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public LinkedHashSet getDimensions() {
        return dimensions;
    }

    public void setDimensions(LinkedHashSet dimensions) {
        this.dimensions = dimensions;
    }

    public Integer getColorStyle() {
        return colorStyle;
    }

    public void setColorStyle(Integer colorStyle) {
        this.colorStyle = colorStyle;
    }

    public String getAuthority() {
        return authority;
    }

    public void setAuthority(String authority) {
        this.authority = authority;
    }

    public String getAuthId() {
        return authId;
    }

    public void setAuthId(String authId) {
        this.authId = authId;
    }

    public Integer getIsEnable() {
        return isEnable;
    }

    public void setIsEnable(Integer isEnable) {
        this.isEnable = isEnable;
    }

    public String getTemplateId() {
        return templateId;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public String getMainTable() {
        return mainTable;
    }

    public void setMainTable(String mainTable) {
        this.mainTable = mainTable;
    }
    
}
