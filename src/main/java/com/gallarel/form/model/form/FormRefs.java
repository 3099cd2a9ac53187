package com.gallarel.form.model.form;

import java.util.HashSet;
import java.util.Set;

/**
 * 表单对象依赖信息
 */
public class FormRefs {

    /**
     * 表单引用的表单ID集合
     */
    private Set refFormIds = new HashSet();

    /**
     * 表单引用的实体ID集合
     */
    private Set refEntityIds = new HashSet();

    /**
     * @return the refFormIds
     */
    public Set getRefFormIds() {
        return refFormIds;
    }

    /**
     * @param refFormIds
     *            the refFormIds to set
     */
    public void setRefFormIds(Set refFormIds) {
        this.refFormIds = refFormIds;
    }

    /**
     * @return the refEntityIds
     */
    public Set getRefEntityIds() {
        return refEntityIds;
    }

    /**
     * @param refEntityIds
     *            the refEntityIds to set
     */
    public void setRefEntityIds(Set refEntityIds) {
        this.refEntityIds = refEntityIds;
    }

    /**
     * Duplicate ids are ignored because the ids are held in a set.
     */
    public void addEntity(String entity) {
        refEntityIds.add(entity);
    }

    /**
     * Throws NullPointerException if setRefFormIds was given null.
     */
    public void addForm(String formId) {
        refFormIds.add(formId);
    }
}
