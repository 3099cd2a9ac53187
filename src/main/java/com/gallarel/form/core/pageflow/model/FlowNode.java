/*
 * Models a page-flow node that hands control to the flow named by flow and owns its outgoing
 * transitions, which Transition's constructor adds itself to.
 */
package com.gallarel.form.core.pageflow.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A node that continues in another page flow, named by its "flow" attribute.
 */
public class FlowNode extends BaseNode implements TransitionOwner {
    private String flow;
    /**
     * getTransitions returns this live list, not a copy.
     */
    private List<Transition> transitions = new ArrayList<Transition>();

    public FlowNode(PageFlow pageFlow) {
        super(pageFlow);
    }

    public String getFlow() {
        return flow;
    }

    public void setFlow(String flow) {
        this.flow = flow;
    }

    public List<Transition> getTransitions() {
        return transitions;
    }

    /**
     * A null id or flow prints as null, e.g. FlowNode[id:n1;flow:null].
     */
    public String toString() {
        return String.format("FlowNode[id:%s;flow:%s]", this.id, this.flow);
    }
}
