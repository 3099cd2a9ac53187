/*
 * Flow node that owns outgoing transitions and an ordered list of evaluates, which register
 * themselves here through the Evaluate constructor. Single-evaluate callers use getEvaluate and
 * setEvaluate, which treat the first list entry as the node's evaluate. getTargetTansactions walks
 * the owning PageFlow's node list to collect incoming transitions, so it depends on nodes having
 * been registered there by the BaseNode constructor.
 */
package com.gallarel.form.core.pageflow.model;

import java.util.ArrayList;
import java.util.List;

public class ActionNode extends BaseNode implements TransitionOwner {
    private List<Transition> transitions = new ArrayList<Transition>();

    List<Evaluate> evaluates = new ArrayList<Evaluate>();

    /**
     * 创建实例.
     * 
     * @param pageFlow Page Flow这里指向该Node隶属的PageFlow
     */
    public ActionNode(PageFlow pageFlow) {
        super(pageFlow);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<Transition> getTransitions() {
        return transitions;
    }


    public List<Evaluate> getEvaluates() {
        return evaluates;
    }

    /**
     * Returns only the first evaluate, or null when none was registered; later entries are ignored
     * here.
     */
    public Evaluate getEvaluate() {
        if(evaluates.size()>=1)
            return evaluates.get(0);
        else
            return null;
    }
    
    /**
     * Clears the list first, so afterwards the list holds just e and getEvaluate returns it.
     */
    public void setEvaluate(Evaluate e){
        evaluates.removeAll(evaluates);
        evaluates.add(e);
    }
    
    /**
     * Collects transitions from StartNode, ActionNode and PageNode owners whose target is this
     * node; transitions owned by any other node type are not examined.
     */
    public List<Transition> getTargetTansactions(){
        List<Transition> result = new ArrayList<Transition>();
        for(BaseNode node : this.getPageFlow().getNodes()){
            if(node instanceof StartNode){
                for(Transition t : ((StartNode)node).getTransitions()){
                    if(t.getTo().equals(this)){
                        result.add(t);
                    }
                }
            }else if(node instanceof ActionNode){
                for(Transition t : ((ActionNode)node).getTransitions()){
                    if(t.getTo().equals(this)){
                        result.add(t);
                    }
                }
            }else if(node instanceof PageNode){
                for(Transition t : ((PageNode)node).getTransitions()){
                    if(t.getTo().equals(this)){
                        result.add(t);
                    }
                }
            }
        }
        
        return result;
    }
    
}
