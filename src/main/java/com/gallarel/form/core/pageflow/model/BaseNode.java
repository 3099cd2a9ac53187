/*
 * Base for flow nodes; each node joins its PageFlow's node list on construction.
 */
package com.gallarel.form.core.pageflow.model;

/**
 * PageFlow中Node的基类
 */

public abstract class BaseNode extends BaseModel {

    /**
     * PageFlow
     */
    protected PageFlow pageFlow;

    /**
     * 创建实例.
     * 
     * @param pageFlow PageFlow
     */
    public BaseNode(PageFlow pageFlow) {
        // pageFlow must be non-null; registering here is what lets PageFlow lookups and
        // incoming-transition scans find this node.
        this.pageFlow = pageFlow;
        pageFlow.getNodes().add(this);
    }

    public PageFlow getPageFlow(){
        return pageFlow;
    }

}
