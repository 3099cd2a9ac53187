package com.gallarel.form.model.form.security;

import java.io.Serializable;
import java.util.List;

/**
 * 具体控制信息
 */
public class AuthorizationInfo implements Serializable {
    /**
     * 授权项目的屏蔽标志
     */
    private String uuid;

    /**
     * 表单的UUID
     */
    private String formTid;

    /**
     * Combined with formTid to form the key under which FormSecurityInfo stores this object.
     */
    private String scopeId;

    /**
     * 对应授权项目屏蔽的目标
     */
    private String componentId;

    /**
     * 目标是否可见
     */
    private boolean isDisplay;

    /**
     * 目标是否可以编辑
     */
    private boolean isEditable;

    /**
     * 目标是否转为文本显示
     */
    private boolean isToText;

    /**
     * 目标是否与业务规则配合使用
     */
    private boolean isBusEnable;

    /**
     * 目标是否为必填项
     */
    private boolean isRequired;

    /**
     * 授权项目的具体规则设置
     */
    private List conditionSet;// 采用的条件表达式

    /**
     * 获取授权项目的屏蔽标志<br>
     * 
     * @return String<br>
     */
    public String getUuid() {
        return uuid;
    }

    /**
     * 设置授权项目的屏蔽标志<br>
     * 
     * @param uuid
     *            void<br>
     */
    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * 获取表单的UUID<br>
     * 
     * @return String<br>
     */
    public String getFormTid() {
        return formTid;
    }

    /**
     * 设置表单的UUID<br>
     * 
     * @param formTid
     *            void<br>
     */
    public void setFormTid(String formTid) {
        this.formTid = formTid;
    }

    /**
     * 获取对应授权项目屏蔽的目标<br>
     * 
     * @return String<br>
     */
    public String getComponentId() {
        return componentId;
    }

    /**
     * 设置对应授权项目屏蔽的目标<br>
     * 
     * @param componentId
     *            void<br>
     */
    public void setComponentId(String componentId) {
        this.componentId = componentId;
    }

    /**
     * 获取目标是否可见<br>
     * 
     * @return boolean<br>
     */
    public boolean isDisplay() {
        return isDisplay;
    }

    /**
     * 设置目标是否可见<br>
     * 
     * @param isDisplay
     *            void<br>
     */
    public void setDisplay(boolean isDisplay) {
        this.isDisplay = isDisplay;
    }

    /**
     * 获取目标是否可以编辑<br>
     * 
     * @return boolean<br>
     */
    public boolean isEditable() {
        return isEditable;
    }

    /**
     * 设置目标是否可以编辑<br>
     * 
     * @param isEditable
     *            void<br>
     */
    public void setEditable(boolean isEditable) {
        this.isEditable = isEditable;
    }

    /**
     * 获取目标是否转为文本显示<br>
     * 
     * @return boolean<br>
     */
    public boolean isToText() {
        return isToText;
    }

    /**
     * 设置目标是否转为文本显示<br>
     * 
     * @param isToText
     *            void<br>
     */
    public void setToText(boolean isToText) {
        this.isToText = isToText;
    }

    /**
     * 获取目标是否与业务规则配合使用<br>
     * 
     * @return boolean<br>
     */
    public boolean isBusEnable() {
        return isBusEnable;
    }

    /**
     * 与isBusEnable返回相同的值<br>
     * 
     * @return boolean<br>
     */
    public boolean isDefaultValue() {
        // Not a separate flag: it reads isBusEnable, so setBusEnable changes both getters.
        return isBusEnable;
    }

    /**
     * 设置目标是否与业务规则配合使用<br>
     * 
     * @param isBusEnable
     *            void<br>
     */
    public void setBusEnable(boolean isBusEnable) {
        this.isBusEnable = isBusEnable;
    }

    public String getScopeId() {
        return scopeId;
    }

    public void setScopeId(String scopeId) {
        this.scopeId = scopeId;
    }

    /**
     * 获取目标是否为必填<br>
     * 
     * @return boolean<br>
     */
    public boolean isRequired() {
        return isRequired;
    }

    /**
     * 设置目标是否为必填<br>
     * 
     * @param isRequired
     *            void<br>
     */
    public void setRequired(boolean isRequired) {
        this.isRequired = isRequired;
    }

    /**
     * 获取授权项目的具体规则设置<br>
     * 
     * @return List<br>
     */
    public List getConditionSet() {
        // May be null; nothing here initialises the list.
        return conditionSet;
    }

    /**
     * 设置授权项目的具体规则设置<br>
     * 
     * @param conditionSet
     *            void<br>
     */
    public void setConditionSet(List conditionSet) {
        this.conditionSet = conditionSet;
    }
}
