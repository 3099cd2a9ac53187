package com.gallarel.form.core.pageflow.model;

import java.util.List;

/**
 * 接口持有Transition列表
 */
public interface TransitionOwner {

    /**
     * 取得Transition列表
     * @return java.util.List
     */
    List<Transition> getTransitions();
}
