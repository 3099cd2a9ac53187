/*
 * Directed edge from a TransitionOwner node to a target node, registering itself in the owner's
 * transition list on construction. It carries a guard condition, a redirect flag, exception
 * routing, the UI action source, and assigns and page-variable initialisations. Code that scans
 * for incoming transitions compares getTo against a node, so the target should be set before such
 * scans run.
 */
package com.gallarel.form.core.pageflow.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Transition模型
 */
public class Transition extends BaseModel implements AssignOwner {

    private BaseNode to;

    private String when;

    private boolean redirect;
    
	/**
	 * Exposed as isUnitTransaction/setUnitTransaction, following bean naming for a boolean
	 * property.
	 */
	private boolean isUnitTransaction;
    private TransitionOwner parent;

    private String actionSourceId;

    private String actionSourceValue;

    private String onException;
    
    /** 用来保存参数返回的变量的定义*/
    List<Assign> assigns = new ArrayList<Assign>();
    
    /**用来保存操作之前需要将参数保存到page变量的定义*/
    List<InitPageVar> initPageVars = new ArrayList<InitPageVar>();

    /**
     * 创建实例.
     * 
     * @param parent Transition的保存对象
     */
    public Transition(TransitionOwner parent) {

        // parent must be non-null with a mutable list; the edge is visible to its owner as soon as
        // it is constructed.
        this.parent = parent;
        parent.getTransitions().add(this);
    }

    public String getWhen() {
        return when;
    }

    public void setWhen(String when) {
        this.when = when;
    }

    public boolean isRedirect() {
        return redirect;
    }

    public void setRedirect(boolean redirect) {
        this.redirect = redirect;
    }

    public BaseNode getTo() {
        return to;
    }

    public void setTo(BaseNode to) {
        this.to = to;
    }

    public TransitionOwner getParent() {
        return parent;
    }


    /**
     * 取得Assigns
     * 
     * @return java.util.List<com.gallarel.form.core.pageflow.model.Assign>
     */
    @Override
    public List<Assign> getAssigns() {
        return this.assigns;
    }
  
    public List<InitPageVar> getInitPageVars(){
    	return this.initPageVars;	
    }
    
    public String getActionSourceId() {
        // Drops everything through the first colon: "form1:saveBtn" gives "saveBtn" and "a:b:c"
        // gives "b:c"; a leading colon (index 0) leaves the id unchanged.
        if(actionSourceId != null && actionSourceId.indexOf(":") > 0){
            String id = actionSourceId.substring(actionSourceId.indexOf(":")+1);
            return id;
        }
        
        return actionSourceId;
    }

    public void setActionSourceId(String actionSourceId) {
        this.actionSourceId = actionSourceId;
    }

    public String getActionSourceValue() {
        return actionSourceValue;
    }

    public void setActionSourceValue(String actionSourceValue) {
        this.actionSourceValue = actionSourceValue;
    }

    public String getOnException() {
        return onException;
    }

    public void setOnException(String onException) {
        this.onException = onException;
    }

    @Override
    public String toString() {

        // Relies on the parent's and target's toString, so both appear as their own summaries.
        return "Transition[name:" + this.getDisplayName() + ",from:"
                + this.getParent() + ",to:" + this.getTo() + "]";
    }

	
	public boolean isUnitTransaction() {
		return isUnitTransaction;
	}

	
	public void setUnitTransaction(boolean isUnitTransaction) {
		this.isUnitTransaction = isUnitTransaction;
	}


}
