/*
 * Flow entry node that only owns outgoing transitions; PageFlow.getStartNode returns the first one
 * registered.
 */
package com.gallarel.form.core.pageflow.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 初始化节点
 */
public class StartNode extends BaseNode implements TransitionOwner {

    private List<Transition> transitions = new ArrayList<Transition>();

    /**
     * 创建实例.
     * 
     * @param pageFlow Page Flow这里指向该Node隶属的PageFlow
     */
    public StartNode(PageFlow pageFlow) {
        super(pageFlow);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<Transition> getTransitions() {
        return transitions;
    }

}
