/*
 * Flow node that owns outgoing transitions and a parameter name. It finds its incoming transitions
 * by scanning the owning PageFlow's registered nodes. That scan covers transitions owned by
 * StartNode, ResponseActionNode and PageNode, but not ActionNode.
 */
package com.gallarel.form.core.pageflow.model;

import java.util.ArrayList;
import java.util.List;

public class ResponseActionNode extends BaseNode implements TransitionOwner {
    private List<Transition> transitions = new ArrayList<Transition>();

    private String paraName;

    /**
     * 创建实例.
     * 
     * @param pageFlow Page Flow这里指向该Node隶属的PageFlow
     */
    public ResponseActionNode(PageFlow pageFlow) {
        super(pageFlow);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<Transition> getTransitions() {
        return this.transitions;
    }


    /**
     * 取得指向本节点的Transition列表
     * 
     * @return java.util.List<com.gallarel.form.core.pageflow.model.Transition>
     */
    public List<Transition> getTargetTansactions() {
        // Each matching transition is added once per owner, in node registration order then
        // transition order.
        List<Transition> result = new ArrayList<Transition>();

        for (BaseNode node : this.getPageFlow().getNodes()) {

            if (node instanceof StartNode) {

                for (Transition t : ((StartNode) node).getTransitions()) {

                    // Compares with equals against this node, so every scanned transition must
                    // have a non-null target.
                    if (t.getTo().equals(this)) {

                        result.add(t);
                    }
                }

            } else if (node instanceof ResponseActionNode) {

                for (Transition t : ((ResponseActionNode) node).getTransitions()) {

                    if (t.getTo().equals(this)) {

                        result.add(t);
                    }
                }

            } else if (node instanceof PageNode) {

                for (Transition t : ((PageNode) node).getTransitions()) {

                    if (t.getTo().equals(this)) {

                        result.add(t);
                    }
                }
            }
        }

        return result;
    }

    /**
     * The parameter name is stored as given, with no defaulting or validation.
     */
    public String getParaName()
    {
    	return this.paraName;
    }
    public void setParaName(String paraName)
    {
    	this.paraName = paraName;
    }
}
