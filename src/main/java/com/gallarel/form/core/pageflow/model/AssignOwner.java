package com.gallarel.form.core.pageflow.model;

import java.util.List;

/**
 * 可以持有多个赋值对象
 */
public interface AssignOwner {

    /**
     * 取得Assigns集合
     * @return java.util.List<com.gallarel.form.core.pageflow.model.Assign>
     */
    List<Assign> getAssigns();
}
